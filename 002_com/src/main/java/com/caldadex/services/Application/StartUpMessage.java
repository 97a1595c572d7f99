/*
 * Builds a multi-line startup banner: the JVM system properties sorted by key, then the manifest
 * attributes of this class's own package, then fixed build lines and optional redistribution
 * lines. Each part sits in its own try block, so an exception in one part keeps the text already
 * added and moves on to the next.
 */
package com.caldadex.services.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

 public final class StartUpMessage
{

  public StartUpMessage ()
  {
  }


  public String toString ()
  {
    // The buffer is created outside every try block, so whatever was appended before an exception
    // is still returned.
    StringBuffer sb = new StringBuffer ();
    
    try {

      try {
        Properties p = System.getProperties();
        Enumeration e = p.keys();

        List l = new ArrayList();
        while (e.hasMoreElements()) {
          l.add(e.nextElement());
        }

        // Sorting happens before anything is appended. If the keys cannot be compared with each
        // other, the exception skips the whole System Info section and leaves no partial header.
        Collections.sort(l);
       
        sb.append("\n  System Info");
        sb.append("\n  - - - - - -");

        for (int i = 0; i<l.size(); i++) {
          sb.append("\n  " + l.get(i));
          // Values are looked up with the sorted key, so each value is printed under its own key.
          sb.append("\n    " + p.get(l.get(i)));
        }
      }
      catch (Exception ign) { }

      try {
        Class cls = this.getClass();
        Package pkg = cls.getPackage();

        sb.append("\n\n - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -\n");

        sb.append("\n  Caldadex Info");
        sb.append("\n  - - - - - - - - -");
        // If the package is null, or any attribute is null, trim throws. The exception is caught,
        // so the lines already appended stay and the remaining attribute lines are skipped.
        sb.append("\n  Name                 : " + pkg.getName().trim());
        sb.append("\n  ImplementationTitle  : " + pkg.getImplementationTitle().trim());
        sb.append("\n  ImplementationVendor : " + pkg.getImplementationVendor().trim());
        sb.append("\n  ImplementationVersion: " + pkg.getImplementationVersion().trim());
        sb.append("\n  SpecificationTitle   : " + pkg.getSpecificationTitle().trim());
        sb.append("\n  SpecificationVendor  : " + pkg.getSpecificationVendor().trim());
        sb.append("\n  SpecificationVersion : " + pkg.getSpecificationVersion().trim());
        sb.append("\n");
      }
      catch (Exception ign) { }
      
      sb.append("\n  Build-Info           :\n");
      sb.append("\tCaldadex JDLG\n");
      sb.append("\tJava(tm) based Dialog Server\n");
      sb.append("\t" + Version.Version + "\n");
      sb.append("\tCopyright \u00a9 2002-2016 Sample Vendor Corp.\n");
      sb.append("\tAll rights reserved.\n");
      sb.append("\t1.7.3\n\n");

      // The Redist block is printed only when at least one of its two fields is non-null, and each
      // of its lines is printed on its own condition.
      if (Redist.Version != null || Redist.Copyright != null) {
        sb.append("\n  Redist-Info           :\n");
        if (Redist.Version != null) {
          sb.append("\t" + Redist.Version + "\n");
        }
        if (Redist.Copyright != null) {
          sb.append("\t" + Redist.Copyright + "\n");
        }
      }
      sb.append("\n - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -\n");
    }
    catch (Exception e) { }

    return (sb.toString());
  }

}
