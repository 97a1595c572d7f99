/*
 * Serves one side of a binary dialog protocol over a socket, reading framed requests, running them
 * and writing one framed response frame per request frame. rqRecv reads a length-prefixed frame,
 * inflating it when its packet size field is nonzero, and checks a sequence number that every
 * received and sent frame advances. The header then yields a table of dotted object paths, a table
 * of attribute names and a request count. Each request is looked up by id and run. The decode
 * overloads fill request fields from rbf, and the encode overloads append response records to sbf.
 * rsSend then writes the header in front of those records, deflates large responses and drops the
 * frame's path and attribute tables.
 */
package com.caldadex.services.protocols.dlg;

import com.caldadex.services.Application.StartUp;
import com.caldadex.services.jdlg.controls.AbstractControl;
import com.caldadex.services.tools.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.util.Arrays;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

final class Dmdrv_V2 extends Dmdrv {

  /**
   * Both coders replace malformed or unmappable input instead of throwing, so a bad string from
   * the client decodes with replacement characters rather than failing the frame.
   */
  Dmdrv_V2() {
    final Charset cs = Charset.forName("UTF-8");
    this.csDecoder = cs.newDecoder()
                     .onMalformedInput(CodingErrorAction.REPLACE)
                     .onUnmappableCharacter(CodingErrorAction.REPLACE);
    this.csEncoder = cs.newEncoder()
                     .onMalformedInput(CodingErrorAction.REPLACE)
                     .onUnmappableCharacter(CodingErrorAction.REPLACE);
    // Gives the DO response its cache, whose object, attribute and value lists encode(Dlg.Rs.DO)
    // walks.
    this.rs_DO.cache = new Dlg.Rs.DO.Cache();
  }

  /**
   * paths and attrs are still set here only if a frame ended before rsSend released them.
   */
  void dispose() {
    super.dispose();
    this.csDecoder = null;
    this.csEncoder = null;
    this.rbf = null;
    this.sbf = null;
    if(this.paths != null) {
      this.paths.dispose();
      this.paths = null;
    }
    if(this.attrs != null) {
      this.attrs.dispose();
      this.attrs = null;
    }
    this.inflater = null;
    this.deflater = null;
  }

  /**
   * Serves frames until exec is cleared, which stopReceived does; the response of the frame being
   * handled is still sent before the loop ends. Every return is false: after end of stream (the
   * session is stopped), after a request fails (a status -1 frame is sent) or after a normal stop.
   * Malformed input surfaces as a RuntimeException from the decoders.
   */
  boolean exec(Dlg dlg) throws IOException, InterruptedException {
    // Once exec has been cleared, by the loop ending or by stopReceived, a second call throws.
    if(!this.exec) throw new RuntimeException("Duplicate invocation of DLG protocol handler");
    final InputStream is = dlg.sck.getInputStream();
    final OutputStream os = dlg.sck.getOutputStream();
    while(this.exec) {
      if(!rqRecv(is)) {
        dlg.connectionReset(null);
        dlg.stopSession();
        this.exec = false;
        return false;
      }
      // Request header
      int tagOff = this.rbf_off;
      // The header is three tags, each an id varint and a size varint: #1 holds the path table, #2
      // the attribute table and #3 the request count and requests. Each size counts the bytes
      // after the size varint, which checkTagSize compares with how far decoding advanced.
      int tagID = decodeUint();
      int tagSize = decodeUint();
      checkTag(tagID, 1, tagOff);
      tagOff = this.rbf_off;
      decodePaths();
      checkTagSize(tagID, tagOff, tagSize);
      tagOff = this.rbf_off;
      tagID = decodeUint();
      tagSize = decodeUint();
      checkTag(tagID, 2, tagOff);
      tagOff = this.rbf_off;
      decodeAttrs();
      checkTagSize(tagID, tagOff, tagSize);
      tagOff = this.rbf_off;
      tagID = decodeUint();
      tagSize = decodeUint();
      checkTag(tagID, 3, tagOff);
      // Tag #3's size is measured from here, so it covers the count varint as well as every
      // request body.
      tagOff = this.rbf_off;
      this.rqCnt = decodeUint();
      // Request data and response
      encodeInit();
      this.statusPending = false;
      // The loop stops early once a STATUS response sets statusPending; because the update runs
      // before the test, rqIdx ends as the number of requests run, e.g. 2 when the second of five
      // set it.
      for(this.rqIdx = 0; this.rqIdx < this.rqCnt && !this.statusPending; this.rqIdx++) {
        this.rqOff = this.rbf_off;
        final Dlg.Rq rq = rq(decodeUint());
        // An unknown id (null) or a false result ends the whole session, not just this frame.
        if(rq == null || rq.exec(dlg) == false) {
          if(rq != null) rq.dispose();
          protocolFailed(os);
          this.exec = false;
          return false;
        }
        rq.dispose();
      }
      // The size of tag #3 can only be checked when every request was decoded; after an early stop
      // the unread requests leave rbf_off short of the tag's end.
      if(this.rqIdx == this.rqCnt) {
        checkTagSize(tagID, tagOff, tagSize);
      }
      rsSend(os, 0);
    }
    return false;
  }

  /**
   * Write errors are ignored because the caller ends the session right after.
   */
  private void protocolFailed(OutputStream os) {
    try {
      rsSend(os, -1);
    }catch(IOException e2) { /* IGNORE */ }
  }

  private void checkTag(int tagID, int valID, int rbf_pos) {
    if(tagID != valID) {
      throw new RuntimeException("DLG client request not recognized, offset: " + rbf_pos + ", received tag: #" + tagID + ", expected: #" + valID);
    }
  }

  /**
   * Passes only if exactly size bytes were consumed, e.g. a tag body starting at offset 3 with
   * size 10 must end at offset 13.
   */
  private void checkTagSize(int tagID, int rbf_pos, int size) {
    if(this.rbf_off != rbf_pos + size) {
      throw new RuntimeException("DLG client tag #" + tagID + " size mismatch, offset: " + this.rbf_off + ", received: " + size + ", expected: " + (this.rbf_off - rbf_pos));
    }
  }

  void stopReceived() {
    this.exec = false;
  }

  /**
   * The calling request must be last in its frame; with rqCnt 3 and rqIdx 1 the message reports 1
   * more request.
   */
  private void assertLastRequest(Dlg.Rq rq) {
    if(this.rqIdx != this.rqCnt - 1) {
      throw new RuntimeException("DLG client request '" + rq.getClass().getName() + "' unexpectedly followed by " + (this.rqCnt - this.rqIdx - 1) + " more requests, offset: " + this.rqOff);
    }
  }

  boolean decode(Dlg.Rq.STOP rq) {
    assertLastRequest(rq);
    return true;
  }

  boolean decode(Dlg.Rq.LOAD rq) {
    assertLastRequest(rq);
    // The string's length and terminator are checked but its content is not decoded.
    decodeSkipString();
    return true;
  }

  boolean decode(Dlg.Rq.NEW rq) {
    // Path id 0 throws in getPath here, while SET and GET accept 0 for no object.
    rq.path = getPath(decodeUint());
    rq.classnm = decodeString();
    return true;
  }

  boolean decode(Dlg.Rq.DEL rq) {
    rq.path = getPath(decodeUint());
    return true;
  }

  /**
   * Returns the text between the first '[' and a trailing ']', e.g. "items[3]" gives "3" and
   * "a[b[c]]" gives "b[c]"; without a trailing ']' or any '[' it returns null.
   */
  private String index(String attr) {
    final int end = attr.length();
    if(end >0 && attr.charAt(end-1) == ']') {
      final int start = attr.indexOf('[');
      if(start != -1) return attr.substring(start + 1, end - 1);
    }
    return null;
  }

  boolean decode(Dlg.Rq.SET rq) {
    final int attr_id = decodeUint();
    rq.path = attr_id != 0 ? getPath(attr_id) : null;
    rq.attr = getAttr(decodeUint());
    rq.index = index(rq.attr);
    // Cuts the index and its two brackets off the end, e.g. "Items[3]" (length 8) keeps 8 - 1 - 2
    // = 5 characters, "Items".
    if(rq.index != null)
      rq.attr = rq.attr.substring(0,rq.attr.length() - rq.index.length() - 2);
    rq.attr = rq.attr.toLowerCase();
    rq.v_type = decodeUint();
    // Types: 0 none, 1 zigzag int, 2 zero-terminated string, 3 length-prefixed bytes; the fields
    // of the other types are cleared so only the chosen value is set.
    switch(rq.v_type) {
    case 0:
      rq.v_iv = 0;
      rq.v_sv = null;
      rq.v_bv = null;
      rq.v_bv_len = 0;
      rq.v_bv_off = 0;
      break;
    case 1:
      rq.v_iv = decodeInt();
      rq.v_sv = null;
      rq.v_bv = null;
      rq.v_bv_len = 0;
      rq.v_bv_off = 0;
      break;
    case 2:
      rq.v_sv = decodeString();
      rq.v_iv = 0;
      rq.v_bv = null;
      rq.v_bv_len = 0;
      rq.v_bv_off = 0;
      break;
    case 3:
      // The bytes are not copied: v_bv points into rbf at v_bv_off, so they stay valid only until
      // the next frame is read into or replaces rbf.
      rq.v_bv_len = decodeUint();
      rq.v_bv_off = this.rbf_off;
      this.rbf_off += rq.v_bv_len;
      if(this.rbf_off > this.rbf_used) {
        throw new RuntimeException("DLG buffer offset exceeded: " + this.rbf_off + ", max: " + this.rbf_used);
      }
      rq.v_bv = this.rbf;
      rq.v_iv = 0;
      rq.v_sv = null;
      break;
    default:
      throw new RuntimeException("DLG client invalid value type: " + rq.v_type);
    }
    return true;
  }

  boolean decode(Dlg.Rq.GET rq) {
    assertLastRequest(rq);
    final int attr_id = decodeUint();
    rq.path = attr_id != 0 ? getPath(attr_id) : null;
    rq.attr = getAttr(decodeUint());
    rq.index = index(rq.attr);
    if(rq.index != null)
      rq.attr = rq.attr.substring(0,rq.attr.length() - rq.index.length() - 2);
    rq.attr = rq.attr.toLowerCase();
    return true;
  }

  boolean decode(Dlg.Rq.DO rq) {
    assertLastRequest(rq);
    rq.path = getPath(decodeUint());
    return true;
  }

  boolean decode(Dlg.Rq.DRAW rq) {
    assertLastRequest(rq);
    rq.path = getPath(decodeUint());
    return true;
  }

  boolean decode(Dlg.Rq.POPUP rq) {
    assertLastRequest(rq);
    rq.x = decodeInt();
    rq.y = decodeInt();
    rq.title = decodeString();
    // The text lines arrive as one string separated by '\n'.
    rq.text = decodeString().split("\n");
    rq.def_btn = decodeInt();
    final int btn_cnt = decodeInt();
    // Each button string takes at least one byte, so a larger count cannot be valid and is
    // rejected before allocating; zero or below gives an empty array.
    if(btn_cnt > this.rbf_used - this.rbf_off) {
      throw new RuntimeException("DLG buffer count out of range: " + btn_cnt + ", offset: " + this.rbf_off);
    }
    if(btn_cnt > 0) {
      rq.btn = new String[btn_cnt];
      for(int bi = 0; bi < btn_cnt; bi++) rq.btn[bi] = decodeString();
    }else rq.btn = new String[0];
    return true;
  }

  boolean decode(Dlg.Rq.HELP rq) {
    rq.tag = decodeString();
    return true;
  }

  boolean decode(Dlg.Rq.ASYNC rq) {
    rq.mode = decodeInt();
    return true;
  }

  /**
   * cacheMode 0 uses 0x20|attrMode, or 12 when attrMode is 0; mode 1 uses 0x28|attrMode, e.g.
   * attrMode 3 gives 0x2B; mode 2 uses 0x2F and allows only attrMode 0.
   */
  boolean encode(Dlg.Rs.STATUS rs) {
    if(rs.attrMode < 0 || rs.attrMode > 5) throw new RuntimeException("BUG: rs.attrMode=" + rs.attrMode);
    switch(rs.cacheMode) {
    case 0:
      encodeUint(rs.attrMode != 0
                 ? V2_STATUS | rs.attrMode
                 : 12);
      break;
    case 1:
      encodeUint(V2_STATUS_CACHE | rs.attrMode);
      break;
    case 2:
      if(rs.attrMode != 0) throw new RuntimeException("BUG: UNCACHE rs.attrMode=" + rs.attrMode);
      encodeUint(V2_STATUS_UNCACHE);
      break;
    default:
      throw new RuntimeException("BUG: rs.cacheMode=" + rs.cacheMode);
    }
    encodeInt(rs.status);
    // A nonzero status on a non-async response keeps exec from running the rest of the frame's
    // requests.
    if(!rs.isAsync && rs.status != 0) this.statusPending = true;
    rs.dispose();
    return true;
  }

  boolean encode(Dlg.Rs.LOAD rs) {
    encodeUint(8);
    encodeInt(rs.status);
    rs.dispose();
    return true;
  }

  /**
   * cacheMode 0 allows only attrMode 0 and uses id 7; cacheMode 1 uses 0x30|attrMode.
   */
  boolean encode(Dlg.Rs.GET rs) {
    if(rs.attrMode < 0 || rs.attrMode > 5) throw new RuntimeException("BUG: rs.attrMode=" + rs.attrMode);
    switch(rs.cacheMode) {
    case 0:
      if(rs.attrMode != 0) throw new RuntimeException("BUG: NOCACHE rs.attrMode=" + rs.attrMode);
      encodeUint(7);
      break;
    case 1:
      encodeUint(V2_GET_CACHE | rs.attrMode);
      break;
    default:
      throw new RuntimeException("BUG: rs.cacheMode=" + rs.cacheMode);
    }
    // A failed GET sends type 0, so nothing follows the type; any type outside 1 to 3 is likewise
    // written without a value.
    if(rs.status != 0) rs.v_type = 0;
    encodeInt(rs.status);
    encodeUint(rs.v_type);
    switch(rs.v_type) {
    case 1:
      encodeInt(rs.v_iv);
      break;
    case 2:
      encodeString(rs.v_sv);
      break;
    case 3:
      encodeData(rs.v_bv, rs.v_bv_len);
      break;
    default:
    }
    rs.dispose();
    return true;
  }

  /**
   * Writes status, rule and path, then three counted lists: objects as id bytes without terminator
   * plus their parent's cacheId (0 for none), attribute names with their mode, and values as
   * object id, attribute id, type tag and value.
   */
  boolean encode(Dlg.Rs.DO rs) {
    encodeUint(10);
    encodeInt(rs.status);
    encodeInt(rs.rule);
    encodeString(rs.path);
    int items = rs.cache.nObj;
    encodeUint(items);
    // Objects sit in linked chunks, each using c[0..used); items counts down so a disagreement
    // with nObj is detected.
    for(Dlg.Rs.DO.Cache.Obj obj = rs.cache.obj; obj != null; obj = obj.next) {
      for(int ci = 0; ci < obj.used; ci++) {
        final AbstractControl c = obj.c[ci];
        encodeStringData(c.getId());
        final AbstractControl p = c.getParent();
        encodeUint(p != null ? p.cacheId : 0);
      }
      items -= obj.used;
    }
    if(items != 0) throw new RuntimeException("BUG: nObj=" + items);
    items = rs.cache.nAttr;
    encodeUint(items);
    for(Dlg.Rs.DO.Cache.Attr attr = rs.cache.attr; attr != null; attr = attr.next) {
      encodeStringData(attr.name);
      encodeUint(attr.mode);
      items--;
    }
    if(items != 0) throw new RuntimeException("BUG: nAttr=" + items);
    items = rs.cache.nVal;
    encodeUint(items);
    for(Dlg.Rs.DO.Cache.Val val = rs.cache.val; val != null; val = val.next) {
      encodeUint(val.idObj);
      encodeUint(val.idAttr);
      if(val instanceof Dlg.Rs.DO.Cache.Val_INT) {
        encodeUint(1);
        encodeInt(((Dlg.Rs.DO.Cache.Val_INT)val).iv);
      }else if(val instanceof Dlg.Rs.DO.Cache.Val_STRING) {
        encodeUint(2);
        encodeString(((Dlg.Rs.DO.Cache.Val_STRING)val).sv);
      }else if(val instanceof Dlg.Rs.DO.Cache.Val_BINARY) {
        encodeUint(3);
        final Dlg.Rs.DO.Cache.Val_BINARY binary = (Dlg.Rs.DO.Cache.Val_BINARY)val;
        encodeData(binary.bv, binary.bv_len);
      }else encodeUint(0);
      items--;
    }
    if(items != 0) throw new RuntimeException("BUG: nVal=" + items);
    rs.dispose();
    return true;
  }

  boolean encode(Dlg.Rs.POPUP rs) {
    encodeUint(13);
    encodeInt(rs.status);
    encodeInt(rs.btn);
    rs.dispose();
    return true;
  }

  boolean encode(Dlg.Rs.ASYNC rs) {
    encodeUint(16);
    encodeInt(rs.mode);
    rs.dispose();
    return true;
  }

  /**
   * Base ids whose low bits carry attrMode (0 to 5), so 0x28|5 = 0x2D stays below 0x2F.
   */
  private static final int V2_STATUS = 0x20;
  private static final int V2_STATUS_CACHE = 0x28;
  private static final int V2_STATUS_UNCACHE = 0x2F;
  private static final int V2_GET_CACHE = 0x30;

  /**
   * Rounds up to whole 20480-byte blocks: bfSize(1) = 20480, bfSize(20481) = 40960, bfSize(0) = 0.
   */
  private static int bfSize(int size) {
    return ((size + BF_BLOCKSIZE - 1) / BF_BLOCKSIZE) * BF_BLOCKSIZE;
  }

  /**
   * Reads a varint length L and then L bytes, the first being a varint packet size. Size 0 means
   * the rest is plain; otherwise the rest is zlib data that must inflate to exactly that many
   * bytes and replaces rbf. Either way a sequence varint follows, leaving rbf_off at the first
   * header tag.
   */
  private boolean rqRecv(InputStream is) throws IOException {
    if(this.rbf == null) this.rbf = new byte[BF_VARINT];
    // A 32-bit varint needs at most five bytes, so five are read first and rbf_used is set so
    // decodeUi32 stays within them.
    if(recv(is, 0, BF_VARINT) == false) return false;
    this.rbf_used = BF_VARINT;
    this.rbf_used = decodeUi32();
    if(this.rbf_used < 9) throw new RuntimeException("DLG client request size invalid: " + this.rbf_used);
    int rbf_pos = 0;
    // Bytes read past the length varint move to the front; e.g. with a one-byte length of 100,
    // bytes 1 to 4 move to 0 to 3 and 96 more are read. A new buffer starts at one block at most
    // and recv doubles it as needed.
    final int rbf_new = bfSize(this.rbf_used);
    if(rbf_new != this.rbf.length) {
      final byte[] rbf = new byte[Math.min(rbf_new, BF_BLOCKSIZE)];
      while(this.rbf_off < BF_VARINT) rbf[rbf_pos++] = this.rbf[this.rbf_off++];
      this.rbf = rbf;
    }else {
      while(this.rbf_off < BF_VARINT) this.rbf[rbf_pos++] = this.rbf[this.rbf_off++];
    }
    // At most four bytes were carried over and L is at least 9, so recv always runs here and
    // resets rbf_off to 0.
    if(this.rbf_used > rbf_pos && recv(is, rbf_pos, this.rbf_used - rbf_pos) == false) return false;
    final int rq_size = decodeUint();
    if(rq_size != 0) {
      if(rq_size >= StartUp.dlg_log_threshold && Debug.isLog(1, 2)) Debug.log(1, 2, "rqRecv: " + rq_size + " (compressed " + this.rbf_used + ") bytes");
      try {
        final int rbf_full = bfSize(rq_size);
        // Starts no larger than the rounded compressed size and doubles while inflate fills it, up
        // to the rounded expected size; e.g. 50000 bytes from 3000 compressed go 20480, 40960,
        // 61440.
        byte[] rbf = new byte[Math.min(rbf_full, bfSize(this.rbf_used))];
        if(this.inflater == null) this.inflater = new Inflater();
        this.inflater.setInput(this.rbf, this.rbf_off, this.rbf_used - this.rbf_off);
        int size = this.inflater.inflate(rbf);
        while(size == rbf.length && !this.inflater.finished() && rbf.length < rbf_full) {
          rbf = Arrays.copyOf(rbf, (int)Math.min(2L * rbf.length, rbf_full));
          size += this.inflater.inflate(rbf, size, rbf.length - size);
        }
        // Any failure, including these two checks, is rethrown as a RuntimeException naming the
        // inflate failure.
        if(size != rq_size) throw new RuntimeException("Failed to inflate DLG client request, data size: " + size + ", expected: " + rq_size);
        if(this.inflater.finished() == false) throw new RuntimeException("Failed to inflate DLG client request, compressed data is inconsistent");
        this.rbf = rbf;
        this.rbf_used = rq_size;
        this.rbf_off = 0;
        this.inflater.reset();
      }catch(Throwable t) {
        throw new RuntimeException("Failed to inflate DLG client request: " + t.toString());
      }
    }else if(this.rbf_used >= StartUp.dlg_log_threshold && Debug.isLog(1, 2)) Debug.log(1, 2, "rqRecv: " + this.rbf_used + " bytes");
    // Each received and each sent frame advances seq, wrapping to 1 on overflow, so the first
    // request carries 1, its response 2 and the next request 3.
    if(++this.seq < 0) this.seq = 1;
    final int seq = decodeUint();
    if(seq != this.seq) throw new RuntimeException("DLG client unexpected request sequence: " + seq + ", expected: " + this.seq);
    return true;
  }

  /**
   * Fills rbf[rbf_off..rbf_off+size), doubling rbf when full but never past the block-rounded end,
   * where it throws. Returns false on end of stream.
   */
  private boolean recv(InputStream is, int rbf_off, int size) throws IOException {
    final int rbf_end = bfSize(rbf_off + size);
    while(size > 0) {
      if(rbf_off == this.rbf.length) {
        if(this.rbf.length >= rbf_end) throw new RuntimeException("DLG buffer size exceeded: " + (rbf_off + size) + ", max: " + this.rbf.length);
        this.rbf = Arrays.copyOf(this.rbf, (int)Math.min(2L * this.rbf.length, rbf_end));
      }
      final int length = is.read(this.rbf, rbf_off, Math.min(size, this.rbf.length - rbf_off));
      if(length == -1) return false;
      rbf_off += length;
      size -= length;
    }
    this.rbf_off = 0;
    return true;
  }

  /**
   * Sends seq, status 0, tag #1, its size, the answered count rqIdx, the responses and a closing
   * 0. A nonzero status instead sends a fixed frame built at the start of sbf with status followed
   * by 1, 1, 0, 0. Only the success path releases the path and attribute tables.
   */
  private void rsSend(OutputStream os, int status) throws IOException {
    if(++this.seq < 0) this.seq = 1;
    if(status != 0) {
      final int size2 = sizeUint(this.seq) + sizeInt(status) + 5;
      int rbf_off = 0;
      rbf_off = encodeUint(this.sbf, rbf_off, size2);
      rbf_off = encodeUint(this.sbf, rbf_off, 0); // packt size
      rbf_off = encodeUint(this.sbf, rbf_off, this.seq);
      rbf_off = encodeInt(this.sbf, rbf_off, status);
      rbf_off = encodeUint(this.sbf, rbf_off, 1);
      rbf_off = encodeUint(this.sbf, rbf_off, 1);
      rbf_off = encodeUint(this.sbf, rbf_off, 0);
      rbf_off = encodeUint(this.sbf, rbf_off, 0);
      os.write(this.sbf, 0, rbf_off);
      os.flush();
      return;
    }
    // size5 is the body of tag #1, the rqIdx varint plus the responses; size2 adds seq, the status
    // byte, the tag id byte, the size varint and the closing 0 appended next.
    final int size1 = sizeUint(this.seq);
    final int size5 = sizeUint(this.rqIdx) + this.sbf_off - SBF_PREFIX;
    final int size2 = size1 + 1 + 1 + sizeUint(size5) + size5 + 1;
    encodeUint(0);
    if(StartUp.dlg_compression_threshold > 0 && size2 > StartUp.dlg_compression_threshold) {
      final int esize6 = 10;
      // dlen bounds the deflated size of size2 bytes; the first 10 bytes of tbf are kept free for
      // two varints of up to 5 bytes each, the frame length and the uncompressed size.
      final int dlen = size2 + ((size2 + 7) >> 3) + ((size2 + 63) >> 6) + 11, bsize = dlen + esize6;
      final byte[] tbf = new byte[bsize];
      if(this.deflater == null) this.deflater = new Deflater();
      // The header is written from sbf_off - size2, so it ends exactly at SBF_PREFIX and the
      // payload is one contiguous run of size2 bytes.
      int sbf_pos = this.sbf_off - size2, size;
      sbf_pos = encodeUint(this.sbf, sbf_pos, this.seq);
      sbf_pos = encodeInt(this.sbf, sbf_pos, 0);
      sbf_pos = encodeUint(this.sbf, sbf_pos, 1);
      sbf_pos = encodeUint(this.sbf, sbf_pos, size5);
      encodeUint(this.sbf, sbf_pos, this.rqIdx);
      this.deflater.setInput(this.sbf, sbf_pos = this.sbf_off - size2, size2);
      this.deflater.finish();
      size = this.deflater.deflate(tbf, esize6, dlen);
      if(this.deflater.finished() == false) throw new RuntimeException("Failed to deflate DLG server response, buffer size is inconsistent");
      this.deflater.reset();
      // The uncompressed size and then the frame length go just before the deflated data; e.g.
      // size2 50000 (3 bytes) deflated to 8000 gives length 8003 (2 bytes), tbf_off = 10 - 3 - 2 =
      // 5 and 8005 bytes sent.
      final int esize10 = sizeUint(size2);
      int tbf_off = esize6 - esize10;
      tbf_off -= sizeUint(size + esize10);
      encodeUint(tbf, encodeUint(tbf, tbf_off, size + esize10), size2);
      if(size2 >= StartUp.dlg_log_threshold && Debug.isLog(1, 2)) Debug.log(1, 2, "rsSend: " + size2 + " (compressed " + (size + esize6 - tbf_off) + ") bytes");
      os.write(tbf, tbf_off, size + esize6 - tbf_off);
    }else {
      if(size2 >= StartUp.dlg_log_threshold && Debug.isLog(1, 2)) Debug.log(1, 2, "rsSend: " + size2 + " bytes");
      // One more byte for the zero packt size
      final int size3 = size2 + 1;
      // size3 adds the zero packet size byte, and its own varint goes in front, e.g. size2 30
      // gives a 32-byte frame from sbf_start.
      final int sbf_start = this.sbf_off - size3 - sizeUint(size3);
      int sbf_pos = encodeUint(this.sbf, sbf_start, size3);
      sbf_pos = encodeUint(this.sbf, sbf_pos, 0);
      sbf_pos = encodeUint(this.sbf, sbf_pos, this.seq);
      sbf_pos = encodeInt(this.sbf, sbf_pos, 0);
      sbf_pos = encodeUint(this.sbf, sbf_pos, 1);
      sbf_pos = encodeUint(this.sbf, sbf_pos, size5);
      encodeUint(this.sbf, sbf_pos, this.rqIdx);
      os.write(this.sbf, sbf_start, this.sbf_off - sbf_start);
    }
    os.flush();
    // Shrink encoder buffer
    final int size = bfSize(this.sbf_off);
    if(size < this.sbf.length) this.sbf = new byte[size];
    // Dispose UUIDs buffers
    this.paths.dispose();
    this.paths = null;
    this.attrs.dispose();
    this.attrs = null;
  }

  /**
   * Sends a fixed frame outside the request loop; it advances seq like any response, so the
   * client's next request number must count it. It writes from position 0 of sbf, so encodeInit
   * must have allocated sbf; write errors are ignored.
   */
  void sendNopResponse(Dlg dlg) {
    if(++this.seq < 0) this.seq = 1;
    final int dlen = sizeUint(this.seq) + 7;
    int sbf_pos = 0;
    sbf_pos = encodeUint(this.sbf, sbf_pos, dlen);
    sbf_pos = encodeUint(this.sbf, sbf_pos, 0); // packt size
    sbf_pos = encodeUint(this.sbf, sbf_pos, this.seq);
    sbf_pos = encodeUint(this.sbf, sbf_pos, 0);
    sbf_pos = encodeUint(this.sbf, sbf_pos, 1);
    sbf_pos = encodeUint(this.sbf, sbf_pos, 2);
    sbf_pos = encodeUint(this.sbf, sbf_pos, 1);
    sbf_pos = encodeUint(this.sbf, sbf_pos, 18);
    sbf_pos = encodeUint(this.sbf, sbf_pos, 0);
    try {
      final OutputStream os = dlg.sck.getOutputStream();
      os.write(this.sbf, 0, sbf_pos);
      os.flush();
    }catch(IOException e) { /* IGNORE */ }
  }

  /**
   * Reads a base-128 varint, low bits first, high bit set on all but the last byte, at most five
   * bytes; e.g. 0xAC 0x02 gives 44 | 2 << 7 = 300. A fifth byte of 8 or more sets the sign bit,
   * which decodeUint rejects.
   */
  private int decodeUi32() {
    int  value = 0;
    int  shift = 0;
    int  bytes = 0;
    while(true) {
      if(this.rbf_off >= this.rbf_used) throw new RuntimeException("DLG buffer offset exceeded: " + (this.rbf_off + 1) + ", max: " + this.rbf_used);
      if(++bytes > BF_VARINT) throw new RuntimeException("DLG buffer varint overflow, offset: " + this.rbf_off);
      final byte mbyte = this.rbf[this.rbf_off];
      if((mbyte & 0x80) == 0) return value | ((int)this.rbf[this.rbf_off++] << shift);
      value |= (mbyte & 0x7F) << shift;
      this.rbf_off++;
      shift += 7;
    }
  }

  private int decodeUint() {
    final int rbf_pos = this.rbf_off;
    final int value = decodeUi32();
    if(value < 0) throw new RuntimeException("DLG buffer UINT out of range: " + value + ", offset: " + rbf_pos);
    return value;
  }

  private int decodeInt() {
    final int value = decodeUi32();
    // Undoes zigzag: 0, 1, 2, 3 decode to 0, -1, 1, -2, so small magnitudes of either sign stay
    // one byte.
    return ((value & 0x00000001) != 0) ? ~(value >>> 1) : (value >>> 1);
  }

  /**
   * The length includes a trailing 0 byte, e.g. "ab" is 3, 'a', 'b', 0; length 0 or a missing
   * terminator throws, and length 1 gives "".
   */
  private String decodeString() {
    final int size = decodeUint();
    final int rbf_pos = this.rbf_off;
    this.rbf_off += size;
    if(this.rbf_off > this.rbf_used) {
      throw new RuntimeException("DLG buffer offset exceeded: " + this.rbf_off + ", max: " + this.rbf_used);
    }
    if(size < 1 || this.rbf[this.rbf_off - 1] != 0) {
      throw new RuntimeException("DLG buffer invalid STRING encoding, offset: " + rbf_pos);
    }
    if(size > 1) {
      try {
        return this.csDecoder.decode(ByteBuffer.wrap(this.rbf, rbf_pos, size - 1)).toString();
      }catch(Throwable t) {
        throw new RuntimeException(t);
      }
    }
    return("");
  }

  /**
   * Same checks as decodeString, but only moves past the string.
   */
  private void decodeSkipString() {
    final int size = decodeUint();
    final int rbf_pos = this.rbf_off;
    this.rbf_off += size;
    if(this.rbf_off > this.rbf_used) {
      throw new RuntimeException("DLG buffer offset exceeded: " + this.rbf_off + ", max: " + this.rbf_used);
    }
    if(size < 1 || this.rbf[this.rbf_off - 1] != 0) {
      throw new RuntimeException("DLG buffer invalid STRING encoding, offset: " + rbf_pos);
    }
  }

  private void encodeInit() {
    if(this.sbf == null) this.sbf = new byte[BF_BLOCKSIZE];
    // Responses start after SBF_PREFIX, leaving room for the header rsSend writes in front of
    // them.
    this.sbf_off = SBF_PREFIX;
  }

  /**
   * Only bytes from SBF_PREFIX to sbf_off are copied, since nothing has been written into the
   * prefix yet.
   */
  private void encodeGrow(int bytes) {
    final int size = bfSize(this.sbf_off + bytes);
    if(size > this.sbf.length) {
      final byte[] sbf = new byte[size];
      System.arraycopy(this.sbf, SBF_PREFIX, sbf, SBF_PREFIX, this.sbf_off - SBF_PREFIX);
      this.sbf = sbf;
    }
  }

  /**
   * Grows one block at a time as the end is reached; a negative value takes five bytes because >>>
   * shifts in zeros.
   */
  private void encodeUint(int value) {
    if(this.sbf_off > this.sbf.length) {
      throw new RuntimeException("DLG buffer offset exceeded: " + this.sbf_off + ", max: " + this.sbf.length);
    }
    while(true) {
      if(this.sbf_off == this.sbf.length) encodeGrow(1);
      if((value & 0xFFFFFF80) == 0) {
        this.sbf[this.sbf_off++] = (byte)value;
        break;
      }
      this.sbf[this.sbf_off++] = (byte)((value & 0x7F) | 0x80);
      value >>>= 7;
    }
  }

  /**
   * Byte count of encodeUint, e.g. 127 needs 1, 128 needs 2 and 16384 needs 3.
   */
  private int sizeUint(int value) {
    int size = 1;
    while(true) {
      if((value & 0xFFFFFF80) == 0) return size;
      size++;
      value >>>= 7;
    }
  }

  private void encodeInt(int value) {
    // Zigzag, e.g. -1 becomes 1 and 2 becomes 4, matching decodeInt.
    value = value < 0 ? ~(value << 1) : (value << 1);
    encodeUint(value);
  }

  private int sizeInt(int value) {
    value = value < 0 ? ~(value << 1) : (value << 1);
    return sizeUint(value);
  }

  /**
   * Writes at pos in a given array and returns the position after; unlike the sbf version it never
   * grows the array but throws at its end.
   */
  private int encodeUint(byte[] bf, int pos, int value) {
    while(true) {
      if(pos >= bf.length) throw new RuntimeException("DLG buffer offset exceeded: " + (pos + 1) + ", max: " + bf.length);
      if((value & 0xFFFFFF80) == 0) {
        bf[pos++] = (byte)value;
        return pos;
      }
      bf[pos++] = (byte)((value & 0x7F) | 0x80);
      value >>>= 7;
    }
  }

  private int encodeInt(byte[] bf, int pos, int value) {
    value = value < 0 ? ~(value << 1) : (value << 1);
    return encodeUint(bf, pos, value);
  }

  private void encodeData(byte[] data, int data_size) {
    encodeUint(data_size);
    if(data_size > 0) {
      if(data_size > (this.sbf.length - this.sbf_off)) encodeGrow(data_size);
      System.arraycopy(data, 0, this.sbf, this.sbf_off, data_size);
      this.sbf_off += data_size;
    }
  }

  /**
   * Writes the UTF-8 bytes with a length one larger and a trailing 0, the form decodeString reads.
   */
  private void encodeString(String s) {
    ByteBuffer bb;
    try {
      bb = this.csEncoder.encode(CharBuffer.wrap(s));
    }catch(Throwable t) {
      throw new RuntimeException(t);
    }
    final int size = bb.limit() + 1;
    encodeUint(size);
    if(size > (this.sbf.length - this.sbf_off)) encodeGrow(size);
    bb.get(this.sbf, this.sbf_off, size - 1);
    this.sbf_off += size - 1;
    this.sbf[this.sbf_off++] = 0;
  }

  /**
   * Unlike encodeString, no trailing 0 is written and the length counts only the UTF-8 bytes.
   */
  private void encodeStringData(String s) {
    ByteBuffer bb;
    try {
      bb = this.csEncoder.encode(CharBuffer.wrap(s));
    }catch(Throwable t) {
      throw new RuntimeException(t);
    }
    final int size = bb.limit();
    encodeUint(size);
    if(size > (this.sbf.length - this.sbf_off)) encodeGrow(size);
    bb.get(this.sbf, this.sbf_off, size);
    this.sbf_off += size;
  }

  private CharsetDecoder csDecoder;
  private CharsetEncoder csEncoder;

  private boolean exec = true;
  /**
   * Set by a failing non-async STATUS response to end the current frame's request loop.
   */
  private boolean statusPending;
  /**
   * rqOff is where the current request starts, used in error messages.
   */
  private int rqIdx, rqCnt, rqOff;
  private int seq;
  /**
   * rbf holds the current frame, rbf_used its valid length and rbf_off the decode position.
   */
  private byte[] rbf; private int rbf_used, rbf_off;
  private byte[] sbf; private int sbf_off;
  private Inflater inflater = null;
  private Deflater deflater = null;

  /**
   * Per-frame path table: each entry is a name segment at off and len inside rbf plus a 1-based
   * parent entry (0 for none); tmp is scratch space for joining a full path.
   */
  private static final class Paths {
    int[] off;
    int[] len;
    int[] parent;
    byte[] tmp;
    Paths(int cnt) {
      this.off = new int[cnt];
      this.len = new int[cnt];
      this.parent = new int[cnt];
    }
    void dispose() {
      this.off = null;
      this.len = null;
      this.parent = null;
      this.tmp = null;
    }
  }
  private Paths paths;

  /**
   * Each entry is a length, that many name bytes and a parent id. A parent must be an earlier
   * entry, so walking up always ends, and tmp is sized to the longest dotted path; e.g. "main"
   * with parent 0 and "btn" with parent 1 give 4 and 3 + 4 + 1 = 8.
   */
  private void decodePaths() {
    int ptmax = 0;
    final int cnt = decodeUint();
    // Each entry takes at least two bytes, so a larger count is rejected before the arrays are
    // allocated.
    if(cnt > this.rbf_used - this.rbf_off) {
      throw new RuntimeException("DLG buffer count out of range: " + cnt + ", offset: " + this.rbf_off);
    }
    this.paths = new Paths(cnt);
    for(int index = 0; index < cnt; index++) {
      final int length = decodeUint();
      final int rbf_off = this.rbf_off;
      this.rbf_off += length;
      if(this.rbf_off > this.rbf_used) {
        throw new RuntimeException("DLG buffer offset exceeded: " + this.rbf_off + ", max: " + this.rbf_used);
      }
      final int uuid_off = this.rbf_off;
      final int uuid = decodeUint();
      if(uuid != 0) {
        // uuid is 1-based and index 0-based, so uuid <= index names an entry already read.
        if(uuid > index) throw new RuntimeException("DLG buffer invalid parent: " + uuid + ", offset: " + uuid_off);
        this.paths.parent[index] = uuid;
        int pth = length;
        int ix = uuid;
        while(ix != 0) {
          pth += this.paths.len[ix - 1] + 1;
          ix = this.paths.parent[ix - 1];
        }
        if(pth > ptmax) ptmax = pth;
      }else {
        if(length > ptmax) ptmax = length;
      }
      this.paths.off[index] = rbf_off;
      this.paths.len[index] = length;
    }
    this.paths.tmp = new byte[ptmax];
  }

  /**
   * Builds the path right-aligned in tmp, copying the entry and then each parent with a '.' before
   * it; for entry 2 above, "btn" lands at 5 to 7, '.' at 4 and "main" at 0 to 3.
   */
  private String getPath(int id) {
    if(id < 1 || id > this.paths.off.length) throw new RuntimeException("DLG object id out of range: " + id);
    final int size = this.paths.len[id - 1];
    int pos = this.paths.tmp.length - size;
    System.arraycopy(
      this.rbf, this.paths.off[id - 1],
      this.paths.tmp, pos,
      size
    );
    id = this.paths.parent[id - 1];
    while(id != 0) {
      this.paths.tmp[--pos] = '.';
      final int sz = this.paths.len[id - 1];
      pos -= sz;
      System.arraycopy(
        this.rbf, this.paths.off[id - 1],
        this.paths.tmp, pos,
        sz
      );
      id = this.paths.parent[id - 1];
    }
    try {
      return this.csDecoder.decode(ByteBuffer.wrap(this.paths.tmp, pos, this.paths.tmp.length - pos)).toString();
    }catch(Throwable t) {
      throw new RuntimeException(t);
    }
  }

  private static final class Attrs {
    String[] name;
    Attrs(int cnt) {
      this.name = new String[cnt];
    }
    void dispose() {
      this.name = null;
    }
  }
  private Attrs attrs;

  /**
   * Names are length-prefixed without a trailing 0; the count check bounds the allocation by the
   * bytes left.
   */
  private void decodeAttrs() {
    final int cnt = decodeUint();
    if(cnt > this.rbf_used - this.rbf_off) {
      throw new RuntimeException("DLG buffer count out of range: " + cnt + ", offset: " + this.rbf_off);
    }
    this.attrs = new Attrs(cnt);
    for(int index = 0; index < cnt; index++) {
      final int length = decodeUint();
      final int rbf_off = this.rbf_off;
      this.rbf_off += length;
      if(this.rbf_off > this.rbf_used) {
        throw new RuntimeException("DLG buffer offset exceeded: " + this.rbf_off + ", max: " + this.rbf_used);
      }
      try {
        // The names are lower-cased by SET and GET once the index, which keeps its case, is cut off.
        this.attrs.name[index] = this.csDecoder.decode(ByteBuffer.wrap(this.rbf, rbf_off, length)).toString();
      }catch(Throwable t) {
        throw new RuntimeException(t);
      }
    }
  }

  private String getAttr(int id) {
    // Ids are 1-based, as for paths.
    if(id < 1 || id > this.attrs.name.length) throw new RuntimeException("DLG attr id out of range: " + id);
    return this.attrs.name[id - 1];
  }

  private static final int BF_BLOCKSIZE = 1024 * 20;
  /**
   * The most bytes a 32-bit varint takes.
   */
  private static final int BF_VARINT = 5;

  // Space reserved in front of the send buffer for the response header
  private static final int SBF_PREFIX = 22;

  static String getDriverProperties() {
    return Dlg.getDriverProperties("utf-8", true);
  }

}
