package perform.rest.tables.status;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The success flag and message of the server's answer to a GET of a record, as PRESTAdapter reads
 * it for every table. The record's own members are ignored.
 */
@JsonIgnoreProperties( ignoreUnknown = true )
public class status
{
    /**
     * Both members stay null when the answer lacks them, so getSuccess can return null as well as
     * true or false.
     */
    private Boolean     success = null;

    private String      message = null;


    public Boolean getSuccess()
    {
      return success;
    }

    public String getMessage()
    {
      return message;
    }
}
