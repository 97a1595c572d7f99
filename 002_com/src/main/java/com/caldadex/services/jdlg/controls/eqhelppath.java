/*
 * Dialog registered under the id "eqhelppath" whose value is the base URL held by an attached
 * EApplication; without one, setValue is ignored and getValue returns an empty string.
 */
package com.caldadex.services.jdlg.controls;

public class eqhelppath extends EDialog
{

   public eqhelppath()
   {
      super();
      setId("eqhelppath");
   }

    /** Dem Garbage-Collector mitteilen, daß dieses Objekt nun nicht mehr gebraucht wird.
    */
   public void dispose()
   {
      super.dispose();
      ea = null;
   }

   public void setValue(String s)
   {
      if (eapplication != null) {
         eapplication.setBaseurl(s);
      }
   }

   public String getValue()
   {
      return (eapplication != null) ? eapplication.getBaseurl() : "";
   }

   public void setEApplicatonObject (EApplication o)
   {
      this.eapplication = o;
   }

   protected EApplication ea = null;
}
