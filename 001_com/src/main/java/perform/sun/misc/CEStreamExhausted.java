/*
 * IOException subtype with neither message nor cause, adding no behaviour.
 */
package perform.sun.misc;

import java.io.IOException;

public class CEStreamExhausted extends IOException {

	public CEStreamExhausted() {
		super();
	}

}
