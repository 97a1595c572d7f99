/*
 * Prints raw bytes by piping them into an external print command started with Runtime.exec; the
 * command template, default printer, printer-list command and list filter all come from StartUp.
 * open starts the process and keeps its stdin, print writes to it, and close ends the input and
 * waits for the exit code. A non-null lpPipe marks the printer as open, so calls must go open,
 * print any number of times, then close. Each failure stores errCode and errMsg, preferring the
 * subprocess's stderr text, and lastError turns them into a message.
 */
package com.caldadex.services.tools;

import com.caldadex.services.Application.StartUp;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RawPrinterPipeLp implements RawPrinter {

    public boolean open(String lpName) {
        errMsg = null;
        if (lpPipe != null) {
            errCode = ERR_ALREADY_OPEN;
            return false;
        }
        // The printer name is chosen in order: the argument, then the name from setPrinterName,
        // then StartUp's default printer.
        if ((lpName == null) || (lpName.length() == 0)) {
            if ((printerName != null) && (printerName.length() > 0)) {
                lpName = printerName;
            }
        }
        try {
            if ((lpName == null) || (lpName.length() <= 0)) {
                this.lpName = StartUp.getDefaultPrinter();
            }
            else {
                this.lpName = lpName;
            }
            // this.lpName must be set first, because composeCommandLine reads it; Runtime.exec
            // splits the resulting string on whitespace.
            lpPipe = Runtime.getRuntime().exec(composeCommandLine());
            lpStream = lpPipe.getOutputStream();
        }
        catch (Throwable e) {
            // If exec itself throws, lpPipe stays null, so the message comes from the exception
            // and open may be retried.
            setLastErrorFromStderr(lpPipe, e, 0);
            return false;
        }
        errCode = ERR_OK;
        return true;
    }

    public boolean print(byte[] buf, int offset, int length) {
        errMsg = null;
        if (lpPipe == null) {
            errCode = ERR_NOT_OPEN;
            return false;
        }
        try {
            lpStream.write(buf, offset, length);
            // Flushing after every write pushes the bytes to the subprocess at once rather than
            // leaving them buffered.
            lpStream.flush();
        }
        catch (Throwable e) {
            setLastErrorFromStderr(lpPipe, e, 0);
            return false;
        }
        errCode = ERR_OK;
        return true;
    }

    public boolean close() {
        errMsg = null;
        if (lpPipe == null) {
            errCode = ERR_NOT_OPEN;
            return false;
        }
        try {
            lpStream.flush();
            lpStream.close();
            lpStream = null;
            Process pipe = lpPipe;
            lpPipe = null;
            // The fields are cleared before waitFor, so a nonzero exit code still leaves the
            // printer closed and ready to reopen.
            lpName = null;
            // If lp fails, error is generated at wait()
            int exitCode = pipe.waitFor();
            if (exitCode != 0) {
                // On failure the message is the stderr text, or else "Subprocess exit code: N".
                setLastErrorFromStderr(pipe, null, exitCode);
                return false;
            }
        }
        catch (Throwable e) {
            // A flush or close that fails (the subprocess has ended) leaves lpPipe set; it is
            // cleared here too, so the printer counts as closed and can be opened again.
            setLastErrorFromStderr(lpPipe, e, 0);
            lpPipe = null;
            lpStream = null;
            lpName = null;
            return false;
        }
        errCode = ERR_OK;
        return true;
    }

    public String printerName() {
        return lpName;
    }

    public void setPrinterName(String printerName) {
        this.printerName = printerName;
    }

    public String lastError() {
        // ERR_OK and any unknown code give an empty string.
        switch (errCode) {
            case ERR_FAILED:
                return (errMsg != null) ? errMsg : "";
            case ERR_ALREADY_OPEN:
                return "Printer is already open";
            case ERR_NOT_OPEN:
                return "Printer has not been opened";
            default:
                return "";
        }
    }

    // Runs the printer list command and keeps the lines matching the filter
    // (first group if the filter has one, otherwise the whole match).
    public String printers() {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(StartUp.getPrintersCommand());
            // Output is read to the end before waiting, so the pipe buffer never fills.
            InputStream stream = process.getInputStream();
            String list = readAll(stream);
            stream.close();
            int exitCode = process.waitFor();
            if (exitCode == 0) {

                Pattern p = Pattern.compile(StartUp.getPrintersFilter());
                StringTokenizer tok = new StringTokenizer(list, "\n");
                Matcher m;
                String l = "";
                while (tok.hasMoreTokens()) {
                    m = p.matcher(tok.nextToken());
                    if (m.find()) {
                        // With filter "^printer (\S+)", the line "printer office is idle" adds
                        // "office\n"; a filter without groups adds the whole matched text.
                        if (m.groupCount() > 0) {
                            l += (m.group(1) + '\n');
                        }
                        else {
                            l += (m.group() + '\n');
                        }
                    }
                }
                return l;
            }
            setLastErrorFromStderr(process, null, exitCode);
        }
        catch (Throwable e) {
            setLastErrorFromStderr(process, e, 0);
        }
        // On failure an empty list is returned and errCode is ERR_FAILED; on success errCode is
        // left unchanged.
        return "";
    }

    @Override
    protected void finalize() {
        // Only stdin is closed, so the print process sees end of input; its exit code is never
        // collected.
        if (lpPipe != null) {
            try {
                // Cannot wait for exit;
                // cannot re-direct stderr to focus on it later.
                lpStream.close();
            }
            catch (Throwable ignored) {
            }
        }
    }

    private final String composeCommandLine() {
        String cmd = StartUp.getPrintCommand();
        int p = cmd.indexOf("$p");
        if (p >= 0) {
            if ((lpName != null) && (lpName.length() > 0)) {
                // Only the first "$p" is replaced, e.g. "lp -d $p" with "office" becomes "lp -d
                // office".
                cmd = cmd.substring(0, p).concat(lpName).concat(cmd.substring(p + 2));
            }
            else {
                // Default printer is selected
                int optionPos = cmd.lastIndexOf(" -", p);
                // Without a name, everything from the last " -" before "$p" through "$p" is
                // dropped, e.g. "lp -d $p -o raw" becomes "lp -o raw".
                if (optionPos >= 0) {
                    cmd = cmd.substring(0, optionPos).concat(cmd.substring(p + 2));
                }
            }
        }
        return cmd;
    }

    private final void setLastErrorFromStderr(Process p, Throwable e, int exitCode) {
        if (p != null) {
            // fromStream reads only what ready() reports as available, so stderr text not yet
            // written is not waited for.
            errMsg = fromStream(p.getErrorStream());
        }
        // An empty stderr falls back to the exception text, and with no exception to the exit
        // code.
        if ((errMsg == null) || (errMsg.length() == 0)) {
            if (e != null) {
                errMsg = e.toString();
            }
            else {
                errMsg = "Subprocess exit code: " + exitCode;
            }
        }
        errCode = ERR_FAILED;
    }

    private final String readAll(InputStream stream) throws IOException {
        InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
        StringWriter buf = new StringWriter();
        char[] tmp = new char[256];
        int count;
        // Unlike fromStream, this blocks until the stream ends, so the whole printer list is read.
        while ((count = reader.read(tmp, 0, 256)) != -1) {
            buf.write(tmp, 0, count);
        }
        return buf.toString();
    }

    private final String fromStream(InputStream stream) {
        try {

            // Subprocess output is read as UTF-8
            InputStreamReader reader = new InputStreamReader(stream, "UTF-8");

            StringWriter buf = new StringWriter();
            int count;
            char[] tmp = new char[256];
            while (reader.ready() && ((count = reader.read(tmp, 0, 256)) > 0)) {
                buf.write(tmp, 0, count);
            }
            return buf.toString();
        }
        // UnsupportedEncodingException, IOException, NullPointerException
        catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Non-null exactly while a print job is open; open, print and close test it.
     */
    private Process lpPipe = null;
    private OutputStream lpStream = null;
    /**
     * Name used for the current job, null when closed; printerName below is only the fallback
     * given to open.
     */
    private String lpName = null;
    private String printerName = null;
    private String errMsg = null;
    private int errCode = 0;

    private static final int ERR_OK = 0;
    private static final int ERR_FAILED = 1;
    private static final int ERR_NOT_OPEN = 2;
    private static final int ERR_ALREADY_OPEN = 3;
}
