package com.caldadex.services.jdlg.controls;

import com.caldadex.services.tools.pkg;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
  implements a plain text document with event sensitivity
*/
class EPlainDocument extends PlainDocument {
  /**
    insert string at location
    reject the insertion if max restriction isn't met
    @param offset offset to insert
    @param string string to insert
    @param attrs attributes to insert
    @exception javax.swing.text.BadLocationException on failure
  */
  public void insertString(int offset, String string, AttributeSet attrs)
    throws BadLocationException {
    // A multiline value of 1 checks both length and line count; any other value checks length
    // only.
    if (ectrl.getMultiline() == 1) {
      // The resulting length may equal maxchars. For example, with maxchars 5 and 3 present,
      // inserting 2 passes, while inserting 3 is silently dropped.
      if (ectrl.getMaxchars() >= getLength()+string.length())
        ;
      else {
        if (pkg.trace && pkg.event)
          pkg.getTracer().write(this,"insertString","getMaxchars failed on multiline EditText");
        return;
      }
      char [] buf = getText(0,getLength()).toCharArray();
      // Counts newlines in the existing text plus the insert. The total must not exceed maxlines,
      // so maxlines 2 allows at most two newlines, which is three lines.
      int nls=0;
      for(int ind=0; ind<buf.length; ++ind)
        if (buf[ind] == '\n')
          ++nls;
      buf = string.toCharArray();
      for(int ind=0; ind<buf.length; ++ind)
        if (buf[ind] == '\n')
          ++nls;
      if (ectrl.getMaxlines() >= nls)
        ;
      else {
        if (pkg.trace && pkg.event)
          pkg.getTracer().write(this,"insertString","getMaxlines failed on multiline EditText");
        return;
      }
      super.insertString(offset,string,attrs);
      return;
    }
    else {  // singleline: check max text length only
      // The insert is dropped without an exception when the new length would exceed maxchars.
      if (ectrl.getMaxchars() >= getLength()+string.length())
        ;
      else {
        if (pkg.trace && pkg.event)
          pkg.getTracer().write(this,"insertString","getMaxchars failed on singleline EditText");
        return;
      }
      super.insertString(offset,string,attrs);
      return;
    }
  }
  public EPlainDocument(EEditText ectrl) {
    super();
    this.ectrl = ectrl;
  }
  protected EEditText ectrl = null;
  protected void finalize() throws Throwable    {
    ectrl = null;
  }
}
