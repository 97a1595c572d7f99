package perform.rest.tables.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The server's answer to a PUT, POST or DELETE of a record, as PRESTAdapter reads it for every
 * table: its success flag and message. Other members of the answer are ignored.
 */
@JsonIgnoreProperties( ignoreUnknown = true )
public class response
{
    @JsonProperty
    private Boolean     success = null;

    @JsonProperty
    private String      message = null;


    public Boolean getSuccess()
    {
      return success;
    }

    /**
     * Both members go back to null so the object can be reused for the next answer; toString then
     * gives {"success":null,"message":null}.
     */
    public void setClear()
    {
      success = null;
      message = null;
    }

    /**
     * The answer as JSON, e.g. {"success":true,"message":"updated"}.
     */
    public String toString()
    {
      // Backslashes are escaped before quotes, so the backslash added in front of a quote is not
      // doubled again.
      String  msg = ( message == null ) ? "null" : "\"" + message.replace( "\\", "\\\\" ).replace( "\"", "\\\"" ) + "\"";

      return "{\"success\":" + success + ",\"message\":" + msg + "}";
    }

    /**
     * The answer as the fields of a line of a response file, e.g. "success:true<TAB>message:updated".
     */
    public String toCaldadexString()
    {
      // Unlike toString, nothing is quoted or escaped, and a null message is written as null.
      return "success:" + success + '\t' + "message:" + message;
    }
}
