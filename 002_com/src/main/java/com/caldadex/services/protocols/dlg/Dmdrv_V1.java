package com.caldadex.services.protocols.dlg;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.StringTokenizer;

/**
 * The DLG protocol version in effect when a connection starts: the classic Dialog message format,
 * one request and at most one response at a time, strings in ISO-8859-1.
 * <pre>
 * request:  int32 size (counting itself), int32 size-4, int32 error code, int32 request code,
 *           request fields up to byte 92, then the string area; a string field holds a 1-based
 *           offset into the string area, the string ends with a NUL.
 * response: int32 size, int32 size-4, int32 error code (0), int32 response code, then its fields.
 * </pre>
 * In the offsets below, as in the Dialog message classes, byte 0 is the one after the leading size.
 */
final class Dmdrv_V1 extends Dmdrv {

  /** Header and request fields, the string area starts here */
  private static final int UNIONS_LENGTH = 88;
  /**
   * Largest accepted request body in bytes, counted after the leading size word. A larger value is
   * refused before any buffer is allocated.
   */
  private static final int MAX_SIZE = 65536;
  /** longest string a GET response carries, with its NUL */
  private static final int MAX_GET_STRING = 8075;
  /** status of a GET whose string is too long */
  private static final int STRING_TOO_LONG = 36;

  private static final Charset CS = Charset.forName("ISO-8859-1");

  /**
   * Stays true until a STOP, a rule that ends the session or the end of the stream. exec returns
   * it so the caller knows when the session is over.
   */
  private boolean exec = true;
  private byte[] rbf;
  private int rbf_used;
  private int rqCode;
  private OutputStream os;

  Dmdrv_V1() {
  }

  void dispose() {
    super.dispose();
    this.rbf = null;
    this.os = null;
  }

  /** Handles one request; returns false once the session has ended. */
  boolean exec(Dlg dlg) throws IOException, InterruptedException {
    // The stream is fetched for every request, so encode always writes to the socket of the
    // request in hand.
    this.os = dlg.sck.getOutputStream();
    if(!rqRecv(dlg.sck.getInputStream())) {
      dlg.connectionReset(null);
      dlg.stopSession();
      this.exec = false;
      return false;
    }
    // Offsets follow the class comment: size-4 at 0, error code at 4, request code at 8.
    this.rqCode = getInt(8);
    final Dlg.Rq rq = getInt(4) == 0 ? rq(this.rqCode) : null;
    if(rq == null) {
      // An unknown request, or one carrying an error code, is answered with FAILED.
      send(status(STATUS, Dlg.FAILED));
      return this.exec;
    }
    // rq.dispose runs even when exec throws, so the request's fields are released either way.
    try {
      if(rq.exec(dlg) == false) {
        this.exec = false;
      }
    }finally {
      rq.dispose();
    }
    return this.exec;
  }

  void stopReceived() {
    this.exec = false;
  }

  void sendNopResponse(Dlg dlg) {
    try {
      final OutputStream out = dlg.sck.getOutputStream();
      // A header-only response of 16 bytes. A write failure is dropped without a trace.
      out.write(header(16, NOP).array());
      out.flush();
    }catch(IOException e) { /* IGNORE */ }
  }

  private boolean rqRecv(java.io.InputStream is) throws IOException {
    final DataInputStream in = new DataInputStream(is);
    final int size;
    try {
      // The leading word counts its own 4 bytes. Example: a leading 100 leaves a 96-byte body to
      // read.
      size = in.readInt() - 4;
    }catch(EOFException e) {
      return false;
    }
    // Fewer than 12 bytes cannot hold the size-4, error code and request code words.
    if(size < 12 || size > MAX_SIZE) throw new RuntimeException("DLG client request size invalid: " + size);
    // The buffer is reused and only ever grows. It is at least UNIONS_LENGTH bytes, so the field
    // area always fits.
    if(this.rbf == null || this.rbf.length < size) this.rbf = new byte[Math.max(size, UNIONS_LENGTH)];
    try {
      in.readFully(this.rbf, 0, size);
    }catch(EOFException e) {
      return false;
    }
    // Only the first rbf_used bytes belong to this request. Bytes beyond them may be left over
    // from a longer earlier one.
    this.rbf_used = size;
    return true;
  }

  private int getInt(int off) {
    // Checked against rbf_used, not the buffer length, so stale bytes from an earlier request are
    // never read as fields.
    if(off + 4 > this.rbf_used) throw new RuntimeException("DLG buffer offset exceeded: " + (off + 4) + ", max: " + this.rbf_used);
    return ByteBuffer.wrap(this.rbf, off, 4).getInt();
  }

  /** The string whose offset into the string area stands at off. */
  private String getString(int off) {
    // The offset is 1-based: offset 1 gives byte 88. Offset 0 or a negative one lands before the
    // string area and is refused.
    final int start = UNIONS_LENGTH + getInt(off) - 1;
    if(start < UNIONS_LENGTH || start >= this.rbf_used) throw new RuntimeException("DLG client invalid string offset at " + off + ": " + (start - UNIONS_LENGTH + 1));
    // A string without a NUL ends at the end of the request and does not run past it.
    int end = start;
    while(end < this.rbf_used && this.rbf[end] != 0) end++;
    return new String(this.rbf, start, end - start, CS);
  }

  private static String index(String attr) {
    final int end = attr.length();
    // Only a trailing ']' makes an index. "a[1]" gives "1", "a[1]x" gives null.
    if(end > 0 && attr.charAt(end - 1) == ']') {
      final int start = attr.indexOf('[');
      if(start != -1) return attr.substring(start + 1, end - 1);
    }
    return null;
  }

  /** Splits "object.path.attr[index]" into {path or null, attr lowercased, index or null}. */
  private static String[] splitPath(String full) {
    final int bracket = full.indexOf('[');
    // The last dot before any '[' splits path from attribute, so dots inside the index stay in it.
    // Example: "dlg.box.text[a.b]" gives "dlg.box", "text" and "a.b".
    final int dot = full.lastIndexOf('.', bracket == -1 ? full.length() : bracket);
    String attr = full.substring(dot + 1);
    final String idx = index(attr);
    if(idx != null) attr = attr.substring(0, attr.length() - idx.length() - 2);
    // A name with no dot, or with its only dot at position 0, gets a null path. The attribute is
    // always lowercased.
    return new String[] {dot > 0 ? full.substring(0, dot) : null, attr.toLowerCase(), idx};
  }

  boolean decode(Dlg.Rq.STOP rq) {
    return true;
  }

  boolean decode(Dlg.Rq.LOAD rq) {
    getString(12);
    return true;
  }

  boolean decode(Dlg.Rq.NEW rq) {
    rq.path = getString(12);
    rq.classnm = getString(16);
    return true;
  }

  boolean decode(Dlg.Rq.DEL rq) {
    rq.path = getString(12);
    return true;
  }

  boolean decode(Dlg.Rq.SET rq) {
    final String[] p = splitPath(getString(12));
    rq.path = p[0];
    rq.attr = p[1];
    rq.index = p[2];
    rq.v_type = getInt(16);
    // All value fields are reset first, so only the field that matches v_type carries a value.
    rq.v_iv = 0;
    rq.v_sv = null;
    rq.v_bv = null;
    rq.v_bv_len = 0;
    rq.v_bv_off = 0;
    switch(rq.v_type) {
    case Dlg.V_VOID:
      break;
    case Dlg.V_INT:
      rq.v_iv = getInt(20);
      break;
    case Dlg.V_STRING:
      rq.v_sv = getString(20);
      break;
    default:
      throw new RuntimeException("DLG client invalid value type: " + rq.v_type);
    }
    return true;
  }

  boolean decode(Dlg.Rq.GET rq) {
    final String[] p = splitPath(getString(12));
    rq.path = p[0];
    rq.attr = p[1];
    rq.index = p[2];
    return true;
  }

  boolean decode(Dlg.Rq.DO rq) {
    rq.path = getString(12);
    return true;
  }

  boolean decode(Dlg.Rq.DRAW rq) {
    rq.path = getString(12);
    return true;
  }

  boolean decode(Dlg.Rq.POPUP rq) {
    // The POPUP fields sit at fixed offsets: x 24, y 28, title 32, text 36, button count 40,
    // button offsets from 44.
    rq.x = getInt(24);
    rq.y = getInt(28);
    rq.title = getString(32);
    // StringTokenizer skips empty tokens, so consecutive newlines produce no empty text lines.
    final StringTokenizer st = new StringTokenizer(getString(36), "\n");
    rq.text = new String[st.countTokens()];
    for(int i = 0; i < rq.text.length; i++) rq.text[i] = st.nextToken();
    final int btn_cnt = getInt(40);
    // The cap keeps every 4-byte button offset from byte 44 inside the request. A negative count
    // is refused.
    if(btn_cnt < 0 || btn_cnt > (this.rbf_used - 44) / 4) throw new RuntimeException("DLG client invalid button count: " + btn_cnt);
    rq.btn = new String[btn_cnt];
    for(int i = 0; i < btn_cnt; i++) rq.btn[i] = getString(44 + 4 * i);
    // The default button is read from byte 64, whatever the button count.
    rq.def_btn = getInt(64);
    return true;
  }

  boolean decode(Dlg.Rq.HELP rq) {
    rq.tag = getString(12);
    return true;
  }

  boolean decode(Dlg.Rq.ASYNC rq) {
    rq.mode = getInt(12);
    return true;
  }

  /** A response of size bytes with its header filled in; the position is after the header. */
  private static ByteBuffer header(int size, int code) {
    final ByteBuffer bb = ByteBuffer.allocate(size);
    // Example: header(20, code) writes 20, 16, 0, code. The leading size counts itself; the second
    // word does not.
    bb.putInt(size).putInt(size - 4).putInt(0).putInt(code);
    return bb;
  }

  private static ByteBuffer status(int code, int status) {
    // 20 bytes in all: the 16-byte header and one status word.
    return header(20, code).putInt(status);
  }

  private boolean send(ByteBuffer bb) {
    try {
      this.os.write(bb.array());
      this.os.flush();
      return true;
    }catch(IOException e) {
      return false;
    }
  }

  boolean encode(Dlg.Rs.STATUS rs) {
    // In asynchronous mode the client waits for no status, except the one that answers a STOP.
    final boolean skip = rs.isAsync && this.rqCode != STOP;
    final int status = rs.status;
    // The status is copied out before dispose, so the value sent does not depend on rs after that.
    rs.dispose();
    return skip || send(status(STATUS, status));
  }

  boolean encode(Dlg.Rs.LOAD rs) {
    final ByteBuffer bb = header(24, LOAD).putInt(rs.status);
    rs.dispose();
    return send(bb);
  }

  boolean encode(Dlg.Rs.GET rs) {
    ByteBuffer bb;
    // Any status other than OK sends no value and falls through to the string form with an empty
    // string.
    if(rs.status != Dlg.OK) rs.v_type = Dlg.V_VOID;
    if(rs.v_type == Dlg.V_INT) {
      bb = header(28, GET).putInt(rs.status).putInt(Dlg.V_INT).putInt(rs.v_iv);
    }else {
      // Value type STRING at offset 1 of the string area, which starts at byte 92 of the response;
      // a string too long for the client is left out and the status says so.
      byte[] sv = (rs.v_type == Dlg.V_STRING && rs.v_sv != null ? rs.v_sv : "").getBytes(CS);
      int status = rs.status;
      // s counts the NUL. ByteBuffer.allocate zero-fills, so the NUL is already in place and is
      // never written.
      int s = sv.length + 1;
      if(s > MAX_GET_STRING) {
        // The string is left out entirely, so everything from byte 92 on stays zero.
        status = STRING_TOO_LONG;
        s = 0;
      }
      // Example: "abc" gives s = 4 and a 125-byte response with the text at positions 92 to 94,
      // followed by zeros.
      bb = header(28 + UNIONS_LENGTH + 4 + 1 + s, GET);
      bb.putInt(status).putInt(Dlg.V_STRING).putInt(1);
      bb.position(UNIONS_LENGTH + 4);
      if(s > 0) bb.put(sv);
    }
    rs.dispose();
    return send(bb);
  }

  boolean encode(Dlg.Rs.DO rs) {
    final byte[] path = (rs.path != null ? rs.path : "").getBytes(CS);
    // Example: path "a.b" gives 96 bytes, with the text at 92 to 94 and its zero-filled NUL at 95.
    final ByteBuffer bb = header(UNIONS_LENGTH + 4 + path.length + 1, DO);
    bb.putInt(rs.status).putInt(rs.rule).putInt(1);
    bb.position(UNIONS_LENGTH + 4);
    bb.put(path);
    rs.dispose();
    return send(bb);
  }

  boolean encode(Dlg.Rs.POPUP rs) {
    final ByteBuffer bb = header(24, POPUP).putInt(rs.status).putInt(rs.btn);
    rs.dispose();
    return send(bb);
  }

  boolean encode(Dlg.Rs.ASYNC rs) {
    final ByteBuffer bb = status(ASYNC, rs.mode);
    rs.dispose();
    return send(bb);
  }

  static String getDriverProperties() {
    return Dlg.getDriverProperties("iso-8859-1", false);
  }
}
