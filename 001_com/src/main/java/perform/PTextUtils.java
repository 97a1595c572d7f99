package perform;

import com.caldadex.services.jdlg.controls.PIEJTextComponent;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyEvent;

import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

import perform.text.POverwriteCaret;

/**
*  Textfields sites class<br>
*/
public final class PTextUtils {

	/**
	 *  JTextField insert/overwirte mode
	 * <br>
	 * defaults to <i>insert</i>
	 */
	public static boolean overwriteMode = false;
	/**
	 *  JTextField set text select mode
	 *  <br>
	 *  defaults to argument <i>false</i>
	 */
	public static boolean selectMode = false;
	/**
	 *  Numpad Bug
	 * <br>
	 * defaults to <i>false</i>
	 */
	public static boolean isNumpadBug = false;

    /**
     * Indices into userKeys and vkKeys; both arrays have six slots, one per constant, so a new key
     * needs a new index and larger arrays.
     */
    protected static final int DECIMAL_KEY = 0,
                               ADD_KEY = 1,
                               SUBTRACT_KEY = 2,
                               MULTIPLY_KEY = 3,
                               DIVIDE_KEY = 4,
                               SINGLEQUOTE_KEY = 5;
    protected static String[] userKeys = new String[6];
	/**
	 *  VK_Codes fuer die "inkriminierten" Tasten, insb. auch das "<i>Hochkomma</i>" <b>`</b> f&uuml;r Shift-<b>'</b>
	 *  <br>
	 *  defaults to argument <i>false</i>
	 */
    public static boolean[] vkKeys = new boolean[6];
    /**
     * Index of the key registered by registerKeysForRemapping, or -1 when none;
     * remapInsertedStrings resets it to -1 after one use.
     */
    protected static int currentKey = -1;
	/**
	 *  Blink Caret Rate
	 * <br>
	 * defaults to <i>500</i>
	 */
    public static int blinkRate = 500;
    
	/**
	 * Reads the caret blink rate from the look and feel setting 'TextField.caretBlinkRate',
	 * keeping the default if it is not available.
	 */
	static {
		try {
			// A missing entry yields null and a non-Integer yields a cast failure; both land in
			// the empty catch and leave 500.
			blinkRate = ((Integer)(UIManager.get("TextField.caretBlinkRate"))).intValue();
		}
		catch (Exception e) {
		}
	}

	/**
	 *  Handles toggling of insert/overwrite mode and select mode and removes
	 *  the overwritten character in overwrite mode.
	 *
	 * @param component JTextComponent to get event root
	 * @param keyEvent key event
	 */
	public static void insertMode(JTextComponent component, KeyEvent keyEvent) {
		/*
		 *  the user pressed and released the INSERT key
		 */
		if (keyEvent.getKeyCode() == KeyEvent.VK_INSERT) {
			// Only a bare INSERT toggles overwrite mode; Shift or Ctrl with INSERT falls through
			// to the return below and does nothing.
			if (keyEvent.getModifiers() == 0) {
				overwriteMode = !overwriteMode;
				checkAndChangeCaret(component);
			}
			else if (keyEvent.getModifiers() == KeyEvent.ALT_MASK) {
						// Alt+INSERT toggles select mode: on selects all text, off drops the
						// selection.
						selectMode = !selectMode;
						if (selectMode) {
							component.selectAll();
						}
						else {
							// Moving the caret to 0 and back to the saved dot collapses the
							// selection while keeping the caret where it was.
							int dot = component.getCaretPosition();
							component.setCaretPosition(0);
							component.setCaretPosition(dot);
						}
			}
			// INSERT itself never deletes a character, whatever the modifiers.
			return;
		}
		/*
		 *  we are only concerned with overwrites
		 */
		if (!overwriteMode) {
			return;
		}
        /*
         *  decide on events to ignore
         */
		if (keyOk(keyEvent)) {
			// keyOk returns true for keys to ignore, despite its name; only plain printable keys
			// go on to delete a character.
			return;
		}
		/*
		 *  we do not want to handle selections
		 */
		if (component.getSelectionStart() != component.getSelectionEnd()) {
			// With a selection, the typed character replaces the selection in the normal way, so
			// nothing extra is removed.
			return;
		}
        /*
         *  get current cursor position
         */
        int dot = component.getCaretPosition();
		/*
		 *  special handling for JTextArea
		 */
		if (component instanceof JTextArea)
		{
			// In a text area the caret may sit just before a line break or tab; deleting those
			// would join lines or shift columns.
			if( dot < component.getText().length() ) {
                char c = component.getText().charAt(dot);
                /*
                 *  we do not handle overwrites that affect line breaks
                 */
                if (c == '\n' || c == '\t' || c == '\r') {
                    return;
                }
			}
        }
        /*
         *  make sure we will not get an exception due to selecting too much
         */
        if (dot < component.getText().length()) {
        	/*
        	 *  make the selection and then replace it with the empty string
        	 */
       		component.select(dot, dot + 1);
	        // Removing the character under the caret before the key's own insert makes the insert
	        // act as an overwrite; at the end of the text nothing is removed and the character is
	        // appended.
	        component.replaceSelection("");
        }
	}

	/**
	 *  Based on the given signal, indicate whether the keyEvent should be
	 * ignored or considered
	 *
	 * @param keyEvent passed by JTextComponent
	 * @return boolean value indicating whether or not do ignore
	 */
	private static boolean keyOk(KeyEvent keyEvent) {
		// The range check is on the character, the switch on the key code; DELETE can carry a char
		// in range, hence the explicit case.
		char keyChar = keyEvent.getKeyChar();
		/*
		 *  only characters in the range 30..255 are considered,
		 *  everything else (special keys, undefined chars) is ignored
		 */
		if (keyChar >= 30 && keyChar <= 255) {
			int keyCode = keyEvent.getKeyCode();
			switch (keyCode) {
				case KeyEvent.VK_DELETE:
				    return true;
                default:
					/*
					 *  we also ignore any combination with another key such as ctrl ( + v)
					 */
					switch (keyEvent.getModifiers()) {
				        // Raw modifier values: 1 is SHIFT_MASK, 10 is CTRL_MASK (2) plus ALT_MASK
				        // (8), the AltGr combination. Any other combination, such as Ctrl+V, is
				        // ignored so pasting and shortcuts don't delete a character.
				        case 0: // none
				        case 1: // shift
				        case 10: // ctrl + alt (alt-GR)
				            return false;
				        default:
						    return true;
				    }
			}
		}
		return true;
	}

    /**
     * Registers a pressed key for remapping, using the single quote setting from vkKeys.
     *
     * @param keyEvent fuer die Extraktion des Key-Codes
     */
    public static void registerKeysForRemapping(KeyEvent keyEvent) {
        // Uses vkKeys[5], the SINGLEQUOTE_KEY slot, as the single quote switch.
        registerKeysForRemapping(keyEvent, vkKeys[5]);
    }

    /**
     * Registers a pressed key for remapping if remapping is enabled for it.
     * 
     * @param keyEvent fuer die Extraktion des Key-Codes
     * @param singleQuote ob Shift-2 umgemappt werden soll
     */
    public static void registerKeysForRemapping(KeyEvent keyEvent, boolean singleQuote) {
        // Only KEY_PRESSED registers; the character is then rewritten when it is inserted, through
        // remapInsertedStrings.
        if (keyEvent.getID() == KeyEvent.KEY_PRESSED) {
            switch (keyEvent.getKeyCode()) {
                case KeyEvent.VK_DECIMAL :
                    if (vkKeys[DECIMAL_KEY]) {
                        currentKey = DECIMAL_KEY;
                    }
                    break;
                case KeyEvent.VK_ADD :
                    if (vkKeys[ADD_KEY]) {
                        currentKey = ADD_KEY;
                    }
                    break;
                case KeyEvent.VK_SUBTRACT :
                    if (vkKeys[SUBTRACT_KEY]) {
                        currentKey = SUBTRACT_KEY;
                    }
                    break;
                case KeyEvent.VK_MULTIPLY :
                    if (vkKeys[MULTIPLY_KEY]) {
                        currentKey = MULTIPLY_KEY;
                    }
                    break;
                case KeyEvent.VK_DIVIDE :
                    if (vkKeys[DIVIDE_KEY]) {
                        currentKey = DIVIDE_KEY;
                    }
                    break;
                case KeyEvent.VK_2 : // Single quote, " auf deutscher Tastatur
                    // Shift+2 must carry exactly SHIFT_MASK; adding Ctrl or Alt does not register.
                    if (singleQuote && keyEvent.getModifiers() == KeyEvent.SHIFT_MASK) {
                        currentKey = SINGLEQUOTE_KEY;
                    }
                    break;
            }
        }
    }

    /**
     * Replaces the inserted string according to the registered key and resets the registration.
     * 
     * @param inString mit dem kritischen Keys
     * @return Korrigiertes String
     */
    public static String remapInsertedStrings(String inString) {
        // Without a registered key the string passes through unchanged.
        if (currentKey >= 0) {
            try {
                // Only the first character is checked, and a match replaces the whole string; an
                // empty string throws into the catch and is returned as is.
                switch (inString.charAt(0)) {
                    // The mapping depends on the character typed, not on which key was registered:
                    // 44 ',' becomes '.', 34 '"' becomes a single quote.
                    case 44 :
                        inString = ".";
                        break;
                    case 34 :
                        inString = "'";
                        break;
                    case 43 :
                        // userKeys entries are null unless set elsewhere, so this path can return
                        // null.
                        inString = userKeys[ADD_KEY];
                        break;
                    case 45 :
                        inString = userKeys[SUBTRACT_KEY];
                        break;
                    case 42 :
                        inString = userKeys[MULTIPLY_KEY];
                        break;
                    case 47 :
                        inString = userKeys[DIVIDE_KEY];
                        break;
                }
            } catch (Exception e) {}
            // The registration is used up on the next insert, matched or not.
            currentKey = -1;
        }
        return inString;
    }

    /**
     * Exceptions, including a clipboard without text, are swallowed, so the paste silently does
     * nothing.
     */
    public static void textPasteAction(JTextComponent component, int maxChars) {
        try {
            // Clipboard holen
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            // Inhalt des Clipboards beziehen
            Transferable content = clipboard.getContents(component);
            // Inhalt zu einem String machen
            StringBuffer clipdata = new StringBuffer(content.getTransferData(DataFlavor.stringFlavor).toString());
            // The clipboard text goes through insertText, so maxChars and the single-line trimming
            // apply.
            insertText(component, clipdata.toString(), maxChars);
        }
        catch (Exception ex) {}
    }

    public static void text2Maxchars(JTextComponent component, String textIn, int maxChars) {
        try {
            // Exceptions, including a null textIn, are swallowed.
            insertText(component, textIn.toString(), maxChars);
        }
        catch (Exception ex) {}
    }

    
    /**
     * Hilfsmethode, um Max. Field Size respektieren zu koennen
     * 
     * @param component
     * @param insert
     * @param maxChars
     */
    public static void insertText(JTextComponent component, String insert, int maxChars) throws Exception {
        // Builds the would-be text to check against maxChars; the component is only changed
        // through setText, replaceSelection or paste below.
        StringBuilder content = new StringBuilder(component.getText());
        StringBuilder sbSelected = new StringBuilder();
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        StringBuilder sbInsert = new StringBuilder(insert);
        int insPos = 0;
        boolean trimmedNL = false;
        
        //------ Sicherstellen, dass richtig ins JTextField kopiert werden kann
        if (component instanceof JTextField) {
            String cnvStr = sbInsert.toString();
            int lfPos = cnvStr.indexOf('\n');
            int crPos = cnvStr.indexOf('\r');
            // A text field gets only the part before the first CR or LF, for example "ab\ncd"
            // becomes "ab".
            if (lfPos != -1 || crPos != -1) {
                trimmedNL = true;
                /*
                 *  JTextField can only handle 1 line
                 */
                lfPos = cnvStr.indexOf('\n');
                crPos = cnvStr.indexOf('\r');
                // MAX_VALUE is the starting value for the minimum; at least one of the two indices
                // is non-negative here, so insPos ends at a real position.
                insPos = Integer.MAX_VALUE;
                if (lfPos > -1) {
                    insPos = Math.min(lfPos, insPos);
                }
                if (crPos > -1) {
                    insPos = Math.min(crPos, insPos);
                }
                sbInsert.setLength(0);
                sbInsert.append(cnvStr.substring(0, insPos));
            }
        }

        // insPos is reused here for the caret position; the cut index is no longer needed.
        insPos = component.getCaretPosition();
        int selStart = component.getSelectionStart();
        int selEnd = component.getSelectionEnd();
        // A selection is replaced, so its length is subtracted. Example: text 8, insert 5,
        // selected 3 gives 10.
        int newLength = content.length() + sbInsert.length();

        if (selStart != selEnd) {
            sbSelected.append(component.getSelectedText());
            newLength -= sbSelected.length();
        }
        // Over the limit the result is built by hand and truncated to maxChars. Example: maxChars
        // 10, text "abcdefgh", caret 2, insert "XYZ" gives "abXYZcdefg" with the caret at 5.
        if (newLength > maxChars) {
            if (selStart == selEnd) {
                content.insert(insPos, sbInsert.toString());
                content.setLength(maxChars);
                insPos += sbInsert.length();
                // The caret is clamped so setCaretPosition never goes past the truncated text.
                if (insPos > maxChars) {
                    insPos = maxChars;
                }
                component.setText(content.toString());
                component.setCaretPosition(insPos);
            }
            else {
                content.replace(selStart, selEnd, sbInsert.toString());
                content.setLength(maxChars);
                insPos = selStart + sbInsert.length();
                if (insPos > maxChars) {
                    insPos = maxChars;
                }
                component.setText(content.toString());
                component.setCaretPosition(insPos);
            }
        }
        else {
            if (!trimmedNL) {
                // Within the limit and untrimmed, the given text replaces the selection or is
                // inserted at the caret.
                component.replaceSelection(sbInsert.toString());
            }
            else {
                // paste the trimmed text through the clipboard and restore its previous content afterwards
                StringBuilder clipData = new StringBuilder(clipboard.getContents(component).getTransferData(DataFlavor.stringFlavor).toString());
                StringSelection clipData1 = new StringSelection(sbInsert.toString());
                clipboard.setContents(clipData1, clipData1);
                component.paste();
                clipData1 = new StringSelection(clipData.toString());
                clipboard.setContents(clipData1, clipData1);
                clipData.setLength(0);
            }
        }
        // The rest of this method has no lasting effect; insPos and the builders are local.
        if (selStart != -1) {
            insPos = selStart;
        }
        content.setLength(0);
        sbInsert.setLength(0);
        sbSelected.setLength(0);
    }

	/**
	 * Handle the caret
	 *
	 * @param component JTextComponent to get event root
	 * @return status of operation
	 */
	public static boolean checkAndChangeCaret(JTextComponent component) {

		/*
		 *  whether the component currently shows the overwrite caret
		 */
		boolean isOverwriteCaret = (component.getCaret() instanceof POverwriteCaret ? true : false);

		try {
			// Swap only when the caret type doesn't match the mode; returns false when no change
			// was needed.
			if ( overwriteMode != isOverwriteCaret) {
				// toggle to the insert/overwrite caret
				Caret c = component.getCaret();
				// Throws ClassCastException for components that are not PIEJTextComponent; the
				// catch then returns false and keeps the old caret.
				Caret newCaret = (overwriteMode ? ((PIEJTextComponent) component).getOverwriteCaret() : ((PIEJTextComponent) component).getInsertCaret());
				// preserve caret selection and position
					int mark = c.getMark();
					int dot = c.getDot();
					// Hides the old caret and selection first so no stale blinking caret or
					// highlight stays painted.
					c.setSelectionVisible(false);
					c.setVisible(false);
					component.setCaret(newCaret);
					newCaret.setDot(mark);
					newCaret.moveDot(dot);
					newCaret.setVisible(true);
					newCaret.setSelectionVisible(true);
			}else {
				return(false);
			}
		} catch (Exception e) {
			return(false);
		}
		return(true);
	}

    /**
     *  Search text in JTextComponent/Textfield
     *
     * @param tf JTextComponent to search in
     * @param searchString string to search for
     * @param caseSensitive boolean signaling matchcase or not
     * @param matchType type of match:<br>
     * <li>1: match at the start of a word</li>
     * <li>2: match at the end of a word</li>
     * <li>other: match anywhere</li>
     * <p>
     *
     * @exception Throwable
     */
    public static void search(JTextComponent tf, String searchString, boolean caseSensitive, int matchType) throws Throwable {
		/*
		 *  compute number of lines in the component
		 */
		int numLines = getLineCount(tf);
		// A Swing document always has at least one line element, so this mainly guards a null
		// searchString.
		if (numLines == 0 || searchString == null) {
			return;
		}
		int checkedLines = 0;
		int foundIndex = -1;
        int startIndex = -1;
        int endIndex = -1;
		/*
		 *  make a pointer to the document and the default root element
		 */
		Document doc = tf.getDocument();
		/*
		 *  find the position of the caret
		 */
		int currentIndex;
        // A read-only field searches on from the end of the current selection, so repeated
        // searches move to the next hit; with no selection it starts at 0.
        if (tf.isEditable()) {
            currentIndex = tf.getCaretPosition();
        }
        else {
            int selStart = tf.getSelectionStart();
            int selEnd = tf.getSelectionEnd();
            currentIndex = (selStart == selEnd) ? 0 : selEnd;
        }
        // Only the search string is lowercased here; each line is lowercased below when matching
        // ignores case.
        String searchText = caseSensitive ? searchString : searchString.toLowerCase();
        try {
		/*
		 *  we will iterate on the given component at most twice,
		 *  the second pass wraps around to the start of the text
		 */
		for (int direction = 1; direction < 3; direction++) {
			/*
			 *  go through all the lines
			 */
			for (int k = 0; k < numLines; k++) {
				/*
				 *  get the boundaries of the line of text
				 */
				startIndex = getLineStartOffset(tf, k);
				// For the last line this is the document length, because getLineEndOffset drops
				// the implicit final newline.
				endIndex = getLineEndOffset(tf, k);
				/*
				 *  start with the line containing the current index, then go on with every following line
				 */
				if ( (currentIndex >= startIndex && currentIndex <= endIndex) || checkedLines > 0 ) {
					String textLine;
					int currentIndex1;
					// On the first line only the text from the caret on is searched. currentIndex1
					// is then added back to turn the line-relative hit into a document offset.
					if (++checkedLines == 1) {
						// the first line is only searched from the current index on
						textLine = (caseSensitive ? doc.getText(0, doc.getLength()).substring(currentIndex, endIndex)
										: doc.getText(0, doc.getLength()).substring(currentIndex, endIndex).toLowerCase());
						// Example: line starts at 20, caret at 25, hit at 3 in the cut text gives
						// offset 20 + 5 + 3 = 28.
						currentIndex1 = currentIndex - startIndex;
					}
					else {
						textLine = (caseSensitive ? doc.getText(0, doc.getLength()).substring(startIndex, endIndex)
										: doc.getText(0, doc.getLength()).substring(startIndex, endIndex).toLowerCase());
						currentIndex1 = 0;
					}

					switch (matchType) {
						case 1: // word start
							if (textLine.startsWith(searchText)) {
								foundIndex = 0;
							}
							else {
				                foundIndex = -1;
				                // Word start means right after a space; the index is moved past
				                // the space onto the word.
				                while ((foundIndex = textLine.indexOf(' ', foundIndex + 1)) != -1) {
				                    if (textLine.substring(foundIndex + 1).startsWith(searchText)) {
				                        foundIndex++;
				                        break;
				                    }
				                }
							}
							break;
				        case 2: // word end
							/*
							 *  take care of lines that end with /n in the string
							 */
				            if (textLine.endsWith("\n")) {
				                // The trailing newline is dropped so endsWith can match the line's
				                // last word.
				                textLine = textLine.substring(0, textLine.length() - 1);
				            }
							/*
							 *  check for word match
							 */
				            if (textLine.endsWith(searchText)) {
				                foundIndex = textLine.length() - searchText.length();
				            } else {
								/*
								 * check inside text for word end
				                 * and handle some weird case where two nearby space characters could cause errors
								 */
				                foundIndex = -1;
			                    int lastFound = -1;
				                while ((foundIndex = textLine.indexOf(' ', foundIndex + 1)) != -1) {

				                    // Checks each word between spaces; foundIndex > lastFound
				                    // skips empty words between two spaces. A word at the very
				                    // start is tested from offset 0, so it is checked whole.
				                    if (foundIndex > lastFound && textLine.substring(lastFound + 1, foundIndex).endsWith(searchText)) {
				                        // Moves back from the space to the start of the match
				                        // inside the word.
				                        foundIndex = foundIndex - searchText.length();
				                        break;
				                    }

				                    lastFound = foundIndex;
				                }
							}
							break;

						default:
							foundIndex = textLine.indexOf(searchText);
					}

					if (foundIndex != -1) {
						// Setting the caret and then moving it selects the hit, with the caret
						// left at its end.
						tf.setCaretPosition(startIndex + currentIndex1 + foundIndex);
						tf.moveCaretPosition(startIndex + currentIndex1 + foundIndex + searchText.length());
						break;
					}
				}
			}
			// The second pass starts from line 0 with checkedLines above 0, so it wraps over the
			// lines before the caret; the caret line is searched in full this time.
			if (foundIndex != -1) {
				break;
			}
		}

		/*
		 *  all text has been searched without results
		 */
		if (foundIndex == -1) {
			// Only shown when both passes found nothing; exceptions during the search are
			// swallowed without a message.
			POptionPane.showMessageDialog(tf, "Zeichenkette '" + searchString + "' nicht gefunden!");
		}
        } catch (Exception e) {
        }
    }

	/**
	 * Get the start offset of the given line component
	 *
	 * @param tf JTextComponent to get offset from
	 * @param line specified line of document to get offset
	 * @return offset specified
     * @exception Exception if 'wrong' line numbers
	 */
	public static int getLineStartOffset(JTextComponent tf, int line) throws Exception {
		// Line numbers are 0-based indexes into the root element's line elements.
		int numLines = getLineCount(tf);
		if (line < 0) {
			throw new Exception("Negative line");
        }
        else if (line >= numLines) {
			throw new Exception("No such line");
		}
		else {
			Element root = tf.getDocument().getDefaultRootElement();
			Element lineElem = root.getElement(line);
			return lineElem.getStartOffset();
		}
	}

	/**
	 * Get the end offset of the given line component
     *
	 * @param tf JTextComponent to get offset from
	 * @param line specified line of document to get offset
	 * @return offset specified
     * @exception Exception if 'wrong' line numbers
	 */
	public static int getLineEndOffset(JTextComponent tf, int line) throws Exception {
		int numLines = getLineCount(tf);
		if (line < 0) {
			throw new Exception("Negative line");
        }
        else if (line >= numLines) {
			throw new Exception("No such line");
		}
		else {
			Element root = tf.getDocument().getDefaultRootElement();
			Element lineElem = root.getElement(line);
			int endOffset = lineElem.getEndOffset();
            /*
             *  the end offset of the last line lies behind the end of the document
             */
            return ((line == numLines - 1) ? endOffset - 1 : endOffset);
		}
	}

	/**
	 * Compute the number of lines in the given component
     *
	 * @param tf JTextComponent to count the lines of
	 * @return number of lines
	 */
	public static int getLineCount(JTextComponent tf) {
		Element root = tf.getDocument().getDefaultRootElement();
		return root.getElementCount();
	}
}
