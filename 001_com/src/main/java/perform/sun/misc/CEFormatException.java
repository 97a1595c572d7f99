/*
 * IOException subtype that carries a caller-given message and nothing more.
 */
package perform.sun.misc;

import java.io.IOException;

public class CEFormatException extends IOException {

	public CEFormatException(String msg) {
		super(msg);
	}

}
