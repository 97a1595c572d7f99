/*
 * Implements a dialog text-entry control that keeps its text in the string `content` and mirrors
 * it into a Swing peer. The peer is swapped among a single-line field, a password field and a
 * scrolled text area as the multiline and password attributes change. Protocol requests arrive
 * through setAttributeValue and getAttributeValue, which map names to ids through attributeList;
 * setters update the cached fields and set isModified, and eloq2swing later rebuilds or syncs the
 * peer. Document and caret listeners only raise contentModified and caretModified, so
 * updateContent and updateCxCy recompute the text and caret row and column lazily when read.
 * swing2eloq reports edited field text back through the response cache, while key handling,
 * auto-tab and text-changed timers, scrollbar-driven resizing, drag and drop, and the inner
 * document's maxchars and maxlines limits all work on the same shared state.
 */
package com.caldadex.services.jdlg.controls;

import com.caldadex.api.DragDropHandler;
import com.caldadex.api.EqTextArea;
import com.caldadex.api.EqTextField;
import com.caldadex.services.Application.StartUp;
import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.protocols.dlg.Dlg;
import com.caldadex.services.tools.FontReference;
import com.caldadex.services.tools.Scaling;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.JScrollBar;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.TransferHandler;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;
import javax.swing.text.Segment;
import javax.swing.text.TabExpander;
import javax.swing.text.Utilities;
import javax.swing.text.View;

/**
 * Besides the document and caret callbacks, the horizontalScrollBarVisible and
 * verticalScrollBarVisible methods serve as the scroll-pane listener callbacks that resize the
 * pane around a fixed text size.
 */
public class EEditText extends AbstractControl
   implements DocumentListener, CaretListener, ActionListener, EJScrollPaneListener
{
   /**
    * Non-null only while the peer is a text area, because the area is placed in the container
    * inside this pane; getPeer then returns the pane instead of the area.
    */
   private EJScrollPane scrollPane = null;    // need a scrollpane for textarea
   /**
    * Follows the current peer: each peer swap in eloq2swing retargets it with setTextComponent,
    * and focusReceived clears its undo buffer when focus comes from another control.
    */
   private TextComponentClipboardManager clipboardManager = null;
   
   /**
    * Every control starts as a single-line field whose listeners and EPlainDocument are wired by
    * createEJTextField; eloq2swing replaces this peer later if multiline or password mode is
    * requested.
    */
   public EEditText() 
   {
      EJTextField peerTf = createEJTextField();
      peerTf.setFont(StartUp.getDefaultFont());
      peer = peerTf;
       
      setSensitive(1);
      bgc = Color.white;
      clipboardManager = new TextComponentClipboardManager(peerTf);
   }

   /**
    * Delegates to dispose, whose isDisposed guard makes a second call after an explicit dispose do
    * nothing.
    */
   protected void finalize() throws Throwable
   {
      dispose();
   }
   
   /**
    * Listeners are detached from the peer before super.dispose runs, while peer still refers to
    * the component; the timer fields are nulled so that pending timer callbacks find null and do
    * nothing.
    */
   public void dispose()
   {
      if (! isDisposed)
      {
         disposePeer();
         super.dispose();
         
         content = null;
         clipboardManager = null;
         horizontalScrollBarVisibleTimer = null;
         verticalScrollBarVisibleTimer = null;
         autoTabTimer = null;
         dragContent = null;
      }
   }
   
   /**
    * Removes this object as key, mouse, caret and document listener from the current peer. The
    * cast to EPlainDocument holds because every peer built in this class receives one. A
    * JPasswordField is a JTextField, so the first branch covers it.
    */
   private void disposePeer() 
   {
      if (peer instanceof JTextField) 
      {
         JTextField tf = (JTextField) peer;
         EPlainDocument document = (EPlainDocument)tf.getDocument();
         tf.removeKeyListener(this);
         tf.removeMouseListener(this);
         tf.removeCaretListener(this);
         document.removeDocumentListener(this);
      } 
      else if (peer instanceof JTextArea) 
      {
         JTextArea ta = (JTextArea) peer;
         EPlainDocument document = (EPlainDocument)ta.getDocument();
         ta.removeKeyListener(this);
         ta.removeMouseListener(this);
         ta.removeCaretListener(this);
         document.removeDocumentListener(this);
      }
      // Unlinks the control from the pane and drops the reference, so getPeer falls back to the
      // bare peer.
      if (scrollPane != null) 
      {
         scrollPane.setControl(null);
         scrollPane = null;
      }
   }

   /**
    * The copy builds its own single-line peer; copied attributes such as multiline only take
    * effect on the copy's next eloq2swing.
    */
   public Object clone()
   {
      EEditText clone = new EEditText();
      cloneAttributes(clone);
      return clone;
   }

   /**
    * getContent is read first because it refreshes the cache from the peer, so the copy receives
    * the text as currently typed and not a stale cached value.
    */
   public void cloneAttributes(EEditText copy)
   {
      copy.setContent(getContent());
      copy.setEditable(getEditable());
      copy.setMultiline(getMultiline());
      copy.setBorder(getBorder());
      copy.setMaxchars(getMaxchars());
      copy.setMaxlines(getMaxlines());
      copy.setAlign(getAlign());
      copy.setCx(getCx());
      copy.setCy(getCy());
      copy.setFitFont(getFitFont());
      copy.setLineWrap(getLineWrap());
      copy.setWrapMode(getWrapMode());
      copy.setAutoTab(getAutoTab());
      copy.setTextChangedRule(getTextChangedRule());
      copy.setTextChangedDelay(getTextChangedDelay());
      copy.setTextChangedMinChars(getTextChangedMinChars());
      super.cloneAttributes(copy);
   }

   /**
    * Resolves the attribute name to an id; names not in attributeList go to the superclass. The
    * return value is a status code: 0 for success, 8 when an index is given for an attribute other
    * than line, 1 for a known name that cannot be set here, and setter results such as 11 for
    * range errors.
    */
   public int setAttributeValue(Dlg.Rq.SET req, Dlg.Rs.STATUS stat)
      throws Dlg.Status
   {
      Integer attr = (Integer)attributeList.get(req.attr);
      if (attr != null)
      {
         // Only the line attribute accepts an index, and the index is passed to setLine as a
         // one-based row.
         if (req.index != null)
         {
            switch (attr.intValue())
            {
               case LINE_ATTR_ID:
               {
                  // Content-changing requests set attrMode to 5 on the status.
                  stat.attrMode = 5;
                  return setLine(req.getValueString(), getInt(req.index));
               }
               
               default:
                  return 8;
            }
         }
         else
         {
            switch (attr.intValue())
            {
               case CONTENT_ATTR_ID:
               {
                  setContent(req.getValueString());
                  stat.attrMode = 5;
                  // When the last content read was handed out as a cached value (see
                  // getAttributeValue and swing2eloq), the set is reported with cacheMode 1.
                  if (contentCached)
                     stat.cacheMode = 1;
                  break;
               }
               case LINE_ATTR_ID:
               {
                  stat.attrMode = 5;
                  return setLine(req.getValueString(), 0);
               }
               case EDITABLE_ATTR_ID:
               {
                  setEditable(req.getValueInt());
                  break;
               }
               case MULTILINE_ATTR_ID:
               {
                  setMultiline(req.getValueInt());
                  stat.attrMode = 5;
                  break;
               }
               case BORDER_ATTR_ID:
               {
                  setBorder(req.getValueInt());
                  break;
               }
               // Scroll-bar requests are accepted and ignored; getAttributeValue always reports 1
               // for them.
               case HSB_ATTR_ID:
               case VSB_ATTR_ID:
               {
                  break;
               }
               case MAXCHARS_ATTR_ID:
               {
                  setMaxchars(req.getValueInt());
                  break;
               }
               case MAXLINES_ATTR_ID:
               {
                  setMaxlines(req.getValueInt());
                  break;
               }
               case CX_ATTR_ID:
               {
                  setCx(req.getValueInt());
                  break;
               }
               case CY_ATTR_ID:
               {
                  setCy(req.getValueInt());
                  break;
               }
               case CLEAR_ATTR_ID:
               {
                  setClear();
                  stat.attrMode = 5;
                  break;
               }
               case ADD_ATTR_ID:
               {
                  setAdd(req.getValueString());
                  stat.attrMode = 5;
                  break;
               }
               case INS_ATTR_ID:
               {
                  setIns(req.getValueString());
                  stat.attrMode = 5;
                  break;
               }
               case DELLN_ATTR_ID:
               {
                  setDelln(req.getValueInt());
                  stat.attrMode = 5;
                  break;
               }
               case ISPASSWORD_ATTR_ID:
               {
                  setIsPassword(req.getValueInt());
                  stat.attrMode = 5;
                  break;
               }
               case ALIGN_ATTR_ID:
               {
                  setAlign(req.getValueString());
                  break;
               }
               case FITFONT_ATTR_ID:
               {
                  return setFitFont(req.getValueInt());
               }
               case LINEWRAP_ATTR_ID:
               {
                  return setLineWrap(req.getValueString());
               }
               case WRAPMODE_ATTR_ID:
               {
                  return setWrapMode(req.getValueString());
               }
               case AUTOTAB_ATTR_ID:
               {
                  return setAutoTab(req.getValueInt());
               }
               case TC_RULE_ATTR_ID:
               {
                  setTextChangedRule(req.getValueInt());
                  break;
               }
               case TC_DELAY_ATTR_ID:
               {
                  setTextChangedDelay(req.getValueInt());
                  break;
               }
               case TC_MINCHARS_ATTR_ID:
               {
                  setTextChangedMinChars(req.getValueInt());
                  break;
               }
               
               // Known names with no setter here (length, title, vheight, vwidth, dragcontent,
               // dropcx, dropcy) end here with status 1.
               default:
                  return 1;
            }
            return 0;
         }
      }
      return super.setAttributeValue(req, stat);
   }

   /**
    * Mirrors setAttributeValue: the same lookup, an indexed read only for line, and 1 for names
    * that have no getter here.
    */
   public int getAttributeValue(Dlg.Rq.GET req, Dlg.Rs.GET rs)
   {
      Integer attr = (Integer)attributeList.get(req.attr);
      if (attr != null)
      {
         if (req.index != null)
         {
            switch (attr.intValue())
            {
               case LINE_ATTR_ID:
                  // getLine returns null for an explicit row past the end of the text; a false
                  // result from rs.setValueString is turned into status 11.
                  if (! rs.setValueString(getLine(getInt(req.index))))
                     return 11;
                  return 0;
               
               default:
                  return 8;
            }
         }
         else
         {
            switch (attr.intValue())
            {
               case LENGTH_ATTR_ID:
                  rs.setValueInt(getLength());
                  break;
               // Content read from a single-line field is marked as cached, and contentCached
               // tells swing2eloq to keep that cache current after user edits; text-area content
               // is never cached.
               case CONTENT_ATTR_ID:
                  rs.setValueString(getContent());
                  if (peer instanceof EJTextField)
                  {
                     rs.cacheMode = 1;
                     contentCached = true;
                  } 
                  else 
                     contentCached = false;
                  break;
               case LINE_ATTR_ID:
                  // Without an index, getLine(0) reads the row the caret is on.
                  if (! rs.setValueString(getLine(0)))
                     return 11;
                  break;
               case EDITABLE_ATTR_ID:
                  rs.setValueInt(getEditable());
                  break;
               case MULTILINE_ATTR_ID:
                  rs.setValueInt(getMultiline());
                  break;
               case BORDER_ATTR_ID:
                  rs.setValueInt(getBorder());
                  break;
               case TITLE_ATTR_ID:
                  rs.setValueString("");
                  break;
               case HSB_ATTR_ID:
                  rs.setValueInt(1);
                  break;
               case VSB_ATTR_ID:
                  rs.setValueInt(1);
                  break;
               case MAXCHARS_ATTR_ID:
                  rs.setValueInt(getMaxchars());
                  break;
               case MAXLINES_ATTR_ID:
                  rs.setValueInt(getMaxlines());
                  break;
               case VHEIGHT_ATTR_ID:
                  rs.setValueInt(getVheight());
                  break;
               case VWIDTH_ATTR_ID:
                  rs.setValueInt(getVwidth());
                  break;
               case CX_ATTR_ID:
                  rs.setValueInt(getCx());
                  break;
               case CY_ATTR_ID:
                  rs.setValueInt(getCy());
                  break;
               case ISPASSWORD_ATTR_ID:
                  rs.setValueInt(getIsPassword());
                  break;
               case ALIGN_ATTR_ID:
                  rs.setValueString(getAlign());
                  break;
               case FITFONT_ATTR_ID:
                  rs.setValueInt(getFitFont());
                  break;
               case LINEWRAP_ATTR_ID:
                  rs.setValueString(getLineWrap());
                  break;
               case WRAPMODE_ATTR_ID:
                  rs.setValueString(getWrapMode());
                  break;
               case AUTOTAB_ATTR_ID:
                  rs.setValueInt(getAutoTab());
                  break;
               case DRAG_CONTENT_ATTR_ID:
                  rs.setValueString(getDragContent());
                  break;
               case DROP_CX_ATTR_ID:
                  rs.setValueInt(getDropCx());
                  break;
               case DROP_CY_ATTR_ID:
                  rs.setValueInt(getDropCy());
                  break;
               case TC_RULE_ATTR_ID:
                  rs.setValueInt(getTextChangedRule());
                  break;
               case TC_DELAY_ATTR_ID:
                  rs.setValueInt(getTextChangedDelay());
                  break;
               case TC_MINCHARS_ATTR_ID:
                  rs.setValueInt(getTextChangedMinChars());
                  break;
               
               default:
                  return 1;
            }
            return 0;
         }
      }
      return super.getAttributeValue(req, rs);
   }

   /**
    * Pushes pending attribute changes into Swing. A focus request clears the drag and drop
    * results, and layoutEditExpandWidth is reset so the next layout re-reads the StartUp setting.
    * When nothing is modified, only the superclass sync runs. Otherwise the peer type is adjusted,
    * then text, editability, alignment, wrapping and focus colour are applied, and finally the
    * caret is placed.
    */
   public void eloq2swing(boolean requestFocus)  
   {
      if (requestFocus)
      {
         dragContent = null;
         dropCx = dropCy = -1;
      }
      textChangedHasTimer = false;
      layoutEditExpandWidth = -1;
      if (! isModified)
      {
         super.eloq2swing(requestFocus);
         return;
      }
      // Suppresses auto-tab and text-changed rules while setText and peer swaps fire document
      // events; insertUpdate and removeUpdate still raise contentModified.
      ignoreDocumentUpdate = true;
      ControlsManager.RuleManager rm = getRuleManager();
      // Focus is sampled before any peer swap, while the rule manager still refers to the current
      // state.
      boolean hasFocus = (rm != null) && (rm.getFocus() == this);
      // Kept so updateContent can read text the user typed into the outgoing peer before it is
      // replaced.
      JTextComponent oldPeer = (JTextComponent)peer;

      // Multiline wins over password mode: the peer becomes a text area inside an EJScrollPane,
      // placed at the old child index with the old bounds.
      if (multiline)
      {
         if (! (peer instanceof JTextArea))
         {
            // Captures typed text from the old field; contentSet forces it to be written into the
            // new area below.
            updateContent(oldPeer);
            contentSet = true;
            Font font = oldPeer.getFont();
            Rectangle bounds = peer.getBounds(null);
            Container contPeer = parent.getContainerPeer();
            // containerIndex throws a RuntimeException when the peer is not a direct child, so the
            // parent container must hold the peer itself here.
            int index = containerIndex(contPeer, peer);
            contPeer.remove(index);
            
            // create textarea
            JTextArea area = new EJTextArea();
            area.addMouseListener(this);
            area.addKeyListener(this);
            area.addCaretListener(this);
            EPlainDocument document = new EPlainDocument();
            area.setDocument(document);
            document.addDocumentListener(this);
            area.setEditable(true);
            area.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
            area.setFocusTraversalKeysEnabled(false);
            // Runs while peer still refers to the old component, so its listeners are removed from
            // that component.
            disposePeer();
            peer.setVisible(false);
            peer = area;
            peer.setFont(font);
            
            // add scrollpane and scrollpane docking to textarea
            scrollPane = new EJScrollPane(peer);
            scrollPane.setBounds(bounds);
            scrollPane.setControl(this);
            // Inserting at the removed child's index keeps the container's child order unchanged.
            contPeer.add(scrollPane, this, index);
            contPeer.invalidate();
            clipboardManager.setTextComponent(area);
         }
         // Visibility is applied to the pane because the pane, not the area, is the child in the
         // container.
         if (scrollPane.isVisible() != visible)
            scrollPane.setVisible(visible);
      }
      else
      {
         // Replaces a text area, together with its scroll pane, or a plain field with a password
         // field. Bounds and index come from the pane when one exists, because that is the
         // container child.
         if (passwordField && ! (peer instanceof JPasswordField))
         {
            updateContent(oldPeer);
            contentSet = true;
            Font font = oldPeer.getFont();
            Rectangle bounds = (scrollPane != null) ? scrollPane.getBounds(null) : peer.getBounds(null);
            Container contPeer = parent.getContainerPeer();
            int index = containerIndex(contPeer, (scrollPane != null) ? scrollPane : peer);
            contPeer.remove(index);
            JPasswordField tf = new EJPasswordField();
            // Column count comes from getWidth.
            tf.setColumns(getWidth());
            tf.addMouseListener(this);
            tf.addKeyListener(this);
            tf.addCaretListener(this);
            EPlainDocument document = new EPlainDocument();
            tf.setDocument(document);
            document.addDocumentListener(this);
            tf.setEditable(true);
            tf.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
            tf.setFocusTraversalKeysEnabled(false);
            disposePeer();
            peer.setVisible(false);
            peer = tf;
            peer.setFont(font);
            contPeer.add(peer, this, index);
            peer.setBounds(bounds);
            contPeer.invalidate();
            clipboardManager.setTextComponent(tf);
         }
         else if (! passwordField && ! (peer instanceof EJTextField))
         {
            updateContent(oldPeer);
            contentSet = true;
            Font font = oldPeer.getFont();
            Rectangle bounds = (scrollPane != null) ? scrollPane.getBounds(null) : peer.getBounds(null);
            Container contPeer = parent.getContainerPeer();
            int index = containerIndex(contPeer, (scrollPane != null) ? scrollPane : peer);
            contPeer.remove(index);
            JTextField tf = createEJTextField();
            disposePeer();
            peer.setVisible(false);
            peer = tf;
            peer.setFont(font);
            contPeer.add(peer, this, index);
            peer.setBounds(bounds);
            contPeer.invalidate();
            clipboardManager.setTextComponent(tf);
         }
         // Leaving multiline mode always detaches the control from any remaining scroll pane.
         if (scrollPane != null) 
         {
            scrollPane.setControl(null);
            scrollPane = null;
         }
      }

      // sync textfield/textarea peer
      JTextComponent jtc = (JTextComponent)peer;
      // Writes the cached text only when a setter or a peer swap asked for it, so unsynced typing
      // is not overwritten on other syncs.
      if (contentSet)
         jtc.setText(content);
      // The cursor follows editability: a text cursor when editable, the default arrow when
      // read-only.
      if (jtc.isEditable() != editable)
      {
         jtc.setEditable(editable);
         jtc.setCursor(Cursor.getPredefinedCursor(editable ? Cursor.TEXT_CURSOR : Cursor.DEFAULT_CURSOR));
      }
      // Alignment applies only to fields, password fields included; text areas keep their own
      // alignment.
      if (jtc instanceof JTextField)
      {
         JTextField tf2 = (JTextField)jtc;
         if (tf2.getHorizontalAlignment() != align)
            tf2.setHorizontalAlignment(align);
      }
      // Soft and hard wrap both turn on Swing wrapping. lineWrapHard is recomputed here and
      // decides whether updateContent, updateCxCy and insertString treat visual wraps as real line
      // breaks.
      if (jtc instanceof JTextArea)
      {
         JTextArea ta = (JTextArea)jtc;
         if (lineWrap != LINEWRAP_NONE)
         {
            if (! ta.getLineWrap())
               ta.setLineWrap(true);
            lineWrapHard = lineWrap == LINEWRAP_HARD;
            // wrapMode word breaks at word boundaries, while char breaks at any character.
            boolean wrapWord = wrapMode == WRAPMODE_WORD;
            if (ta.getWrapStyleWord() != wrapWord)
               ta.setWrapStyleWord(wrapWord);
         }
         else if (ta.getLineWrap())
            ta.setLineWrap(false);
      }
      
      // The focus colour is shown only on a focused, editable control; otherwise the override is
      // cleared so the superclass applies the normal background.
      if (! hasFocus || ! editable)
      {
         overrideBackground = false;
      }
      else
      {
         // focused and editable: show the focus color and request the focus
         if (focusColor != null)
         {
            overrideBackground = true;
            peer.setBackground(focusColor);
         }
         requestFocusInWindow(peer);
      }
      
      // Runs after the peer has been settled, so the superclass sync works on the final component.
      super.eloq2swing(requestFocus);

      // After new text is written, a focused editable field that is not in overwrite mode gets its
      // text fully selected; otherwise the caret goes to position 0. caretModified is cleared so
      // the caret moves caused by setText and select do not replace the stored cx and cy.
      if (contentSet)
      {
         contentSet = false;
         if (hasFocus && editable && (! (jtc instanceof JTextArea)) && 
               ((! (jtc instanceof EqTextField)) || (! EqTextField.isOverwrite())))
            jtc.selectAll();
         else 
         {
            jtc.select(0, 0);
            jtc.setCaretPosition(0);
         }
         caretModified = false;
      }

      ignoreDocumentUpdate = false;
   }

   /**
    * After the superclass fills the response: for a field with user edits, the refreshed text is
    * put into the response cache under content. For a text area, a cache entry left from earlier
    * field use is withdrawn, because area content is never cached.
    */
   public void swing2eloq(Dlg.Rs.DO doRs)
   {
      super.swing2eloq(doRs);
      if (doRs != null)
      {
         if (peer instanceof EJTextField)
         {
            if (contentModified)
            {
               updateContent(null);
               doRs.cache(this, CONTENT_ATTR_NAME, 0, content);
               contentCached = true;
            }
         }
         else
         {
            if (contentCached)
            {
               doRs.uncache(this, CONTENT_ATTR_NAME);
               contentCached = false;
            }
         }
      }
   }

   /**
    * Matches the child by identity, so only the very component instance counts; when it is absent,
    * the control path is included in the exception message.
    */
   private final int containerIndex(Container cont, Component child)
   {
      int len = cont.getComponentCount();
      for (int pos = 0; pos < len; ++pos)
         if (child == cont.getComponent(pos))
            return pos;
      throw new RuntimeException("not found: '" + getPath() + "'");
   }
   
   /**
    * Each field gets its own EPlainDocument so that maxchars and maxlines are enforced on insert.
    * Focus traversal keys are disabled so that Tab reaches the key handlers as an ordinary key
    * event instead of being used by AWT focus traversal.
    */
   private final EJTextField createEJTextField()
   {
      EJTextField jtf = new EJTextField();
      
      jtf.addMouseListener(this);
      jtf.addKeyListener(this);
      jtf.addCaretListener(this);
      EPlainDocument document = new EPlainDocument();
      jtf.setDocument(document);
      document.addDocumentListener(this);
      jtf.setEditable(true);
      jtf.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
      jtf.setFocusTraversalKeysEnabled(false);
      
      return jtf;
   }
  
   /**
    * Focus arriving from another control starts a new undo history. On keyboard focus (no mouse
    * press pending), fields select all their text unless in overwrite mode, and areas put the
    * caret at 0. A mouse click keeps the caret where the click placed it. caretModified makes the
    * next cx or cy read recompute.
    */
   public void focusReceived(AbstractControl lostFocusOfControl)
   {
      if (lostFocusOfControl != this)
      {
         clipboardManager.resetUndoBuffer();
         
         if (! mouseDown)
         {
            JTextComponent sw = (JTextComponent)peer;
            if ((sw instanceof JTextArea) || 
                  ((sw instanceof EqTextField) && EqTextField.isOverwrite()))
            {
               sw.select(0, 0);
               sw.setCaretPosition(0);
            }
            else
               sw.selectAll();
            caretModified = true;
         }
      }
      
      // Same focus-colour override that eloq2swing applies for a focused editable control.
      if (focusColor != null)
      {
         overrideBackground = true;
         peer.setBackground(focusColor);
      }
      super.focusReceived(lostFocusOfControl);
   }
   
   /**
    * updateCxCy runs before the selection is collapsed, so cx and cy keep the caret position the
    * user left, not position 0.
    */
   public void focusLost(AbstractControl gotFocusControl)
   {
      mouseDown = false;
      JTextComponent textComp = null;
      if (peer != null)
      {
         textComp = (JTextComponent)peer;
         updateCxCy(textComp);
      }
      boolean mouseFocus = false;
      if (gotFocusControl != this)
      {
         if (textComp != null)
         {
            textComp.select(0, 0);
            textComp.setCaretPosition(0);
            caretModified = false;
         }
      }
      else if (mouseDown)
         mouseFocus = true;
      
      // set the default colors of the control
      if (peer != null)
         peer.setBackground(bgc);
      overrideBackground = false;

      // autoTabIgnoreRule is a one-shot flag set by an auto-tab with AUTOTAB_IGNORE_RULE; it
      // suppresses exactly one rule firing here and is then cleared.
      if (autoTabIgnoreRule)
         autoTabIgnoreRule = false;
      else if ((getRule() != 0) && isInDlgDo() && ! mouseFocus)
         getRuleManager().fireRule(this);
      
      super.focusLost(gotFocusControl);
      
      // cancel a running rule timer
      EDialog ed = getDialog();
      if (ed != null)
         ed.cancelRuleTimer(this);
   }
   
   /**
    * A control with a rule asks to have it fired when it loses focus.
    */
   public boolean fireRuleOnLosingFocus()
   {
      return getRule() != 0;
   }
   
   
   /**
    * Set on a mouse press that requests focus and cleared on release or focus loss; focusReceived
    * reads it to tell mouse focus from keyboard focus.
    */
   private boolean mouseDown = false;

   /**
    * A native right-button press that isRightMouseButtonEvent does not claim, on an already
    * focused peer, opens the clipboard context menu when one is configured, and the event is
    * consumed. Otherwise the framework's right-button handling runs, and an unhandled press
    * records mouseDown and requests focus.
    */
   public void mousePressed(MouseEvent ev)
   {
      if (isNativeRightMouseButtonEvent(ev))
         if (! isRightMouseButtonEvent(ev) && peer.hasFocus())
         {
            final String suggestedMenu = getClipboardContextMenu();
            if (TextComponentClipboardManager.isContextMenuConfigured(suggestedMenu))
            {
               ev.consume();
               clipboardManager.showContextMenu(suggestedMenu, ev.getPoint());
               return;
            }
         }
      
      if (processRightMouseButtonEvent(ev))
         // already consumed or ignored
         return;

      mouseDown = true;
      
      // give the focus to this control
      getRuleManager().requestFocus(this);
   }
   
   /**
    * mouseDown is kept while consumeRightMouseButtonEvent claims the release.
    */
   public void mouseReleased(MouseEvent ev) 
   {
      if (! consumeRightMouseButtonEvent(ev))
      	mouseDown = false;
   }
   
   /**
    * The clipboard menu is offered only when no control-specific context menu is set and the peer
    * has focus; otherwise the superclass decides.
    */
   protected boolean doContextMenu(AbstractControl controlRequestingFocus, MouseEvent ev)
   {
      if ((contextMenu.length() == 0) && peer.hasFocus())
      {
         final String suggestedMenu = getClipboardContextMenu();
         if (TextComponentClipboardManager.isContextMenuConfigured(suggestedMenu))
         {
            clipboardManager.showContextMenu(suggestedMenu, ev.getPoint());
            return true;
         }
      }
      
      return super.doContextMenu(controlRequestingFocus, ev);
   }
   
   /**
    * consumeInputEvent may swallow the event before any handling here.
    */
   public void keyPressed(KeyEvent ev)
   {
      if (consumeInputEvent(ev))
         return;
      
      
      switch (ev.getKeyCode()) 
      {
         // In a text area, Enter stays a newline; in a single-line control it moves focus to the
         // next control unless the parent handled it as a function key.
         case KeyEvent.VK_ENTER:
         {
            // move focus to next field when ENTER pressed
            // if edittext is not multiline
            if (! multiline)
            {
               // no focus move if the key was handled as a function key
               if (! parent.checkForFunctionKey(ev))
               {
                  getRuleManager().requestNextFocus();
               }
            }
            break;
         }
         // A text area uses the arrow keys to move between lines, so they are passed on only for
         // single-line controls.
         case KeyEvent.VK_UP:
         case KeyEvent.VK_DOWN:
         case KeyEvent.VK_KP_UP:
         case KeyEvent.VK_KP_DOWN:
         {
            if (! multiline)
               // not for multiline - the text area handles these keys itself
               super.keyPressed(ev);
            break;
         }
         case KeyEvent.VK_LEFT:
         case KeyEvent.VK_KP_LEFT:
         {
            // With backward auto-tab, Left at caret position 0 moves to the previous control and
            // the key is consumed.
            if (! autoTabOnKey(AUTOTAB_BACKWARD))
               super.keyPressed(ev);
            else
               ev.consume();
            break;
         }
         case KeyEvent.VK_RIGHT:
         case KeyEvent.VK_KP_RIGHT:
         {
            // With forward auto-tab, Right at the end of a non-empty field moves to the next
            // control.
            if (! autoTabOnKey(AUTOTAB_FORWARD))
               super.keyPressed(ev);
            else
               ev.consume();
            break;
         }
         case KeyEvent.VK_BACK_SPACE:
         {
            // With backward auto-tab, Backspace in an empty field moves to the previous control
            // instead of deleting.
            if (! autoTabAction(AUTOTAB_BACKWARD))
               super.keyPressed(ev);
            else
               ev.consume();
            break;
         }
         case KeyEvent.VK_Z:          // undo on ctrl-z or command-z
         {
            // Undo only on plain Ctrl-Z or Command-Z; any added Alt, AltGr or Shift lets the key
            // pass to the superclass.
            if (((ev.isMetaDown() || ev.isControlDown()) && !ev.isAltDown() && !ev.isAltGraphDown() && !ev.isShiftDown()))
            {
               ev.consume();
               clipboardManager.undo();
            }
            else
               super.keyPressed(ev);
            break;
         }
         default:
         {
            super.keyPressed(ev);
            break;
         }
      }
   }
 
   /**
    * Typed and released keys go through the same consumeInputEvent filter as pressed keys before
    * reaching the superclass.
    */
   public void keyTyped(KeyEvent ev)
   {
      if (consumeInputEvent(ev))
         return;
      
      super.keyTyped(ev);
   }

   public void keyReleased(KeyEvent ev)
   {
      if (consumeInputEvent(ev))
         return;
      
      super.keyReleased(ev);
   }

   /**
    * Shared by all instances: -1 means not yet read, and 1 or 0 caches StartUp.getEditExpandWidth.
    * eloq2swing resets it to -1 so the setting is read again.
    */
   private static int layoutEditExpandWidth = -1;

   /**
    * Sizes the control from its font when raster sizing or fitFont is active. Bit 1 of fitFont
    * derives the width and bit 2 the height. Returns true when a computed size was applied to the
    * scroll pane or the peer.
    */
   public boolean layout(Dimension availableSpace, Dimension layoutGrid, Scaling scaling)
   {
      boolean sizeChanged = false;
      // The fixed sizes used by the scroll-bar callbacks are cleared each time and set again only
      // when a fitFont bit asks for them.
      if (scrollPane != null)
         scrollPane.fixedWidth = scrollPane.fixedHeight = 0;
      if (useRasterSize || (fitFont != 0))
      {
         int scrollBarWidth = 0;
         int horizontalScrollBarHeight = 0;
         int newWidth = 0;
         int newHeight = 0;
         int insetsHorizontal = 0;
         int insetsVertical = 0;
         boolean insetsDone = false;
         boolean sizeHasChanged = false;
         // Width is derived only when xauto is set, and only from fontReference (fitFont bit 1)
         // or, for raster sizing, from the dialog font.
         if (xauto != 0)
         {
            boolean expandToFont = (fitFont & 1) != 0;
            if (useRasterSize || expandToFont)
            {
               FontReference fontRef = expandToFont ? fontReference : getDialogFont();
               if (fontRef != null)
               {
                  // Insets of the text component, plus those of the scroll pane when present, are
                  // added to the text size so the derived size covers the whole component.
                  Insets insets = ((JTextComponent)peer).getInsets();
                  insetsHorizontal = insets.left + insets.right;
                  insetsVertical = insets.top + insets.bottom;
                  if (scrollPane != null)
                  {
                     insets = scrollPane.getInsets();
                     insetsHorizontal += insets.left + insets.right;
                     insetsVertical += insets.top + insets.bottom;
                     if (expandToFont)
                     {
                        JScrollBar sb = scrollPane.getVerticalScrollBar();
                        if ((sb != null) && sb.isVisible())
                           scrollBarWidth = sb.getSize().width;
                        sb = scrollPane.getHorizontalScrollBar();
                        if ((sb != null) && sb.isVisible())
                           horizontalScrollBarHeight = sb.getSize().height;
                     }
                  }
                  insetsDone = true;
                     
                  if (layoutGrid == null)
                     layoutGrid = getLayoutGrid();
                  // The first layout after a reset reads the StartUp expand-width flag once and
                  // caches it for all instances.
                  if (layoutEditExpandWidth == -1)
                     layoutEditExpandWidth = StartUp.getEditExpandWidth() ? 1 : 0;
                  if (expandToFont || (layoutEditExpandWidth == 1))
                  {
                     int charWidth = fontRef.getCharWidth(this, 'X');
                     // Scales the available width, taken in layout grid units, to character
                     // widths. Example: charWidth 7, available width 80, grid width 8 gives 70,
                     // plus 3 (half a char) plus insets 4 gives 77.
                     newWidth = (charWidth * availableSpace.width) / layoutGrid.width;
                     newWidth += (charWidth / 2) + insetsHorizontal + scrollBarWidth;
                     // Without fitFont the font width is applied only when it exceeds the
                     // available width; in the example, 77 is not greater than 80, so the size
                     // stays unchanged.
                     if (expandToFont || (newWidth > availableSpace.width))
                     {
                        newHeight = availableSpace.height;
                        sizeHasChanged = true;
                           
                        // fixedWidth excludes the vertical scroll bar, so verticalScrollBarVisible
                        // can add or remove the bar width around it.
                        if (expandToFont && (scrollPane != null)) 
                              scrollPane.fixedWidth = newWidth - scrollBarWidth;
                     }
                  }
               }
            }
         }
         // Height follows the font only when yauto is set, fitFont bit 2 is on and a font
         // reference exists.
         if ((yauto != 0) && ((fitFont & 2) != 0) && (fontReference != null))
         {
            if (! insetsDone)
            {
               Insets insets = ((JTextComponent)peer).getInsets();
               insetsVertical = insets.top + insets.bottom;
               if (scrollPane != null)
               {
                  insets = scrollPane.getInsets();
                  insetsVertical += insets.top + insets.bottom;
                  JScrollBar sb = scrollPane.getHorizontalScrollBar();
                  if ((sb != null) && sb.isVisible())
                     horizontalScrollBarHeight = sb.getSize().height;
               }
            }
            if (layoutGrid == null)
               layoutGrid = getLayoutGrid();
            // Example: font height 16, available height 24, grid height 12 gives 32, plus insets 4
            // and no visible horizontal bar gives 36.
            newHeight = fontReference.getHeight(getFontScaling()) * availableSpace.height / layoutGrid.height;
            newHeight += insetsVertical + horizontalScrollBarHeight;
            // When only the height was derived, the width stays at the available width.
            if (! sizeHasChanged)
            {
               newWidth = availableSpace.width;
               sizeHasChanged = true;
            }
            // fixedHeight excludes the horizontal scroll bar, mirroring fixedWidth.
            if (scrollPane != null)
               scrollPane.fixedHeight = newHeight - horizontalScrollBarHeight;
         }
         // Sizing targets the container child, the scroll pane when present, and calls setSize
         // only when the size actually differs.
         if (sizeHasChanged)
         {
            Dimension size;
            if (scrollPane != null)
            {
               size = scrollPane.getSize();
               if ((size.width != newWidth) || (size.height != newHeight))
                  scrollPane.setSize(newWidth, newHeight);
            }
            else
            {
               size = peer.getSize();
               if ((size.width != newWidth) || (size.height != newHeight))
                  peer.setSize(newWidth, newHeight);
            }
            sizeChanged = true;
         }
      }
      return sizeChanged;
   }

   /**
    * Only after layout has set a fixed text height, this grows the pane by the bar's height when
    * the horizontal bar appears and shrinks it back when the bar hides, then schedules a scroll to
    * the caret. Example: fixedHeight 36 and a 15-pixel bar give 51. A show event while that timer
    * is pending is ignored, and a pane without a size drops the fixed height so no further
    * adjustment happens until the next layout.
    */
   public void horizontalScrollBarVisible(JScrollBar sb, boolean visible)
   {
      if (scrollPane != null)
      {
         if (scrollPane.fixedHeight > 0)
         {
            Dimension size = scrollPane.getSize();
            if ((size.width > 0) && (size.height > 0))
            {
               int scrollBarHeight;
               if (visible)
               {
                  if (horizontalScrollBarVisibleTimer != null)
                     return;
                  scrollBarHeight = sb.getSize().height;
                  if (scrollBarHeight <= 0)
                     return;
                  scrollBarHeight += scrollPane.fixedHeight;
               }
               else
                  scrollBarHeight = scrollPane.fixedHeight;
               if (size.height != scrollBarHeight)
               {
                  scrollPane.setSize(size.width, scrollBarHeight);
                  startHorizontalScrollBarVisibleTimer();
               }
               return;
            }
         }
         scrollPane.fixedHeight = 0;
      }
   }

   /**
    * Same as horizontalScrollBarVisible, on the width axis with fixedWidth and the vertical bar's
    * width.
    */
   public void verticalScrollBarVisible(JScrollBar sb, boolean visible)
   {
      if (scrollPane != null)
      {
         if (scrollPane.fixedWidth > 0)
         {
            Dimension size = scrollPane.getSize();
            if ((size.width > 0) && (size.height > 0))
            {
               int scrollBarWidth;
               if (visible)
               {
                  if (verticalScrollBarVisibleTimer != null)
                     return;
                  scrollBarWidth = sb.getSize().width;
                  if (scrollBarWidth <= 0)
                     return;
                  scrollBarWidth += scrollPane.fixedWidth;
               }
               else
                  scrollBarWidth = scrollPane.fixedWidth;
               if (size.width != scrollBarWidth)
               {
                  scrollPane.setSize(scrollBarWidth, size.height);
                  startVerticalScrollBarVisibleTimer();
               }
               return;
            }
         }
         scrollPane.fixedWidth = 0;
      }
   }

   /**
    * Scrolls a text area so the caret stays visible after the pane was resized. The caret's own
    * size is used when the caret is a Rectangle, as DefaultCaret is; otherwise the size comes from
    * the font, and 5 by 10 pixels is the last fallback. Nothing happens when the caret has no
    * magic position.
    */
   private final void scrollToCaret()
   {
      if (peer instanceof JTextArea)
      {
         JTextArea area = (JTextArea)peer;
         Caret caret = area.getCaret();
         int caretWidth = 5;
         int caretHeight = 10;
         if (caret instanceof Rectangle)
         {
            Rectangle rect = (Rectangle)caret;
            caretWidth = rect.width;
            caretHeight = rect.height;
         }
         else if (fontReference != null)
         {
            caretWidth = fontReference.getCharWidth(this, 'X');
            caretHeight = fontReference.getHeight(getFontScaling());
         }
         Point p = caret.getMagicCaretPosition();
         if (p != null)
            area.scrollRectToVisible(new Rectangle(p.x, p.y, caretWidth, caretHeight));
      }
   }

   /**
    * Non-null only while a resize-triggered scroll is pending; the show branches of the scroll-bar
    * callbacks read this to ignore repeated show events.
    */
   private Timer horizontalScrollBarVisibleTimer = null;
   private Timer verticalScrollBarVisibleTimer = null;

   /**
    * Class name returned by getClassName.
    */
   public static final String CLASS_ATTR_NAME = "EditText";
   private static final String CONTENT_ATTR_NAME = "content";
   private static final String LINE_BUF_ATTR_NAME = "line_buf";

   /**
    * Swing Timer delay in milliseconds before scrolling to the caret after a scroll-pane resize.
    */
   private static final int ScrollBarVisibleTimeout = 5;

   /**
    * Reuses a pending timer by restarting it, so a burst of resizes yields one scroll; the timer
    * fires once.
    */
   private final void startHorizontalScrollBarVisibleTimer()
   {
      if (horizontalScrollBarVisibleTimer != null)
         horizontalScrollBarVisibleTimer.restart();
      else
      {
         horizontalScrollBarVisibleTimer = new Timer(ScrollBarVisibleTimeout, new HorizontalScrollBarVisibleTimer());
         horizontalScrollBarVisibleTimer.setRepeats(false);
         horizontalScrollBarVisibleTimer.start();
      }
   }

   private final void startVerticalScrollBarVisibleTimer()
   {
      if (verticalScrollBarVisibleTimer != null)
         verticalScrollBarVisibleTimer.restart();
      else
      {
         verticalScrollBarVisibleTimer = new Timer(ScrollBarVisibleTimeout, new VerticalScrollBarVisibleTimer());
         verticalScrollBarVisibleTimer.setRepeats(false);
         verticalScrollBarVisibleTimer.start();
      }
   }

   /**
    * Nulling the field first lets the next show event resize again. After dispose the field is
    * null, so a late firing does nothing.
    */
   private final class HorizontalScrollBarVisibleTimer
      implements ActionListener
   {
      public void actionPerformed(ActionEvent ev)
      {
         if (horizontalScrollBarVisibleTimer != null)
         {
            horizontalScrollBarVisibleTimer = null;
            scrollToCaret();
         }
      }
   }
   
   private final class VerticalScrollBarVisibleTimer
      implements ActionListener
   {
      public void actionPerformed(ActionEvent ev)
      {
         if (verticalScrollBarVisibleTimer != null)
         {
            verticalScrollBarVisibleTimer = null;
            scrollToCaret();
         }
      }
   }
   
   public String getClassName()
   {
      return CLASS_ATTR_NAME;
   }


   /**
    * content is the control's text as known to the protocol side; contentSet means it must be
    * written into the peer at the next eloq2swing; contentCached means it was last handed out as a
    * cached response value; contentModified means the peer's document changed since content was
    * last refreshed.
    */
   private String content = "";
   private boolean contentSet = false;
   private boolean contentCached = false;
   private boolean contentModified = false;
   
   /**
    * When the peer has pending edits, the new text is taken even if equal to the stale cache, and
    * the pending-edit flag is cleared. contentSet and isModified are raised in every case, so the
    * peer is rewritten at the next sync.
    */
   public void setContent(String s)
   {
      s = filterASCIIHighlightChars(s);
      if (contentModified || ! content.equals(s))
      {
         this.content = s;
         contentModified = false;
      }
      contentSet = true;
      isModified = true;
   }

   /**
    * Refreshes from the peer first, so callers see typed text.
    */
   public String getContent()
   {
      updateContent(null);
      return content;
   }

   /**
    * Scratch Point reused for viewToModel probes in updateContent and updateCxCy, so the probe
    * loops build no new Point each step.
    */
   private Point tmpPos = null;

   /**
    * Refreshes the content cache from the peer only after a document change. With hard wrapping on
    * a wrapping text area, content gets a '\n' at every visual wrap that is not already a newline.
    * caldadexTc lets eloq2swing read the old peer before it is replaced.
    */
   private void updateContent(JTextComponent caldadexTc)
   {
      // Re-reads the peer only after document edits, so repeated reads with no typing cost
      // nothing.
      if (contentModified)
      {
         contentModified = false;
         if (caldadexTc == null)
            caldadexTc = (JTextComponent)peer;
         content = caldadexTc.getText();
         // convert the soft wraps between lines into newlines
         if (lineWrapHard && (caldadexTc instanceof JTextArea))
            if (! ((JTextArea)caldadexTc).getLineWrap())
               return;
            else
            {
               // Finds visual line starts by probing viewToModel at the left edge one line height
               // lower each time. Pass one counts the length with a newline added at each wrap
               // that does not follow a real newline. Example: "abcdefgh" wrapped after 4 chars;
               // if the probes return 4 and then 8, the count is 4 + 1 + 4 = 9, and pass two
               // builds "abcd\nefgh".
               int yPos = 0;
               Rectangle rect = null;
               try
               {
                  rect = caldadexTc.modelToView(0);
                  // An empty rectangle means the area has not been laid out, so the raw text stays
                  // as the content.
                  if (rect.isEmpty())
                     return;
               }
               catch (BadLocationException ex) {
                  return;
               }
               final int length = content.length();
               yPos = rect.y;
               int index = 0, newTextLength = 0;
               int lastIndex = 0;
               boolean wasNewline = true;
               do
               {
                  yPos += rect.height;
                  if (tmpPos == null)
                     tmpPos = new Point(rect.x, yPos);
                  else
                  {
                     tmpPos.x = rect.x;
                     tmpPos.y = yPos;
                  }
                  index = caldadexTc.viewToModel(tmpPos);
                  if (index < 0)
                     return;
                  // A probe that returns the previous start lies below the last visual line, so
                  // the walk is complete.
                  if (index == lastIndex)         // same line
                     break;
                  if (! wasNewline)
                     ++newTextLength;
                  newTextLength += index - lastIndex;
                  lastIndex = index;
                  // index is greater than lastIndex, which is at least 0, so after this assignment
                  // lastIndex is at least 1 and charAt(lastIndex - 1) stays in range.
                  wasNewline = content.charAt(lastIndex - 1) == '\n';
               } while (lastIndex < length);
               // The buffer is built only when at least one soft wrap needs a newline; otherwise
               // the plain text stays as content.
               if (newTextLength > length)
               {
                  // copy text with newlines at the wrap positions
                  StringBuilder newTextBuffer = new StringBuilder(newTextLength);
                  index = 0;
                  lastIndex = 0;
                  yPos = rect.y;
                  wasNewline = true;
                  do
                  {
                     yPos += rect.height;
                     if (tmpPos == null)
                        tmpPos = new Point(rect.x, yPos);
                     else
                     {
                        tmpPos.x = rect.x;
                        tmpPos.y = yPos;
                     }
                     index = caldadexTc.viewToModel(tmpPos);
                     if (index < 0)
                        return;
                     if (index == lastIndex)         // same line
                        break;
                     if (! wasNewline)
                        newTextBuffer.append('\n');
                     newTextBuffer.append(content.substring(lastIndex, index));
                     lastIndex = index;
                     wasNewline = content.charAt(lastIndex - 1) == '\n';
                  } while (lastIndex < length);
                  content = newTextBuffer.toString();  
               }
            }
      }
   }

   /**
    * True only during eloq2swing's peer sync, so programmatic text changes there do not trigger
    * auto-tab or text-changed rules.
    */
   private boolean ignoreDocumentUpdate = false;

   /**
    * contentModified is raised before the suppression check, so even programmatic inserts
    * invalidate the cache. User inserts while the dialog allows events check forward auto-tab and
    * the text-changed timer.
    */
   public void insertUpdate(DocumentEvent ev)
   {
      contentModified = true;
      if (ignoreDocumentUpdate)
         return;
      EDialog ed = getDialog();
      if ((ed != null) && ed.eventsAllowed())
      {
         autoTabOnDocumentUpdate(AUTOTAB_FORWARD);
         textChangedOnDocumentUpdate(ed, false);
      }
   }
   
   /**
    * Deletions never auto-tab forward. isRemove lets any deletion start the text-changed timer
    * regardless of the minimum length.
    */
   public void removeUpdate(DocumentEvent ev)
   {
      contentModified = true;
      if (ignoreDocumentUpdate)
         return;
      EDialog ed = getDialog();
      if ((ed != null) && ed.eventsAllowed())
         textChangedOnDocumentUpdate(ed, true);
   }
   
   /**
    * Only attribute changes arrive here, and this plain document's text is unaffected, so the
    * cache stays valid.
    */
   public void changedUpdate(DocumentEvent ev)
   {
   }
    
   private static final String LENGTH_ATTR_NAME = "length";

   /**
    * Length of the refreshed content, so in hard-wrap mode the newlines inserted at wraps count
    * too.
    */
   public int getLength()
   {
      updateContent(null);
      return content.length();
   }

   private boolean editable = true;
   private static final String EDITABLE_ATTR_NAME = "editable";
   private static final String MULTILINE_ATTR_NAME = "multiline";

   public void setEditable(int value)
   {
      // Any non-zero value means editable; eloq2swing applies it and also updates the cursor.
      editable = value != 0;
      isModified = true;
   }

   public int getEditable()
   {
      return editable ? 1 : 0;
   }

   private boolean multiline = false;
   private static final String BORDER_ATTR_NAME = "border";
   private static final String ALIGN_ATTR_NAME = "align";
   private static final String LEFT_STR = "left";
   private static final String CENTER_STR = "center";
   private static final String RIGHT_STR = "right";

   public void setMultiline(int value)
   {
      // Takes effect at the next eloq2swing, which swaps the peer between a field and a scrolled
      // area.
      multiline = value != 0;
      isModified = true;
   }

   public int getMultiline()
   {
      return multiline ? 1 : 0;
   }

   public void setBorder(int value)
   {
   }

   public int getBorder()
   {
      return 0;
   }

   /**
    * Holds a SwingConstants value; getAlign maps it back to a string.
    */
   private int align   = SwingConstants.LEFT;
   private static final String MAXCHARS_ATTR_NAME = "maxchars";

   public void setAlign(String value)
   {
      // Matching is case-insensitive, and any unrecognised string falls back to left.
      if (value.equalsIgnoreCase(CENTER_STR))
         align = SwingConstants.CENTER;
      else if (value.equalsIgnoreCase(RIGHT_STR))
         align = SwingConstants.RIGHT;
      else
         align = SwingConstants.LEFT;
      isModified = true;
   }
   
   public String getAlign()
   {
      String retVal = LEFT_STR;
      switch (align)
      {
         case SwingConstants.CENTER:
            retVal = CENTER_STR;
            break;
         case SwingConstants.RIGHT:
            retVal = RIGHT_STR;
            break;
      }
      return retVal;
   }

   /**
    * Character limit enforced by EPlainDocument and forward auto-tab; 0 or less means no limit.
    */
   private int maxchars = 0;
   private static final String MAXLINES_ATTR_NAME = "maxlines";

   public void setMaxchars(int maxChars)
   {
      this.maxchars = maxChars;
      isModified = true;
   }

   public int getMaxchars()
   {
      return this.maxchars;
   }

   /**
    * Line limit used only for text areas by EPlainDocument; values below 1 mean no limit.
    */
   private int maxlines = 0;
   private static final String VHEIGHT_ATTR_NAME = "vheight";
   private static final String VWIDTH_ATTR_NAME = "vwidth";
   private static final String CX_ATTR_NAME = "cx";
   private static final String CY_ATTR_NAME = "cy";

   public void setMaxlines(int maxLines)
   {
      this.maxlines = maxLines;
      isModified = true;
   }

   public int getMaxlines()
   {
      return this.maxlines;
   }

   /**
    * Counts lines of the refreshed content: an empty text has 0 and a non-empty single-line
    * control has 1. A trailing newline adds no empty line, so "a\nb" and "a\nb\n" both give 2.
    */
   public int getVheight()
   {
      updateContent(null);
      int len = content.length();
      if (len == 0)
         return 0;
      if (! multiline)
         return 1;
      int begin = 0, lines = 0, end;
      while ((end = content.indexOf('\n', begin)) >= 0)
      {
         ++lines;
         begin = end + 1;
      }
      if (begin < len)
         ++lines;
      return lines;
   }

   /**
    * Length of the longest line, or the full length for single-line controls. Example:
    * "ab\ncdef\n" gives 4; the newline is not counted.
    */
   public int getVwidth()
   {
      updateContent(null);
      int len = content.length();
      if (! multiline)
         return len;
      int begin = 0, maxColumn = 0, end;
      while ((end = content.indexOf('\n', begin)) >= 0)
      {
         int column = end - begin;
         if (column > maxColumn)
            maxColumn = column;
         begin = end + 1;
      }
      if (begin < len)
      {
         int column = len - begin;
         if (column > maxColumn)
            maxColumn = column;
      }
      return maxColumn;
   }

   /**
    * Zero-based caret column and row. caretModified means the caret moved since these were last
    * computed, and getCx and getCy then refresh them through updateCxCy.
    */
   private int cx  = 0, cy = 0;
   private boolean caretModified = false;

   /**
    * Only stores the column: negative values are rejected with 11, and clearing caretModified
    * keeps the stored value until the caret moves again.
    */
   public int setCx(int value)
   {
      if (value < 0)
         return 11;
      this.cx = value;
      this.caretModified = false;    // suppress updateCxCy()
      return 0;
   }

   public int getCx()
   {
      updateCxCy(null);
      return this.cx;
   }

   public int setCy(int value)
   {
      if (value < 0)
         return 11;
      this.cy = value;
      this.caretModified = false;    // suppress updateCxCy()
      return 0;
   }

   public int getCy()
   {
      updateCxCy(null);
      return this.cy;
   }
 
   /**
    * For fields cx is the caret offset and cy is 0. For areas with hard wrap, a geometric shortcut
    * works without building content. Otherwise the refreshed content is walked line by line.
    */
   private void updateCxCy(JTextComponent textComp)
   {
      if (caretModified)
      {
         caretModified = false;
         if (textComp == null)
            textComp = (JTextComponent)peer;
         if (textComp instanceof JTextArea)
         {
            cx = cy = 0;
            
            // try to avoid generation of content
            processWorstCase:
            if (lineWrapHard && ((JTextArea)textComp).getLineWrap())
            {
               int index = textComp.getCaretPosition();
               // A caret at offset 0 leaves cx and cy at the 0 set just above.
               if (index <= 0)
                  return;
               Rectangle r0;
               Rectangle r;
               try
               {
                  r0 = textComp.modelToView(0);
                  r = textComp.modelToView(index);
                  if (r0.isEmpty() || r.isEmpty())
                     break processWorstCase;
               }
               catch (BadLocationException ex)
               {
                  break processWorstCase;
               }
               // A caret right of the text origin is not at a line start, so the column is the
               // distance from the offset found at the left edge of its visual line. A caret at
               // the left edge keeps cx 0.
               if (r.x > r0.x)
               {
                  // get the start of the line
                  if (tmpPos == null)
                     tmpPos = new Point(r0.x, r.y);
                  else
                  {
                     tmpPos.x = r0.x;
                     tmpPos.y = r.y;
                  }
                  int idx = textComp.viewToModel(tmpPos);
                  if ((idx < 0) || (index <= idx))
                     break processWorstCase;
                  cx = index - idx;
               }
               // Rows from pixel distance: with r0.y 2, r.y 50 and a line height of 16, cy = 48 /
               // 16 = 3.
               if (r.y > r0.y)
                  cy = (r.y - r0.y) / r.height;
               return;
            }
            
            // process worst case by generating contents...
            updateContent(textComp);
            // Example: content "ab\ncd" with the caret at 4. The newline at 2 is before 4, so cy
            // becomes 1 and the line starts at 3. No newline follows, and 4 is at most the length
            // 5, so cx = 4 - 3 = 1.
            int index = textComp.getCaretPosition();
            int lastIndex = 0, nextLineBegin;
            while ((nextLineBegin = content.indexOf('\n', lastIndex)) >= 0)
            {
               if (index <= nextLineBegin)
               {
                  cx = index - lastIndex;
                  break;
               }
               ++cy;
               lastIndex = nextLineBegin + 1;
            }
            if (nextLineBegin == -1)
            {
               int len = content.length();
               if (index <= len)
               {
                  cx = index - lastIndex;
                  return;
               }
               // A caret offset beyond the content length is clamped to the end of the last line.
               cx = len - lastIndex;
            }
         }
         else
         {
            cx = textComp.getCaretPosition();
            cy = 0;
         }
      }
   }

   /**
    * Only raises the flag; cx and cy are recomputed lazily on the next read or on focus loss.
    */
   public void caretUpdate(CaretEvent ev)
   {
      caretModified = true;
   }
   
   private static final String LINE_ATTR_NAME = "line";

   /**
    * A single-line control replaces all its content. In a text area, a positive row is one-based
    * and 0 means the caret row; only the text before the first newline of value is used, and the
    * replaced line's newline is kept. Example: "one\ntwo\n" with setLine("X\nY", 2) gives
    * "one\nX\n". A row past the last newline replaces any text after it and appends a newline.
    * Always returns 0.
    */
   public int setLine(String value, int row)
   { 
      if (! multiline)
         setContent(value);
      else
      {
         if (row > 0)
            --row;
         else
            row = getCy();
         updateContent(null);
         int begin = 0, end;
         // indexOf runs before the row check, so the loop stops with end at the newline closing
         // the target row, or with end = -1 past the last newline.
         while (((end = content.indexOf('\n', begin)) >= 0) && (row-- != 0))
            begin = end + 1;
         value = filterASCIIHighlightChars(value);
         int pos = value.indexOf('\n');
         if (pos >= 0)
            value = (pos > 0) ? value.substring(0, pos) : "";
         if (begin > 0)
            value = content.substring(0, begin).concat(value);
         if (end >= 0)
            value = value.concat(content.substring(end));
         else
         {
            if (! value.endsWith("\n"))
               value = value.concat("\n");
         }
         content = value;
         // The new content is authoritative, so pending peer edits are dropped and the peer is
         // rewritten at the next sync.
         contentModified = false;
         contentSet = true;
         isModified = true;
      }
      return 0;
   }

   /**
    * Rows follow setLine: positive is one-based and 0 means the caret row. Example: "one\ntwo"
    * with row 2 gives "two". With row 3, an explicit index returns null, while a caret row past
    * the end returns "".
    */
   public String getLine(int row)
   {
      boolean byIndex;
      if (byIndex = (row > 0))
         --row;
      else
         row = getCy();
      updateContent(null);
      int begin = 0, end;
      while (((end = content.indexOf('\n', begin)) >= 0) && (row-- != 0))
         begin = end + 1;
      if ((end == -1) && (row != 0))
         return byIndex ? null : "";
      return ((end >= 0) ? content.substring(begin, end) : content.substring(begin));
   }
   
   private static final String CLEAR_ATTR_NAME = "clear";

   /**
    * Resets text and caret coordinates together; clearing caretModified keeps cx and cy at 0 until
    * the caret moves.
    */
   public void setClear()
   {
      content = "";
      contentModified = false;
      contentSet = true;
      cx = cy = 0;
      caretModified = false;       // suppress update
      isModified = true;
   }
 
   private static final String ADD_ATTR_NAME = "add";

   /**
    * Appends a line to a text area, adding a newline between the old text and the new line and one
    * after it. Example: "a" plus "b" gives "a\nb\n". A single-line control replaces its content
    * instead.
    */
   public void setAdd(String value)
   {
      if (! multiline)
         setContent(value);
      else
      {
         updateContent(null);
         value = filterASCIIHighlightChars(value);
         if (! value.endsWith("\n"))
            value = value.concat("\n");
         if ((content.length() > 0) && ! content.endsWith("\n"))
            content = content.concat("\n");
         content = content.concat(value);
         contentModified = false;
         contentSet = true;
         isModified = true;
      }
   }

   private static final String INS_ATTR_NAME = "ins";

   /**
    * Inserts at the stored or derived cx and cy, with the column clamped to the row's end.
    * Example: "ab\ncd\n" with cy 1, cx 1 and "X\nY" gives "ab\ncX\nYd\n", and the coordinates then
    * point behind the inserted text: cy 2, cx 1.
    */
   public int setIns(String value)
   {
      updateContent(null);
      int begin = 0, end, row, begin2 = 0;
      if (! multiline)
      {
          row = 0;
          end = content.length();
      }
      else
      {
         row = getCy();
         int r = row;
         while (((end = content.indexOf('\n', begin)) >= 0) && (r-- != 0))
            begin = end + 1;
         if (end == -1)
            end = content.length();
      }
      int col = getCx();
      begin2 = begin + col;
      // A column past the row's end inserts at the row's end instead of spilling into the next
      // row.
      if (begin2 > end)
         begin2 = end;
      String ins = filterASCIIHighlightChars(value);
      value = (begin2 > 0) ? content.substring(0, begin2).concat(ins) : ins;
      // Inserting at the end of a text area appends a newline unless the inserted text ends with
      // one, so the last line stays terminated.
      if (begin2 < content.length())
         value = value.concat(content.substring(begin2));
      else if (multiline && ! value.endsWith("\n"))
         value = value.concat("\n");
         
      content = value;
      contentModified = false;
      contentSet = true;
      // now set Cy/Cx behind the inserted text
      end = 0;
      while ((begin = ins.indexOf('\n', end)) >= 0)
      {
         col = 0;
         ++row;
         end = begin + 1;
      }
      setCx(col + ins.length() - end);
      setCy(row);
      isModified = true;
      return 0;
   }

   private static final String DELLN_ATTR_NAME = "delln";

   /**
    * Example: "a\nb\nc\n" with cy 1 and count 1 gives "a\nc\n". A caret on an unterminated last
    * line removes that line, and a cy beyond all lines deletes nothing but still marks the content
    * for rewriting.
    */
   public void setDelln(int count)
   {
      // This function deletes <count> complete lines
      // starting with the line number cy.
      if (! multiline)
         setClear();
      else if (count > 0)
      {
         updateContent(null);
         int begin = 0, end, row = getCy();
         int begin2 = -1, end2 = -1;
         while ((end = content.indexOf('\n', begin)) >= 0)
         {
            // if not begin2 assigned look if we must assign
            if ((begin2 == -1) && row-- == 0)
               begin2 = begin;
            begin = end + 1;
            if (begin2 >= 0) 
            {
               if (--count == 0)   // found all
               {
                  end2 = begin;
                  break;
               }
            }
         }
         // The loop ends without a match when the caret row is the unterminated text after the
         // last newline; a row of exactly 0 here means that line, which starts at begin.
         if ((begin2 == -1) && (row == 0))
            begin2 = begin;
         if (begin2 >= 0)
         {
            String rest = (begin2 > 0) ? content.substring(0, begin2) : "";
            if ((end2 >= 0) && (end2 < content.length()))
               rest = rest.concat(content.substring(end2));
            content = rest;
            contentModified = false;
         }
         contentSet = true;
         isModified = true;
      }
   }
   
   private static final String ISPASSWORD_ATTR_NAME = "ispassword";

   /**
    * Used only for single-line controls: eloq2swing builds a text area whenever multiline is set,
    * so getIsPassword reports 0 then.
    */
   private boolean passwordField = false;

   public void setIsPassword(int value)
   {
      passwordField = (value != 0);
      isModified = true;
   }

   public int getIsPassword()
   {
      return ((passwordField && ! multiline) ? 1 : 0);
   }

   private static final String FITFONT_ATTR_NAME = "fitfont";
  
   /**
    * Bit 1 sizes the width from the font and bit 2 the height; setFitFont rejects values outside 0
    * to 3 with 11.
    */
   private int fitFont = 0;

   public int setFitFont(int fitFont)
   {
      if ((fitFont < 0) || (fitFont > 3))
         return 11;
      this.fitFont = fitFont;
      return 0;
   }

   public int getFitFont()
   {
      return fitFont;
   }


   private static final String LINEWRAP_ATTR_NAME = "linewrap";
   private static final String LINEWRAP_NONE_STR = "none";
   private static final String LINEWRAP_SOFT_STR = "soft";
   private static final String LINEWRAP_HARD_STR = "hard";
   private static final int LINEWRAP_NONE = 0;
   private static final int LINEWRAP_SOFT = 1;
   private static final int LINEWRAP_HARD = 2;

   private int lineWrap = LINEWRAP_NONE;
   /**
    * Derived from lineWrap in eloq2swing, which sets it only while wrapping is on; when true,
    * visual wraps count as real line breaks for content, cx and cy, and maxlines.
    */
   private boolean lineWrapHard = false;

   /**
    * Case-insensitive; an unknown value returns 11 and leaves both the mode and isModified
    * unchanged.
    */
   public int setLineWrap(String value)
   {
      if (value.equalsIgnoreCase(LINEWRAP_NONE_STR))
         lineWrap = LINEWRAP_NONE;
      else if (value.equalsIgnoreCase(LINEWRAP_SOFT_STR))
         lineWrap = LINEWRAP_SOFT;
      else if (value.equalsIgnoreCase(LINEWRAP_HARD_STR))
         lineWrap = LINEWRAP_HARD;
      else
         return 11;
      isModified = true;
      return 0;
   }

   public String getLineWrap()
   {
      String retVal = LINEWRAP_NONE_STR;
      switch (lineWrap)
      {
         case LINEWRAP_SOFT:
            retVal = LINEWRAP_SOFT_STR;
            break;
         case LINEWRAP_HARD:
            retVal = LINEWRAP_HARD_STR;
            break;
      }
      return retVal;
   }

   private static final String WRAPMODE_ATTR_NAME = "wrapmode";
   private static final String WRAPMODE_WORD_STR = "word";
   private static final String WRAPMODE_CHAR_STR = "char";
   private static final int WRAPMODE_WORD = 0;
   private static final int WRAPMODE_CHAR = 1;

   private int wrapMode = WRAPMODE_WORD;

   /**
    * Same pattern as setLineWrap: case-insensitive, and 11 for an unknown value.
    */
   public int setWrapMode(String value)
   {
      if (value.equalsIgnoreCase(WRAPMODE_WORD_STR))
         wrapMode = WRAPMODE_WORD;
      else if (value.equalsIgnoreCase(WRAPMODE_CHAR_STR))
         wrapMode = WRAPMODE_CHAR;
      else
         return 11;
      isModified = true;
      return 0;
   }
   
   public String getWrapMode()
   {
      String retVal = WRAPMODE_WORD_STR;
      switch (wrapMode)
      {
         case WRAPMODE_CHAR:
            retVal = WRAPMODE_CHAR_STR;
            break;
      }
      return retVal;
   }

   private static final String AUTOTAB_ATTR_NAME = "autotab";
   private static final int AUTOTAB_FORWARD = 1;
   private static final int AUTOTAB_BACKWARD = 2;
   private static final int AUTOTAB_IGNORE_RULE = 4;

   /**
    * Bit mask of AUTOTAB_FORWARD, AUTOTAB_BACKWARD and AUTOTAB_IGNORE_RULE.
    */
   private int autoTabMode = 0;
   /**
    * Set just before an auto-tab focus move when AUTOTAB_IGNORE_RULE is on, so the following
    * focusLost skips the rule once.
    */
   private boolean autoTabIgnoreRule = false;

   /**
    * Rejects any bit outside the three flags: 3 or 7 are accepted, while 8 returns 11.
    */
   public int setAutoTab(int autoTabMode)
   {
      if ((autoTabMode & ~(AUTOTAB_FORWARD | AUTOTAB_BACKWARD | AUTOTAB_IGNORE_RULE)) != 0)
         return 11;

      this.autoTabMode = autoTabMode;
      return 0;
   }
   
   public int getAutoTab()
   {
      return autoTabMode;
   }

   /**
    * Swing Timer delay in milliseconds between a document change and the deferred auto-tab check.
    */
   private static final int AUTOTAB_TIMEOUT = 20;

   private Timer autoTabTimer = null;
   /**
    * The direction that AutoTabTimer checks when it fires; 0 when nothing is scheduled.
    */
   private int autoTabScheduledMode = 0;

   /**
    * Decides immediately, for fields only. Backward fires when the field is empty, and forward
    * when maxchars is positive and reached. A pending timed check is cancelled first. Returns true
    * when focus was moved, so callers consume the key.
    */
   private final boolean autoTabAction(int mode)
   {
      stopAutoTabTimer();
      if ((autoTabMode & mode) != 0)
      {
         JTextComponent sw = (JTextComponent)peer;
         if (! (sw instanceof JTextField))
            return false;
         switch (mode)
         {
            case AUTOTAB_BACKWARD:
               if (sw.getText().length() == 0)
               {
                  if ((autoTabMode & AUTOTAB_IGNORE_RULE) != 0)
                     autoTabIgnoreRule = true;
                  getRuleManager().requestPrevFocus();
                  return true;
               }
               break;

            default:
               if ((maxchars > 0) && (sw.getText().length() >= maxchars))
               {
                  if ((autoTabMode & AUTOTAB_IGNORE_RULE) != 0)
                     autoTabIgnoreRule = true;
                  getRuleManager().requestNextFocus();
                  return true;
               }
               break;
         }
      }
      return false;
   }

   /**
    * Caret-based variant for arrow keys: backward at caret 0, forward only when the caret is at
    * the end of a non-empty field.
    */
   private final boolean autoTabOnKey(int mode)
   {
      stopAutoTabTimer();
      if ((autoTabMode & mode) != 0)
      {
         JTextComponent sw = (JTextComponent)peer;
         if (! (sw instanceof JTextField))
            return false;
         switch (mode)
         {
            case AUTOTAB_BACKWARD:
               if (sw.getCaretPosition() == 0)
               {
                  if ((autoTabMode & AUTOTAB_IGNORE_RULE) != 0)
                     autoTabIgnoreRule = true;
                  getRuleManager().requestPrevFocus();
                  return true;
               }
               break;
            
            default:
               int caretPos = sw.getCaretPosition();
               if ((caretPos > 0) && (caretPos == sw.getText().length()))
               {
                  if ((autoTabMode & AUTOTAB_IGNORE_RULE) != 0)
                     autoTabIgnoreRule = true;
                  getRuleManager().requestNextFocus();
                  return true;
               }
               break;
         }
      }
      return false;
   }

   /**
    * Called from the document listener: instead of moving focus during the document notification,
    * it schedules the check through startAutoTabTimer.
    */
   private final void autoTabOnDocumentUpdate(int mode)
   {
      stopAutoTabTimer();
      if ((autoTabMode & mode) != 0)
      {
         JTextComponent sw = (JTextComponent)peer;
         if (! (sw instanceof JTextField))
            return;

         switch (mode)
         {
            case AUTOTAB_BACKWARD:
               if (sw.getText().length() == 0)
                  startAutoTabTimer(mode);
               break;

            default:
               if ((maxchars > 0) && (sw.getText().length() >= maxchars))
                  startAutoTabTimer(mode);
               break;
         }
      }
   }

   /**
    * At firing time the scheduled mode goes through autoTabAction, which checks the field state
    * again. A timer stopped or nulled by dispose makes this a no-op.
    */
   private final class AutoTabTimer
      implements ActionListener
   {
      public void actionPerformed(ActionEvent ev)
      {
         if (autoTabTimer != null)
         {
            int mode = autoTabScheduledMode;
            autoTabScheduledMode = 0;
            autoTabAction(mode);
         }
      }
   }

   /**
    * Restarting a single reused one-shot timer means a burst of edits leads to one check, with the
    * latest mode.
    */
   private final void startAutoTabTimer(int mode)
   {
      autoTabScheduledMode = mode;
      if (autoTabTimer != null)
         autoTabTimer.restart();
      else
      {
         autoTabTimer = new Timer(AUTOTAB_TIMEOUT, new AutoTabTimer());
         autoTabTimer.setRepeats(false);
         autoTabTimer.start();
      }
   }
   
   /**
    * Stops without dropping the timer, so startAutoTabTimer can restart the same instance.
    */
   private final void stopAutoTabTimer()
   {
      autoTabScheduledMode = 0;
      if (autoTabTimer != null)
         autoTabTimer.stop();
   }

   private static final String TC_RULE_ATTR_NAME = "tcrule";
   private static final String TC_DELAY_ATTR_NAME = "tcdelay";
   private static final String TC_MINCHARS_ATTR_NAME = "tcminchars";

   /**
    * textChangedRule is the rule started by ed.startRuleTimer after field edits (0 disables it);
    * textChangedDelay is passed as that timer's delay; textChangedMinChars is the text length
    * needed before an insert starts the timer.
    */
   private int textChangedRule = 0;
   private int textChangedDelay = 500;
   private int textChangedMinChars = 1;
   private boolean textChangedHasTimer = false;

   private void setTextChangedRule(int rule)
   {
      textChangedRule = rule;
   }

   private int getTextChangedRule()
   {
      return textChangedRule;
   }
   
   private void setTextChangedDelay(int delay)
   {
      textChangedDelay = delay;
   }
   
   private int getTextChangedDelay()
   {
      return textChangedDelay;
   }
   
   private void setTextChangedMinChars(int minChars)
   {
      textChangedMinChars = minChars;
   }
   
   private int getTextChangedMinChars()
   {
      return textChangedMinChars;
   }

   /**
    * For fields with a rule, every removal and every insert reaching the minimum length starts the
    * dialog's rule timer. Otherwise a pending timer started here is cancelled. Example: with a
    * minimum of 3, typing "ab" cancels any pending timer, and "abc" starts one.
    */
   private void textChangedOnDocumentUpdate(EDialog ed, boolean isRemove)
   {
      if (textChangedRule != 0)
      {
         JTextComponent sw = (JTextComponent)peer;
         if ((sw instanceof JTextField) && (isRemove || (sw.getText().length() >= textChangedMinChars)))
         {
            ed.startRuleTimer(this, textChangedRule, textChangedDelay);
            textChangedHasTimer = true;
            return;
         }
      }
      
      if (textChangedHasTimer)
      {
         ed.cancelRuleTimer(this);
         textChangedHasTimer = false;
      }
   }
   
   private static final String TITLE_ATTR_NAME = "title";
   private static final String HSB_ATTR_NAME = "hsb";
   private static final String VSB_ATTR_NAME = "vsb";

   /**
    * Returns the component held by the container, which is the scroll pane while the control is a
    * multiline area.
    */
   public Component getPeer()
   {
      if (multiline && (scrollPane != null))
         return scrollPane;
      return peer;
   }
   
   /**
    * Focus always goes to the text component itself, never to its scroll pane.
    */
   public Component getFocusPeer()
   {
      return peer;
   }
   
   /**
    * A read-only control never takes focus, whatever the superclass allows.
    */
   public boolean isFocusable(boolean focusTraversal)
   {
      return editable && super.isFocusable(focusTraversal);
   }
   
   /**
    * Replays buffered keystrokes into the peer at the selection. In a text area, Enter is turned
    * into a '\n' character (VK_ENTER equals '\n'), and remaining buffered events are processed
    * right away. Enter in a single-line control and Tab move focus and return true; otherwise the
    * result is true only when there was no terminating key.
    */
   public boolean acceptTypeAhead(ESystem.TypeAheadItem taItem)
   {
      StringBuilder key = taItem.chars;
      int kc = taItem.termChar;
      boolean isCr = (kc == KeyEvent.VK_ENTER);
      boolean pendingEvents = false;
      if (isCr && multiline)
      {
         if (key == null)
            key = new StringBuilder();
         key.append((char)KeyEvent.VK_ENTER);
         kc = 0;
         isCr = false;
         pendingEvents = true;
      }
      if (key != null)
         ((JTextComponent)peer).replaceSelection(key.toString());
      if (isCr)
      {
         EDialog ed = getDialog();
         // Have we a closing condition for the dialog? 
         if ((ed == null) || (ed.getCr() == 0))
         {
            typeAheadNextFocus();
            return true;
         }
      }
      else if (kc == KeyEvent.VK_TAB)
      {
         typeAheadNextFocus();
         return true;
      }
      if (pendingEvents)
         ESystem.typeAhead.processPendingEvents(this);
      
      return (kc == 0);
   }
   
   /**
    * dragContent holds the selected text at drag start and feeds the dragcontent attribute. dropCx
    * and dropCy hold the last drop position as column and row, -1 before any drop. The two
    * selection fields keep the selection for restoring after the drag.
    */
   private String dragContent = null;
   private int dropCx = -1;
   private int dropCy = -1;
   private int dragSaveSelectionStart = 0;
   private int dragSaveSelectionEnd = 0;

   /**
    * These ids index the switch statements of both attribute methods, so each must stay unique.
    */
   private static final int LENGTH_ATTR_ID = 0;
   private static final int CONTENT_ATTR_ID = 1;
   private static final int LINE_ATTR_ID = 2;
   private static final int EDITABLE_ATTR_ID = 3;
   private static final int MULTILINE_ATTR_ID = 4;
   private static final int BORDER_ATTR_ID = 5;
   private static final int TITLE_ATTR_ID = 6;
   private static final int HSB_ATTR_ID = 7;
   private static final int VSB_ATTR_ID = 8;
   private static final int MAXCHARS_ATTR_ID = 9;
   private static final int MAXLINES_ATTR_ID = 10;
   private static final int VHEIGHT_ATTR_ID = 11;
   private static final int VWIDTH_ATTR_ID = 12;
   private static final int CX_ATTR_ID = 13;
   private static final int CY_ATTR_ID = 14;
   private static final int CLEAR_ATTR_ID = 15;
   private static final int ADD_ATTR_ID = 16;
   private static final int INS_ATTR_ID = 17;
   private static final int DELLN_ATTR_ID = 18;
   private static final int ISPASSWORD_ATTR_ID = 19;
   private static final int ALIGN_ATTR_ID = 20;
   private static final int FITFONT_ATTR_ID = 21;
   private static final int LINEWRAP_ATTR_ID = 22;
   private static final int WRAPMODE_ATTR_ID = 23;
   private static final int AUTOTAB_ATTR_ID = 24;
   private static final int DRAG_CONTENT_ATTR_ID = 25;
   private static final int DROP_CX_ATTR_ID = 26;
   private static final int DROP_CY_ATTR_ID = 27;
   private static final int TC_RULE_ATTR_ID = 28;
   private static final int TC_DELAY_ATTR_ID = 29;
   private static final int TC_MINCHARS_ATTR_ID = 30;

   private static final String DRAG_CONTENT_ATTR_NAME = "dragcontent";
   private static final String DROP_CX_ATTR_NAME = "dropcx";
   private static final String DROP_CY_ATTR_NAME = "dropcy";
   
   /**
    * Maps protocol attribute names to ids for both attribute methods; line_buf is an alias for
    * content.
    */
   private static HashMap attributeList = new HashMap();
   static 
   {
      attributeList.put(LENGTH_ATTR_NAME, new Integer(LENGTH_ATTR_ID));
      attributeList.put(CONTENT_ATTR_NAME, new Integer(CONTENT_ATTR_ID));
      attributeList.put(LINE_BUF_ATTR_NAME, new Integer(CONTENT_ATTR_ID));
      attributeList.put(LINE_ATTR_NAME, new Integer(LINE_ATTR_ID));
      attributeList.put(EDITABLE_ATTR_NAME, new Integer(EDITABLE_ATTR_ID));
      attributeList.put(MULTILINE_ATTR_NAME, new Integer(MULTILINE_ATTR_ID));
      attributeList.put(BORDER_ATTR_NAME, new Integer(BORDER_ATTR_ID));
      attributeList.put(TITLE_ATTR_NAME, new Integer(TITLE_ATTR_ID));
      attributeList.put(LENGTH_ATTR_NAME, new Integer(LENGTH_ATTR_ID));
      attributeList.put(HSB_ATTR_NAME, new Integer(HSB_ATTR_ID));
      attributeList.put(VSB_ATTR_NAME, new Integer(VSB_ATTR_ID));
      attributeList.put(MAXCHARS_ATTR_NAME, new Integer(MAXCHARS_ATTR_ID));
      attributeList.put(MAXLINES_ATTR_NAME, new Integer(MAXLINES_ATTR_ID));
      attributeList.put(VHEIGHT_ATTR_NAME, new Integer(VHEIGHT_ATTR_ID));
      attributeList.put(VWIDTH_ATTR_NAME, new Integer(VWIDTH_ATTR_ID));
      attributeList.put(CX_ATTR_NAME, new Integer(CX_ATTR_ID));
      attributeList.put(CY_ATTR_NAME, new Integer(CY_ATTR_ID));
      attributeList.put(CLEAR_ATTR_NAME, new Integer(CLEAR_ATTR_ID));
      attributeList.put(ADD_ATTR_NAME, new Integer(ADD_ATTR_ID));
      attributeList.put(INS_ATTR_NAME, new Integer(INS_ATTR_ID));
      attributeList.put(DELLN_ATTR_NAME, new Integer(DELLN_ATTR_ID));
      attributeList.put(ISPASSWORD_ATTR_NAME, new Integer(ISPASSWORD_ATTR_ID));
      attributeList.put(ALIGN_ATTR_NAME, new Integer(ALIGN_ATTR_ID));
      attributeList.put(FITFONT_ATTR_NAME, new Integer(FITFONT_ATTR_ID));
      attributeList.put(LINEWRAP_ATTR_NAME, new Integer(LINEWRAP_ATTR_ID));
      attributeList.put(WRAPMODE_ATTR_NAME, new Integer(WRAPMODE_ATTR_ID));
      attributeList.put(AUTOTAB_ATTR_NAME, new Integer(AUTOTAB_ATTR_ID));
      attributeList.put(DRAG_CONTENT_ATTR_NAME, new Integer(DRAG_CONTENT_ATTR_ID));
      attributeList.put(DROP_CX_ATTR_NAME, new Integer(DROP_CX_ATTR_ID));
      attributeList.put(DROP_CY_ATTR_NAME, new Integer(DROP_CY_ATTR_ID));
      attributeList.put(TC_RULE_ATTR_NAME, new Integer(TC_RULE_ATTR_ID));
      attributeList.put(TC_DELAY_ATTR_NAME, new Integer(TC_DELAY_ATTR_ID));
      attributeList.put(TC_MINCHARS_ATTR_NAME, new Integer(TC_MINCHARS_ATTR_ID));
   }
   
   private final String getDragContent()
   {
      // Reports "" rather than null when no drag has recorded text.
      return ((dragContent != null) ? dragContent: "");
   }
   
   private final int getDropCx()
   {
      return dropCx;
   }
   
   private final int getDropCy()
   {
      return dropCy;
   }
   
   /**
    * Hooks the control into the framework's drag and drop. A drag records the selected text and
    * restores the original selection afterwards, and a drop stores its position as column and row.
    */
   private final class DragDrop
      implements DragDropHandler
   {
      DragDrop()
      {
      }
      
      public void enableDrag(boolean dragAllowed)
      {
         ((JTextComponent)getDragComponent()).setDragEnabled(dragAllowed);
      }
   
      public JComponent getDragComponent()
      {
         return (JComponent)peer;
      }
   
      public void beginDrag()
      {
         JTextComponent tc = (JTextComponent)peer;
         dragSaveSelectionStart = tc.getSelectionStart();
         dragSaveSelectionEnd = tc.getSelectionEnd();
      }
      
      public void dragStarting(InputEvent ev)
      {
         dragContent = ((JTextComponent)peer).getSelectedText();
      }
      
      public void dragFinished(int action)
      {
      }
      
      public void dragCanceled()
      {
         dragContent = null;
      }
   
      public void endDrag()
      {
         JTextComponent tc = (JTextComponent)peer;
         // Restores and scrolls to the selection only when the saved selection was not empty.
         if (dragSaveSelectionStart != dragSaveSelectionEnd)
         {
            tc.select(dragSaveSelectionStart, dragSaveSelectionEnd);
            try
            {
               // Any failure while computing the rectangles, including a BadLocationException or a
               // null view rectangle, is ignored, so only the scroll is skipped.
               tc.scrollRectToVisible(tc.modelToView(dragSaveSelectionStart).
                                          union(tc.modelToView(dragSaveSelectionEnd)));
            }
            catch (Throwable ignore) { }
         }
      }
   
      public boolean acceptDrop(TransferHandler.TransferSupport support)
      {
         return true;
      }
      
      /**
       * Converts the drop offset into a column and row. Example: "ab\ncde" with offset 5 skips the
       * first line (2 chars plus its newline), giving column 2 and row 1, the position of 'e'.
       */
      public boolean dropped(TransferHandler.TransferSupport support)
      {
         JTextComponent.DropLocation dl = (JTextComponent.DropLocation)support.getDropLocation();
         // The offset is treated as the column directly; a single-line control has no further
         // conversion.
         dropCx = dl.getIndex();
         dropCy = 0;
         if (multiline)
         {
            updateContent(null);
            int lastIdx = 0, idx;
            while ((idx = content.indexOf('\n', lastIdx)) >= 0)
            {
               int len = idx - lastIdx;
               if (len >= dropCx)
                  break;
               dropCx -= len + 1;
               ++dropCy;
               lastIdx = idx + 1;
            }
         }
         return true;
      }
   }
   
   public void enableDragDrop()
   {
      setDragDropHandler(new DragDrop());
   }
   
   class EJTextField extends EqTextField
   {
      // only forward events we want to be processed to the peer component
      public void processEvent(AWTEvent ev)
      {
         // ignoreEvent decides per event whether the Swing field sees it at all.
         if (! ignoreEvent(ev))
            super.processEvent(ev);
      }
   }
   
   class EJTextArea extends EqTextArea
   {
      // only forward events we want to be processed to the peer component
      public void processEvent(AWTEvent ev)
      {
         if (! ignoreEvent(ev))
            super.processEvent(ev);
      }
   }

   class EJPasswordField extends JPasswordField
   {
      // only forward events we want to be processed to the peer component
      public void processEvent(AWTEvent ev)
      {
         if (! ignoreEvent(ev))
            super.processEvent(ev);
      }
   }

   /**
    * Applies the control's maxchars and maxlines limits on every insertion, whether typed, pasted
    * or written by setText.
    */
   class EPlainDocument extends PlainDocument
   {
      private Point tmpPos = null;

      EPlainDocument() 
      {
      }
         
      /**
       * A null string goes straight to the superclass. For a field, maxchars below 1 means no
       * limit; otherwise the string is cut to the remaining room, and nothing is inserted when the
       * field is already full. Example: limit 5, 3 chars present, inserting "abcd" inserts "ab". A
       * text area applies the character limit first and then the line limit.
       */
      public void insertString(int offset, String str, AttributeSet a) 
         throws BadLocationException
      {
         if (str == null)
         {
            super.insertString(offset, str, a);
            return;
         }
         int len = maxchars, len2 = getLength(), len3 = str.length();
         JTextComponent tc = (JTextComponent)peer;
         if (tc instanceof JTextArea)
         {
            // max is true when the possibly shortened string may be inserted. It stays false when
            // the area already holds maxchars characters, and then nothing is inserted.
            boolean max = false;
            if ((len >= 1) && (len < len2 + len3))
            {
               // cut the string to the remaining number of chars
               if (len > len2)
               {
                  str = str.substring(0, len - len2);
                  len3 = len - len2;
                  max = true;
               }
            }
            else
               max = true;
            if (max)
            {
               // len is reused as the remaining line budget from here on.
               len = maxlines;
               if (len < 1)
               {
                  super.insertString(offset, str, a);
                  return;
               }
               boolean wrapDone = false;
               wrap:
               if (lineWrapHard)
               {
                  JTextArea ta = (JTextArea)tc;
                  if (ta.getLineWrap())
                  {
                     // compute the newlines per shaped size
                     Rectangle r = ta.getBounds();
                     Insets insets = ta.getInsets();
                     // Wrapping is simulated against the area's inner width, so a zero or negative
                     // width falls back to counting real newlines.
                     int width = r.width - insets.left - insets.right;
                     if (width > 0)
                     {
                        Font f = ta.getFont();
                        if (f != null)
                        {
                           FontMetrics metrics = ta.getFontMetrics(f);
                           if (metrics != null) 
                           {
                              // get the shaper from the UI
                              View v = ta.getUI().getRootView(ta);
                              // The area's first child view acts as the TabExpander passed to the
                              // Swing Utilities text measuring calls.
                              if ((v != null) && (v.getViewCount() != 0) && ((v = v.getView(0)) instanceof TabExpander))
                              {
                                 TabExpander tabExpander = (TabExpander)v;
                                 Rectangle rect;
                                 try
                                 {
                                    rect = tc.modelToView(0);
                                    if (rect.isEmpty())
                                       break wrap;
                                 }
                                 catch (BadLocationException ex)
                                 {
                                    break wrap;
                                 }
                                 wrapDone = true;
                                 int lineBegin = 0, lastLineBegin = 0;
                                 int yPos = rect.y;
                                 // insertIn is true when the text goes before the end of the
                                 // document, so the existing text behind the offset has to fit as
                                 // well.
                                 boolean insertIn = (offset < len2);
                                 lines:
                                 while (true)
                                 {
                                    // lastLineBegin tracks the start of the current logical line,
                                    // after the last real newline, which is passed as the start
                                    // offset for tab expansion.
                                    if ((lineBegin > 0) && getText(lineBegin - 1, 1).equals("\n"))
                                       lastLineBegin = lineBegin;
                                    yPos += rect.height;
                                    if (tmpPos == null)
                                       tmpPos = new Point(rect.x, yPos);
                                    else
                                    {
                                       tmpPos.x = rect.x;
                                       tmpPos.y = yPos;
                                    }
                                    int lineEnd = tc.viewToModel(tmpPos);
                                    if (lineEnd < 0)
                                    {
                                       super.insertString(offset, str, a);
                                       return;
                                    }
                                    // Stops at the visual line holding the insertion point: the
                                    // line the offset falls in, or the last line when appending,
                                    // or wherever the probes stop advancing.
                                    if ((lineEnd == lineBegin) || (insertIn ? (offset < lineEnd) : (lineEnd >= len2)))
                                    {
                                       // copy the text behind the insertion point to a temporary buffer
                                       char restBuf[] = null;
                                       int restLen = 0;
                                       if (insertIn)
                                       {
                                          restBuf = getText(offset, len2 - offset).toCharArray();
                                          restLen = len2 - offset;
                                       }
                                       else if ((len2 > 0) && getText(len2 - 1, 1).equals("\n"))
                                       {
                                          if (--len < 1)
                                             return;
                                          lastLineBegin = lineBegin = len2;
                                       }
                                       // copy the current first line to a temporary buffer
                                       char strBuf[] = null;
                                       int strLen = 0;
                                       if (offset > lineBegin)
                                       {
                                          strBuf = getText(lineBegin, offset - lineBegin).toCharArray();
                                          strLen = offset - lineBegin;
                                       }
                                       char tmpBuf[] = null;
                                       char strCopy[] = str.toCharArray();
                                       // strToIns is the number of leading chars of str tried in
                                       // this attempt; each overflow tries one char fewer.
                                       int strToIns = len3;
                                       // choose wrapping algorithm
                                       boolean wordWrap = ta.getWrapStyleWord();
                                       Segment lineBuffer = null;
                                       // shorten the inserted string until the lines fit
                                       while (true)
                                       {
                                          // numLines starts each attempt at the budget left for
                                          // the insertion line and all lines after it.
                                          int numLines = len;
                                          int newLen = strLen + strToIns + restLen;
                                          if (tmpBuf == null)
                                          {
                                             // tmpBuf is allocated once for the longest attempt.
                                             // Later, shorter attempts keep the prefix and the
                                             // inserted chars in place and only copy restBuf to
                                             // its new, earlier position.
                                             tmpBuf = new char[newLen + 1];
                                             if (strBuf != null)
                                                System.arraycopy(strBuf, 0, tmpBuf, 0, strLen);
                                             System.arraycopy(strCopy, 0, tmpBuf, strLen, strToIns);
                                          }
                                          if (restBuf != null)
                                             System.arraycopy(restBuf, 0, tmpBuf, strLen + strToIns, restLen);
                                          // A sentinel newline is placed at tmpBuf[newLen] unless
                                          // the text already ends with one, so the line scan
                                          // always ends on a newline; the extra slot exists
                                          // because the buffer holds newLen + 1 chars.
                                          if ((newLen == 0) || (tmpBuf[newLen - 1] != '\n'))
                                             tmpBuf[newLen] = '\n';
                                          boolean overflow = false;
                                          if (lineBuffer != null)
                                             lineBuffer.offset = 0;
                                          int p0 = 0;
                                          while (true)
                                          {
                                             int pos;
                                             for (pos = p0; (pos < newLen) && (tmpBuf[pos] != '\n'); ++pos) {}
                                             if (pos > p0)
                                             {
                                                if (lineBuffer == null)
                                                   lineBuffer = new Segment(tmpBuf, 0, 0);
                                                else if (lineBuffer.offset == 0)
                                                   lineBuffer.array = tmpBuf;
                                                lineBuffer.offset = p0;
                                                // count includes the terminating newline, so the
                                                // break calls below see the whole logical line.
                                                lineBuffer.count = pos - p0 + 1;
                                                // Each pass takes the chars that fit on one visual
                                                // line and charges one line of budget, until only
                                                // the newline is left.
                                                while (lineBuffer.count > 1)
                                                {
                                                   int period;
                                                   if (wordWrap)
                                                   {
                                                      // Word wrap: starts from Swing's break location and
                                                      // moves the break left while the chars still exceed
                                                      // the width.
                                                      for (period = Utilities.getBreakLocation(lineBuffer, metrics, 0, width, tabExpander, lastLineBegin + p0);
                                                            (period > 0) && (metrics.charsWidth(tmpBuf, lineBuffer.offset, period) > width); --period) {}
                                                   }
                                                   else
                                                   {
                                                      // Char wrap: takes the tabbed text offset that fits
                                                      // the width, then backs off while one more char
                                                      // would be too wide.
                                                      period = Utilities.getTabbedTextOffset(lineBuffer, metrics, 0, width, tabExpander, lastLineBegin + p0, false);
                                                      if (period < lineBuffer.count)
                                                      {
                                                         while ((period > 0) && (metrics.charsWidth(tmpBuf, lineBuffer.offset, period + 1) > width))
                                                            --period;
                                                      }
                                                   }
                                                   // Running out of line budget marks the whole attempt
                                                   // as overflowing.
                                                   if (--numLines < 0)
                                                   {
                                                      overflow = true;
                                                      break;
                                                   }
                                                   lineBuffer.offset += period;
                                                   lineBuffer.count -= period;
                                                }
                                             }
                                             else if (--numLines < 0)
                                                overflow = true;
                                             if (overflow || (pos >= newLen))
                                                break;
                                             p0 = pos + 1;
                                          }
                                          if (overflow)
                                          {
                                             // Retries with one char fewer; when even a single
                                             // char overflows, nothing is inserted.
                                             if (strToIns > 1)
                                             {
                                                --strToIns;
                                                continue;
                                             }
                                             return;
                                          }
                                          // Only the leading part that fits is inserted.
                                          if (strToIns < len3)
                                          {
                                             super.insertString(offset, String.copyValueOf(strCopy, 0, strToIns), a);
                                             return;
                                          }
                                          // The whole string fits, so the search ends and the full
                                          // insert happens at the end of the method.
                                          break lines;
                                       }
                                    }
                                    // Each visual line before the insertion line uses one line of
                                    // budget; with none left, the insert is dropped.
                                    if (len-- < 1)
                                       return;
                                    lineBegin = lineEnd;
                                 }
                              }
                           }
                        }
                     }
                  }
               }
               // Without a usable wrap simulation only real newlines count. Each newline in the
               // document uses one line of budget, and the inserted text is cut before the newline
               // that would exceed the limit. Example: maxlines 3 with "a\nb" leaves 2; inserting
               // "c\nd\ne" inserts only "c\nd".
               if (! wrapDone)
               {
                  int begin = 0, end;
                  String tmp = getText(0, len2);
                  while ((end = tmp.indexOf('\n', begin)) >= 0)
                  {
                     if (--len < 1)
                        return;
                     begin = end + 1;
                  }
                  // Check newlines of inserted string
                  // and abort if no further line can be added
                  begin = 0; 
                  while ((end = str.indexOf('\n', begin)) >= 0)
                  {
                     if (--len < 1)
                     {
                        super.insertString(offset, str.substring(0, end), a);
                        return;
                     }
                     begin = end + 1;
                  }
               }
               super.insertString(offset, str, a);
            }
         }
         else if ((len < 1) || (len >= len2 + len3))
            super.insertString(offset, str, a);
         else if (len > len2)
            super.insertString(offset, str.substring(0, len - len2), a);
      }
   }
}
