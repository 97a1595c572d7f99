/*
 * Implements RawPrinter on top of one NativeWin32 instance per object, so constructing the first
 * instance loads the native library. A nonzero native printer handle marks the printer as open;
 * open, print and close check it before calling into native code. Native failures set
 * ERR_NATIVE_FAILURE, and lastError then asks the native side for its text.
 */
package com.caldadex.services.tools;

public class RawPrinterWin32 implements RawPrinter {
    /**
     * If the native library failed to load, the NativeWin32 class cannot be initialized and this
     * constructor throws.
     */
    public RawPrinterWin32() {
        dll = new NativeWin32();
    }

    public boolean open(String lpName) {
        if (dll.getPrinterHandle() != 0) {
            errCode = ERR_ALREADY_OPEN;
            return false;
        }
        if ((lpName == null) || (lpName.length() == 0)) {
            if ((printerName != null) && (printerName.length() > 0)) {
                lpName = printerName;
            }
        }
        // Unlike the pipe version, no default printer is looked up here; a null or empty name is
        // passed to printerOpen as is.
        if (!dll.printerOpen(lpName)) {
            errCode = ERR_NATIVE_FAILURE;
            return false;
        }
        errCode = ERR_OK;
        return true;
    }

    public boolean print(byte[] buf, int offset, int length) {
        if (dll.getPrinterHandle() == 0) {
            errCode = ERR_NOT_OPEN;
            return false;
        }
        if (!dll.printerWrite(buf, offset, length)) {
            errCode = ERR_NATIVE_FAILURE;
            return false;
        }
        errCode = ERR_OK;
        return true;
    }

    public boolean close() {
        if (dll.getPrinterHandle() == 0) {
            errCode = ERR_NOT_OPEN;
            return false;
        }
        if (!dll.printerClose()) {
            errCode = ERR_NATIVE_FAILURE;
            return false;
        }
        errCode = ERR_OK;
        return true;
    }

    public String printerName() {
        // The name comes from the native side, not from this object's fields.
        return dll.getPrinterName();
    }

    public void setPrinterName(String printerName) {
        this.printerName = printerName;
    }

    public String lastError() {
        switch (errCode) {
            case ERR_NATIVE_FAILURE:
                String err = dll.getPrinterLastError();
                if (err != null) {
                    return err;
                }
                // A null native message is reported with this fixed text.
                return "Memory allocation failed";
            case ERR_ALREADY_OPEN:
                return "Printer is already open";
            case ERR_NOT_OPEN:
                return "Printer has not been opened";
            default:
                return "";
        }
    }

    public String printers() {
        return dll.getPrinters();
    }

    @Override
    protected void finalize() {
        // A printer left open is closed when the object is finalized; the result is ignored.
        if (dll.getPrinterHandle() != 0) {
            dll.printerClose();
        }
    }


    private NativeWin32 dll = null;
    private String printerName = null;
    private int errCode = 0;

    private static final int ERR_OK = 0;
    private static final int ERR_NATIVE_FAILURE = 1;
    private static final int ERR_NOT_OPEN = 2;
    private static final int ERR_ALREADY_OPEN = 3;
}
