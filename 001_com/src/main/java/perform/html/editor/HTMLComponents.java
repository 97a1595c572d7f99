package perform.html.editor;

import com.caldadex.services.jdlg.controls.PExtendedGridLayout;
import com.caldadex.services.tools.pkg;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.HTMLEditorKit.ParserCallback;
import javax.swing.text.html.HTMLWriter;
import javax.swing.text.html.InlineView;
import javax.swing.text.html.ParagraphView;
import javax.swing.text.html.StyleSheet;
import javax.swing.undo.UndoableEdit;

import perform.PColorUtils;
import perform.PComponentUtils;
import perform.POptionPane;
import perform.PPopupUnits;
import perform.PString;
import perform.PTextUtils;
import perform.PerformUtilities;
import perform.datatransfer.PTransferUtils;

/**
 * Serves only as a namespace for the static nested classes below; an instance carries no state.
 */
public class HTMLComponents {

    public HTMLComponents() {
	}// end_HTMLComponents
	
//
//
//************************************
// EditorButton
//************************************
//
public static class EditorButton extends JButton {
	
	/**
	 * Leaves the text that the no-argument constructor set alone until init clears it, so the
	 * button shows only an icon.
	 */
	public EditorButton() {
		init();
	}// end_EditorButton
	
	public EditorButton(Action action) {
		super(action);
		init();
	}
	
	/**
	 * Clearing the text after super(action) removes the name taken from the Action, leaving only
	 * its icon. Refusing focus requests keeps keyboard focus in the edited component when the
	 * button is clicked.
	 */
	public void init() {
		setRequestFocusEnabled(false);
		setText(null);
	}// end_init
	
	/**
	 * Returning false also keeps focus traversal from stopping on the button, which adds to
	 * setRequestFocusEnabled(false) in init.
	 */
	public boolean isFocusable() {
		return false;
	}// end_isFocusable
	
}// end_EditorButton
//
//
//
//************************************
// EditorToggleButton
//************************************
//
public static class EditorToggleButton extends JToggleButton {
	
	public EditorToggleButton() {
		init();
	}// end_EditorToggleButton
	
	public EditorToggleButton(Action action) {
		super(action);
		init();
	}
	
	/**
	 * Gives the same treatment as EditorButton.init: only the icon shows, and clicking never takes
	 * focus from the editing pane.
	 */
	public void init() {
		setRequestFocusEnabled(false);
		setText(null);
	}// end_init
	
	public boolean isFocusable() {
		return false;
	}// end_isFocusable
	
}// end_EditorToggleButton
//
//
//
//************************************
// TextPane
//************************************
//
public static class TextPane extends JTextPane implements POptionPane.SearchComponent {
	
	/**
	 * Owning editor; the deferred key handlers use it to refresh the pane, to repaint and to
	 * insert a non-breaking space.
	 */
	private HTMLEditor htmlEditor = null;
	
	/**
	 * Null means no search is set; showSearchDialog then forces the dialog open.
	 */
	protected String searchString = null;
	protected boolean searchCaseSensitive = false;
	/**
	 * Takes 0 for plain text, 1 when a trailing star was stripped and 2 when a leading star was
	 * stripped; it is passed unchanged to PTextUtils.search.
	 */
	private int searchMode = 0;
	
	/**
	 * Each flag is raised when a KEY_PRESSED event for its key is consumed, so the KEY_TYPED and
	 * KEY_RELEASED events that follow are swallowed too; each flag is cleared only by the release
	 * of its own key.
	 */
	private boolean consumeBackspace = false;
	private boolean consumeReturn = false;
	private boolean consumeDelete = false;
	private boolean consumeTab = false;
	private boolean consumeSpace = false;
	
	/**
	 * Tab adds this step to the margin of the caret paragraph and Shift+Tab subtracts it. With a
	 * space 7 pixels wide it is 28.
	 */
	private float defaultIndent = 0;
	
	public TextPane(HTMLEditor htmlEditor) {
		this.htmlEditor = htmlEditor;
		// default indentation for text
		defaultIndent = getFontMetrics(getFont()).charWidth(' ') * 4;
		// The matching delTransferHandler call is made in finalize.
		PTransferUtils.setTextTransferHandler(this);
	}// end_TextPane
	//
	// search settings
	public void setSearchString(String searchString, boolean searchCaseSensitive) {
		// The case flag is stored first, so it is kept even when an empty or null string clears
		// the search. Only one star is stripped and the trailing check comes first, so '*ab*'
		// becomes '*ab' in mode 1; a lone '*' is kept as literal text in mode 0.
		this.searchCaseSensitive = searchCaseSensitive;
		if(searchString == null || searchString.length() == 0) {
			this.searchString = null;
			return;
		}
		if(searchString.endsWith("*")) {
			if(searchString.length() > 1) {
				searchMode = 1;
				this.searchString = searchString.substring(0, searchString.length() - 1);
			} else {
				searchMode = 0;
				this.searchString = searchString;
			}
		} else if(searchString.startsWith("*")) {
			// Example: '*end' stores 'end' with mode 2, and 'start*' stores 'start' with mode 1.
			searchMode = 2;
			this.searchString = searchString.substring(1);
		} else {
			searchMode = 0;
			this.searchString = searchString;
		}
	}// end_setSearchString
	/**
	 * Catching Throwable means a failed search never reaches the caller; the pane is left as
	 * PTextUtils left it.
	 */
	public void search() {
		try {
			PTextUtils.search(this, searchString, searchCaseSensitive, searchMode);
		} catch (Throwable ex) {
			return;
		}
	}// end_search
	/**
	 * Opens the dialog when no string is stored or when forceDialog is set. values[0] is the text
	 * and values[1] a Boolean case flag; a null result means the dialog was cancelled and returns
	 * false. With a stored string and no force it returns true, so the caller repeats the last
	 * search. A bad cast or any other exception gives false.
	 */
	public boolean showSearchDialog(boolean forceDialog) {
	    try {
	        if(searchString == null || forceDialog) {
				Object[] values = POptionPane.showSearchDialog(this);
				if(values != null) {
					setSearchString((String) values[0], ((Boolean) values[1]).booleanValue());
					return true;
				}
				return false;
			}
			if(searchString == null) return false;
			return true;
		} catch (Exception ex) {
			return false;
		}
	}
	//
	//
	// catching backspace and return
	@Override
	protected void processKeyEvent(KeyEvent e) {
		// Decisions are made only on KEY_PRESSED. Whenever a press is consumed, a flag makes the
		// matching typed and released events disappear as well, so JTextPane never runs its
		// default action for that keystroke. Edits that change the element tree are queued with
		// invokeLater, so they run after this event has been handled completely.
		if(e.getID() == KeyEvent.KEY_PRESSED) {
			// catching Return event
			if(e.getKeyChar() == '\n' && (e.getModifiers() == 0 || e.getModifiers() == KeyEvent.CTRL_MASK)) {
				// Handles Return with no modifier or with Ctrl only. The paragraph at the caret is
				// the starting point for every list, paragraph and cell check.
				Element retPar = ((DefaultStyledDocument) getDocument()).getParagraphElement(getCaretPosition());
				// The flag is true only for Ctrl+Return. checkInsertList then leaves list items
				// aside and adds a paragraph or a list item after the enclosing block; plain
				// Return inside an li asks for a new empty li.
				Object[] retValue = checkInsertList(retPar, e.getModifiers() == KeyEvent.CTRL_MASK);
				if(retValue != null) {
					// transfer text styles for the new paragraphs
					final SimpleAttributeSet tempSet = HTMLUtilities.transferFormatStep1(this);
					// The cast needs the pane to be installed with PHTMLEditorKit, because
					// insertIntoTag exists only there.
					final PHTMLEditorKit kit = (PHTMLEditorKit) getEditorKit();
					// Reads the six slots built by checkInsertList: the element to insert into
					// (null lets insertIntoTag search by the parent tag), the original li (set
					// only for plain Return in a list), the HTML fragment, the parent tag, the tag
					// that starts the insertion, and the end offset minus one of the block.
					final Element retEl1 = (Element) retValue[0];
					final Element retEl2 = (Element) retValue[1];
					final String html = (String) retValue[2];
					final HTML.Tag parTag = (HTML.Tag) retValue[3];
					final HTML.Tag addTag = (HTML.Tag) retValue[4];
					final int elEnd = ((Integer) retValue[5]).intValue();
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							try {
								int newCarPos = -1;
								// Inserts the fragment at the end offset of the block; with retEl1
								// null the target is the deepest element on the path to that
								// offset that carries parTag.
								kit.insertIntoTag(TextPane.this, htmlEditor.document, retEl1, elEnd, html, parTag, addTag);
								// remove a surplus empty paragraph behind the new element
								if(retEl2 != null) {
									// Offsets at or before this end offset belong to the original
									// item, so only empty siblings after it are counted below.
									int lastOffset = retEl2.getEndOffset() - 1;
									Element lastEl = null;
									String txt = null;
									int count = 0;
									int max = retEl2.getParentElement().getElementCount();
									// Counts the empty siblings that lie after the original item.
									// The first becomes the caret target; a second one that is not
									// the last child is taken as surplus. Example: children [A
									// (original), new empty, extra empty, B] put the caret at the
									// start of the new item and remove the extra one.
									for(int i = 0; i < max; i++) {
										Element el = retEl2.getParentElement().getElement(i);
										int offset = el.getEndOffset() - 1;
										txt = HTMLUtilities.getContentOfElement(htmlEditor.document, el);
										if((txt != null && txt.length() == 0) && offset > lastOffset) count++;
										if(count == 1 && newCarPos < 0) newCarPos = el.getStartOffset();
										else if(i < max - 1 && count > 1) {
											lastEl = el;
											break;
										}
									}
									// update HTML document
									if(lastEl != null) {
										// The removal happens before the refresh, so the rebuilt
										// view no longer shows the surplus item.
										HTMLUtilities.removeElement(htmlEditor.document, lastEl);
									}
								}
								// refresh full pane
								htmlEditor.refreshHtmlPane();
								// reset caret position
								if(newCarPos >= 0) {
									// Runs after the refresh, and the offset was taken from
									// elements before that, so it points to the start of the first
									// empty item after the original.
									setCaretPosition(newCarPos);
								}
								// retransfer styles
								HTMLUtilities.transferFormatStep2(TextPane.this, tempSet);
							} catch (Throwable ex) {
								if(pkg.trace) pkg.getTracer().write("HTMLComponents.TextPane", "processKeyEvent", ex.toString());
							}
						}
					});
					// Consumed so JTextPane does not also split the paragraph; consumeReturn then
					// swallows the typed and released events of this Return.
					e.consume();
					consumeReturn = true;
					return;
				// correct empty paragraphs
				} else if(e.getModifiers() == 0) {
					// Applies only to a plain Return that checkInsertList did not claim. An empty
					// or blank paragraph first gets a non-breaking space, and then the event still
					// falls through to the default Return handling.
					String txt = HTMLUtilities.getContentOfElement((DefaultStyledDocument) getDocument(), retPar);
					if(txt == null || txt.trim().length() == 0) {
						HTMLUtilities.insertHtmlText((HTMLDocument) getDocument(), retPar, "&nbsp;", 2);
					}
				}
			// catching Backspace only on Keypress
			} else if(e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
				// Backspace first looks for a list item or a whole list to remove. Only when there
				// is none does it look for an empty paragraph, whose caret target is the last
				// position of the element before it.
				Element retPar = ((DefaultStyledDocument) getDocument()).getParagraphElement(getCaretPosition());
				Element removeEl = checkRemoveList(retPar);
				int newCarPos = -1;
				if(removeEl == null) {
					removeEl = checkRemoveP(retPar);
					if(removeEl != null) {
						Element prev = HTMLUtilities.getElementBefore(removeEl);
						if(prev != null) {
							newCarPos = prev.getEndOffset() - 1;
						}
					}
					// Runs even when checkRemoveP found a paragraph and takes priority over it: in
					// an empty single-child table cell, or with the caret at the start of such a
					// cell, the key is swallowed and nothing is removed.
					if(checkConsumeRemoveTD(retPar)) {
						consumeBackspace = true;
						e.consume();
						return;
					}
				} else {
					// For a removed list item the caret goes to the end of the previous item's
					// content, or stays put (-1) for the first item or a whole list.
					newCarPos = checkSetNewListCaretPosition(removeEl);
				}
				// Copied into final locals for the queued task. When nothing qualifies for
				// removal, the event falls through to the default Backspace handling.
				final Element fRemEl = removeEl;
				final int fNewCarPos = newCarPos;
				if(fRemEl != null) {
					SwingUtilities.invokeLater(new Runnable() {
				        public void run() {
				            try {
				                // The caret offset was computed from an element before the removed
				                // one, so it keeps its meaning after the removal. Errors in the
				                // queued task are ignored.
				                HTMLUtilities.removeElement((HTMLDocument) getDocument(), fRemEl);
				                htmlEditor.refreshHtmlPane2();
								htmlEditor.repaint();
								if(fNewCarPos >= 0) setCaretPosition(fNewCarPos);
				            } catch (Exception ex) {}
						}
					});
					e.consume();
					consumeBackspace = true;
					return;
				}
			// catching Delete only on Keypress
			} else if(e.getKeyCode() == KeyEvent.VK_DELETE) {
				// Delete with the caret on the last position of a table cell is swallowed, so the
				// default delete does not run at the end of a cell.
				Element retPar = ((DefaultStyledDocument) getDocument()).getParagraphElement(getCaretPosition());
				if(checkConsumeDelete(retPar)) {
					consumeDelete = true;
					e.consume();
					return;
				}
			} else if(e.getKeyChar() == '\t' && (e.getModifiers() == 0 || e.getModifiers() == KeyEvent.SHIFT_MASK)) {
				// Tab indents and Shift+Tab outdents the caret paragraph. The index of the body
				// child under the caret is recorded now, and the element is looked up again by
				// that index after the refresh, instead of holding an element reference across it.
				final boolean isShiftMask = e.getModifiers() == KeyEvent.SHIFT_MASK;
				int curPos = getCaretPosition();
				final int elIdx = HTMLUtilities.getBodyElement((HTMLDocument) getDocument()).getElementIndex(curPos);
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						try {
							setParagraphIndentation(isShiftMask);
							htmlEditor.refreshHtmlPane();
							Element el = HTMLUtilities.getBodyElement((HTMLDocument) getDocument()).getElement(elIdx);
							// Puts the caret at the start of the block at the recorded index; an
							// index that is no longer valid throws and is ignored.
							setCaretPosition(el.getStartOffset());
						} catch (Exception ex) {}
					}
				});
				consumeTab = true;
				e.consume();
				return;
			} else if(e.getKeyChar() == ' ' && e.getModifiers() == KeyEvent.SHIFT_MASK) {
				// The Shift+Space press is swallowed here; the release branch below inserts a
				// non-breaking space in its place.
				consumeSpace = true;
				e.consume();
			}
		// after consuming KEY_PRESSED consume KEY_RELEASED and KEY_TYPED
		} else if(consumeReturn || consumeBackspace || consumeDelete || consumeTab || consumeSpace) {
			// While any flag is up, every later event is swallowed, including events of other
			// keys, until the release that clears the flag.
			e.consume();
			if(e.getID() == KeyEvent.KEY_RELEASED) {
				// Each flag is cleared on the release of the key that raised it; the Tab release
				// must carry the same modifiers as the press did.
				if(e.getKeyCode() == KeyEvent.VK_BACK_SPACE) consumeBackspace = false;
				else if(e.getKeyChar() == '\n') consumeReturn = false;
				else if(e.getKeyCode() == KeyEvent.VK_DELETE) consumeDelete = false;
				else if(e.getKeyChar() == '\t' && (e.getModifiers() == 0 || e.getModifiers() == KeyEvent.SHIFT_MASK)) {
					consumeTab = false;
				} else if(consumeSpace && e.getKeyCode() == KeyEvent.VK_SPACE) {
					consumeSpace = false;
					// The space is inserted on release, after the typed event of the same key was
					// swallowed, so one U+00A0 character replaces the ordinary space.
					htmlEditor.insertCharacter(Character.toString('\u00A0'));
				}
			}
			return;
		}
		super.processKeyEvent(e);
	}// end_processKeyEvent
	//
	// check removal of list elements
	protected Element checkRemoveList(Element el) {
		// Climbs from the caret paragraph to the nearest ol or ul and remembers the last li passed
		// on the way. Removal applies when the paragraph's first content element is empty or the
		// caret is at the paragraph's start. The whole list is returned when it has one child,
		// otherwise the li. It returns null without a list ancestor, when neither condition holds,
		// or on any exception.
		Element retValue = null;
		try {
			Element testEl = el, oldEl = null;
			do {
				String tag = testEl.getName().toLowerCase();
				if(tag.equals("li")) oldEl = testEl;
				if(tag.equals("ol") || tag.equals("ul")) {
					String temp = null;
					Element[] elements = HTMLUtilities.getContentElement(el);
					if(elements.length > 0) {
					    temp = HTMLUtilities.getContentOfElement((HTMLDocument) getDocument(), elements[0]);
					} else {
					    temp = HTMLUtilities.getContentOfElement((HTMLDocument) getDocument(), el);
				    }
					int carPos = getCaretPosition();
					int offset = el.getStartOffset();
					// Example: a caret at the very start of a non-empty item in a three-item list
					// returns that li; the same caret in a one-item list returns the list.
					if(temp != null && (temp.length() == 0  || carPos == offset)) {
						// check if this is the only list element; if so delete whole list
						if(testEl.getElementCount() == 1) retValue = testEl;
						else retValue = oldEl;
					}
					break;
				}
			} while ((testEl = testEl.getParentElement()) != null);
		} catch (Exception ex) {
			if(pkg.trace) pkg.getTracer().write("HTMLComponents.TextPane", "checkRemoveList", ex.toString());
		}
		return retValue;
	}// end_checkRemoveList
	//
	// check removal of paragraphs
	protected Element checkRemoveP(Element el) {
		// An empty p, implied paragraph or br can be removed when some element comes before it, or
		// when it is a margin-left paragraph even at the top. The tag name is compared as given,
		// without lower-casing.
		Element retValue = null;
		try {
			String tag = el.getName();
			if(tag.equals("p-implied") || tag.equals("p") || tag.equals("br")) {
				String temp = null;
				Element[] elements = HTMLUtilities.getContentElement(el);
				if(elements.length > 0) {
					temp = HTMLUtilities.getContentOfElement((HTMLDocument) getDocument(), elements[0]);
				} else {
					temp = HTMLUtilities.getContentOfElement((HTMLDocument) getDocument(), el);
				}
				// Emptiness is judged on the first content element when there is one, otherwise on
				// the paragraph itself; a null content counts as empty here.
				if(temp == null || temp.length() == 0) {
					if(HTMLUtilities.getElementBefore(el) != null) {
						retValue = el;
					} else if(isTextIndentParagraph(el)) {
						retValue = el; 
					}
				}
			}
			// A candidate anywhere inside an ol or ul is dropped, because list items are handled
			// by checkRemoveList.
			if(retValue != null) {
				Element testEl = el;
				do {
					String tag2 = testEl.getName().toLowerCase();
					if(tag2.equals("ol") || tag2.equals("ul")) {
						retValue = null;
						break;
					}
				} while ((testEl = testEl.getParentElement()) != null);
			}
		} catch (Exception ex) {
			if(pkg.trace) pkg.getTracer().write("HTMLComponents.TextPane", "checkRemoveP", ex.toString());
		}
		return retValue;
	}// end_checkRemoveP
	//
	// check if BackSpace shall be consumed
	protected boolean checkConsumeRemoveTD(Element el) {
		// Finds the enclosing td. The key is swallowed when the cell has fewer than two children
		// and its first content is empty or the caret sits at the cell's start offset. Example: a
		// cell holding one paragraph 'abc' returns true with the caret before 'a' and false with
		// it after 'a'. Outside a table the result is false.
		boolean retValue = false;
		try {
			Element parEl = el.getParentElement();
			while(parEl != null && !parEl.getName().equals("td")) parEl = parEl.getParentElement();
			if(parEl != null) {
				String temp = null;
				Element[] elements = HTMLUtilities.getContentElement(parEl);
				if(elements.length > 0) {
				    temp = HTMLUtilities.getContentOfElement((HTMLDocument) getDocument(), elements[0]);
				} else {
				    temp = HTMLUtilities.getContentOfElement((HTMLDocument) getDocument(), el);
				}
				int carPos = getCaretPosition();
				int offset = parEl.getStartOffset();
				retValue = temp != null && parEl.getElementCount() < 2 && (temp.length() == 0  || carPos == offset);
			}
		} catch (Exception ex) {
			if(pkg.trace) pkg.getTracer().write("HTMLComponents.TextPane", "consumeRemoveTD", ex.toString());
		}
		return retValue;
	}// end_checkRemoveTD
	//
	// check if Delete shall be consumed
	protected boolean checkConsumeDelete(Element el) {
		// True when the caret is on the last character position of the cell's final child, which
		// is one before that child's end offset. Example: a last paragraph covering offsets 10 to
		// 15 needs the caret at 14. A cell with no children is measured by its own end offset.
		// Outside a table the result is false.
		boolean retValue = false;
		try {
			Element parEl = el.getParentElement();
			while(parEl != null && !parEl.getName().equals("td")) parEl = parEl.getParentElement();
			if(parEl != null) {
				Element lastEl = null;
				int max = parEl.getElementCount();
				if(max > 0) lastEl = parEl.getElement(max - 1);
				else lastEl = parEl;
				int carPos = getCaretPosition();
				int offset = lastEl.getEndOffset() - 1;
				retValue = (carPos == offset);
			}
		} catch (Exception ex) {
			if(pkg.trace) pkg.getTracer().write("HTMLComponents.TextPane", "checkConsumeDelete", ex.toString());
		}
		return retValue;
	}// end_checkConsumeDelete	
	//
	// check keyRETURN on list elements
	protected Object[] checkInsertList(Element el, boolean shiftMask) {
		// Walks up from the caret paragraph and stops at the first element that decides the case.
		// Returns the six-slot array that processKeyEvent unpacks, or null when nothing matches,
		// so Return keeps its default behaviour. Any throwable is traced when tracing is on and
		// also yields null.
		Object[] retValue = null;
		try {
			Element testEl = el;
			do {
				String tag = testEl.getName().toLowerCase();
				// Without the flag, the first li found gets a new empty li after it; with the
				// flag, li elements are passed over.
				if(!shiftMask && tag.equals("li")) {
					Element parEl = testEl.getParentElement();
					HTML.Tag parHT = HTMLUtilities.getElementTag(parEl);
					int lastOffset = testEl.getEndOffset() - 1;
					// Slot 0 null makes insertIntoTag find the list by the parent tag; slot 1
					// names this item for the clean-up of surplus empty siblings.
					retValue = new Object[] { null, testEl, "<li></li>", parHT, HTML.Tag.LI, new Integer(lastOffset) };
					break;
				} else if(shiftMask && (tag.equals("ol") || tag.equals("ul") || tag.equals("p"))) {
					// A margin-left paragraph, or a block that is not directly inside an li, gets
					// a new paragraph after it inside its parent.
					if(tag.equals("p") && isTextIndentParagraph(testEl)) {
						Element parEl = testEl.getParentElement();
						HTML.Tag parHT = HTMLUtilities.getElementTag(parEl);
						int lastOffset = testEl.getEndOffset() - 1;
						retValue = new Object[] { null, null, "    <p>\n     \n    </p>", parHT, HTML.Tag.P, new Integer(lastOffset) };
					} else if(!testEl.getParentElement().getName().equalsIgnoreCase("li")) {
						Element parEl = testEl.getParentElement();
						HTML.Tag parHT = HTMLUtilities.getElementTag(parEl);
						int lastOffset = testEl.getEndOffset() - 1;
						retValue = new Object[] { null, null, "    <p>\n     \n    </p>", parHT, HTML.Tag.P, new Integer(lastOffset) };
					} else {
						// A block directly inside an li: the target is the list holding that li,
						// and the new li goes after the list's last child, so it always ends up at
						// the bottom of the list.
						Element retEl = testEl.getParentElement().getParentElement();
						int max = retEl.getElementCount();
						HTML.Tag parHT = HTMLUtilities.getElementTag(retEl);
						int lastOffset = retEl.getElement(max - 1).getEndOffset() - 1;
						retValue = new Object[] { retEl, null, "<li></li>", parHT, HTML.Tag.LI, new Integer(lastOffset) };
					}
					break;
				}
			} while ((testEl = testEl.getParentElement()) != null);
		} catch (Throwable ex) {
			if(pkg.trace) pkg.getTracer().write("HTMLComponents.TextPane", "checkInsertList", ex.toString());
		}
		return retValue;
	}// end_checkInsertList
	//
	// check to set the new carret position after deleting an li-Element
	protected int checkSetNewListCaretPosition(Element el) {
		// Looks for the removed li among its siblings, keeping the one just before it. The result
		// is the end offset of that previous item's first content element. It stays -1 for the
		// first item, for a non-li element such as a whole list, or when the previous item has no
		// content element.
		int retValue = -1;
		try {
			if(el.getName().equalsIgnoreCase("li")) {
				Element parentEl = el.getParentElement();
				String parName = parentEl.getName().toLowerCase();
				if(parName.equals("ol") || parName.equals("ul")) {
					int max = parentEl.getElementCount();
					Element retEl = null, temp = null;
					for(int i = 0; i < max; i++) {
						temp = parentEl.getElement(i);
						// The element is found by equals, so the loop stops at the removed item
						// itself with retEl holding its predecessor.
						if(temp.equals(el)) {
							if(retEl != null) {
								Element[] retElements = HTMLUtilities.getContentElement(retEl);
								if(retElements.length > 0) retValue = retElements[0].getEndOffset();
							}
							break;
						}
						retEl = temp;
					}
				}
			}
		} catch (Exception ex) {
			if(pkg.trace) pkg.getTracer().write("HTMLComponents.TextPane", "checkSetNewListCaretPosition", ex.toString());
		}
		return retValue;
	}// end_checkSetNewListCaretPosition
	//
	// TextIndent paragraphs
	public boolean isTextIndentParagraph(Element el) {
		// Only P elements qualify, and any attribute key named margin-left marks them; its value
		// is not checked.
		boolean retValue = false;
		AttributeSet set = el.getAttributes();
		Object ht = set.getAttribute(StyleConstants.NameAttribute);
		if(ht instanceof HTML.Tag && (HTML.Tag) ht == HTML.Tag.P) {
			Enumeration names = set.getAttributeNames();
			Object key = null;
			while (names.hasMoreElements()) {
			    key = names.nextElement();
				if(key.toString().equals("margin-left")) {
					retValue = true;
					break;
				}
			}
		}
		return retValue;
	}// end_isTextIndentParagraph
	//
	protected void setParagraphIndentation(boolean reverse) {
		// Reads the margin of the caret paragraph, adds or subtracts defaultIndent, clamps at zero
		// and applies the result as left indent to every paragraph in the selection, so they all
		// get the caret paragraph's new value. Example: with a step of 28, a margin of 28 and
		// Shift+Tab gives 0, and a second Shift+Tab stays at 0. An empty selection (length 0)
		// still changes the paragraph at the caret.
		Element el = ((DefaultStyledDocument) getDocument()).getParagraphElement(getCaretPosition());
		float indent = getTextIndentValue(el);
		if(!reverse) indent += defaultIndent;
		else indent -= defaultIndent;
		if(indent < 0) indent = 0;
		DefaultStyledDocument doc = (DefaultStyledDocument) getDocument();
		String txt = HTMLUtilities.getContentOfElement(doc, el);
		SimpleAttributeSet set = new SimpleAttributeSet();
		StyleConstants.setLeftIndent(set, indent);
		int start = getSelectionStart();
		int end = getSelectionEnd();
		// An empty paragraph first gets a space inserted at its start before the attribute change
		// is applied.
		if(txt == null || txt.length() <= 0) {
			try {
				doc.insertString(el.getStartOffset(), " ", SimpleAttributeSet.EMPTY);
				doc.setParagraphAttributes(start, end - start, set, false);
			} catch(Exception ex) {}
		} else {
			doc.setParagraphAttributes(start, end - start, set, false);
		}
	}// end_setParagraphIndentation
	//
	public float getTextIndentValue(Element el) {
		// Returns the margin-left value of a P element parsed from its string form, or 0 when
		// there is none. A string that Float.parseFloat rejects, such as one with a unit suffix,
		// also leaves 0.
		float retValue = 0;
		AttributeSet set = el.getAttributes();
		Object ht = set.getAttribute(StyleConstants.NameAttribute);
		if(ht instanceof HTML.Tag && (HTML.Tag) ht == HTML.Tag.P) {
			Enumeration names = set.getAttributeNames();
			Object key = null;
			while (names.hasMoreElements()) {
			    key = names.nextElement();
				if(key.toString().equals("margin-left")) {
					try {
						retValue = Float.parseFloat(set.getAttribute(key).toString());
					} catch(Exception ex) {}
					break;
				}
			}
		}
		return retValue;
	}// end_getTextIndentValue
	//
	// get HTML-text (reformatted text of the HTMLDocument);
	// e.g. <script> tag: remove the comment tags enclosing the script content
	// e.g. <br> tag: put each <br> tag at the end of a separate line
	public String getHtmlText() {
		// Reads getText() line by line and rebuilds it. Inside a script block, the first non-empty
		// content line loses its leading '<!--'. On the closing script line, the last '-->'
		// collected so far is deleted, but only if the opening marker was removed. Lines
		// containing '<br>' are broken after every '<br>' and the continuation lines are indented.
		StringBuilder loops = null;
		String crlf = null;
		BufferedReader stream = null;
		try {
			loops = new StringBuilder();
			crlf = null;
			// traScript marks being inside a script block. newScript is set on the tag lines, so
			// they are not counted as content. commStart records that the opening marker was
			// removed, and commLines counts the non-empty content lines of the block.
			int traScript = 0, newScript = 0, commStart = 0, commLines = 0;
			stream = new BufferedReader(new StringReader(getText()));
			// run through document lines
			while ((crlf = stream.readLine()) != null) {
			    // manipulation of comments within script tag
			    if(crlf.toLowerCase().indexOf("script") != -1) {
			        String temp = crlf.trim().toLowerCase();
			        // Any line that contains 'script' but does not start with either tag leaves
			        // the state unchanged.
			        if(temp.startsWith("<script")) {
			            traScript = 1;
			            newScript = 1;
		            } else if(temp.startsWith("</script")) {
		                traScript = 0;
		                newScript = 1;
	                }
                }
			    // remove the opening comment tag within the script tag
			    if(traScript == 1) {
			        // count content lines within script tag
				    if(newScript == 0 && crlf.trim().length() > 0) commLines++;
				    // the first content line starts with a comment tag --> remove it
				    if(commLines == 1 && crlf.trim().startsWith("<!--")) {
				        // Only the first occurrence is cut out; the rest of the line is kept.
				        int y = crlf.indexOf("<!--");
						commStart = 1;
				        crlf = crlf.substring(0, y) + crlf.substring(y + 4);
			        }
			    // end of the script tag: remove the closing comment tag
			    } else if(newScript == 1) {
			        // only if the opening comment tag was removed
			        if(commStart == 1) {
			            // The closing marker is searched in the output collected so far, before
			            // the closing script line is appended.
			            int x = loops.lastIndexOf("-->");
			            if(x != -1) {
				            loops.delete(x, x + 3);
			            }
		            }
				    commLines = 0;
				    commStart = 0;
			    }
				newScript = 0;
				// manipulation of lines with multiple <br> tags
				if(crlf.indexOf("<br>") == -1) {
				    loops.append(crlf + "\n");
			    } else {
			        // x is the indent for the continuation lines, taken from
			        // PString.getIndexBehindSpaces on the first part. When the first part holds a
			        // tag and the second part does not start with one, x moves past that tag's
			        // closing '>'. Example: the parts '  <p>one' and 'two' give x = 5, so 'two' is
			        // written after five spaces.
			        String[] htmlTags = PString.split(crlf, "<br>");
			        int x = PString.getIndexBehindSpaces(htmlTags[0]);
			        int y = htmlTags[0].indexOf('<');
			        if(y != -1 && htmlTags[1].trim().charAt(0) != '<') {
			            x = htmlTags[0].indexOf('>', y) + 1;
		            }
				    // Each part except the last keeps its '<br>' and ends its own line; the last
				    // part ends the line without one.
				    loops.append(htmlTags[0] + "<br>\n");
				    for(int i = 1; i < htmlTags.length; i++) {
				        String blank = PString.rpt(" ", x);
				        loops.append(blank);
				        if(i < htmlTags.length - 1) {
				           loops.append(htmlTags[i] + "<br>\n");
			            } else {
				           loops.append(htmlTags[i] + "\n");
			            }
			        }
			    }
			}
			crlf = loops.toString();
			loops = null;
			return crlf;
		} catch (Throwable ex) {
		    // Any exception during reformatting returns the unchanged getText() instead.
		    return getText();
		}
		finally {
			try { stream.close(); } catch (Exception ex) {}
		}
	}// end_getHtmlText
	//
	// get document text with an additional empty paragraph behind the BODY tag
	public String getNewBaseDocumentText() {
		// Copies getText() and adds an empty p block after the line that closes an opening body
		// tag. When that tag runs over several lines, lines are copied up to the first one
		// containing '>'. Every line containing '<body' triggers an insertion. On any throwable
		// the unchanged text is returned.
		StringBuffer loops = null;
		String crlf = null;
		BufferedReader stream = null;
		try {
			loops = new StringBuffer();
			crlf = null;
			stream = new BufferedReader(new StringReader(getText()));
			while ((crlf = stream.readLine()) != null) {
				int x = crlf.toLowerCase().indexOf("<body");
				if(x != -1) {
					int y = crlf.indexOf('>', x);
					if(y != -1) {
						loops.append(crlf + "\n");
						loops.append("    <p>\n     \n    </p>");
					} else {
						// The inserted block ends without a newline, so the next copied line
						// follows directly after '</p>'.
						while ((crlf = stream.readLine()) != null) {
							y = crlf.toLowerCase().indexOf('>');
							loops.append(crlf + "\n");
							if(y != -1) break;
						}
						loops.append("    <p>\n     \n    </p>");
					}
				} else {
					loops.append(crlf + "\n");
				}
			}
			crlf = loops.toString();
			loops = null;
			return crlf;
		} catch (Throwable ex) {
		    return getText();
		}
		finally {
			try { stream.close(); } catch (Exception ex) {}
		}
	}// end_getNewBaseDocumentText
	//
	// get selected text; the complete HTML text if the whole document is selected
	public String getSelectedHtmlText() {
	    // When the selection covers the whole document (0 up to its length) the reformatted HTML
	    // is returned. Any partial selection gives plain text from getSelectedText, which is null
	    // when nothing is selected; an exception gives the empty string.
	    try {
		    int start = this.getSelectionStart();
		    int ende = this.getSelectionEnd();
		    int rene = this.getDocument().getLength();
		    if(start != ende) {
				if(start == 0 && ende == rene) return getHtmlText();
			}
		    return this.getSelectedText();
	    } catch (Throwable ex) {
	        return "";
        }
	}// end_getSelectedHtmlText
	//
	// write HTML-text line by line to the given writer
	public void writeText(FileWriter fileStream) throws IOException {
		// Writes the output of getHtmlText with '\n' line ends. The writer is neither flushed nor
		// closed here; that is left to the caller.
		String crlf = null;
		BufferedReader stream = null;
		try {
			stream = new BufferedReader(new StringReader(this.getHtmlText()));
			while ((crlf = stream.readLine()) != null) {
				fileStream.write(crlf + "\n");
			}
		} catch (Throwable ex) { throw ex; }
		finally {
			try { stream.close(); } catch (Exception ex) {}
		}
	}// end_writeText
	//
	//
	//
	// CLEANING UP    
	//	
	@Override
	protected void finalize() throws Throwable {
		// Removes the transfer handler installed by the constructor and drops the editor
		// reference.
		searchString = null;
		htmlEditor = null;
		PTransferUtils.delTransferHandler(this);
		super.finalize();
	}//end_finalize
	//	
//
}// end_TextPane
//
//
//
//************************************
// TextArea
//************************************
//
public static class TextArea extends JTextArea implements KeyListener, POptionPane.SearchComponent {
	
	/**
	 * Search state and search logic are delegated to this helper; the three search methods below
	 * only forward to it.
	 */
	protected PPopupUnits.SearchText searchText = null; 
	
	public TextArea() {
		this.addKeyListener(this);
		searchText = new PPopupUnits.SearchText(this);
	}// end_TextArea
	//
	// KEYLISTENER
	public void keyPressed(KeyEvent e) {}
	public void keyTyped(KeyEvent e) {}
	public void keyReleased(KeyEvent e) {
		// Reacts only to Ctrl with no other modifier. Ctrl+F passes forceDialog true and Ctrl+N
		// passes false; a search runs only when showSearchDialog returns true.
		if(e.getModifiers() == KeyEvent.CTRL_MASK) {
			switch (e.getKeyCode()) {
				case KeyEvent.VK_F:
					if(showSearchDialog(true)) search();
					break;
				case KeyEvent.VK_N:
					if(showSearchDialog(false)) search();
					break;
			}
		}
	}// end_keyReleased
	//
	// search settings
	public void setSearchString(String searchString, boolean searchCaseSensitive) {
		searchText.setSearchString(searchString, searchCaseSensitive);
	}// end_setSearchString
	public void search() {
		searchText.search();
	}// end_search
	protected boolean showSearchDialog(boolean forceDialog) {
	    return searchText.showSearchDialog(forceDialog);
	}// end_showSearchDialog
	//
	//
	// CLEANING UP    
	//	
	@Override
	protected void finalize() throws Throwable {
		this.removeKeyListener(this);
		searchText = null;
		super.finalize();
	}//end_finalize
	//	
//
}// end_TextArea
//
//
//
//************************************
// FontSelectionDialog
//************************************
//
public static class FontSelectionDialog extends JDialog implements ItemListener, PropertyChangeListener {
	
	/**
	 * Supplies the base font, which is used for the combo box and as the starting font of the
	 * sample field.
	 */
	private HTMLEditor editor = null;
	private JOptionPane optionPane;
	private JComboBox fontList;
	private JTextField testField;
	
	/**
	 * Stays null unless the accept button ends the dialog; showFontDialog returns it.
	 */
	private String fontName = null;
	private JFrame owner = null;
	
	/**
	 * Shown in the sample field only while that field is blank.
	 */
	private String testString = "ABCD abcd 1234";
	/**
	 * Serves as the option button labels, and identifies the accept button by comparing the pane's
	 * value with element 0.
	 */
	private Object[] buttonLabels = {PerformUtilities.getLanguageText("Ok", "Accept"), PerformUtilities.getLanguageText("Abbrechen", "Cancel")};
	
	public FontSelectionDialog(HTMLEditor editor, JFrame owner) {
		super(owner, PerformUtilities.getLanguageText("Auswahl Schriftart", "Font Selection"), true);
		this.editor = editor;
		this.owner = owner;
		init();
	}// end_FontSelectionDialog

	/**
	 * Lists the installed font families minus the five logical names, builds a combo box and a
	 * sample field, places both in a JOptionPane that becomes the content pane, and previews the
	 * first entry.
	 */
	private void init() {
		
		// get current font settings
		Font curFont = editor.getBaseFont();
		
		// get all installed fonts
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		String[] fonts = null;
		
		if(ge != null) fonts = ge.getAvailableFontFamilyNames();
		
		// filter logical fonts
		Vector vFonts = null;
		if(fonts != null) {
			// The capacity is the family count minus the five logical names that are filtered out.
			vFonts = new Vector(fonts.length - 5);
			for(int i = 0; i < fonts.length; i++) {
				if(fonts[i].equals("Dialog") || fonts[i].equals("DialogInput") ||
					fonts[i].equals("Monospaced") || fonts[i].equals("SansSerif") || fonts[i].equals("Serif")) continue;
				else vFonts.add(fonts[i]);
			}
		}
		// Without any family names an empty list is used, so the combo box can still be built.
		if(vFonts == null) {
			fonts = new String[0];
			vFonts = new Vector();
		}

		fontList = new JComboBox(vFonts);
		fontList.addItemListener(this);
		testField = new JTextField(20);
		if(curFont != null) {
			fontList.setFont(curFont);
			testField.setFont(curFont);
		}
		Object[] array = {
			PerformUtilities.getLanguageText("Schriftart:", "Font Face:"), fontList,
			PerformUtilities.getLanguageText("Beispiel: ", "Font Sample:"), testField 
		};
				
        optionPane = new JOptionPane(array,
                                    JOptionPane.QUESTION_MESSAGE,
                                    JOptionPane.OK_CANCEL_OPTION,
                                    null,
                                    buttonLabels,
                                    buttonLabels[0]);
		
		setContentPane(optionPane);
		// Closing the window frame does nothing; only the option buttons end the dialog, through
		// propertyChange.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		optionPane.addPropertyChangeListener(this);
		
		// The preview must be set up after testField exists, because setNewFont copies its size
		// and style.
		setNewFont((String) fontList.getSelectedItem());
		
	}// end_init
	
	public String showFontDialog() {
		
		// Blocks in setVisible(true) because the dialog is modal. Once propertyChange hides it,
		// the dialog is disposed and the chosen family is returned, or null when it was cancelled.
		pack();
		Point loc = HTMLUtilities.calculateLocationOnScreen(owner, this);
		if(loc != null) setLocation(loc.x, loc.y);
		
		setVisible(true);
		dispose();
		return fontName;
		
	}// end_showFontDialog
	
	public void itemStateChanged(ItemEvent e) {
		// A selection change also fires a DESELECTED event for the old item, so only SELECTED
		// events update the sample.
		if(e.getStateChange() == ItemEvent.SELECTED) {
			setNewFont((String) fontList.getSelectedItem());
		}
	}// end_itemStateChanged
	
	public void propertyChange(PropertyChangeEvent e) {
		String prop = e.getPropertyName();
		// Reacts only while visible and only to value changes of the option pane.
		if(isVisible() && (e.getSource() == optionPane) && (prop.equals(JOptionPane.VALUE_PROPERTY) ||
		prop.equals(JOptionPane.INPUT_VALUE_PROPERTY))) {
			Object value = optionPane.getValue();
			if (value == JOptionPane.UNINITIALIZED_VALUE) return;
			// Resetting the value lets a later press of the same button fire again; the change
			// event of this reset returns early at the UNINITIALIZED_VALUE check above.
			optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
			// Only the accept label stores the selection; cancel leaves fontName null.
			if(value.equals(buttonLabels[0]) ) fontName = (String) fontList.getSelectedItem();
			setVisible(false);
		}
	}// end_propertyChange
	
	private void setNewFont(String name) {
		
		// Keeps the sample's size and style and changes only the family.
		Font font = testField.getFont();
		int fontSize = font.getSize();
		int fontStyle = font.getStyle();
		font = new Font(name, fontStyle, fontSize);

		testField.setFont(font);
		// Text the user typed into the sample is kept; the sample string fills only a blank field.
		if(testField.getText().trim().length() == 0) 
			testField.setText(testString);
		
	}// end_setNewFont
	//
	//
	// CLEANING UP
	//
	@Override
	protected void finalize() throws Throwable {
		// Detaches both listeners and empties the dialog before dropping the references.
		if(fontList != null) fontList.removeItemListener(this);
		if(optionPane != null) optionPane.removePropertyChangeListener(this);
		PComponentUtils.removeAllComponents(this, 0);
		editor = null;
		optionPane = null;
		fontList = null;
		testField = null;
		fontName = null;
		buttonLabels = null;
		testString = null;
	}//end_finalize
	//
//
}// end_FontSelectionDialog
//
//
//
//************************************
// CharacterDialog
//************************************
//
public static class CharacterDialog extends JDialog implements ActionListener {
	
	/**
	 * Receives every chosen character through insertCharacter and supplies the base font.
	 */
	private HTMLEditor editor = null;
	private JFrame owner = null;
	private JPanel charPanel = null;
	private JPanel buttonPanel = null;
	
	public CharacterDialog(HTMLEditor editor, JFrame owner) {
		super(owner, PerformUtilities.getLanguageText("Zeichen einfügen", "Insert Character"), true);
		this.editor = editor;
		this.owner = owner;
		init();
	}// end_CharacterDialog
	
	/**
	 * Uses a Monospaced font four points larger than the base font, or 16 points when there is no
	 * base font.
	 */
	private void init() {
		
		this.getContentPane().setLayout(new BorderLayout());
		
		// get current font settings
		Font baseFont = editor.getBaseFont();
		Font curFont = null;
		if(baseFont != null) {
			curFont = new Font("Monospaced", Font.PLAIN, baseFont.getSize() + 4);
		} else {
			curFont = new Font("Monospaced", Font.PLAIN, 16);
		}
		
		// grid layout for buttons
		charPanel = new JPanel();
		charPanel.setLayout(new GridBagLayout());
		GridBagConstraints gridConst = new GridBagConstraints();
		gridConst.fill = GridBagConstraints.BOTH;
		gridConst.gridheight = 1; gridConst.gridwidth = 1;
		gridConst.weightx = 1;  gridConst.weighty = 1;
		gridConst.gridx = 0;  gridConst.gridy = 0;
			
		// ISO character keys
		JToggleButton charButton = null;
		int buttonsCount = 0;
		// Creates one toggle button for each code point from 128 to 255 that the font can display,
		// 16 to a row. A button for a code the font cannot show is created but never added.
		for(int i = 128; i < 256; i++) {
			String charString = Character.toString((char) i);
			charButton = new JToggleButton(); charButton.setFont(curFont);
			if(curFont.canDisplay((char) i)) {
				charButton.setText(charString); charButton.setActionCommand(charString); charButton.addActionListener(this); 
				charPanel.add(charButton, gridConst);
				buttonsCount++;
				// Example: after the 16th shown button, the next one starts at gridx 0 of row 1.
				if((buttonsCount % 16) == 0) {
					gridConst.gridx = 0; gridConst.gridy++;
				} else {
					gridConst.gridx++;
				}
			}
		}

		buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		
		JButton closeButton = new JButton(PerformUtilities.getLanguageText("Schliessen", "Close"));
		closeButton.setActionCommand("Close");
		closeButton.addActionListener(this);
		if(baseFont != null) closeButton.setFont(baseFont);
		buttonPanel.add(closeButton);

		getContentPane().add(charPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		
		// Hiding ends the modal setVisible call in showCharacterDialog, which then disposes the
		// dialog.
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		
	}// end_init
	
	/**
	 * Blocks until Close or the window frame hides the dialog; any number of characters can be
	 * inserted while it is open.
	 */
	public void showCharacterDialog() {
		
		pack();
		Point loc = HTMLUtilities.calculateLocationOnScreen(owner, this);
		if(loc != null) setLocation(loc.x, loc.y);
		
		setVisible(true);
		dispose();
		
	}// end_showCharacterDialog
	//
	// ACTION LISTENER FOR CLOSE BUTTON AND CHARACTER BUTTONS
	public void actionPerformed(ActionEvent e) {
		// Close is recognised by its action command; every other command is the character of a
		// button.
		if(e.getActionCommand().equals("Close")) {
			setVisible(false);
		} else {
			editor.insertCharacter(e.getActionCommand());
			// Every component of charPanel is a toggle button, so the cast holds; all are
			// deselected so the pressed one does not stay down.
			int max = charPanel.getComponentCount();
			for(int i = 0; i < max; i++) {
				((JToggleButton) charPanel.getComponent(i)).setSelected(false);
			}
		}
	}// end_actionPerformed
	//
	//
	// CLEANING UP
	//
	@Override
	protected void finalize() throws Throwable {
		PComponentUtils.removeAllComponents(this, 0);
		editor = null;
		owner = null;
		charPanel = null;
		buttonPanel = null;
	}//end_finalize
	//
//
}// end_CharacterDialog
//
//
//
//************************************
// HelpDialog
//************************************
//
public static class HelpDialog extends JDialog implements ActionListener, WindowListener {
	
	private HTMLEditor editor = null;
	private JFrame owner = null;
	private JEditorPane htmlViewer = null;
	
	/**
	 * Set only by closingAction and returned by showHelpDialog, so the caller can pass the last
	 * geometry back in.
	 */
	protected Rectangle bounds = null;
	
	public HelpDialog(HTMLEditor editor, JFrame owner) {
		super(owner, PerformUtilities.getLanguageText("Hilfe", "Help"), true);
		this.editor = editor;
		this.owner = owner;
		init();
	}// end_HelpDialog
	
	private void init() {
		getContentPane().setLayout(new BorderLayout());
		// The viewer is read-only HTML in a scroll pane.
		htmlViewer = new PPopupUnits.SearchEditorPane();
		htmlViewer.setContentType("text/html");
		htmlViewer.setEditable(false);
		JScrollPane scrollPane = new JScrollPane(htmlViewer);
		
		// get current font settings
		Font curFont = editor.getBaseFont();
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		JButton closeButton = new JButton(PerformUtilities.getLanguageText("Schliessen", "Close"));
		closeButton.setActionCommand("Close");
		closeButton.addActionListener(this);
		if(curFont != null) closeButton.setFont(curFont);
		buttonPanel.add(closeButton);
		getContentPane().add(scrollPane, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		this.addWindowListener(this);
		// Closing through the window frame goes to windowClosing, which calls closingAction, so
		// the bounds are recorded on both ways out.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	}// end_init
	//
	public Rectangle showHelpDialog(URL helpURL, Rectangle bounds) {
		// set document
		try {
			// A page that fails to load is ignored, and the dialog still opens.
			htmlViewer.setPage(helpURL);
		} catch (Exception ex) {/* do nothing */}
		// set display size and display
		if(bounds == null) {
			// Without stored bounds the dialog takes the owner frame's size and position.
			setSize(owner.getSize());
			setLocation(owner.getLocation());
		} else {
			setBounds(bounds);
		}
		// Modal: when setVisible returns, closingAction has already stored the bounds in the
		// field, and the field, not the parameter of the same name, is what gets returned.
		setVisible(true);
		dispose();
		// get dialog bounds
		return this.bounds;
		
	}// end_showHelpDialog
	//
	// ActionLister for Close Button
	public void actionPerformed(ActionEvent e) {
		if(e.getActionCommand().equals("Close")) closingAction();
	}// end_actionPerformed
	//
	private void closingAction() {
		// The bounds are read before hiding, so the last on-screen geometry is kept.
		bounds = getBounds();
		setVisible(false);
	}// end_closingAction
	//
	// WINDOW LISTENER
	public void windowOpened(WindowEvent e) {}
	public void windowActivated(WindowEvent e) {}
	public void windowDeactivated(WindowEvent e) {}
	public void windowIconified(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}
	public void windowClosed(WindowEvent e) {}
	public void windowClosing(WindowEvent e) {
		closingAction();
	}// end_windowClosing
	//
	//
	// CLEANING UP
	//
	@Override
	protected void finalize() throws Throwable {
		this.removeWindowListener(this);
		PComponentUtils.removeAllComponents(this, 0);
		editor = null;
		owner = null;
		htmlViewer = null;
		bounds = null;
	}//end_finalize
	//
//
}// end_HelpDialog
//
//
//
//************************************
// InputDialog
//************************************
//
public static class InputDialog extends JDialog implements ActionListener, FocusListener, KeyListener, WindowListener {
	
	/**
	 * Supplies the base font for all components and the icon of the colour buttons.
	 */
	private HTMLEditor editor = null;
	private JFrame owner = null;
	private JPanel inputPanel;
	private JButton okButton, cancelButton;
	/**
	 * One entry per input, split on '|': [0] label, [1] type (boolean, int, String, Color, Combo),
	 * [2] column count for text fields, [3] initial value, [4] tooltip, and an optional [5] where
	 * 'false' makes the field read-only. Example: 'Width|int|5|100|Table width' gives the label
	 * 'Width: ' and a 5-column field holding 100.
	 */
	private String[] arg;
	/**
	 * Starts false; only the Ok and Cancel buttons set it, because closing the window frame does
	 * nothing.
	 */
	private boolean isCanceled;
	/**
	 * Set when an entry cannot be parsed; the dialog is then never shown and showTableDialog
	 * returns null.
	 */
	private boolean isInitError = false;
	
	/**
	 * The first entry that can take focus; windowOpened gives it focus.
	 */
	private Component focusComponent = null;
	
	public InputDialog(HTMLEditor editor, JFrame owner, String title, String[] arg) {
		super(owner, title, true);
		this.editor = editor;
		this.owner = owner;
		this.arg = arg;
		init();
	}// end_InputDialog
	
	/**
	 * Each entry adds exactly three cells to the three-column grid: a label or spacer, the input,
	 * and a colour button or spacer. showTableDialog relies on this when it skips labels and
	 * buttons to match the inputs back to the entries in order.
	 */
	private void init() {
		try{
			int loops = arg.length;
			getContentPane().setLayout(new BorderLayout());
			inputPanel = new JPanel();
			inputPanel.setLayout(new PExtendedGridLayout(3, loops, new Insets(5, 5, 5, 5), true));
			for(int i = 0; i < loops; i++) {
				String[] localArg = PString.split(arg[i], "|");
				// Boolean entries use [0] as the check box text, [3] parsed as a Boolean for its
				// initial state, and [4] as its tooltip.
				if(localArg[1].equals("boolean")) {
					inputPanel.add(new JLabel(" ")); JCheckBox cBox = new JCheckBox(localArg[0]);
					cBox.setSelected((new Boolean(localArg[3])).booleanValue());
					if(localArg[4].length() > 0)  cBox.setToolTipText(localArg[4]);
					inputPanel.add(cBox);
					inputPanel.add(new JLabel(" "));
					if(focusComponent == null) focusComponent = cBox;
				} else if(!localArg[1].equals("Combo")) {
					// Covers int, String and Color entries, and any other type name that is not
					// Combo.
					JLabel inputLabel = new JLabel(localArg[0] + ": ");
					InputField inputField = new InputField(Integer.parseInt(localArg[2]));
					if(localArg.length > 5 && localArg[5].length() > 0) {
						if(localArg[5].equals("false")) {
							inputField.setEditable(false);
						}
					}
					// A colour field gets no text; its value is its background colour.
					if(!localArg[1].equals("Color")) inputField.setText(localArg[3]);
					inputField.addFocusListener(this); inputField.addKeyListener(this);
					inputPanel.add(inputLabel); inputPanel.add(inputField);
					if(localArg[4].length() > 0) inputLabel.setToolTipText(localArg[4]);
					ColorButton colorButton = null;
					// The colour field is disabled, so its colour can be set only through the
					// button next to it.
					if(localArg[1].equals("Color")) {
						colorButton = new ColorButton(inputField); inputPanel.add(colorButton);
						if(localArg[3].length() > 0) inputField.setBackgroundColor(hexStringToColor(localArg[3]));
						inputField.setEnabled(false);
					} else inputPanel.add(new JLabel(" "));
					// An editable, enabled field is preferred; for a colour entry the button takes
					// focus instead, because its field is disabled.
					if(focusComponent == null) {
						if(inputField.isEditable() && inputField.isEnabled()) focusComponent = inputField;
						else if(colorButton != null) focusComponent = colorButton;
					}
				} else {
					JLabel inputLabel = new JLabel(localArg[0] + ": ");
					JComboBox inputField = new JComboBox();
					// The parts of [3] are all items except the last, and the last part names the
					// preselected item. Example: 'Left,Center,Right,Center' adds three items and
					// selects Center; an empty last part keeps the first item selected.
					String[] item = PString.split(localArg[3], ",");
					for(int j = 0; j < item.length - 1; j++) {
						inputField.addItem(item[j]); 
					}
					if(item[item.length - 1].length() > 0) inputField.setSelectedItem(item[item.length - 1]);
					inputField.addFocusListener(this); inputField.addKeyListener(this);
					inputPanel.add(inputLabel); inputPanel.add(inputField);
					if(localArg[4].length() > 0) inputLabel.setToolTipText(localArg[4]);
					inputPanel.add(new JLabel(" "));
					if(focusComponent == null) focusComponent = inputField;
				}
			}
		} catch (Exception ex) {
			if(pkg.trace) pkg.getTracer().write("HTMLComponents.TextPane", "checkRemoveList", ex.toString());
			isInitError = true;
		}
		// Buttons, listeners, font and close behaviour are set up only when every entry was
		// parsed.
		if(!isInitError) {
			this.addWindowListener(this);
			JPanel buttonPanel = new JPanel();
			buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
			okButton = new JButton("Ok");
			okButton.setActionCommand("Ok"); okButton.addActionListener(this);
			buttonPanel.add(okButton);
			cancelButton = new JButton(PerformUtilities.getLanguageText("Abbrechen", "Cancel"));
			cancelButton.setActionCommand("Cancel"); cancelButton.addActionListener(this);
			buttonPanel.add(cancelButton);
			getContentPane().add(inputPanel, BorderLayout.CENTER);
			getContentPane().add(buttonPanel, BorderLayout.SOUTH);
			Font font = editor.getBaseFont();
			if(font != null) {
				try { PComponentUtils.setAllComponentsFont(this, font, 0); } catch (Exception ex) {}
			}
			setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		}
	}// end_init
	//
	// ActionLister for Ok and Cancel Buttons
	public void actionPerformed(ActionEvent e) {
		// Any command other than Ok counts as cancel; both hide the modal dialog and so let
		// showTableDialog continue.
		if(e.getActionCommand().equals("Ok")) {
			isCanceled = false;
		} else {
			isCanceled = true;
		}
		setVisible(false);
	}// end_actionPerformed
	//
	// KeyListener
	public void keyPressed(KeyEvent e) {}
	public void keyTyped(KeyEvent e) {}
	public void keyReleased(KeyEvent e) {
		// Enter in any input moves focus to the next component instead of confirming the dialog.
		if(e.getKeyChar() == '\n') ((Component) e.getSource()).transferFocus();
	}//end_keyReleased
	//
	// FocusListener
	public void focusGained(FocusEvent e) {
		// Selecting all content on focus means typing replaces the old value in editable text
		// fields.
		if(e.getSource() instanceof JTextField && ((JTextField) e.getSource()).isEditable()) ((JTextField) e.getSource()).selectAll();
	}// end_focusGained
	public void focusLost(FocusEvent e) {}
	//
	// WINDOW LISTENER
	public void windowOpened(WindowEvent e) {
		// Focus is requested only once the window is open, so the chosen component can actually
		// take it.
		if(focusComponent != null) focusComponent.requestFocus();
	}// end_windowOpened
	public void windowActivated(WindowEvent e) {}
	public void windowDeactivated(WindowEvent e) {}
	public void windowIconified(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}
	public void windowClosed(WindowEvent e) {}
	public void windowClosing(WindowEvent e) {}
	//
	// show Dialog and return results
	public Object[] showTableDialog() {
		// Blocks while the dialog is visible. Afterwards it walks the panel, skips labels and
		// buttons so the remaining inputs line up one to one with the entries, splits each entry
		// again to get its type, and converts the value. An unknown type leaves null in its slot;
		// any exception, a cancel or an init error returns null for the whole result.
		pack();
		Point loc = HTMLUtilities.calculateLocationOnScreen(owner, this);
		if(loc != null) setLocation(loc.x, loc.y);
		if(!isInitError) setVisible(true);
		Object[] objArr = null;
		if(!isInitError && !isCanceled) {
			try {
				int max = inputPanel.getComponentCount();
				objArr = new Object[arg.length];
				int count = -1;
				for(int i = 0; i < max; i++) {
					Component comp = inputPanel.getComponent(i);
					// A ColorButton is a JButton, so colour entries are matched through their
					// InputField.
					if(comp instanceof JLabel || comp instanceof JButton) continue;
					count++;
					String[] localArg = PString.split(arg[count], "|");
					if(localArg[1].equals("int")) {
						objArr[count] = getIntegerObject(comp);
					} else if(localArg[1].equals("boolean")) {
						objArr[count] = getBooleanObject(comp);
					} else if(localArg[1].equals("String")) {
						objArr[count] = getStringObject(comp);
					} else if(localArg[1].equals("Color")) {
						objArr[count] = getColorStringObject(comp);
					} else if(localArg[1].equals("Combo")) {
						objArr[count] = getComboStringObject(comp);
					} else objArr[count] = null;
				}
			} catch (Exception ex) {
				objArr = null;
			}
		}
		dispose();
		return objArr;
	}// end_showTableDialog
	//
	private Integer getIntegerObject(Component comp) {
		try {
			// Surrounding spaces are trimmed, so ' 42 ' yields 42; text that is not a number
			// yields null for this slot only.
			return new Integer((((JTextField) comp).getText()).trim());
		} catch (Exception ex) {
			return null;
		}
	}// end_getIntegerObject
	private String getStringObject(Component comp) {
		try {
			return ((JTextField) comp).getText();
		} catch (Exception ex) {
			return null;
		}
	}// end_getStringObject
	private Boolean getBooleanObject(Component comp) {
		try {
			return new Boolean(((JCheckBox) comp).isSelected());
		} catch (Exception ex) {
			return null;
		}
	}// end_getBooleanObject
	/**
	 * Returns the empty string while no colour was chosen, otherwise the field background as hex
	 * through PColorUtils.
	 */
	private String getColorStringObject(Component comp) {
		try {
			if(!((InputField) comp).isColorSet) return "";
			else return PColorUtils.colorToHexString(comp.getBackground());
		} catch (Exception ex) {
			return null;
		}
	}// end_getColorStringObject
	private String getComboStringObject(Component comp) {
		try {
			return ((JComboBox) comp).getSelectedItem().toString();
		} catch (Exception ex) {
			return null;
		}
	}// end_getComboStringObject
	//
	private Color hexStringToColor(String temp) {
		try {
			// Returns null when PerformUtilities.getColor throws for the given string.
			return PerformUtilities.getColor(temp);
		} catch (Exception ex) {
			return null;
		}
	}// end_hexStringToColor
	//
	//
	// CLEANING UP
	//
	@Override
	protected void finalize() throws Throwable {
		// Detaches this dialog from every input and button it listens to before emptying it.
		this.removeWindowListener(this);
		if(inputPanel != null) {
			for(int i = 0; i < inputPanel.getComponentCount(); i++) {
				Component comp = inputPanel.getComponent(i);
				comp.removeFocusListener(this);
				comp.removeKeyListener(this);
			}
		}
		if(okButton != null) okButton.removeActionListener(this);
		if(cancelButton != null) cancelButton.removeActionListener(this);
		PComponentUtils.removeAllComponents(this, 0);
		editor = null;
		inputPanel = null;
		okButton = null;
		cancelButton = null;
		arg = null;
		focusComponent = null;
	}//end_finalize
	//
	class ColorButton extends JButton implements ActionListener {
		
		/**
		 * The field whose background holds the chosen colour.
		 */
		private InputField assocField;
		
		/**
		 * Uses the enclosing dialog's editor to load its icon, so it can only be created inside an
		 * InputDialog.
		 */
		public ColorButton(InputField assocField) {
			this.assocField = assocField;
			setText(null);
			addActionListener(this);
			editor.setIcon(this, "Color.png");
		}// end_ColorButton
			
		public void actionPerformed(ActionEvent e) {
			// The chooser always starts at black. Cancelling returns null and leaves the field
			// unchanged.
			Color color = JColorChooser.showDialog(owner, PerformUtilities.getLanguageText("Auswahl Farbe", "Choose Color"), Color.black);
			if(color != null) {
				assocField.setBackgroundColor(color);
			}
		}// end_actionPerformed
		
	}// end_ColorButton
	//
	class InputField extends JTextField {
		/**
		 * Becomes true on the first setBackgroundColor call and is only set, never cleared, by the
		 * code here, so getColorStringObject can tell an untouched colour field from one with a
		 * chosen colour.
		 */
		protected boolean isColorSet = false;
		
		public InputField(int col) {
			super(col);	
		}// end_InputField
			
		public void setBackgroundColor(Color color) {
			isColorSet = true;
			setBackground(color);
		}// end_setBackgroundColor
		
		public boolean isColorSet() {
			return isColorSet;
		}// end_isColorSet
		
	}// end_InputField
}// end_InputDialog
//
//
//
//************************************
// PHTMLEditorKit
//************************************
//
public static class PHTMLEditorKit extends HTMLEditorKit {
	
	/**
	 * One action instance is shared by all kits; install binds it to Shift+Enter.
	 */
	private static final Action insertHardBreakAction = new HTMLActions.InsertBRAction();
	/**
	 * One factory per kit, returned by every getViewFactory call.
	 */
	private PViewFactory factory = new PViewFactory();
	
    // the length of a line in the written HTML text
    private int maxLineLength = (int) Math.pow(2, 16);
	
	/**
	 * Writing in write below goes through PHTMLWriter with a line length of 2^16 = 65536
	 * characters.
	 */
	@Override
	public void install(JEditorPane c) {
		// The binding is added before super.install, in the pane's own input and action maps.
		c.getInputMap().put(KeyStroke.getKeyStroke("shift ENTER"), "InsertHardBreak");
		c.getActionMap().put("InsertHardBreak", insertHardBreakAction);
		super.install(c);
		// Key listeners run before key bindings. On Backspace the dot is set to the current caret
		// position, which also moves the mark there and clears any selection before the delete
		// action runs.
		c.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				JEditorPane ep = (JEditorPane) e.getComponent();
				if(e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
					ep.getCaret().setDot(ep.getCaretPosition());
				}
			}
		});
	}// end_install
	//
	@Override
	public Document createDefaultDocument() {
		// The kit's style sheet is wrapped in a new sheet for each document, so rules added to one
		// document stay out of the shared kit sheet.
		StyleSheet styles = getStyleSheet();
		StyleSheet ss = new StyleSheet();
		ss.addStyleSheet(styles);
		PHTMLDocument doc = new PHTMLDocument(ss);
		doc.setParser(getParser());
		doc.setAsynchronousLoadPriority(4);
		doc.setTokenThreshold(100);
		return doc;
	}
	
	@Override
	public ViewFactory getViewFactory() {
		return factory;
	}// end_getViewFactory
		
	//
	@Override
	public void write(Writer out, Document doc, int pos, int len) throws IOException, BadLocationException {
		// Only HTML documents go through PHTMLWriter; other documents use the base writer.
		if(doc instanceof HTMLDocument) {
			PHTMLWriter w = new PHTMLWriter(out, (HTMLDocument) doc, pos, len, maxLineLength);
			w.write();
		} else {
			super.write(out, doc, pos, len);
		}
	}// end_write
	//
	public boolean insertIntoTag(JEditorPane editorPane, HTMLDocument doc, Element el, int startOffset, String htmlText, HTML.Tag parseTag, HTML.Tag matchTag) {
		Element e = el;
		if(e == null) {
			e = findElementMatchingTag(doc, startOffset, parseTag);
		}
		if(e != null && e.getStartOffset() == startOffset) {
			insertAtBoundary(editorPane, doc, startOffset, e, htmlText, parseTag, matchTag);
			return true;
		} else if(startOffset > 0) {
			int diff;
			if(el != null) {
				// Example: a character element two levels below the target gives 1, so one tag is
				// closed before the fragment is parsed.
				diff = elementCountToTag(doc, el, startOffset - 1, parseTag);
			} else {
				diff = elementCountToTag(doc, startOffset - 1, parseTag);
			}
			if(diff != -1) {
				insertHTML(editorPane, doc, startOffset, htmlText, diff, 0, matchTag);
				return true;
			}
		}
		return false;	
	}// end_insertIntoTag
	//
	protected Element findElementMatchingTag(HTMLDocument doc, int offset, HTML.Tag matchTag) {
		// Descends from the root along the child that contains offset and keeps the last element
		// with the tag, so the deepest match wins. The loop ends at a leaf, whose getElement
		// returns null.
		Element e = doc.getDefaultRootElement();
		Element lastMatch = null;
		while (e != null) {
			if(e.getAttributes().getAttribute(StyleConstants.NameAttribute) == matchTag) {
				lastMatch = e;
			}
			e = e.getElement(e.getElementIndex(offset));
		}
		return lastMatch;
	}// end_findElementMatchingTag
	//
	protected int elementCountToTag(HTMLDocument doc, int offset, HTML.Tag matchTag) {
		// Counts the levels from the character element at offset up to the first ancestor carrying
		// matchTag, starting at -1. Example: character, then p, then li with matchTag LI gives 1.
		// Returns -1 when no ancestor matches.
		int depthTo = -1;
		Element e = doc.getCharacterElement(offset);
		while (e != null && e.getAttributes().getAttribute(StyleConstants.NameAttribute) != matchTag) {
			e = e.getParentElement();
			depthTo++;
		}
		if(e == null) {
			return -1;
		}
		return depthTo;
	}// end_elementCountToTag
	//
	protected int elementCountToTag(HTMLDocument doc, Element e, int offset, HTML.Tag matchTag) {
		// The same count, but it stops at the given element itself instead of at a tag, and
		// returns -1 when e is not an ancestor of that character.
		int depthTo = -1;
		Element e2 = doc.getCharacterElement(offset);
		while (e2 != null && e2 != e) {
			e2 = e2.getParentElement();
			depthTo++;
		}
		if(e2 == null) {
			return -1;
		}
		return depthTo;
	}// end_elementCountToTag
	//
	protected void insertHTML(JEditorPane editorPane, HTMLDocument doc, int offset, String htmlText, int popDepth, int pushDepth, HTML.Tag addTag) {
		// Checked exceptions from the kit's insertHTML are rethrown unchecked, so the queued
		// Return task catches them as throwables.
		try {
			getHTMLEditorKit(editorPane).insertHTML(doc, offset, htmlText, popDepth, pushDepth, addTag);
		} catch (IOException ioe) {
			throw new RuntimeException("Unable to insert: " + ioe);
		} catch (BadLocationException ble) {
			throw new RuntimeException("Unable to insert: " + ble);
		}
	}// end_insertHTML
	//
	private HTMLEditorKit getHTMLEditorKit(JTextComponent editorPane) {
		if(editorPane instanceof JEditorPane) {
			if(((JEditorPane) editorPane).getEditorKit() instanceof HTMLEditorKit) {
				return (HTMLEditorKit) ((JEditorPane) editorPane).getEditorKit();
			}
		}
		return null;
	}// end_getHTMLEditorKit
	//
	public void insertHTML(HTMLDocument doc, int offset, String htmlText, int popDepth, int pushDepth, HTML.Tag matchTag) throws BadLocationException, IOException {
		// Offsets beyond the document length are rejected. The reader created with the pop and
		// push counts and the start tag receives the parsed fragment, and flush commits it to the
		// document.
		if(offset > doc.getLength()) {
			throw new BadLocationException("Invalid location", offset);
		}
		Parser parser = ensureParser(doc);
		ParserCallback reader = doc.getReader(offset, popDepth, pushDepth, matchTag);
		// The document property decides whether the parser ignores a charset directive; when it is
		// missing, false is used.
		Boolean ignoreCharset = (Boolean) doc.getProperty("IgnoreCharsetDirective");
		parser.parse(new StringReader(htmlText), reader, ignoreCharset == null ? false : ignoreCharset.booleanValue());
		reader.flush();
	}// end_insertHTML
	//
	protected void insertAtBoundary(JEditorPane editor, HTMLDocument doc, int offset, Element insertElement, String htmlText, HTML.Tag parseTag, HTML.Tag addTag) {
		insertAtBoundry(editor, doc, offset, insertElement, htmlText, parseTag, addTag);
	}
	
	/**
	 * Finds the parent of the element that starts at offset, or uses insertElement directly at
	 * offset 0. It counts how deep the text before offset lies under that parent (pops) and how
	 * many levels lead from the parent down to insertElement at offset (pushes). The parser then
	 * closes max(0, pops - 1) tags and opens pushes tags before inserting.
	 */
	protected void insertAtBoundry(JEditorPane editor, HTMLDocument doc, int offset, Element insertElement, String htmlText, HTML.Tag parseTag, HTML.Tag addTag) {
		boolean insertAtStart = (offset == 0);
		Element e;
		// Descends until reaching an element that starts at offset or a leaf, then steps up one
		// level to get the parent.
		if(offset > 0 || insertElement == null) {
			e = doc.getDefaultRootElement();
			while (e != null && e.getStartOffset() != offset && !e.isLeaf()) {
				e = e.getElement(e.getElementIndex(offset));
			}
			if(e != null) {
				e = e.getParentElement();
			}
		} else {
			e = insertElement;
		}
		if(e != null) {
			Element parent = e;
			int pops = 0;
			int pushes = 0;
			// At offset 0 with a given element only pops are counted, descending at offset itself,
			// and pushes stays 0.
			if(insertAtStart && insertElement != null) {
				e = parent;
				while (e != null && !e.isLeaf()) {
					e = e.getElement(e.getElementIndex(offset));
					pops++;
				}
			} else {
				// offset is lowered by one to measure the depth of the preceding text, then
				// restored before counting the pushes.
				e = parent;
				offset--;
				while (e != null && !e.isLeaf()) {
					e = e.getElement(e.getElementIndex(offset));
					pops++;
				}
				e = parent;
				offset++;
				while (e != null && e != insertElement) {
					e = e.getElement(e.getElementIndex(offset));
					pushes++;
				}
			}
			// Example: pops 3 and pushes 1 close two tags and open one before the fragment is
			// parsed.
			insertHTML(editor, doc, offset, htmlText, Math.max(0, pops - 1), pushes, addTag);
		}
	}// end_insertAtBoundry
	//
	private Parser ensureParser(HTMLDocument doc) throws IOException {
		// Uses the document's own parser first and falls back to the kit's; with neither, the
		// insert fails with an IOException.
		Parser p = doc.getParser();
		if(p == null) {
			p = getParser();
		}
		if(p == null) {
			throw new IOException("Can't load parser");
		}
		return p;
	}// end_ensureParser
	
	
	//
	//
	// CLEANING UP
	//
	@Override
	protected void finalize() throws Throwable {
		factory = null;
		super.finalize();
	}//end_finalize
	//
	
	
	
//*****************************
// internal classes
//*****************************
	
	// EDITOR ELEMENTS
	class PViewFactory extends HTMLFactory {
		
		public PViewFactory() {
			super();
		}
		
		/**
		 * Content runs get ContentView and P elements get PParagraphView; every other element is
		 * left to the standard factory.
		 */
		public View create(Element el) {
			Object o = el.getAttributes().getAttribute(StyleConstants.NameAttribute);
			if(o instanceof HTML.Tag) {
				HTML.Tag kind = (HTML.Tag) o;
				if(kind == HTML.Tag.CONTENT) return new ContentView(el);
				else if(kind == HTML.Tag.P) return new PParagraphView(el);
			}
			View view = super.create(el);
			return view;
		}
		
	}// end_PViewFactory
	//	
	class ContentView extends InlineView {
		
		/**
		 * The element is kept so paint can look up its anchor attributes.
		 */
		private Element contentElement = null;
		
		public ContentView(Element elem) {
			super(elem);
			this.contentElement = elem;
		}// end_ContentView
		
		/**
		 * After normal painting, runs inside an a tag that has a name attribute get a dotted line
		 * on their bottom pixel row, one dot every 3 pixels. Example: a width of 10 puts dots at x
		 * offsets 0, 3, 6 and 9. Anchors with only an href are not marked.
		 */
		public void paint(Graphics g, Shape a) {
		
			super.paint(g, a);
			
			Object anchor = HTMLUtilities.getAttribute(contentElement, HTML.Tag.A);
			if(anchor != null && anchor instanceof SimpleAttributeSet) {
				if(((SimpleAttributeSet) anchor).getAttribute(HTML.Attribute.NAME) != null) {
					Rectangle alloc = (a instanceof Rectangle) ? (Rectangle) a : a.getBounds();
					g.setColor(PerformUtilities.getUIColor("EditorPane.foreground"));
					int end = alloc.width;
					int step = 3;
					for(int x = 0; x < end; x += step) {
						g.drawLine(alloc.x + x, alloc.y + alloc.height - 1, alloc.x + x, alloc.y + alloc.height - 1);
					}
				}
			}
			
		}// end_paint
		//
		//
		// CLEANING UP
		//
		@Override
		protected void finalize() throws Throwable {
			contentElement = null;
			super.finalize();
		}//end_finalize
		//
		
	}// end_ContentView
	//
	class PParagraphView extends ParagraphView {
		
		/**
		 * -1 means the inset from the style sheet is used; 0 or more overrides it.
		 */
		private short topInset = -1;
		
		//
		// SPACING BEFOR AND BEHIND PARAGAPH
		//
		public PParagraphView(Element elem) {
			// Outside tables, only a block with no preceding element gets a zero inset. Inside a
			// table, the first element of a cell gets zero and every other one the document
			// default, which needs the document to be a PHTMLDocument for the cast.
			super(elem);
			Element el = (Element) elem;
			if(!HTMLUtilities.isInsideTable(el)) {
				Element prevEl = HTMLUtilities.getElementBefore(el);
				if(prevEl == null) topInset = 0; // first view inside BODY needs no inset
			} else {
				if(HTMLUtilities.isFirstElementInTableCell(el)) topInset = 0;
				else topInset = ((PHTMLDocument) getDocument()).getDefaultTopInset(); // set standard inset for paragraphs inside tables
			}
		}// end_PParagraphView
		
		@Override
		protected short getTopInset() {
			// The inset from the style sheet is always computed, but it is used only when no
			// override was set.
			short retValue = super.getTopInset();
			if(topInset < 0) return retValue;
			else return topInset;
		}// end_getTopInset
		
	}// end_PParagraphView
	//
	
//	
}// end_PHTMLEditorKit
//
//
//
//************************************
// PHTMLWriter
//************************************
//
/**
 * This class extends HTMLWriter in a way to regard the defined line length of the
 * written text.
 *
 */
public static class PHTMLWriter extends HTMLWriter {

	/**
	* Creates a new PHTMLWriter. The PHTMLWriter object is responsible for 
	* outputting documents in the HTML format.
	*
	* @param w the Writer to use.
	* @param doc the HTMLDocument to output.
	* @param pos the position within the document to start output.
	* @param len the length of content to output.
	* @param lineLength the desired line length of the written HTML text
	*
	*/
	public PHTMLWriter(Writer w, HTMLDocument doc, int pos, int len, int lineLength) {
	   // The kit passes 65536 as the line length.
	   super(w, doc, pos, len);
	  setLineLength(lineLength);
	}// end_PHTMLWriter

//
}// end_PHTMLWriter
//
//
//
//************************************
// PHTMLDocument
//************************************
//
public static class PHTMLDocument extends HTMLDocument {
	
	/**
	 * Top inset of paragraphs inside tables that are not the first in their cell; 0 unless
	 * setDefaultTopInset is called.
	 */
	protected short defaultTopInset = 0;
	
	public PHTMLDocument(StyleSheet ss) {
		super(ss);
	}// end_PHTMLDocument
		
    /**
     * Replaces the attributes of the given element with the given 
     * attributes.
     *
     * @param element the element to replace attributes.
     * @param attributes the attributes
     * @param name the name of the tag
     */
    public void replaceAttributes(Element element, AttributeSet attributes, Object name) {
        // Runs under the write lock. It removes every attribute of the element whose value text
        // differs, ignoring case, from name, then adds the given attributes. Listeners get one
        // change event and one undoable edit. Example: with name 'td', an entry whose value is the
        // td tag survives and a width entry is removed; with name null every non-null value is
        // removed. The element's attribute set must be mutable, since it is cast.
        try {
            writeLock();
        	String targetName = null;
        	if(name != null) targetName = name.toString();
            int p0 = element.getStartOffset();
            int p1 = element.getEndOffset();
            DefaultDocumentEvent changes = new DefaultDocumentEvent(p0, p1-p0, DocumentEvent.EventType.CHANGE);

            // remove old attributes
            AttributeSet toClone = attributes;
            AttributeSet copy = toClone.copyAttributes();
            // The undo entry records a copy of the new attributes, taken before the element is
            // changed.
            changes.addEdit(new DefaultStyledDocument.AttributeUndoableEdit(element, copy, false));
            MutableAttributeSet sourceAttr = (MutableAttributeSet)element.getAttributes();
	        Enumeration names = sourceAttr.getAttributeNames();
	        Object sourceName = null;
	        Object sourceValue = null;
	        while(names.hasMoreElements()) {
	        	sourceName = names.nextElement();
	        	sourceValue = sourceAttr.getAttribute(sourceName);
	        	if(sourceValue != null && !sourceValue.toString().equalsIgnoreCase(targetName)) {
	        		sourceAttr.removeAttribute(sourceName);
	        	}
	        }
            // set new attributes
            sourceAttr.addAttributes(attributes);

            // The event is ended before it is fired, so listeners see a finished change record.
            changes.end();
            fireChangedUpdate(changes);
            fireUndoableEditUpdate(new UndoableEditEvent(this, changes));
        } catch(Exception ex) {
		    if(pkg.trace) pkg.getTracer().write("HTMLComponents.PHTMLDocument", "replaceAttributes", ex.toString());
		} finally {
			writeUnlock();
		}
    }// end_replaceAttributes
	
    /**
     * Removes child <code>Element</code>s from an <code>Element</code>.
     *
     * @param element the parent element
     * @param index the index of the first child element to remove
     * @param removeCount the number of child elements to remove
     * @exception BadLocationException  the given range is not a valid
     *   position within the document
     */
	public void removeElements(Element element, int index, int removeCount)  throws BadLocationException {
		// Removes removeCount consecutive children starting at index, together with the text they
		// span, in one REMOVE event. Example: index 1 with count 2 removes children 1 and 2 and
		// the characters from child 1's start to child 2's end. element must be a BranchElement.
		// Any exception is traced when tracing is on and is not rethrown.
		try {
			writeLock();
		
			// Both offsets are read before the element tree changes, because the children are
			// detached next.
			int removeStart = element.getElement(index).getStartOffset();
			int removeEnd = element.getElement((index + removeCount) - 1).getEndOffset();
	
			// Make the array to cache the removed elements
			Element[] removedElements = new Element[removeCount];
	
			// Make the empty Element array for replacing so we don't delete the paragraph Element
			Element[] paragraph = new Element[0];
			// Cache all the items being removed
			for(int i = 0;  i < removedElements.length;  i++) {
				removedElements[i] = element.getElement(i + index);
			}
	
			// create the element event
			DefaultDocumentEvent elementEvent = new DefaultDocumentEvent(removeStart, (removeEnd - removeStart), DocumentEvent.EventType.REMOVE);
			// Remove all the Elements including the implied paragraph Element.
			((BranchElement) (element)).replace(index, removedElements.length, paragraph);
	
			// Create & Fire the element edit.
			ElementEdit internalElementEdit = new ElementEdit(element, index, removedElements, paragraph);
			// The structural edit is recorded first, then the content removal, so undo restores
			// both.
			elementEvent.addEdit(internalElementEdit);
	
			// Remove the actual String in the Document
			UndoableEdit contentEdits = getContent().remove(removeStart, (removeEnd - removeStart));
			// An undoable edit event is fired only when the content removal produced an edit.
			if(contentEdits != null) elementEvent.addEdit(contentEdits);
	
			// Do the post remove update.
			postRemoveUpdate(elementEvent);
	
			// Finish Up
			elementEvent.end();
			fireRemoveUpdate(elementEvent);
			if(contentEdits != null) {
				UndoableEditEvent ee = new UndoableEditEvent(this, elementEvent);
				fireUndoableEditUpdate(ee);
			}
		} catch(Exception ex) {
		    if(pkg.trace) pkg.getTracer().write("HTMLComponents.PHTMLDocument", "removeElements", ex.toString());
		} finally {
			writeUnlock();
		}
	}// end_removeElements
	
	//
	//
	//
	// OVERWRITTEN METHODS FOR PARSER ACTIONS AND DOCUMENT SETTINGS
	//
	//
	//
	protected AbstractElement createDefaultRoot() {

		// Builds html, body, p and content elements, with the content run covering offsets 0 to 1,
		// which is the single newline of an empty document. The write lock is held while the tree
		// is assembled and released before the root is returned.
		writeLock();
		
		MutableAttributeSet attr = new SimpleAttributeSet();
		attr.addAttribute(StyleConstants.NameAttribute, HTML.Tag.HTML);
		BlockElement html = new BlockElement(null, attr.copyAttributes());
		
		attr.removeAttributes(attr);
		attr.addAttribute(StyleConstants.NameAttribute, HTML.Tag.BODY);
		BlockElement body = new BlockElement(html, attr.copyAttributes());
		
		attr.removeAttributes(attr);
		attr.addAttribute(StyleConstants.NameAttribute, HTML.Tag.P);
		BlockElement paragraph = new BlockElement(body, attr.copyAttributes());
		// content
		attr.removeAttributes(attr);
		attr.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
		// attr is used directly here, without a copy, and is not changed after this point.
		Element content = new RunElement(paragraph, attr, 0, 1);

		Element[] contentArray = new Element[1];
		contentArray[0] = content;		
		// The tree is linked from the bottom up, and the one-slot array is reused for each level.
		paragraph.replace(0, 0, contentArray);
		
		contentArray[0] = paragraph;
		body.replace(0, 0, contentArray);
		
		contentArray[0] = body;
		html.replace(0, 0, contentArray);
		
		writeUnlock();

		return html;
	
	}// end_createDefaultRoot
	//
	public short getDefaultTopInset() {
		// Read by PParagraphView for paragraphs inside table cells.
		return defaultTopInset;
	}// end_getDefaultTopInset
	//
	public void setDefaultTopInset(short value) {
		defaultTopInset = value;
	}// end_setDefaultTopInset
	//
	
	public ParserCallback getReader(int pos) {
		// A URL stream description becomes the document base, so relative references resolve
		// against it. Only this overload returns PHTMLReader; the overload with pop and push
		// counts used by insertHTML is not overridden here, so inserted fragments are read by the
		// standard reader.
		Object desc = getProperty(Document.StreamDescriptionProperty);
		if(desc instanceof URL) {
			setBase((URL) desc);
		}
		return new PHTMLReader(pos);
	}
	
	//
	class PHTMLReader extends HTMLReader {
		
        /**
         * BlockAction makes span and script each open their own branch element in the document
         * tree.
         */
        HTMLDocument.HTMLReader.BlockAction spanAction = new HTMLDocument.HTMLReader.BlockAction();
        HTMLDocument.HTMLReader.BlockAction scriptAction = new HTMLDocument.HTMLReader.BlockAction();

		public PHTMLReader(int offset) {
			super(offset);
			registerTag(HTML.Tag.SPAN, spanAction);
			registerTag(HTML.Tag.SCRIPT, scriptAction);
		}
		
	}// end_PHTMLReader
	//
	
	
}// end_PHTMLDocument
//
//
//
//************************************
// SimpleFileFilter
//************************************
//
public static class SimpleFileFilter extends FileFilter {
	
	/**
	 * Extensions compared against lower-cased file names, so only lower-case entries can match.
	 */
	private String[] allowedExtensions;
	
	public SimpleFileFilter(String[] arg) {
		allowedExtensions = arg;
	}// end_SimpleFileFilter
	
	/**
	 * Directories are always accepted so the chooser can navigate. Files pass when the lower-cased
	 * name ends with any entry. Example: '.html' accepts 'Index.HTML'.
	 */
	public boolean accept(File file) {
		if(file.isDirectory()) return true;
		String fileName = file.getName();
		boolean retValue = false;
		for(int i = 0; i < allowedExtensions.length; i++) {
			if(fileName.toLowerCase().endsWith(allowedExtensions[i])) {
				retValue = true; break;
			}
		}
		return retValue;
	}// end_accept

	public String getDescription() {
		// Joins the entries as '*' plus entry, separated by '; '; for '.html' and '.htm' this
		// gives '*.html; *.htm'.
		StringBuffer temp = new StringBuffer();
		for(int i = 0; i < allowedExtensions.length; i++) {
			temp.append("*" + allowedExtensions[i]);
			if(i < allowedExtensions.length - 1) temp.append("; ");
		}
		return temp.toString();
	}// end_getDescription
	//
	//
	// CLEANING UP
	//
	@Override
	protected void finalize() throws Throwable {
		allowedExtensions = null;
		super.finalize();
	}//end_finalize
	//
//
}// end_SimpleFileFilter
//
//	
}// end_HTMLComponents
