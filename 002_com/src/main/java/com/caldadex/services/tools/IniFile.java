package com.caldadex.services.tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * Reads a file line by line as ISO-8859-1: "[section]" headers, "name=value" entries, and '#'
 * comments.
 */
public class IniFile {
  public IniFile (InputStream inputStream) throws UnsupportedEncodingException {
    // Resets the state in case close() is later used to reuse the object.
    close();
    reader = new BufferedReader(new InputStreamReader(inputStream, "ISO-8859-1"));
  }

  public void close() {
    reader = null;
    lastSection = lastValue = null;
    fileTypeChecked = fileTypeRecognized = false;
  }

  // The first call to this method will read the first non-empty, non-comment
  // line; it returns true if that line is a section start '[...]'.
  //
  public boolean isIniFile() {
    // Reads the first meaningful line as a side effect, so it should be called before nextSection
    // or nextEntry.
    if (!fileTypeChecked) nextLine();
    return fileTypeRecognized;
  }

  // Return the next section.  Skips over any entries until we hit the next
  // section or the end of the file.
  //
  public String nextSection() {
    while (lastSection == null) if (nextLine() == null) return null;
    String name = lastSection;
    lastSection = null;
    return name;
  }

  // Return the entry name.  The entry value is retrieved via getValue().
  //
  public String nextEntry() {
    lastValue = null;
    String result = null;
    // Stops at the next section header and leaves it pending, so the following nextSection()
    // returns it; lines without '=' are skipped.
    while (lastSection == null) { // do not read past the next section start
      String line = nextLine();
      if (line == null) return null;
      if (lastSection != null) return null;
      int p = line.indexOf("=");
      if (p >= 0) {
        String name = line.substring(0, p).trim();
        // Only the first '=' splits the line, so the value may itself contain '='.
        lastValue = line.substring(p + 1).trim();
        result = name;
        break;
      }
    }
    return result;
  }

  public String getValue() {
    return lastValue;
  }

  // ---------------------------------------------------------------------------

  private BufferedReader reader = null;
  private String lastSection = null; // section found last, set to null when the next section is returned
  private String lastValue   = null;

  private boolean fileTypeChecked    = false; // set in nextLine()
  private boolean fileTypeRecognized = false; // set in nextLine() when the first section is found

  // Get the next non-empty line which does not start with '#'.  If the line
  // starts with '[', determine the section name and return.  Return null at the
  // end of file.
  //
  private String nextLine() {
    try {
      if (!fileTypeChecked) { // set the default values for the format-recognized flags
        fileTypeChecked = true;
        fileTypeRecognized = false;
      }
      while (true) {
        String line;
        if ((line = reader.readLine()) == null) break; // end of file?
        line = line.trim();
        if (line.length() > 0 && !line.startsWith("#")) {
          if (line.startsWith("[") && line.endsWith("]")) {
            // Brackets are stripped but the inner name is not trimmed; "[]" gives an empty name.
            lastSection = line.substring(1, line.length() - 1);
            fileTypeRecognized = true; // if we ever encounter a section, consider the file a valid IniFile
          }
          else {
            lastSection = null; // must explicitly reset
          }
          return line;
        }
      }
    }
    catch (IOException e) {}
    // Cleared at end of file so nextSection's loop ends with null.
    lastSection = null; // must explicitly reset
    return null;
  }
}
