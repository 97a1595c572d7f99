package com.caldadex.services.tools;

/**
 * Raw printer access: bytes pass to the printer or spooler without any formatting.
 */
public interface RawPrinter {

    /**
     * Opens the printer for raw mode.
     *
     * @param lpName printer name; {@code null} or empty string means use the
     * name set by {@code setPrinterName()} or else the default printer
     *
     * @return {@code true} for success, {@code false} otherwise
     */
    boolean open(String lpName);


    /**
     * Sends the given part of the buffer to the printer unchanged.
     *
     * @param buf       buffer
     * @param offset    initial offset
     * @param length    number of bytes to write (starting at offset)
     *
     * @return {@code true} for success, {@code false} otherwise
     */
    boolean print(byte[] buf, int offset, int length);

    /**
     * Closes the printer; if directly sent to printer, pushes the
     * job to the spooler.
     *
     * @return {@code true} if successful, {@code false} on failure
     *
     * @see #lastError()
     */
    boolean close();

    /**
     * Returns name of the printer passed to open() function,
     * or null if open() was not called successfully.
     *
     * @return printer name, if any, or {@code null}
     *
     * @see #open(String)
     */
    String printerName();

    /**
     * Sets the printer name used when {@code open()} is given none.
     *
     * @param name name to be set
     */
    void setPrinterName(String name);

    /**
     * Returns explanation for last error.
     *
     * @return last error explained or empty string
     *
     */
    String lastError();


    /**
     * Returns the list of names of available printers.
     *
     * @return list of printer names separated by '\n'
     */
    String printers();
}
