/*
 * Buffers text messages in a shared linked list, and a separate thread running run drains them in
 * arrival order. Producers call write, which appends under the list's monitor and wakes the
 * waiting consumer. run takes the first element, waits when the list is empty, and passes each
 * element through sendToAllChannels to the optional output stream and text area. The consumer loop
 * ends when stopExecution clears the flag, when the thread is interrupted, or when a wait is
 * interrupted.
 */
package com.caldadex.services.tools;

import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.NoSuchElementException;

import javax.swing.JTextArea;

public class Logger implements Runnable
{
    /**
     * Can be called from several threads because the append and the notify both happen under the
     * list's monitor; the notify wakes a consumer parked in run so it retries removeFirst.
     */
    public void write(String arg)
    {
        if (debug)
        {
            System.err.println ( hashCode() + " Logger.write() adding an element.");
            System.err.flush();
        }

        synchronized (queue)
        {
            queue.add( arg );

            try
            {
                if (debug)
                {
                    System.err.println ( "Logger.write() notifyAll other Threads.");
                    System.err.flush();
                }

                // notifyAll must be called while holding the list's monitor, as it is here, or it
                // throws IllegalMonitorStateException.
                queue.notifyAll();
            }
            catch ( Exception e )
            {
                System.err.println( "Logger.write() " + e);
                System.err.flush();
            }
        }
    }



    /**
     * Meant to run on its own thread; if the list is missing, the check below stops the whole JVM,
     * and after construction the list is only null once finalize has run.
     */
    public void run()
    {
        if (debug)
        {
            System.err.println ( "Logger.run() enter");
            System.err.flush();
        }

        if ( queue == null )
        {
            System.err.println("Logger.queue is not initialized");
            System.exit(1);
            return;
        }

        String      nextTokenToSend = null;

        // The flag is checked only at the top of each pass, so a consumer blocked in wait does not
        // see stopExecution until a write wakes it or it is interrupted.
        while ( continueExecution )
        {
            if ( Thread.interrupted() )
            {
                break;
            }

            try
            {
                if ( debug )
                {
                    System.err.println ( hashCode() + " Logger.run() trying to get the next Element(s)");
                    System.err.flush();
                }

                synchronized (queue)
                {
                    // On an empty list removeFirst throws NoSuchElementException, which is used as
                    // the signal to go and wait; a non-String element would throw
                    // ClassCastException out of run.
                    nextTokenToSend = (String) queue.removeFirst();

                }
            }
            catch ( NoSuchElementException nseex )
            {
                if (debug) {
                    System.err.println ( "Logger.run() there was no Element waiting for next one.");
                    System.err.flush();
                }
                synchronized ( queue )
                {
                    try
                    {
                        // wait(0) blocks with no timeout until a write calls notifyAll or the
                        // thread is interrupted.
                        queue.wait ( 0 );    // Wait for new Data
                        if (debug)
                        {
                            System.err.println("Logger.run() after wait(), continue");
                            System.err.flush();
                        }
                    }
                    catch ( Exception e ) // wait throws an exception if the thread where it runs
                    {                     // is interrupted.
                        if (debug)
                        {
                            System.err.println ( e + "\nI'm goint to leave this Thread");
                            System.err.flush();
                        }
                        // This break leaves the while loop and so ends run, not just the
                        // synchronized block.
                        break;
                    }
                }
                // Skips the output step and loops back to try removeFirst again.
                continue;
            }

                if (debug)
                {
                    System.err.println ( "Logger.run() got the element ");
                    System.err.flush();
                }

            // Output happens only while the trace flag is set; otherwise the
            // taken element is dropped and everything queued is discarded.
            if ( pkg.trace )
            {
                sendToAllChannels( nextTokenToSend );
            }
            else
            {
                synchronized( queue )
                {
                    queue.clear();
                }
            }
        }
    }

    /**
     * Each channel is optional and skipped when null; stream write errors are swallowed and
     * reported only in debug mode, so the text area still receives the element.
     */
    public void sendToAllChannels( String nextTokenToSend )
    {
        if ( outputStream != null )
        {
            try
            {
                // The string is encoded with the platform default charset and flushed after every
                // element.
                outputStream.write(nextTokenToSend.getBytes());
                outputStream.flush();
            }
            catch ( IOException e )
            {
                if (debug)
                {
                    System.err.println("Logger.run() : " + e.toString());
                    System.err.flush();
                }
            }
        }

        if ( textArea != null )
        {
            if ( debug )
            {
                System.err.println("Logger.run(), textArea is set send the Token to it");
                System.err.flush();
            }
            textArea.append( nextTokenToSend );
        }
    }


    /**
     * Only requests a stop; run finishes its current pass before it sees the cleared flag.
     */
    public void stopExecution()
    {
        continueExecution = false;
    }

    public void setTextArea( JTextArea textArea )
    {
        this.textArea = textArea;
    }

    public JTextArea getTextArea()
    {
        return this.textArea;
    }

    public void setOutputStream( OutputStream output )
    {
        this.outputStream = output;
    }

    public OutputStream getOutputStream()
    {
        return this.outputStream;
    }


    /**
     * The list is created here because run exits the process when it finds it null.
     */
    public Logger()
    {
        queue = new LinkedList();
    }

        protected void finalize() throws Throwable{
    queue.clear();
    queue = null;
    outputStream = null;
    }

    protected JTextArea textArea = null;
    protected OutputStream outputStream = null;

    protected LinkedList queue = null;

    protected boolean continueExecution = true;

    /**
     * Static, so enabling it turns on diagnostic stderr output for every Logger instance at once.
     */
    public static boolean debug = false;
}
