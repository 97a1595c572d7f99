package perform.ftp;

import com.caldadex.services.Application.StartUp;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;
import org.apache.commons.net.util.TrustManagerUtils;

import perform.PString;

/**
 * <h4>Title: PFTPClientAdapter</h4>
 * <h4>Description: This class allows high level access (upload, fileExists, etc.) to a configured server.</h4>
 */
public final class PFTPClientAdapter {

  private static PFTPClientAdapter object = null;

  public static final int PROT_FTP = 0;
  public static final int PROT_SFTP = 1;
  public static final int PROT_FTPS = 2;

  protected int protocol = PROT_FTP;
  private FTPClient apacheFTPClient = null;
  private Session jSchSession = null;
  private ChannelSftp jSchChannel = null;
  private Vector tmpFileList = null;

  protected int keepAliveTimeout = 0;
  protected int connectionTimeout = 0;


  //CONSTRUCTORS

  protected PFTPClientAdapter() {
  }


  //PUBLIC METHODS

  /**
   * Returns a reference to an PFTPClientAdapter object.
   *
   * @return PFTPClientAdapter reference
   */
  public static PFTPClientAdapter getObject() {
   // getObject returns one shared instance whose connection, working directory and file list are
   // shared by all its callers. getNewObject gives an independent one.
   if (object == null) {
    object = new PFTPClientAdapter();
   } //endif
   return object;
  }


  /**
   * Returns a reference to a new PFTPClientAdapter object.
   *
   * @return PFTPClientAdapter reference
   */
  public static PFTPClientAdapter getNewObject() {
    return new PFTPClientAdapter();
  }


  /**
   * Performs general configuration (NOT protocol dependent) for subsequent connection requests.
   *
   * @param keepAliveTimeout The number of seconds between keep alive messages. <br> If the value is 0, the feature
   *      is turned off.
   * @param connectionTimeout The number of maximum seconds to block on a 'reading' and 'writing' waiting to issue an
   *      exception. <br> If the value is 0, there is NO timeout.
   * @exception Throwable Any kind of exception
   */
  public void config(int keepAliveTimeout, int connectionTimeout) throws Throwable {
    // The stored values only take effect at the next connect. Both are in seconds, and 0 disables
    // the feature.
    this.keepAliveTimeout = keepAliveTimeout;
    this.connectionTimeout = connectionTimeout;
  }


  /**
   * This method must be called before all subsequent methods will function normally.
   *
   * @param protocolStr Protocol to be used
   * @param hostStr FTP server IP address
   * @param port FTP server port
   * @param userStr FTP user name
   * @param passwordStr FTP password
   * @param protocolVersion FTPS protocol version
   * @exception Throwable Any kind of exception
   */
  public void connect(String protocolStr, String hostStr, int port, String userStr,
      String passwordStr, String protocolVersion) throws Throwable {
    StartUp.checkDaemonThread = true;

    // Here we start trying to connect...
    Throwable t = null;
    try {
      // A live connection is refused rather than replaced. A stale client or session is released
      // before new objects are made.
      if (apacheFTPClient != null || jSchSession != null) {
        boolean isConnected = false;
        if (apacheFTPClient != null) {
          if (apacheFTPClient.isConnected()) {
            isConnected = true;
          } //endif
        } else {
          if (jSchSession.isConnected()) {
            isConnected = true;
          } //endif
        } //endif
        if (isConnected) {
          throw new Exception("Connection is still established!");
        } //endif
        disconnect();
      } //endif

      // The protocol field is set before connecting so that disconnect on the failure path closes
      // the right client.
      String tmpStr = protocolStr.toLowerCase();
      if (tmpStr.toLowerCase().equals("ftp")) {
       protocol = PROT_FTP;
      } else if (tmpStr.toLowerCase().equals("sftp")) {
        protocol = PROT_SFTP;
      } else if (tmpStr.toLowerCase().equals("ftps")) {
        protocol = PROT_FTPS;
      } else {
        throw new Exception("Unknown Protocol: " + protocolStr);
      } //endif

      switch (protocol) {
        case PROT_FTP:
          apacheFTPClient = new FTPClient();
          // Listings are parsed in UNIX format and their timestamps taken as UTC.
          FTPClientConfig ftpClientConfig = new FTPClientConfig("UNIX");
          ftpClientConfig.setServerTimeZoneId("UTC");
          apacheFTPClient.configure(ftpClientConfig);
          if (port > 0) {
            apacheFTPClient.connect(hostStr, port);
          } else {
            apacheFTPClient.connect(hostStr);
          } //endif
          if (!FTPReply.isPositiveCompletion(apacheFTPClient.getReplyCode())) {
            t = new Exception("FTP server refused connection.");
          } else {
            if (!apacheFTPClient.login(userStr, passwordStr)) {
              t = new Exception("Login failed!");
            } else {
              apacheFTPClient.enterLocalPassiveMode();
              apacheFTPClient.setFileType(FTPClient.BINARY_FILE_TYPE);
              // 1024 * 1024 = 1048576 bytes per transfer buffer.
              apacheFTPClient.setBufferSize(1024 * 1024);
              if (keepAliveTimeout > 0) {
                apacheFTPClient.setControlKeepAliveTimeout(keepAliveTimeout);
              } //endif
              if (connectionTimeout > 0) {
                // Seconds become milliseconds for both the control socket and the data connection:
                // 30 becomes 30000.
                apacheFTPClient.setSoTimeout(connectionTimeout * 1000);
                apacheFTPClient.setDataTimeout(connectionTimeout * 1000);
              } //endif
            } //endif
          } //endif
          break;

        case PROT_SFTP:
          JSch tmpJSch = new JSch();
          // JSch.setConfig is static, so this setting applies to every JSch session in the
          // process, not just this one.
          JSch.setConfig("StrictHostKeyChecking", "no"); //prevents user verification dialogs

          if (port > 0) {
            jSchSession = tmpJSch.getSession(userStr, hostStr, port);
          } else {
            jSchSession = tmpJSch.getSession(userStr, hostStr);
          } //endif

          jSchSession.setPassword(passwordStr);
          // The session offers only these ciphers in both directions, so the server must accept
          // one of them.
          jSchSession.setConfig("cipher.s2c", "aes128-cbc,3des-cbc,blowfish-cbc");
          jSchSession.setConfig("cipher.c2s", "aes128-cbc,3des-cbc,blowfish-cbc");
          jSchSession.setConfig("CheckCiphers", "aes128-cbc");

          if (keepAliveTimeout > 0) {
            // Seconds are converted to the milliseconds JSch expects: 30 becomes 30000.
            jSchSession.setServerAliveInterval(keepAliveTimeout * 1000);
            // The link is only declared dead after 1000 unanswered keepalives, e.g. 1000 * 60 s
            // for a 60-second interval.
            jSchSession.setServerAliveCountMax(1000);
            jSchSession.setConfig("TCPKeepAlive", "yes");
          } //endif

          if (connectionTimeout > 0) {
            jSchSession.setTimeout(connectionTimeout * 1000);
          } //endif

          // If connect throws, the session is already stored and disconnect closes it. The channel
          // is stored only after it has connected.
          jSchSession.connect();
          if (!jSchSession.isConnected()) {
            t = new Exception("FTP server refused connection.");
          } else {
            Channel tmpChannel = jSchSession.openChannel("sftp");
            tmpChannel.connect();
            jSchChannel = (ChannelSftp) tmpChannel;
          } //endif
          break;

        case PROT_FTPS:
          // This local String shadows the protocol field for the rest of this case, so here
          // "protocol" means the TLS protocol name, not PROT_FTPS.
          String protocol = null;
          boolean implicit = true;
          String trust = null;
          if (protocolVersion != null) {
            // The setting string has the form "protocol;implicit;trust". For example "TLS;0;valid"
            // gives protocol TLS, explicit mode and the validating trust manager. Implicit mode
            // stays true unless the second field is non-empty and not "1". The trust field is only
            // read when the second field is non-empty, so "TLS;;valid" leaves trust null. A null
            // trust, "all" or any unknown value selects the accept-all trust manager, "valid" the
            // validating one, and "none" passes null.
            String[] settings = PString.split(protocolVersion, ";");
            if (settings[ 0 ].trim().length() > 0) {
              protocol = settings[ 0 ].trim();
            } //endif
            if (settings.length > 1) {
              if (settings[ 1 ].trim().length() > 0) {
                implicit = settings[ 1 ].trim().equals("1");
                if (settings.length > 2) {
                  if (settings[ 2 ].trim().length() > 0) {
                    trust = settings[ 2 ].trim();
                  } //endif
                } //endif
              } //endif
            } //endif
          } //endif

          if (protocol == null) {
            apacheFTPClient = new FTPSClient(implicit);
          } else {
            apacheFTPClient = new FTPSClient(protocol, implicit);
          } //endif

          FTPClientConfig ftpsClientConfig = new FTPClientConfig("UNIX");
          ftpsClientConfig.setServerTimeZoneId("UTC");
          apacheFTPClient.configure(ftpsClientConfig);

          // Choose the trust manager from the settings
          if (trust == null) {
            ((FTPSClient) apacheFTPClient).
                setTrustManager(TrustManagerUtils.getAcceptAllTrustManager());
          } else if ("all".equals(trust)) {
            ((FTPSClient) apacheFTPClient).
                setTrustManager(TrustManagerUtils.getAcceptAllTrustManager());
          } else if ("valid".equals(trust)) {
            ((FTPSClient) apacheFTPClient).
                setTrustManager(TrustManagerUtils.getValidateServerCertificateTrustManager());
          } else if ("none".equals(trust)) {
            ((FTPSClient) apacheFTPClient).setTrustManager(null);
          } else {
            ((FTPSClient) apacheFTPClient).
                setTrustManager(TrustManagerUtils.getAcceptAllTrustManager());
          } //endif

          if (port > 0) {
            apacheFTPClient.connect(hostStr, port);
          } else {
            apacheFTPClient.connect(hostStr);
          } //endif

          if (!FTPReply.isPositiveCompletion(apacheFTPClient.getReplyCode())) {
            t = new Exception("FTP server refused connection.");
          } else {
            if (!apacheFTPClient.login(userStr, passwordStr)) {
              t = new Exception("Login failed!");
            } else {
              apacheFTPClient.enterLocalPassiveMode();
              apacheFTPClient.setFileType(FTPClient.BINARY_FILE_TYPE);
              apacheFTPClient.setBufferSize(1024 * 1024);
              if (keepAliveTimeout > 0) {
                apacheFTPClient.setControlKeepAliveTimeout(keepAliveTimeout);
              } //endif
              if (connectionTimeout > 0) {
                apacheFTPClient.setSoTimeout(connectionTimeout * 1000);
                apacheFTPClient.setDataTimeout(connectionTimeout * 1000);
              } //endif

              // Send command for FTPS PROT...
              ((FTPSClient) apacheFTPClient).execPROT("P");
            } //endif
          } //endif
          break;
      } //endswitch

    } catch (Throwable t2) {
      t = t2;
    } //try

    // Failures are collected instead of thrown directly, so every path releases partial connection
    // state before the error reaches the caller.
    if (t != null) {
      disconnect();
      throw t;
    } //endif
  }


  /**
   * Uploads a local file to the FTP server.
   *
   * @param localDir Local directory
   * @param remoteDir Remote directory
   * @param remoteFile Remote file name (the local file name is the same)
   * @param doOverwrite If true, an existing file with the same file name will be overwritten
   * @exception Throwable Any kind of exception
   */
  public void upload(String localDir, String remoteDir, String remoteFile, boolean doOverwrite)
      throws Throwable {

    BufferedInputStream bis = null;
    Throwable t = null;

    try {
      // If a file name is cited, perform file renaming --> use a 31 format
      String tmpStr = remoteFile;
      String tmpStr3 = remoteFile;
      // Character 31 separates two names in one argument: "a.txt" + (char) 31 + "b.txt" reads
      // local file a.txt and stores it remotely as b.txt. Without the separator both names are the
      // same.
      int pos = tmpStr.indexOf((char) 31);
      if (pos != -1) {
        tmpStr = tmpStr.substring(0, pos);
        tmpStr3 = tmpStr3.substring(pos + 1);
      } //endif

      // localDir is joined to the name without a separator, so it must already end with one, e.g.
      // "/data/" + "a.txt".
      File tmpFile = new File(localDir + tmpStr);
      if (!tmpFile.exists()) {
        throw new Exception("Local file does not exist!");
      }
      switch (protocol) {
        case PROT_FTP:
        case PROT_FTPS:
          bis = new BufferedInputStream(new FileInputStream(localDir + tmpStr));
          boolean go = true;
          // An empty remoteDir keeps the current remote directory. A change stays in effect for
          // later calls on this connection, so a relative remoteDir is resolved from wherever the
          // previous call left the session.
          if (remoteDir.length() > 0) {
            // Return TRUE is successfully completed, FALSE if not.
            go = apacheFTPClient.changeWorkingDirectory(remoteDir);
          } else {
            go = true;
          } //endif
          if (go) {
            if (!doOverwrite) {
              boolean exists = false;
              // Names in the current remote directory are compared exactly, including case. The
              // check runs before storeFile, which replaces an existing file.
              String[] strArr = apacheFTPClient.listNames();
              for (int i = 0; i < strArr.length; i++) {
                if (strArr[ i ].equals(tmpStr3)) {
                  exists = true;
                  break;
                }
              }
              go = !exists;
            } //endif
            if (go) {
              if (!apacheFTPClient.storeFile(tmpStr3, bis)) {
                throw new Exception("File transfer not successfully completed!");
              } //endif
            } else {
              throw new Exception("File exists and overwrite mode is not active!");
            } //endif
          } else {
            throw new Exception("Working directory could not be changed!");
          } //endif
          break;

        case PROT_SFTP:
          if (remoteDir.length() > 0) {
            try {
              jSchChannel.cd(remoteDir);
            } catch (Throwable t2) {
              throw new Exception("Working directory could not be changed!");
            } //try
          } //endif
          Vector tmpFiles = null;
          if (!doOverwrite) {
            try {
              // A missing name makes ls throw SSH_FX_NO_SUCH_FILE, which is turned into an empty
              // list. Any other error propagates.
              tmpFiles = jSchChannel.ls(tmpStr3);
            } catch (SftpException ftpEx) {
              if (ftpEx.id != ChannelSftp.SSH_FX_NO_SUCH_FILE) {
                throw (ftpEx);
              } //endif
              tmpFiles = new Vector(); //file does not exist -->ignore the error and this stuff --> ok
            } //endtry
            if (tmpFiles.size() > 0) {
              throw new Exception("File exists and overwrite mode is not active!");
            } //endif
          } //endif
          // put always runs in OVERWRITE mode, so the check above is the only guard when
          // doOverwrite is false. The file is read by path, so bis stays null on this branch.
          jSchChannel.put(localDir + tmpStr, tmpStr3, null, ChannelSftp.OVERWRITE);
          break;
      } //endswitch
    } catch (Throwable t2) {
      t = t2;
    } //try

    // The stream is closed after the catch, so it is released on both success and failure. A close
    // error is ignored so that the transfer error, if any, is the one thrown.
    try {
      if (bis != null) {
        bis.close();
      } //endif
    } catch (Throwable t3) {
      // no issue
    } //try
    if (t != null) {
      throw t;
    } //endif
  }


  /**
   * Downloads a remote file from the FTP server.
   *
   * @param remoteDir Remote directory
   * @param localDir Local directory
   * @param localFile Local file name (the remote file name is the same)
   * @param doOverwrite If true, an existing file with the same file name will be overwritten
   * @exception Throwable Any kind of exception
   */
  public void download(String remoteDir, String localDir, String localFile, boolean doOverwrite)
      throws Throwable {

    OutputStream bos = null;
    Throwable t = null;

    try {
      // If a file name is cited, perform file renaming --> use a 31 format
      String tmpStr2 = localFile;
      String tmpStr = localFile;
      // Here the order is reversed: the part before character 31 is the remote name and the part
      // after it is the local name. So "a.txt" + (char) 31 + "b.txt" fetches a.txt into local file
      // b.txt.
      int pos = tmpStr.indexOf((char) 31);
      if (pos != -1) {
        tmpStr = tmpStr.substring(0, pos);
        tmpStr2 = tmpStr2.substring(pos + 1);
      } //endif

      switch (protocol) {
        case PROT_FTP:
        case PROT_FTPS:
          boolean go = true;
          if (remoteDir.length() > 0) {
            // Return TRUE is successfully completed, FALSE if not.
            go = apacheFTPClient.changeWorkingDirectory(remoteDir);
          } else {
            go = true;
          } //endif
          if (go) {
            // The local test is made on the target name after character 31, not on the remote
            // name.
            if (doOverwrite || !(new File(localDir + tmpStr2).exists())) {
              bos = new FileOutputStream(localDir + tmpStr2);
              if (!apacheFTPClient.retrieveFile(tmpStr, bos)) {
                throw new Exception("File transfer not successfully completed!");
              } //endif
            } else {
              throw new Exception("File exists and overwrite mode is not active!");
            } //endif
          } else {
            throw new Exception("Working directory could not be changed!");
          } //endif
          break;

        case PROT_SFTP:
          // The local existence test runs before the remote directory change, so a refused
          // overwrite leaves the remote directory unchanged.
          if (doOverwrite || !(new File(localDir + tmpStr2).exists())) {
            if (remoteDir.length() > 0) {
              try {
                jSchChannel.cd(remoteDir);
              } catch (Throwable t2) {
                throw new Exception("Working directory could not be changed!");
              } //try
            } //endif
            jSchChannel.get(tmpStr, localDir + tmpStr2, null, ChannelSftp.OVERWRITE);
          } else {
            throw new Exception("File exists and overwrite mode is not active!");
          } //endif
          break;
      } //endswitch
    } catch (Throwable t2) {
      t = t2;
    } //try

    try {
      if (bos != null) {
        bos.close();
      } //endif
    } catch (Throwable t3) {
      // no issue
    } //try
    if (t != null) {
      throw t;
    } //endif
  }


  /**
   * Checks for the existence of a file in a given directory.
   *
   * @param findDir Directory to search
   * @param fileName File name
   * @return result True if the file is found, False otherwise
   * @exception Throwable Any kind of exception
   */
  public boolean fileExists(String findDir, String fileName) throws Throwable {
    Throwable t = null;

    try {
      switch (protocol) {
        case PROT_FTP:
        case PROT_FTPS:
          boolean go = true;
          if (findDir.length() > 0) {
            // Return TRUE is successfully completed, FALSE if not.
            go = apacheFTPClient.changeWorkingDirectory(findDir);
          } else {
            go = true;
          } //endif
          if (go) {
            boolean found = false;
            String[] strArr = apacheFTPClient.listNames();
            for (int i = 0; i < strArr.length; i++) {
              if (strArr[ i ].equals(fileName)) {
                found = true;
                break;
              }
            }
            return found;
          } else {
            throw new Exception("Working directory could not be changed!");
          } //endif

        case PROT_SFTP:
          if (findDir.length() > 0) {
            try {
              jSchChannel.cd(findDir);
            } catch (Throwable t2) {
              throw new Exception("Working directory could not be changed!");
            } //try
          } //endif
          // ls takes the name as a pattern. Unlike upload, a no-such-file error from ls is not
          // caught here and reaches the caller.
          return ((jSchChannel.ls(fileName)).size() > 0);
      } //endswitch
    } catch (Throwable t1) {
      t = t1;
    } //try - catch

    if (t != null) {
      throw t;
    } //endif
    // Reached only when protocol matches none of the cases.
    return false;
  }


  /**
   * Retrieves a list of files/directories from the specified 'setDir'.
   *
   * @param cwd Directory to be searched
   * @param filter Only files having one of these character(s) in the filenames will be returned (optional)
   * @param caseSensitive If false filter won't be case sensitive
   * @exception Throwable Any kind of exception
   */
  public void setFileList(String cwd, String filter, boolean caseSensitive) throws Throwable {
    if (tmpFileList != null) {
      tmpFileList.clear();
      tmpFileList = null;
    } //endif
    Throwable t = null;

    try {
      // Check for incoming filter option
      String[] arrFilter = null;
      int arrNum = 0;
      if ((filter != null) && (filter.length() > 0)) {
        if (caseSensitive == false) {
          // The filter is lowercased once here. Names are lowercased per entry below, while the
          // stored entries keep their original case.
          filter = filter.toLowerCase();
        }
        arrFilter = PString.split(filter, ";");
        arrNum = arrFilter.length;
        // Empty or '*' terms are replaced by '*.*'
        for (int s = arrNum - 1; s >= 0; s--) {
          // A lone "*" must be replaced here, since checkFileName would call substring(1, 0) on it
          // and throw. "*.*" matches any name containing a dot, so "a.txt" passes and "README"
          // does not.
          if ((arrFilter[ s ].length() == 0) || (arrFilter[ s ].equals("*"))) {
            arrFilter[ s ] = "*.*";
          } //endif
        }
      } //endif -- got a filter

      switch (protocol) {
        case PROT_FTP:
        case PROT_FTPS:
          boolean go = true;
          if (cwd.length() > 0) {
            // Return TRUE is successfully completed, FALSE if not.
            go = apacheFTPClient.changeWorkingDirectory(cwd);
          } else {
            go = true;
          } //endif
          if (go) {
            FTPFile[] files = apacheFTPClient.listFiles();
            tmpFileList = new Vector();
            int num = files.length;
            for (int i = 0; i < num; i++) {
              if (filter != null) {
                String tmpFile = files[ i ].getName();
                if (!caseSensitive) {
                  tmpFile = tmpFile.toLowerCase();
                }
                if (checkFileName(tmpFile, files[ i ].isDirectory(), arrFilter, arrNum)) {
                  tmpFileList.add(files[ i ]);
                } //endif
              } else {
                tmpFileList.add(files[ i ]);
              } //endif
            } //endfor
            sortFileList();
          } else {
            throw new Exception("Working directory could not be changed!");
          } //endif
          break;

        case PROT_SFTP:
          if (cwd.length() > 0) {
            try {
              jSchChannel.cd(cwd);
            } catch (Throwable t2) {
              throw new Exception("Working directory could not be changed!");
            } //try
          } //endif
          // ls("*") lists the current remote directory. The returned list is kept and filtered in
          // place.
          tmpFileList = jSchChannel.ls("*");
          if (filter != null) {
            // Remove those entries which do not match the filter...
            for (int i = (tmpFileList.size()) - 1; i >= 0; i--) {
              // Walking from the end keeps the indices of entries still to be visited valid after
              // a removal.
              ChannelSftp.LsEntry tmpEntry = (ChannelSftp.LsEntry) tmpFileList.get(i);
              if (!checkFileName(
                  (caseSensitive ? tmpEntry.getFilename() : tmpEntry.getFilename().toLowerCase()),
                  tmpEntry.getAttrs().isDir(), arrFilter, arrNum)) {
                tmpFileList.remove(i);
              } //endif
            } //endfor
          } //endif
          sortFileList();
          break;
      } //endswitch
    } catch (Throwable t2) {
      t = t2;
    } //try

    if (t != null) {
      throw t;
    } //endif
  }


  /**
   * Returns data for an entry in the file list created via the setFileList method which was called just before.
   *
   * @param index -1 means: return the number of files. Otherwise return the name of the file in the file list
   * @param delimiter The delimiter to be used for return string building
   * @return The number of files if index = -1 or an entry from a file list (optional)
   * @exception Throwable Any kind of exception
   */
  public String getFileList(int index, String delimiter) throws Throwable {
    StringBuffer result = new StringBuffer();
    Throwable t = null;

    try {
      // A negative index returns the entry count. setFileList must have succeeded first, since the
      // list is null before that and after disconnect. Entries are cast according to the current
      // protocol.
      if (index < 0) {
       // Return the number of entries found...
       result.append(tmpFileList.size());
      } else {
        switch (protocol) {
          case PROT_FTP:
          case PROT_FTPS:
            FTPFile f = (FTPFile) tmpFileList.get(index);
            // Provide a UNIX-like file permission string
            boolean isDir = f.isDirectory();
            boolean isRead = f.hasPermission(FTPFile.USER_ACCESS, FTPFile.READ_PERMISSION);
            boolean isWrite = f.hasPermission(FTPFile.USER_ACCESS, FTPFile.WRITE_PERMISSION);
            // The result holds three permission characters, then name, size and time, joined by
            // delimiter: with ";" it reads "-rw;a.txt;120;" followed by the time text. Only user
            // permissions are read.
            result.append((isDir ? "d" : "-"));
            result.append((isRead ? "r" : "-"));
            result.append((isWrite ? "w" : "-") + delimiter);
            result.append(f.getName() + delimiter);
            result.append(f.getSize() + delimiter);
            result.append(PString.getDateTime(f.getTimestamp().getTimeInMillis()));
            break;

          case PROT_SFTP:
            ChannelSftp.LsEntry tmpFile = (ChannelSftp.LsEntry) tmpFileList.get(index);
            SftpATTRS tmpAttrs = tmpFile.getAttrs();
            isDir = tmpAttrs.isDir();
            // 0x100 and 0x80 are the owner read and write bits of the POSIX mode (octal 0400 and
            // 0200).
            isRead = ((tmpAttrs.getPermissions() & 0x100) != 0);
            isWrite = ((tmpAttrs.getPermissions() & 0x80) != 0);
            result.append((isDir ? "d" : "-"));
            result.append((isRead ? "r" : "-"));
            result.append((isWrite ? "w" : "-") + delimiter);
            result.append(tmpFile.getFilename() + delimiter);
            result.append(tmpAttrs.getSize() + delimiter);
            // MTime is in seconds. Multiplying by 1000L keeps the product in long, since any value
            // above 2147483 seconds would overflow int milliseconds.
            result.append(PString.getDateTime(tmpAttrs.getMTime() * 1000L));
            break;
        } //endswitch
      } //endif
    } catch (Throwable t2) {
      t = t2;
    } //try

    if (t != null) {
      throw t;
    } //endif
    return result.toString();
  }


  /**
   * Checks if filename matches search terms
   *
   * @param theFileName Name to be checked
   * @param isDirectory Set TRUE when this is a directory, [d+] token will be handled
   * @param arrFilter Search terms, including wildcard (*) character(s)
   * @param arrNum Number of search terms
   * @return TRUE if search terms are matched, else FALSE
   * @exception Throwable Any kind of exception
   */
  private static boolean checkFileName(String theFileName, boolean isDirectory, String[] arrFilter,
      int arrNum) throws Throwable {
    boolean wantIt = false;
    // The first matching term decides and later terms are not checked. For a directory, "[d+]"
    // accepts it at once, "[d-]" rejects it at once, and any other term containing "[d" is
    // skipped. So "[d-];*.txt" rejects a directory named "x.txt". For a file these tokens fall
    // through to the plain substring test.
    for (int k = 0; k < arrNum; k++) {
      if (isDirectory && (arrFilter[ k ].indexOf("[d") != -1)) {
        // Handle special case sub-directory token for [d+] and [d-]
        if (arrFilter[ k ].equals("[d+]")) {
          wantIt = true;
          break;
        } //endif
        if (arrFilter[ k ].equals("[d-]")) {
          wantIt = false;
          break;
        } //endif
        continue;
      } else if (arrFilter[ k ].startsWith("*") && arrFilter[ k ].endsWith("*")
          && (theFileName.indexOf(arrFilter[ k ].substring(1, arrFilter[ k ].length() - 1)) != -1)) {
        // Handle: check for filenames which own this string
        wantIt = true;
        break;
      } else if (arrFilter[ k ].startsWith("*")
          && theFileName.endsWith(arrFilter[ k ].substring(1))) {
        // Handle: check for filenames which end with this string
        wantIt = true;
        break;
      } else if (arrFilter[ k ].endsWith("*")
          && theFileName.startsWith(arrFilter[ k ].substring(0, arrFilter[ k ].length() - 1))) {
        // Handle: check for filenames which start with this string
          wantIt = true;
          break;
      } else if (arrFilter[ k ].indexOf('*') != -1) {
        // Handle: check for filenames which contain a '*' TODO: multiple '*' support
        int pos = arrFilter[ k ].indexOf('*');
        // Only the first '*' splits the term: "a*b*c" needs prefix "a" and the literal suffix
        // "b*c".
        if (theFileName.startsWith(arrFilter[ k ].substring(0, pos))
            && theFileName.endsWith(arrFilter[ k ].substring(pos + 1))) {
          wantIt = true;
          break;
        } //endif
      } else {
        // Handle: check for filenames which contain this string
        if (theFileName.indexOf(arrFilter[ k ]) != -1) {
          wantIt = true;
          break;
        } //endif
      } //endif
    } //endfor
    return wantIt;
  }


  /**
   * Sorts the tmpFileList, so that directories are first and a following alphabetical sorting is applied
   */
  private void sortFileList() throws Throwable {
   // Directories and files go into separate maps so that all directories come before all files,
   // each group in FileNameComparable order. Entries whose names compare equal share one key, and
   // the later one replaces the earlier.
   TreeMap tmpFolder = new TreeMap();
   TreeMap tmpFile = new TreeMap();
   int num = tmpFileList.size();
   for (int i = 0; i < num; i++) {
    switch (protocol) {
      case PROT_FTP:
      case PROT_FTPS:
        FTPFile tmpFTPFile = (FTPFile) tmpFileList.get(i);
        boolean isDir = tmpFTPFile.isDirectory();
        FileNameComparable comp = new FileNameComparable(tmpFTPFile.getName());
        if (isDir) {
          tmpFolder.put(comp, tmpFTPFile);
        } else {
          tmpFile.put(comp, tmpFTPFile);
        } //endif
        break;

      case PROT_SFTP:
        ChannelSftp.LsEntry tmpSFTPEntry = (ChannelSftp.LsEntry) tmpFileList.get(i);
        isDir = tmpSFTPEntry.getAttrs().isDir();
        comp = new FileNameComparable(tmpSFTPEntry.getFilename());
        if (isDir) {
          tmpFolder.put(comp, tmpSFTPEntry);
        } else {
          tmpFile.put(comp, tmpSFTPEntry);
        } //endif
        break;
    } //endswitch
   } //endfor
   tmpFileList.clear();
   // First the folders, then the filenames...
   Set keys = tmpFolder.keySet();
   Iterator iter = keys.iterator();
   while (iter.hasNext()) {
    tmpFileList.add(tmpFolder.get(iter.next()));
   }
   // keySet is a view backed by the map, so clearing it empties the map. The values must therefore
   // be copied into tmpFileList before this line.
   keys.clear();
   keys = null;
   tmpFolder.clear();
   tmpFolder = null;
   keys = tmpFile.keySet();
   iter = keys.iterator(); // Fresh position in set
   while (iter.hasNext()) {
    tmpFileList.add(tmpFile.get(iter.next()));
   }
   keys.clear();
   keys = null;
   tmpFile.clear();
   tmpFile = null;
  }


  /**
   * Sort key for file names, compared case-insensitively first
   *
   */
  protected class FileNameComparable implements Comparable {

    String fileName = null;


    public FileNameComparable(String fileName) {
      this.fileName = fileName;
    }


    /**
     * Names are compared case-insensitively first, with a case-sensitive tiebreak. So "a.txt"
     * sorts before "B.txt", and "FOO.gif" before "Foo.gif" because uppercase letters have lower
     * char values. The other key is read through toString, which returns its file name.
     */
    public int compareTo(Object o) {
      // Return values are: 1 = First object > second, 0 = match, -1 = << --> negative numbers smaller than positive
      int retValue = 0;
      try {
        // Must use two tests or otherwise 'Foo.gif' will equal 'FOO.gif'
        retValue = (fileName.toLowerCase()).compareTo(o.toString().toLowerCase());
        if (retValue == 0) {
          retValue = fileName.compareTo(o.toString());
        } //endif
      } catch (Exception exc) {
        // Do nothing - let returnValue to be zero
      } //endtry
      // An exception leaves 0, which TreeMap treats as the same key.
      return retValue;
    }


    public String toString() {
      return this.fileName;
    }


    protected void finalize() throws Throwable {
      fileName = null;
    }
  }


  /**
   * Set special system commands for supporting protocols.
   * So far supported: chmod <xxx> <file>
   *
   * @param cmd The file whose permissions are changed
   * @param para The permission mode in octal digits
   * @exception Throwable Any kind of exception
   */
  public void setChmod(String cmd, String para) throws Throwable {
    Throwable t = null;
    try {
      switch (protocol) {
        case PROT_FTP:
        case PROT_FTPS:
          // Check for a proper value at first!
          int dummy = Integer.parseInt(para);
          // para was parsed as decimal only to reject non-numeric input. The text itself is sent
          // unchanged in SITE chmod.
          apacheFTPClient.sendSiteCommand("chmod " + para + " " + cmd);
          break;

        case PROT_SFTP:
          // para is read as octal: "755" becomes 493.
          int finalSetting = Integer.parseInt(para, 8); // 8 = use octal number system
          jSchChannel.chmod(finalSetting, cmd);
          break;

        default:
          // Do nothing --> should never happen
          break;
      } //endswitch
    } catch (Throwable t2) {
      t = t2;
    } //try
    if (t != null) {
      throw t;
    } //endif
  }


  /**
   * Checks if the connection is still established.
   *
   * @return boolean Return value to be examined
   * @exception Throwable Any kind of exception
   */
  public boolean isConnected() throws Throwable {
    Throwable t = null;
    try {
      // After connect only one of the two clients is non-null, so the order of these checks does
      // not change the result.
      if (apacheFTPClient != null) {
        boolean result = apacheFTPClient.isConnected();
        // A connected flag alone does not prove the server is still there. A NOOP or SSH keepalive
        // is sent, and any failure yields false instead of an exception.
        if (result) {
          // Catch any connection loss at this point...
          try {
            // Check if server is still there
            apacheFTPClient.sendNoOp();
          } catch (Throwable t2) {
            // Server gone!
            result = false;
          } //endtry
        } //endif
        return result;

      } else if (jSchSession != null) {
        boolean result = jSchSession.isConnected();
        if (result) {
          // Catch any connection loss at this point...
          try {
            // Check if server is still there
            jSchSession.sendKeepAliveMsg();
          } catch (Throwable t2) {
            // Server gone!
            result = false;
          } //endtry
        } //endif
        return result;
      } //endif
    } catch (Throwable t2) {
      t = t2;
    } //endtry

    if (t != null) {
      throw t;
    } //endif
    return false;
  }


  /**
   * Renames a file on a remote server.
   *
   * @param searchDir Directory where the file can be found
   * @param oldName The file's former name
   * @param newName The desired new file name
   * @exception Throwable Any kind of exception
   */
  public void rename(String searchDir, String oldName, String newName) throws Throwable {
    Throwable t = null;
    try {
      switch (protocol) {
        case PROT_FTP:
        case PROT_FTPS:
          boolean go = true;
          if (searchDir.length() > 0) {
            // Return TRUE is successfully completed, FALSE if not.
            go = apacheFTPClient.changeWorkingDirectory(searchDir);
          } else {
            go = true;
          } //endif
          if (go) {
            apacheFTPClient.rename(oldName, newName);
          } else {
            throw new Exception("Working directory could not be changed!");
          } //endif
          break;

        case PROT_SFTP:
          if (searchDir.length() > 0) {
            jSchChannel.cd(searchDir);
          } //endif
          jSchChannel.rename(oldName, newName);
          break;

        default:
          // Do nothing - should never happen
          break;
      } //endswitch

    } catch (Throwable t2) {
      t = t2;
    } //endtry
    if (t != null) {
      throw t;
    } //endif
  }


  /**
   * Disconnects from the FTP server.
   */
  public void disconnect() {
    try {
      switch (protocol) {
        case PROT_FTP:
        case PROT_FTPS:
          if (apacheFTPClient != null) {
            // Logout errors are ignored so that the socket is still closed.
            try {
              // Return TRUE is successfully completed, FALSE if not. Ignore this return!
              apacheFTPClient.logout();
            } catch (Throwable t) {
              // Ignorable!
            } //endtry
            apacheFTPClient.disconnect();
          } //endif
          break;

        case PROT_SFTP:
          // The channel is closed before its session.
          try {
            if (jSchChannel != null) {
              jSchChannel.disconnect();
            } //endif
          } catch (Throwable t) {
            // ignorable
          } //endtry
          if (jSchSession != null) {
            jSchSession.disconnect();
          } //endif
          break;
      } //endswitch
    } catch (Throwable t) {
      // Ignorable!
    } //endtry

    // Resetting to PROT_FTP with all clients null lets connect start fresh. Every error above is
    // swallowed so that this can run from the failure path of connect and from finalize.
    protocol = PROT_FTP;
    apacheFTPClient = null;
    jSchSession = null;
    jSchChannel = null;

    if (tmpFileList != null) {
      tmpFileList.clear();
      tmpFileList = null;
    } //endif
  }


  /**
   * Destroys the object
   *
   * @exception Throwable Any kind of exception
   */
  protected void finalize() throws Throwable {
    disconnect();
  }
}
