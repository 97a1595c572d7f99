/*
 * Static debugging helpers that write text, timestamps, stack traces, thread lists, Swing
 * attribute sets, system properties and key bindings to one shared print stream. The stream opens
 * on the first write. Outside server mode it is a file named Test.dat, normally on the user's
 * Desktop, and both System.out and System.err are redirected into it. In server mode it wraps
 * System.out, and only System.err is redirected. Every public method is synchronized on the class,
 * so lines from different threads do not interleave and the shared formatter is never used by two
 * threads at once.
 */
package perform;

import com.caldadex.services.Application.StartUp;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.text.AttributeSet;

public class TEST {
  /**
   * Shared output, null until opened; every printing method goes through it and prints nothing
   * while it stays null.
   */
  protected static PrintStream test            = null;
  /**
   * Created on first use by the time methods; SimpleDateFormat is not thread-safe, and the
   * synchronized callers make sure only one thread uses it at a time.
   */
  protected static SimpleDateFormat formatter  = null;
  
  protected static void openPrintStream() {
    String fileName = "";
    String lineSep  = "";
    String home     = "";
    
    // Only the first successful call opens anything; later calls keep the existing stream.
    if (test == null) {
      try { 
        StringBuffer  fileSpec  = new StringBuffer();       
        // resolve the correct system property
        if (! StartUp.runsAsServer) {
          lineSep = PString.getSystemProperty("file.separator");
          home    = PString.getUserHomeProperty("null");
          
          // When either property lookup returns the text "null", the file falls back to Test.dat
          // in the working directory; otherwise a home of /home/u with separator / gives
          // /home/u/Desktop/Test.dat.
          if (home.equals("null") || lineSep.equals("null")) {
            fileName = "Test.dat";
          } else {            
            fileSpec.append(home);
            fileSpec.append(lineSep);
            fileSpec.append("Desktop");
            fileSpec.append(lineSep);
            fileSpec.append("Test.dat");

            fileName = fileSpec.toString();     
          } // end else
          // Autoflush is on, so each println is written to the file right away.
          test = new PrintStream(
                     new DataOutputStream( new FileOutputStream(fileName)), true); 
          
          // From here on, ordinary console output from the whole program also lands in the file.
          System.setErr(test);
          System.setOut(test);        
        } else {
          // The wrapper writes to the original System.out, which stays as it is; only System.err
          // is pointed at the wrapper.
          test = new PrintStream(System.out, true); 
          System.setErr(test);        
        } // end if      
      } catch (IOException e) {
        // A file that cannot be opened leaves test null, so output is dropped and the next print
        // call tries to open it again.
        test = null;
      } // end try
    } // end if
  } // end openPrintStream
  
  /**
   * The boolean only selects this overload and is never read. Each character is written as the
   * character, '=', and its decimal code, so "Ab" prints "A=65 b=98 " with a trailing space.
   */
  public static synchronized void println(String buffer, boolean dummy) {
    StringBuffer asciiLine  = new StringBuffer();
    
    int     len = buffer.length();
    char    chr;
    
    for (int i = 0; i < len; i++) {
      chr = buffer.charAt(i);
      asciiLine.append(chr).append("=").append( (int) chr).append(" ");
    } // end for
    
    println(asciiLine.toString());
  } // end println
  
  public static synchronized void println(String buffer) {
    if (test == null) {
      openPrintStream();
    } // end if
    
    if (test != null) {
      // A null buffer prints the word null instead of failing.
      if (buffer != null) {
        test.println(buffer);  
      } else {
        test.println("null");
      } // end if
    } // end if   
  } // end println
  
  public static synchronized void print(String buffer) {
    if (test == null) {
      openPrintStream();
    } // end if
    
    if (test != null) {
      // Same as println but with no line end, so several calls can build one line, as printTime
      // does.
      if (buffer != null) {
        test.print(buffer);
      } else {  
        test.print("null");
      } // end if
    } // end if    
  } // end print
  
  public static synchronized void printTime() {
    if (formatter == null) {
      formatter = new SimpleDateFormat();          
      // The pattern gives 24-hour time with milliseconds, for example 14:05:09:042.
      formatter.applyPattern("HH:mm:ss:SSS");
    } // end if
    
    // No line end is written, so a following print or println continues the same line.
    print(formatter.format(new Date()));
  } // end printTime
  
  public static synchronized void printTimeln() {
    if (formatter == null) {
      formatter = new SimpleDateFormat();          
      formatter.applyPattern("HH:mm:ss:SSS");
    } // end if
    
    println(formatter.format(new Date()));
  } // end printTimeln
  
  public static synchronized String getTime() {
    if (formatter == null) {
      formatter = new SimpleDateFormat();          
      formatter.applyPattern("HH:mm:ss:SSS");
    } // end if
    
    // Returns the timestamp instead of printing it, for callers that build their own message.
    return formatter.format(new Date());
  } // end getTime  
  
  public static synchronized void showln(String message) {
    // Shows a modal dialog, so the calling thread waits until it is closed, and because this
    // method holds the class lock, every other logging call waits too.
    JOptionPane.showMessageDialog(null, message, 
                                  "DEBUG INFO", JOptionPane.INFORMATION_MESSAGE);    
  } // end showln
   
  public static synchronized void printStackTrace(String msg, Throwable e) {
    if (test == null) {
      openPrintStream();
    } // end if
    
    // A null or empty message skips the header line, and only the trace is printed.
    if (msg != null && msg.length() > 0) {
      println(msg);
    } // end if
    
    // If the stream could not be opened, test is null here and the trace is not written.
    if (test != null) {
      e.printStackTrace(test);       
    } // end if
  } // end printStackTrace  
  
  public static synchronized void showThreadInfo() {
    Thread[] activeList   = null;
    
    try {
      println("--- Thread Info ---");
      println("dlginstances.activeCount: " + StartUp.dlginstances.activeCount());        

      // At most 20 threads are listed: enumerate fills slots from the start, threads beyond 20 are
      // left out, and unfilled slots print as null.
      activeList = new Thread[20];
      StartUp.dlginstances.enumerate(activeList);

      if (activeList != null) {
        int activeCount = activeList.length;
        for (int i = 0; i < activeCount; i++) {
          if (activeList[i] != null) {
            // Each line gives the index and name, then whether the thread is alive, interrupted
            // and a daemon.
            println("Active Thread - " + i + ": " + activeList[i].getName() + "," +
                    activeList[i].isAlive() + "," + 
                    activeList[i].isInterrupted() + "," +
                    activeList[i].isDaemon());
          } else {
            println("Active Thread - " + i + ": null");
          } // end if
        } // end for
      } // end if
    } catch (Exception e) {
      printStackTrace("Thread Info: ", e);
    } // end try
  } // end showThreadInfo
  
  public static synchronized void printAttributes(AttributeSet a) {
    Enumeration en = null;
    
    try {
      // Prints two lines per attribute, first the key and value class names and then their string
      // forms; any exception stops the listing and is logged with its trace.
      en = a.getAttributeNames();
      while (en.hasMoreElements()) {
        Object keyElement   = en.nextElement();
        Object valueElement = a.getAttribute(keyElement);

        println("Class  - Key/Value: " + keyElement.getClass().getName() + "/" + valueElement.getClass().getName());
        println("String - Key/Value: " + keyElement.toString() + "/" + valueElement.toString());
      } // end while
    } catch (Exception e) {
      printStackTrace("printAttributes: ", e);
    } // end try      
  } // end printAttributes    

  public static synchronized void printSystemProperties() {
    try {
      Properties  sysProp = System.getProperties();                
      Enumeration en      = sysProp.keys();
      
      String key;
      String value;
      
      while (en.hasMoreElements()) {
        // Keys and values are cast to String; a non-string entry raises ClassCastException, which
        // ends the listing and is logged with its trace.
        key   = (String) en.nextElement();
        value = (String) sysProp.get(key);
        
        println(key + ": " + value);
      } // end while      
    } catch (Exception e) {
      printStackTrace("printSystemProperties: ", e);
    } // end try  
  } // end printSystemProperties  
  
  public static synchronized void printSwingKeyBindings(JComponent source) {    
    String mapName;    
    String stroke;
    
//********************************
    mapName = "Actions:";
    // The action names include those the map inherits from its parent maps.
    ActionMap actions = source.getActionMap();
    
    Object[] actionName = actions.allKeys();
    
    println(mapName);
    println("------------------------------------------------------------------");    
    if (actionName != null) {
      for (int i = 0; i < actionName.length; i++) {
        stroke = actionName[i].toString();
        println("   -> " + stroke);        
      } // end for    
    } else {
      println("   -> null");
    } // end if
    println("");
    
//********************************
    mapName = "Keys:";
    // Each of the three focus conditions has its own input map, and all three are printed in the
    // same format; allKeys also includes keys inherited from parent maps, and a null result prints
    // as -> null.
    InputMap mapWhenInFocused   = source.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
    InputMap mapWhenFocused     = source.getInputMap(JComponent.WHEN_FOCUSED);
    InputMap mapWhenAncestor    = source.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

    KeyStroke keyStroke;
    
    KeyStroke[] allKeys;
    println(mapName);
    println("------------------------------------------------------------------");    
    allKeys  = mapWhenInFocused.allKeys();
    println("   WHEN_IN_FOCUSED_WINDOW");
    if (allKeys != null) {    
      for (int  i = 0; i < allKeys.length; i++) {
        keyStroke = allKeys[i];

        stroke = keyStroke.toString();

          println("      -> " + stroke);
      } // end for    
    } else {
        println("      -> null");
    } // end if
    
    allKeys  = mapWhenFocused.allKeys();
    println("   WHEN_FOCUSED");
    if (allKeys != null) {
      for (int  i = 0; i < allKeys.length; i++) {
        keyStroke = allKeys[i];

        stroke = keyStroke.toString();

          println("      -> " + stroke);
      } // end for  
    } else {
        println("      -> null");
    } // end if
    
    allKeys = mapWhenAncestor.allKeys();
    println("   WHEN_ANCESTOR_OF_FOCUSED_COMPONENT");
    if (allKeys != null) {    
      for (int  i = 0; i < allKeys.length; i++) {
        keyStroke = allKeys[i];

        stroke = keyStroke.toString();

          println("      -> " + stroke);
      } // end for    
    } else {
        println("      -> null");
    } // end if   
  } // end printSwingKeyBindings  
} // end TEST
