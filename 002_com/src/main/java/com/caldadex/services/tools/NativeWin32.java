/*
 * Declares the native printer calls that RawPrinterWin32 builds on. The static block copies the
 * DLL from the classpath into a temp file and loads it before any native call can run. Java code
 * only sets printerHandle to zero; callers treat a nonzero value as an open printer.
 */
package com.caldadex.services.tools;

import com.caldadex.services.Application.StartUp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

// Native printer access; the library is loaded when this class is first used
class NativeWin32 {
    private long printerHandle = 0;

    public native boolean printerOpen(String lpName);
    public native boolean printerWrite(byte[] buf, int offset, int length);
    public native boolean printerClose();

    public long getPrinterHandle() {
        return printerHandle;
    }

    public native String getPrinterName();
    public native String getPrinterJobName();
    public native String getPrinterLastError();
    public native String getPrinters();

    static {
        String resource;
        String fprefix;
        // Only the exact value "64" selects the 64-bit DLL; anything else selects the 32-bit one.
        if (StartUp.data_model.equals("64")) {
            resource = "jdlg_native_win64.dll";
            fprefix = "jdlg-010602-win64-";
        } else {
            resource = "jdlg_native_win32.dll";
            fprefix = "jdlg-010602-win32-";
        }

        // The dll is copied to a newly created, uniquely named file in the
        // temporary directory on each run and loaded from there.
        try {
            File f = File.createTempFile(fprefix, ".tmp", new File(tempDir()));
            f.deleteOnExit();
            FileOutputStream fs = new FileOutputStream(f);
            InputStream is = NativeWin32.class.getResourceAsStream("/com/caldadex/resources/" + resource);
            // On a missing resource, the stream is closed and the empty temp file deleted before
            // throwing; the catch below then wraps the exception again.
            if (is == null) {
                fs.close();
                f.delete();
                throw new RuntimeException("Resource not found: " + resource);
            }
            byte[] buf = new byte[8192];
            int count;
            while ((count = is.read(buf)) > 0) {
                fs.write(buf, 0, count);
            }
            is.close();
            fs.close();
            System.load(f.getPath());
        }
        // Error - either system restriction, or VM restriction, either way fail.
        catch (Throwable t) {
            System.err.println("Failed to install '" + resource + "'");
            // A throw here fails class initialization, so every later use of NativeWin32 fails
            // too.
            throw new RuntimeException(t);
        }
    }

    // Returns the temporary directory path, including the trailing separator.
    private static String tempDir() {
        try {
            // A throwaway temp file is created and deleted only to learn the directory part of its
            // path.
            File f= File.createTempFile("jdlg-", null);
            String fname = f.getPath();
            f.delete();
            int posSlash = fname.lastIndexOf('/');
            int posBSlash = fname.lastIndexOf('\\');
            // With only one kind of separator, the cut is made after it, e.g. "C:\Temp\jdlg-1.tmp"
            // gives "C:\Temp\"; with neither, posBSlash is -1 and the result is empty.
            if (posSlash < 0 || posBSlash < 0) {
                if (posSlash >= 0) {
                    return fname.substring(0, posSlash + 1);
                }
                return fname.substring(0, posBSlash + 1);
            }
            // With both kinds present, the later separator wins, e.g. "C:/a\b\f.tmp" cuts after
            // the last '\'.
            int ndx = (posSlash > posBSlash ? (posSlash + 1) : (posBSlash + 1));
            return fname.substring(0, ndx);
        }
        catch (Throwable t) {
            System.err.println("Failed to obtain temporary directory");
            throw new RuntimeException(t);
        }
    }
}
