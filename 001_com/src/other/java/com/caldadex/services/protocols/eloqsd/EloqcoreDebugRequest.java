/*
 * Variant of the run request that sends op code 51 by patching the parent's frame, and whose reply
 * carries a file name, a segment number and a line number. On a warning or error status the stored
 * messages are prefixed with the parameter list and the file name. The file name, segment number
 * and line number are set on each reply, to -1 values when the status is not OK.
 */
package com.caldadex.services.protocols.eloqsd;

import com.caldadex.services.tools.pkg;

import java.util.List;

class EloqcoreDebugRequest extends EloqcoreRequest
{
    static final int OP_CODE = 51;
    
    //implementation of EloqcoreRequest interface methods
    protected boolean handleStatus(byte[] buffer)
    {
        // An OK status returns at once; otherwise the parent has already stored the warning or
        // error text.
        boolean result = super.handleStatus(buffer);
        if(result) return true;
        
        //handle error and warning messages
        String segs = "";
        // Parameters a and b give the prefix "a, b, ".
        List params = conn.session.getParameters();
        for(int param_idx = 0; param_idx < params.size(); param_idx++)
            segs += params.get(param_idx) + ", ";
        switch(getReturnCode())
        {
            case ProtocolAction.MSG_TYPE_ERROR:
                // fileName here is the value from the previous reply (empty at first), because
                // setFromNetworkPresentation calls handleStatus before it reads the new file name.
                errorMessage = segs + fileName + ": " + errorMessage;
                warningMessage = segs + fileName + ": " + warningMessage;
                break;
            case ProtocolAction.MSG_TYPE_WARNING:
                warningMessage = segs + fileName + ": " + warningMessage;
                break;
            default: break;
        }
        
        return result;
    }
    
    byte[] getNetworkPresentation()
    {
        byte[] buffer = super.getNetworkPresentation(); //this will be filled with any relevant data
        
        //overwrite the op code of the base request
        byte[] opCode = Conversions.createInt16(OP_CODE);
        // Offset 4 skips the 4-byte length prefix and overwrites the op code the parent wrote from
        // its instance field.
        System.arraycopy(opCode, 0, buffer, 4, opCode.length);
        
        return buffer;
    }
        
    void setFromNetworkPresentation(byte[] fragment)
    {
        handleStatus(fragment); //handle response status
        // getReturnCode is 0 only while no warning or error status has been recorded on this
        // object.
        if(getReturnCode() == 0)
        {
            // Success --
            // <string> filename
            // <short> segement_no
            // <short> line_no
            fileName = Conversions.createString(fragment, 2);
            // Offsets come from the file name's character count: a name "ab" gives the segment
            // number at offset 7 and the line number at offset 9.
            segement_no = Conversions.createIntFromInt16(fragment, fileName.length() + 1 + 4);
            line_no = Conversions.createIntFromInt16(fragment, fileName.length() + 1 + 6);
        }
        else
        {
            // -1 marks a reply without position data; the initial MIN_VALUE means no reply has
            // been read yet.
            fileName = "";
            segement_no = -1;
            line_no = -1;
        }
        if(pkg.trace) pkg.getTracer().write(this, "setFromNetworkPresentation", "str_len=" + fileName.length() + ", file=" + fileName + ", segement_no=" + segement_no + ", line_no=" + line_no);
    }

    //constructor
    public EloqcoreDebugRequest(eloqsd conn)
    {
        super(conn);
    }
    
    protected void finalize() throws Throwable 
    {
        fileName=null;
    }
    
    //class attributes
    protected String fileName = "";
    /**
     * MIN_VALUE until the first reply is handled.
     */
    protected int segement_no = Integer.MIN_VALUE;
    protected int line_no = Integer.MIN_VALUE;
}
