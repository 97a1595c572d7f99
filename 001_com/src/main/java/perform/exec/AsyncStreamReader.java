/*
 * Runs as a thread that copies characters from an input stream into a caller-supplied StringBuffer
 * and passes each one to an optional log device. It polls ready() every 10 ms, and once data is
 * ready it reads until end of stream, then closes the stream. After stopReading, a poll with
 * nothing ready waits one more second before giving up.
 */
package perform.exec;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

class AsyncStreamReader extends Thread {

	private StringBuffer fBuffer      = null;
	private InputStream fInputStream  = null;
	private boolean fStop             = false;
	private ILogDevice fLogDevice     = null;
	protected boolean isRead          = false;


	public AsyncStreamReader(InputStream inputStream, StringBuffer buffer, ILogDevice logDevice, String name) {
		fInputStream = inputStream;
		fBuffer = buffer;
		fLogDevice = logDevice;
	}

	public String getBuffer() {
		return fBuffer.toString();
	}

	public void run() {
		try {
			readCommandOutput();
		} catch (Exception ex) { }
	}

	private void readCommandOutput() throws IOException {

		BufferedReader bufferedReader =
				new BufferedReader(new InputStreamReader(fInputStream));

		int c = 0;
		boolean waitedAfterStop = false; // One last grace period once stopping was requested
		boolean ignoreLf = false; // Ignore all follow-up LFs in a row
		while (true) {
			if (bufferedReader.ready()) {
				// This inner loop ends only at end of stream, and the break below then leaves the
				// outer loop too.
				while ((c = bufferedReader.read()) != -1) {
					// Carriage returns are dropped and a run of line feeds keeps only the first,
					// so "a\r\n\n\nb" is stored as "a\nb".
					if (c == '\r') continue;
					if (c == '\n') {
						if (ignoreLf) continue;
						ignoreLf = true;
					}
					else ignoreLf = false;

					fBuffer.append((char)c);
					printToDisplayDevice((char)c);
				}
				break;
			} else {
				try {
					if (fStop) {
						if (!waitedAfterStop) {
							Thread.sleep(1000);
							waitedAfterStop = true;
							continue;
						}
						break;
					} else Thread.sleep(10);
				}
				catch(InterruptedException ex) { }
			}
		}

		bufferedReader.close();
	}

	public void stopReading() {
		fStop = true;
	}

	private void printToDisplayDevice(char c) {
		if (fLogDevice != null) {
			fLogDevice.log(c);
		}
	}

	private synchronized void printToConsole(char c) {
		System.out.println(c);
	}

	private synchronized void printToConsole(String value) {
		System.out.println(value);
	}

	/**
	 * Marks the reader stopped, closes the stream and stops the thread if it is still running.
	 */
	@Override
	protected void finalize() throws Throwable {
		stopReading();
		fBuffer = null;
		if (fInputStream != null) {
			fInputStream.close();
			fInputStream = null;
		}
		fLogDevice = null;

		if (isAlive()) {
			stop();
		}
	}

}
