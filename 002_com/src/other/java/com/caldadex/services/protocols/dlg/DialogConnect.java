/*
 * Runs a single-threaded accept loop on a configurable port and performs a framed handshake on
 * each client. Every frame is a 4-byte int length followed by that many bytes. The client must
 * send the magic string plus two version bytes, and the server answers in the same shape. After a
 * 1.0 handshake the socket is passed to a DialogClassic session that is then started.
 * Per-connection state lives in instance fields that are cleared after each attempt, so
 * connections are handled one at a time. The constructor stores the port in a static field and
 * records the instance as the singleton.
 */
package com.caldadex.services.protocols.dlg;

import com.caldadex.services.Application.StartUp;
import com.caldadex.services.protocols.Dialog.DialogClassic;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Dialog connect object to a endless loop
 */

public class DialogConnect implements Runnable {
	// Singleton
	private static DialogConnect singleton = null;
	// DLG
	private static final String MAGIC_STRING = "EQ.DLG";
	/**
	 * The bound is exclusive: read accepts sizes from 1 to 255.
	 */
	private static final int INITIAL_REQUEST_INIT_LIMIT = 256;
	/**
	 * The version bytes sit directly after the 6-byte magic string, at indexes 6 and 7.
	 */
	private static final byte MAJOR_VERSION_INDEX = 6;
	private static final byte MINOR_VERSION_INDEX = MAJOR_VERSION_INDEX + 1;
	private static final byte MAJOR_VERSION = 1;
	private static final byte MINOR_VERSION = 0;
	// DLG-Socket
	protected static ServerSocket server = null;
	/**
	 * The socket, streams and buffers are per-connection and are reset once each handshake ends.
	 */
	protected Socket newClient = null;
	// DLG-Version
	private byte major_version = 0;
	private byte minor_version = 0;
	// DLG-Dialog
	protected DialogClassic dialog = null;
	// Connection
	protected DataInputStream is = null;
	protected DataOutputStream os = null;
	protected byte[] request = null;
	protected int request_limit = 0;
	protected byte[] response = null;
	// Options
	protected static int port = 0;

	/**
	 * Returns the most recently constructed instance, or null if none was built.
	 */
	public static DialogConnect getSingleton() {
		return singleton;
	}

	public void run() {
		try {
			// Any bind failure is reported as another instance holding the port, and the system is
			// shut down.
			server = new ServerSocket(port);
		} catch (Exception e) {
			StartUp.shutdownSystem(e.toString() + "\n" + "JDLG already running on DLG port " + port + ".\n"
					+ "Terminating JDLG.");
			return;
		}

		while (true) {
			try {
				// A failed accept or stream setup simply retries. protocol() runs on this thread,
				// so the next accept waits until the current handshake finishes.
				newClient = server.accept();
				is = new DataInputStream(newClient.getInputStream());
				os = new DataOutputStream(newClient.getOutputStream());
			} catch (Exception e) {
				continue;
			}
			protocol();
		}
	}

	/**
	 * Initiates the DLG protocol on just connected socket.
	 * 
	 * @return 0 for succesful session start or -1 with closed client socket and
	 *         negative error code
	 */
	protected int protocol() {
		int ret;

		// Each step returns 0 to go on; the first non-zero code is returned after the client is
		// closed.
		if (0 == (ret = initialRequest())) {
			if (major_version == 1 && minor_version == 0) {
				if (0 == (ret = initialResponse())) {
					if (0 == (ret = startNewSession())) {
						// On success the socket is left open for the started session, and only the
						// fields are cleared.
						resetNewClientConnectionAttributes(false);
						return 0;
					}
				}
			} else {
				System.err.println("Unsupported protocol revision " + major_version + "." + minor_version
						+ " (supported: " + MAJOR_VERSION + "." + MINOR_VERSION + ")");
				resetNewClientConnectionAttributes(true);
				return -1;
			}
		}

		resetNewClientConnectionAttributes(true);
		return ret;
	}

	/**
	 * Preset for free invocation of DLG session.
	 * 
	 * @param newClient
	 * @return 0 for succesful session start or -1 with closed client socket and
	 *         negative error code
	 */
	public int protocol(Socket newClient) {
		// Errors opening the streams are ignored. A stream left null makes read fail, so protocol
		// then returns -1.
		try {
			this.newClient = newClient;
			is = new DataInputStream(this.newClient.getInputStream());
			os = new DataOutputStream(this.newClient.getOutputStream());
		} catch (Exception e) {
		}
		return protocol();
	}

	protected int initialRequest() {
		int ret;

		request_limit = INITIAL_REQUEST_INIT_LIMIT;
		// A valid request is exactly 8 bytes: 6 magic bytes plus 2 * Byte.SIZE / 8 = 2 version
		// bytes.
		if (0 != (ret = read())) {
			return ret;
		} else {
			// magic string followed by major and minor version byte
			if (request.length != (MAGIC_STRING.getBytes().length + 2 * Byte.SIZE / 8))
				return -1;
			// The first 6 bytes are decoded with the platform charset and must match the magic
			// string.
			if (!new String(request, 0, MAGIC_STRING.getBytes().length).equals(MAGIC_STRING))
				return -1;
		}

		major_version = request[MAJOR_VERSION_INDEX];
		minor_version = request[MINOR_VERSION_INDEX];

		return 0;
	}

	protected int initialResponse() {
		response = new byte[MAGIC_STRING.getBytes().length + 2 * Byte.SIZE / 8];
		// The version indexes assume one byte per character; if the encoding breaks this, the
		// process exits.
		if (MAGIC_STRING.getBytes().length != MAGIC_STRING.length()) {
			System.err.println("DialogConnect.initialResponse\nLength == " + MAGIC_STRING.getBytes().length);
			System.err.flush();
			System.exit(1);
		}
		System.arraycopy(MAGIC_STRING.getBytes(), 0, response, 0, MAGIC_STRING.getBytes().length);
		response[MAJOR_VERSION_INDEX] = MAJOR_VERSION;
		response[MINOR_VERSION_INDEX] = MINOR_VERSION;
		return send();
	}

	protected int startNewSession() {
		try {
			dialog = new DialogClassic(newClient);
			dialog.start();
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}

	private void resetNewClientConnectionAttributes(boolean closeClient) {
		dialog = null;
		try {
			if (closeClient) {
				is.close();
				is = null;
				os.close();
				os = null;
				newClient.close();
				newClient = null;
			}
		} catch (Exception e) {
			is = null;
			os = null;
			newClient = null;
		}
		request = null;
		// A limit of -1 makes read reject every size until initialRequest sets it again.
		request_limit = -1;
		response = null;
		major_version = 0;
		minor_version = 0;
		return;
	}

	/**
	 * Reads the bytes send by a client.
	 * 
	 * @return 0 if read was successful, negative integer otherwise
	 */
	protected int read() {
		try {
			// A length of 8 is accepted; 0 or 256 returns -1 without reading the body.
			int size = is.readInt();
			if (size < 1 || size >= request_limit)
				return -1;

			request = new byte[size];
			is.readFully(request);
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Send bytes to a client.
	 * 
	 * @return 0 if successful, negative integer otherwise
	 */
	protected int send() {
		// Sending needs an open client, an output stream and a non-empty response.
		if (newClient == null || os == null)
			return -1;
		if (response == null)
			return -1;
		if (response.length <= 0)
			return -1;
		try {
			// Writes the same length-prefixed framing that read expects.
			os.writeInt(response.length);
			os.write(response);
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}

	public static int getPort() {
		// Once bound, this reports the actual local port, which differs from the configured value
		// when that value is 0.
		if (server != null)
			return server.getLocalPort();
		else
			return port;
	}

	// Constructor
	public DialogConnect(int port) {
		// The port is static, so the last constructor call decides it for all instances.
		DialogConnect.port = port;

		singleton = this;
	}
}
