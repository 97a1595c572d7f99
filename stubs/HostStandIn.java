/*
 * HostStandIn: a plain stand-in for the host side of the client (the eloqsd server and the
 * program that it starts). It is no part of the client and no real server: it was written from
 * the client's own protocol classes (protocols.eloqsd: eloqsd, InitialRequest, AuthorizeRequest,
 * EloqcoreRequest, EqRDlgRequest, StartTLSRequest; protocols.dlg: Dlg, Dmdrv, Dmdrv_V1,
 * Dmdrv_V2; protocols.Dialog: the *Message classes and DialogClassic) so that the client can be
 * run and tried on one machine. Single file, JDK only.
 *
 *   java stubs/HostStandIn.java [-v2] <port> <password> <script>
 *       listens on <port> of this machine for the client's sessions (eloqsd start-up: initial
 *       request with its challenge, authorize with the DES answer checked against <password>,
 *       then the eloqcore request). A session with protocol rdlg keeps the same connection for
 *       the dialog; with protocol dlg the stand-in connects back to the client's DLG listener,
 *       at the host:port of the JDLGHOST environment entry or else the client's address and
 *       port 8011.
 *   java stubs/HostStandIn.java -connect [-v2] <[host:]port> <password> <script>
 *       connects straight to the client's DLG listener instead (no start-up; password unused).
 *
 * It then sends the requests of <script> one by one and prints each reply of the client.
 * With -v2 it first switches the client to the second DLG driver (Dmdrv_V2) and sends the
 * rest in that format. Script lines (one request a line, '#' starts a comment line, a "-"
 * path means no object, values in double quotes are strings with \n \t \" \\ escapes,
 * unquoted whole numbers are integers, other unquoted words are strings):
 *
 *   new <path> <class>              set <path> <attribute> <value>
 *   get <path> <attribute>          do <path>          draw <path>        delete <path>
 *   load <file>                     help <tag>         async <mode>       stop
 *   popupbox <x> <y> <title> <text> <default button> <button>...
 */

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class HostStandIn {

    static final Charset LATIN1 = StandardCharsets.ISO_8859_1;

    static boolean useV2 = false;
    static String password;
    static List<Request> script;

    public static void main(String[] args) throws Exception {
        boolean connect = false;
        List<String> rest = new ArrayList<>();
        for (String a : args) {
            if (a.equals("-connect")) connect = true;
            else if (a.equals("-v2")) useV2 = true;
            else rest.add(a);
        }
        if (rest.size() != 3) {
            System.err.println("usage: java stubs/HostStandIn.java [-connect] [-v2] <port> <password> <script>");
            System.exit(2);
        }
        password = rest.get(1);
        try {
            script = Script.read(Path.of(rest.get(2)));
        } catch (IOException e) {
            System.err.println("script: " + e.getMessage());
            System.exit(2);
        }
        System.out.println("script " + rest.get(2) + ": " + script.size() + " requests");

        if (connect) {
            String hp = rest.get(0);
            int colon = hp.lastIndexOf(':');
            String host = colon < 0 ? "localhost" : hp.substring(0, colon);
            int port = Integer.parseInt(colon < 0 ? hp : hp.substring(colon + 1));
            try (Socket s = new Socket(host, port)) {
                System.out.println("connected to the client's DLG listener " + host + ":" + port);
                runDialog(s);
            }
            return;
        }

        int port = Integer.parseInt(rest.get(0));
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("listening on " + server.getInetAddress().getHostAddress() + ":" + port
                + " (eloqsd stand-in), password '" + password + "'");
            while (true) {
                Socket s = server.accept();
                Thread t = new Thread(() -> session(s), "session " + s.getPort());
                t.start();
            }
        }
    }

    // ============================================================================================
    // eloqsd start-up (protocols.eloqsd): every frame is a 4 byte big endian length (not counting
    // itself) and the payload; strings are ISO-8859-1 with a trailing NUL; shorts are big endian.
    // Replies start with a short status: 0 ok, 1 warning, 2 error, then a string.
    // ============================================================================================

    static void session(Socket s) {
        String who = s.getInetAddress().getHostAddress() + ":" + s.getPort();
        try {
            s.setTcpNoDelay(true);
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            System.out.println("[" + who + "] session connection");

            // InitialRequest: magic EQ.ELOQD, short revision, short byte order, platform, encoding
            Reader r = new Reader(readFrame(in));
            String magic = new String(r.bytes(8), LATIN1);
            if (!magic.equals("EQ.ELOQD")) {
                System.out.println("[" + who + "] not an initial request (" + magic + ")");
                reply(out, 2, "Protocol error");
                return;
            }
            int revision = r.int16(), order = r.int16();
            String platform = r.cstring(), encoding = r.cstring();
            System.out.println("[" + who + "] initial request: revision " + revision + ", byte order " + order
                + ", platform " + platform + ", encoding " + encoding);
            String challenge = challenge();
            reply(out, 0, challenge);
            System.out.println("[" + who + "] challenge " + challenge);

            r = new Reader(readFrame(in));
            int op = r.int16();
            if (op == 2) { // StartTLSRequest
                System.out.println("[" + who + "] start TLS request: refused");
                reply(out, 2, "The stand-in does not offer TLS");
                return;
            }
            if (op != 10) {
                System.out.println("[" + who + "] expected authorize request, got operation " + op);
                reply(out, 2, "Protocol error");
                return;
            }
            // AuthorizeRequest: login, short length, the answer (hex of the DES block(s), NUL)
            String login = r.cstring();
            int len = r.int16();
            String answer = new String(r.bytes(len), LATIN1);
            int nul = answer.indexOf('\0');
            if (nul >= 0) answer = answer.substring(0, nul);
            String expected = desAnswer(challenge, password);
            if (!expected.equalsIgnoreCase(answer)) {
                System.out.println("[" + who + "] authorize '" + login + "': wrong password, refused");
                reply(out, 2, "Login incorrect");
                return;
            }
            System.out.println("[" + who + "] authorize '" + login + "': ok");
            reply(out, 0, "");

            // EloqcoreRequest (20) or EqRDlgRequest (23): start dir, tty, parameters, environment
            r = new Reader(readFrame(in));
            op = r.int16();
            if (op != 20 && op != 23) {
                System.out.println("[" + who + "] operation " + op + " is not offered by the stand-in");
                reply(out, 2, "Operation " + op + " is not supported by the stand-in");
                return;
            }
            String dir = r.cstring(), tty = r.cstring();
            List<String> params = new ArrayList<>(), env = new ArrayList<>();
            for (int n = r.int16(); n > 0; n--) params.add(r.cstring());
            for (int n = r.int16(); n > 0; n--) env.add(r.cstring());
            System.out.println("[" + who + "] " + (op == 20 ? "eloqcore" : "rdlg") + " request: dir '" + dir
                + "', tty '" + tty + "', parameters " + params + ", environment " + env);

            if (op == 23) { // the same connection now carries the dialog protocol
                runDialog(s);
                return;
            }
            reply(out, 0, "");
            // The program would now be started; it connects to the client's DLG listener.
            String host = s.getInetAddress().getHostAddress();
            int port = 8011;
            for (String e : env) {
                if (e.startsWith("JDLGHOST=")) {
                    String v = e.substring(9);
                    int colon = v.lastIndexOf(':');
                    if (colon > 0) {
                        host = v.substring(0, colon);
                        port = Integer.parseInt(v.substring(colon + 1).trim());
                    }
                }
            }
            s.close();
            try (Socket d = new Socket(host, port)) {
                System.out.println("[" + who + "] connected to the client's DLG listener " + host + ":" + port);
                runDialog(d);
            }
        } catch (Throwable t) {
            System.out.println("[" + who + "] " + t);
        } finally {
            try { s.close(); } catch (IOException e) {}
            System.out.println("[" + who + "] closed");
        }
    }

    static byte[] readFrame(DataInputStream in) throws IOException {
        int len = in.readInt();
        if (len < 1 || len > 1 << 20) throw new IOException("bad frame length " + len);
        byte[] b = new byte[len];
        in.readFully(b);
        return b;
    }

    static void reply(OutputStream out, int status, String text) throws IOException {
        byte[] t = text.getBytes(LATIN1);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int len = 2 + t.length + 1;
        b.write(len >>> 24); b.write(len >>> 16); b.write(len >>> 8); b.write(len);
        b.write(status >>> 8); b.write(status);
        b.write(t, 0, t.length);
        b.write(0);
        out.write(b.toByteArray());
        out.flush();
    }

    /** 32 characters, as InitialRequest takes only a challenge of that length. */
    static String challenge() {
        SecureRandom rnd = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) sb.append("0123456789abcdef".charAt(rnd.nextInt(16)));
        return sb.toString();
    }

    /**
     * The answer that AuthorizeRequest sends: the password and its NUL, encrypted with DES in
     * 8 byte blocks (ECB, zero padded) under the key made from the challenge and its NUL, in
     * lowercase hex. The key is the challenge's bytes folded onto 8 bytes by XOR; as in the
     * classic d3des code each key byte is read lowest bit first, so it is bit-reversed for the
     * JDK's DES.
     */
    static String desAnswer(String challenge, String password) throws Exception {
        byte[] ch = (challenge + "\0").getBytes(LATIN1);
        byte[] key = new byte[8];
        for (int i = 0; i < ch.length; i++) key[i % 8] ^= ch[i];
        for (int i = 0; i < 8; i++) key[i] = (byte) (Integer.reverse(key[i] & 0xff) >>> 24);
        byte[] msg = (password + "\0").getBytes(LATIN1); // as the client's AuthorizeRequest
        byte[] padded = new byte[(msg.length + 7) / 8 * 8];
        System.arraycopy(msg, 0, padded, 0, msg.length);
        Cipher c = Cipher.getInstance("DES/ECB/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
        byte[] enc = c.doFinal(padded);
        StringBuilder sb = new StringBuilder();
        for (byte x : enc) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    static final class Reader {
        final byte[] b;
        int off;
        Reader(byte[] b) { this.b = b; }
        int int16() throws IOException {
            if (off + 2 > b.length) throw new EOFException("frame too short");
            int v = (short) (((b[off] & 0xff) << 8) | (b[off + 1] & 0xff));
            off += 2;
            return v;
        }
        byte[] bytes(int n) throws IOException {
            if (n < 0 || off + n > b.length) throw new EOFException("frame too short");
            byte[] r = new byte[n];
            System.arraycopy(b, off, r, 0, n);
            off += n;
            return r;
        }
        String cstring() {
            int end = off;
            while (end < b.length && b[end] != 0) end++;
            String s = new String(b, off, end - off, LATIN1);
            off = Math.min(end + 1, b.length);
            return s;
        }
    }

    // ============================================================================================
    // The dialog: the script's requests, one at a time, and the client's replies
    // ============================================================================================

    static void runDialog(Socket s) throws IOException {
        s.setTcpNoDelay(true);
        Driver drv = new V1(s);
        if (useV2) {
            // Dlg switches to Dmdrv_V2 on a SET of driver_properties (no object) with exactly
            // V2's property list; the reply still comes in V1 form.
            Request get = Request.get(null, "driver_properties");
            print(get, drv.exchange(get));
            String props = drv.lastValue;
            String zip = "0";
            if (props != null) {
                for (String p : props.split(";")) if (p.trim().toLowerCase().startsWith("zip=")) zip = p.trim().substring(4);
            }
            Request set = Request.set(null, "driver_properties",
                Value.string("driver=JDLG;printer=1;charset=utf-8;bulk=1;zip=" + zip + ";"));
            Reply rs = drv.exchange(set);
            print(set, rs);
            if (rs.status == 0) {
                drv = new V2(s);
                System.out.println("  (DLG driver V2 from here on)");
            }
        }
        for (Request rq : script) {
            Reply rs = drv.exchange(rq);
            print(rq, rs);
            if (rs == null) {
                System.out.println("  (connection closed by the client)");
                return;
            }
            if (rq.code == STOP) break;
        }
        System.out.println("end of script");
    }

    static void print(Request rq, Reply rs) {
        System.out.println("> " + rq.line);
        if (rs != null) System.out.println("< " + rs);
    }

    // request codes (Dmdrv / DialogClassic)
    static final int STOP = 2, NEW = 4, DEL = 5, SET = 6, GET = 7, LOAD = 8, DRAW = 9, DO = 10,
        STATUS = 12, POPUP = 13, ASYNC = 16, HELP = 17, NOP = 18;

    static final String[] STATUS_NAMES = new String[51];
    static {
        String[] n = {"OK", "FAILED", "NOFILE", "SYNTAX", "NOSPC", "NOMEM", "DUPL", "BADPATH", "BADATTR",
            "BADCHILD", "BADTYPE", "INVAL", "FOCUS", "NOHELP", "NOTAG", "MAXERR"};
        System.arraycopy(n, 0, STATUS_NAMES, 0, n.length);
        STATUS_NAMES[34] = "MEMOFL";
        STATUS_NAMES[36] = "TOOLONG";
        STATUS_NAMES[48] = "NOSUCCESS";
        STATUS_NAMES[49] = "END";
        STATUS_NAMES[50] = "ESCAPE";
    }

    static String statusName(int st) {
        return st + (st >= 0 && st < STATUS_NAMES.length && STATUS_NAMES[st] != null ? " " + STATUS_NAMES[st] : "");
    }

    static final class Value {
        int type; // 0 void, 1 int, 2 string
        int iv;
        String sv;
        static Value integer(int v) { Value x = new Value(); x.type = 1; x.iv = v; return x; }
        static Value string(String v) { Value x = new Value(); x.type = 2; x.sv = v; return x; }
        static Value none() { return new Value(); }
        public String toString() {
            return type == 1 ? "int " + iv : type == 2 ? "string \"" + sv.replace("\n", "\\n") + "\"" : "void";
        }
    }

    static final class Request {
        int code;
        String line;
        String path, cls, attr;
        Value value;
        int x, y, defBtn;
        String title, text;
        String[] buttons;

        static Request get(String path, String attr) {
            Request r = new Request();
            r.code = GET; r.path = path; r.attr = attr;
            r.line = "get " + (path == null ? "-" : path) + " " + attr;
            return r;
        }
        static Request set(String path, String attr, Value v) {
            Request r = new Request();
            r.code = SET; r.path = path; r.attr = attr; r.value = v;
            r.line = "set " + (path == null ? "-" : path) + " " + attr + " "
                + (v.type == 2 ? "\"" + v.sv + "\"" : String.valueOf(v.iv));
            return r;
        }
        /** The path and attribute in one, as the classic messages carry them: path.attr[index]. */
        String fullPath() {
            return (path == null ? "" : path) + "." + attr;
        }
    }

    static final class Reply {
        int code, status;
        int rule, button, mode;
        String path;
        Value value;
        public String toString() {
            switch (code) {
                case GET: return "get: status " + statusName(status) + ", value " + value;
                case DO: return "do: status " + statusName(status) + ", rule " + rule + ", object " + path;
                case POPUP: return "popupbox: status " + statusName(status) + ", button " + button;
                case LOAD: return "load: status " + statusName(status);
                case ASYNC: return "async: mode " + mode;
                case -1: return "(no reply in asynchronous mode)";
                default: return "status " + statusName(status);
            }
        }
    }

    // ============================================================================================
    // Script
    // ============================================================================================

    static final class Script {
        static List<Request> read(Path file) throws IOException {
            List<Request> list = new ArrayList<>();
            int no = 0;
            List<String> lines;
            try {
                lines = Files.readAllLines(file, StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new IOException("cannot read " + file + " (" + e.getClass().getSimpleName() + ")");
            }
            for (String line : lines) {
                no++;
                String t = line.trim();
                if (t.isEmpty() || t.startsWith("#")) continue;
                try {
                    list.add(parse(t));
                } catch (RuntimeException e) {
                    throw new IOException(file + ":" + no + ": " + e.getMessage() + ": " + t);
                }
            }
            return list;
        }

        static final class Tok {
            final String s; final boolean quoted;
            Tok(String s, boolean q) { this.s = s; this.quoted = q; }
        }

        static List<Tok> tokens(String line) {
            List<Tok> out = new ArrayList<>();
            int i = 0, n = line.length();
            while (i < n) {
                char c = line.charAt(i);
                if (Character.isWhitespace(c)) { i++; continue; }
                StringBuilder sb = new StringBuilder();
                if (c == '"') {
                    i++;
                    boolean closed = false;
                    while (i < n) {
                        c = line.charAt(i++);
                        if (c == '"') { closed = true; break; }
                        if (c == '\\' && i < n) {
                            char e = line.charAt(i++);
                            sb.append(e == 'n' ? '\n' : e == 't' ? '\t' : e);
                        } else sb.append(c);
                    }
                    if (!closed) throw new IllegalArgumentException("missing closing quote");
                    out.add(new Tok(sb.toString(), true));
                } else {
                    while (i < n && !Character.isWhitespace(line.charAt(i))) sb.append(line.charAt(i++));
                    out.add(new Tok(sb.toString(), false));
                }
            }
            return out;
        }

        static String path(Tok t) { return !t.quoted && t.s.equals("-") ? null : t.s; }

        static int integer(Tok t) {
            try { return Integer.parseInt(t.s); }
            catch (NumberFormatException e) { throw new IllegalArgumentException("not a number: " + t.s); }
        }

        static Value value(Tok t) {
            if (!t.quoted) {
                try { return Value.integer(Integer.parseInt(t.s)); } catch (NumberFormatException e) {}
            }
            return Value.string(t.s);
        }

        static Request parse(String line) {
            List<Tok> t = tokens(line);
            Request r = new Request();
            r.line = line;
            String cmd = t.get(0).s.toLowerCase();
            int args = t.size() - 1;
            switch (cmd) {
                case "new":
                    need(args, 2); r.code = NEW; r.path = t.get(1).s; r.cls = t.get(2).s; break;
                case "set":
                    need(args, 3); r.code = SET; r.path = path(t.get(1)); r.attr = t.get(2).s; r.value = value(t.get(3)); break;
                case "get":
                    need(args, 2); r.code = GET; r.path = path(t.get(1)); r.attr = t.get(2).s; break;
                case "do":
                    need(args, 1); r.code = DO; r.path = t.get(1).s; break;
                case "draw":
                    need(args, 1); r.code = DRAW; r.path = t.get(1).s; break;
                case "delete": case "del":
                    need(args, 1); r.code = DEL; r.path = t.get(1).s; break;
                case "load":
                    need(args, 1); r.code = LOAD; r.path = t.get(1).s; break;
                case "help":
                    need(args, 1); r.code = HELP; r.path = t.get(1).s; break;
                case "async":
                    need(args, 1); r.code = ASYNC; r.x = integer(t.get(1)); break;
                case "stop":
                    need(args, 0); r.code = STOP; break;
                case "popupbox": case "popup":
                    if (args < 5) throw new IllegalArgumentException("popupbox needs x y title text default [buttons]");
                    r.code = POPUP;
                    r.x = integer(t.get(1)); r.y = integer(t.get(2));
                    r.title = t.get(3).s; r.text = t.get(4).s; r.defBtn = integer(t.get(5));
                    r.buttons = new String[args - 5];
                    for (int i = 0; i < r.buttons.length; i++) r.buttons[i] = t.get(6 + i).s;
                    break;
                default:
                    throw new IllegalArgumentException("unknown request '" + cmd + "'");
            }
            return r;
        }

        static void need(int have, int want) {
            if (have != want) throw new IllegalArgumentException(want + " argument(s) expected, " + have + " given");
        }
    }

    // ============================================================================================
    // Drivers
    // ============================================================================================

    abstract static class Driver {
        final Socket s;
        final InputStream in;
        final OutputStream out;
        String lastValue;
        Driver(Socket s) throws IOException {
            this.s = s;
            in = s.getInputStream();
            out = s.getOutputStream();
        }
        /** Sends the request and returns the client's reply, or null when the connection ended. */
        abstract Reply exchange(Request rq) throws IOException;
    }

    /**
     * The first DLG driver (Dmdrv_V1), the format of the classic Dialog messages: a 4 byte length
     * that counts itself, then an 88 byte header (length - 4, error code, message code, the
     * message's fields from offset 12 on) and the strings, each NUL terminated; a string field
     * holds the string's 1-based offset behind the header. All ints big endian, text ISO-8859-1.
     * Replies: length, length - 4, error code, message code, status, then the reply's fields
     * (GET: value type and value, or for a string the offset 1 and the string at 92; DO: rule,
     * offset 1 and the path at 92; POPUP: button).
     */
    static final class V1 extends Driver {
        static final int HEAD = 88;
        final DataInputStream din;
        V1(Socket s) throws IOException {
            super(s);
            din = new DataInputStream(in);
        }

        byte[] head = new byte[HEAD];
        ByteArrayOutputStream strings = new ByteArrayOutputStream();

        void put(int off, int v) {
            head[off] = (byte) (v >>> 24); head[off + 1] = (byte) (v >>> 16);
            head[off + 2] = (byte) (v >>> 8); head[off + 3] = (byte) v;
        }

        int str(String s) {
            int off = strings.size() + 1;
            byte[] b = s.getBytes(LATIN1);
            strings.write(b, 0, b.length);
            strings.write(0);
            return off;
        }

        byte[] encode(Request rq) {
            head = new byte[HEAD];
            strings = new ByteArrayOutputStream();
            put(4, 0);
            put(8, rq.code);
            switch (rq.code) {
                case NEW: put(12, str(rq.path)); put(16, str(rq.cls)); break;
                case SET:
                    put(12, str(rq.fullPath()));
                    put(16, rq.value.type);
                    if (rq.value.type == 1) put(20, rq.value.iv);
                    else if (rq.value.type == 2) put(20, str(rq.value.sv));
                    break;
                case GET: put(12, str(rq.fullPath())); break;
                case DO: case DRAW: case DEL: case HELP: case LOAD: put(12, str(rq.path)); break;
                case ASYNC: put(12, rq.x); break;
                case POPUP:
                    put(24, rq.x); put(28, rq.y);
                    put(32, str(rq.title)); put(36, str(rq.text));
                    if (rq.buttons.length > 5) throw new IllegalArgumentException("at most 5 buttons");
                    put(40, rq.buttons.length);
                    for (int i = 0; i < rq.buttons.length; i++) put(44 + 4 * i, str(rq.buttons[i]));
                    put(64, rq.defBtn);
                    break;
                default: break;
            }
            byte[] s = strings.toByteArray();
            int total = 4 + HEAD + s.length;
            put(0, total - 4);
            byte[] msg = new byte[total];
            msg[0] = (byte) (total >>> 24); msg[1] = (byte) (total >>> 16); msg[2] = (byte) (total >>> 8); msg[3] = (byte) total;
            System.arraycopy(head, 0, msg, 4, HEAD);
            System.arraycopy(s, 0, msg, 4 + HEAD, s.length);
            return msg;
        }

        boolean async; // Dmdrv_V1 answers no plain status in asynchronous mode, but that of a STOP

        Reply exchange(Request rq) throws IOException {
            out.write(encode(rq));
            out.flush();
            if (async && (rq.code == NEW || rq.code == SET || rq.code == DEL || rq.code == DRAW || rq.code == HELP)) {
                Reply r = new Reply();
                r.code = -1;
                return r;
            }
            while (true) {
                byte[] p; // the whole reply, with its length word
                try {
                    int total = din.readInt();
                    if (total < 16 || total > 1 << 24) throw new IOException("bad reply length " + total);
                    p = new byte[total];
                    p[0] = (byte) (total >>> 24); p[1] = (byte) (total >>> 16); p[2] = (byte) (total >>> 8); p[3] = (byte) total;
                    din.readFully(p, 4, total - 4);
                } catch (EOFException e) {
                    return null;
                }
                Reply r = new Reply();
                r.code = i32(p, 12);
                if (r.code == NOP) { System.out.println("< nop (keepalive)"); continue; }
                r.status = p.length >= 20 ? i32(p, 16) : 0;
                switch (r.code) {
                    case GET: {
                        int type = i32(p, 20);
                        if (type == 1) r.value = Value.integer(i32(p, 24));
                        else if (type == 2) r.value = Value.string(cstr(p, 92 + i32(p, 24) - 1));
                        else r.value = Value.none();
                        lastValue = r.value.type == 2 ? r.value.sv : null;
                        break;
                    }
                    case DO:
                        r.rule = i32(p, 20);
                        r.path = cstr(p, 92 + i32(p, 24) - 1);
                        break;
                    case POPUP: r.button = i32(p, 20); break;
                    case ASYNC: r.mode = r.status; async = (r.mode & 1) != 0; break;
                    default: break;
                }
                return r;
            }
        }

        static int i32(byte[] b, int off) {
            if (off + 4 > b.length) return 0;
            return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
        }

        static String cstr(byte[] b, int off) {
            if (off < 0 || off >= b.length) return "";
            int end = off;
            while (end < b.length && b[end] != 0) end++;
            return new String(b, off, end - off, LATIN1);
        }
    }

    /**
     * The second DLG driver (Dmdrv_V2): varints (7 bits a byte, low bits first), signed values
     * zigzag coded, strings UTF-8 with their length counting a trailing NUL. A request frame:
     * size, 0 (not deflated), sequence number, tag 1 (the object paths: count, then each as
     * length, name, parent id), tag 2 (the attribute names: count, then each as length, name),
     * tag 3 (the request count, then the requests: code and fields, object and attribute given
     * by their 1-based ids). A reply frame: size, deflated size or 0, sequence, status, 1, size,
     * the number of requests handled, the replies, 0. Sequence numbers count both ways.
     */
    static final class V2 extends Driver {
        int seq = 0;
        V2(Socket s) throws IOException { super(s); }

        static void uint(ByteArrayOutputStream b, int v) {
            while ((v & ~0x7f) != 0) { b.write((v & 0x7f) | 0x80); v >>>= 7; }
            b.write(v);
        }
        static void sint(ByteArrayOutputStream b, int v) { uint(b, v < 0 ? ~(v << 1) : (v << 1)); }
        static void string(ByteArrayOutputStream b, String s) {
            byte[] x = s.getBytes(StandardCharsets.UTF_8);
            uint(b, x.length + 1);
            b.write(x, 0, x.length);
            b.write(0);
        }
        static void tag(ByteArrayOutputStream b, int id, ByteArrayOutputStream body) {
            uint(b, id);
            uint(b, body.size());
            b.write(body.toByteArray(), 0, body.size());
        }

        Reply exchange(Request rq) throws IOException {
            ByteArrayOutputStream paths = new ByteArrayOutputStream(), attrs = new ByteArrayOutputStream(),
                body = new ByteArrayOutputStream();
            int pathId = 0, attrId = 0;
            String p = rq.path;
            if (p != null && (rq.code == NEW || rq.code == DEL || rq.code == SET || rq.code == GET
                    || rq.code == DO || rq.code == DRAW)) {
                uint(paths, 1);
                byte[] x = p.getBytes(StandardCharsets.UTF_8);
                uint(paths, x.length); paths.write(x, 0, x.length); uint(paths, 0);
                pathId = 1;
            } else uint(paths, 0);
            if (rq.code == SET || rq.code == GET) {
                uint(attrs, 1);
                byte[] x = rq.attr.getBytes(StandardCharsets.UTF_8);
                uint(attrs, x.length); attrs.write(x, 0, x.length);
                attrId = 1;
            } else uint(attrs, 0);
            uint(body, 1); // one request
            uint(body, rq.code);
            switch (rq.code) {
                case NEW: uint(body, pathId); string(body, rq.cls); break;
                case DEL: case DO: case DRAW: uint(body, pathId); break;
                case SET:
                    uint(body, pathId); uint(body, attrId); uint(body, rq.value.type);
                    if (rq.value.type == 1) sint(body, rq.value.iv);
                    else if (rq.value.type == 2) string(body, rq.value.sv);
                    break;
                case GET: uint(body, pathId); uint(body, attrId); break;
                case LOAD: case HELP: string(body, rq.path); break;
                case ASYNC: sint(body, rq.x); break;
                case POPUP:
                    sint(body, rq.x); sint(body, rq.y); string(body, rq.title); string(body, rq.text);
                    sint(body, rq.defBtn); sint(body, rq.buttons.length);
                    for (String b : rq.buttons) string(body, b);
                    break;
                default: break;
            }
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            if (++seq < 0) seq = 1;
            uint(frame, seq);
            tag(frame, 1, paths);
            tag(frame, 2, attrs);
            tag(frame, 3, body);
            ByteArrayOutputStream msg = new ByteArrayOutputStream();
            uint(msg, frame.size() + 1);
            uint(msg, 0); // not deflated
            msg.write(frame.toByteArray(), 0, frame.size());
            out.write(msg.toByteArray());
            out.flush();

            while (true) {
                byte[] f = readFrame();
                if (f == null) return null;
                int[] o = {0};
                int packed = uint(f, o);
                if (packed != 0) {
                    Inflater inf = new Inflater();
                    inf.setInput(f, o[0], f.length - o[0]);
                    byte[] plain = new byte[packed];
                    try {
                        int n = 0;
                        while (n < packed && !inf.finished()) n += inf.inflate(plain, n, packed - n);
                    } catch (java.util.zip.DataFormatException e) {
                        throw new IOException(e);
                    }
                    f = plain;
                    o[0] = 0;
                }
                int rseq = uint(f, o);
                if (++seq < 0) seq = 1;
                if (rseq != seq) System.out.println("  (reply sequence " + rseq + ", expected " + seq + ")");
                int fstatus = sint(f, o);
                if (fstatus != 0) {
                    Reply r = new Reply();
                    r.code = STATUS;
                    r.status = fstatus;
                    System.out.println("  (the client refused the request frame)");
                    return r;
                }
                uint(f, o); // 1
                uint(f, o); // size
                int handled = uint(f, o);
                int code = uint(f, o);
                if (code == NOP) { System.out.println("< nop (keepalive)"); continue; }
                Reply r = new Reply();
                r.code = code;
                if (code == 12 || (code & 0xf0) == 0x20 || (code & 0xf8) == 0x28) { // status, cached
                    r.code = STATUS;
                    r.status = sint(f, o);
                } else if (code == 7 || (code & 0xf8) == 0x30) {
                    r.code = GET;
                    r.status = sint(f, o);
                    int type = uint(f, o);
                    if (type == 1) r.value = Value.integer(sint(f, o));
                    else if (type == 2) r.value = Value.string(vstring(f, o));
                    else if (type == 3) { int n = uint(f, o); o[0] += n; r.value = Value.string("<" + n + " bytes>"); }
                    else r.value = Value.none();
                    lastValue = r.value.type == 2 ? r.value.sv : null;
                } else if (code == DO) {
                    r.status = sint(f, o);
                    r.rule = sint(f, o);
                    r.path = vstring(f, o);
                } else if (code == POPUP) {
                    r.status = sint(f, o);
                    r.button = sint(f, o);
                } else if (code == LOAD) {
                    r.status = sint(f, o);
                } else if (code == ASYNC) {
                    r.mode = sint(f, o);
                }
                if (handled != 1) System.out.println("  (the client handled " + handled + " requests)");
                return r;
            }
        }

        byte[] readFrame() throws IOException {
            int size = 0, shift = 0;
            while (true) {
                int c = in.read();
                if (c < 0) return null;
                size |= (c & 0x7f) << shift;
                if ((c & 0x80) == 0) break;
                shift += 7;
            }
            byte[] f = new byte[size];
            int n = 0;
            while (n < size) {
                int k = in.read(f, n, size - n);
                if (k < 0) return null;
                n += k;
            }
            return f;
        }

        static int uint(byte[] b, int[] o) {
            int v = 0, shift = 0;
            while (o[0] < b.length) {
                int c = b[o[0]++] & 0xff;
                v |= (c & 0x7f) << shift;
                if ((c & 0x80) == 0) break;
                shift += 7;
            }
            return v;
        }
        static int sint(byte[] b, int[] o) {
            int v = uint(b, o);
            return (v & 1) != 0 ? ~(v >>> 1) : (v >>> 1);
        }
        static String vstring(byte[] b, int[] o) {
            int n = uint(b, o);
            int start = o[0];
            o[0] += n;
            return new String(b, start, Math.max(0, n - 1), StandardCharsets.UTF_8);
        }
    }
}
