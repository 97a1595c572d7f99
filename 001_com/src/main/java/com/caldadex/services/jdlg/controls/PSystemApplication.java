package com.caldadex.services.jdlg.controls;

import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.jdlg.nonvisuals.GetSet_PSystemApplication;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;
import com.caldadex.services.tools.pkg;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

import perform.PString;
import perform.PXMLAdapter;
import perform.PerformUtilities;
import perform.email.PEmailClient;
import perform.encrypt.PCryption;
import perform.ftp.PFTPClientAdapter;
import perform.itext.PIiTextAdapter;
import perform.pdfbox.PPDFBoxAdapter;
import perform.rest.PRESTAdapter;

/**
 * The system object's services to the server: commands, files, documents (PDF), REST, FTP, mail,
 * XML, desktop and network. The attributes reach it through GetSet_PSystemApplication; the
 * adapters come from the subclass (ESystem), one shared set or, when the client runs as a server,
 * one set for each system object.
 * <p>
 * A value with more than one field has them separated by the separator ("sep", "#" at first).
 * A setter returns 0 on success and 11 when the operation failed; the reason is kept for the
 * group's last-error attribute (filelasterror, pdflasterror, maillasterror, ftplasterror,
 * xmllasterror, restlasterror, doclasterror).
 */
public abstract class PSystemApplication extends EDialog
{
	/**
	 * Only setSep changes it here, and it ignores null and "".
	 */
	protected String sep = "#";

	private int cmdLastStatus = 0;
	private String cmdLastOutput = "";
	private String cmdLastError = "";

	/**
	 * Keyed by the URL text as given (trimmed), not by the resolved URL.
	 */
	private final Map cgiResults = new HashMap();
	private String lastCgi = null;

	private BufferedWriter writer = null;
	private BufferedReader reader = null;
	private List fileList = null;
	private String fileLastError = "";

	private PrintStream systemOut = null;
	private PrintStream systemErr = null;

	private List taskList = null;

	private String pdfLastError = "";
	private String mailLastError = "";
	private String ftpLastError = "";
	private String xmlLastError = "";
	private final List restErrors = new ArrayList();

	/**
	 * The system object is no window: it is built as a minimal dialog.
	 */
	protected PSystemApplication()
	{
		super(true);
	}

	public abstract PIiTextAdapter get_iTextAdapter();

	public abstract PEmailClient get_eMailClient();

	public abstract PFTPClientAdapter get_FTPClient();

	public abstract PXMLAdapter get_XMLAdapter();

	public abstract PPDFBoxAdapter get_PDFBoxAdapter();

	public abstract PRESTAdapter get_RESTAdapter();

	/**
	 * The base class answers first; its 8 (unknown attribute) hands over to
	 * GetSet_PSystemApplication, and an exception there gives 1.
	 */
	public int setter(SetMessage msg, String attribute, ControlsManager cm)
	{
		int rc = super.setter(msg, attribute, cm);
		// 8 means the base class does not know the attribute; any other code, errors included, is
		// final.
		if (rc != 8)
			return rc;
		try
		{
			return GetSet_PSystemApplication.setter(msg, this, attribute, cm);
		}
		catch (Exception ex)
		{
			// An exception becomes 1, and its reason is kept nowhere.
			return 1;
		}
	}

	public int getter(String attribute, GetResponseMessage response, ControlsManager cm)
	{
		int rc = super.getter(attribute, response, cm);
		if (rc != 8)
			return rc;
		try
		{
			return GetSet_PSystemApplication.getter(attribute, this, response, cm);
		}
		catch (Exception ex)
		{
			return 1;
		}
	}

	/** true when the string is a URL with a protocol that Java reads, e.g. "http://host/x" or "file:/tmp/x" */
	private static boolean isURL(String s)
	{
		try
		{
			// Throws when there is no protocol or Java has no handler for it, so a plain path such
			// as "/tmp/x" is no URL.
			new URL(s);
			return true;
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	// ================================================================== helpers

	private String[] fields(String value, int limit)
	{
		// Pattern.quote makes a separator such as "|" or "." match literally. limit as in
		// String.split: 2 keeps the rest in the last field ("a#b#c" gives "a" and "b#c"); -1 keeps
		// trailing empty fields; 0 drops them.
		return value.split(java.util.regex.Pattern.quote(sep), limit);
	}

	private static String field(String[] f, int i, String def)
	{
		// A field that is missing gives the default.
		return i < f.length ? f[i] : def;
	}

	private static boolean flag(String[] f, int i, boolean def)
	{
		// A blank field counts as missing; any other text than "1" or "true" (any case) is false,
		// e.g. "yes".
		if (i >= f.length || f[i].trim().length() == 0)
			return def;
		String v = f[i].trim();
		return v.equals("1") || v.equalsIgnoreCase("true");
	}

	/** The reason of a failure: the text of this class's own exceptions, else the exception with its kind. */
	private static String message(Throwable t)
	{
		// Only the exact class Exception, as thrown in this class, shows its bare text; a subclass
		// shows its kind too, e.g. "java.nio.file.NoSuchFileException: x".
		return t.getClass() == Exception.class && t.getMessage() != null ? t.getMessage() : t.toString();
	}

	private int fileError(String method, Throwable t)
	{
		fileLastError = message(t);
		if (pkg.trace)
			pkg.getTracer().write(this, method, fileLastError);
		// 11 is the setters' failure code.
		return 11;
	}

	/** Splits a command line at blanks; double quotes hold a blank inside one argument. */
	private static List commandLine(String command)
	{
		List args = new ArrayList();
		StringBuilder sb = new StringBuilder();
		boolean quoted = false;
		boolean any = false;
		// Quotes switch quoting and are dropped: `"a b" c` gives [a b, c]; `""` gives one empty
		// argument; runs of blanks count as one. A quote left open runs to the end.
		for (int i = 0; i < command.length(); i++)
		{
			char c = command.charAt(i);
			if (c == '"')
			{
				quoted = !quoted;
				any = true;
			}
			else if (Character.isWhitespace(c) && !quoted)
			{
				if (any)
					args.add(sb.toString());
				sb.setLength(0);
				any = false;
			}
			else
			{
				sb.append(c);
				any = true;
			}
		}
		if (any)
			args.add(sb.toString());
		return args;
	}

	/** Runs a command, waits for its end and keeps its exit status, output and error output. */
	private int run(String method, List command)
	{
		// Reset first, so a command that can't start leaves status -1 and no output from the
		// command before.
		cmdLastStatus = -1;
		cmdLastOutput = "";
		cmdLastError = "";
		File out = null;
		File err = null;
		try
		{
			if (command.isEmpty())
				throw new Exception("no command");
			// The output goes to files rather than pipes, so waitFor cannot stall on a full pipe.
			out = File.createTempFile("exec", ".out");
			err = File.createTempFile("exec", ".err");
			Process p = new ProcessBuilder(command).redirectOutput(out).redirectError(err).start();
			// Closing the input gives a command that reads input an end of file instead of a wait.
			p.getOutputStream().close();
			cmdLastStatus = p.waitFor();
			// Read with the platform's default charset.
			cmdLastOutput = new String(Files.readAllBytes(out.toPath()));
			cmdLastError = new String(Files.readAllBytes(err.toPath()));
			// 0 even for a non-zero exit status; that is read from cmdLastStatus.
			return 0;
		}
		catch (Throwable t)
		{
			cmdLastError = message(t);
			if (pkg.trace)
				pkg.getTracer().write(this, method, cmdLastError);
			return 11;
		}
		finally
		{
			// The temporary files are deleted on success and on failure.
			if (out != null)
				out.delete();
			if (err != null)
				err.delete();
		}
	}

	// ================================================================== commands

	/**
	 * Runs a command line and waits for its end: 0 when it ran (its exit status is read with
	 * execstatus, its output with cmdlastoutput and cmdlasterror), 11 when it could not be started.
	 */
	public int setExec(String value)
	{
		return run("setExec", commandLine(value));
	}

	public int getCmdlaststatus()
	{
		return cmdLastStatus;
	}

	public String getCmdlastoutput()
	{
		return cmdLastOutput;
	}

	public String getCmdlasterror()
	{
		return cmdLastError;
	}

	/**
	 * Calls a CGI (an HTTP GET of the URL; a relative one is resolved against the base URL) and keeps
	 * its answer for cgi[url]; with a control, its text shows the answer.
	 */
	public int setCgi(String value, Control c)
	{
		try
		{
			String url = value.trim();
			// Only an ESystem has a base URL; the relative part is appended to it as text.
			if (!isAbsoluteURL(url) && this instanceof ESystem)
				url = ((ESystem) this).getBaseURL() + url;
			String result;
			try (InputStream in = new URL(url).openStream())
			{
				// Decoded with the platform's default charset.
				result = new String(in.readAllBytes());
			}
			// getCgi must be given the same text, not the resolved URL.
			cgiResults.put(value.trim(), result);
			lastCgi = result;
			if (c != null)
			{
				Object peer = c.getPeer();
				// Peers that are neither text components nor labels are left unchanged.
				if (peer instanceof JTextComponent)
					((JTextComponent) peer).setText(result);
				else if (peer instanceof JLabel)
					((JLabel) peer).setText(result);
			}
			return 0;
		}
		catch (Throwable t)
		{
			// Errors here go to filelasterror.
			return fileError("setCgi", t);
		}
	}

	/** The answer of the cgi call with this URL; an empty name gives the last answer. */
	public String getCgi(String name)
	{
		if (name == null || name.length() == 0)
			return lastCgi;
		// An unknown URL gives null.
		return (String) cgiResults.get(name);
	}

	public String getSep()
	{
		return sep;
	}

	public void setSep(String value)
	{
		// null or "" keeps the separator in force.
		if (value != null && value.length() > 0)
			sep = value;
	}

	// ================================================================== files

	/** Opens a file for write and writeline, appending to what it holds. */
	public int setOpenfile(String value)
	{
		return openWriter("setOpenfile", value, true);
	}

	public void setClosefile()
	{
		setClosewriter();
	}

	/** Opens a file for write and writeline, replacing what it held. */
	public int setOpenwriter(String value)
	{
		return openWriter("setOpenwriter", value, false);
	}

	private int openWriter(String method, String value, boolean append)
	{
		// Any open writer is closed first, so at most one is open; a failed open leaves none.
		setClosewriter();
		try
		{
			// Written with the platform's default charset.
			writer = new BufferedWriter(new FileWriter(value.trim(), append));
			return 0;
		}
		catch (Throwable t)
		{
			return fileError(method, t);
		}
	}

	public void setClosewriter()
	{
		try
		{
			if (writer != null)
				writer.close();
		}
		catch (Throwable t)
		{
			fileError("setClosewriter", t);
		}
		// Dropped even when closing failed.
		writer = null;
	}

	public int setWrite(String value)
	{
		try
		{
			if (writer == null)
				throw new Exception("no file open for writing");
			// No line end is added. The text is buffered and reaches the file when the buffer
			// fills or the writer is closed.
			writer.write(value);
			return 0;
		}
		catch (Throwable t)
		{
			return fileError("setWrite", t);
		}
	}

	public int setWriteline(String value)
	{
		try
		{
			if (writer == null)
				throw new Exception("no file open for writing");
			writer.write(value);
			writer.newLine();
			return 0;
		}
		catch (Throwable t)
		{
			return fileError("setWriteline", t);
		}
	}

	public int setOpenreader(String value)
	{
		// Any open reader is closed first; a failed open leaves none.
		setClosereader();
		try
		{
			reader = new BufferedReader(new FileReader(value.trim()));
			return 0;
		}
		catch (Throwable t)
		{
			return fileError("setOpenreader", t);
		}
	}

	public void setClosereader()
	{
		try
		{
			if (reader != null)
				reader.close();
		}
		catch (Throwable t)
		{
			fileError("setClosereader", t);
		}
		reader = null;
	}

	/**
	 * The next line of the file opened with openreader; Boolean.TRUE at its end, Boolean.FALSE when
	 * no file is open or it can't be read.
	 */
	public Object getReadline()
	{
		try
		{
			if (reader == null)
				throw new Exception("no file open for reading");
			String line = reader.readLine();
			// Boolean.TRUE tells the end of the file apart from an empty line, which comes as "".
			return line != null ? (Object) line : Boolean.TRUE;
		}
		catch (Throwable t)
		{
			fileError("getReadline", t);
			return Boolean.FALSE;
		}
	}

	/** "old sep new" */
	public int setFilerename(String value)
	{
		try
		{
			String[] f = fields(value, 2);
			// Limit 2 lets the new name hold the separator.
			if (f.length < 2)
				throw new Exception("old and new name expected: " + value);
			// renameTo reports failure by false rather than by an exception, hence the own
			// message.
			if (!new File(f[0]).renameTo(new File(f[1])))
				throw new Exception("can't rename " + f[0] + " to " + f[1]);
			return 0;
		}
		catch (Throwable t)
		{
			return fileError("setFilerename", t);
		}
	}

	/** Deletes a file or an empty folder. */
	public int setFiledelete(String value)
	{
		try
		{
			// Throws for a missing path or a folder that is not empty; the reason goes to
			// filelasterror.
			Files.delete(Paths.get(value.trim()));
			return 0;
		}
		catch (Throwable t)
		{
			return fileError("setFiledelete", t);
		}
	}

	/** "source sep target": copies a file, replacing the target. */
	public int setFilecopy(String value)
	{
		try
		{
			String[] f = fields(value, 2);
			if (f.length < 2)
				throw new Exception("source and target expected: " + value);
			Files.copy(Paths.get(f[0]), Paths.get(f[1]), StandardCopyOption.REPLACE_EXISTING);
			return 0;
		}
		catch (Throwable t)
		{
			return fileError("setFilecopy", t);
		}
	}

	/** "source sep target": copies a file or the resource of a URL to a file, replacing the target. */
	public int setCopyfile(String value)
	{
		try
		{
			String[] f = fields(value, 2);
			if (f.length < 2)
				throw new Exception("source and target expected: " + value);
			// Not a URL: a plain file copy.
			if (!isURL(f[0]))
				return setFilecopy(value);
			try (InputStream in = new URL(f[0]).openStream())
			{
				Files.copy(in, Paths.get(f[1]), StandardCopyOption.REPLACE_EXISTING);
			}
			return 0;
		}
		catch (Throwable t)
		{
			return fileError("setCopyfile", t);
		}
	}

	/** "source sep target": moves a file, replacing the target. */
	public int setFilemove(String value)
	{
		try
		{
			String[] f = fields(value, 2);
			if (f.length < 2)
				throw new Exception("source and target expected: " + value);
			Files.move(Paths.get(f[0]), Paths.get(f[1]), StandardCopyOption.REPLACE_EXISTING);
			return 0;
		}
		catch (Throwable t)
		{
			return fileError("setFilemove", t);
		}
	}

	/** Makes a folder with the folders above it that are missing. */
	public int setFilemkdir(String value)
	{
		try
		{
			Files.createDirectories(Paths.get(value.trim()));
			return 0;
		}
		catch (Throwable t)
		{
			return fileError("setFilemkdir", t);
		}
	}

	/**
	 * "folder[sep pattern]": lists the names in a folder, sorted, for filelist and filelist[i]; the
	 * pattern is a glob such as "*.pdf".
	 */
	public int setFilelist(String value)
	{
		// Cleared first, so after a failure getFilelist gives null.
		fileList = null;
		try
		{
			String[] f = fields(value, 2);
			// An empty or missing pattern lists everything. The pattern is not trimmed.
			String glob = f.length > 1 && f[1].length() > 0 ? f[1] : "*";
			List list = new ArrayList();
			try (java.nio.file.DirectoryStream ds = Files.newDirectoryStream(Paths.get(f[0].trim()), glob))
			{
				for (Object p : ds)
					list.add(((Path) p).getFileName().toString());
			}
			// Natural String order is case sensitive: "B.pdf" comes before "a.pdf".
			java.util.Collections.sort(list);
			fileList = list;
			return 0;
		}
		catch (Throwable t)
		{
			return fileError("setFilelist", t);
		}
	}

	/**
	 * With Integer.MIN_VALUE the number of names (as text), else the name at the index; null when
	 * no list was made or the index is out of range.
	 */
	public String getFilelist(int index)
	{
		if (fileList == null)
			return null;
		// Integer.MIN_VALUE stands for the count, since no index can be that.
		if (index == Integer.MIN_VALUE)
			return String.valueOf(fileList.size());
		if (index < 0 || index >= fileList.size())
			return null;
		return (String) fileList.get(index);
	}

	/** 1 when the file or folder exists, else 0; -1 when no path is given. */
	public int getFileexists(String path)
	{
		if (path == null || path.trim().length() == 0)
			return -1;
		return new File(path.trim()).exists() ? 1 : 0;
	}

	/** 1 when the file can be written (or made in a writable folder), else 0; -1 when no path is given. */
	public int getFilecanwrite(String path)
	{
		if (path == null || path.trim().length() == 0)
			return -1;
		File file = new File(path.trim()).getAbsoluteFile();
		// An existing file is judged by itself, a new one by its folder.
		if (file.exists())
			return file.canWrite() ? 1 : 0;
		File dir = file.getParentFile();
		return dir != null && dir.isDirectory() && dir.canWrite() ? 1 : 0;
	}

	public String getFilelasterror()
	{
		return fileLastError;
	}

	/** Sends System.out to a file (appending); "" sends it back to the console. */
	public void setSystemout(String value)
	{
		try
		{
			// The console stream is kept once, so "" brings it back even after several
			// redirections.
			if (systemOut == null)
				systemOut = System.out;
			// Auto flush, so each println reaches the file at once.
			System.setOut(value.trim().length() == 0 ? systemOut : new PrintStream(new FileOutputStream(value.trim(), true), true));
		}
		catch (Throwable t)
		{
			fileError("setSystemout", t);
		}
	}

	/** Sends System.err to a file (appending); "" sends it back to the console. */
	public void setSystemerr(String value)
	{
		try
		{
			if (systemErr == null)
				systemErr = System.err;
			System.setErr(value.trim().length() == 0 ? systemErr : new PrintStream(new FileOutputStream(value.trim(), true), true));
		}
		catch (Throwable t)
		{
			fileError("setSystemerr", t);
		}
	}

	// ================================================================== network and tasks

	/** "drive sep share[sep user sep password]": connects a network drive (Windows "net use"). */
	public int setNetuse(String value)
	{
		String[] f = fields(value, 4);
		// split always gives at least one field, so f[0] exists. "Z:#share#user#pw" gives: net use
		// Z: share pw /user:user.
		List cmd = new ArrayList(Arrays.asList("net", "use", f[0], field(f, 1, "")));
		if (f.length > 2 && f[2].length() > 0)
		{
			cmd.add(field(f, 3, ""));
			cmd.add("/user:" + f[2]);
		}
		int rc = run("setNetuse", cmd);
		// run gives 0 whenever net started; a non-zero exit status is turned into 11 here.
		return rc == 0 && cmdLastStatus != 0 ? 11 : rc;
	}

	/** Disconnects a network drive (Windows "net use drive /delete"). */
	public int setNetusedel(String value)
	{
		int rc = run("setNetusedel", new ArrayList(Arrays.asList("net", "use", value.trim(), "/delete", "/y")));
		return rc == 0 && cmdLastStatus != 0 ? 11 : rc;
	}

	/** 1 when the host answers within 3 seconds, else 0; -1 when its name is unknown. */
	public int getNetisreachable(String host)
	{
		try
		{
			// Waits at most 3000 ms.
			return InetAddress.getByName(host.trim()).isReachable(3000) ? 1 : 0;
		}
		catch (UnknownHostException ex)
		{
			// An unknown name gives -1; every other failure gives 0.
			return -1;
		}
		catch (Throwable t)
		{
			return 0;
		}
	}

	/** Takes the list of the running programs of a user ("" for every user) for taskuserlist[name]. */
	public int setTaskuserlist(String value)
	{
		final String user = value.trim();
		List list = new ArrayList();
		ProcessHandle.allProcesses().forEach(ph -> {
			ProcessHandle.Info info = ph.info();
			// Processes whose command is not visible are left out. The user name is compared
			// without regard to case.
			if (info.command().isPresent() && (user.length() == 0 || user.equalsIgnoreCase(info.user().orElse(""))))
				list.add(Paths.get(info.command().get()).getFileName().toString() + sep + ph.pid());
		});
		taskList = list;
		return 0;
	}

	/**
	 * The entries ("program sep pid", one a line) of the list taken by taskuserlist whose program
	 * name holds the name ("" for all); null when there is no list or no entry matches.
	 */
	public String getTaskuserlist(String name)
	{
		if (taskList == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < taskList.size(); i++)
		{
			String entry = (String) taskList.get(i);
			// lastIndexOf, so a separator inside the program name stays part of the name.
			String program = entry.substring(0, entry.lastIndexOf(sep));
			// Case-insensitive containment; null and "" both match every entry.
			if (name == null || program.toLowerCase().contains(name.toLowerCase()))
				sb.append(sb.length() > 0 ? "\n" : "").append(entry);
		}
		return sb.length() > 0 ? sb.toString() : null;
	}

	// ================================================================== encryption

	public String getCryptestring(String value)
	{
		try
		{
			return PCryption.encryptString(value);
		}
		catch (Throwable t)
		{
			return null;
		}
	}

	public String getCryptdstring(String value)
	{
		try
		{
			return PCryption.decryptString(value);
		}
		catch (Throwable t)
		{
			return null;
		}
	}

	private static String sha(byte[] data) throws Exception
	{
		byte[] d = MessageDigest.getInstance("SHA-256").digest(data);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < d.length; i++)
			sb.append(String.format("%02x", d[i]));
		return sb.toString();
	}

	/** SHA-256 of the string's UTF-8 bytes, in hex. */
	public String getShastring(String value)
	{
		try
		{
			return sha(value.getBytes(StandardCharsets.UTF_8));
		}
		catch (Throwable t)
		{
			return null;
		}
	}

	/** SHA-256 of a file, in hex; null when it can't be read. */
	public String getShafile(String path)
	{
		try
		{
			return sha(Files.readAllBytes(Paths.get(path.trim())));
		}
		catch (Throwable t)
		{
			return null;
		}
	}

	// ================================================================== desktop

	private int desktop(String method, Desktop.Action action, String value)
	{
		try
		{
			// The own Exception makes the reason plain text in filelasterror.
			if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(action))
				throw new Exception("desktop action not supported: " + action);
			Desktop d = Desktop.getDesktop();
			switch (action)
			{
				case OPEN:
					d.open(new File(value.trim()));
					break;
				case EDIT:
					d.edit(new File(value.trim()));
					break;
				case PRINT:
					d.print(new File(value.trim()));
					break;
				case BROWSE:
					d.browse(new URI(value.trim()));
					break;
				// The only action left is MAIL. An empty value opens the mail program without an
				// address; "mailto:" is added when the value lacks it.
				default:
					if (value.trim().length() == 0)
						d.mail();
					else
						d.mail(new URI(value.trim().startsWith("mailto:") ? value.trim() : "mailto:" + value.trim()));
					break;
			}
			return 0;
		}
		catch (Throwable t)
		{
			// Desktop errors go to filelasterror.
			return fileError(method, t);
		}
	}

	public int setDeskopen(String value)
	{
		return desktop("setDeskopen", Desktop.Action.OPEN, value);
	}

	public int setDeskedit(String value)
	{
		return desktop("setDeskedit", Desktop.Action.EDIT, value);
	}

	public int setDeskprint(String value)
	{
		return desktop("setDeskprint", Desktop.Action.PRINT, value);
	}

	public int setDeskbrowse(String value)
	{
		return desktop("setDeskbrowse", Desktop.Action.BROWSE, value);
	}

	public int setDeskmail(String value)
	{
		return desktop("setDeskmail", Desktop.Action.MAIL, value);
	}

	/** 1 when the desktop (open, edit, print, browse, mail) is supported here, else 0. */
	public int getDesksupport()
	{
		try
		{
			// Says only whether the desktop is there at all; a single action can still be missing.
			return Desktop.isDesktopSupported() ? 1 : 0;
		}
		catch (Throwable t)
		{
			return 0;
		}
	}

	// ================================================================== documents

	public int setDocfileset(String value)
	{
		// The document calls pass the separator, so the adapter splits the fields the same way;
		// their errors are read with doclasterror.
		return get_iTextAdapter().setDocfileset(value, sep);
	}

	public int setDocnew(String value)
	{
		return get_iTextAdapter().setDocnew(value, sep);
	}

	public int setDocopen(int value)
	{
		return get_iTextAdapter().setDocopen(value);
	}

	public int setDocclose(int value)
	{
		return get_iTextAdapter().setDocclose(value);
	}

	public int setDociheader(String value)
	{
		return get_iTextAdapter().setDociheader(value, sep);
	}

	public int setDoctheaderln(String value)
	{
		return get_iTextAdapter().setDoctheaderln(value, sep);
	}

	public int setDoctheader(String value)
	{
		return get_iTextAdapter().setDoctheader(value, sep);
	}

	public int setDocifooter(String value)
	{
		return get_iTextAdapter().setDocifooter(value, sep);
	}

	public int setDoctfooterln(String value)
	{
		return get_iTextAdapter().setDoctfooterln(value, sep);
	}

	public int setDoctfooter(String value)
	{
		return get_iTextAdapter().setDoctfooter(value, sep);
	}

	public int setDoctextln(String value)
	{
		return get_iTextAdapter().setDoctextln(value, sep);
	}

	public int setDocimage(String value)
	{
		return get_iTextAdapter().setDocimage(value, sep);
	}

	public int setDoctablenew(String value)
	{
		return get_iTextAdapter().setDoctablenew(value, sep);
	}

	public int setDoctablepnew(String value)
	{
		return get_iTextAdapter().setDoctablepnew(value, sep);
	}

	public int setDoctablepcellnew(String value)
	{
		return get_iTextAdapter().setDoctablepcellnew(value, sep);
	}

	public int setDoctablepcelladd()
	{
		return get_iTextAdapter().setDoctablepcelladd();
	}

	public int setDoctablecolw(String value)
	{
		return get_iTextAdapter().setDoctablecolw(value, sep);
	}

	public int setDoctableadd(String value)
	{
		return get_iTextAdapter().setDoctableadd(value, sep);
	}

	public int setDoctablecelltxt(String value)
	{
		return get_iTextAdapter().setDoctablecelltxt(value, sep);
	}

	public int setDoctablecellimg(String value)
	{
		return get_iTextAdapter().setDoctablecellimg(value, sep);
	}

	public int setDoctablecelltab(String value)
	{
		return get_iTextAdapter().setDoctablecelltab(value, sep);
	}

	public int setDocdirecttext(String value)
	{
		return get_iTextAdapter().setDocdirecttext(value, sep);
	}

	public int setDocdirectvartext(String value)
	{
		return get_iTextAdapter().setDocdirectvartext(value, sep);
	}

	public int setDocdirectimage(String value)
	{
		return get_iTextAdapter().setDocdirectimage(value, sep);
	}

	public int setDocdirectimagetopage(String value)
	{
		return get_iTextAdapter().setDocdirectimagetopage(value, sep);
	}

	public int setDocblankline(String value)
	{
		return get_iTextAdapter().setDocblankline(value, sep);
	}

	public int setDocdirectborder(String value)
	{
		return get_iTextAdapter().setDocdirectborder(value, sep);
	}

	public int setDocpagebr(int value)
	{
		return get_iTextAdapter().setDocpagebr(value);
	}

	public int setDocmargins(String value)
	{
		return get_iTextAdapter().setDocmargins(value, sep);
	}

	public int setDocfont(String value)
	{
		return get_iTextAdapter().setDocfont(value, sep);
	}

	public int setDocbufbarcode(String value)
	{
		return get_iTextAdapter().setDocbufbarcode(value, sep);
	}

	public int setDocdirectbarcode(String value)
	{
		return get_iTextAdapter().setDocdirectbarcode(value, sep);
	}

	public int setDocbarcode(String value)
	{
		return get_iTextAdapter().setDocbarcode(value, sep);
	}

	public int setDocbufqrcode(String value)
	{
		return get_iTextAdapter().setDocbufqrcode(value, sep);
	}

	public int setDocdirectqrcode(String value)
	{
		return get_iTextAdapter().setDocdirectqrcode(value, sep);
	}

	public int setDocqrcode(String value)
	{
		return get_iTextAdapter().setDocqrcode(value, sep);
	}

	public int setDocsize(String value)
	{
		return get_iTextAdapter().setDocsize(value, sep);
	}

	public int setDocpassword(String value)
	{
		return get_iTextAdapter().setDocpassword(value, sep);
	}

	public int setDocimagebounds(String value)
	{
		return get_iTextAdapter().setDocimagebounds(value, sep);
	}

	public int setDocwatermark(String value)
	{
		return get_iTextAdapter().setDocwatermark(value, sep);
	}

	public int setDocbufimage(String value)
	{
		return get_iTextAdapter().setDocbufimage(value, sep);
	}

	public int setDoclinedist(String value)
	{
		return get_iTextAdapter().setDoclinedist(value, sep);
	}

	public int setDocchardist(String value)
	{
		return get_iTextAdapter().setDocchardist(value, sep);
	}

	public int setDocmergedocs(String value)
	{
		return get_iTextAdapter().setDocmergedocs(value, sep);
	}

	public int setDoctextcutln(int value)
	{
		return get_iTextAdapter().setDoctextcutln(value);
	}

	public int setDocreducesize(String value)
	{
		return get_iTextAdapter().setDocreducesize(value, sep);
	}

	public int setDoctabspaces(int value)
	{
		return get_iTextAdapter().setDoctabspaces(value);
	}

	public int setDocwriteuccs(String value)
	{
		return get_iTextAdapter().setDocwriteuccs(value, sep);
	}

	public int setDocpdfversion(String value)
	{
		return get_iTextAdapter().setDocpdfversion(value, sep);
	}

	public String getDocmargins()
	{
		return get_iTextAdapter().getDocmargins(sep);
	}

	public String getDocsize()
	{
		return get_iTextAdapter().getDocsize(sep);
	}

	public String getDoclinedist()
	{
		return get_iTextAdapter().getDoclinedist();
	}

	public String getDocchardist()
	{
		return get_iTextAdapter().getDocchardist();
	}

	public String getDoclasterror()
	{
		return get_iTextAdapter().getDoclasterror();
	}

	public int getDoctextcutln()
	{
		return get_iTextAdapter().getDoctextcutln();
	}

	public String getItextversion()
	{
		return get_iTextAdapter().getItextversion();
	}

	/** 1 when the file is no readable PDF, 0 when it is; -1 when it doesn't exist. */
	public int getDociscorrupt(String path)
	{
		// No path, a missing path and a folder give -1.
		if (path == null || !new File(path.trim()).isFile())
			return -1;
		return get_PDFBoxAdapter().isCorrupt(path.trim()) ? 1 : 0;
	}

	/** 1 when another program holds a lock on the file, 0 when not; -1 when it doesn't exist. */
	public int getDocisinuse(String path)
	{
		if (path == null || !new File(path.trim()).isFile())
			return -1;
		// "rw" needs write access: a file that can't be opened so, and any other failure, counts
		// as in use.
		try (RandomAccessFile raf = new RandomAccessFile(path.trim(), "rw"); FileChannel ch = raf.getChannel())
		{
			// tryLock gives null when another program holds a lock on the file.
			FileLock lock = ch.tryLock();
			if (lock == null)
				return 1;
			// The lock only probes, so it is released at once.
			lock.release();
			return 0;
		}
		catch (java.nio.channels.OverlappingFileLockException ex)
		{
			// This program already holds a lock on the file.
			return 1;
		}
		catch (Throwable t)
		{
			return 1;
		}
	}

	/** "file[sep printer[sep copies]]": prints a PDF file, to the default printer when none is named. */
	public int setPdfprint(String value)
	{
		try
		{
			String[] f = fields(value, 3);
			// No printer means the default printer; copies default to 1.
			get_PDFBoxAdapter().print(f[0].trim(), field(f, 1, "").trim(), PString.integerParseInt(field(f, 2, "1").trim()));
			// Cleared on success, so pdflasterror always refers to the last call.
			pdfLastError = "";
			return 0;
		}
		catch (Throwable t)
		{
			pdfLastError = message(t);
			if (pkg.trace)
				pkg.getTracer().write(this, "setPdfprint", pdfLastError);
			return 11;
		}
	}

	public String getPdflasterror()
	{
		return pdfLastError;
	}

	// ================================================================== REST

	/** A REST call that may throw; rest() turns its outcome into 0 or 11. */
	private interface RestCall
	{
		boolean call(PRESTAdapter rest, String[] f) throws Throwable;
	}

	private int rest(String method, String value, int minFields, RestCall call)
	{
		try
		{
			// Limit -1 keeps trailing empty fields, so "t#" has two fields and passes a minimum of
			// 2.
			String[] f = fields(value, -1);
			if (f.length < minFields)
				throw new Exception(minFields + " fields expected: " + value);
			// false from the adapter means some records were not done; that counts as failure.
			if (!call.call(get_RESTAdapter(), f))
				throw new Exception(method + ": not every record was done");
			return 0;
		}
		catch (Throwable t)
		{
			// Errors pile up and are never cleared; getRestlasterror counts back from the last.
			restErrors.add(message(t));
			if (pkg.trace)
				pkg.getTracer().write(this, method, message(t));
			return 11;
		}
	}

	private static String orNull(String[] f, int i)
	{
		// An empty field reaches the adapter as null, like a missing one.
		return i < f.length && f[i].length() > 0 ? f[i] : null;
	}

	/** "table sep id sep usenumberasid sep filter sep fileout" */
	public int setRestget(String value)
	{
		return rest("setRestget", value, 5, (r, f) -> {
			// f[4] is safe since 5 fields are required.
			r.getRequest(f[0], orNull(f, 1), flag(f, 2, false), orNull(f, 3), f[4]);
			return true;
		});
	}

	/** "table sep idfield sep usenumberasid sep filein sep fileout sep uniqueidfield" */
	public int setRestput(String value)
	{
		return rest("setRestput", value, 4, (r, f) -> r.putRequest(f[0], orNull(f, 1), flag(f, 2, false), f[3], orNull(f, 4), orNull(f, 5)));
	}

	/** "table sep idfield sep usenumberasid sep filein sep fileout sep uniqueidfield" */
	public int setRestputpost(String value)
	{
		return rest("setRestputpost", value, 4, (r, f) -> r.putPostRequest(f[0], orNull(f, 1), flag(f, 2, false), f[3], orNull(f, 4), orNull(f, 5)));
	}

	/** "table sep filter sep filein sep fileout sep uniqueidfield" */
	public int setRestgetputfilter(String value)
	{
		return rest("setRestgetputfilter", value, 3, (r, f) -> r.getPutFilterRequest(f[0], orNull(f, 1), f[2], orNull(f, 3), orNull(f, 4)));
	}

	/** "table sep filein sep fileout sep uniqueidfield" */
	public int setRestpost(String value)
	{
		return rest("setRestpost", value, 2, (r, f) -> r.postRequest(f[0], f[1], orNull(f, 2), orNull(f, 3)));
	}

	/** "table sep id" */
	public int setRestdelete(String value)
	{
		return rest("setRestdelete", value, 2, (r, f) -> {
			r.deleteRequest(f[0], f[1]);
			return true;
		});
	}

	/** "table sep idfield sep usenumberasid sep filein sep fileout sep statusfield" */
	public int setRestgetdelete(String value)
	{
		return rest("setRestgetdelete", value, 4, (r, f) -> r.getDeleteRequest(f[0], orNull(f, 1), flag(f, 2, false), f[3], orNull(f, 4), orNull(f, 5)));
	}

	/** "table sep array sep filein sep fileout[sep requesttype]" */
	public int setResttest(String value)
	{
		return rest("setResttest", value, 4, (r, f) -> {
			r.testRequest(f[0], flag(f, 1, false), f[2], f[3], orNull(f, 4));
			return true;
		});
	}

	/** "key sep folder": key logdir or filedir. */
	public int setRestbasedir(String value)
	{
		return rest("setRestbasedir", value, 2, (r, f) -> {
			r.setBaseDirectory(f[0], f[1]);
			return true;
		});
	}

	public int setRestlogflag(int value)
	{
		// Nothing to split: "" with minimum 0 only runs the call under rest()'s error handling.
		return rest("setRestlogflag", "", 0, (r, f) -> {
			r.setLogFlag(value);
			return true;
		});
	}

	public int setRestlogflag2(String value)
	{
		return rest("setRestlogflag2", "", 0, (r, f) -> {
			r.setLogFlag2(value);
			return true;
		});
	}

	public int setRestbaseuri(String value)
	{
		return rest("setRestbaseuri", "", 0, (r, f) -> {
			r.setBaseUri(value.trim());
			return true;
		});
	}

	/** "user sep password[sep crypted]" */
	public int setRestlogin(String value)
	{
		return rest("setRestlogin", value, 2, (r, f) -> {
			r.setLogin(flag(f, 2, false), f[0], f[1]);
			return true;
		});
	}

	public int setRestconfigname(String value)
	{
		return rest("setRestconfigname", "", 0, (r, f) -> {
			r.setConfigName(value.trim());
			return true;
		});
	}

	public int setRestauthtype(String value)
	{
		return rest("setRestauthtype", "", 0, (r, f) -> {
			r.setAuthenticationType(value.trim());
			return true;
		});
	}

	/** The error of a failed REST call: index 0 the last one, 1 the one before it ...; "" when there is none. */
	public String getRestlasterror(int index)
	{
		// A negative index counts as 0. With errors a, b, c, index 0 gives c, 2 gives a, 3 gives
		// "".
		int i = restErrors.size() - 1 - Math.max(0, index);
		return i >= 0 ? (String) restErrors.get(i) : "";
	}

	/** "table sep id[sep usenumberasid]": the status fields of a record, joined by the separator. */
	public String getReststatus(String value)
	{
		try
		{
			// A null value becomes one empty field.
			String[] f = fields(value != null ? value : "", -1);
			String[] status = get_RESTAdapter().restStatus(f[0], orNull(f, 1), flag(f, 2, false));
			return status != null ? PString.join(status, sep) : null;
		}
		catch (Throwable t)
		{
			restErrors.add(message(t));
			return null;
		}
	}

	/** A value of the REST configuration (the configuration file's rest arguments). */
	public String getRestconfigarg(String name)
	{
		Object v = name != null ? PerformUtilities.getRestArg(name) : null;
		return v != null ? v.toString() : null;
	}

	/** A value of the configuration in force (baseuri, logdir, filedir, username, authtype ...). */
	public String getRestcurrentarg(String key)
	{
		try
		{
			return get_RESTAdapter().getCurrentArgument(key);
		}
		catch (Throwable t)
		{
			restErrors.add(message(t));
			return null;
		}
	}

	// ================================================================== mail

	private interface MailCall
	{
		void call(PEmailClient mail) throws Throwable;
	}

	private int mail(String method, MailCall call)
	{
		try
		{
			call.call(get_eMailClient());
			// Cleared on success, so maillasterror always refers to the last call.
			mailLastError = "";
			return 0;
		}
		catch (Throwable t)
		{
			mailLastError = message(t);
			if (pkg.trace)
				pkg.getTracer().write(this, method, mailLastError);
			return 11;
		}
	}

	/** "address sep address ..." */
	public int setMailrecip(String value)
	{
		// Limit 0 drops trailing empty fields: "a#b#" gives two addresses.
		return mail("setMailrecip", m -> m.setRecipients(fields(value, 0)));
	}

	/** "address sep address ..." */
	public int setMailcc(String value)
	{
		// "" clears the list (null) instead of passing one empty address.
		return mail("setMailcc", m -> m.setCc(value.length() > 0 ? fields(value, 0) : null));
	}

	/** "file sep file ..." */
	public int setMailattach(String value)
	{
		// "" clears the list, as for cc.
		return mail("setMailattach", m -> m.setAttachments(value.length() > 0 ? fields(value, 0) : null));
	}

	/** "account sep password" */
	public int setMailauthent(String value)
	{
		return mail("setMailauthent", m -> {
			String[] f = fields(value, 2);
			// A missing password is "".
			m.setAuthentification(f[0], field(f, 1, ""));
		});
	}

	/** "sendcopyto sep folder sep fileprefix sep appenddate(0/1)" */
	public int setMailstore(String value)
	{
		return mail("setMailstore", m -> {
			String[] f = fields(value, 4);
			m.setStoreParameters(f[0], field(f, 1, ""), field(f, 2, ""), PString.integerParseInt(field(f, 3, "0").trim()));
		});
	}

	public int setMailbodytext(String value)
	{
		return mail("setMailbodytext", m -> m.addBodyText(false, value));
	}

	public int setMailbodyfile(String value)
	{
		return mail("setMailbodyfile", m -> m.addBodyText(true, value.trim()));
	}

	/** "smtphost sep from sep subject sep text[sep port]": port "" is plain SMTP, "true" or a number SSL. */
	public int setMailsend(String value)
	{
		return mail("setMailsend", m -> {
			String[] f = fields(value, 5);
			// Text and port may be left out and are then "".
			if (f.length < 3)
				throw new Exception("host, sender and subject expected: " + value);
			m.sendMail(f[0], f[1], f[2], field(f, 3, ""), field(f, 4, ""));
		});
	}

	public int setMailclear(int value)
	{
		// The value is not used.
		return mail("setMailclear", m -> m.setClear());
	}

	public String getMaillasterror()
	{
		return mailLastError;
	}

	// ================================================================== FTP

	private interface FtpCall
	{
		void call(PFTPClientAdapter ftp, String[] f) throws Throwable;
	}

	private int ftp(String method, String value, int minFields, FtpCall call)
	{
		try
		{
			// Limit -1 keeps trailing empty fields, as for REST.
			String[] f = fields(value, -1);
			if (f.length < minFields)
				throw new Exception(minFields + " fields expected: " + value);
			call.call(get_FTPClient(), f);
			// Cleared on success, so ftplasterror always refers to the last call.
			ftpLastError = "";
			return 0;
		}
		catch (Throwable t)
		{
			ftpLastError = message(t);
			if (pkg.trace)
				pkg.getTracer().write(this, method, ftpLastError);
			return 11;
		}
	}

	/** "keepaliveseconds sep timeoutseconds" */
	public int setFtpconfig(String value)
	{
		return ftp("setFtpconfig", value, 2, (c, f) -> c.config(PString.integerParseInt(f[0].trim()), PString.integerParseInt(f[1].trim())));
	}

	/** "protocol(ftp, ftps, sftp) sep host sep port sep user sep password[sep ftpsversion]" */
	public int setFtpconnect(String value)
	{
		// Protocol, host and port are trimmed; user and password keep their blanks.
		return ftp("setFtpconnect", value, 5, (c, f) -> c.connect(f[0].trim(), f[1].trim(), PString.integerParseInt(f[2].trim()), f[3], f[4], field(f, 5, "")));
	}

	public int setFtpdisconnect(int value)
	{
		return ftp("setFtpdisconnect", "", 0, (c, f) -> c.disconnect());
	}

	/** "remotefolder sep localfolder sep file[sep overwrite(1/0, 1 when left out)]" */
	public int setFtpdownload(String value)
	{
		// overwrite is true when left out or blank.
		return ftp("setFtpdownload", value, 3, (c, f) -> c.download(f[0], f[1], f[2], flag(f, 3, true)));
	}

	/** "localfolder sep remotefolder sep file[sep overwrite(1/0, 1 when left out)]" */
	public int setFtpupload(String value)
	{
		return ftp("setFtpupload", value, 3, (c, f) -> c.upload(f[0], f[1], f[2], flag(f, 3, true)));
	}

	/** "remotefolder sep oldname sep newname" */
	public int setFtprename(String value)
	{
		return ftp("setFtprename", value, 3, (c, f) -> c.rename(f[0], f[1], f[2]));
	}

	/** "remotefolder[sep filter[sep casesensitive(1/0)]]" */
	public int setFtpfilelist(String value)
	{
		return ftp("setFtpfilelist", value, 1, (c, f) -> c.setFileList(f[0], orNull(f, 1), flag(f, 2, false)));
	}

	/** "remotefile sep mode(octal, e.g. 644)" */
	public int setFtpchmod(String value)
	{
		return ftp("setFtpchmod", value, 2, (c, f) -> c.setChmod(f[0], f[1].trim()));
	}

	/** With Integer.MIN_VALUE the number of entries (as text), else the entry at the index; null on error. */
	public String getFtpfilelist(int index)
	{
		try
		{
			// Integer.MIN_VALUE goes to the adapter as -1 for the count.
			return get_FTPClient().getFileList(index == Integer.MIN_VALUE ? -1 : index, sep);
		}
		catch (Throwable t)
		{
			ftpLastError = message(t);
			return null;
		}
	}

	/** "folder/file": 1 when the file is on the server, 0 when not, -1 on error. */
	public int getFtpfileexists(String path)
	{
		try
		{
			// "/in/a.txt" gives folder "/in/" (slash kept) and file "a.txt"; without a slash the
			// folder is "" and the whole path is the file name.
			int i = path.lastIndexOf('/');
			return get_FTPClient().fileExists(i >= 0 ? path.substring(0, i + 1) : "", path.substring(i + 1)) ? 1 : 0;
		}
		catch (Throwable t)
		{
			ftpLastError = message(t);
			return -1;
		}
	}

	public int getFtpconnected()
	{
		try
		{
			return get_FTPClient().isConnected() ? 1 : 0;
		}
		catch (Throwable t)
		{
			return 0;
		}
	}

	public String getFtplasterror()
	{
		return ftpLastError;
	}

	// ================================================================== XML

	private interface XmlCall
	{
		boolean call(PXMLAdapter xml) throws Throwable;
	}

	private int xml(String method, XmlCall call)
	{
		try
		{
			// false means the file can't be used.
			if (!call.call(get_XMLAdapter()))
				throw new Exception(method + ": file can't be used");
			// Cleared on success, so xmllasterror always refers to the last call.
			xmlLastError = "";
			return 0;
		}
		catch (Throwable t)
		{
			xmlLastError = message(t);
			if (pkg.trace)
				pkg.getTracer().write(this, method, xmlLastError);
			return 11;
		}
	}

	/** "file[sep dtd[sep encoding]]" */
	public int setXmlopenwrite(String value)
	{
		return xml("setXmlopenwrite", x -> {
			String[] f = fields(value, 3);
			return x.openWrite(f[0].trim(), field(f, 1, ""), field(f, 2, ""));
		});
	}

	public int setXmlclosewrite()
	{
		return xml("setXmlclosewrite", x -> {
			x.closeWrite();
			return true;
		});
	}

	/** "element[sep name=value sep name=value ...]" */
	public int setXmlelemstart(String value)
	{
		return xml("setXmlelemstart", x -> {
			String[] f = fields(value, -1);
			// The fields after the element are passed on as they stand, "name=value" each.
			x.startElement(f[0], Arrays.copyOfRange(f, 1, f.length));
			return true;
		});
	}

	public int setXmlelemend(String value)
	{
		return xml("setXmlelemend", x -> {
			x.endElement(value);
			return true;
		});
	}

	/** "element sep text" */
	public int setXmlelem(String value)
	{
		return xml("setXmlelem", x -> {
			String[] f = fields(value, 2);
			x.setElement(f[0], field(f, 1, ""));
			return true;
		});
	}

	public int setXmlchars(String value)
	{
		return xml("setXmlchars", x -> {
			x.setCharacters(value);
			return true;
		});
	}

	public int setXmlcomment(String value)
	{
		return xml("setXmlcomment", x -> {
			x.setComment(value);
			return true;
		});
	}

	/**
	 * "file[sep outputfile]": one line for each element, text and comment, its fields separated by
	 * the separator; without an output file the lines are read with xmlreadbuf.
	 */
	public int setXmlparse(String value)
	{
		return xml("setXmlparse", x -> {
			String[] f = fields(value, 2);
			// Without an output file the result is kept for xmlreadbuf.
			return x.parseXmlFile(f[0].trim(), orNull(f, 1), sep);
		});
	}

	/** { the next line of the parse result, status }: status 50 after the last line, 11 on error. */
	public Object[] getXmlreadbuf()
	{
		try
		{
			String s = get_XMLAdapter().readBuffer();
			// A line comes with status 0; after the last line the text is "" and the status 50.
			return s != null ? new Object[] { s, Integer.valueOf(0) } : new Object[] { "", Integer.valueOf(50) };
		}
		catch (Throwable t)
		{
			xmlLastError = message(t);
			return new Object[] { "", Integer.valueOf(11) };
		}
	}

	public String getXmllasterror()
	{
		return xmlLastError;
	}
}
