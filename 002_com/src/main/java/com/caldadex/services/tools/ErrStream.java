/*
 * A PrintStream for error output that puts a timestamp and a "user@address" tag before each burst
 * of text. Each write goes to the log window, the saved original stderr and the wrapped stream.
 * Before the very first write it also emits a banner with program, user and Java runtime details,
 * unless constructed with skip set.
 */
package com.caldadex.services.tools;

import com.caldadex.services.Application.StartUp;
import com.caldadex.services.jdlg.controls.ESystem;

import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ErrStream extends PrintStream {
  public ErrStream(OutputStream out, boolean autoFlush, boolean skip) {
    super(out, autoFlush);
    // -1 marks the banner as already done while still forcing a timestamp on the first write,
    // because the current clock value is always past -1 + 1000.
    if (skip) lastTimeTitlePrinted = -1;
  }

  //---------------------------------------------------------------------------

  public void write (byte buffer[], int offset, int len) {
    long now = System.currentTimeMillis();
    // The time is recorded on every write, so a header appears only after a second of silence.
    // Writes at 0 ms, 500 ms and 1200 ms get one header, since 1200 is below 500 + 1000.
    if (lastTimeTitlePrinted == 0 || now >= lastTimeTitlePrinted + 1000) {
      String s = new String();
      String userInfo = null;
      // userInfo is needed only to build the prefix once or for the banner; these conditions
      // ensure it is set before either uses it below.
      if (prefix == null || lastTimeTitlePrinted == 0) {
        userInfo = getSystemProperty("user.name");
        if (userInfo.length() > 0) userInfo = userInfo.concat("@".concat(ESystem.getObject().getIPAddress()));
      }
      if (prefix == null) {
        // With no user name, the prefix falls back to a single space and the address is not looked
        // up.
        if (userInfo.length() > 0) prefix = " " + userInfo + ": ";
        else prefix = " ";
      }
      if (lastTimeTitlePrinted == 0) {
        String lineSep = StartUp.running_on_windows ? "\r\n" : "\n";
        String title   = "-----------------------------------------------------------------";
        String vendor  = getSystemProperty("java.vendor");
        String version = getSystemProperty("java.version");
        String jdlg    = "JDLG version " + "2.0.19";
        String details;
        if (userInfo.length() > 0) {
          details = jdlg + ", user: " + userInfo;
        }
        else {
          details = jdlg + " (user unknown)";
        }
        details += lineSep;
        if (vendor.length() > 0) {
          details += vendor + " ";
        }
        if (version.length() > 0) {
          details += "Java version " + version;
        }
        else {
          details += "unknown Java version";
        }
        if (vendor.length() <= 0) {
          details += " (unknown vendor)";
        }
        s += lineSep + title + lineSep + details + lineSep + title + lineSep + lineSep;
        s += dateTimeFormat.format(started) + prefix + "JDLG started" + lineSep;
      }
      // The header goes to the log window and the wrapped stream but not to the original stderr,
      // which receives only the caller's bytes.
      byte data[] = (s + dateTimeFormat.format(new Date()) + prefix).getBytes();
      ErrLog.write(data, 0, data.length);
      super.write(data, 0, data.length);
    }
    lastTimeTitlePrinted = now;

    ErrLog.write(buffer, offset, len);
    StartUp.stderr.write(buffer, offset, len);
    super.write(buffer, offset, len);
  }

  private final String getSystemProperty(String name) {
    try {
      String v = System.getProperty(name);
      // A missing property and a failed lookup both give an empty string, which the banner code
      // tests by length.
      return v == null ? "" : v;
    }
    catch (Throwable t) {
      return "";
    }
  }

  private long lastTimeTitlePrinted = 0;
  private String prefix = null;

  private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  private static Date started = new Date();
}
