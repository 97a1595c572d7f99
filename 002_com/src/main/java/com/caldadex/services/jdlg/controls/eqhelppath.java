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
      if (ea != null) {
         ea.setBaseurl(s);
      }
   }

   public String getValue()
   {
      return (ea != null) ? ea.getBaseurl() : "";
   }

   public void setEApplicatonObject (EApplication o)
   {
      this.eapplication = o;
   }

   protected EApplication ea = null;
}
