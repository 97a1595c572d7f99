/*
 * Builds and sends the session's run request: op code, start directory, output device, a count
 * plus the parameter strings, and a count plus the environment strings, behind a 4-byte length
 * prefix. The reply is checked only for its status. Building the frame also clears the session's
 * environment variables, so a second build sends an environment count of 0. OP_CODE is an instance
 * field holding 20; Java does not look up fields virtually, so a subclass that declares its own
 * OP_CODE has to patch the bytes after calling this method.
 */
package com.caldadex.services.protocols.eloqsd;

import com.caldadex.services.tools.Conversions;
import com.caldadex.services.sessions.Session;

import java.util.Iterator;

class EloqcoreRequest extends ProtocolAction
{
    //implementation of ProtocolAction interface methods
    void sendRequest()
    {
        conn.sendBytes(getNetworkPresentation());
    }
    
    /**
     * Side effect: after building the frame it calls session.removeEnvVars, so call it once per
     * request.
     */
    byte[] getNetworkPresentation()
    {
        //get the session
        Session session = conn.getSession();
        
        //<short> op_code
        //<str> start_directory
        //<str> output_device
        //<short> num_params
        //<parm> <str> str_param
        //<short> num_env_vars
        //<envvar> str_envvars
        
        byte[] op_code = Conversions.createInt16(OP_CODE);
        // Both strings use the createFromString encoding, so their byte length comes from the
        // encoded form.
        byte[] start_directory = Conversions.createFromString(session.getStartDirectory());
        byte[] output_device = Conversions.createFromString(session.getOutputDevice());
        int idx;
        //initialized here so they are definitely assigned when used below
        byte[] num_params = null;
        byte[][] params = (byte[][])null;
        int params_length = 0;
        // With no parameters, only a count of 0 is written and params stays null; the later copy
        // loop is guarded by the same size check.
        if(session.getParameters().size() > 0)
        {
            num_params = Conversions.createInt16(session.getParameters().size());
            params = new byte[session.getParameters().size()][];
            Iterator iterator = session.getParameters().iterator();
            // params_length sums the encoded sizes: two parameters encoding to 5 and 7 bytes give
            // 12.
            for(params_length = 0, idx = 0; idx < params.length && iterator.hasNext(); idx++)
            {
                params[idx] = Conversions.createFromString((String)iterator.next());
                params_length += params[idx].length;
            }
        }
        else
            num_params = Conversions.createInt16(0);
        //initialized here so they are definitely assigned when used below
        byte[] num_env_vars = null;
        byte[][] env_vars = (byte[][])null;
        int env_vars_length = 0;
        // Same pattern as the parameters: a count of 0 and no entries when the environment is
        // empty.
        if(session.getEnvironment().size() > 0)
        {
            num_env_vars = Conversions.createInt16(session.getEnvironment().size());
            env_vars = new byte[session.getEnvironment().size()][];
            Iterator iterator = session.getEnvironment().iterator();
            for(env_vars_length = 0, idx = 0; idx < env_vars.length && iterator.hasNext(); idx++)
            {
                env_vars[idx] = Conversions.createFromString((String)iterator.next());
                env_vars_length += env_vars[idx].length;
            }
        }
        else
            num_env_vars = Conversions.createInt16(0);
      
        // Sum of every chunk plus 4 for the length prefix.
        byte[] buffer = new byte[op_code.length + start_directory.length + output_device.length + num_params.length + params_length + num_env_vars.length + env_vars_length + 4]; //buffer
        // The prefix holds the payload size without its own 4 bytes.
        byte[] length = Conversions.createInt32(buffer.length - 4); //length without it

        //concatenate the chunks to one:
        int length_byte_position = 0;
        // Each offset is the previous offset plus the size of the previous chunk, so the chunks
        // sit back to back.
        System.arraycopy(length, 0, buffer, length_byte_position, length.length);
        int opcode_byte_position = length_byte_position + length.length;
        System.arraycopy(op_code, 0, buffer, opcode_byte_position, op_code.length);
        int start_directory_byte_position = opcode_byte_position + op_code.length;
        System.arraycopy(start_directory, 0, buffer, start_directory_byte_position, start_directory.length);
        int output_device_byte_position = start_directory_byte_position + start_directory.length;
        System.arraycopy(output_device, 0, buffer, output_device_byte_position, output_device.length);
        int params_length_byte_position = output_device_byte_position + output_device.length;
        System.arraycopy(num_params, 0, buffer, params_length_byte_position, num_params.length);
        int param_byte_position = params_length_byte_position + num_params.length;
        if(session.getParameters().size() > 0)
        {
            for(idx = 0; idx < params.length; idx++)
            {
                System.arraycopy(params[idx], 0, buffer, param_byte_position, params[idx].length);
                param_byte_position += params[idx].length;
            }
        }
        // The environment count follows right after the last parameter, or right after the
        // parameter count if there are none.
        int envvar_length_byte_position = param_byte_position;
        System.arraycopy(num_env_vars, 0, buffer, envvar_length_byte_position, num_env_vars.length);
        int envvar_byte_position = envvar_length_byte_position + num_env_vars.length;
        if(session.getEnvironment().size() > 0)
        {
            for(idx = 0; idx < env_vars.length; idx++)
            {
                System.arraycopy(env_vars[idx], 0, buffer, envvar_byte_position, env_vars[idx].length);
                envvar_byte_position += env_vars[idx].length;
            }
        }
        
        // remove the environment variables from the session
        session.removeEnvVars();
        
        return buffer;
    }
    
    void receiveRequest()
    {
        setFromNetworkPresentation(conn.receiveBytes());
    }
        
    /**
     * Only the reply status is read; a warning or error is stored and stops the connection through
     * handleStatus.
     */
    void setFromNetworkPresentation(byte[] fragment)
    {
        handleStatus(fragment); //handle response status
    }

    //constructor
    public EloqcoreRequest(eloqsd conn)
    {
        super(conn);
    }
    
    //class attributes
    protected int OP_CODE = 20;
}
