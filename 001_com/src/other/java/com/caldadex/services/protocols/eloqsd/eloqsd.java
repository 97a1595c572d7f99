package com.caldadex.services.protocols.eloqsd;

import com.caldadex.services.protocols.Protocol;
import com.caldadex.services.protocols.dlg.DialogConnect;
import com.caldadex.services.sessions.Session;
import com.caldadex.services.tools.pkg;

import java.io.DataInputStream;
import java.net.Socket;

import perform.PString;
import perform.PerformUtilities;

/**
 * This class defines and controls the CS-Connection between Perform
 * and the EloqServer.
 */

public class eloqsd extends Protocol implements Runnable
{
   private int protocol = 0;

   /**
    * Constructor.
    */
   public eloqsd (int protocol)
   {
      super();
      this.protocol = protocol;
   }


   /**
    * Sets up the EloqServer connection in a separate thread, waits
    * for it and returns whether the eloqcore could be started.
    */
    public boolean start()
    {
       // This is reset to true on every call, because run only assigns it on its exit paths. A
       // false left over from an earlier attempt would otherwise stick.
       eloqcoreStarted = true;
       Thread thread = new Thread (this);
       thread.start();
       try {
          // The join makes start synchronous. If the join is interrupted, the value returned is
          // whatever run has set so far, which may still be the initial true.
          thread.join();
       }
       catch (InterruptedException e)
       {
          if (pkg.trace)
             pkg.getTracer().write(this, "start - Exception", PString.getStackTrace(e));
       }
       thread = null;
       return eloqcoreStarted;
    }

   public void run()
   {
      // First the Socket
      if (! initializeSocket())
      {
         Session.setError("Initial Socket Connection failed: " +
            session.getServer() + ":" + session.getPort() + " !");
         session.setLoginName("");
         eloqcoreStarted = false;
          return;
       }

      if (pkg.trace)
         pkg.getTracer().write(this, "run", "Initialize Socket -> Success");

      // Set Ip Address of local Host
      session.setSocketInetAddress (socket.getLocalAddress());

      // Initial Request
      InitialRequest initialRequest = new InitialRequest (this);
      // The initial reply must be processed before the challenge is read from it below.
      if (! handleAction (initialRequest))
      {
         showMessage (initialRequest);
         eloqcoreStarted = false;
         return;
      }

      if (pkg.trace)
         pkg.getTracer().write(this, "run", "Initial Request -> Success");

      // Store challange for later authorization.
      challange = initialRequest.getChallange();

      // Authorize
      AuthorizeRequest authorizeRequest = new AuthorizeRequest (this);
      if (! authorize (authorizeRequest))
      {
         eloqcoreStarted = false;
         return;
      }

      if (pkg.trace)
         pkg.getTracer().write(this, "run", "Authorize Request -> Success");

      // check disabled here!
      if (PerformUtilities.loginCgi != null)
      {
      //   check, if login is disabled.
         Boolean disabled = PerformUtilities.checkLogin(session.getLoginName(), true);
         // A null result means the check itself failed. False means the login is disabled, and
         // only that case clears the login name.
         if (disabled == null)
         {
            Session.setError("An error occured! Please retry to login.");
            eloqcoreStarted = false;
            return;
         }
         else
         if (! disabled.booleanValue())
         {
            session.setLoginName("");
            Session.setError("Login disabled !");
            eloqcoreStarted = false;
            return;
         }
      }

      // Substitute macros for parameters
      session.substituteMacros ();

      // Start eloqcore
      eloqcoreStarted = startEloqcore();
      if (pkg.trace && eloqcoreStarted)
         pkg.getTracer().write(this, "run", "Start Eloqcore -> Success");
   }



   /**
    * Initializes the Socket.
    */
   protected boolean initializeSocket ()
   {
      try
      {
         socket = new Socket (
            session.getServer (),
            session.getPort     ()
         );

         // Nagle's algorithm is disabled so the short request frames go out immediately instead of
         // waiting to be coalesced.
         socket.setTcpNoDelay (true);

         return true;
      }
      catch (Exception exception)
      {
         // Report error
         pkg.getTracer().write (
            this,
            "initializeSocket",
            exception.toString ()
         );
         return false;
      }
   }


   /**
    * Closes the socket.
    */
   protected void cleanupSocket ()
   {
      try
      {
         socket.close ();
      }
      catch (Exception exception)
      {
         // Report error
         pkg.getTracer().write (
            this,
            "cleanupSocket",
            exception.toString ()
         );
      }
   }


   /**
    * Handle a request. In doing so the request is sent to the server
    * and the reply is received.
    *
    * @return the value of the property <code>cont</code>.
    */
   protected boolean handleAction (ProtocolAction action)
   {
      // Each action writes its frame and then blocks reading the reply. The result is the shared
      // cont flag, changed through setContinue, not anything returned by the action itself.
      action.sendRequest    ();
      action.receiveRequest ();
      return cont;
   }


   /**
    * Closes the socket and shows a message due to the returncode.
    */
   protected void showMessage (ProtocolAction action)
   {
      // Cleanup of the socket connection
      cleanupSocket ();

      // Code 1 shows an error and code 2 a warning, and both reset the account. Any other code
      // shows nothing, but the socket is still closed.
      switch (action.getReturnCode ())
      {
         case 1:
            Session.setError(action.getErrorMessage ());
            session.resetAccount ();
            break;
         case 2:
            Session.setWarning(action.getWarningMessage ());
            session.resetAccount ();
            break;
      }
   }


   /**
    * Sends login information to the server.
    *
    * @return <code>true</code>  : Successfull login.
    *         <code>false</code> : Login failed.
    */
   protected boolean authorize (AuthorizeRequest authorizeRequest)
   {
      // Sync
      authorizeRequest.setChallange (challange);

      // Login request
      if (! handleAction (authorizeRequest))
      {
         // check disabled here!
         if (PerformUtilities.loginCgi != null)
         {
            // The false argument is passed when authorization has failed. The call in run passes
            // true after it has succeeded.
            Boolean disabled = PerformUtilities.checkLogin(session.getLoginName(), false);
            if (disabled == null)
            {
               Session.setError("An error occured! Please retry to login.");
               return false;
            }
            else
            if (! disabled)
            {
               session.setLoginName("");
               Session.setError("Login disabled !");

               return false;
            }
         }

         // Show login error
         showMessage (authorizeRequest);

         return false;
      }

      return true;
   }


   /**
    * Starts the eloqcore session according to the selected protocol.
    *
    * @return <code>true</code> if the session has been started.
    */
    protected boolean startEloqcore()
    {
       // Protocol 0 starts eloqcore, 1 enters rdlg and 2 enters rdbg. Any other value sends
       // nothing and reports success.
       if (protocol == 0)
       {
          EloqcoreRequest eloqcoreRequest = new EloqcoreRequest (this);
          if (! handleAction (eloqcoreRequest))
          {
             showMessage (eloqcoreRequest);
             return false;
           }
       }
       else if (protocol == 1)
       {
          // eloqtrc entry into protocol rdlg
          (new EqRDlgRequest(this)).sendRequest();

          // a new session is established ... do dlg thing
          if (DialogConnect.getSingleton().protocol(socket) < 0)
          {
              Session.setError("Unsupported protocol request: rdlg!");
              return false;
          }
          // For rdlg the request gets no reply read here. The socket now belongs to the dialog
          // session, and this flag keeps finalize from closing it.
          sessionStarted = true;
          // Done !!!
          return true;
       }
       else if (protocol == 2)
       {
          // eloqtrc entry into protocol rdbg
          EloqcoreDebugRequest eloqcoreDebugRequest = new EloqcoreDebugRequest (this);
          if (! handleAction (eloqcoreDebugRequest))
          {
             showMessage (eloqcoreDebugRequest);
             return false;
          }

          // remotedebugcontinue
          RemoteDebugContinueOperation remoteDebugContinueOperation = new RemoteDebugContinueOperation (this);
          // The debug request's file name becomes part of the prefix of any error or warning from
          // the continue reply.
          remoteDebugContinueOperation.setFilename(eloqcoreDebugRequest.fileName);
          if (! handleAction (remoteDebugContinueOperation))
          {
              showMessage (remoteDebugContinueOperation);
              return false;
          }
       }

       return true;
    }

   /**
    * Sends bytes to the server.
    *
    * @return <code>true</code> if successfull.
    *         <code>false</code> otherwise.
    */
   public boolean sendBytes (byte[] data)
   {
       try
       {
           // The flush pushes out the whole frame before the caller blocks in receiveBytes.
           socket.getOutputStream().write (data);
           socket.getOutputStream().flush ();
       }
       catch (Exception exception)
       {
           // Report error
           pkg.getTracer().write (
              this,
              "sendBytes",
              exception.toString ()
            );

           return false;
       }

       return true;
   }


   /**
    * Receives data from the server.
    *
    * @return received reply as byte array.
    */
   public byte[] receiveBytes ()
   {
       byte[] message = null;

       try
       {
          int length;
          DataInputStream dis = new DataInputStream (socket.getInputStream ());
          // The length is a big-endian int counting only the bytes that follow it. The returned
          // array excludes the length itself.
          length = dis.readInt ();

          // A zero or negative length gives null without consuming any payload bytes.
          if (length < 1)
             return null;

          message = new byte[length];

          dis.readFully(message);
      }
      catch (Exception exception)
      {
         // Any read failure, including end of stream, also gives null. The action then treats this
         // the same as an empty reply.
         return null;
      }

      return message;
   }

   public void setSession (Session s)
   {
      session = s;
   }

   public Session getSession ()
   {
      return session;
   }

   public void setChallange (byte[] s)
   {
      challange = s;
   }

   public byte[] getChallange ()
   {
      return challange;
   }

   public void setContinue (boolean v)
   {
      cont = v;
   }

   protected void finalize()
   throws Throwable
   {
      // The socket is closed only when no dialog session took it over.
      if (socket != null && !sessionStarted)
      {
         socket.close();
         socket = null;
      }
      session   = null;
      challange = null;
   }


   /** Stores the session. */
   protected Session   session;

   /** Stores the challange for the authorization. */
   protected byte      challange[];

   /** Descides wether to stay in loop or not. */
   protected boolean   cont = true;

   /** caldadex core started by default. */
   private boolean eloqcoreStarted   = true;

   /** eloqcore session already started. Do not cleanup the socket */
   private boolean sessionStarted    = false;
}
