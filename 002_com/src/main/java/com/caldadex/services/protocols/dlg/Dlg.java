/*
 * Runs one DLG protocol session per socket, each on its own thread, and includes the static
 * Listener that accepts connections and starts a session for each one. The run loop keeps calling
 * the current Dmdrv driver's exec until it returns false. Each request class decodes its fields
 * through the driver, lets the session's ControlsManager fill a reply object held by the driver,
 * and encodes that reply. A SET of driver_properties can replace the version 1 driver with version
 * 2 during a session, and an ASYNC request sets a mode bitmask that later replies read. When the
 * session ends, dispose releases the manager, the driver and the socket, in that order.
 */
package com.caldadex.services.protocols.dlg;

import com.caldadex.services.Application.StartUp;
import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.controls.AbstractControl;
import com.caldadex.services.jdlg.controls.AbstractControlContainer;
import com.caldadex.services.jdlg.controls.EDialog;
import com.caldadex.services.sessions.SessionView;
import com.caldadex.services.tools.Debug;
import com.caldadex.services.tools.InetTool;
import com.caldadex.services.tools.Strings;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Each instance serves a single socket on a thread in the DLG thread group. dispose nulls the
 * socket, driver and manager fields so a finished session holds none of them.
 */
public final class Dlg extends Thread
{
// DMDRV protocol status codes
  public static final int OK=0;
  public static final int FAILED=1;
  public static final int NOFILE=2;
  public static final int NOMEM=5;
  public static final int DUPL=6;
  public static final int BADPATH=7;
  public static final int BADATTR=8;
  public static final int BADCHILD=9;
  public static final int INVAL=11;
  public static final int FOCUS=12;
  public static final int MEMOFL=34;

// DMDRV protocol variable types
  public static final int V_VOID=0;
  public static final int V_INT=1;
  public static final int V_STRING=2;
  public static final int V_BINARY=3;

// DMDRV protocol caching modes
  public static final int NOCACHE=0;
  public static final int CACHE=1;
  public static final int UNCACHE=2;

// DMDRV protocol attribute types
  public static final int ATTR_ROOT=1;
  public static final int ATTR_PARENT=2;
  public static final int ATTR_SIBLING=3;
  public static final int ATTR_STATE=4;
  public static final int ATTR_OTHER=5;
  public static final int ATTR_MAXMODE=ATTR_OTHER;

  /**
   * Chooses the port that getSessionName shows: the local port when true, the remote port when
   * false. The Listener always passes false.
   */
  final boolean isRdlg;
  Socket sck;
  /**
   * SET exec replaces this with a version 2 driver. Each exec copies the field into a local first,
   * so the reply to the switch itself is still encoded by the version 1 driver.
   */
  Dmdrv drv;
  ControlsManager cmgr;

  /**
   * A bitmask of ASYNC_ON and ASYNC_BULK that only Rq.ASYNC sets, starting at 0 (ASYNC_OFF).
   * STATUS replies read only the ASYNC_ON bit.
   */
  private int asyncMode;
  private static final int ASYNC_OFF=0x00;  // Asynchronous DLG processing disabled.

  private static final int ASYNC_ON=0x01;   // Asynchronous DLG processing enabled.
  private static final int ASYNC_BULK=0x02; // Asynchronous DLG processing in bulk mode.

  /**
   * The thread name is built by the static getSessionName before any field is set. Listener
   * sessions pass null for the message colour and the templates.
   */
  public Dlg(Socket sck,boolean isRdlg,String messageColor,HashMap templates)
  {
    super(StartUp.dlgThreadGroup,"DLG Session "+getSessionName(sck,isRdlg));
    this.sck=sck;
    this.isRdlg=isRdlg;
    drv=new Dmdrv_V1(); // DLG protocol version in effect initially
    cmgr=new ControlsManager(this,messageColor,templates);
  }

  /**
   * stopSession needs both drv and cmgr, so it runs before either is nulled. Each block is guarded
   * by a null check, so a second call, such as the one from finalize after run has already
   * disposed, only renames the thread and clears the cached host strings.
   */
  private void dispose()
  {
    setName("Disconnected");
    if (cmgr != null)
    {
      stopSession();
      cmgr.dispose();
      cmgr=null;
    }
    if (drv != null)
    {
      drv.dispose();
      drv=null;
    }
    if (sck != null)
    {
      // Flushing before closing pushes out any buffered reply bytes. I/O errors are ignored
      // because the socket is being closed anyway.
      try {OutputStream os=sck.getOutputStream(); if (os != null) {os.flush();}}
      catch (IOException ioe) {}
      try {sck.close();} catch (IOException ioe) {}
      sck=null;
    }
    localHostAddress=null;
    localHostName=null;
  }

  protected void finalize() throws Throwable
  {
    dispose();
  }

  /**
   * If the thread cannot be created, the session is disposed at once so the socket is closed even
   * though run never executes.
   */
  public void start()
  {
    try {super.start();}
    catch (Throwable t) {System.err.println(getSessionName()+" Failed to start DLG protocol thread: "+t.toString()); dispose();}
  }

  /**
   * Acts out a stop as if the client had sent one. It borrows the driver's shared STATUS reply and
   * the request object that drv.rq(2) returns, forces isAsync to true whatever the async mode is,
   * and encodes no reply.
   */
  void stopSession()
  {
    Rs.STATUS rs=drv.rs_STATUS;
    rs.isAsync=true;
    cmgr.handleStop((Rq.STOP)drv.rq(2),rs);
    stopReceived();
  }

  public void run()
  {
    try
    {
      // Disabling Nagle's algorithm sends each small reply as soon as it is written.
      sck.setTcpNoDelay(true);
      StartUp.incSessionCount();

      while (drv.exec(this));

      // When connectionReset has already reported the disconnect, the routine "closed" log line is
      // skipped.
      if (connectionReset == false)
      {
        if (Debug.isLog(1,1)) {Debug.log(1,1,(isRdlg?"RDLG":"DLG")+" connection "+getSessionName()+" closed");}
      }
    }
    catch (IOException ioe) {stopSession(); System.err.println(getSessionName()+" Network i/o failure: "+ioe.getLocalizedMessage());}
    catch (InterruptedException ie) {stopSession();}
    catch (Throwable t) {stopSession(); System.err.println(getSessionName()+" Internal failure: "+t.toString()); t.printStackTrace(System.err);}

    // The cleanup below runs after a normal exit and after every caught failure.
    // cancelSessionTimer is a static flag shared with SessionView.
    SessionView.cancelSessionTimer=true;
    StartUp.decSessionCount();
    dispose();
    System.runFinalization();
    System.gc();
    StartUp.sessionFinished();
  }

  public String getSessionName()
  {
    return getSessionName(sck,isRdlg);
  }

  public static String getSessionName(Socket sck,boolean isRdlg)
  {
    return InetTool.getHostAddress(sck.getInetAddress())+":"+(isRdlg?sck.getLocalPort():sck.getPort());
  }

  private String localHostAddress=null;
  private String localHostName=null;

  /**
   * Computed on first use and cached until dispose clears it. getLocalHostName works the same way,
   * with a host name lookup.
   */
  public String getLocalHostAddress()
  {
    if (localHostAddress == null) {localHostAddress=InetTool.getHostAddress(sck.getLocalAddress());}
    return localHostAddress;
  }

  public String getLocalHostName()
  {
    if (localHostName == null) {localHostName=sck.getLocalAddress().getHostName();}
    return localHostName;
  }

  /**
   * For charset "UTF-8" and isAsync true this returns
   * "driver=JDLG;printer=1;charset=UTF-8;bulk=1;zip=" followed by StartUp's compression threshold
   * and a final semicolon.
   */
  static String getDriverProperties(String charset,boolean isAsync)
  {
    return "driver=JDLG;"+
                 "printer=1;"+
                 "charset="+charset+";"+
                 "bulk="+(isAsync?"1":"0")+";"+
                 "zip="+StartUp.dlg_compression_threshold+";";
  }

// INBOUND ACTIONS----------------------------------------------------------------------------------------------------------------
  public static abstract class Rq
  {
    /** The session's manager that answers the request: the system object, shared by all sessions, has none */
    public ControlsManager cmgr;

    /**
     * Decodes this request through the session's driver, builds the reply in a reply object owned
     * by that driver, and returns the result of encoding it. When decoding fails it returns false
     * without sending any reply.
     */
    abstract boolean exec(final Dlg dlg) throws InterruptedException;
    void dispose() {}

    // REQ_STOP
    public static final class STOP extends Rq
    {
      boolean exec(final Dlg dlg) throws InterruptedException
      {
        Dmdrv drv=dlg.drv;
        if (drv.decode(this))
        {
          Rs.STATUS rs=drv.rs_STATUS;
          // The driver's STATUS object is shared by every request that returns it, so isAsync is
          // set anew each time from the ASYNC_ON bit.
          rs.isAsync=(dlg.asyncMode&ASYNC_ON)!=0;
          // The flag is raised before the manager handles the stop, so connectionReset already
          // treats the coming disconnect as expected.
          dlg.stopReceived();
          dlg.cmgr.handleStop(this,rs);
          // These are reset after the handler runs, so the client always gets NOCACHE and 0
          // whatever the handler left in the shared object.
          rs.cacheMode=NOCACHE;
          rs.attrMode=0;
          return drv.encode(rs);
        }
        return false;
      }
    }

    // REQ_LOAD
    public static final class LOAD extends Rq
    {
      boolean exec(final Dlg dlg) throws InterruptedException
      {
        Dmdrv drv=dlg.drv;
        if (drv.decode(this))
        {
          Rs.LOAD rs=drv.rs_LOAD;
          // A load is always answered with NOFILE; nothing is ever loaded.
          rs.status=NOFILE;
          return drv.encode(rs);
        }
        return false;
      }
    }

    // REQ_NEW
    public static final class NEW extends Rq
    {
      public String path,classnm;

      boolean exec(final Dlg dlg) throws InterruptedException
      {
        Dmdrv drv=dlg.drv;
        if (drv.decode(this))
        {
          Rs.STATUS rs=drv.rs_STATUS;
          rs.isAsync=(dlg.asyncMode&ASYNC_ON)!=0;
          dlg.cmgr.handleNew(this,rs);
          rs.cacheMode=NOCACHE;
          rs.attrMode=0;
          return drv.encode(rs);
        }
        return false;
      }

      void dispose()
      {
        path=null;
        classnm=null;
      }
    }

    // REQ_DEL
    public static final class DEL extends Rq
    {
      public String path;

      boolean exec(final Dlg dlg) throws InterruptedException
      {
        Dmdrv drv=dlg.drv;
        if (drv.decode(this))
        {
          Rs.STATUS rs=drv.rs_STATUS;
          rs.isAsync=(dlg.asyncMode&ASYNC_ON)!=0;
          dlg.cmgr.handleDelete(this,rs);
          rs.cacheMode=NOCACHE;
          rs.attrMode=0;
          return drv.encode(rs);
        }
        return false;
      }

      void dispose()
      {
        path=null;
      }
    }

    // REQ_SET
    public static final class SET extends Rq
    {
      public String path,attr,index;
      public int v_type,v_iv;
      public String v_sv;
      public byte[] v_bv;
      public int v_bv_off,v_bv_len;

      boolean exec(final Dlg dlg) throws InterruptedException
      {
        Dmdrv drv=dlg.drv;
        if (drv.decode(this))
        {
          Rs.STATUS rs=drv.rs_STATUS;
          rs.isAsync=(dlg.asyncMode&ASYNC_ON)!=0;
          // Unlike most requests, SET resets these before the handler runs, so any cache or
          // attribute mode the manager sets is kept in the reply.
          rs.cacheMode=NOCACHE;
          rs.attrMode=0;

          // driver_properties with no path is handled here and never reaches the manager. A value
          // that is not a string, or a string matching neither driver, is answered with INVAL.
          if ((path == null)&&(attr.equals("driver_properties")))
          {
            if (v_type == V_STRING)
            {
              // All whitespace is removed and the comparison ignores case, so "Driver = JDLG ;"
              // matches "driver=JDLG;".
              String v_sv_normalized=v_sv.replaceAll("\\s+","");

              if (drv instanceof Dmdrv_V1)
              {
                if (v_sv_normalized.equalsIgnoreCase(Dmdrv_V1.getDriverProperties().replaceAll("\\s+","")))
                {
                  rs.status=OK;
                  return drv.encode(rs);
                }
                else if (v_sv_normalized.equalsIgnoreCase(Dmdrv_V2.getDriverProperties().replaceAll("\\s+","")))
                {
                  // The switch to version 2 is allowed only while ASYNC_ON is clear; otherwise
                  // control falls through to INVAL.
                  if (rs.isAsync == false)
                  {
                    dlg.drv=new Dmdrv_V2();
                    rs.status=OK;
                    return drv.encode(rs);
                  }
                }
              }
              else if (drv instanceof Dmdrv_V2)
              {
                // Under version 2 only the version 2 string is accepted, so a session cannot
                // switch back to version 1.
                if (v_sv_normalized.equalsIgnoreCase(Dmdrv_V2.getDriverProperties().replaceAll("\\s+","")))
                {
                  rs.status=OK;
                  return drv.encode(rs);
                }
              }
              else {throw new RuntimeException("drv unknown");}
            }

            rs.status=INVAL;
            return drv.encode(rs);
          }

          dlg.cmgr.handleSet(this,rs);
          return drv.encode(rs);
        }
        return false;
      }

      /**
       * A type mismatch throws Status(INVAL), whose getStatus gives the caller the code to place
       * in the reply. getValueString works the same way.
       */
      public int getValueInt() throws Status
      {
        if (v_type != V_INT) {throw new Status(INVAL);}
        return v_iv;
      }

      public String getValueString() throws Status
      {
        if (v_type != V_STRING) {throw new Status(INVAL);}
        return v_sv;
      }

      void dispose()
      {
        path=null;
        attr=null;
        index=null;
        v_sv=null;
        v_bv=null;
      }
    }

    // REQ_GET
    public static final class GET extends Rq
    {
      public String path,attr,index;

      boolean exec(final Dlg dlg) throws InterruptedException
      {
        Dmdrv drv=dlg.drv;
        if (drv.decode(this))
        {
          Rs.GET rs=drv.rs_GET;
          rs.cacheMode=NOCACHE;
          rs.attrMode=0;

          // With no path, "async" and "driver_properties" are answered here and any other
          // attribute goes to the manager. cacheMode and attrMode are reset before the handler, so
          // the handler's values are kept.
          if (path == null)
          {
            if (attr.equals("async"))
            {
              rs.status=OK;
              rs.v_type=V_INT;
              // Version 1 reports only the ON bit and version 2 the whole mask. For example, an
              // asyncMode of 3 is reported as 1 by version 1 and as 3 by version 2.
              if (drv instanceof Dmdrv_V1) {rs.v_iv=dlg.asyncMode&ASYNC_ON;}
              else if (drv instanceof Dmdrv_V2) {rs.v_iv=dlg.asyncMode;}
              else {throw new RuntimeException("drv unknown");}

              return drv.encode(rs);
            }
            else if (attr.equals("driver_properties"))
            {
              rs.status=OK;
              rs.v_type=V_STRING;
              if (drv instanceof Dmdrv_V1) {rs.v_sv=Dmdrv_V1.getDriverProperties();}
              else if (drv instanceof Dmdrv_V2) {rs.v_sv=Dmdrv_V2.getDriverProperties();}
              else {throw new RuntimeException("drv unknown");}

              return drv.encode(rs);
            }
          }

          dlg.cmgr.handleGet(this,rs);
          return drv.encode(rs);
        }
        return false;
      }

      void dispose()
      {
        path=null;
        attr=null;
        index=null;
      }
    }

    // REQ_DO
    public static final class DO extends Rq
    {
      public String path;

      boolean exec(final Dlg dlg) throws InterruptedException
      {
        Dmdrv drv=dlg.drv;
        if (drv.decode(this))
        {
          Rs.DO rs=drv.rs_DO;
          // The generation goes up by one on every DO. If the long overflows to a negative value
          // it restarts at 1, so after this step it is never zero or negative.
          rs.cacheGeneration++;
          if (rs.cacheGeneration < 1) {rs.cacheGeneration=1;}
          // DO, DRAW and POPUP mark the session as shown to the client, which changes how
          // connectionReset treats a later disconnect.
          dlg.sessionVisible();
          // handleDo is called again for as long as it leaves the reply path null. On a non-zero
          // status the reply takes rule 0 and the request's own path.
          do
          {
            dlg.cmgr.handleDo(this,rs);
            if (rs.status != 0)
            {
              rs.rule=0;
              rs.path=path;
            }
          }
          while (rs.path == null);

          return drv.encode(rs);
        }
        return false;
      }

      void dispose()
      {
        path=null;
      }
    }

    // REQ_DRAW
    public static final class DRAW extends Rq
    {
      public String path;

      boolean exec(final Dlg dlg) throws InterruptedException
      {
        Dmdrv drv=dlg.drv;
        if (drv.decode(this))
        {
          Rs.STATUS rs=drv.rs_STATUS;
          rs.isAsync=(dlg.asyncMode&ASYNC_ON)!=0;
          dlg.sessionVisible();
          dlg.cmgr.handleDraw(this,rs);
          rs.cacheMode=NOCACHE;
          rs.attrMode=0;
          return drv.encode(rs);
        }
        return false;
      }

      void dispose()
      {
        path=null;
      }
    }

    // REQ_POPUPBOX
    public static final class POPUP extends Rq
    {
      public int x,y;
      public String title;
      public String[] text;
      public String[] btn;
      public int def_btn;

      boolean exec(final Dlg dlg) throws InterruptedException
      {
        Dmdrv drv=dlg.drv;
        if (drv.decode(this))
        {
          Rs.POPUP rs=drv.rs_POPUP;
          dlg.sessionVisible();
          dlg.cmgr.handlePopupBox(this,rs);
          return drv.encode(rs);
        }
        return false;
      }

      void dispose()
      {
        title=null;
        // Each element is nulled before the array reference is dropped; btn is cleared the same
        // way.
        if (text != null) {for (int i=0; i < text.length; i++) {text[i]=null;} text=null;}
        if (btn != null) {for (int i=0; i < btn.length; i++) {btn[i]=null;} btn=null;}
      }
    }

    // REQ_HELP
    public static final class HELP extends Rq
    {
      public String tag;

      boolean exec(final Dlg dlg) throws InterruptedException
      {
        Dmdrv drv=dlg.drv;
        if (drv.decode(this))
        {
          Rs.STATUS rs=drv.rs_STATUS;
          rs.isAsync=(dlg.asyncMode&ASYNC_ON)!=0;
          dlg.cmgr.handleHelp(this,rs);
          rs.cacheMode=NOCACHE;
          rs.attrMode=0;
          return drv.encode(rs);
        }
        return false;
      }

      void dispose()
      {
        tag=null;
      }
    }

    // REQ_ASYNC
    public static final class ASYNC extends Rq
    {
      int mode;

      boolean exec(final Dlg dlg) throws InterruptedException
      {
        Dmdrv drv=dlg.drv;
        if (drv.decode(this))
        {
          Rs.ASYNC rs=drv.rs_ASYNC;

          // A mode is accepted only if it has no bits besides ON and BULK. For example, 3 is
          // stored as given, while 4 or 5 resets the mode to ASYNC_OFF. The reply echoes the mode
          // now in effect.
          if ((mode&~(ASYNC_ON|ASYNC_BULK)) == 0) {rs.mode=dlg.asyncMode=mode;}
          else {rs.mode=dlg.asyncMode=ASYNC_OFF;}

          return drv.encode(rs);
        }
        return false;
      }
    }
  }

// OUTBOUND ACTIONS---------------------------------------------------------------------------------------------------------------
  public static abstract class Rs
  {
    void dispose() {}

    // RS_STATUS
    public static final class STATUS extends Rs
    {
      /**
       * Package-private because each request's exec sets it from the session's async mode before
       * calling the manager.
       */
      boolean isAsync;
      public int cacheMode;
      public int attrMode;
      public int status;
    }

    // RS_LOAD
    public static final class LOAD extends Rs
    {
      public int status;
    }

    // RS_GET
    public static final class GET extends Rs
    {
      public int cacheMode;
      public int status;
      public int v_type,v_iv;
      public String v_sv;
      public byte[] v_bv;
      public int v_bv_len;
      public int attrMode;

      /**
       * Clears the string and binary parts so the reply carries only the integer.
       */
      public void setValueInt(int v_iv)
      {
        v_type=V_INT;
        this.v_iv=v_iv;
        v_sv=null;
        v_bv=null;
        v_bv_len=0;
      }

      /**
       * A null string sets the type to V_VOID and returns false, so the caller learns that no
       * value was stored.
       */
      public boolean setValueString(String v_sv)
      {
        v_iv=0;
        v_bv=null;
        v_bv_len=0;

        if (v_sv == null) {v_type=V_VOID; this.v_sv=null; return false;}

        v_type=V_STRING;
        this.v_sv=v_sv;
        return true;

      }

      void dispose()
      {
        v_sv=null;
        v_bv=null;
      }
    }

    // RS_DO
    public static final class DO extends Rs
    {
      /**
       * When this is null, canCache returns false. The cache methods below dereference it, so
       * callers check canCache first.
       */
      Cache cache;
      public long cacheGeneration;
      public int status;
      public int rule;
      public String path;

      /**
       * dispose empties the cache but keeps it for reuse, while disposeCache empties it and drops
       * it.
       */
      void dispose()
      {
        if (cache != null) {cache.cleanup();}
        path=null;
      }

      void disposeCache()
      {
        if (cache != null) {cache.cleanup(); cache.obj=null; cache.attrHash=null; cache=null;}
      }

      public boolean canCache() {return (cache != null);}

      /**
       * A cacheId of 0 means the control has no id in this cache yet. Ancestors are numbered
       * first, so when container A and its child B are both unnumbered, caching B gives A id 1 and
       * B id 2. Controls are stored in chunks of 208, and a new chunk is appended when the last
       * one is full.
       */
      private void cache(AbstractControl c)
      {
        if (c.cacheId == 0)
        {
          AbstractControlContainer acc;

          if ((acc=c.getParent()) != null) {cache(acc);} // recursion

          if (cache.lastObj.used == cache.lastObj.c.length) {cache.lastObj=cache.lastObj.next=new Cache.Obj();}

          cache.lastObj.c[cache.lastObj.used++]=c;
          c.cacheId=++cache.nObj;
        }
      }

      /**
       * Attribute names receive ids in the order first seen through attrHash. The mode is stored
       * per attribute name, so the latest call overwrites it for every value of that name. Values
       * are appended in call order and counted in nVal.
       */
      private void cache(AbstractControl c,String attr,int mode,Cache.Val cv)
      {
        cache(c);

        Cache.Attr ca;
        if ((ca=(Cache.Attr)cache.attrHash.get(attr)) == null)
        {
          ca=new Cache.Attr();
          ca.name=attr;
          ca.cacheId=++cache.nAttr;
          cache.attrHash.put(attr,ca);
          if (cache.lastAttr != null) {cache.lastAttr=cache.lastAttr.next=ca;} else {cache.lastAttr=cache.attr=ca;}
        }

        ca.mode=mode;

        cv.idObj=c.cacheId;
        cv.idAttr=ca.cacheId;
        cache.nVal++;

        if (cache.lastVal != null) {cache.lastVal=cache.lastVal.next=cv;} else {cache.lastVal=cache.val=cv;}
      }

      public void cache(AbstractControl c,String attr,int mode,int iv)
      {
        Cache.Val_INT cv=new Cache.Val_INT();
        cv.iv=iv;
        cache(c,attr,mode,cv);
      }

      public void cache(AbstractControl c,String attr,int mode,String sv)
      {
        Cache.Val_STRING cv=new Cache.Val_STRING();
        cv.sv=sv;
        cache(c,attr,mode,cv);
      }

      public void cache(AbstractControl c,String attr,int mode,byte[] bv,int bv_len)
      {
        Cache.Val_BINARY cv=new Cache.Val_BINARY();
        cv.bv=bv;
        cv.bv_len=bv_len;
        cache(c,attr,mode,cv);
      }

      /**
       * Records a value with no payload and sets the attribute's mode to 0.
       */
      public void uncache(AbstractControl c,String attr)
      {
        cache(c,attr,0,new Cache.Val());
      }

      static final class Cache
      {
        static final class Obj
        {
          Obj next;
          AbstractControl[] c;
          /**
           * The number of filled slots in c; the next control goes at this index.
           */
          int used;

          Obj()
          {
            c=new AbstractControl[208];
          }

          private void cleanup()
          {
            next=null;
            for (int i=0; i < used; i++) {c[i]=null;}
            used=0;
          }
        }

        static final class Attr
        {
          Attr next;
          String name;
          int mode;
          private int cacheId;

          private void cleanup()
          {
            next=null;
            name=null;
          }
        }

        static class Val
        {
          Val next;
          int idObj,idAttr;

          protected void cleanup()
          {
            next=null;
          }
        }

        static final class Val_INT extends Val
        {
          int iv;
        }

        static final class Val_STRING extends Val
        {
          String sv;

          /**
           * Clears the string and then calls the base cleanup to unlink the node. Val_BINARY does
           * the same with its bytes.
           */
          protected void cleanup()
          {
            sv=null;
            super.cleanup();
          }
        }

        static final class Val_BINARY extends Val
        {
          byte[] bv;
          int bv_len;

          protected void cleanup()
          {
            bv=null;
            super.cleanup();
          }
        }

        Obj obj;
        private Obj lastObj;
        Attr attr;
        private Attr lastAttr;
        Val val;
        private Val lastVal;
        private HashMap attrHash;

        int nObj,nAttr,nVal;

        Cache()
        {
          lastObj=obj=new Obj();
          attrHash=new HashMap();
        }

        /**
         * Clears every object chunk but keeps the first as the reuse point; its cleanup cuts the
         * chain, so later chunks are dropped. The attribute and value lists are unlinked node by
         * node, and the counters are reset so the next ids start again at 1.
         */
        private void cleanup()
        {
          Obj o;
          Attr a;
          Val v;

          for (lastObj=obj; lastObj != null;) {o=lastObj.next; lastObj.cleanup(); lastObj=o;}
          lastObj=obj;
          attrHash.clear();
          lastAttr=null;
          for (; attr != null;) {a=attr.next; attr.cleanup(); attr=a;}
          lastVal=null;
          for (; val != null;) {v=val.next; val.cleanup(); val=v;}
          nObj=nAttr=nVal=0;
        }
      }
    }

    // RS_POPUPBOX
    public static final class POPUP extends Rs
    {
      public int status;
      public int btn;
    }

    // RS_ASYNC
    public static final class ASYNC extends Rs
    {
      int mode;
    }
  }

// INTERNAL ACTIONS---------------------------------------------------------------------------------------------------------------
  public void sendNopResponse()
  {
    drv.sendNopResponse(this);
  }

// handling of broken connection
  private boolean connectionReset=false; // set once the reset message is shown; suppresses the closed log message
  /**
   * Reports a dropped connection. The message is shown when there has been neither a stop within
   * the last 2500 ms nor any visible request, or when the manager has dialogs and the last-used
   * dialog's frame is showing. In any other case nothing is shown. Every failure is swallowed.
   */
  void connectionReset(String msg)
  {
    try
    {
      SessionView.cancelSessionTimer=true;
      boolean noTerminateSignalFromQueueManager=!stopReceived&&!sessionVisible;
      if (noTerminateSignalFromQueueManager||cmgr.hasDialogs())
      {
        JFrame frame=null;

        EDialog l_ed=cmgr.getLastUsedDialog();
        if (l_ed != null)
        {
          if (l_ed.getVisible() != 0)
          {
            frame=l_ed.getFrame();
            // Events are enabled on the visible frame while the message is up and disabled again
            // after both threads finish.
            if ((frame != null)&&frame.isVisible()) {l_ed.allowEvents(true);} else {frame=null;}
          }
        }

        if ((frame != null)||noTerminateSignalFromQueueManager)
        {
          System.err.println(getSessionName()+" "+(msg != null?msg.replace('\n',' '):"Client has closed DLG connection"));
          connectionReset=true;
          ConnectionReset_Message msg_thread=new ConnectionReset_Message(msg,frame);
          // The two threads interrupt each other: the timer interrupts the message thread after 10
          // seconds, and the message thread interrupts the timer once the dialog returns. Both are
          // joined, so this call blocks until both have ended.
          ConnectionReset_Timer msg_timer=new ConnectionReset_Timer(msg_thread, 10); //msg_thread will stop msg_timer
          msg_thread.setTimer(msg_timer);
          msg_thread.start();
          msg_timer.start();
          msg_thread.join();
          msg_timer.join();
          if (frame != null) {l_ed.allowEvents(false);}
        }
      }
    }
    catch (Throwable t) {}
  }

  private static final class ConnectionReset_Message extends Thread
  {
    private String message=null;
    private JFrame parent=null;
    private Thread timer=null;

    public ConnectionReset_Message(String message,JFrame parent)
    {
      // A null message is replaced by the localized text for a closed connection.
      if (message != null) {this.message=message;}
      else {this.message=Strings.get("message.text.connectionclosed");}

      this.parent=parent;
    }

    public void setTimer(Thread timer)
    {
      this.timer=timer;
    }

    public void run()
    {
      try
      {
        JOptionPane.showMessageDialog(parent,message,Strings.get("message.error.title"),JOptionPane.ERROR_MESSAGE);
        timer.interrupt();
      }
      catch (Throwable t) {}

      message=null;
      parent=null;
      timer=null;
    }
  }

  private static final class ConnectionReset_Timer extends Thread
  {
    private Thread message=null;
    private int seconds=0;

    public ConnectionReset_Timer(Thread message, int seconds)
    {
      this.message=message;
      this.seconds=seconds;
    }

    public void run()
    {
      try
      {
        // The delay is in seconds, so the 10 passed from connectionReset means 10000 ms before the
        // message thread is interrupted.
        Thread.sleep(seconds*1000);
        message.interrupt();
      }
      catch (Throwable t) {}

      message=null;
    }
  }

// keep track of sessions shown to the client
  private boolean sessionVisible=false;
  /**
   * Only the first call sets the shared cancelSessionTimer flag; later calls change nothing.
   */
  private void sessionVisible()
  {
    if (sessionVisible==false)
    {
      sessionVisible=true;
      SessionView.cancelSessionTimer=true;
    }
  }

// set when a stop is received, cleared again after a short delay
  private boolean stopReceived=false;
  /**
   * Sets the flag that connectionReset reads, notifies the driver, and starts a timer that clears
   * the flag again after 2500 ms. A disconnect in that window is treated as expected.
   */
  private void stopReceived()
  {
    stopReceived=true;
    drv.stopReceived();
    new StopReceived_Timer(2500).start();
  }

  private final class StopReceived_Timer extends Thread
  {
    private int milliseconds=0;

    public StopReceived_Timer(int milliseconds)
    {
      this.milliseconds=milliseconds;
    }

    public void run()
    {
      try {Thread.sleep(milliseconds);} catch (Throwable t) {}
      // Each stop starts its own timer, so the earliest one to finish clears the flag, even if
      // another stop came later.
      stopReceived=false;
    }
  }

// -------------------------------------------------------------------------------------------------------------------------------
  public static final class Status extends Exception
  {
    private int status;

    public Status(int status)
    {
      this.status=status;
    }

    public int getStatus()
    {
      return this.status;
    }
  }

  public static final class Listener implements Runnable
  {
    /**
     * Set by the constructor and cleared by stop, so only one listener can be built at a time.
     */
    private static Listener self=null; // there can be only one
    private volatile ServerSocket lsck;

    public Listener(int port)
    {
      // A second listener created while one exists throws. A failure to open the port ends the
      // process through StartUp.exit.
      if (self != null) {throw new RuntimeException("BUG: duplicate DLG listener creation");}
      self=this;

      try
      {
        lsck=new ServerSocket(port);
        lsck.setReuseAddress(true);
      }
      catch (Throwable t) {System.err.println("Failed to create DLG listener, port "+port+": "+t.getLocalizedMessage()); StartUp.exit();}
    }

    public void start()
    {
      try {new Thread(StartUp.systemThreadGroup,this,"DLG Listener, Port "+lsck.getLocalPort()).start();}
      catch (Throwable t) {System.err.println("Failed to start DLG listener: "+t.toString()); StartUp.exit();}
    }

    public void stop()
    {
      self=null;
      if (lsck != null)
      {
        // lsck is nulled before it is closed, so the accept loop ends and the exception caused by
        // the close is not logged.
        try {ServerSocket lc=lsck; lsck=null; lc.close();}
        catch (IOException ioe) {}
      }
    }

    public void run()
    {
      while (lsck != null)
      {
        Socket sck;

        try
        {
          sck=lsck.accept();
          if (Debug.isLog(1,1)) {Debug.log(1,1,"DLG connection from "+InetTool.getHostAddress(sck.getInetAddress())+":"+sck.getPort());}
        }
        catch (Throwable t)
        {
          // Accept failures are logged only while the listener is still open; the loop then checks
          // lsck again.
          if (lsck != null) {System.err.println("Failed to accept DLG connection: "+t.getLocalizedMessage());}
          continue;
        }

        // Each accepted socket gets its own DLG session, with no message colour and no templates.
        new Dlg(sck,false,null,null).start();
      }
    }

    public static int getLocalPort()
    {
      // Returns -1 when no listener exists or it has been stopped.
      if ((self != null)&&(self.lsck != null)) {return self.lsck.getLocalPort();}
      return -1;
    }
  }
}
