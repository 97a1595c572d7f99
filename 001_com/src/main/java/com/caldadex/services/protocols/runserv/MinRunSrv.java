package com.caldadex.services.protocols.runserv;

import com.caldadex.services.Application.StartUp;
import com.caldadex.services.protocols.Dialog.DialogClassic;
import com.caldadex.services.tools.pkg;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

import perform.PerformUtilities;

/**
 * Minimal Run Server.
 */
public class MinRunSrv
implements Runnable
{
   public static final int    MAXIMUM_ALLOWED_CONNECTIONS = 4;
   public static final String DLG_COMMAND = "DLG";


   /**
    * Implements Runnable.run. Sets up connections for new clients
    * according to the protocol specified.
    */
   public void run()
   {
      if (pkg.trace)
         pkg.getTracer().write (this, "run", "entered");

      startListeningAndSpawning();
      // listening stopped, therefore close the server socket
      try
      {
         serverSocket.close();
      }
      catch (IOException ioException)
      {
         pkg.getTracer().write(this, "run", ioException.toString());
      }
      if (pkg.trace)
         pkg.getTracer().write(this, "run", "leaving the thread.");
   }


   /**
    * Runs the server until the thread is interrupted.
    */
   public void startListeningAndSpawning ()
   {
      if (pkg.trace)
         pkg.getTracer().write(this, "startListeningAndSpawning", "entered");

      try
      {
         if (pkg.trace)
            pkg.getTracer().write(this, "startListeningAndSpawing", "binding");
         serverSocket = new ServerSocket(port, MAXIMUM_ALLOWED_CONNECTIONS, null);
         // publish the port the server socket is bound to
         StartUp.runSrvPort = serverSocket.getLocalPort();
      }
      catch (IOException ioException)
      {
         StartUp.shutdownSystem (
            "Problems by creating the socket on the port.\n" +
            ioException.toString ()
            );
      }

      // Endless loop
      pkg.getTracer().write (this, "run", "Startup complete");
      for (; ; )
      {
         // interrupted -> exit
         if (Thread.interrupted())
            break;

         // Accept the next connection
         if (pkg.trace)
            pkg.getTracer().write(this, "startListeningAndSpawing", "wait for accepting a new connection");
         try
         {
            clientSocket = serverSocket.accept ();
         }
         // we need in this case only to close the serverSocket.
         catch (InterruptedIOException aException)
         {
            try {
                serverSocket.close();
            }
            catch (IOException ioException)
            {
               pkg.getTracer().write(
                  this,
                  "startListeningAndSpawning",
                  "Problems by accepting new connection on the port.\n" +
                  aException.toString () +
                  "\n  closing the server socket."
                    );
            }
            break;
         }
         catch (IOException aException)
         {
            pkg.getTracer().write(this, "startListeningAndSpawning", aException.toString() + "\nreturning");
         }
         catch (SecurityException aException)
         {
            pkg.getTracer().write(
               this,
               "startListeningAndSpawning",
               aException.toString()
                 );
         }
         if (pkg.trace)
            pkg.getTracer().write(this, "startListeningAndSpawing", "accepted new connection");

         // Start a socket handler thread to handle the new client
         try
         {
            handleRequest();
         }
         catch (SecurityException aException)
         {
            pkg.getTracer().write(
               this,
               "startListeningAndSpawning",
               aException.toString ()
                 );
         }
         catch (Exception aException)
         {
            pkg.getTracer().write(
               this,
               "startListeningAndSpawning",
               aException.toString ()
                 );
         }
         clientSocket = null;
      }
   }

   /**
    * Handles the request from the accpeted socket.
    *
    * @throws IOException in case of a problem.
    */
   private void handleRequest()
   throws IOException
   {
      DataInputStream dis = new DataInputStream(clientSocket.getInputStream());
      byte  message[] = null;
      char[] characters = null;
      // Reads the length-prefixed message from the client
      int length = 0;
      try
      {
         length = dis.readInt() - 4;
         if (length < 1)
         {
            String S = "Invalid message length: " + length;
            throw new IOException("MinRunSrv.handleRequest: " + S);
         }
         message = new byte[length];
         dis.readFully(message);

         characters = new char[length];

         for (int m = 0; m < message.length; m++)
            characters[m] = (char)(message[m] < 0 ? (int) message[m] + 256 : (int) message[m]);

         message = null;
      }
      catch (Exception aException)
      {
         if (pkg.trace)
            pkg.getTracer().write(this, "handleRequest", "Could not read message: " + aException.toString());
         throw new IOException("MinRunSrv.handleRequest: Could not read message.");
      }

      String command = new String(characters, 0, 3);
      String host = null, portString = null;
      int port = 0;
      Integer integer = null;

      if (command.equals(DLG_COMMAND))
      {
         // host and port follow the command and a separator
         String hostPort = new String(characters, 4, length - 5);
         StringTokenizer tokenizer = new StringTokenizer(hostPort, ": ");
         host       = tokenizer.nextToken();
         portString = tokenizer.nextToken();
         if (host!=null && host.length() > 0 && portString!=null && portString.length() > 0)
         {
            // everthing is ok
            try
            {
                integer = new Integer(portString);
            }
            catch (Exception ignore)
            {
            }
            port = integer.intValue();
         }
         else
            return;
      }

      InetAddress peer = clientSocket.getInetAddress();
      // send back
      PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);
      out.write("\0\0\0\u00060\0");
      out.close();
      out = null;
      dis.close();
      dis = null;
      // the socket is closed ... create the new one
      clientSocket.close();

      try
      {
         clientSocket = new Socket(
             requestingAddress(host, peer),
             port
         );
      }
      catch (UnknownHostException exception)
      {
         try
         {
            host = PerformUtilities.getServerIpAddress (host);
            clientSocket = new Socket (
                  requestingAddress(host, peer),
                  port
            );
         }
         catch (UnknownHostException aException)
         {
            System.err.println("MinRunSrv.handleRequest: " +
                               aException.toString ());
            throw aException;
         }
      }

      if (pkg.trace)
         pkg.getTracer().write(this, "handleRequest", "starting a new DLG Client Thread");

      // Start a new thread for the new connection
      (new DialogClassic(clientSocket)).start();
      clientSocket = null;
   }

   /**
    * Returns the address of the given host that belongs to the requesting client.
    *
    * @throws IOException if the host is not the requesting client.
    */
   private static InetAddress requestingAddress(String host, InetAddress peer)
   throws IOException
   {
      InetAddress[] addresses = InetAddress.getAllByName(host);
      for (int a = 0; a < addresses.length; a++)
         if (addresses[a].equals(peer)
             || (addresses[a].isLoopbackAddress() && peer.isLoopbackAddress()))
            return addresses[a];
      throw new IOException("MinRunSrv.handleRequest: dialog host is not the requesting client.");
   }


   /**
    * Constructor.
    * Creates the run server
    *
    * @param port to listen on
    */
   public MinRunSrv(
      int port
   )
   {
      this(port, "", 0);
   }


   /**
    * Constructor.
    * Creates the run server
    *
    * @param s dummy
    * @param i dummy
    * @param port to listen on
    */
   public MinRunSrv(
      int port,
      String s,
      int i
   )
   {
      this.port = port;
   }

   protected void finalize()
   throws Throwable
   {
      serverSocket = null;
      clientSocket = null;
      port         = 0;
   }

   /** The network port to listen on. */
   private int      port;

   private ServerSocket serverSocket = null;

   private Socket       clientSocket = null;
}
