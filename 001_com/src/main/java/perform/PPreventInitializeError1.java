/*
 * Installs the current theme of the Kunststoff, Skin and NimROD look and feels, and each method
 * returns the theme name that ended up in use; failures from the libraries reach the caller as a
 * Throwable.
 */
package perform;

import com.incors.plaf.kunststoff.KunststoffLookAndFeel;
import com.incors.plaf.kunststoff.KunststoffOceanTheme;
import com.incors.plaf.kunststoff.KunststoffPerformTheme;
import com.l2fprod.gui.plaf.skin.SkinLookAndFeel;
import com.nilo.plaf.nimrod.NimRODLookAndFeel;

// Theme specific methods for the optional look and feels.
public class PPreventInitializeError1 {
      
      // KUNSTSTOFF *******************************************************************
      public String setCurrentKunststoffTheme(String theme) throws Throwable {
         
         // theme must not be null. Only "ocean", in any case, selects the ocean theme; every other
         // name, e.g. "Metal", installs the perform theme and is reported as "default".
         String myTheme = theme.toLowerCase();
         if ( myTheme.equalsIgnoreCase("ocean")) {
            KunststoffLookAndFeel.setCurrentTheme(new KunststoffOceanTheme());
         } else {
            myTheme = "default";
            KunststoffLookAndFeel.setCurrentTheme(new KunststoffPerformTheme());
         }
         return myTheme;
      }
         
      // SKIN *************************************************************************
      public String setCurrentSkinTheme(String theme) throws Throwable {
         
         // The name is a file name prefix: "blue" loads "bluethemepack.zip"; null is returned when
         // no skin ends up set.
         SkinLookAndFeel.setSkin(SkinLookAndFeel.loadThemePack(theme + "themepack.zip"));
         return (SkinLookAndFeel.getSkin() != null) ? theme : null;
      }
      
      // NIMROD **********************************************************************
      public String setCurrentNimRODTheme(String theme) throws Throwable {
         
         // A failed setCurrentTheme and a successful one with a null name both report "default".
         if (NimRODLookAndFeel.setCurrentTheme(theme)) {
            if (theme == null) theme = "default";
         } else {
            theme = "default";
         }
         return theme;
      }
      

}
