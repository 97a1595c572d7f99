/*
 * Turns a print request's attributes into an AWT PageFormat and wraps text into lines that fit a
 * pixel width for printing.
 */
package perform;

import java.awt.FontMetrics;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.util.ArrayList;

import javax.print.attribute.Attribute;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.Size2DSyntax;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;

public class PPrintUtils {

   /**
    * Starts from the job's default page and applies the attributes in the order the set returns
    * them, so a later size attribute overrides an earlier one; attributes of other kinds are
    * ignored.
    */
   public static PageFormat getPageFormat(PrinterJob pj, PrintRequestAttributeSet pra) {
   
      PageFormat pf = pj.defaultPage();
      
      Attribute[] otherAttrs = pra.toArray();
      
      for (int i=0; i<otherAttrs.length; i++) {
         
         Attribute attr = otherAttrs[i];
         
         if (attr instanceof OrientationRequested) {
            
            OrientationRequested orient = (OrientationRequested)otherAttrs[i];
            
            // Any orientation not matched below, such as REVERSE_PORTRAIT, is treated as
            // landscape.
            if (orient.equals(OrientationRequested.LANDSCAPE)) {
               
               pf.setOrientation(PageFormat.LANDSCAPE);
               
            } else if (orient.equals(OrientationRequested.PORTRAIT)) {
                   
               pf.setOrientation(PageFormat.PORTRAIT);
               
            } else if (orient.equals(OrientationRequested.REVERSE_LANDSCAPE)) {
            	
                pf.setOrientation(PageFormat.REVERSE_LANDSCAPE);
                
            } else {
                   
               pf.setOrientation(PageFormat.LANDSCAPE);
               
            }
            
         } else if (attr instanceof MediaPrintableArea) {
            
            MediaPrintableArea mpa = (MediaPrintableArea)otherAttrs[i];               
            
            Paper paperTest = pf.getPaper();
            // Inches times 72 gives points: an area at 0.5, 0.5 inch of 7.5 by 10 inches becomes
            // 36, 36, 540, 720.
            float[] workFloat = mpa.getPrintableArea(Size2DSyntax.INCH);
            paperTest.setImageableArea(workFloat[0] * 72.0, workFloat[1] * 72.0, workFloat[2] * 72.0, workFloat[3] * 72.0);

            pf.setPaper(paperTest);
            
         } else if (attr instanceof MediaSize || attr instanceof MediaSizeName) {
         	
         	MediaSize ms = null;
         	
         	// A media name is resolved to its registered MediaSize; both kinds then set the paper
         	// size in points, e.g. 8.5 by 11 inches gives 612 by 792.
         	if (attr instanceof MediaSizeName)
         	  ms = MediaSize.getMediaSizeForName((MediaSizeName)attr);
         	else 
         	  ms = (MediaSize)otherAttrs[i];
            
            Paper paperTest = pf.getPaper();
            paperTest.setSize(ms.getX(Size2DSyntax.INCH) * 72.0, ms.getY(Size2DSyntax.INCH) * 72.0);
            pf.setPaper(paperTest);         	
         }
      }
     
      return pf;
      
   }
   
   /**
    * Greedy word wrap: character widths are summed until the line exceeds width, then the text
    * breaks at the last space before that character, dropping the space, or is cut at that
    * character when no space exists. At 10 px per character and width 50, "aaa bbb cc" gives
    * "aaa", "bbb", "cc". Line feeds inside the text are measured like any other character, not
    * treated as breaks.
    */
   public static String[] seperateString(String str_In, FontMetrics fm, float width) {
      
      String str = str_In;
      ArrayList stringList = new ArrayList();
      
      try {
         // A string that fits within width as a whole is returned as one unsplit line.
         if ( fm.stringWidth (str) > width ) {
            int len = str.length();
            boolean doFurther = true;
            while (doFurther) {
               
               int pos = 0;
               int anzLen = 0;
               
               for (int i = 0; i < str.length(); i++) {
                  
                  anzLen += fm.charWidth(str.charAt(i));       
                  if ( anzLen > width ) {
                     pos = str.lastIndexOf(" ", i - 1);
                     if (pos != -1) {
                        stringList.add(str.substring(0, pos));
                        str = str.substring(pos + 1);
                     } else {
                        // no space found; at least one character is taken, so a character wider
                        // than width cannot keep the loop from ending
                        stringList.add(str.substring(0, Math.max(i, 1)));
                        str = str.substring(Math.max(i, 1));
                     }
                     break;
                  }
      
               }
               // Only a pass that never broke leaves anzLen within width, so the remaining text
               // becomes the last line and the loop ends.
               if (anzLen <= width) {
                  stringList.add(str);
                  doFurther = false;
               } 
            }
         } else {
            stringList.add(str);
         }
      } catch (Exception ex) {}

      // List to Array
      String[] res = new String[ stringList.size() ];
      System.arraycopy(stringList.toArray(), 0, res, 0, res.length );
      
      // Cut line terminal Character if exists
     if ( res[ res.length - 1 ].endsWith( "\n" ) ) {
        res[ res.length - 1 ] = res[ res.length - 1 ].substring( 0, res[ res.length - 1 ].length() - 1 );
     }
     if ( res[ res.length - 1 ].endsWith( "\r" ) ) {            
        res[ res.length - 1 ] = res[ res.length - 1].substring( 0, res[ res.length - 1 ].length() - 1 );
     }
      
      return res;
      
   }
   
}
