package com.caldadex.services.tools;

public final class HtmlTool {

  /**
   * Returns the text from an HTML-formatted string.  For the moment this is
   * just a very simple implementation.  The method assumes that all tags span
   * one line (no '<' or '>' in between elements such as text).
   */
  public static String text(String s) {
    int len = s.length();
    // The "<html>" check is case-insensitive. Strings without it come back unchanged; entities are
    // not decoded.
    if (len < 6 || !s.substring(0, 6).equalsIgnoreCase("<html>")) return s;

    String text = "";
    boolean textMode = true;
    char c, quote = '\0';
    for (int i = 6; i < len; i++) { // skip tag <html>
      c = s.charAt(i);
      if (textMode) {
        if (c == '<') {
          textMode = false;
        }
        else {
          text += c;
        }
      }
      else { // in tag
        if (quote == '\0') {
          // A '>' inside a quoted attribute value does not end the tag.
          if (c == '>') textMode = true;
          else if (c == '"' || c == '\'') quote = c;
        }
        else if (c == quote) {
          quote = '\0';
        }
      }
    }
    return text;
  }

  /**
   * Returns a flag indicating whether the given string is in HTML format, that
   * is, starts with the tag <html>
   */
  public static boolean isHtml (String s) {
    int len = s.length();
    return (len >= 6 && s.substring(0, 6).equalsIgnoreCase("<html>"));
  }

}
