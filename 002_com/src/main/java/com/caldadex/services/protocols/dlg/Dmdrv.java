/*
 * Base for drivers of Dlg requests: it creates one request object per handled request code and one
 * response object per response type up front, and leaves to subclasses running a request (exec),
 * filling request objects (decode) and writing responses (encode). Request objects sit in an array
 * looked up by code through rq, while the six response objects are kept in separate fields.
 * dispose releases all of them, after which rq fails on the null array, so the driver must not be
 * used again.
 */
package com.caldadex.services.protocols.dlg;

import java.io.IOException;

/** Top-level class to be used for handling Dlg requests.
*/

abstract class Dmdrv
{

   static final int STOP   = 2;
   static final int NEW    = 4;
   static final int DEL    = 5;
   static final int SET    = 6;
   static final int DRAW   = 9;
   static final int HELP   = 17;
   static final int NOP    = 18;

   static final int STATUS = 12;
   static final int LOAD   = 8;
   static final int GET    = 7;
   static final int DO     = 10;
   static final int POPUP  = 13;
   static final int ASYNC  = 16;

   /**
    * Sizes the array so the highest stored code, HELP (17), lands at the last index 16; a new code
    * above 17 needs this raised.
    */
   private static final int RQ_MAX = 17;	// HELP is current max rq

   private Dlg.Rq[] rq;

   Dlg.Rs.STATUS rs_STATUS;
   Dlg.Rs.LOAD  rs_LOAD;
   Dlg.Rs.GET   rs_GET;
   Dlg.Rs.DO    rs_DO;
   Dlg.Rs.POPUP rs_POPUP;
   Dlg.Rs.ASYNC rs_ASYNC;

   Dmdrv()
   {
      // request objects are stored at index (request code - 1)
      rq = new Dlg.Rq[RQ_MAX];
      // Only 11 of the 17 slots are filled; codes 1, 3, 11, 12, 14 and 15 get no object, so rq
      // returns null for them, STATUS (12) included.
      rq[STOP - 1]   = new Dlg.Rq.STOP();
      rq[LOAD - 1]   = new Dlg.Rq.LOAD();
      rq[NEW - 1]    = new Dlg.Rq.NEW();
      rq[DEL - 1]    = new Dlg.Rq.DEL();
      rq[SET - 1]    = new Dlg.Rq.SET();
      rq[GET - 1]    = new Dlg.Rq.GET();
      rq[DO - 1]     = new Dlg.Rq.DO();
      rq[DRAW - 1]   = new Dlg.Rq.DRAW();
      rq[POPUP - 1]  = new Dlg.Rq.POPUP();
      rq[HELP - 1]   = new Dlg.Rq.HELP();
      rq[ASYNC - 1]  = new Dlg.Rq.ASYNC();

      rs_STATUS  = new Dlg.Rs.STATUS();
      rs_LOAD    = new Dlg.Rs.LOAD();
      rs_GET     = new Dlg.Rs.GET();
      rs_DO      = new Dlg.Rs.DO();
      rs_POPUP   = new Dlg.Rs.POPUP();
      rs_ASYNC   = new Dlg.Rs.ASYNC();
   }

   void dispose()
   {
      if (rq != null) {
         for (int i = 0; i < rq.length; i++) {
            if (rq[i] != null) {
               rq[i].dispose();
               rq[i] = null;
            }
         }
         rq = null;
      }
      if (rs_STATUS != null) {
         rs_STATUS.dispose();
         rs_STATUS = null;
      }
      if (rs_LOAD != null) {
         rs_LOAD.dispose();
         rs_LOAD = null;
      }
      if (rs_GET != null) {
         rs_GET.dispose();
         rs_GET = null;
      }
      if (rs_DO != null) {
         // Of all the responses, only DO gets disposeCache, and it is called before its dispose.
         rs_DO.disposeCache();
         rs_DO.dispose();
         rs_DO = null;
      }
      if (rs_POPUP != null) {
         rs_POPUP.dispose();
         rs_POPUP = null;
      }
      if (rs_ASYNC != null) {
         rs_ASYNC.dispose();
         rs_ASYNC = null;
      }
   }

   abstract boolean exec(Dlg dlg) throws IOException, InterruptedException;
   abstract void stopReceived();
   abstract void sendNopResponse(Dlg dlg);
   /** Returns the request object for the given request code, or null if the code is out of range.
   */
   Dlg.Rq rq(int rqid)	{ return rqid > 0 && rqid <= rq.length ? rq[rqid - 1] : null; }

   /**
    * There is one decode overload per stored request object and one encode overload per response
    * field, so the static type of the object passed picks the subclass's handling.
    */
   abstract boolean decode(Dlg.Rq.STOP     rq);
   abstract boolean decode(Dlg.Rq.LOAD     rq);
   abstract boolean decode(Dlg.Rq.NEW      rq);
   abstract boolean decode(Dlg.Rq.DEL      rq);
   abstract boolean decode(Dlg.Rq.SET      rq);
   abstract boolean decode(Dlg.Rq.GET      rq);
   abstract boolean decode(Dlg.Rq.DO       rq);
   abstract boolean decode(Dlg.Rq.DRAW     rq);
   abstract boolean decode(Dlg.Rq.POPUP    rq);
   abstract boolean decode(Dlg.Rq.HELP     rq);
   abstract boolean decode(Dlg.Rq.ASYNC    rq);

   abstract boolean encode(Dlg.Rs.STATUS rs);
   abstract boolean encode(Dlg.Rs.LOAD   rs);
   abstract boolean encode(Dlg.Rs.GET    rs);
   abstract boolean encode(Dlg.Rs.DO     rs);
   abstract boolean encode(Dlg.Rs.POPUP  rs);
   abstract boolean encode(Dlg.Rs.ASYNC  rs);
}
