package perform.rest;

import com.caldadex.services.tools.Conversions;
import com.caldadex.services.tools.pkg;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.client.Invocation;
import jakarta.ws.rs.client.WebTarget;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.client.authentication.HttpAuthenticationFeature;
import org.glassfish.jersey.logging.LoggingFeature;

import perform.PString;
import perform.PerformUtilities;
import perform.encrypt.PCryption;
import perform.ssl.PHostnameVerifier;
import perform.ssl.PX509TrustManager;
import perform.tools.StringNumberComparator;

/**
 * REST Client.
 */
public final class PRESTAdapter
{
    private  static PRESTAdapter  object = null;

    private  String               baseUri  = null;
    private  String               username = null;
    private  String               password = null;

    // char for separation of query params (ASCII 31)
    private char                  sepQueryParam = '\u001f';

    protected String              logDir   = null; // if different from null, then logging to file
    protected String              fileDir  = null; // base directory of the files for request data and response data

    private final int             FLAG_ERROR           = 0;
    private final int             FLAG_INFO            = 1;
    private final int             FLAG_DEBUG           = 2;
    private final int             MAX_LOG_FLAG         = FLAG_DEBUG; 

    protected int                 logFlag              = FLAG_ERROR; // default

    // flag that determines whether a Logging Feature is registered
    protected boolean             isLogger             = false;

    // maximum size of an entity in bytes (refers to Logging Feature)
    protected Integer             maxEntitySize        = null;

    private final String          AUTHENTICATION_BASIC  = "basic";
    private final String          AUTHENTICATION_DIGEST = "digest";

    // default
    private boolean               isBasicAuthentication = true;

    private boolean               crypted              = false;
    private String                configUsername       = null; 
    private String                configPassword       = null;
    private String                configLogDir         = null;
    private String                configFileDir        = null;

    // timeout for connect and read of requests in minutes
    private int                   timeoutMinutes       = 60;


    /**
     * Creation of a new REST Adapter instance.
     */
    protected PRESTAdapter()
    {
      init();
    }

    /**
     * Loads the defaults of the configuration named by the "restdefaultname" argument. Any
     * failure, including a ClassCastException from a wrongly typed argument, is only traced, so
     * the adapter can come up partly configured.
     */
    private void init()
    {
      try
      {
        String    name  = null;
        Object    value = null;

        name = (String) PerformUtilities.getRestArg( "restdefaultname" );

        if( pkg.trace )
        pkg.getTracer().write( this, "init", "entered" + '\n' +
                             "  name: " + name );

        // Unlike setConfigName, a missing key here keeps the field default and does not reset it.
        if( name != null )
        {
          // Get defaults
          baseUri = (String) PerformUtilities.getRestArg( name + ".baseuri" );

          value = (String) PerformUtilities.getRestArg( name + ".logdir" );
          if( value != null )
          {
            configLogDir = (String)value;
            logDir = correctBasePath( configLogDir );
          }

          value = (String) PerformUtilities.getRestArg( name + ".filedir" );
          if( value != null )
          {
            configFileDir = (String)value;
            fileDir = correctBasePath( configFileDir );
          }

          // The crypted flag has to be read before the username and password, because it decides
          // whether they are decrypted.
          value = (Boolean) PerformUtilities.getRestArg( name + ".crypted" );
          if( value != null )
          crypted = ((Boolean)value).booleanValue();

          value = (String) PerformUtilities.getRestArg( name + ".username" );
          if( value != null )
          {
            configUsername = (String)value;
            if( crypted )
            username = PCryption.decryptString( configUsername );
            else
            username = configUsername;
          }

          value = (String) PerformUtilities.getRestArg( name + ".password" );
          if( value != null )
          {
            configPassword = (String)value;
            if( crypted )
            password = PCryption.decryptString( configPassword );
            else
            password = configPassword;
          }

          value = (Integer) PerformUtilities.getRestArg( name + ".logflag" );
          if( value != null )
          checkAndSetLogFlag( ((Integer)value).intValue() );

          value = (String) PerformUtilities.getRestArg( name + ".logflag2" );
          if( value != null )
          checkAndSetLogFlag2( (String)value );

          value = (String) PerformUtilities.getRestArg( name + ".authtype" );
          if( value != null )
          {
            String    authenticationType = ((String)value).trim().toLowerCase();

            if( authenticationType.equals( AUTHENTICATION_DIGEST ) )
            isBasicAuthentication = false;
            else
            isBasicAuthentication = true;
          }
        }
      }
      catch( Throwable t )
      {
        if( pkg.trace )
        pkg.getTracer().write( this, "init", t.toString() );
      }
    }

    /**
     * Returns a REST Adapter instance.
     * @return REST Adapter instance
     */
    public static PRESTAdapter getObject()
    {
      // This lazy singleton is not synchronized. Two threads that call it at the same time can
      // each create an instance, and only the last assignment is kept.
      if( object == null )
      object = new PRESTAdapter();

      return object;
    }

    /**
     * Returns an independent instance that is not stored in object. Use it when different
     * configurations must be active at the same time.
     */
    public static PRESTAdapter getNewObject()
    {
      return new PRESTAdapter();
    }

    /**
     * @exclude
     * Finalization.
     * @throws Throwable error is thrown
     */
    protected void finalize() throws Throwable
    {
      baseUri         = null;
      username        = null;
      password        = null;
      logDir          = null;
      fileDir         = null;
      configUsername  = null;
      configPassword  = null;
      configLogDir    = null;
      configFileDir   = null;
      maxEntitySize   = null;
      if( object == this )
      object = null;
    }


    // [table] has to be exactly the name of the class that represents it (class name in
    // package perform.rest.tables.[uri table name]).
    // This also applies to classes representing arrays consisting of tables.
    // Name of the array class is composed of [table] plus 'Array'.

    // This method returns the URI name of the table

    protected String getUriTableName( String table ) throws Exception
    {
      String      uriTable      = null;

      // Only the listed exceptions are irregular. Every other table gets a plain 's', so "person"
      // becomes "persons". The URI name is also the package segment of the data classes.
      switch( table )
      {
        case "category" :
          uriTable = "categories";
        break;

        case "school" :
          uriTable = "school";
        break;

        case "address" :
          uriTable = "addresses";
        break;

        default :
          // append an 's' to the table name
          uriTable = table + "s";
        break;
      }

      return uriTable;
    }

    /**
     * Sets a named configuration.
     * @param name name of the configuration
     * @throws Throwable error is thrown
     */
    public void setConfigName( String name ) throws Throwable
    {
      if( pkg.trace )
      pkg.getTracer().write( this, "setConfigName", "entered" + '\n' +
                                     "  name: " + name );

      try
      {
        Object value = null;

        // A null name changes nothing. Otherwise logDir, fileDir, crypted, logFlag and the logger
        // settings are reset when their key is missing. The credentials and the auth type are kept
        // from the previous configuration.
        if( name != null )
        {
          // Get config values
          baseUri = (String) PerformUtilities.getRestArg( name + ".baseuri" );

          value = (String) PerformUtilities.getRestArg( name + ".logdir" );
          if( value != null )
          {
            configLogDir = (String)value;
            logDir = correctBasePath( configLogDir );
          }
          else
          {
            configLogDir = null;
            logDir = null;
          }

          value = (String) PerformUtilities.getRestArg( name + ".filedir" );
          if( value != null )
          {
            configFileDir = (String)value;
            fileDir = correctBasePath( configFileDir );
          }
          else
          {
            configFileDir = null;
            fileDir = null;
          }

          // crypted must be set before the credentials are read. A configuration without the key
          // treats its credentials as plain text.
          value = (Boolean) PerformUtilities.getRestArg( name + ".crypted" );
          if( value != null )
          crypted = ((Boolean)value).booleanValue();
          else
          crypted = false;

          value = (String) PerformUtilities.getRestArg( name + ".username" );
          if( value != null )
          {
            configUsername = (String)value;
            if( crypted )
            username = PCryption.decryptString( configUsername );
            else
            username = configUsername;
          }

          value = (String) PerformUtilities.getRestArg( name + ".password" );
          if( value != null )
          {
            configPassword = (String)value;
            if( crypted )
            password = PCryption.decryptString( configPassword );
            else
            password = configPassword;
          }

          value = (Integer) PerformUtilities.getRestArg( name + ".logflag" );
          if( value != null )
          checkAndSetLogFlag( ((Integer)value).intValue() );
          else
          logFlag = FLAG_ERROR;

          value = (String) PerformUtilities.getRestArg( name + ".logflag2" );
          if( value != null )
          checkAndSetLogFlag2( (String)value );
          else
          {
            isLogger = false;
            maxEntitySize = null;
          }

          value = (String) PerformUtilities.getRestArg( name + ".authtype" );
          if( value != null )
          {
            String    authenticationType = ((String)value).trim().toLowerCase();

            if( authenticationType.equals( AUTHENTICATION_DIGEST ) )
            isBasicAuthentication = false;
            else
            isBasicAuthentication = true;
          }
        }
      }
      catch( Throwable t )
      {
        if( pkg.trace )
        pkg.getTracer().write( this, "setConfigName", t.toString() );

        throw new Exception( t.toString() );
      }
    }

    /**
     * Returns the value of the currently set configuration.
     * @param  key key of configuration
     * @return     value of configuration
     * @throws     Throwable error is thrown
     */
    public String getCurrentArgument( String key ) throws Throwable
    {
      if( pkg.trace )
      pkg.getTracer().write( this, "getCurrentArgument", "entered" + '\n' +
                                        "  key: " + key );

      try
      {
        // The config* fields are returned as they were read, so a crypted configuration returns
        // the encrypted username and password. logdir and filedir are returned without
        // correctBasePath.
        String authenticationType = "";

        switch( key )
        {
          case "baseuri" :
            if( baseUri != null )
            return baseUri;
            return "";

          case "logdir" :
            if( configLogDir != null )
            return configLogDir;
            return "";

          case "filedir" :
            if( configFileDir != null )
            return configFileDir;
            return "";

          case "crypted" :
            return String.valueOf( crypted );

          case "username" :
            if( configUsername != null )
            return configUsername;
            return "";

          case "password" :
            if( configPassword != null )
            return configPassword;
            return "";

          case "logflag" :
            return String.valueOf( logFlag );

          case "logflag2" :
            if( !isLogger )
            return "0";
            // Example: logging enabled with a 5000-byte limit gives "1,5000", which setLogFlag2
            // parses back to the same setting.
            return "1" + ( ( maxEntitySize != null ) ? ( "," + maxEntitySize.toString() ) : "" );

          case "authtype" :
            if( isBasicAuthentication )
            authenticationType = AUTHENTICATION_BASIC;
            else
            authenticationType = AUTHENTICATION_DIGEST;

            return authenticationType;

          default :
            throw new Exception( "Unknown Argument: " + key );
        }
      }
      catch( Throwable t )
      {
        if( pkg.trace )
        pkg.getTracer().write( this, "getCurrentArgument", t.toString() );

        throw new Exception( t.toString() );
      }
    }

    /**
     * Performs a GET request and writes data to a file.
     * @param table         name of the table
     * @param id            value of an optionally provided ID field 
     *                      (if null no ID field is sent with the request)
     * @param useNumberAsId value of the request parameter useNumberAsId
     *                      (if true this parameter is sent with the request)
     * @param filter        value of filter parameter/s 
     *                      See method setRequestFilter(). Sent with the GET request if not null.
     * @param fileOut       name of file where data will be written to
     * @throws              Throwable error is thrown
     */
    public void getRequest( String table, String id, boolean useNumberAsId, String filter, String fileOut ) throws Throwable
    {
      if( pkg.trace )
      pkg.getTracer().write( this, "getRequest", "entered" + '\n' +
                             "  table:         " + table + '\n' +
                             "  id:            " + id + '\n' +
                             "  useNumberAsId: " + useNumberAsId + '\n' +
                             "  filter:        " + filter + '\n' +
                             "  file:          " + fileDir + fileOut );


      Client                              client         = null;
      Response                            response       = null;

      String                              uriTable       = null;

      String                              responseString = null;

      // Writes a log file for each REST method.
      BufferedWriter                      logger              = null;

      // Writes the response data file.
      BufferedWriter                      writer              = null;

      // Writes JAX-RS request to log file (incl. headers, media type, and entity
      // if available).
      StreamHandler                       streamHandler       = null;
      Logger                              loggerFeature       = null;

      try
      {
        // Get URI table name
        uriTable = getUriTableName( table );

        // Open REST logfile
        if( logDir != null )
        {
          // The log file is opened in append mode, so entries from all runs collect in one file.
          // Each entry begins with a timestamp and the table name.
          logger = new BufferedWriter( new FileWriter( logDir+ "REST_GET" + ".log", true ) );

          // Only for easier indexing of methods in the logfile.
          writeToLogfile( logger, getDateTimeString() + ": " + uriTable, false, false );
        }
        else
        {
          if( pkg.trace )
          pkg.getTracer().write( this, "getRequest", "logDir is null !!!" );
        }


        // Create the Jersey client.
        client = getJerseyHTTPSClient( new ClientConfig() );

        // Register Authentication feature
        client.register( getHttpAuthenticationFeature() );

        if( logDir != null )
        {
          if( isLogger )
          {
            // The REST communication is additionally logged into a file.
            loggerFeature = Logger.getLogger( this.getClass().getName() );

            // Do not print to console (parent).
            loggerFeature.setUseParentHandlers( false );

            // Streams to the logfile (no rotation).
            streamHandler = new StreamHandler( new FileOutputStream( logDir + "REST_GET_2" + ".log", true ), new SimpleFormatter() );

            loggerFeature.addHandler( streamHandler );

            // Logging Feature with a maximum size of the entity.
            client.register( new LoggingFeature( loggerFeature, Level.INFO, null, maxEntitySize ) );
          }
        }

        // Set the URI.
        WebTarget webTarget;

        if( id != null )
        webTarget = client.target( baseUri ).path( uriTable ).path( id );
        else
        webTarget = client.target( baseUri ).path( uriTable );

        // Send request parameter useNumberAsId=true if useNumberAsId is true.
        if( useNumberAsId )
        webTarget = webTarget.queryParam( "useNumberAsId", true );

        // Set filter as query parameter/s if it/they is/are not null.
        if( filter != null )
        {
          webTarget = setRequestFilter( webTarget, filter );
        }

        // URIs are logged at level 1 and above. Failures log the URI again at level 0 so that the
        // error can be traced back to a request.
        if( logFlag > FLAG_ERROR )
        {
          writeToLogfile( logger, webTarget.getUri().toString(), true, false );
        }

        if( pkg.trace )
        pkg.getTracer().write( this, "getRequest", "URI: " + webTarget.getUri().toString() );

        // Create Builder.
        Invocation.Builder invocationBuilder = getRequest( webTarget );

        // Sending the GET request.
        response = invocationBuilder.buildGet().invoke();

        // GET request response status code.
        int status = response.getStatus();

        // Only 2xx counts as success; redirects and errors both abort the whole GET.
        if( status < HttpURLConnection.HTTP_OK || status >= HttpURLConnection.HTTP_MULT_CHOICE )
        {
          String  s      = "GET-Request failed: " + status + " - " + response.getStatusInfo().toString();

          if( pkg.trace )
          pkg.getTracer().write( this, "getRequest", s );

          writeToLogfile( logger, s, true, true );

          close( client, response, writer, logger, loggerFeature, streamHandler );

          throw new Exception( s );
        }

        // Class name of the table dataset.
        String  className         = "perform.rest.tables." + uriTable + "." + table;

        // Class name of the response array.
        String  classNameArray    = "perform.rest.tables." + uriTable + "." + table + "Array";

        // Checking if classes exist. 
        if( !classExists( className ) )
        {
          String  s               = "GET-Request failed: Class does not exist: " + className;

          if( pkg.trace )
          pkg.getTracer().write( this, "getRequest", s );

          writeToLogfile( logger, s, true, true );

          close( client, response, writer, logger, loggerFeature, streamHandler );

          throw new Exception( s );
        }

        if( !classExists( classNameArray ) )
        {
          String  s               = "GET-Request failed: Class does not exist: " + classNameArray;

          if( pkg.trace )
          pkg.getTracer().write( this, "getRequest", s );

          writeToLogfile( logger, s, true, true );

          close( client, response, writer, logger, loggerFeature, streamHandler );

          throw new Exception( s );
        }

        // Checking if response is an array.
        Boolean isArray  = isResponseArray( response );

        if( isArray == null )
        {
          String  s = "GET-Request failed: Could not determine response type";

          if( pkg.trace )
          pkg.getTracer().write( this, "getRequest", s );

          writeToLogfile( logger, s, true, true );

          close( client, response, writer, logger, loggerFeature, streamHandler );

          throw new Exception( s );
        }

        // Determine the class that needs to be instantiated depending on if response is
        // an array.
        String  reClass         = null;

        if( !isArray )
        reClass                 = className;
        else
        reClass                 = classNameArray;

        // Read data from the request response body.
        Object  re = response.readEntity( Class.forName( reClass ) );

        // The data classes are called by reflection, since they are
        // specific for each table.
        Object  result  = null;
        Boolean success = null;

        if( !isArray )
        {
          // Convert to HP Roman 8 format.
          responseString = Conversions.isoToHpRoman8( (String)callMethodGenerically( 
                                                                  re, "toCaldadexString", null, null ) );

          // The output file is overwritten, not appended. The single-object case writes one line
          // without a trailing newline.
          writer = new BufferedWriter( new FileWriter( fileDir + fileOut, false ) );

          writer.write( responseString );

          success = (Boolean)callMethodGenerically( re, "getSuccess", null, null );

          if( logFlag > FLAG_ERROR )
          {
            if( success != null )
            writeToLogfile( logger, "GET: success: " + success.booleanValue(), true, false );
            else
            writeToLogfile( logger, "GET: success: null", true, false );
          }
        }
        else
        {
          long    total          = 0L;

          result = callMethodGenerically( re, "getDataLength", null, null );

          // getDataLength must return an Integer and getTotal a Long, or the casts throw and the
          // whole GET fails.
          int lines = ( (Integer)result ).intValue(); 

          writer = new BufferedWriter( new FileWriter( fileDir + fileOut, false ) );

          // One line per array element.
          for( int i = 0; i < lines; i++ )
          {
            responseString = Conversions.isoToHpRoman8( (String)callMethodGenerically( 
                  re, "toCaldadexString", "java.lang.Integer", new Integer( i ) ) );

            writer.write( responseString );

            // No newline follows the last element, so an array with N elements produces N lines
            // with N-1 separators.
            if( i < ( lines - 1 ) )
            writer.newLine();
          }

          result = callMethodGenerically( re, "getTotal", null, null );

          success = (Boolean)callMethodGenerically( re, "getSuccess", null, null );

          if( result != null )
          {
            total = ( (Long)result ).longValue();

            if( logFlag > FLAG_ERROR )
            {
              writeToLogfile( logger, "GET: total: " + total, true, false );

              // total is the server's count, and lines is only what was returned in this response,
              // so the two can differ. The difference is only logged.
              if( total != lines )
              writeToLogfile( logger, "GET: WARNING: difference between 'total' and data elements: " + lines, true, false );
            }
          }
          else
          {
            if( logFlag > FLAG_ERROR )
            writeToLogfile( logger, "GET: total: null", true, false );
          }

          if( logFlag > FLAG_ERROR )
          {
            if( success != null )
            writeToLogfile( logger, "GET: success: " + success.booleanValue(), true, false );
            else
            writeToLogfile( logger, "GET: success: null", true, false );
          }

        } // If array
      }
      catch( Throwable t )
      {
        if( pkg.trace )
        pkg.getTracer().write( this, "getRequest", PString.getStackTrace( t ) );

        writeToLogfile( logger, t.toString(), true, true );

        // close() is called on the error path before the exception is rethrown. Earlier branches
        // close and then throw into this catch, so close runs twice. That is harmless because
        // every step checks for null or swallows the error.
        close( client, response, writer, logger, loggerFeature, streamHandler );

        throw new Exception( "GET-Request failed: " + t.toString() );
      }

      if( pkg.trace )
      pkg.getTracer().write( this, "getRequest", "exited" );

      writeToLogfile( logger, null, true, true );

      close( client, response, writer, logger, loggerFeature, streamHandler );
    }

    /**
     * Sends data to REST server using PUT request.
     * @param  table             name of table
     * @param  idField           name of ID field in the provided data (if null request will
     *                           not be sent and an exception will be thrown)
     * @param  useNumberAsId     value of the request parameter useNumberAsId 
     *                           (if true this parameter will be sent with the request)
     * @param  fileIn            name of file to read data from (if null request will
     *                           not be sent and an exception will be thrown)
     * @param  fileOut           name of file where data will be written to (if null no data will be 
     *                           written to a file)
     * @param  uniqueIdFieldName name of the field that is added to each response line
     * @return                   Boolean that indicates if it has been put for all rows or not
     * @throws                   Throwable error is thrown
     * @see                      #getPutFilterRequest
     */
    public boolean putRequest( String table, String idField, boolean useNumberAsId, String fileIn, String fileOut, String uniqueIdFieldName  ) throws Throwable
    {
      if( pkg.trace )
      pkg.getTracer().write( this, "putRequest", "entered" + '\n' +
                             "  table:             " + table + '\n' +
                             "  idField:           " + idField + '\n' +
                             "  useNumberAsId:     " + useNumberAsId + '\n' +
                             "  fileIn:            " + fileDir + fileIn + '\n' +
                             "  fileResponse:      " + fileDir + fileOut + '\n' +
                             "  responseFieldName: " + uniqueIdFieldName );


      Client                              client         = null;
      Response                            response       = null;

      String                              uriTable       = null;

      String                              idValue        = null;
      String                              uniqueIdFieldNameValue = null;

      // Writes a log file for each REST method.
      BufferedWriter                      logger              = null;

      // Response file.
      BufferedWriter                      writerResponseFile  = null;

      // Reads Strings from tab separated table file.
      BufferedReader                      reader         = null;

      // Writes JAX-RS request to log file (incl. headers, media type, and entity
      // if available).
      StreamHandler                       streamHandler  = null;
      Logger                              loggerFeature  = null;

      // Set to true if at least one entry has not been performed successfully.
      boolean                             failed         = false;

      Boolean                             success = null;

      // Number of table entries and number of table entries failed.
      long                                numEntries     = 0L;
      long                                numFailed      = 0L;


      try
      {
        // Get URI table name
        uriTable = getUriTableName( table );

        // Open REST logfile
        if( logDir != null )
        {
          logger = new BufferedWriter( new FileWriter( logDir+ "REST_PUT" + ".log", true ) );

          // Only for easier indexing of methods in the logfile.
          writeToLogfile( logger, getDateTimeString() + ": " + uriTable, false, false );
        }

        // Id field and file are needed for PUT
        if( idField == null || fileIn == null )
        {
          String  s = null;

          if( idField == null )
          s = "PUT-Request not sent: id field expected!";
          else
          s = "PUT-Request not sent: file name expected!";

          if( pkg.trace )
          pkg.getTracer().write( this, "putRequest", s );

          writeToLogfile( logger, s, true, true );

          close( client, response, reader, writerResponseFile, logger, loggerFeature, streamHandler );

          throw new Exception( s );
        }

        // Delete previous and open a new response file
        if( fileOut != null )
        writerResponseFile = new BufferedWriter( new FileWriter( fileDir + fileOut, false ) );

        // Create the Jersey client.
        client = getJerseyHTTPSClient( new ClientConfig() );

        // Register Authentication feature
        client.register( getHttpAuthenticationFeature() );

        if( logDir != null )
        {
          if( isLogger )
          {
            // The REST communication is additionally logged into a file.
            loggerFeature = Logger.getLogger( this.getClass().getName() );

            // Do not print to console (parent).
            loggerFeature.setUseParentHandlers( false );

            // Streams to the logfile (no rotation).
            streamHandler = new StreamHandler( new FileOutputStream( logDir + "REST_PUT_2" + ".log", true ), new SimpleFormatter() );

            loggerFeature.addHandler( streamHandler );

            // Logging Feature with a maximum size of the entity.
            client.register( new LoggingFeature( loggerFeature, Level.INFO, null, maxEntitySize ) );
          }
        }

        // Class name of the table dataset.
        String  className         = "perform.rest.tables." + uriTable + "." + table;

        String  classNameResponse = "perform.rest.tables.response.response";

        if( !classExists( className ) )
        {
          String  s = "PUT-Request failed: Class does not exist: " + className;

          if( pkg.trace )
          pkg.getTracer().write( this, "putRequest", s );

          writeToLogfile( logger, s, true, true );

          close( client, response, reader, writerResponseFile, logger, loggerFeature, streamHandler );

          throw new Exception( s );
        }

        String              le                 = null;
        String              isoLe              = null;

        ArrayList           list               = null;

        String              eloqstr            = null;
        String              responseString     = null;

        // Object that represents table dataset.
        Object              ed            = null;

        // The response entry class.
        Object              response_ed   = null;

        Object[]            result        = null;

        // Create an instance of the class.
        ed  = Class.forName( className ).newInstance();

        reader = new BufferedReader( new InputStreamReader( new FileInputStream( fileDir + fileIn ) ) );

        // Reads the file entry by entry.
        while( ( le = reader.readLine() ) != null ) 
        {
          // Blank lines are skipped and not counted in numEntries.
          if( le.trim().length() <= 0 )
          continue;

          numEntries++;

          // Clear data object to ensure that it has no old data in it.
          callMethodGenerically( ed, "setClear", null, null );

          isoLe = Conversions.hpRoman8ToIso( le );

          if( pkg.trace )
          pkg.getTracer().write( this, "putRequest", "read line: " + '\n' + "  " + isoLe );

          // separator is a tab
          list = split2List( isoLe, '\t' );

          // Sorting gives the "name:value" fields the order fromCaldadexString expects.
          // Placeholder lookup and getIdFromEloq also search this sorted list.
          Collections.sort( list, new StringNumberComparator() );

          idValue = null;
          uniqueIdFieldNameValue = null;

          result = (Object[])callMethodGenerically( ed, "fromCaldadexString", "java.util.ArrayList", list );

          // A record that cannot be parsed aborts the whole file with an exception. HTTP and
          // server failures only mark the record as failed and continue.
          if( result == null )
          {
            String errorMessage = "PUT-Request failed: fromCaldadexString" + '\n' +
                                  "  return value is null" + '\n' +
                                  "  " + isoLe;
            if( pkg.trace )
            pkg.getTracer().write( this, "putRequest", errorMessage );

            writeToLogfile( logger, errorMessage, true, true );

            if( fileOut != null )
            {
              writeToResponsefile( writerResponseFile, generateResponseToEloqString( "PUT", "Request failed: fromCaldadexString: return value is null", null, list, idField ), false );
            }

            close( client, response, reader, writerResponseFile, logger, loggerFeature, streamHandler );

            throw new Exception( errorMessage );
          }

          if( !( (Boolean)result[0] ).booleanValue() )
          {
            String errorMessage = "PUT-Request failed: fromCaldadexString" + '\n' +
                                  "  " + result[0] + '\n' +
                                  "  " + result[1] + '\n' +
                                  "  " + result[2] + '\n' +
                                  "  " + isoLe;
            if( pkg.trace )
            pkg.getTracer().write( this, "putRequest", errorMessage );

            writeToLogfile( logger, errorMessage, true, true );

            if( fileOut != null )
            {
              writeToResponsefile( writerResponseFile, generateResponseToEloqString( "PUT", "Request failed: fromCaldadexString", null, list, idField ), false );
            }

            close( client, response, reader, writerResponseFile, logger, loggerFeature, streamHandler );

            throw new Exception( errorMessage );
          }

          // getAttributeValue returns an array with the value at index 1.
          if( idField != null )
          {
            ArrayList     values = new ArrayList();

            values.add( idField );

            result = (Object[])callMethodGenerically( ed, "getAttributeValue", "java.util.ArrayList", values );

            // The null check is on the String, so a missing ID becomes the text "null" and the
            // check below never fires; the request then goes to .../table/null.
            idValue = ( result[1] == null ) ? "null" : result[1].toString();
          }

          if( uniqueIdFieldName != null )
          {
            ArrayList     values = new ArrayList();

            values.add( uniqueIdFieldName );

            result = (Object[])callMethodGenerically( ed, "getAttributeValue", "java.util.ArrayList", values );

            uniqueIdFieldNameValue = uniqueIdFieldName + ":" + ( result[1] == null ? "null" : result[1].toString() );
          }

          // Id field is needed for PUT
          if( idValue == null )
          {
            String errorMessage = "PUT-Request failed: id field is null" + '\n' +
                                  "  id field: " + idField;

            if( pkg.trace )
            pkg.getTracer().write( this, "putRequest", errorMessage );

            writeToLogfile( logger, errorMessage, true, true );

            if( fileOut != null )
            {
              writeToResponsefile( writerResponseFile, generateResponseToEloqString( "PUT", "Request failed: id field is null", null, list, idField ), false );
            }

            close( client, response, reader, writerResponseFile, logger, loggerFeature, streamHandler );

            throw new Exception( errorMessage );
          }

          // Set URI.
          WebTarget webTarget = client.target( baseUri ).path( uriTable ).path( idValue );

          if( useNumberAsId )
          webTarget = webTarget.queryParam( "useNumberAsId", true );

          if( logFlag > FLAG_ERROR )
          {
            writeToLogfile( logger, webTarget.getUri().toString(), true, false );
          }

          if( pkg.trace )
          pkg.getTracer().write( this, "putRequest", "URI: " + webTarget.getUri().toString() );

          // Convert entry Object to JSON String for PUT.
          String  json     = (String)callMethodGenerically( ed, "toString", "java.lang.String", "PUT" );

          // A new builder is created for each record so that every request carries the credentials
          // again.
          Invocation.Builder invocationBuilder = getRequest( webTarget );

          Invocation invocation = invocationBuilder.buildPut( Entity.entity( json, MediaType.APPLICATION_JSON ) );

          if( logFlag >= FLAG_DEBUG )
          {
            writeToLogfile( logger, mkReadableJson( new StringBuilder( json ) ), true, false );
          }

          // Sending the PUT request.
          response = invocation.invoke();

          int status = response.getStatus();

          if( status >= HttpURLConnection.HTTP_OK && status < HttpURLConnection.HTTP_MULT_CHOICE )
          {
            String  s      = "PUT-Request successful: " + status + " - " + response.getStatusInfo().toString();

            if( pkg.trace )
            pkg.getTracer().write( this, "putRequest", s );

            if( logFlag >= FLAG_DEBUG )
            {
              writeToLogfile( logger, webTarget.getUri().toString(), true, false );
            }

            // PUT request response body is empty ?
            if( !response.hasEntity() )
            {
              String s1 = "Response could not be captured";

              if( pkg.trace )
              pkg.getTracer().write( this, "putRequest", s1 );

              if( logFlag >= FLAG_DEBUG )
              {
                writeToLogfile( logger, "PUT: " + s1, true, false );
              }

              if( fileOut != null )
              {
                writeToResponsefile( writerResponseFile, generateResponseToEloqString( "PUT", s1, null, list, idField ), true );
              }
            }
            else
            {
              // The body is read as the generic response class, not the table class. A null result
              // falls back to reading the raw String, which may already be consumed; that failure
              // is ignored.
              response_ed = response.readEntity( Class.forName( classNameResponse ) );

              // If no data were read into the entity.
              if( response_ed == null )
              {
                String response_string  = readEntityString( response );

                if( pkg.trace )
                pkg.getTracer().write( this, "putRequest", "PUT-Response: " + response_string );

                if( logFlag >= FLAG_DEBUG )
                {
                  writeToLogfile( logger, "PUT-Response: " + response_string, true, false );
                }

                if( fileOut != null )
                {
                  String s1 = "Response could not be captured";

                  writeToResponsefile( writerResponseFile, generateResponseToEloqString( "PUT", s1, null, list, idField ), true );
                }
              }
              else
              {
                success = (Boolean)callMethodGenerically( response_ed, "getSuccess", null, null );

                if( success != null )
                {
                  if( !success.booleanValue() )
                  {
                    String errorMessage = "PUT-Request failed: success: false";

                    if( pkg.trace )
                    pkg.getTracer().write( this, "putRequest", errorMessage );

                    // Without URI logging the failure could not be associated with a request.
                    if( logFlag == FLAG_ERROR )
                    writeToLogfile( logger, "PUT: " + webTarget.getUri().toString(), true, false );

                    writeToLogfile( logger, errorMessage, true, false );
                    errorMessage = "Continue transmission with next record...";

                    if( pkg.trace )
                    pkg.getTracer().write( this, "putRequest", errorMessage );

                    writeToLogfile( logger, errorMessage, true, false );

                    if( fileOut != null )
                    {
                      errorMessage = "Request failed: success: false";

                      writeToResponsefile( writerResponseFile, generateResponseToEloqString( "PUT", errorMessage, null, list, idField ), true );
                    }

                    // A failed record only sets failed and counts it; the loop goes on with the
                    // next line. The result of the whole run is returned as !failed.
                    failed = true;

                    numFailed++;
                  }
                  else
                  {
                    if( logFlag >= FLAG_DEBUG )
                    {
                      eloqstr = (String)callMethodGenerically( response_ed, "toString", null, null );

                      writeToLogfile( logger, mkReadableJson( new StringBuilder( eloqstr ) ), true, false );
                    }

                    if( fileOut != null )
                    {
                      responseString = (String)callMethodGenerically( response_ed, "toCaldadexString", null, null );

                      if( uniqueIdFieldName != null )
                      {
                        if( uniqueIdFieldNameValue == null )
                        uniqueIdFieldNameValue = uniqueIdFieldName + ":" + "null";

                        // The unique ID is put in front so that each response line can be matched
                        // to its input record. Example: "custno:4711\t" followed by the server's
                        // fields.
                        responseString = uniqueIdFieldNameValue + '\t' + responseString;
                      }

                      writeToResponsefile( writerResponseFile, generateResponseToEloqString( "PUT", null, responseString, null, null ), true );
                    }
                  }
                }
                else
                {
                  String errorMessage = "PUT-Request: success: null";

                  if( pkg.trace )
                  pkg.getTracer().write( this, "putRequest", errorMessage );

                  writeToLogfile( logger, errorMessage, true, false );

                  if( logFlag >= FLAG_DEBUG )
                  {
                    eloqstr = (String)callMethodGenerically( response_ed, "toString", null, null );

                    writeToLogfile( logger, mkReadableJson( new StringBuilder( eloqstr ) ), true, false );
                  }

                  if( fileOut != null )
                  {
                    responseString = (String)callMethodGenerically( response_ed, "toCaldadexString", null, null );

                    if( uniqueIdFieldName != null )
                    {
                      if( uniqueIdFieldNameValue == null )
                      uniqueIdFieldNameValue = uniqueIdFieldName + ":" + "null";

                      responseString = uniqueIdFieldNameValue + '\t' + responseString;
                    }

                    writeToResponsefile( writerResponseFile, generateResponseToEloqString( "PUT", null, responseString, null, null ), true );
                  }
                }
              } // If PUT-Response could be read
            } // If PUT-Response has an entity
          }
          else
          {
            String errorMessage = "PUT-Request failed: " + status + " - " + response.getStatusInfo().toString();

            if( pkg.trace )
            pkg.getTracer().write( this, "putRequest", errorMessage );

            // Without URI logging the failure could not be associated with a request.
            if( logFlag == FLAG_ERROR )
            writeToLogfile( logger, "PUT: " + webTarget.getUri().toString(), true, false );

            writeToLogfile( logger, errorMessage, true, false );
            errorMessage = "Continue transmission with next record...";

            if( pkg.trace )
            pkg.getTracer().write( this, "putRequest", errorMessage );

            writeToLogfile( logger, errorMessage, true, false );

            if( fileOut != null )
            {
              errorMessage = "Request failed: " + status + " - " + response.getStatusInfo().toString();

              writeToResponsefile( writerResponseFile, generateResponseToEloqString( "PUT", errorMessage, null, list, idField ), true );
            }

            failed = true;

            numFailed++;

          } // If HTTP status OK

        } // If more entries in file

        // The data objects are cleared only on normal loop exit, and every error is swallowed.
        // response_ed may still be null here.
        try
        {
          callMethodGenerically( ed, "setClear", null, null );

          ed = null;

        } catch( Throwable t2 )
        {
        }

        try
        {
          callMethodGenerically( response_ed, "setClear", null, null );

          response_ed = null;

        } catch( Throwable t2 )
        {
        }

      }
      catch( Throwable t )
      {
        if( pkg.trace )
        pkg.getTracer().write( this, "putRequest", PString.getStackTrace( t ) );

        writeToLogfile( logger, t.toString(), true, true );

        close( client, response, reader, writerResponseFile, logger, loggerFeature, streamHandler );

        throw new Exception( "PUT-Request failed: " + t.toString() );
      }

      if( pkg.trace )
      pkg.getTracer().write( this, "putRequest", "exited" );

      if( failed )
      {
        // Example: a 10-line file with 2 failures logs "2 of 10 records".
        writeToLogfile( logger, "Warning: " + numFailed + " of " + numEntries + " records could not be transferred successfully !", true, false );
      }
      else
      {
        writeToLogfile( logger, numEntries + " records successfully transferred", true, false );
      }

      writeToLogfile( logger, null, true, true );

      close( client, response, reader, writerResponseFile, logger, loggerFeature, streamHandler );

      return !failed;
    }

    /**
     * Sends data to REST server using successive GET and PUT requests.
     * For each line of the input file a GET with the filter is performed; each
     * resource found is then updated by a PUT with the data of the line.
     * @param  table             name of table
     * @param  filter            filter that applies for GET
     * @param  fileIn            name of file to read data from (if null request will
     *                           not be sent and an exception will be thrown)
     * @param  fileOut           name of file where data will be written to (if null no data will be 
     *                           written to a file)
     * @param  uniqueIdFieldName name of the field that is added to each response line
     * @return                   Boolean that indicates if it has been put for all rows or not
     * @throws                   Throwable error is thrown
     * @see                      #putRequest
     */
    public boolean getPutFilterRequest( String table, String filter, String fileIn, String fileOut, String uniqueIdFieldName ) throws Throwable
    {
      if( pkg.trace )
      pkg.getTracer().write( this, "getPutFilterRequest", "entered" + '\n' +
                             "  table:             " + table + '\n' +
                             "  filter:            " + filter + '\n' +
                             "  fileIn:            " + fileDir + fileIn + '\n' +
                             "  fileResponse:      " + fileDir + fileOut + '\n' +
                             "  responseFieldName: " + uniqueIdFieldName );


      Client                              client         = null;
      Response                            response       = null;

      String                              uriTable       = null;

      String                              idValue        = null;
      String                              uniqueIdFieldNameValue = null;

      // WebTarget of GET request needed to get id field
      WebTarget                           webTargetGet   = null;

      // WebTarget of PUT request
      WebTarget                           webTargetPut   = null;

      // Writes a log file for each REST method.
      BufferedWriter                      logger              = null;

      // Response file.
      BufferedWriter                      writerResponseFile  = null;

      // Reads Strings from tab separated table file.
      BufferedReader                      reader         = null;

      // Writes JAX-RS request to log file (incl. headers, media type, and entity
      // if available).
      StreamHandler                       streamHandler  = null;
      Logger                              loggerFeature  = null;

      // Set to true if at least one entry has not been performed successfully.
      boolean                             failed         = false;

      Boolean                             success        = null;

      // Number of table entries and number of table entries failed.
      long                                numEntries     = 0L;
      long                                numFailed      = 0L;


      try
      {
        // Get URI table name
        uriTable = getUriTableName( table );


        String  className          = null;

        String  classNameResponse  = null;

        String  classNameResponses = null;

        // Open REST logfile
        if( logDir != null )
        {
          // The PUT log files are shared with putRequest, so entries from both methods are
          // interleaved.
          logger = new BufferedWriter( new FileWriter( logDir+ "REST_PUT" + ".log", true ) );

          // Only for easier indexing of methods in the logfile.
          writeToLogfile( logger, getDateTimeString() + ": " + uriTable, false, false );
        }

        // File is needed
        if( fileIn == null )
        {
          String  s = "GETPUTFILTER-Request not sent: file name expected!";

          if( pkg.trace )
          pkg.getTracer().write( this, "getPutFilterRequest", s );

          writeToLogfile( logger, s, true, true );

          close( client, response, reader, writerResponseFile, logger, loggerFeature, streamHandler );

          throw new Exception( s );
        }

        // Filter is needed for GET
        if( filter == null )
        {
          String  s = "GETPUTFILTER-Request not sent: filter expected!";

          if( pkg.trace )
          pkg.getTracer().write( this, "getPutFilterRequest", s );

          writeToLogfile( logger, s, true, true );

          close( client, response, reader, writerResponseFile, logger, loggerFeature, streamHandler );

          throw new Exception( s );
        }

        // Delete previous and open a new response file
        if( fileOut != null )
        writerResponseFile = new BufferedWriter( new FileWriter( fileDir + fileOut, false ) );

        // Create the Jersey client.
        client = getJerseyHTTPSClient( new ClientConfig() );

        // Register Authentication feature
        client.register( getHttpAuthenticationFeature() );

        if( logDir != null )
        {
          if( isLogger )
          {
            // The REST communication is additionally logged into a file.
            loggerFeature = Logger.getLogger( this.getClass().getName() );

            // Do not print to console (parent).
            loggerFeature.setUseParentHandlers( false );

            // Streams to the logfile (no rotation).
            streamHandler = new StreamHandler( new FileOutputStream( logDir + "REST_PUT_2" + ".log", true ), new SimpleFormatter() );

            loggerFeature.addHandler( streamHandler );

            // Logging Feature with a maximum size of the entity.
            client.register( new LoggingFeature( loggerFeature, Level.INFO, null, maxEntitySize ) );
          }
        }

        className         = "perform.rest.tables." + uriTable + "." + table;

        classNameResponse = "perform.rest.tables.response.response";

        classNameResponses = "perform.rest.tables." + uriTable + "." + table + "Array";

        if( !classExists( className ) )
        {
          String  s = "GETPUTFILTER-Request failed: Class does not exist: " + className;

          if( pkg.trace )
          pkg.getTracer().write( this, "getPutFilterRequest", s );

          writeToLogfile( logger, s, true, true );

          close( client, response, reader, writerResponseFile, logger, loggerFeature, streamHandler );

          throw new Exception( s );
        }

        if( !classExists( classNameResponse ) )
        {
          String  s = "GETPUTFILTER-Request failed: Class does not exist: " + classNameResponse;

          if( pkg.trace )
          pkg.getTracer().write( this, "getPutFilterRequest", s );

          writeToLogfile( logger, s, true, true );

          close( client, response, reader, writerResponseFile, logger, loggerFeature, streamHandler );

          throw new Exception( s );
        }


        // Object that represents table dataset.
        Object      ed        = Class.forName( className ).newInstance();

        // Class of the GET response (array of datasets)
        Class                 clazzs    = Class.forName( classNameResponses );

        // Object that represents the GET response
        Object      eds       = null;

        String              le                 = null;
        String              isoLe              = null;

        ArrayList           recordList         = null;

        String              eloqstr            = null;

        // needed to write response String to a file
        String              responseString     = null;

        // PUT response object.
        Object              response_ed        = null;

        Object[]            result             = null;

        reader = new BufferedReader( new InputStreamReader( new FileInputStream( fileDir + fileIn ) ) );

        while( ( le = reader.readLine() ) != null ) 
        {
          if( le.trim().length() <= 0 )
          continue;

          numEntries++;

          // Clear data object to ensure that it has no old data in it.
          callMethodGenerically( ed, "setClear", null, null );

          isoLe = Conversions.hpRoman8ToIso( le );

          if( pkg.trace )
          pkg.getTracer().write( this, "getPutFilterRequest", "read line: " + '\n' + "  " + isoLe );

          // separator is a tab
          recordList = split2List( isoLe, '\t' );

          Collections.sort( recordList, new StringNumberComparator() );

          // Filter values in [] are taken from (and removed from) the record.
          webTargetGet = setRequestFilter( client.target( baseUri ).path( uriTable ), filter, recordList );

          if( logFlag > FLAG_ERROR )
          writeToLogfile( logger, "GET: " + webTargetGet.getUri().toString(), true, false );

          if( pkg.trace )
          pkg.getTracer().write( this, "getPutFilterRequest", "GET-URI: " + webTargetGet.getUri().toString() );

          response = getRequest( webTargetGet ).buildGet().invoke();

          // The body is read as the array class before the status is checked. A non-2xx body that
          // does not fit the class throws and aborts the whole run.
          eds = response.readEntity( clazzs );

          int status = response.getStatus();

          String msg      = null;
          long   total    = 0L;

          if( status >= HttpURLConnection.HTTP_OK && status < HttpURLConnection.HTTP_MULT_CHOICE )
          {
            // Get total number of records
            total  = ((Long)callMethodGenerically( eds, "getTotal", null, null )).longValue();
          }
          else
          {
            msg = String.valueOf( status ) + " " + response.getStatusInfo();
          }

          // A record with no matches is written to the response file but does not set failed. "Not
          // found" does not count as a failed transfer.
          if( total != 0L && msg == null )
          {
            // The loop runs up to the server's total, not the number of elements returned. If the
            // result is paged, indexes beyond the page give null IDs and are skipped.
            for( int i = 0; i < total; i++ )
            {
              ArrayList values = new ArrayList();

              values.add( "data[" + i + "].id" );
              result = (Object[])callMethodGenerically( eds, "getAttributeValue", "java.util.ArrayList", values );

              idValue = ( result[1] == null ) ? null : result[1].toString();

              if( idValue != null )
              {
                uniqueIdFieldNameValue  = null;

                // The record is parsed again for every match, so every found resource receives the
                // same PUT body.
                result = (Object[])callMethodGenerically( ed, "fromCaldadexString", "java.util.ArrayList", recordList );

                if( result == null )
                {
                  String errorMessage = "GETPUTFILTER-Request failed: fromCaldadexString" + '\n' +
                                        "  return value is null" + '\n' +
                                        "  " + isoLe;
                  if( pkg.trace )
                  pkg.getTracer().write( this, "getPutFilterRequest", errorMessage );

                  writeToLogfile( logger, errorMessage, true, true );

                  if( fileOut != null )
                  {
                    writeToResponsefile( writerResponseFile, generateResponseToEloqString( "GETPUTFILTER", "Request failed: fromCaldadexString: return value is null", null, null, null ), false );
                  }

                  close( client, response, reader, writerResponseFile, logger, loggerFeature, streamHandler );

                  throw new Exception( errorMessage );
                }

                if( !( (Boolean)result[0] ).booleanValue() )
                {
                  String errorMessage = "GETPUTFILTER-Request failed: fromCaldadexString" + '\n' +
                                        "  " + result[0] + '\n' +
                                        "  " + result[1] + '\n' +
                                        "  " + result[2] + '\n' +
                                        "  " + isoLe;
                  if( pkg.trace )
                  pkg.getTracer().write( this, "getPutFilterRequest", errorMessage );

                  writeToLogfile( logger, errorMessage, true, true );

                  if( fileOut != null )
                  {
                    writeToResponsefile( writerResponseFile, generateResponseToEloqString( "GETPUTFILTER", "Request failed: fromCaldadexString", null, null, null ), false );
                  }

                  close( client, response, reader, writerResponseFile, logger, loggerFeature, streamHandler );

                  throw new Exception( errorMessage );
                }

                if( uniqueIdFieldName != null )
                {
                  ArrayList     tvalues = new ArrayList();

                  tvalues.add( uniqueIdFieldName );

                  result = (Object[])callMethodGenerically( ed, "getAttributeValue", "java.util.ArrayList", tvalues );

                  uniqueIdFieldNameValue = uniqueIdFieldName + ":" + ( result[1] == null ? "null" : result[1].toString() );
                }


                // Set URI of the found resource.
                webTargetPut = client.target( baseUri ).path( uriTable ).path( idValue );

                if( logFlag > FLAG_ERROR )
                writeToLogfile( logger, "PUT: " + webTargetPut.getUri().toString(), true, false );

                if( pkg.trace )
                pkg.getTracer().write( this, "putRequest", "PUT-URI: " + webTargetPut.getUri().toString() );

                String  json     = (String)callMethodGenerically( ed, "toString", "java.lang.String", "PUT" );

                Invocation invocation = getRequest( webTargetPut ).buildPut( Entity.entity( json, MediaType.APPLICATION_JSON ) );

                if( logFlag >= FLAG_DEBUG )
                {
                  writeToLogfile( logger, mkReadableJson( new StringBuilder( json ) ), true, false );
                }

                // Sending the PUT request.
                response = invocation.invoke();

                int statusPut = response.getStatus();

                if( statusPut >= HttpURLConnection.HTTP_OK && statusPut < HttpURLConnection.HTTP_MULT_CHOICE )
                {
                  response_ed = response.readEntity( Class.forName( classNameResponse ) );

                  if( response_ed == null )
                  {
                    String response_string  = readEntityString( response );

                    String errorMessage = "GETPUTFILTER-Response: " + response_string;

                    if( pkg.trace )
                    pkg.getTracer().write( this, "getPutFilterRequest", errorMessage );

                    if( logFlag >= FLAG_DEBUG )
                    {
                      writeToLogfile( logger, mkReadableJson( new StringBuilder( errorMessage ) ), true, false );
                    }

                    if( fileOut != null )
                    {
                      writeToResponsefile( writerResponseFile, generateResponseToEloqString( "GETPUTFILTER", "Response could not be captured", null, null, null ), true );
                    }
                  }
                  else
                  {
                    success = (Boolean)callMethodGenerically( response_ed, "getSuccess", null, null );

                    if( success != null )
                    {
                      if( !success.booleanValue() )
                      {
                        String errorMessage = "GETPUTFILTER-Request failed: success: false";

                        if( pkg.trace )
                        pkg.getTracer().write( this, "getPutFilterRequest", errorMessage );

                        // Without URI logging the failure could not be associated with a request.
                        if( logFlag == FLAG_ERROR )
                        writeToLogfile( logger, "PUT: " + webTargetPut.getUri().toString(), true, false );

                        writeToLogfile( logger, errorMessage, true, false );
                        errorMessage = "Continue transmission with next record...";

                        if( pkg.trace )
                        pkg.getTracer().write( this, "getPutFilterRequest", errorMessage );

                        writeToLogfile( logger, errorMessage, true, false );

                        if( fileOut != null )
                        {
                          errorMessage = "Request failed: success: false";

                          writeToResponsefile( writerResponseFile, generateResponseToEloqString( "GETPUTFILTER", errorMessage, webTargetPut.getUri().toString() ), true );
                        }

                        failed = true;

                        numFailed++;
                      }
                      else
                      {
                        if( logFlag >= FLAG_DEBUG )
                        {
                          eloqstr = (String)callMethodGenerically( response_ed, "toString", null, null );

                          writeToLogfile( logger, mkReadableJson( new StringBuilder( eloqstr ) ), true, false );
                        }

                        if( fileOut != null )
                        {
                          responseString = (String)callMethodGenerically( response_ed, "toCaldadexString", null, null );

                          if( uniqueIdFieldName != null )
                          {
                            if( uniqueIdFieldNameValue == null )
                            uniqueIdFieldNameValue = uniqueIdFieldName + ":" + "null";

                            responseString = uniqueIdFieldNameValue + '\t' + responseString;
                          }

                          writeToResponsefile( writerResponseFile, generateResponseToEloqString( "PUT", null, responseString, null, null ), true );
                        }
                      }
                    }
                    else
                    {
                      String errorMessage = "GETPUTFILTER-Request: success: null";

                      if( pkg.trace )
                      pkg.getTracer().write( this, "getPutFilterRequest", errorMessage );

                      writeToLogfile( logger, errorMessage, true, false );

                      if( logFlag >= FLAG_DEBUG )
                      {
                        eloqstr = (String)callMethodGenerically( response_ed, "toString", null, null );

                        writeToLogfile( logger, mkReadableJson( new StringBuilder( eloqstr ) ), true, false );
                      }

                      if( fileOut != null )
                      {
                        responseString = (String)callMethodGenerically( response_ed, "toCaldadexString", null, null );

                        if( uniqueIdFieldName != null )
                        {
                          if( uniqueIdFieldNameValue == null )
                          uniqueIdFieldNameValue = uniqueIdFieldName + ":" + "null";

                          responseString = uniqueIdFieldNameValue + '\t' + responseString;
                        }

                        writeToResponsefile( writerResponseFile, generateResponseToEloqString( "GETPUTFILTER", null, responseString, null, null ), true );
                      }
                    }
                  } // If PUT-Response could be read
                }
                else
                {
                  String errorMessage = "GETPUTFILTER-Request failed: " + statusPut + " - " + response.getStatusInfo().toString();

                  if( pkg.trace )
                  pkg.getTracer().write( this, "getPutRequest", errorMessage );

                  // Without URI logging the failure could not be associated with a request.
                  if( logFlag == FLAG_ERROR )
                  writeToLogfile( logger, "PUT: " + webTargetPut.getUri().toString(), true, false );

                  writeToLogfile( logger, errorMessage, true, false );
                  errorMessage = "PUT: Continue transmission with next record...";

                  if( pkg.trace )
                  pkg.getTracer().write( this, "getPutFilterRequest", errorMessage );

                  writeToLogfile( logger, errorMessage, true, false );

                  if( fileOut != null )
                  {
                    errorMessage = "Request failed: " + statusPut + " - " + response.getStatusInfo().toString();

                    writeToResponsefile( writerResponseFile, generateResponseToEloqString( "PUT", errorMessage, webTargetPut.getUri().toString() ), true );
                  }

                  failed = true;

                  numFailed++;

                } // If HTTP status OK
              } // if idValue != null
            } // For all records in result
          }
          else
          {
            // GET failed or returned no records.
            String s = "GET: Continue transmission with next record...";

            if( pkg.trace )
            pkg.getTracer().write( this, "getPutFilterRequest", s );

            if( logFlag > FLAG_ERROR )
            writeToLogfile( logger, s, true, false );

            if( fileOut != null )
            writeToResponsefile( writerResponseFile, generateResponseToEloqString( "GET", ( ( msg != null ) ? msg : "Not found" ), webTargetGet.getUri().toString() ), false );
          }

        }

        try
        {
          callMethodGenerically( ed, "setClear", null, null );

          ed = null;

        } catch( Throwable t2 )
        {
        }

        try
        {
          callMethodGenerically( eds, "setClear", null, null );

          eds = null;

        } catch( Throwable t2 )
        {
        }

        try
        {
          callMethodGenerically( response_ed, "setClear", null, null );

          response_ed = null;

        } catch( Throwable t2 )
        {
        }

      }
      catch( Throwable t )
      {
        if( pkg.trace )
        pkg.getTracer().write( this, "getPutFilterRequest", PString.getStackTrace( t ) );

        writeToLogfile( logger, t.toString(), true, true );

        close( client, response, reader, writerResponseFile, logger, loggerFeature, streamHandler );

        throw new Exception( "GETPUTFILTER-Request failed: " + t.toString() );
      }

      if( pkg.trace )
      pkg.getTracer().write( this, "getPutFilterRequest", "exited" );


      if( failed )
      {
        writeToLogfile( logger, "Warning: " + numFailed + " of " + numEntries + " records could not be transferred successfully !", true, false );
      }
      else
      {
        writeToLogfile( logger, numEntries + " records successfully transferred", true, false );
      }

      writeToLogfile( logger, null, true, true );

      close( client, response, reader, writerResponseFile, logger, loggerFeature, streamHandler );

      return !failed;
    }

   /**
     * Sends data to REST server using POST request.
     * @param  table             name of table
     * @param  fileIn            name of file to read data from
     * @param  fileOut           name of file where data will be written to (if null no data will be 
     *                           written to a file)
     * @param  uniqueIdFieldName name of the field that is added to each response line
     * @return                   Boolean that indicates if it has been posted for all rows or not
     * @throws                   Throwable error is thrown
     */
    public boolean postRequest( String table, String fileIn, String fileOut, String uniqueIdFieldName  ) throws Throwable
    {
      if( pkg.trace )
      pkg.getTracer().write( this, "postRequest", "entered" + '\n' +
                             "  table:             " + table + '\n' +
                             "  fileIn:            " + fileDir + fileIn + '\n' +
                             "  fileResponse:      " + fileDir + fileOut + '\n' +
                             "  responseFieldName: " + uniqueIdFieldName );


      Client                              client         = null;

      Response                            response       = null;

      String                              uriTable       = null;

      String                              uniqueIdFieldNameValue = null;

      // Writes a log file for each REST method.
      BufferedWriter                      logger              = null;

      // Response file.
      BufferedWriter                      writerResponseFile  = null;

      // Reads Strings from tab separated table file.
      BufferedReader                      reader         = null;

      // Writes JAX-RS request to log file (incl. headers, media type, and entity
      // if available).
      StreamHandler                       streamHandler  = null;
      Logger                              loggerFeature  = null;

      // Set to true if at least one entry has not been performed successfully.
      boolean                             failed         = false;

      Boolean                             success        = null;

      // Number of table entries and number of table entries failed.
      long                                numEntries     = 0L;
      long                                numFailed      = 0L;


      try
      {
        // Get URI table name
        uriTable = getUriTableName( table );


        // Open REST logfile
        if( logDir != null )
        {
          logger = new BufferedWriter( new FileWriter( logDir+ "REST_POST" + ".log", true ) );

          // Only for easier indexing of methods in the logfile.
          writeToLogfile( logger, getDateTimeString() + ": " + uriTable, false, false );
        }

        // Delete previous and open a new response file
        if( fileOut != null )
        writerResponseFile = new BufferedWriter( new FileWriter( fileDir + fileOut, false ) );

        // Create the Jersey client.
        client = getJerseyHTTPSClient( new ClientConfig() );

        // Register Authentication feature
        client.register( getHttpAuthenticationFeature() );

        if( logDir != null )
        {
          // This uses the REST_GET_2 log file although the method performs POSTs.
          if( isLogger )
          {
            // The REST communication is additionally logged into a file.
            loggerFeature = Logger.getLogger( this.getClass().getName() );

            // Do not print to console (parent).
            loggerFeature.setUseParentHandlers( false );

            // Streams to the logfile (no rotation).
            streamHandler = new StreamHandler( new FileOutputStream( logDir + "REST_GET_2" + ".log", true ), new SimpleFormatter() );

            loggerFeature.addHandler( streamHandler );

            // Logging Feature with a maximum size of the entity.
            client.register( new LoggingFeature( loggerFeature, Level.INFO, null, maxEntitySize ) );
          }
        }

        // Set URI.
        WebTarget       webTarget = client.target( baseUri ).path( uriTable );

        if( logFlag > FLAG_ERROR )
        {
          writeToLogfile( logger, webTarget.getUri().toString(), true, false );
        }

        if( pkg.trace )
        pkg.getTracer().write( this, "postRequest", "URI: " + webTarget.getUri().toString() );

        String  className         = "perform.rest.tables." + uriTable + "." + table;

        String  classNameResponse = "perform.rest.tables.response.response";

        if( !classExists( className ) )
        {
          String  s = "POST-Request failed: Class does not exist: " + className;

          if( pkg.trace )
          pkg.getTracer().write( this, "postRequest", s );

          writeToLogfile( logger, s, true, true );

          close( client, response, reader, writerResponseFile, logger, loggerFeature, streamHandler );

          throw new Exception( s );
        }

        // Object that represents table dataset.
        Object      ed          = Class.forName( className ).newInstance();

        String              le                 = null;
        String              isoLe              = null;
        ArrayList           list               = null;

        String              eloqstr            = null;

        // Needed to write response String to a file.
        String              responseString     = null;

        // POST response object.
        Object              response_ed        = null;

        Object[]            result             = null;

        reader = new BufferedReader( new InputStreamReader( new FileInputStream( fileDir + fileIn ) ) );

        while( ( le = reader.readLine() ) != null ) 
        {
          if( le.trim().length() <= 0 )
          continue;

          numEntries++;

          // Clear data object to ensure that it has no old data in it.
          callMethodGenerically( ed, "setClear", null, null );

          isoLe = Conversions.hpRoman8ToIso( le );

          // Unlike the other methods, this write is not guarded by pkg.trace.
          pkg.getTracer().write( this, "postRequest", "read line: " + '\n' + "  " + isoLe );

          // separator is a tab
          list = split2List( isoLe, '\t' );

          Collections.sort( list, new StringNumberComparator() );

          uniqueIdFieldNameValue = null;

          result = (Object[])callMethodGenerically( ed, "fromCaldadexString", "java.util.ArrayList", list );

          if( result == null )
          {
            String errorMessage = "POST-Request failed: fromCaldadexString" + '\n' +
                                  "  return value is null" + '\n' +
                                  "  " + isoLe;
            if( pkg.trace )
            pkg.getTracer().write( this, "postRequest", errorMessage );

            writeToLogfile( logger, errorMessage, true, true );

            if( fileOut != null )
            {
              errorMessage = "POST-Request failed: fromCaldadexString: return value is null";

              writeToResponsefile( writerResponseFile, generateResponseToEloqString( "POST", errorMessage, null, list, uniqueIdFieldName ), false );
            }

            close( client, response, reader, writerResponseFile, logger, loggerFeature, streamHandler );

            throw new Exception( errorMessage );
          }

          if( !( (Boolean)result[0] ).booleanValue() )
          {
            String errorMessage = "POST-Request failed: fromCaldadexString" + '\n' +
                                  "  " + result[0] + '\n' +
                                  "  " + result[1] + '\n' +
                                  "  " + result[2] + '\n' +
                                  "  " + isoLe;
            if( pkg.trace )
            pkg.getTracer().write( this, "postRequest", errorMessage );

            writeToLogfile( logger, errorMessage, true, true );

            if( fileOut != null )
            {
              errorMessage = "Request failed: fromCaldadexString";

              writeToResponsefile( writerResponseFile, generateResponseToEloqString( "POST", errorMessage, null, list, uniqueIdFieldName ), false );
            }

            close( client, response, reader, writerResponseFile, logger, loggerFeature, streamHandler );

            throw new Exception( errorMessage );
          }

          if( uniqueIdFieldName != null )
          {
            ArrayList     values = new ArrayList();

            values.add( uniqueIdFieldName );

            result = (Object[])callMethodGenerically( ed, "getAttributeValue", "java.util.ArrayList", values );

            uniqueIdFieldNameValue = uniqueIdFieldName + ":" + ( result[1] == null ? "null" : result[1].toString() );
          }

          // Convert entry Object to JSON String for POST.
          String  json     = (String)callMethodGenerically( ed, "toString", "java.lang.String", "POST" );

          Invocation.Builder invocationBuilder = getRequest( webTarget );

          Invocation invocation = invocationBuilder.buildPost( Entity.entity( json, MediaType.APPLICATION_JSON ) );

          if( logFlag >= FLAG_DEBUG )
          {
            writeToLogfile( logger, mkReadableJson( new StringBuilder( json ) ), true, false );
          }

          // Sending the POST request.
          response = invocation.invoke();

          int status = response.getStatus();

          if( status >= HttpURLConnection.HTTP_OK && status < HttpURLConnection.HTTP_MULT_CHOICE )
          {
            String  s      = "POST-Request successful: " + status + " - " + response.getStatusInfo().toString();

            if( pkg.trace )
            pkg.getTracer().write( this, "postRequest", s );

            if( logFlag >= FLAG_DEBUG )
            {
              writeToLogfile( logger, webTarget.getUri().toString(), true, false );
            }

            // POST request response body is empty ?
            if( !response.hasEntity() )
            {
              String s1 = "Response could not be captured";

              if( pkg.trace )
              pkg.getTracer().write( this, "postRequest", s1 );

              if( logFlag >= FLAG_DEBUG )
              {
                writeToLogfile( logger, "POST: " + s1, true, false );
              }

              if( fileOut != null )
              {
                writeToResponsefile( writerResponseFile, generateResponseToEloqString( "POST", s1, null, list, uniqueIdFieldName ), true );
              }
            }
            else
            {
              response_ed = response.readEntity( Class.forName( classNameResponse ) );

              if( response_ed == null )
              {
                String response_string  = readEntityString( response );

                if( pkg.trace )
                pkg.getTracer().write( this, "postRequest", "POST-Response: " + response_string );

                if( logFlag >= FLAG_DEBUG )
                {
                  writeToLogfile( logger, "POST-Response: " + response_string, true, false );
                }

                if( fileOut != null )
                {
                  String s1 = "Response could not be captured";

                  writeToResponsefile( writerResponseFile, generateResponseToEloqString( "POST", s1, null, list, uniqueIdFieldName ), true );
                }
              }
              else
              {
                success = (Boolean)callMethodGenerically( response_ed, "getSuccess", null, null );

                if( success != null )
                {
                  if( !success.booleanValue() )
                  {
                    String errorMessage = "POST-Request failed: success: false";

                    if( pkg.trace )
                    pkg.getTracer().write( this, "postRequest", errorMessage );

                    // Without URI logging the failure could not be associated with a request.
                    if( logFlag == FLAG_ERROR )
                    writeToLogfile( logger, "POST: " + webTarget.getUri().toString(), true, false );

                    writeToLogfile( logger, errorMessage, true, false );
                    errorMessage = "Continue transmission with next record...";

                    if( pkg.trace )
                    pkg.getTracer().write( this, "postRequest", errorMessage );

                    writeToLogfile( logger, errorMessage, true, false );

                    if( fileOut != null )
                    {
                      errorMessage = "Request failed: success: false";

                      writeToResponsefile( writerResponseFile, generateResponseToEloqString( "POST", errorMessage, null, list, uniqueIdFieldName ), true );
                    }

                    failed = true;

                    numFailed++;
                  }
                  else
                  {
                    if( logFlag >= FLAG_DEBUG )
                    {
                      eloqstr = (String)callMethodGenerically( response_ed, "toString", null, null );

                      writeToLogfile( logger, mkReadableJson( new StringBuilder( eloqstr ) ), true, false );
                    }

                    if( fileOut != null )
                    {
                      responseString = (String)callMethodGenerically( response_ed, "toCaldadexString", null, null );

                      if( uniqueIdFieldName != null )
                      {
                        if( uniqueIdFieldNameValue == null )
                        uniqueIdFieldNameValue = uniqueIdFieldName + ":" + "null";

                        responseString = uniqueIdFieldNameValue + '\t' + responseString;
                      }

                      writeToResponsefile( writerResponseFile, generateResponseToEloqString( "POST", null, responseString, null, null ), true );
                    }
                  }
                }
                else
                {
                  String errorMessage = "POST-Request: success: null";

                  if( pkg.trace )
                  pkg.getTracer().write( this, "postRequest", errorMessage );

                  writeToLogfile( logger, errorMessage, true, false );

                  if( logFlag >= FLAG_DEBUG )
                  {
                    eloqstr = (String)callMethodGenerically( response_ed, "toString", null, null );

                    writeToLogfile( logger, mkReadableJson( new StringBuilder( eloqstr ) ), true, false );
                  }

                  if( fileOut != null )
                  {
                    responseString = (String)callMethodGenerically( response_ed, "toCaldadexString", null, null );

                    if( uniqueIdFieldName != null )
                    {
                      if( uniqueIdFieldNameValue == null )
                      uniqueIdFieldNameValue = uniqueIdFieldName + ":" + "null";

                      responseString = uniqueIdFieldNameValue + '\t' + responseString;
                    }

                    writeToResponsefile( writerResponseFile, generateResponseToEloqString( "POST", null, responseString, null, null ), true );
                  }
                }
              } // If POST-Response could be read
            } // If POST-Response has an entity
          }
          else
          {
            String errorMessage = "POST-Request failed: " + status + " - " + response.getStatusInfo().toString();

            if( pkg.trace )
            pkg.getTracer().write( this, "postRequest", errorMessage );

            // Without URI logging the failure could not be associated with a request.
            if( logFlag == FLAG_ERROR )
            writeToLogfile( logger, "POST: " + webTarget.getUri().toString(), true, false );

            writeToLogfile( logger, errorMessage, true, false );
            errorMessage = "Continue transmission with next record...";

            if( pkg.trace )
            pkg.getTracer().write( this, "postRequest", errorMessage );

            writeToLogfile( logger, errorMessage, true, false );

            if( fileOut != null )
            {
              errorMessage = "Request failed: " + status + " - " + response.getStatusInfo().toString();

              writeToResponsefile( writerResponseFile, generateResponseToEloqString( "POST", errorMessage, null, list, uniqueIdFieldName ), true );
            }

            failed = true;

            numFailed++;

          } // If HTTP status OK

        } // If more entries in file

        try
        {
          callMethodGenerically( ed, "setClear", null, null );

          ed = null;

        } catch( Throwable t2 )
        {
        }

        try
        {
          callMethodGenerically( response_ed, "setClear", null, null );

          response_ed = null;

        } catch( Throwable t2 )
        {
        }

      }
      catch( Throwable t )
      {
        if( pkg.trace )
        pkg.getTracer().write( this, "postRequest", PString.getStackTrace( t ) );

        writeToLogfile( logger, t.toString(), true, true );

        close( client, response, reader, writerResponseFile, logger, loggerFeature, streamHandler );

        throw new Exception( "POST-Request failed: " + t.toString() );
      }

      if( pkg.trace )
      pkg.getTracer().write( this, "postRequest", "exited" );

      if( failed )
      {
        writeToLogfile( logger, "Warning: " + numFailed + " of " + numEntries + " records could not be transferred successfully !", true, false );
      }
      else
      {
        writeToLogfile( logger, numEntries + " records successfully transferred", true, false );
      }

      writeToLogfile( logger, null, true, true );

      close( client, response, reader, writerResponseFile, logger, loggerFeature, streamHandler );

      return !failed;
    }

    /**
     * Sends data to REST server using PUT request if a GET for the ID returns a 2xx status,
     * otherwise using POST request.
     * @param  table             name of table
     * @param  idField           name of ID field in the provided data (if null request will
     *                           not be sent and an exception will be thrown)
     * @param  useNumberAsId     value of the request parameter useNumberAsId 
     *                           (if true this parameter will be sent with the GET/PUT request)
     * @param  fileIn            name of file to read data from (if null request will
     *                           not be sent and an exception will be thrown)
     * @param  fileOut           name of file where data will be written to (if null no data will be 
     *                           written to a file)
     * @param  uniqueIdFieldName name of the field that is added to each response line
     * @return                   Boolean that indicates if it has been put/posted for all rows or not
     * @throws                   Throwable error is thrown
     * @see                      #putRequest
     * @see                      #postRequest
     */
    public boolean putPostRequest( String table, String idField, boolean useNumberAsId, String fileIn, String fileOut, String uniqueIdFieldName  ) throws Throwable
    {
      if( pkg.trace )
      pkg.getTracer().write( this, "putPostRequest", "entered" + '\n' +
                             "  table:             " + table + '\n' +
                             "  idField:           " + idField + '\n' +
                             "  useNumberAsId:     " + useNumberAsId + '\n' +
                             "  fileIn:            " + fileDir + fileIn + '\n' +
                             "  fileResponse:      " + fileDir + fileOut + '\n' +
                             "  responseFieldName: " + uniqueIdFieldName );


      Client                              client         = null;

      Response                            response       = null;

      String                              uriTable       = null;

      String                              idValue        = null;
      String                              uniqueIdFieldNameValue = null;

      // Writes a log file for each REST method.
      BufferedWriter                      logger              = null;

      // Response file.
      BufferedWriter                      writerResponseFile  = null;

      // Reads Strings from tab separated table file.
      BufferedReader                      reader         = null;

      // Writes JAX-RS request to log file (incl. headers, media type, and entity
      // if available).
      StreamHandler                       streamHandler  = null;
      Logger                              loggerFeature  = null;

      // Set to true if at least one entry has not been performed successfully.
      boolean                             failed          = false;

      Boolean                             success        = null;

      // Number of table entries and number of table entries failed.
      long                                numEntries     = 0L;
      long                                numFailed      = 0L;


      try
      {
        // Get URI table name
        uriTable = getUriTableName( table );


        // Open REST logfile
        if( logDir != null )
        {
          logger = new BufferedWriter( new FileWriter( logDir+ "REST_PUTPOST" + ".log", true ) );

          // Only for easier indexing of methods in the logfile.
          writeToLogfile( logger, getDateTimeString() + ": " + uriTable, false, false );
        }
        else
        {
          // The response file is opened before the argument check, so a rejected call still
          // truncates it.
          if( pkg.trace )
          pkg.getTracer().write( this, "putPostRequest", "logDir is null !!!" );
        }

        // Delete previous and open a new response file
        if( fileOut != null )
        writerResponseFile = new BufferedWriter( new FileWriter( fileDir + fileOut, false ) );

        // Id field and file are needed
        if( idField == null || fileIn == null )
        {
          String  s = null;

          if( idField == null )
          s = "PUTPOST-Request not sent: id field expected!";
          else
          s = "PUTPOST-Request not sent: file name expected!";

          if( pkg.trace )
          pkg.getTracer().write( this, "putPostRequest", s );

          writeToLogfile( logger, s, true, true );

          close( client, response, reader, writerResponseFile, logger, loggerFeature, streamHandler );

          throw new Exception( s );
        }

        // Create the Jersey client.
        client = getJerseyHTTPSClient( new ClientConfig() );

        // Register Authentication feature
        client.register( getHttpAuthenticationFeature() );

        if( logDir != null )
        {
          if( isLogger )
          {
            // The REST communication is additionally logged into a file.
            loggerFeature = Logger.getLogger( this.getClass().getName() );

            // Do not print to console (parent).
            loggerFeature.setUseParentHandlers( false );

            // Streams to the logfile (no rotation).
            streamHandler = new StreamHandler( new FileOutputStream( logDir + "REST_PUTPOST_2" + ".log", true ), new SimpleFormatter() );

            loggerFeature.addHandler( streamHandler );

            // Logging Feature with a maximum size of the entity.
            client.register( new LoggingFeature( loggerFeature, Level.INFO, null, maxEntitySize ) );
          }
        }

        String  className         = "perform.rest.tables." + uriTable + "." + table;

        String  classNameResponse = "perform.rest.tables.response.response";

        String  classNameStatus   = "perform.rest.tables.status.status";

        if( !classExists( className ) )
        {
          String  s = "PUTPOST-Request failed: Class does not exist: " + className;

          if( pkg.trace )
          pkg.getTracer().write( this, "putPostRequest", s );

          writeToLogfile( logger, s, true, true );

          close( client, response, reader, writerResponseFile, logger, loggerFeature, streamHandler );

          throw new Exception( s );
        }

        if( !classExists( classNameResponse ) )
        {
          String  s = "PUTPOST-Request failed: Class does not exist: " + classNameResponse;

          if( pkg.trace )
          pkg.getTracer().write( this, "putPostRequest", s );

          writeToLogfile( logger, s, true, true );

          close( client, response, reader, writerResponseFile, logger, loggerFeature, streamHandler );

          throw new Exception( s );
        }

        if( !classExists( classNameStatus ) )
        {
          String  s = "PUTPOST-Request failed: Class does not exist: " + classNameStatus;

          if( pkg.trace )
          pkg.getTracer().write( this, "putPostRequest", s );

          writeToLogfile( logger, s, true, true );

          close( client, response, reader, writerResponseFile, logger, loggerFeature, streamHandler );

          throw new Exception( s );
        }

        // Object that represents table dataset.
        Object      ed                  = Class.forName( className ).newInstance();

        // status response is used for the GET request
        Class       clazzStatus         = Class.forName( classNameStatus );

        String              le                 = null;
        String              isoLe              = null;
        ArrayList           list               = null;

        String              eloqstr            = null;

        // needed to write response String to a file
        String              responseString     = null;

        // PUT/POST response object.
        Object              response_ed        = null;

        Object[]            result             = null;

        // flag that indicates whether the GET returned a 2xx status
        boolean             isGetOk            = false;


        reader = new BufferedReader( new InputStreamReader( new FileInputStream( fileDir + fileIn ) ) );

        while( ( le = reader.readLine() ) != null ) 
        {
          if( le.trim().length() <= 0 )
          continue;

          numEntries++;

          // Clear data object to ensure that it has no old data in it.
          callMethodGenerically( ed, "setClear", null, null );

          isoLe = Conversions.hpRoman8ToIso( le );

          if( pkg.trace )
          pkg.getTracer().write( this, "putPostRequest", "read line: " + '\n' + "  " + isoLe );

          // separator is a tab
          list = split2List( isoLe, '\t' );

          Collections.sort( list, new StringNumberComparator() );

          uniqueIdFieldNameValue = null;

          result = (Object[])callMethodGenerically( ed, "fromCaldadexString", "java.util.ArrayList", list );

          if( result == null )
          {
            String errorMessage = "PUTPOST-Request failed: fromCaldadexString" + '\n' +
                                  "  return value is null" + '\n' +
                                  "  " + isoLe;
            if( pkg.trace )
            pkg.getTracer().write( this, "putPostRequest", errorMessage );

            writeToLogfile( logger, errorMessage, true, true );

            if( fileOut != null )
            {
              errorMessage = "Request failed: fromCaldadexString: return value is null";

              writeToResponsefile( writerResponseFile, generateResponseToEloqString( "PUTPOST", errorMessage, null, list, idField ), false );
            }

            close( client, response, reader, writerResponseFile, logger, loggerFeature, streamHandler );

            throw new Exception( errorMessage );
          }

          if( !( (Boolean)result[0] ).booleanValue() )
          {
            String errorMessage = "PUTPOST-Request failed: fromCaldadexString" + '\n' +
                                  "  " + result[0] + '\n' +
                                  "  " + result[1] + '\n' +
                                  "  " + result[2] + '\n' +
                                  "  " + isoLe;
            if( pkg.trace )
            pkg.getTracer().write( this, "putPostRequest", errorMessage );

            writeToLogfile( logger, errorMessage, true, true );

            if( fileOut != null )
            {
              errorMessage = "Request failed: fromCaldadexString";

              writeToResponsefile( writerResponseFile, generateResponseToEloqString( "PUTPOST", errorMessage, null, list, idField ), false );
            }

            close( client, response, reader, writerResponseFile, logger, loggerFeature, streamHandler );

            throw new Exception( errorMessage );
          }

          // Always get value of ID field
          ArrayList     values = new ArrayList();

          values.add( idField );

          result = (Object[])callMethodGenerically( ed, "getAttributeValue", "java.util.ArrayList", values );

          idValue = ( result[1] == null ) ? "null" : result[1].toString();

          if( uniqueIdFieldName != null )
          {
            values = new ArrayList();

            values.add( uniqueIdFieldName );

            result = (Object[])callMethodGenerically( ed, "getAttributeValue", "java.util.ArrayList", values );

            uniqueIdFieldNameValue = uniqueIdFieldName + ":" + ( result[1] == null ? "null" : result[1].toString() );
          }

          WebTarget webTarget = null;

          if( idValue == null )
          {
            String errorMessage = "PUTPOST-Request failed: id field is null" + '\n' +
                                  "  id field:       " + idField;

            if( pkg.trace )
            pkg.getTracer().write( this, "putPostRequest", errorMessage );

            writeToLogfile( logger, errorMessage, true, true );

            if( fileOut != null )
            {
              errorMessage = "Request failed: id field is null";

              writeToResponsefile( writerResponseFile, generateResponseToEloqString( "PUTPOST", errorMessage, null, list, idField ), false );
            }

            close( client, response, reader, writerResponseFile, logger, loggerFeature, streamHandler );

            throw new Exception( errorMessage );
          }

          // Check if resource with ID exists.
          webTarget = client.target( baseUri ).path( uriTable ).path( idValue );

          if( useNumberAsId )
          {
            webTarget = webTarget.queryParam( "useNumberAsId", true );
          }

          if( logFlag > FLAG_ERROR )
          {
            writeToLogfile( logger, "GET: " + webTarget.getUri().toString(), true, false );
          }

          if( pkg.trace )
          pkg.getTracer().write( this, "putPostRequest", "GET-URI: " + webTarget.getUri().toString() );

          response = getRequest( webTarget ).buildGet().invoke();

          // The status body is read before the status code is checked, so an unexpected body
          // aborts the run even when the resource is missing.
          Object status_ed = response.readEntity( clazzStatus );

          int status = response.getStatus();

          isGetOk = false;

          // Any 2xx counts as an existing resource, even when success is false or null, so that
          // case still leads to a PUT. Only non-2xx leads to a POST.
          if( status >= HttpURLConnection.HTTP_OK && status < HttpURLConnection.HTTP_MULT_CHOICE )
          {
            success = (Boolean)callMethodGenerically( status_ed, "getSuccess", null, null );

            if( success == null || !success.booleanValue() )
            {
              String errorMessage = "PUTPOST-Request Warning (GET): success: " + String.valueOf( success ) + " - " + status + " - " + response.getStatusInfo().toString();

              if( pkg.trace )
              pkg.getTracer().write( this, "putPostRequest", errorMessage );

              writeToLogfile( logger, errorMessage, true, false );

              writeToLogfile( logger, "PUTPOST-Request Status (GET): " + status + " - " + response.getStatusInfo().toString(), true, false );

              if( logFlag >= FLAG_DEBUG )
              {
                String  getResponseString = (String)callMethodGenerically( status_ed, "getMessage", null, null );

                writeToLogfile( logger, "GET: " + getResponseString, true, false );
              }
            }

            // A 2xx status is taken as existing resource.
            isGetOk = true;
          }

          String s1               = null;
          String method           = null;

          Invocation invocation   = null;

          if( isGetOk )
          {
            method      = "PUT";

            String  json     = (String)callMethodGenerically( ed, "toString", "java.lang.String", "PUT" );

            invocation = getRequest( webTarget ).buildPut( Entity.entity( json, MediaType.APPLICATION_JSON ) );

            if( logFlag > FLAG_ERROR )
            {
              writeToLogfile( logger, "PUT: " + webTarget.getUri().toString(), true, false );
            }

            if( pkg.trace )
            pkg.getTracer().write( this, "putPostRequest", "PUT-URI: " + webTarget.getUri().toString() );

            if( logFlag >= FLAG_DEBUG )
            {
              writeToLogfile( logger, mkReadableJson( new StringBuilder( json ) ), true, false );
            }
          }
          else
          {
            method      = "POST";

            String json = (String)callMethodGenerically( ed, "toString", "java.lang.String", "POST" );

            // POST URI.
            webTarget = client.target( baseUri ).path( uriTable );

            invocation = getRequest( webTarget ).buildPost( Entity.entity( json, MediaType.APPLICATION_JSON ) );

            if( logFlag > FLAG_ERROR )
            {
              writeToLogfile( logger, "POST: " + webTarget.getUri().toString(), true, false );
            }

            if( pkg.trace )
            pkg.getTracer().write( this, "putPostRequest", "POST-URI: " + webTarget.getUri().toString() );

            if( logFlag >= FLAG_DEBUG )
            {
              writeToLogfile( logger, mkReadableJson( new StringBuilder( json ) ), true, false );
            }
          }

          // Sending the PUT or POST request.
          response = invocation.invoke();

          status = response.getStatus();

          if( status >= HttpURLConnection.HTTP_OK && status < HttpURLConnection.HTTP_MULT_CHOICE )
          {
            String  s      = method + "-Request successful: " + status + " - " + response.getStatusInfo().toString();

            if( pkg.trace )
            pkg.getTracer().write( this, "putPostRequest", s );

            if( logFlag >= FLAG_DEBUG )
            {
              writeToLogfile( logger, webTarget.getUri().toString(), true, false );
            }

            // Response body is empty ?
            if( !response.hasEntity() )
            {
              s1 = "Response could not be captured";

              if( pkg.trace )
              pkg.getTracer().write( this, "putPostRequest", s1 );

              if( logFlag >= FLAG_DEBUG )
              {
                writeToLogfile( logger,  method + ": " + s1, true, false );
              }

              if( fileOut != null )
              {
                writeToResponsefile( writerResponseFile, generateResponseToEloqString( method, s1, null, list, uniqueIdFieldName ), true );
              }
            }
            else
            {
              response_ed = response.readEntity( Class.forName( classNameResponse ) );

              if( response_ed == null )
              {
                String response_string  = readEntityString( response );

                if( pkg.trace )
                pkg.getTracer().write( this, "putPostRequest", method + "-Response: " + response_string );

                if( logFlag >= FLAG_DEBUG )
                {
                  writeToLogfile( logger, method + "-Response: " + response_string, true, false );
                }

                if( fileOut != null )
                {
                  s1 = "Response could not be captured";

                  writeToResponsefile( writerResponseFile, generateResponseToEloqString( method, s1, null, list, idField ), true );
                }
              }
              else
              {
                success = (Boolean)callMethodGenerically( response_ed, "getSuccess", null, null );

                if( success != null )
                {
                  if( !success.booleanValue() )
                  {
                    s1 = "PUTPOST-Request failed: success: false";

                    if( pkg.trace )
                    pkg.getTracer().write( this, "putPostRequest", s1 );

                    // Without URI logging the failure could not be associated with a request.
                    if( logFlag == FLAG_ERROR )
                    writeToLogfile( logger, method + ": " + webTarget.getUri().toString(), true, false );

                    writeToLogfile( logger, s1, true, false );
                    s1 = "Continue transmission with next record...";

                    if( pkg.trace )
                    pkg.getTracer().write( this, "putPostRequest", s1 );

                    writeToLogfile( logger, s1, true, false );

                    if( fileOut != null )
                    {
                      s1 = "Request failed: success: false";

                      writeToResponsefile( writerResponseFile, generateResponseToEloqString( method, s1, null, list, idField ), true );
                    }

                    failed = true;

                    numFailed++;
                  }
                  else
                  {
                    if( logFlag >= FLAG_DEBUG )
                    {
                      eloqstr = (String)callMethodGenerically( response_ed, "toString", null, null );

                      writeToLogfile( logger, mkReadableJson( new StringBuilder( eloqstr ) ), true, false );
                    }

                    if( fileOut != null )
                    {
                      responseString = (String)callMethodGenerically( response_ed, "toCaldadexString", null, null );

                      // optionally prepend uniqueIdField 
                      if( uniqueIdFieldName != null )
                      {
                        if( uniqueIdFieldNameValue == null )
                        uniqueIdFieldNameValue = uniqueIdFieldName + ":" + "null";

                        responseString = uniqueIdFieldNameValue + '\t' + responseString;
                      }

                      writeToResponsefile( writerResponseFile, generateResponseToEloqString( method, null, responseString, null, null ), true );
                    }
                  }
                }
                else
                {
                  s1 = "PUTPOST-Request Warning: success: null";

                  if( pkg.trace )
                  pkg.getTracer().write( this, "putPostRequest", s1 );

                  if( logFlag > FLAG_ERROR )
                  writeToLogfile( logger, s1, true, false );

                  if( logFlag >= FLAG_DEBUG )
                  {
                    eloqstr = (String)callMethodGenerically( response_ed, "toString", null, null );

                    writeToLogfile( logger, mkReadableJson( new StringBuilder( eloqstr ) ), true, false );
                  }

                  if( fileOut != null )
                  {
                    responseString = (String)callMethodGenerically( response_ed, "toCaldadexString", null, null );

                    if( uniqueIdFieldName != null )
                    {
                      if( uniqueIdFieldNameValue == null )
                      uniqueIdFieldNameValue = uniqueIdFieldName + ":" + "null";

                      responseString = uniqueIdFieldNameValue + '\t' + responseString;
                    }

                    writeToResponsefile( writerResponseFile, generateResponseToEloqString( method, null, responseString, null, null ), true );
                  }
                }
              } // If Response could be read
            } // If Response has an entity
          }
          else
          {
            String errorMessage = method + "-Request failed: " + status + " - " + response.getStatusInfo().toString();

            if( pkg.trace )
            pkg.getTracer().write( this, "putPostRequest", errorMessage );

            // Without URI logging the failure could not be associated with a request.
            if( logFlag == FLAG_ERROR )
            {
              if( isGetOk )
              writeToLogfile( logger, method + ": " + webTarget.getUri().toString(), true, false );
              else
              writeToLogfile( logger, method + ": " + webTarget.getUri().toString() + " -> " + idValue, true, false );
            }

            writeToLogfile( logger, errorMessage, true, false );
            errorMessage = "Continue transmission with next record...";

            if( pkg.trace )
            pkg.getTracer().write( this, "putPostRequest", errorMessage );

            writeToLogfile( logger, errorMessage, true, false );

            if( fileOut != null )
            {
              errorMessage = "Request failed: " + status + " - " + response.getStatusInfo().toString();

              writeToResponsefile( writerResponseFile, generateResponseToEloqString( method, errorMessage, null, list, idField ), true );
            }

            failed = true;

            numFailed++;

          } // If HTTP status OK

        } // If more entries in file

        try
        {
          callMethodGenerically( ed, "setClear", null, null );

          ed = null;

        } catch( Throwable t2 )
        {
        }

        try
        {
          callMethodGenerically( response_ed, "setClear", null, null );

          response_ed = null;

        } catch( Throwable t2 )
        {
        }

      }
      catch( Throwable t )
      {
        if( pkg.trace )
        pkg.getTracer().write( this, "putPostRequest", PString.getStackTrace( t ) );

        writeToLogfile( logger, t.toString(), true, true );

        close( client, response, reader, writerResponseFile, logger, loggerFeature, streamHandler );

        throw new Exception( "PUTPOST-Request failed: " + t.toString() );
      }

      if( pkg.trace )
      pkg.getTracer().write( this, "putPostRequest", "exited" );

      if( failed )
      {
        writeToLogfile( logger, "Warning: " + numFailed + " of " + numEntries + " records could not be transferred successfully !", true, false );
      }
      else
      {
        writeToLogfile( logger, numEntries + " records successfully transferred", true, false );
      }

      writeToLogfile( logger, null, true, true );

      close( client, response, reader, writerResponseFile, logger, loggerFeature, streamHandler );

      return !failed;
    }

    /**
     * Performs DELETE request.
     * @param  table         name of the table
     * @param  id            value of the ID field 
     * @throws               Throwable error is thrown
     */
    public void deleteRequest( String table, String id  ) throws Throwable
    {
      if( pkg.trace )
      pkg.getTracer().write( this, "deleteRequest", "entered" + '\n' +
                             "  table: " + table + '\n' +
                             "  id:    " + id );

      Client                              client         = null;

      Response                            response       = null;

      String                              uriTable       = null;

      // Writes a log file for each REST method.
      BufferedWriter                      logger              = null;

      // Not opened by this method.
      BufferedWriter                      writerResponseFile  = null;

      // Writes JAX-RS request to log file (incl. headers, media type, and entity
      // if available).
      StreamHandler                       streamHandler  = null;
      Logger                              loggerFeature  = null;


      try
      {
        // Get URI table name
        uriTable = getUriTableName( table );


        // Open REST logfile
        if( logDir != null )
        {
          logger = new BufferedWriter( new FileWriter( logDir+ "REST_DELETE" + ".log", true ) );

          // Only for easier indexing of methods in the logfile.
          writeToLogfile( logger, getDateTimeString() + ": " + uriTable, false, false );
        }

        // ID is needed for DELETE
        if( id == null )
        {
          String  s = "DELETE-Request not sent: 'id' expected";

          if( pkg.trace )
          pkg.getTracer().write( this, "deleteRequest", s );

          writeToLogfile( logger, s, true, false );

          // The id column is left empty because the id is null here.
          writeToLogfile( logger, "  baseUri: " + baseUri + '\n' +
                          "  table:   " + table + '\n' +
                          "  id:      ", true, true );

          close( client, response, writerResponseFile, logger, loggerFeature, streamHandler );

          throw new Exception( s );
        }

        // Create the Jersey client.
        client = getJerseyHTTPSClient( new ClientConfig() );

        // Register Authentication feature
        client.register( getHttpAuthenticationFeature() );

        if( logDir != null )
        {
          if( isLogger )
          {
            // The REST communication is additionally logged into a file.
            loggerFeature = Logger.getLogger( this.getClass().getName() );

            // Do not print to console (parent).
            loggerFeature.setUseParentHandlers( false );

            // Streams to the logfile (no rotation).
            streamHandler = new StreamHandler( new FileOutputStream( logDir + "REST_DELETE_2" + ".log", true ), new SimpleFormatter() );

            loggerFeature.addHandler( streamHandler );

            // Logging Feature with a maximum size of the entity.
            client.register( new LoggingFeature( loggerFeature, Level.INFO, null, maxEntitySize ) );
          }
        }

        // Set URI.
        WebTarget webTarget;

        // Because of the null check above, id is never null here, so the else branch is not
        // reached.
        if( id != null )
        webTarget = client.target( baseUri ).path( uriTable ).path( id );
        else
        webTarget = client.target( baseUri ).path( uriTable );

        if( logFlag > FLAG_ERROR )
        {
          writeToLogfile( logger, webTarget.getUri().toString(), true, false );
        }

        if( pkg.trace )
        pkg.getTracer().write( this, "deleteRequest", "URI: " + webTarget.getUri().toString() );

        Invocation.Builder invocationBuilder = getRequest( webTarget );

        // Sending the DELETE request.
        response = invocationBuilder.buildDelete().invoke();

        int status = response.getStatus();

        if( status < HttpURLConnection.HTTP_OK || status >= HttpURLConnection.HTTP_MULT_CHOICE )
        {
          String  s      = "DELETE-Request failed: " + status;

          if( pkg.trace )
          pkg.getTracer().write( this, "deleteRequest", s );

          writeToLogfile( logger, s, true, false );

          writeToLogfile( logger, "  baseUri: " + baseUri + '\n' +
                          "  table:   " + table + '\n' +
                          "  id:      " + id, true, true );

          close( client, response, writerResponseFile, logger, loggerFeature, streamHandler );

          throw new Exception( s );
        }

        // This request returns a String.
        String      respString = (String)response.readEntity( String.class );

        String      s          = "DELETE-Response: " + respString;

        if( pkg.trace )
        pkg.getTracer().write( this, "deleteRequest", s );

        if( logFlag >= FLAG_DEBUG )
        {
          writeToLogfile( logger, mkReadableJson( new StringBuilder( s ) ), true, false );
        }

      }
      catch( Throwable t )
      {
        if( pkg.trace )
        pkg.getTracer().write( this, "deleteRequest", PString.getStackTrace( t ) );

        writeToLogfile( logger, t.toString(), true, true );

        close( client, response, writerResponseFile, logger, loggerFeature, streamHandler );

        throw new Exception( "DELETE-Request failed: " + t.toString() );
      }

      if( pkg.trace )
      pkg.getTracer().write( this, "deleteRequest", "exited" );

      writeToLogfile( logger, null, true, true );

      close( client, response, writerResponseFile, logger, loggerFeature, streamHandler );
    }

    /**
     * Reads records from a file, performs a GET for the ID of each record and deletes
     * the resource by the ID returned in 'data.id' of the GET response.
     * @param  table             name of table
     * @param  idField           name of ID field in the provided data (if null request will
     *                           not be sent and an exception will be thrown)
     * @param  useNumberAsId     value of the request parameter useNumberAsId 
     *                           (if true this parameter will be sent with the GET request)
     * @param  fileIn            name of file to read data from (if null request will
     *                           not be sent and an exception will be thrown)
     * @param  fileOut           name of file where data will be written to (if null no data will be 
     *                           written to a file)
     * @param  statusField       optional name of a field of the GET response whose value
     *                           is added to each response line
     * @return                   Boolean that indicates if it has been deleted for all rows or not
     * @throws                   Throwable error is thrown
     * @see                      #deleteRequest
     */
    public boolean getDeleteRequest( String table, String idField, boolean useNumberAsId, String fileIn, String fileOut, String statusField  ) throws Throwable
    {
      if( pkg.trace )
      pkg.getTracer().write( this, "getDeleteRequest", "entered" + '\n' +
                             "  table:             " + table + '\n' +
                             "  idField:           " + idField + '\n' +
                             "  useNumberAsId:     " + useNumberAsId + '\n' +
                             "  fileIn:            " + fileDir + fileIn + '\n' +
                             "  fileResponse:      " + fileDir + fileOut + '\n' +
                             "  responseFieldName: " + statusField );


      Client                              client         = null;

      Response                            response       = null;

      String                              uriTable       = null;

      // Writes a log file for each REST method.
      BufferedWriter                      logger              = null;

      // Response file.
      BufferedWriter                      writerResponseFile  = null;

      // Reads Strings from tab separated table file.
      BufferedReader                      reader         = null;

      // Writes JAX-RS request to log file (incl. headers, media type, and entity
      // if available).
      StreamHandler                       streamHandler  = null;
      Logger                              loggerFeature  = null;

      // Set to true if at least one entry has not been performed successfully.
      boolean                             failed         = false;

      Boolean                             success        = null;

      // Number of table entries and number of table entries failed.
      long                                numEntries     = 0L;
      long                                numFailed      = 0L;


      try
      {
        // Get URI table name
        uriTable = getUriTableName( table );

        // Field of the GET response that holds the ID of the resource to delete.
        String              diIdField        = "data.id";

        // Open REST logfile
        if( logDir != null )
        {
          logger = new BufferedWriter( new FileWriter( logDir+ "REST_GETDELETE" + ".log", true ) );

          // Only for easier indexing of methods in the logfile.
          writeToLogfile( logger, getDateTimeString() + ": " + uriTable, false, false );
        }
        else
        {
          if( pkg.trace )
          pkg.getTracer().write( this, "getDeleteRequest", "logDir is null !!!" );
        }

        // Delete previous and open a new response file
        if( fileOut != null )
        writerResponseFile = new BufferedWriter( new FileWriter( fileDir + fileOut, false ) );

        // Id field and file are needed
        if( idField == null || fileIn == null )
        {
          String  s = null;

          if( idField == null )
          s = "GETDELETE-Request not sent: id field expected!";
          else
          s = "GETDELETE-Request not sent: file name expected!";

          if( pkg.trace )
          pkg.getTracer().write( this, "getDeleteRequest", s );

          writeToLogfile( logger, s, true, true );

          close( client, response, reader, writerResponseFile, logger, loggerFeature, streamHandler );

          throw new Exception( s );
        }

        // Create the Jersey client.
        client = getJerseyHTTPSClient( new ClientConfig() );

        // Register Authentication feature
        client.register( getHttpAuthenticationFeature() );

        if( logDir != null )
        {
          if( isLogger )
          {
            // The REST communication is additionally logged into a file.
            loggerFeature = Logger.getLogger( this.getClass().getName() );

            // Do not print to console (parent).
            loggerFeature.setUseParentHandlers( false );

            // Streams to the logfile (no rotation).
            streamHandler = new StreamHandler( new FileOutputStream( logDir + "REST_GETDELETE_2" + ".log", true ), new SimpleFormatter() );

            loggerFeature.addHandler( streamHandler );

            // Logging Feature with a maximum size of the entity.
            client.register( new LoggingFeature( loggerFeature, Level.INFO, null, maxEntitySize ) );
          }
        }

        String  className         = "perform.rest.tables." + uriTable + "." + table;

        String  classNameResponse = "perform.rest.tables.response.response";

        if( !classExists( className ) )
        {
          String  s = "GETDELETE-Request failed: Class does not exist: " + className;

          if( pkg.trace )
          pkg.getTracer().write( this, "getDeleteRequest", s );

          writeToLogfile( logger, s, true, true );

          close( client, response, reader, writerResponseFile, logger, loggerFeature, streamHandler );

          throw new Exception( s );
        }

        if( !classExists( classNameResponse ) )
        {
          String  s = "GETDELETE-Request failed: Class does not exist: " + classNameResponse;

          if( pkg.trace )
          pkg.getTracer().write( this, "getDeleteRequest", s );

          writeToLogfile( logger, s, true, true );

          close( client, response, reader, writerResponseFile, logger, loggerFeature, streamHandler );

          throw new Exception( s );
        }

        Object      ed                 = Class.forName( className ).newInstance();

        // Class of the GET response.
        Class       clazz             = Class.forName( className );

        // GET response object.
        Object             re                 = null;

        // DELETE response object.
        Object             response_ed        = null;

        String              le                 = null;
        String              isoLe              = null;
        ArrayList           list               = null;

        String              eloqstr       = null;

        // needed to write response String to a file
        String              responseString = null;

        Object[]            result             = null;

        // flag that indicates whether the GET returned a 2xx status
        boolean             isGetOk            = false;

        String              s1           = null;
        String              idValue      = null;

        // value of the status field ("name:value")
        String              statusFieldValue = null;

        reader = new BufferedReader( new InputStreamReader( new FileInputStream( fileDir + fileIn ) ) );

        while( ( le = reader.readLine() ) != null ) 
        {
          if( le.trim().length() <= 0 )
          continue;

          numEntries++;

          // Clear data object to ensure that it has no old data in it.
          callMethodGenerically( ed, "setClear", null, null );

          isoLe = Conversions.hpRoman8ToIso( le );

          if( pkg.trace )
          pkg.getTracer().write( this, "getDeleteRequest", "read line: " + '\n' + "  " + isoLe );

          // separator is a tab
          list = split2List( isoLe, '\t' );

          Collections.sort( list, new StringNumberComparator() );

          statusFieldValue = null;

          result = (Object[])callMethodGenerically( ed, "fromCaldadexString", "java.util.ArrayList", list );

          if( result == null )
          {
            String errorMessage = "GETDELETE-Request failed: fromCaldadexString" + '\n' +
                                  "  return value is null" + '\n' +
                                  "  " + isoLe;
            if( pkg.trace )
            pkg.getTracer().write( this, "getDeleteRequest", errorMessage );

            writeToLogfile( logger, errorMessage, true, true );

            if( fileOut != null )
            {
              errorMessage = "Request failed: fromCaldadexString: return value is null";

              writeToResponsefile( writerResponseFile, generateResponseToEloqString( "GETDELETE", errorMessage, null, list, idField ), false );
            }

            close( client, response, reader, writerResponseFile, logger, loggerFeature, streamHandler );

            throw new Exception( errorMessage );
          }

          if( !( (Boolean)result[0] ).booleanValue() )
          {
            String errorMessage = "GETDELETE-Request failed: fromCaldadexString" + '\n' +
                                  "  " + result[0] + '\n' +
                                  "  " + result[1] + '\n' +
                                  "  " + result[2] + '\n' +
                                  "  " + isoLe;
            if( pkg.trace )
            pkg.getTracer().write( this, "getDeleteRequest", errorMessage );

            writeToLogfile( logger, errorMessage, true, true );

            if( fileOut != null )
            {
              errorMessage = "Request failed: fromCaldadexString";

              writeToResponsefile( writerResponseFile, generateResponseToEloqString( "GETDELETE", errorMessage, null, list, idField ), false );
            }

            close( client, response, reader, writerResponseFile, logger, loggerFeature, streamHandler );

            throw new Exception( errorMessage );
          }

          // Always get value of ID field
          ArrayList     values = new ArrayList();

          values.add( idField );

          result = (Object[])callMethodGenerically( ed, "getAttributeValue", "java.util.ArrayList", values );

          idValue = ( result[1] == null ) ? "null" : result[1].toString();

          if( idValue == null )
          {
            String errorMessage = "GETDELETE-Request failed: id field is null" + '\n' +
                                  "  id field:       " + idField;

            if( pkg.trace )
            pkg.getTracer().write( this, "getDeletetRequest", errorMessage );

            writeToLogfile( logger, errorMessage, true, true );

            if( fileOut != null )
            {
              errorMessage = "Request failed: id field is null";

              writeToResponsefile( writerResponseFile, generateResponseToEloqString( "GETDELETE", errorMessage, null, list, idField ), false );
            }

            close( client, response, reader, writerResponseFile, logger, loggerFeature, streamHandler );

            throw new Exception( errorMessage );
          }

          // GET the resource by ID.
          WebTarget webTarget = client.target( baseUri ).path( uriTable ).path( idValue );

          if( useNumberAsId )
          webTarget = webTarget.queryParam( "useNumberAsId", true );

          if( logFlag > FLAG_ERROR )
          writeToLogfile( logger, "GET: " + webTarget.getUri().toString(), true, false );

          if( pkg.trace )
          pkg.getTracer().write( this, "getDeleteRequest", "GET-URI: " + webTarget.getUri().toString() );

          response = getRequest( webTarget ).buildGet().invoke();

          // The previous GET object is cleared before the next read, so values from the last
          // record cannot leak into this one.
          if( re != null )
          {
            callMethodGenerically( re, "setClear", null, null );

            re = null;
          }

          re = response.readEntity( clazz );

          int status = response.getStatus();

          isGetOk = false;

          if( status >= HttpURLConnection.HTTP_OK && status < HttpURLConnection.HTTP_MULT_CHOICE )
          {
            success = (Boolean)callMethodGenerically( re, "getSuccess", null, null );

            if( success != null && success.booleanValue() )
            {
              if( statusField != null )
              {
                values = new ArrayList();

                values.add( statusField );

                result = (Object[])callMethodGenerically( re, "getAttributeValue", "java.util.ArrayList", values );

                statusFieldValue = statusField + ":" + ( result[1] == null ? "null" : result[1].toString() );
              }
            }
            else
            {
              String errorMessage = "GETDELETE-Request Warning (GET): success: " + String.valueOf( success ) + " - " + status + " - " + response.getStatusInfo().toString();

              if( pkg.trace )
              pkg.getTracer().write( this, "getDeleteRequest", errorMessage );

              writeToLogfile( logger, errorMessage, true, false );

              writeToLogfile( logger, "GETDELETE-Request Status (GET): " + status + " - " + response.getStatusInfo().toString(), true, false );

              if( logFlag >= FLAG_DEBUG )
              {
                String  getResponseString = (String)callMethodGenerically( re, "toString", null, null );

                writeToLogfile( logger, mkReadableJson( new StringBuilder( getResponseString ) ), true, false );
              }
            }

            // A 2xx status is taken as existing resource.
            isGetOk = true;
          }

          // Unlike the PUT methods, a non-2xx GET or a missing data.id throws and stops the whole
          // file.
          if( isGetOk )
          {
            // ID of the resource returned by GET.
            values = new ArrayList();

            values.add( diIdField );

            Object[] idResult = (Object[])callMethodGenerically( re, "getAttributeValue", "java.util.ArrayList", values );

            if( idResult[1] != null )
            {
              String deleteId = idResult[1].toString();

              WebTarget webTargetDelete = client.target( baseUri ).path( uriTable ).path( deleteId );

              if( logFlag > FLAG_ERROR )
              writeToLogfile( logger, "DELETE: " + webTargetDelete.getUri().toString(), true, false );

              if( pkg.trace )
              pkg.getTracer().write( this, "getDeleteRequest", "DELETE-URI: " + webTargetDelete.getUri().toString() );

              // Sending the DELETE request.
              response = getRequest( webTargetDelete ).buildDelete().invoke();

              int statusDelete = response.getStatus();

              if( statusDelete >= HttpURLConnection.HTTP_OK && statusDelete < HttpURLConnection.HTTP_MULT_CHOICE )
              {
                response_ed = response.readEntity( Class.forName( classNameResponse ) );

                if( response_ed == null )
                {
                  String response_string  = readEntityString( response );

                  String s = "GETDELETE-Response: " + response_string;

                  s1 = mkReadableJson( new StringBuilder( s ) );

                  if( pkg.trace )
                  pkg.getTracer().write( this, "getDeleteRequest", s1 );

                  if( logFlag >= FLAG_DEBUG )
                  {
                    writeToLogfile( logger, s1, true, false );
                  }

                  if( fileOut != null )
                  {
                    writeToResponsefile( writerResponseFile, generateResponseToEloqString( "DELETE", "Response could not be captured", null, list, idField ), true );
                  }
                }
                else
                {
                  success = (Boolean)callMethodGenerically( response_ed, "getSuccess", null, null );

                  if( success != null )
                  {
                    if( !success.booleanValue() )
                    {
                      s1 = "GETDELETE-Request failed: success: false";

                      if( pkg.trace )
                      pkg.getTracer().write( this, "getDeletetRequest", s1 );

                      // Without URI logging the failure could not be associated with a request.
                      if( logFlag == FLAG_ERROR )
                      writeToLogfile( logger, "DELETE: " + webTargetDelete.getUri().toString(), true, false );

                      writeToLogfile( logger, s1, true, false );
                      s1 = "Continue transmission with next record...";

                      if( pkg.trace )
                      pkg.getTracer().write( this, "getDeleteRequest", s1 );

                      writeToLogfile( logger, s1, true, false );

                      if( fileOut != null )
                      {
                        s1 = "Request failed: success: false";

                        writeToResponsefile( writerResponseFile, generateResponseToEloqString( "DELETE", s1, null, list, idField ), true );
                      }

                      failed = true;

                      numFailed++;
                    }
                    else
                    {
                      if( logFlag >= FLAG_DEBUG )
                      {
                        eloqstr = (String)callMethodGenerically( response_ed, "toString", null, null );

                        writeToLogfile( logger, mkReadableJson( new StringBuilder( eloqstr ) ), true, false );
                      }

                      if( fileOut != null )
                      {
                        responseString = (String)callMethodGenerically( response_ed, "toCaldadexString", null, null );

                        // Add the deleted ID if the DELETE response does not provide it.
                        if( responseString.indexOf( diIdField ) == -1 )
                        responseString = diIdField + ":" + deleteId + '\t' + responseString;

                        // The status field is skipped when it is data.id itself, so the ID column
                        // is not duplicated.
                        if( statusField != null && !statusField.equals( diIdField ) )
                        {
                          if( statusFieldValue == null )
                          statusFieldValue = statusField + ":" + "null";

                          responseString = statusFieldValue + '\t' + responseString;
                        }

                        writeToResponsefile( writerResponseFile, generateResponseToEloqString( "DELETE", null, responseString, null, null ), true );
                      }
                    }
                  }
                  else
                  {
                    s1 = "GETDELETE-Request Warning: success: null";

                    if( pkg.trace )
                    pkg.getTracer().write( this, "getDeletetRequest", s1 );

                    if( logFlag > FLAG_ERROR )
                    writeToLogfile( logger, s1, true, false );

                    if( logFlag >= FLAG_DEBUG )
                    {
                      eloqstr = (String)callMethodGenerically( response_ed, "toString", null, null );

                      writeToLogfile( logger, mkReadableJson( new StringBuilder( eloqstr ) ), true, false );
                    }

                    if( fileOut != null )
                    {
                      responseString = (String)callMethodGenerically( response_ed, "toCaldadexString", null, null );

                      // Add the deleted ID if the DELETE response does not provide it.
                      if( responseString.indexOf( diIdField ) == -1 )
                      responseString = diIdField + ":" + deleteId + '\t' + responseString;

                      if( statusField != null && !statusField.equals( diIdField ) )
                      {
                        if( statusFieldValue == null )
                        statusFieldValue = statusField + ":" + "null";

                        responseString = statusFieldValue + '\t' + responseString;
                      }

                      writeToResponsefile( writerResponseFile, generateResponseToEloqString( "DELETE", null, responseString, null, null ), true );
                    }
                  }
                } // If DELETE-Response could be read
              }
              else
              {
                s1 = "GETDELETE-Request failed: " + statusDelete + " - " + response.getStatusInfo().toString();

                if( pkg.trace )
                pkg.getTracer().write( this, "getDeleteRequest", s1 );

                // Without URI logging the failure could not be associated with a request.
                if( logFlag == FLAG_ERROR )
                writeToLogfile( logger, "DELETE: " + webTargetDelete.getUri().toString(), true, false );

                writeToLogfile( logger, s1, true, false );
                s1 = "Continue transmission with next record...";

                if( pkg.trace )
                pkg.getTracer().write( this, "getDeletetRequest", s1 );

                writeToLogfile( logger, s1, true, false );

                if( fileOut != null )
                {
                  s1 = "Request failed: " + statusDelete + " - " + response.getStatusInfo().toString();

                  writeToResponsefile( writerResponseFile, generateResponseToEloqString( "DELETE", s1, null, list, idField ), true );
                }

                failed = true;

                numFailed++;

              } // If HTTP status OK
            }
            else
            {
              String errorMessage = "GETDELETE-Request failed: value of id field not found: " + diIdField;

              if( pkg.trace )
              pkg.getTracer().write( this, "getDeleteRequest", errorMessage );

              writeToLogfile( logger, errorMessage, true, false );

              errorMessage = String.valueOf( idResult[2] ) + " - " + String.valueOf( idResult[3] );

              if( pkg.trace )
              pkg.getTracer().write( this, "getDeleteRequest", errorMessage );

              writeToLogfile( logger, errorMessage, true, true );

              if( fileOut != null )
              {
                errorMessage = "Request failed: " + status + " - " + response.getStatusInfo().toString();

                writeToResponsefile( writerResponseFile, generateResponseToEloqString( "DELETE", errorMessage, null, list, idField ), false );
              }

              close( client, response, reader, writerResponseFile, logger, loggerFeature, streamHandler );

              throw new Exception( errorMessage );
            }
          }
          else
          {
            String errorMessage = "GETDELETE-Request failed: dataset could not be deleted: " + diIdField;

            if( pkg.trace )
            pkg.getTracer().write( this, "getDeleteRequest", errorMessage );

            writeToLogfile( logger, errorMessage, true, false );

            if( fileOut != null )
            {
              errorMessage = "Request failed: dataset could not be deleted";

              writeToResponsefile( writerResponseFile, generateResponseToEloqString( "DELETE", errorMessage, null, list, idField ), false );
            }

            close( client, response, reader, writerResponseFile, logger, loggerFeature, streamHandler );

            throw new Exception( errorMessage );
          }

        } // If more entries in file

        try
        {
          callMethodGenerically( ed, "setClear", null, null );

          ed = null;

        } catch( Throwable t2 )
        {
        }

        try
        {
          callMethodGenerically( response_ed, "setClear", null, null );

          response_ed = null;

        } catch( Throwable t2 )
        {
        }

      }
      catch( Throwable t )
      {
        if( pkg.trace )
        pkg.getTracer().write( this, "getDeleteRequest", PString.getStackTrace( t ) );

        writeToLogfile( logger, t.toString(), true, true );

        close( client, response, reader, writerResponseFile, logger, loggerFeature, streamHandler );

        throw new Exception( "GETDELETE-Request failed: " + t.toString() );
      }

      if( pkg.trace )
      pkg.getTracer().write( this, "getDeleteRequest", "exited" );

      if( failed )
      {
        writeToLogfile( logger, "Warning: " + numFailed + " of " + numEntries + " records could not be deleted successfully !", true, false );
      }
      else
      {
        writeToLogfile( logger, numEntries + " records successfully deleted", true, false );
      }

      writeToLogfile( logger, null, true, true );

      close( client, response, reader, writerResponseFile, logger, loggerFeature, streamHandler );

      return !failed;
    }

    /**
     * Performs a GET request and returns a status code and a message.
     * This method does not write data to a file.
     * @param table         name of the table
     * @param id            value of an optionally provided ID field 
     *                      (if null no ID field is sent with the request)
     * @param useNumberAsId value of the request parameter useNumberAsId
     *                      (if true and id is not null this parameter is sent with the request)
     * @return              array with "0" or an error code at index 0 and a message at index 1
     * @throws              Throwable error is thrown
     */
    public String[] restStatus( String table, String id, boolean useNumberAsId ) throws Throwable
    {
      if( pkg.trace )
      pkg.getTracer().write( this, "restStatus", "entered" + '\n' +
                             "  table:         " + table + '\n' +
                             "  id:            " + id + '\n' +
                             "  useNumberAsId: " + useNumberAsId );


      // The default "1" and empty message stand for a failure before any status was read. "0"
      // means success, otherwise index 0 holds the HTTP status.
      String[]                            strReturn  = new String[2];

      strReturn[0] = "1";
      strReturn[1] = "";

      Client                              client         = null;
      Response                            response       = null;

      String                              uriTable       = null;

      // Writes a log file for each REST method.
      BufferedWriter                      logger              = null;

      // Writes JAX-RS request to log file (incl. headers, media type, and entity
      // if available).
      StreamHandler                       streamHandler       = null;
      Logger                              loggerFeature       = null;

      try
      {
        // Get URI table name
        uriTable = getUriTableName( table );


        // Open REST logfile
        if( logDir != null )
        {
          logger = new BufferedWriter( new FileWriter( logDir+ "REST_GET-Status" + ".log", true ) );

          // Only for easier indexing of methods in the logfile.
          writeToLogfile( logger, getDateTimeString() + ": " + uriTable, false, false );
        }
        else
        {
          if( pkg.trace )
          pkg.getTracer().write( this, "getRequest", "logDir is null !!!" );
        }


        // Create the Jersey client.
        client = getJerseyHTTPSClient( new ClientConfig() );

        // Register Authentication feature
        client.register( getHttpAuthenticationFeature() );

        if( logDir != null )
        {
          if( isLogger )
          {
            // The REST communication is additionally logged into a file.
            loggerFeature = Logger.getLogger( this.getClass().getName() );

            // Do not print to console (parent).
            loggerFeature.setUseParentHandlers( false );

            // Streams to the logfile (no rotation).
            streamHandler = new StreamHandler( new FileOutputStream( logDir + "REST_GET-Status_2" + ".log", true ), new SimpleFormatter() );

            loggerFeature.addHandler( streamHandler );

            // Logging Feature with a maximum size of the entity.
            client.register( new LoggingFeature( loggerFeature, Level.INFO, null, maxEntitySize ) );
          }
        }

        // Set the URI.
        WebTarget webTarget;

        if( id != null )
        {
          webTarget = client.target( baseUri ).path( uriTable ).path( id );

          if( useNumberAsId )
          webTarget = webTarget.queryParam( "useNumberAsId", "true" );

        }
        else
        {
          webTarget = client.target( baseUri ).path( uriTable );
        }

        if( logFlag > FLAG_ERROR )
        writeToLogfile( logger, webTarget.getUri().toString(), true, false );

        if( pkg.trace )
        pkg.getTracer().write( this, "restStatus", "URI: " + webTarget.getUri().toString() );

        Invocation.Builder invocationBuilder = getRequest( webTarget );

        // Sending the GET request.
        response = invocationBuilder.buildGet().invoke();

        int status = response.getStatus();

        String classNameStatusResponse = "perform.rest.tables.status.status";

        boolean isExisting = classExists( classNameStatusResponse );

        // A missing status class is reported in the return value, not thrown; index 0 stays "1".
        if( !isExisting )
        {
          String  s = "GET-Status-Request failed: Class does not exist: " + classNameStatusResponse;

          strReturn[1] = "Class does not exist: " + classNameStatusResponse;

          if( pkg.trace )
          pkg.getTracer().write( this, "restStatus", s );

          writeToLogfile( logger, s, true, true );
        }
        else
        {

          // Object that represents response.
          Object    re  = response.readEntity( Class.forName( classNameStatusResponse ) );

          if( status >= HttpURLConnection.HTTP_OK && status < HttpURLConnection.HTTP_MULT_CHOICE )
          {
            Boolean    isSuccess  = (Boolean)callMethodGenerically( re, "getSuccess", null, null );

            if( isSuccess != null )
            {
              if( isSuccess.booleanValue() )
              strReturn[0] = "0";
              else
              {
                strReturn[0] = String.valueOf( status );
                strReturn[1] = (String)callMethodGenerically( re, "getMessage", null, null );
              }
            }
            else
            {
              // A 2xx status without a success flag is treated as success, with a note at index 1.
              strReturn[0] = "0";
              strReturn[1] = "success: null";
            }
          }
          else
          {
            String    str = "GET-Status-Request failed: " + status + " - " + response.getStatusInfo().toString();

            writeToLogfile( logger, str, true, false );

            strReturn[0] = String.valueOf( status );
            strReturn[1] = (String)callMethodGenerically( re, "getMessage", null, null );
          }

        } // If Class does exist
      }
      catch( Throwable t )
      {
        if( pkg.trace )
        pkg.getTracer().write( this, "restStatus", PString.getStackTrace( t ) );

        strReturn[1] = t.toString();

        writeToLogfile( logger, t.toString(), true, true );

        close( client, response, logger, loggerFeature, streamHandler );

        return strReturn;

      }

      if( pkg.trace )
      pkg.getTracer().write( this, "restStatus", "exited" );

      writeToLogfile( logger, null, true, true );

      close( client, response, logger, loggerFeature, streamHandler );

      return strReturn;
    }

    /**
     * Tests the data classes of a table. Reads tab separated data from an input file
     * and writes it in readable JSON format to an output file.
     * @param table       name of table
     * @param array       if true then the array class of the table will be used
     * @param fileIn      name of file to read data from
     * @param fileOut     name of file where data will be written to
     * @param requestType parameter of toString()
     * @throws            Throwable error is thrown
     */
    public void testRequest( String table, boolean array, String fileIn, String fileOut, String requestType ) throws Throwable
    {
      if( pkg.trace )
      pkg.getTracer().write( this, "testRequest", "entered" + '\n' +
                             "  table:       " + table + '\n' +
                             "  array:       " + array + '\n' +
                             "  fileIn:      " + fileDir + fileIn + '\n' +
                             "  fileOut:     " + fileDir + fileOut + '\n' +
                             "  requestType: " + requestType );


      String                              uriTable       = null;

      // Writes a log file for each REST method.
      BufferedWriter                      logger              = null;

      // Writes the output file.
      BufferedWriter                      writer              = null;

      // Reads Strings from tab separated table file.
      BufferedReader                      reader         = null;


      try
      {
        // Get URI table name
        uriTable = getUriTableName( table );


        // Open REST logfile
        if( logDir != null )
        {
          logger = new BufferedWriter( new FileWriter( logDir+ "REST_TEST" + ".log", true ) );

          // Only for easier indexing of methods in the logfile.
          writeToLogfile( logger, getDateTimeString() + ": " + uriTable, false, false );
        }

        String  className;

        if( !array )
        className = "perform.rest.tables." + uriTable + "." + table;
        else
        className = "perform.rest.tables." + uriTable + "." + table + "Array";

        boolean isExisting = classExists( className );

        if( !isExisting )
        {
          String  s = "TEST-Request failed: Class does not exist: " + className;

          if( pkg.trace )
          pkg.getTracer().write( this, "testRequest", s );

          writeToLogfile( logger, s, true, true );

          close( reader, writer, logger );

          throw new Exception( s );
        }

        // Object that represents table dataset.
        Object      o           = Class.forName( className ).newInstance();

        String              le                 = null;
        String              isoLe              = null;
        ArrayList           list               = null;

        String              logstr             = null;

        Object[]            result             = null;

        int                 k                  = 0;

        reader = new BufferedReader( new InputStreamReader( new FileInputStream( fileDir + fileIn ) ) );

        writer = new BufferedWriter( new FileWriter( fileDir + fileOut, false ) );

        while( ( le = reader.readLine() ) != null ) 
        {
          if( le.trim().length() <= 0 )
          continue;

          // A separator line is written before every record except the first, so the file has no
          // separator at the start.
          if( ++k > 1 )
          {
            writer.newLine();
            writer.write( "=======================================================================================" );
            writer.newLine();
          }

          // Clear data object to ensure that it has no old data in it.
          callMethodGenerically( o, "setClear", null, null );

          isoLe = Conversions.hpRoman8ToIso( le );

          if( pkg.trace )
          pkg.getTracer().write( this, "testRequest", "read line: " + '\n' + "  " + isoLe );

          // separator is a TAB
          list = split2List( isoLe, '\t' );

          Collections.sort( list, new StringNumberComparator() );

          result = (Object[])callMethodGenerically( o, "fromCaldadexString", "java.util.ArrayList", list );

          if( result == null )
          {
            String errorMessage = "TEST-Request failed: fromCaldadexString" + '\n' +
                                  "  return value is null" + '\n' +
                                  "  " + isoLe;
            if( pkg.trace )
            pkg.getTracer().write( this, "testRequest", errorMessage );

            writeToLogfile( logger, errorMessage, true, true );

            close( reader, writer, logger );

            throw new Exception( errorMessage );
          }

          if( !( (Boolean)result[0] ).booleanValue() )
          {
            String errorMessage = "TEST-Request failed: fromCaldadexString" + '\n' +
                                  "  " + result[0] + '\n' +
                                  "  " + result[1] + '\n' +
                                  "  " + result[2] + '\n' +
                                  "  " + isoLe;
            if( pkg.trace )
            pkg.getTracer().write( this, "testRequest", errorMessage );

            writeToLogfile( logger, errorMessage, true, true );

            close( reader, writer, logger );

            throw new Exception( errorMessage );
          }

          if( requestType != null )
          {
            logstr = (String)callMethodGenerically( o, "toString", "java.lang.String", requestType );
          }
          else
          {
            logstr = (String)callMethodGenerically( o, "toString", null, null );
          }

          writer.write( mkReadableJson( new StringBuilder( logstr ) ) );

        } // If more entries in file

        try
        {
          callMethodGenerically( o, "setClear", null, null );

          o = null;

        } catch( Throwable t2 )
        {
        }

      }
      catch( Throwable t )
      {
        if( pkg.trace )
        pkg.getTracer().write( this, "testRequest", PString.getStackTrace( t ) );

        writeToLogfile( logger, PString.getStackTrace( t ), true, true );

        close( reader, writer, logger );

        throw new Exception( "TEST-Request failed: " + t.toString() );
      }

      if( pkg.trace )
      pkg.getTracer().write( this, "testRequest", "exited" );

      writeToLogfile( logger, null, true, true );

      close( reader, writer, logger );

    }

    /**
     * Sets a base directory for the log files or for the data files.
     * @param  key     either 'logdir' or 'filedir'
     * @param  baseDir base directory
     * @throws         Throwable error is thrown
     */
    public void setBaseDirectory( String key, String baseDir ) throws Throwable
    {
      if( pkg.trace )
      pkg.getTracer().write( this, "setBaseDirectory", "\n" +
                                 "  key:     " + key + '\n' +
                                 "  baseDir: " + baseDir );

      try
      {
        // The key is case-sensitive. A null key makes the switch throw a NullPointerException,
        // which is rethrown as a plain Exception.
        switch( key )
        {
          case "logdir" :
            logDir  = correctBasePath( baseDir );
          break;

          // A null baseDir sets fileDir to null, and later file names become "null" + name.
          case "filedir" :
            fileDir = correctBasePath( baseDir );
          break;

          default :
            throw new Exception( "Invalid key: " + key );
        }
      }
      catch( Throwable t )
      {
        if( pkg.trace )
        pkg.getTracer().write( this, "setBaseDirectory", t.toString() );

        throw new Exception( t.toString() );
      }
    }

    /**
     * Sets base URI for REST calls.
     * @param  baseUri REST URI
     * @throws         Throwable error is thrown
     */
    public void setBaseUri( String baseUri ) throws Throwable
    {
      if( pkg.trace )
      pkg.getTracer().write( this, "setBaseUri", "\n" +
                                 "  baseUri: " + baseUri );

      try
      {
        // A null or blank URI is rejected and the previous baseUri is kept. The value is stored
        // without correctBasePath, because WebTarget.path adds the separators.
        if( baseUri == null || baseUri.trim().length() <= 0 )
        throw new Exception( "Invalid base uri: " + baseUri );

        this.baseUri = baseUri;
      }
      catch( Throwable t )
      {
        if( pkg.trace )
        pkg.getTracer().write( this, "setBaseUri", t.toString() );

        throw new Exception( t.toString() );
      }
    }

    /**
     * Sets login data.
     * @param  crypted  flag whether login data are encrypted or not
     * @param  username username
     * @param  password password
     * @throws          Throwable error is thrown
     */
    public void setLogin( boolean crypted, String username, String password ) throws Throwable
    {
      if( pkg.trace )
      pkg.getTracer().write( this, "setLogin", "\n" +
                                 "  crypted:  " + crypted + '\n' +
                                 "  username: " + username + '\n' +
                                 "  password: " + ( ( password != null ) ? "********" : null ) );

      try
      {
        // Each null argument keeps the previous credential, so the username and password can be
        // set separately. With crypted, the values are passed through PCryption.decryptString.
        if( username != null )
        {
          if( crypted )
          this.username = PCryption.decryptString( username );
          else
          this.username = username;
        }

        if( password != null )
        {
          if( crypted )
          this.password = PCryption.decryptString( password );
          else
          this.password = password;
        }
      }
      catch( Throwable t )
      {
        if( pkg.trace )
        pkg.getTracer().write( this, "setLogin", t.toString() );

        throw new Exception( t.toString() );
      }
    }

    /**
     * Sets the log flag of the REST log files (0..2).
     * @param  flag flag (values outside the range are corrected)
     * @throws      Throwable error is thrown
     */
    public void setLogFlag( int flag ) throws Throwable
    {
      checkAndSetLogFlag( flag );
    }

    /**
     * Enables or disables the JAX-RS logging feature.
     * 'setting' is either '0' or '1', or '1,maxEntitySize' to additionally set the
     * maximum entity size of the logged entities.
     * @param setting setting for logging
     * @throws        Throwable error is thrown 
     */
    public void setLogFlag2( String setting ) throws Throwable 
    {
      checkAndSetLogFlag2( setting );
    }

    /**
     * Sets the authentication type ('basic' or 'digest').
     * Any value other than 'digest' selects basic authentication.
     * @param  authenticationType 'basic' or 'digest' 
     * @throws                    Throwable error is thrown
     */
    public void setAuthenticationType( String authenticationType ) throws Throwable
    {
      // A null value leaves the current type unchanged. The test ignores case and surrounding
      // blanks, and anything other than "digest" means basic.
      if( authenticationType != null )
      {
        authenticationType = authenticationType.trim().toLowerCase();

        if( authenticationType.equals( AUTHENTICATION_DIGEST ) )
        isBasicAuthentication = false;
        else
        isBasicAuthentication = true;
      }
    }


    // Sets the log flag limited to the allowed range of values.
    protected void checkAndSetLogFlag( int flag )
    {
      // The value is clamped to FLAG_ERROR..MAX_LOG_FLAG. For example, -3 becomes 0 and 7 becomes
      // 2. Level 1 adds URIs and totals to the log; level 2 adds the JSON bodies.
      int   flag2 = flag;

      if( flag2 < FLAG_ERROR )
      flag2 = FLAG_ERROR;

      if( flag2 > MAX_LOG_FLAG )
      flag2 = MAX_LOG_FLAG;

      logFlag = flag2;
    }


    /**
     * Extracts the setting from 'setting' in an error-tolerant manner.
     * Distinguishes between comma-separated string values and stand-alone string values.
     * @param setting string with comma-separated values or stand-alone string value
     */
    protected void checkAndSetLogFlag2( String setting )
    {
      boolean   enabled           = false;
      Integer   tempMaxEntitySize = null;

      try
      {
        // "1,5000" enables logging with a 5000-byte entity limit. "1" enables it without a limit,
        // and "1," also has no limit. Any other first part disables logging.
        int     i = setting.indexOf( ',' );

        if( i != -1 )
        {
          String    isEnabledString = (setting.substring( 0, i )).trim();
          String    mESString       = (setting.substring( i + 1 )).trim();

          if( isEnabledString.equals( "1" ) )
          {
            enabled = true;

            if( mESString.length() > 0 )
            {
              // A non-numeric size throws, and the catch keeps enabled=true with no limit. The
              // fields are set only after the try, so the old state is always replaced.
              tempMaxEntitySize = new Integer( mESString );
            }
          }
        }
        else
        {
          // A null setting throws a NullPointerException at indexOf, which the catch swallows, so
          // logging is turned off.
          if( setting.trim().equals( "1" ) )
          enabled = true;
        }
      }
      catch( Throwable t )
      {
        // Values parsed so far are used.
      }

      isLogger      = enabled;
      maxEntitySize = tempMaxEntitySize;
    }


    //==========================================================================
    // SSL/TLS 
    //==========================================================================

    /**
     * Produces Jersey client.
     * @return Jersey client
     */
    private Client getJerseyHTTPSClient( ClientConfig jerseyClientConfig ) throws KeyManagementException, NoSuchAlgorithmException
    {
      SSLContext          jerseySslContext;
      PHostnameVerifier   jerseyHostnameVerifier;

      jerseySslContext          = getSslContext();
      jerseyHostnameVerifier    = new PHostnameVerifier();

      // Both branches build a builder with timeouts, SSL context and hostname verifier. The
      // ClientConfig branch, which every caller takes, first loads the given config into the
      // builder.
      if( jerseyClientConfig != null )
      {
        // The config is loaded first, so the timeouts set afterwards are kept.
        return ClientBuilder.newBuilder().withConfig( jerseyClientConfig ).connectTimeout( timeoutMinutes, TimeUnit.MINUTES ).readTimeout( timeoutMinutes, TimeUnit.MINUTES ).sslContext( jerseySslContext ).hostnameVerifier(
                                                                                                   jerseyHostnameVerifier ).build();
      }
      else
      {
        final ClientBuilder jerseyClientBuilder = ClientBuilder.newBuilder().connectTimeout( timeoutMinutes, TimeUnit.MINUTES ).readTimeout( timeoutMinutes, TimeUnit.MINUTES ).sslContext( jerseySslContext ).hostnameVerifier(
                                                                                                   jerseyHostnameVerifier );

        return jerseyClientBuilder.build();
      }
    }

    /**
     * Builds a TLSv1.2 context whose only trust manager is PX509TrustManager; which server
     * certificates are accepted depends entirely on that class. No key managers are given, so no
     * client certificate is offered.
     */
    private SSLContext getSslContext() throws NoSuchAlgorithmException, KeyManagementException 
    {
      SSLContext  sslContext = SSLContext.getInstance( "TLSv1.2" );

      sslContext.init( null, new TrustManager[] { new PX509TrustManager() }, new SecureRandom() );

      return sslContext;
    }


    //==========================================================================
    // Generic helper methods used by multiple methods
    //==========================================================================

    /**
     * Checks if the class indicated by the given name exists.
     * @param  name name of class in the classpath
     * @return      {@code true} if class exists, {@code false} otherwise.
     */
    private boolean classExists( String name )
    {
      try
      {
        Class.forName( name );

        return true;
      }
      catch( Throwable t )
      {
        // Do nothing
      }

      return false;
    }

    /**
     * The body of a response as text, or null where it cannot be read, for example because it was
     * already read into the response class.
     */
    private static String readEntityString( Response response )
    {
      try
      {
        return response.readEntity( String.class );
      }
      catch( Throwable t )
      {
        return null;
      }
    }

    /**
     * Calls a method with no or one argument on an object by reflection.
     * If the underlying method returns void, null is returned.
     * @param  targetObj    object the method is called on
     * @param  targetMethod method to be called
     * @param  argType      class name of the method argument (null if none)
     * @param  arg          method argument value (null if none)
     * @return              result
     */
    private Object callMethodGenerically( Object targetObj, String targetMethod, String argType, Object arg ) throws Throwable
    {
      try
      {
        Class         argClasstype  = null;
        Class[]       argClasstypes = null;
        Object[]      args          = null;

        if( argType != null )
        {
          argClasstype  = Class.forName( argType );
          argClasstypes = new Class[] { argClasstype };
        }

        if( arg != null )
        {
          args = new Object[] { arg };
        }

        // If argType is null, only no-arg methods are looked up. If arg is null while argType is
        // set, invoke gets no arguments and fails. Every failure is rethrown as an Exception whose
        // message has the object, the method and the stack trace.
        return targetObj.getClass().getMethod( targetMethod, argClasstypes ).invoke( targetObj, args );
      }
      catch( Throwable t )
      {
        StringBuilder   sb = new StringBuilder( 10 );

        sb.append( "Object: " );
        sb.append( ( targetObj != null ) ? targetObj.getClass().getName() : "null" );
        sb.append( '\n' );
        sb.append( "Method: " + targetMethod );
        sb.append( '\n' );
        sb.append( "Type:   " + argType );
        sb.append( '\n' );
        sb.append( "Value:  " );

        if( arg != null )
        {
          // Only String arguments are written out in full. Other arguments appear as their class
          // name, so record lists are not dumped into the message.
          if( arg instanceof String )
          sb.append( arg.toString() );
          else
          sb.append( arg.getClass().getName() );
        }
        else
        {
          sb.append( "null" );
        }

        sb.append( '\n' );
        sb.append( PString.getStackTrace( t ) );

        throw new Exception( sb.toString() );
      }
    }

    /**
     * Splits a String into an ArrayList of substrings, divided at occurrences of a 
     * specified delimiter. If 'str' is null then an empty list is returned.
     * @param  str   string to be split
     * @param  delim delimiter
     * @return       ArrayList with str split at occurrencies of delim and delim removed
     */
    private ArrayList split2List( String str, char delim )
    {
      ArrayList     list              = new ArrayList();

      int           indexBegin        = 0;
      int           indexEnd          = 0;

      try
      {
        // A null str throws a NullPointerException that is caught here, so an empty list is
        // returned. A trailing delimiter gives an empty last element, so "a\tb\t" becomes
        // ["a","b",""].
        while( ( indexEnd = str.indexOf( delim, indexBegin ) ) != -1 )
        {
          list.add( str.substring( indexBegin, indexEnd ) );
          indexBegin = indexEnd + 1;
        }

        list.add( str.substring( indexBegin ) );
      }
      catch( Exception e )
      {
      }

      return list;
    }

    // Replaces backslashes by slashes and appends a trailing slash if missing.
    private String correctBasePath( String baseUri )
    {
      // Example: "C:\\data\\logs" becomes "C:/data/logs/". The log and data file names are
      // appended straight to the result, so the trailing slash is required.
      if( baseUri != null )
      {
        baseUri = baseUri.replace( '\\', '/' );

        if( !baseUri.endsWith( "/" ) )
        baseUri = baseUri + "/";
      }

      return baseUri;
    }

    // Returns the current date/time in the format dd.MM.yyyy HH:mm:ss.
    protected String getDateTimeString()
    {
      // A new SimpleDateFormat is created on every call because SimpleDateFormat is not
      // thread-safe. It uses the default time zone.
      SimpleDateFormat sdf = new SimpleDateFormat();

      sdf.applyPattern( "dd.MM.yyyy HH:mm:ss" );

      long dateTime = Calendar.getInstance().getTimeInMillis();

      return sdf.format( new Date( dateTime ) );
    }

    // Generates a line of the response file, consisting of
    // - the request type
    // - an optional error message
    // - the current date/time
    // - the response data, or else the ID field taken from the data list
    // converted to HP Roman 8.
    protected String generateResponseToEloqString( String requestType, String error, String data, ArrayList dataList, String idField ) throws Throwable
    {
      StringBuilder        sb = new StringBuilder();

      // Example line: jdlg.requestType:PUT<TAB>jdlg.error:...<TAB>jdlg.datetime:01.02.2024
      // 10:00:00<TAB>custno:4711. The error column appears only when error is not null.
      sb.append( "jdlg.requestType" + ":" + requestType );
      sb.append( '\t' );

      if( error != null )
      {
        sb.append( "jdlg.error" + ":" + error );
        sb.append( '\t' );
      }

      sb.append( "jdlg.datetime" + ":" + getDateTimeString() );

      if( data != null )
      {
        sb.append( '\t' );
        sb.append( data );
      }
      else
      {
        // Without data the response line falls back to the record's ID as "idField:value". If the
        // field is missing, the text "null" is written after the colon.
        if( dataList != null && idField != null )
        {
          sb.append( '\t' );

          String    value = getIdFromEloq( dataList, idField );

          sb.append( idField + ":" + value );
        }
      }

      // The line is built in ISO and converted to HP Roman 8 only at the end, matching the files
      // read with hpRoman8ToIso.
      return Conversions.isoToHpRoman8( sb.toString() );
    }

    // Like the method above, but with an optional column 'jdlg.uri'
    // that holds the request URI.
    protected String generateResponseToEloqString( String requestType, String error, String uri ) throws Throwable
    {
      StringBuilder        sb = new StringBuilder();

      sb.append( "jdlg.requestType" + ":" + requestType );
      sb.append( '\t' );

      if( error != null )
      {
        sb.append( "jdlg.error" + ":" + error );
        sb.append( '\t' );
      }

      sb.append( "jdlg.datetime" + ":" + getDateTimeString() );

      if( uri != null )
      {
        sb.append( '\t' );
        sb.append( "jdlg.uri" + ":" + uri );
      }

      return Conversions.isoToHpRoman8( sb.toString() );
    }

    // Returns the value of the first "name:value" element of the list that starts with
    // idField and contains a ':' (null if none).
    private String getIdFromEloq( ArrayList list, String idField ) throws Throwable
    {
      String      value = null;

      String      le    = null;
      int         i;

      int         j = -1;

      // j is the loop bound set from the list size. A null list throws a NullPointerException,
      // which goes to the caller.
      for( i = 0, j = list.size(); i < j; i++ )
      {
        le = (String)list.get( i );

        // This is a prefix match like getFieldIndexInFieldList, so a longer field name that starts
        // with idField can be picked. An element without ':' is skipped and the search goes on.
        if( le.startsWith( idField ) )
        {
          int k = le.indexOf( ':' );

          if( k != -1 )
          {
            value = le.substring( k + 1 );

            break;
          }
        }
      }

      return value;
    }

    /**
     * Splits an expression of the form "left op right" with op consisting of '<', '=', '>'.
     * @param  filter expression
     * @return        array with the left operand, the right operand and the operator
     * @throws        Exception if the expression does not have exactly two operands
     */
    public String[] splitOperatorTokens( String filter )   throws Exception 
    {
      String[] arrayOperatorTokens  = new String[3];

      try
      {
        StringTokenizer stOperatorTokens = new StringTokenizer( filter, "<=>" );

        // StringTokenizer skips empty tokens, so "a<=>b" still gives exactly two tokens. An
        // expression with a single operand, or with three or more, is rejected.
        if( stOperatorTokens.countTokens() != 2 )
        throw new Exception( "Wrong expression !" );

        int i = 0;

        while( stOperatorTokens.hasMoreTokens() )
        {
          arrayOperatorTokens[i] = (String)stOperatorTokens.nextToken();
          i++;
        }

        // Finds where the right operand starts. indexOf returns the first occurrence, so if the
        // right operand text also appears inside the left operand, the operator slice is taken
        // from the wrong place.
        i = filter.indexOf( arrayOperatorTokens[1] );

        // Whatever lies between the two operands is the operator. For "age >= 18" the tokens are
        // "age " and " 18", so the operator is ">=". After the trim, index 1 holds the right
        // operand and index 2 the operator.
        arrayOperatorTokens[2] = ( filter.substring( arrayOperatorTokens[0].length(), i ) ).trim();
        arrayOperatorTokens[0] = ( arrayOperatorTokens[0] ).trim();
        arrayOperatorTokens[1] = ( arrayOperatorTokens[1] ).trim();
      }
      catch( Exception e )
      {
        throw e;
      }

      return arrayOperatorTokens;
    }

    /**
     * Adds filter query parameters to the target.
     * Filters are separated by a char with ascii code 31; each filter has the format
     * index,property,expression,value.
     * @see #setRequestFilter(WebTarget, String, ArrayList)
     */
    protected WebTarget setRequestFilter( WebTarget webTarget, String filter ) throws Throwable
    {
      // split2List always returns at least one element for a non-null filter, so an empty string
      // produces one filter that fails to parse.
      ArrayList     filterList = split2List( filter, sepQueryParam );

      int           size = filterList.size();

      for( int i = 0; i < size; i++ )
      {
        String          oneFilter       = (String)filterList.get( i );

        // Each filter needs at least three commas. If one is missing, i2 or i3 is -1 and substring
        // throws a StringIndexOutOfBoundsException, which is passed to the caller. The value is
        // everything after the third comma, so it may contain commas itself.
        int             i1              = oneFilter.indexOf( ',' );
        int             i2              = oneFilter.indexOf( ',', i1 + 1 );
        int             i3              = oneFilter.indexOf( ',', i2 + 1 );

        int             index           = Integer.parseInt( oneFilter.substring( 0, i1 ).trim() );
        String          property        = oneFilter.substring( i1 + 1, i2 ).trim();
        String          expression      = oneFilter.substring( i2 + 1, i3 ).trim();
        String          value           = oneFilter.substring( i3 + 1 ).trim();

        // Example: "0,name,eq,Smith" becomes filter[0][property]=name, filter[0][expression]=eq
        // and filter[0][value]=Smith. Filters are separated by sepQueryParam (ASCII 31).
        webTarget = webTarget.queryParam( "filter[" + index + "][property]", property ).queryParam( "filter[" + index + "][expression]", expression ).queryParam( "filter[" + index + "][value]", value );
      }

      filterList.clear();
      filterList = null;

      return webTarget;
    }

    /**
     * Adds filter query parameters to the target.
     * Filters are separated by a char with ascii code 31; each filter has the format
     * index,property,expression,value.
     * A value of the form [name...] is replaced by the value of the first element of
     * fieldList that starts with the name; that element is removed from fieldList.
     * @param webTarget   target the query parameters are added to
     * @param filter      filters
     * @param fieldList   list of "name:value" elements
     * @return            target with query parameters
     */
    protected WebTarget setRequestFilter( WebTarget webTarget, String filter, ArrayList fieldList ) throws Throwable
    {

      ArrayList     filterList = split2List( filter, sepQueryParam );

      int           size = filterList.size();

      for( int i = 0; i < size; i++ )
      {
        String      oneFilter = (String)filterList.get( i );

        int         i1        = oneFilter.indexOf( ',' );
        int         i2        = oneFilter.indexOf( ',', i1 + 1 );
        int         i3        = oneFilter.indexOf( ',', i2 + 1 );

        int         index     = Integer.parseInt( oneFilter.substring( 0, i1 ).trim() );
        String      property  = oneFilter.substring( i1 + 1, i2 ).trim();
        String      expression= oneFilter.substring( i2 + 1, i3 ).trim();

        String      value     = oneFilter.substring( i3 + 1 ).trim();

        // Only a value that starts with '[' is a placeholder. For "[custno]" the record element
        // "custno:4711" supplies "4711". If no element matches, the bracketed text is sent as it
        // is.
        int         indexBegin = value.indexOf( '[' );
        int         indexEnd   = value.indexOf( ']' );

        // value starts with [ and contains a ] behind it
        if( indexBegin == 0 && indexEnd > indexBegin )
        {
          int idIndex = getFieldIndexInFieldList( value.substring( indexBegin + 1, indexEnd ), fieldList );

          if( idIndex != -1 )
          {
            value = (String)fieldList.get( idIndex );
            // indexOf(':') returns -1 when there is no colon, so the whole element is used as the
            // value.
            value = value.substring( value.indexOf( ':' ) + 1 );

            // Remove used element from list
            fieldList.remove( idIndex );
          }
        }

        webTarget = webTarget.queryParam( "filter[" + index + "][property]", property ).queryParam( "filter[" + index + "][expression]", expression ).queryParam( "filter[" + index + "][value]", value );
      }

      filterList.clear();
      filterList = null;

      return webTarget;
    }

    /**
     * Returns the index of the first element of the list that starts with the identifier.
     * @param  identifier  start of the element searched for
     * @param  list        ArrayList of Strings
     * @return             index of the element (-1 if not found)
     */
    private int getFieldIndexInFieldList( String identifier, ArrayList list ) throws Throwable
    {
      int       index = -1;

      for( int i = 0, j = list.size(); i < j; i++ )
      {
        String    le = (String)list.get( i );

        // This is a prefix match, so the identifier "id" also matches "idx:5". The list has
        // already been sorted by the caller, so the first match depends on StringNumberComparator
        // order.
        if( le.startsWith( identifier ) )
        {
          index = i;

          break;
        }
      }

      return index;
    }

    /**
     * Checks if the "data" member of the response body is an array.
     * @param  clientResponse provides the HTTP message body
     * @return                true if array is returned, false if no array is returned, null if exception occurs
     */
    protected Boolean isResponseArray( Response clientResponse )
    {
      // A null return means an exception occurred, for example a non-String entity or the index
      // running past the end when "data": is the last token. The caller treats null as a fatal
      // error.
      try
      {
        Boolean     isResponseArray = Boolean.valueOf( false );
        String      strResponse     = null;

        // Buffer the entity so that it can be read again afterwards.
        if( clientResponse.bufferEntity() )
        {
          strResponse = (String)clientResponse.readEntity( String.class );

          int indexBegin = strResponse.indexOf( "\"data\":" );

          if( indexBegin != -1 )
          {
            // The check is textual and only the character right after "data": counts. With the
            // body {"data":[...]} the test returns true, but {"data": [...]} with a space returns
            // false. A body without "data": returns false, not null.
            if( strResponse.charAt( indexBegin + "\"data\":".length() ) == '[' )
            {
              isResponseArray = Boolean.valueOf( true );
            }
          }
        }

        return isResponseArray;
      }
      catch( Throwable e )
      {
        if( pkg.trace )
        pkg.getTracer().write( this, "isResponseArray", e.toString() );

        return null;
      }
    }

    /**
     * Writes String to log file.
     * @param  writer        file (nothing is written if null)
     * @param  message       String written to file
     * @param  separateBegin add newline before the message
     * @param  separateEnd   add footer to file
     */
    protected void writeToLogfile( BufferedWriter writer, String message, boolean separateBegin, boolean separateEnd )
    {
      // Every write error is swallowed so that logging can never abort a transfer. A null writer,
      // when logDir is unset, silently disables all logging.
      try
      {
        if( writer != null )
        {
          if( separateBegin && message != null )
          writer.newLine();

          if( message != null )
          writer.write( message );

          // separateEnd writes the footer even when message is null. The request methods pass null
          // with true to close a log entry after the last detail line.
          if( separateEnd )
          {
            writer.newLine();
            writer.write( "END: " + getDateTimeString() );
            writer.newLine();
            writer.write( "------------------------------------------------------------------------" );
            writer.newLine();
          }

          writer.flush();
        }
      }
      catch( Throwable t )
      {
        // No operation
      }
    }

    /**
     * Writes String to response file.
     * @param  writer      file
     * @param  message     String written to file
     * @param  separateEnd add newline to file
     */
    protected void writeToResponsefile( BufferedWriter writer, String message, boolean separateEnd ) throws Throwable
    {
      // writer must be non-null. Every caller checks fileOut != null first. The line break comes
      // after the flush, so it stays buffered until the next write or close.
      writer.write( message );
      writer.flush();

      if( separateEnd )
      writer.newLine();
    }

    protected void close( Client client, Response response, BufferedReader reader, BufferedWriter writerLog, Logger logger, StreamHandler handler )
    {
      // The logging handler is flushed and closed before the client, so the LoggingFeature output
      // of the last request reaches REST_*_2.log.
      close( logger, handler );

      try
      {
        if( response != null )
        {
          // Setting the parameter to null afterwards has no effect outside this method. Callers
          // still hold their references, which is harmless because every request method calls
          // close last.
          response.close();
          response = null;
        }
      }
      catch( Throwable ignore )
      {
        // No operation
      }

      try
      {
        if( client != null )
        {
          client.close();
          client = null;
        }
      }
      catch( Throwable ignore )
      {
        // No operation
      }

      try
      {
        if( reader != null )
        {
          reader.close();
          reader = null;
        }
      }
      catch( Throwable ignore )
      {
        // No operation
      }

      try
      {
        if( writerLog != null )
        {
          writerLog.close();
          writerLog = null;
        }
      }
      catch( Throwable ignore )
      {
        // No operation
      }
    }

    protected void close( Client client, Response response, BufferedWriter writer, BufferedWriter writerLog, Logger logger, StreamHandler handler )
    {
      close( logger, handler );

      try
      {
        if( response != null )
        {
          response.close();
          response = null;
        }
      }
      catch( Throwable ignore )
      {
        // No operation
      }

      try
      {
        if( client != null )
        {
          client.close();
          client = null;
        }
      }
      catch( Throwable ignore )
      {
        // No operation
      }

      try
      {
        if( writer != null )
        {
          writer.close();
          writer = null;
        }
      }
      catch( Throwable ignore )
      {
        // No operation
      }

      try
      {
        if( writerLog != null )
        {
          writerLog.close();
          writerLog = null;
        }
      }
      catch( Throwable ignore )
      {
        // No operation
      }
    }

    protected void close( Client client, Response response, BufferedReader reader, BufferedWriter writer, BufferedWriter writerLog, Logger logger, StreamHandler handler )
    {
      close( logger, handler );

      try
      {
        if( response != null )
        {
          response.close();
          response = null;
        }
      }
      catch( Throwable ignore )
      {
        // No operation
      }

      try
      {
        if( client != null )
        {
          client.close();
          client = null;
        }
      }
      catch( Throwable ignore )
      {
        // No operation
      }

      try
      {
        if( reader != null )
        {
          reader.close();
          reader = null;
        }
      }
      catch( Throwable ignore )
      {
        // No operation
      }

      try
      {
        if( writer != null )
        {
          writer.close();
          writer = null;
        }
      }
      catch( Throwable ignore )
      {
        // No operation
      }

      try
      {
        if( writerLog != null )
        {
          writerLog.close();
          writerLog = null;
        }
      }
      catch( Throwable ignore )
      {
        // No operation
      }
    }

    protected void close( Client client, Response response, BufferedWriter writerLog, Logger logger, StreamHandler handler )
    {
      close( logger, handler );

      try
      {
        if( response != null )
        {
          response.close();
          response = null;
        }
      }
      catch( Throwable ignore )
      {
        // No operation
      }

      try
      {
        if( client != null )
        {
          client.close();
          client = null;
        }
      }
      catch( Throwable ignore )
      {
        // No operation
      }

      try
      {
        if( writerLog != null )
        {
          writerLog.close();
          writerLog = null;
        }
      }
      catch( Throwable ignore )
      {
        // No operation
      }
    }

    protected void close( BufferedReader reader, BufferedWriter writer, BufferedWriter writerLog )
    {
      try
      {
        if( reader != null )
        {
          reader.close();
          reader = null;
        }
      }
      catch( Throwable ignore )
      {
        // No operation
      }

      try
      {
        if( writer != null )
        {
          writer.close();
          writer = null;
        }
      }
      catch( Throwable ignore )
      {
        // No operation
      }

      try
      {
        if( writerLog != null )
        {
          writerLog.close();
          writerLog = null;
        }
      }
      catch( Throwable ignore )
      {
        // No operation
      }
    }

    protected void close( Logger logger, StreamHandler streamHandler )
    {
      // The condition is an OR, so one of the two may be null. The resulting NullPointerExceptions
      // are swallowed by the separate try blocks. Level.OFF mutes the shared named Logger, so a
      // later call must register a new handler, which each request method does.
      if( logger != null || streamHandler != null )
      {
        try
        {
          streamHandler.flush();
        }
        catch( Throwable ignore )
        {
          // No operation
        }

        try
        {
          logger.setLevel( Level.OFF );
        }
        catch( Throwable ignore )
        {
          // No operation
        }

        // Try to close open file stream
        try
        {
          streamHandler.close();
        }
        catch( Throwable ignore )
        {
          // No operation
        }

        // These assignments clear only the parameters. The caller's references, and the handler
        // still attached to the named Logger, stay as they are.
        streamHandler   = null;
        logger          = null;
      }
    }

    // Formats JSON with line breaks and indentation.
    protected String mkReadableJson( StringBuilder sb ) throws Exception 
    {
      StringBuilder   completeString = new StringBuilder();
      int             nestingCount   = 0;
      String          sNestingCount  = "";
      boolean         inQuotes       = false;
      char            ch;

      int             sbLength = sb.length();

      for( int i = 0; i < sbLength; i++ ) 
      {
        ch = sb.charAt( i );

        switch( ch )
        {
          case '"' :
            // Quote tracking does not look at backslash escapes, so an escaped quote inside a
            // string flips the state and later commas are formatted wrongly. Only commas depend on
            // inQuotes; brackets inside strings are always reformatted.
            inQuotes = inQuotes ? false : true;
            completeString.append( ch );
          break;

          case ',' :
            if( !inQuotes )
            {
              completeString.append( ch );

              // No break is inserted before '{' or '[' because those cases write their own leading
              // line break.
              if( i < ( sbLength - 1 ) && ( sb.charAt( i + 1 ) != '{' && sb.charAt( i + 1 ) != '[' ) )
              completeString.append( "\r\n" + sNestingCount );
            }
            else
            {
              completeString.append( ch );
            }
          break;

          case '[' :
            completeString.append( "\r\n" + sNestingCount + ch );
            nestingCount++;
            sNestingCount = PString.rpt( ' ', ( 3 * nestingCount ) );

            if( i < ( sbLength - 1 ) && ( sb.charAt( i + 1 ) != '{' && sb.charAt( i + 1 ) != ']' ) )
            completeString.append( "\r\n" + sNestingCount );
          break;

          case ']' :
            nestingCount--;
            sNestingCount = PString.rpt( ' ', ( 3 * nestingCount ) );

            completeString.append( "\r\n" + sNestingCount + ch );

            if( i < ( sbLength - 1 ) && ( sb.charAt( i + 1 ) != '}' && ( sb.charAt( i + 1 ) != ']' && sb.charAt( i + 1 ) != ',' ) ) )
            completeString.append( "\r\n" + sNestingCount );
          break;

          case '{' :
            // A '{' in the first two characters is written without a leading line break, so output
            // that starts with "{" or "[{" does not begin with an empty line.
            if( i < 2 )
            completeString.append( ch );
            else
            completeString.append( "\r\n" + sNestingCount + ch );

            nestingCount++;
            sNestingCount = PString.rpt( ' ', ( 3 * nestingCount ) );
            completeString.append( "\r\n" + sNestingCount );
          break;

          case '}' :
            nestingCount--;

            // The closing brace at the very end uses the indentation from before the decrement and
            // a bare line break, so the final '}' sits at column 0.
            if( i < ( sbLength - 1 ) )
            {
              sNestingCount = PString.rpt( ' ', ( 3 * nestingCount ) );
              completeString.append( "\r\n" + sNestingCount + ch );

              if( sb.charAt( i + 1 ) != '}' && ( sb.charAt( i + 1 ) != ']' && sb.charAt( i + 1 ) != ',' ) )
              completeString.append( "\r\n" + sNestingCount );
            }
            else
            {
              completeString.append( "\r\n" + ch );
            }
          break;

          default :
            completeString.append( ch );
        }
      }

      return completeString.toString();
    }

    /**
     * Returns a credential-less feature of the type chosen by isBasicAuthentication. It has to
     * match getRequest, which sets the properties for the same type.
     */
    protected HttpAuthenticationFeature getHttpAuthenticationFeature() throws Throwable
    {
      if( isBasicAuthentication )
      {
        // Basic Authentication.
        HttpAuthenticationFeature feature = HttpAuthenticationFeature.basicBuilder().build();

        return feature;
      }

      // Digest Authentication.
      return HttpAuthenticationFeature.digest();
    }

    /**
     * The credentials travel as per-request properties, not inside the registered feature.
     * getHttpAuthenticationFeature builds the feature without credentials, so this method must be
     * used for every request or the request goes out unauthenticated.
     */
    protected Invocation.Builder getRequest( WebTarget webTarget ) throws Throwable
    {
      if( isBasicAuthentication )
      {
        // Invocation builder with the credentials for Basic Authentication.
        return webTarget.request( MediaType.APPLICATION_JSON ).property( HttpAuthenticationFeature.HTTP_AUTHENTICATION_BASIC_USERNAME, username ).property( HttpAuthenticationFeature.HTTP_AUTHENTICATION_BASIC_PASSWORD, password );
      }

      // Invocation builder with the credentials for Digest Authentication.
      return webTarget.request( MediaType.APPLICATION_JSON ).property( HttpAuthenticationFeature.HTTP_AUTHENTICATION_DIGEST_USERNAME, username ).property( HttpAuthenticationFeature.HTTP_AUTHENTICATION_DIGEST_PASSWORD, password );
    }
}
