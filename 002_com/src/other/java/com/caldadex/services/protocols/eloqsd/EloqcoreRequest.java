/*
 * Builds and sends the start request for an eloqcore process from the session's start directory,
 * output device, parameters and environment, and checks only the reply's status. Subclasses change
 * the operation by assigning OP_CODE in their constructors. The frame is laid out as length
 * prefix, opcode, start directory, device name, parameter count, parameters, environment count and
 * environment entries.
 */
package com.caldadex.services.protocols.eloqsd;

import com.caldadex.services.sessions.Session;

import java.util.Iterator;

/** Class to handle the eloqcore operation (operation code = 20)

    @see eloqsd
    @see ProtocolAction
*/
class EloqcoreRequest extends ProtocolAction
{

    void sendRequest()
    {
        conn.sendBytes(getNetworkPresentation());
    }

    byte[] getNetworkPresentation()
    {
    	Session session = conn.getSession();
        byte[] opcode = Conversions.createInt16(OP_CODE);
        byte[] startdir = Conversions.createFromString(session.getStartDirectory(), cs_latin1);
        byte[] devicename = Conversions.createFromString(session.getOutputDevice(), cs_latin1);
        byte[] pcount = null;
        byte[][] parameters = null;
        int pparam = 0;
        byte[] ecount = null;
        byte[][] environment = null;
        int penv = 0;
        // Parameter bytes are encoded first so pparam can size the buffer; with no parameters a
        // zero count is still sent.
        if (session.getParameters().size() > 0) {
        	pcount = Conversions.createInt16(session.getParameters().size());
        	parameters = new byte[session.getParameters().size()][];
        	Iterator it = session.getParameters().iterator();
        	for (int ii = 0; ii < parameters.length && it.hasNext(); ii++) {
				parameters[ii] = Conversions.createFromString(
										(String)it.next(),
										cs_latin1);
        		pparam += parameters[ii].length;
        	}
        } else {
        	pcount = Conversions.createInt16(0);
        }


        if (session.getEnvironment().size() > 0) {
        	ecount = Conversions.createInt16(session.getEnvironment().size());
        	environment = new byte[session.getEnvironment().size()][];
        	Iterator it = session.getEnvironment().iterator();
        	for (int ii = 0; ii < environment.length && it.hasNext(); ii++) {
				environment[ii] = Conversions.createFromString(
										(String)it.next(),
										cs_latin1);
        		penv += environment[ii].length;
        	}
        } else {
        	ecount = Conversions.createInt16(0);
        }

        // The 4 extra bytes hold the length prefix, which counts the rest: with a 5-byte
        // directory, a 3-byte device name, no parameters or environment, and a two-byte opcode and
        // counts, the buffer is 18 bytes and the prefix holds 14.
        byte[] network = new byte[opcode.length + startdir.length + devicename.length + pcount.length + pparam + ecount.length + penv + 4];
        byte[] len = Conversions.createInt32(network.length - 4);


        // ready is the next write offset and should reach network.length once every piece is
        // copied.
        int ready = 0;
        System.arraycopy(len, 0, network, ready, len.length);
        ready += len.length;
        System.arraycopy(opcode, 0, network, ready, opcode.length);
        ready += opcode.length;
        System.arraycopy(startdir, 0, network, ready, startdir.length);
        ready += startdir.length;
        System.arraycopy(devicename, 0, network, ready, devicename.length);
        ready += devicename.length;


        System.arraycopy(pcount, 0, network, ready, pcount.length);
        ready += pcount.length;

        // The session lists are read again here, so they must not change while this method runs,
        // or the copied sizes would no longer match the buffer.
        if (session.getParameters().size() > 0) {
        	for (int ii = 0; ii < parameters.length; ++ii) {
	        	System.arraycopy(parameters[ii], 0, network, ready, parameters[ii].length);
    	    	ready += parameters[ii].length;
        	}
        }

        System.arraycopy(ecount, 0, network, ready, ecount.length);
        ready += ecount.length;

        if (session.getEnvironment().size() > 0) {
        	for (int ii = 0; ii < environment.length; ++ii) {
	        	System.arraycopy(environment[ii], 0, network, ready, environment[ii].length);
    	    	ready += environment[ii].length;
        	}
        }


        return network;
    }

    void receiveRequest()
    {
        setFromNetworkPresentation(conn.receiveBytes());
    }

    void setFromNetworkPresentation(byte[] data)
    {
        handleStatus(data);
    }


    /** The constructor's only attribute is a reference to the "parent" eloqsd object
    */
    public EloqcoreRequest(eloqsd conn)
    {
        super (conn);
    }



    /* Attributes */

    protected int OP_CODE = 20;

}
