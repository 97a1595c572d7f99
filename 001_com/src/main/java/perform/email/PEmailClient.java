/*
 * Builds and sends a plain-text SMTP email with optional CC, attachments, a copy to one extra
 * address and a saved .eml file, while showing a wait window. Callers fill the recipients, body
 * parts, credentials and store options through setters on one instance, then call sendMail, and
 * can call setClear before preparing the next mail. sendMail reads all of that state, assembles a
 * MimeMessage through a session configured from the port argument, and sends it. Any failure
 * closes open streams, shows a German error dialog and rethrows the error wrapped in a new
 * Throwable.
 */
package perform.email;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.swing.JOptionPane;

import perform.PFileUtils;
import perform.POptionPane;
import perform.PString;
import perform.PerformUtilities;
import perform.tools.PWaitWindow;

/**
 * E-Mail client.
 */
public final class PEmailClient {

    /**
     * Lazily created by getObject and shared by all its callers. finalize resets it only when this
     * same instance is the one finalized.
     */
    private static PEmailClient object = null;

    /**
     * TO addresses. sendMail reads this array at send time, and it must be non-null there: a null
     * array throws inside the try block, which ends in the error dialog and a rethrow.
     */
    protected String[] recipients = null;

    /**
     * Optional CC addresses. When this is null, sendMail sets no CC header.
     */
    protected String[] cc = null;

    /**
     * Mixed list of String text, File and URL entries, built by addBodyText. Entries are appended
     * to the body in insertion order, after the text argument of sendMail.
     */
    protected ArrayList bodyText = null;

    /**
     * Paths of the files to attach, each becoming its own MIME part after the text part.
     */
    protected String[] attachments = null;

    /**
     * A non-empty account name switches on SMTP auth and makes sendMail build a
     * SessionAuthenticator with this name and password.
     */
    protected String accountname = "";

    protected String password = "";

    protected String subject = "";

    protected String messageText = "";

    /**
     * When this is non-null, sendMail writes the sent message as an .eml file into this folder.
     */
    protected String storeToFolder = null;

    /**
     * When this is null, the stored file name uses the default prefix set in sendMail.
     */
    protected String filePrefix = null;

    /**
     * Extra address that receives a second send of the same message. The value "*" stands for the
     * sender.
     */
    protected String sendCopyTo = null;

    /**
     * When true, a _ddMMyyyy_HHmmss stamp is added to the stored file name, so each send gets its
     * own file.
     */
    protected boolean appendDate = false;

    /**
     * Used when the port argument is "true" or cannot be parsed as a number.
     */
    private static final int DEFAULT_SSL_PORT = 465;

    /**
     * protected constructor.
     */
    protected PEmailClient() {
    }

    /**
     * Returns the shared instance.
     */
    public static PEmailClient getObject() {
        // The null check and the creation are not guarded, so the single shared instance relies on
        // callers not racing here.
        if (object == null) {
            object = new PEmailClient();
        }
        return object;
    }

    /**
     * Returns a new instance.
     */
    public static PEmailClient getNewObject() {
        // Gives a caller its own state, so its recipients, body and attachments do not mix with
        // those of the shared instance.
        return new PEmailClient();
    }

    /**
     * Recipients sets all eMail-adresses.
     * 
     * @param mail [] :
     */
    public void setRecipients(String[] mail) {
        // Keeps the caller's array reference itself. Later changes to that array are seen by the
        // next sendMail.
        recipients = mail;
    }

    /**
     * setCc
     * 
     * @param mail [] :
     */
    public void setCc(String[] mail) {
        cc = mail;
    }

    /**
     * addBodyText adds a text or, if byFilename is set, a file / URL whose content is
     * appended to the body.
     * 
     * @param byFilename boolean :
     * @param txt String :
     */
    public void addBodyText(boolean byFilename, String txt) throws Exception {
        // The list only grows here. Entries from earlier mails stay until setClear empties it.
        if (bodyText == null) {
            bodyText = new ArrayList();
        }
        if (!byFilename) {
            bodyText.add(txt);
        } else {
            // getFile only classifies the string. The file or URL is read during sendMail, so it
            // must be reachable then, not now.
            bodyText.add(getFile(txt));
        }
    }

    /**
     * setAttachments sets the Attachments (=Absolute - Pathnames!!!).
     * 
     * @param attach[] :
     */
    public void setAttachments(String[] attach) {
        // The paths are opened through FileDataSource at send time. A relative path would resolve
        // against the working directory.
        attachments = attach;
    }

    /**
     * setAuthentification:
     * 
     * @param account String :
     * @param passwd String :
     */
    public void setAuthentification(String account, String passwd) {
        // Stored as plain strings and copied into a new SessionAuthenticator on each sendMail.
        accountname = account;
        password = passwd;
    }

    /**
     * setStoreParameters:
     * 
     * @param doSendCopyTo String : (Mail User)
     * @param doStoreToFolder String :
     * @param fileprefix String :
     * @param appendDateMode int : (0) ohne Datum,
     *            (1): mit Datum
     */
    public void setStoreParameters(String doSendCopyTo,
            String doStoreToFolder, String fileprefix, int appendDateMode) {
        // Empty arguments leave the earlier value in place rather than clearing it, so only
        // setClear resets these fields. A null argument throws NullPointerException.
        if (doSendCopyTo.length() > 0) {
            sendCopyTo = doSendCopyTo;
        }
        if (doStoreToFolder.length() > 0) {
            storeToFolder = doStoreToFolder;
        }
        if (fileprefix.length() > 0) {
            filePrefix = fileprefix;
        }
        // Any mode other than 1, including 0 and negative values, turns the date stamp off.
        appendDate = (appendDateMode == 1);
    }

    /**
     * sendMail
     * 
     * @param smtp String :
     * @param from String :
     * @param subject String :
     * @param text String :
     * @param port String : "true" for SSL on the default port or an SSL port number
     * @exception Throwable :
     */
    public void sendMail(
                         String smtp,
                         String from,
                         String subject,
                         String text,
                         String port)
            throws Throwable {
        // The wait window is shown before any network work starts. Its info lines come from
        // getInfoText, which reads the recipients, cc and attachments fields.
        PWaitWindow newWindow =
                new PWaitWindow();
        newWindow
                .showWaitWindow(
                        null,
                        PerformUtilities
                                .getLanguageText(
                                        "E-Mail wird gesendet...",
                                        "E-Mail is sent..."),
                        getInfoText(subject));
        // Forces an immediate repaint, so the window shows its text before this thread blocks in
        // the send.
        newWindow.paintAll(newWindow.getGraphics());
        boolean bUseSSL = false;
        // Kept outside the try block so the error report can show the SSL mode and port that were
        // in effect.
        int portNumber = DEFAULT_SSL_PORT;

        OutputStream os = null;
        InputStream urlReader = null;
        try {

            // Decided before sending, but the file is written only after the main send and the
            // optional copy have both succeeded.
            boolean bDoStore = (storeToFolder != null);
            Properties props = new Properties();
            props.put("mail.smtp.host", smtp);
            SessionAuthenticator authenticator = null;
            // Without an account, the authenticator stays null and Session.getInstance gets no
            // credentials.
            if (accountname.length() > 0) {
                props.put("mail.smtp.auth", "true");
                authenticator = new SessionAuthenticator(accountname, password);
            }
            // Port handling traced: "" or blanks gives plain SMTP on the default port. "true"
            // gives SSL on 465. "587" gives SSL on 587. "abc" fails to parse, so portNumber stays
            // 465 and SSL is used. "0" or "-5" leaves SSL off.
            if (port.trim().length() > 0) {
                if (port.equalsIgnoreCase("true")) {
                    bUseSSL = true;
                } else {
                    try {
                        portNumber =
                                Integer
                                        .parseInt(port);
                    } catch (Exception e) {
                    }
                    if (portNumber > 0) {
                        bUseSSL = true;
                    }
                }
            }
            // STARTTLS and an SSL socket factory are both set on the same port. With fallback set
            // to "false", the connection does not retry without the SSL factory.
            if (bUseSSL) {
                props.put(
                        "mail.smtp.port",
                        String
                                .valueOf(portNumber));
                props.put("mail.smtp.starttls.enable", "true");
                props
                        .put(
                                "mail.smtp.socketFactory.port",
                                String
                                        .valueOf(portNumber));
                props.put("mail.smtp.socketFactory.class",
                        "javax.net.ssl.SSLSocketFactory");
                props.put("mail.smtp.socketFactory.fallback", "false");
            }
            // Session.getInstance creates a new session from these properties on every call, so
            // settings from one send do not carry over to the next.
            Session session = Session.getInstance(props, authenticator);
            MimeMessage m;

            // The charset is used both for the encoded subject and for the Content-Type header set
            // below.
            String mimeType = "text/plain";
            String charset = "iso-8859-1";
            String contentEncoding = "8bit";
            // Q (quoted printable) encoding for the subject
            String subjectEncoding = "Q";
            m =
                    new MimeMessage(
                            session);

            // "address,description" sets a sender with a display name
            int indexAt = from.indexOf(',');
            // Only the first comma splits the value, so the display name after it may itself
            // contain commas.
            if (indexAt == -1) {
                m.setFrom(new InternetAddress(
                        from));
            } else {
                String fromEmail =
                        from
                                .substring(
                                        0,
                                        indexAt);
                String fromDescription =
                        from
                                .substring(indexAt + 1);
                m.setFrom(new InternetAddress(
                        fromEmail, fromDescription));
            }
            // The array has the same length as recipients, so a malformed entry throws
            // AddressException and the whole send fails.
            InternetAddress[] address =
                    new InternetAddress[recipients.length];
            for (int i =
                    0; i < recipients.length; i++) {
                address[i] = new InternetAddress(
                        recipients[i]);
            }

            m
                    .setRecipients(
                            Message.RecipientType.TO,
                            address);
            // The address array is reused for CC, which is safe because the TO call above has
            // already taken its values.
            if (cc != null) {
                address =
                        new InternetAddress[cc.length];
                for (int i =
                        0; i < cc.length; i++) {
                    address[i] = new InternetAddress(
                            cc[i]);
                }
                m.setRecipients(
                        Message.RecipientType.CC, address);
            }

            // encodeText turns non-ASCII subject characters into a Q-encoded word in ISO-8859-1.
            // Plain ASCII subjects pass through unchanged.
            m
                    .setSubject(
                            (MimeUtility
                                    .encodeText(
                                            subject,
                                            charset,
                                            subjectEncoding)),
                            charset);
            m.setHeader("Content-Type",
                    mimeType + "; charset=" + charset);
            m.setHeader("Content-Transfer-Encoding", contentEncoding);

            // The first part is the combined text and the attachments follow, so the part order
            // matches the order of the attachments array.
            MimeMultipart mp = new MimeMultipart();
            MimeBodyPart mbp1 = new MimeBodyPart();
            // The sendMail text comes first. Each bodyText entry then adds a newline before its
            // text or file content.
            StringBuffer textBuffer =
                    new StringBuffer(
                            text);
            if (bodyText != null) {
                Object objBody;
                urlReader = null;
                // A single 1024-byte buffer is reused for every file or URL entry.
                byte[] b = new byte[1024];
                int max =
                        bodyText.size();
                int n = 0;
                for (int i =
                        0; i < max; i++) {
                    objBody = bodyText.get(i);

                    if (objBody instanceof String) {
                        textBuffer
                                .append('\n' + (String) objBody);
                    } else {
                        // append the content of the file / URL
                        textBuffer
                                .append('\n');
                        if (objBody instanceof URL) {
                            urlReader =
                                    ((URL) objBody)
                                            .openStream();
                        } else {
                            urlReader = new FileInputStream((File) objBody);
                        }

                        while ((n =
                                urlReader.read(b)) != -1) {
                            // Each chunk is decoded with the platform default charset before it is
                            // appended.
                            textBuffer
                                    .append(new String(
                                            b, 0, n));
                        }
                        // Each stream is closed right after it is read. If a read throws, the
                        // catch block closes the one still held in urlReader.
                        urlReader
                                .close();
                    }
                }
            }
            String body =
                    textBuffer.toString();
            // The large buffer is emptied and released once the body string exists, since only
            // body is used from here on.
            textBuffer.setLength(0);
            textBuffer = null;

            mbp1
                    .setContent(
                            body,
                            "text/plain");

            mp.addBodyPart(mbp1);
            // Each attachment gets a fresh MimeBodyPart, and the mbp1 variable is reused only as a
            // reference.
            if (attachments != null && attachments.length > 0) {
                mbp1 = null;
                FileDataSource mfds;
                int max =
                        attachments.length;
                for (int i =
                        0; i < max; i++) {
                    mbp1 =
                            new MimeBodyPart();

                    String filepath =
                            attachments[i];
                    mfds = new FileDataSource(filepath);
                    mbp1.setDataHandler(new DataHandler(mfds));

                    // file name without the path
                    int index = filepath.lastIndexOf('\\');
                    if (index == -1) {
                        index =
                                filepath
                                        .lastIndexOf('/');
                    }
                    if (index != -1) {
                        filepath = filepath.substring(index + 1);
                    }
                    mbp1
                            .setFileName(filepath);
                    mp.addBodyPart(mbp1);
                }
            }

            // Setting the multipart as content replaces the single-part content set up above.
            m.setContent(mp);
            m.setSentDate(new Date());
            session
                    .getTransport(bUseSSL ? "smtps" : "smtp");
            // Transport.send takes the session from the message and connects with the host, port
            // and SSL properties set earlier.
            Transport.send(m);
            // The copy reuses the same message with TO replaced and CC removed. Both are
            // restored after the copy is sent.
            if (sendCopyTo != null) {
                // "*" sends the copy to the sender
                String copyTo = sendCopyTo;
                if (sendCopyTo.equals("*")) {
                    copyTo = from;
                }
                // copyTo is passed to InternetAddress whole, including any ",description" part of
                // from when "*" is used.
                InternetAddress[] dest = {new InternetAddress(copyTo)};
                // The original lists are saved so they can be restored after the copy is sent.
                Address[] origTo = m.getRecipients(Message.RecipientType.TO);
                Address[] origCc = m.getRecipients(Message.RecipientType.CC);
                m.setRecipients(Message.RecipientType.TO, dest);
                m.setRecipients(Message.RecipientType.CC, (Address[]) null);
                Transport.send(m);
                m.setRecipients(Message.RecipientType.TO, origTo);
                m.setRecipients(Message.RecipientType.CC, origCc);
            }
            // The stored .eml is written after the copy was sent, with the original TO and CC
            // restored. The folder and file name are joined without a
            // separator, so storeToFolder must end with one, e.g. "C:\\mail\\" +
            // "JDLG-Mail_05032024_143012.eml". Without appendDate, each send overwrites the same
            // file.
            if (bDoStore) {
                // The file name is built from the prefix, an optional stamp and ".eml".
                String muster;
                if (filePrefix != null) {
                    muster = filePrefix;
                } else {
                    muster = "JDLG-Mail";
                }
                if (appendDate) {
                    muster += getFormattedDateTime();
                }
                String mailFilename =
                        muster
                                + ".eml";
                File mailFile =
                        new File(storeToFolder
                                + mailFilename);
                // The stream stays open until the close below, or until the catch block if writeTo
                // fails.
                os = new FileOutputStream(mailFile);
                m.writeTo(os);
            }
            // The wait window is closed only after the send, the copy and the store have all
            // finished.
            newWindow
                    .setVisible(false);
            newWindow.dispose();
            newWindow = null;

            // A failing close is ignored, so a mail that was already sent is not reported as an
            // error.
            try {
                if (os != null) {
                    os.close();
                }
            } catch (Exception e) {
            }
        } catch (Throwable t) {
            // Any Throwable from the steps above lands here, including a NullPointerException from
            // a null recipients array and any failure in the transport.
            try {
                if (os != null) {
                    os.close();
                }
            } catch (Exception e) {
            }
            try {
                if (urlReader != null) {
                    urlReader.close();
                }
            } catch (Exception e) {
            }
            newWindow
                    .setVisible(false);
            newWindow.dispose();
            newWindow = null;
            StringBuffer sb =
                    new StringBuffer();
            sb
                    .append("Fehler beim Senden einer E-Mail aufgetreten !!!\n");
            sb
                    .append("Von: "
                            + from
                            + "\n");
            // Each entry gets an index in its label only when there is more than one. Two
            // recipients give "An 0: " and "An 1: " labels, with no separator between the entries.
            if (recipients != null) {
                int max =
                        recipients.length;
                for (int i =
                        0; i < max; i++) {
                    sb
                            .append("An"
                                    + (max > 1
                                            ? " " + i
                                            : ""));
                    sb
                            .append(": ");
                    sb
                            .append(recipients[i]);
                }
            }
            sb.append("\n");

            sb.append("Betreff: " + subject + "\n");
            if (attachments != null) {
                int max =
                        attachments.length;
                for (int i =
                        0; i < max; i++) {
                    sb
                            .append("Anhang"
                                    + (max > 1
                                            ? " " + i
                                            : ""));
                    sb
                            .append(": ");
                    sb
                            .append(attachments[i]);
                }
            }
            sb.append("\n");

            // The SSL port line appears only when SSL was on, since portNumber means nothing
            // otherwise.
            sb.append("SSL: " + bUseSSL + "\n");
            if (bUseSSL) {
                sb.append("SSL - Port: " + portNumber + "\n");
            }
            sb
                    .append(PString
                            .getStackTrace(t));
            // A modal dialog shows the German summary and the stack trace before the error is
            // passed on.
            POptionPane
                    .showMessageDialog(
                            null,
                            sb.toString(),
                            "ERROR",
                            JOptionPane.ERROR_MESSAGE);
            // The original Throwable becomes the cause of the new one, so callers must unwrap it
            // to see the real error type.
            throw new Throwable(t);
        }
    }

    /**
     * getFormattedDateTime:
     * 
     * @return String : _ddMMyyyy_HHmmss
     */
    private String getFormattedDateTime() {
        // Builds "_" + ddMMyyyy + "_" + HHmmss from the current default-zone time. For example,
        // hour 9, minute 5 and second 3 give "090503".
        StringBuffer sb =
                new StringBuffer();
        Calendar cal =
                Calendar.getInstance();
        int hour =
                cal.get(Calendar.HOUR_OF_DAY);
        int minute =
                cal.get(Calendar.MINUTE);
        int second =
                cal.get(Calendar.SECOND);
        String hourStr = hour < 10
                ? "0"
                        + String.valueOf(hour)
                : String.valueOf(hour);
        String minuteStr = minute < 10
                ? "0"
                        + String.valueOf(minute)
                : String.valueOf(minute);
        String secondStr = second < 10
                ? "0"
                        + String.valueOf(second)
                : String.valueOf(second);

        // Datum
        int dayOfMonth =
                cal.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, so March returns 2, and adding 1 gives "03" after padding.
        int month =
                cal.get(Calendar.MONTH) + 1;
        int year =
                cal.get(Calendar.YEAR);
        String dayOfMonthS = dayOfMonth < 10
                ? "0"
                        + String.valueOf(dayOfMonth)
                : String.valueOf(dayOfMonth);
        String monthS = month < 10
                ? "0"
                        + String.valueOf(month)
                : String.valueOf(month);
        // Years are four digits here, so this padding only matters for years below 10.
        String yearS = year < 10
                ? "0"
                        + String.valueOf(year)
                : String.valueOf(year);

        // The order is day, month, year. Day 7 and month 3 give "0703", followed by the four-digit
        // year.
        String date = dayOfMonthS + monthS + yearS;
        String time = hourStr + minuteStr + secondStr;

        sb.append('_');
        sb.append(date);
        sb.append('_');
        sb.append(time);

        return sb.toString();
    }

    /**
     * getFile: determines if the given string is a URL (http / https / file) or a file path
     * 
     * @param urlOrFilename String :
     * @return a File / URL object:
     * @exception Exception :
     */
    public Object getFile(
                          String urlOrFilename)
            throws Exception {
        // The prefix check is case-sensitive, and only these three schemes count, so "HTTP:x" or
        // "ftp:x" is treated as a file path.
        if (urlOrFilename
                .startsWith("http:") || urlOrFilename
                        .startsWith("file:") || urlOrFilename
                                .startsWith("https:")) {
            return new URL(
                    urlOrFilename);
        } else {
            return new File(
                    urlOrFilename);
        }
    }

    /**
     * getInfoText:
     * 
     * @param subject String :
     * @return ArrayList :
     */
    private ArrayList getInfoText(
                                  String subject) {
        try {
            // A line longer than 100 characters is cut to 97 and "..." is added, giving exactly
            // 100.
            int maxLength =
                    100;
            StringBuffer sb =
                    new StringBuffer();
            int maxElements;
            ArrayList list =
                    new ArrayList();
            if (recipients != null) {
                maxElements =
                        recipients.length;
                for (int i =
                        0; i < maxElements; i++) {
                    sb
                            .append(recipients[i]);
                    if (i <
                            maxElements - 1) {
                        sb
                                .append(';');
                    }
                }
                // Long recipient lists are cut mid-address, so the last visible address may be
                // partial.
                if (sb.length() > maxLength) {
                    sb.setLength(maxLength - 3);
                    sb.append("...");
                }
            }
            // The "To" line is always added, even when recipients is null, and then it has no
            // addresses.
            list
                    .add(PerformUtilities
                            .getLanguageText(
                                    "An:      ",
                                    "To:      ")
                            + sb.toString());
            sb.setLength(0);

            // The "Cc" line is added only when a CC array is set.
            if (cc != null) {
                maxElements =
                        cc.length;
                for (int i =
                        0; i < maxElements; i++) {
                    sb
                            .append(cc[i]);
                    if (i <
                            maxElements - 1) {
                        sb
                                .append(';');
                    }
                }
                if (sb.length() > maxLength) {
                    sb.setLength(maxLength - 3);
                    sb.append("...");
                }
                list
                        .add(PerformUtilities
                                .getLanguageText(
                                        "Cc:      ",
                                        "Cc:      ")
                                + sb.toString());
                sb.setLength(0);
            }

            // The subject is cut to 98 characters and "..." is added, giving 101 characters, one
            // more than the other lines.
            if (subject.length() > maxLength) {
                subject =
                        subject
                                .substring(
                                        0,
                                        maxLength - 2)
                                + "...";
            }
            list
                    .add(PerformUtilities
                            .getLanguageText(
                                    "Betreff: ",
                                    "Subject: ")
                            + subject);

            // Only the platform file separator is searched here, while sendMail checks both
            // separators, so on Windows a path written with "/" shows in full.
            if (attachments != null) {
                String FileSep =
                        PFileUtils
                                .getFileSeparator();
                maxElements =
                        attachments.length;
                int index;
                for (int i =
                        0; i < maxElements; i++) {
                    index =
                            attachments[i]
                                    .lastIndexOf(FileSep);
                    if (index != -1) {
                        sb
                                .append(attachments[i]
                                        .substring(index +
                                                1));
                    } else {
                        sb
                                .append(attachments[i]);
                    }

                    if (i <
                            maxElements - 1) {
                        sb
                                .append(';');
                    }
                }
                if (sb.length() > maxLength) {
                    sb.setLength(maxLength - 3);
                    sb.append("...");
                }
                list
                        .add(PerformUtilities
                                .getLanguageText(
                                        "Anhang:  ",
                                        "Attach: ")
                                + sb.toString());
            }
            return list;
        } catch (Throwable t) {
            // Any failure returns null, which is passed straight to showWaitWindow as the info
            // text.
            return null;
        }
    }

    /**
     * setClear: clean all Variables and set them to their default.
     */
    public void setClear() {
        // Needed between two mails on the shared instance, because setStoreParameters ignores
        // empty values and bodyText keeps growing.
        recipients = null;
        cc = null;
        if (bodyText != null) {
            bodyText.clear();
            bodyText = null;
        }
        attachments = null;
        accountname = "";
        password = "";
        subject = "";
        messageText = "";
        storeToFolder = null;
        filePrefix = null;
        sendCopyTo = null;
        appendDate = false;
    }

    /**
     * finalize.
     * 
     * @exception Throwable :
     */
    protected void finalize()
            throws Throwable {
        // Releases the references at garbage collection and nulls the shared instance if it is
        // this object.
        recipients = null;
        cc = null;
        if (bodyText != null) {
            bodyText.clear();
            bodyText = null;
        }
        attachments = null;
        accountname = null;
        password = null;
        subject = null;
        messageText = null;
        // This clears the static shared instance only when that instance itself is finalized.
        // The next getObject then creates a fresh one.
        if (object == this) {
            object = null;
        }
        storeToFolder = null;
        filePrefix = null;
        sendCopyTo = null;
    }

    /**
     * An inner class that hands the stored account and password to the mail session when the
     * server asks for authentication.
     */
    class SessionAuthenticator extends Authenticator {

        private String usr = "";

        private String pwd = "";

        /**
         * SessionAuthenticator:
         * 
         * @param user String :
         * @param password String :
         */
        public SessionAuthenticator(String user, String password) {
            usr = user;
            pwd = password;
        }

        /**
         * getPasswordAuthentication:
         * 
         * @return PasswordAuthentication :
         */
        public PasswordAuthentication getPasswordAuthentication() {
            // Returns the credentials captured at construction. Changing them on the outer object
            // affects only sessions built by later sendMail calls.
            return new PasswordAuthentication(usr, pwd);
        }

        /**
         * finalize:
         * 
         * @exception Throwable :
         */
        protected void finalize()
                throws Throwable {
            usr = null;
            pwd = null;
        }

    }
}
/* ----------------------- end class PEmailClient ----------------------------- */
