package perform.html.editor;

import com.caldadex.services.tools.pkg;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JEditorPane;
import javax.swing.JTextPane;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.undo.UndoManager;

import perform.POptionPane;
import perform.PerformUtilities;

/**
 * This class contains HTML action classes used for the HTML-Editor
 */
public class HTMLActions
{
	/**
	 * The class implements the subscript-function
	 */
	public static class SubscriptAction extends StyledEditorKit.StyledTextAction
	{

		/**
		 * Constructor for the Subscript-Action
		 */
		public SubscriptAction()
		{
			super(StyleConstants.Subscript.toString());
		}

		/**
		 * This methods toggles subscript and sets it to the allowed values
		 * 
		 * @param actionevent
		 *            the action
		 */
		public void actionPerformed(ActionEvent actionevent)
		{
			JEditorPane editorpane = getEditor(actionevent);
			if (editorpane != null)
			{
				StyledEditorKit stylededitorkit = getStyledEditorKit(editorpane);
				MutableAttributeSet inputAttributes = stylededitorkit.getInputAttributes();
				// The new value is the opposite of the current input attributes, so each call
				// toggles; setCharacterAttributes with false merges the one attribute instead of
				// replacing the others.
				boolean subscript = !StyleConstants.isSubscript(inputAttributes);
				SimpleAttributeSet simpleattributeset = new SimpleAttributeSet();
				StyleConstants.setSubscript(simpleattributeset, subscript);
				setCharacterAttributes(editorpane, simpleattributeset, false);
			}
		}
	}

	/**
	 * This class implements the superscript-function
	 */
	public static class SuperscriptAction extends StyledEditorKit.StyledTextAction
	{

		/**
		 * Constructor for the Superscript-Action
		 */
		public SuperscriptAction()
		{
			super(StyleConstants.Superscript.toString());
		}

		/**
		 * This methods toggles superscript and sets it to the allowed values
		 * 
		 * @param actionevent
		 *            the action
		 */
		public void actionPerformed(ActionEvent actionevent)
		{
			JEditorPane editorpane = getEditor(actionevent);
			if (editorpane != null)
			{
				StyledEditorKit stylededitorkit = getStyledEditorKit(editorpane);
				MutableAttributeSet inputAttributes = stylededitorkit.getInputAttributes();
				// Toggled from the input attributes, as with subscript; the merge keeps all other
				// character attributes.
				boolean superscript = !StyleConstants.isSuperscript(inputAttributes);
				SimpleAttributeSet simpleattributeset = new SimpleAttributeSet();
				StyleConstants.setSuperscript(simpleattributeset, superscript);
				setCharacterAttributes(editorpane, simpleattributeset, false);
			}
		}
	}

	/**
	 * This class implements the strikthrough-function
	 */
	public static class StrikeThroughAction extends StyledEditorKit.StyledTextAction
	{

		/**
		 * Constructor for the Strikethrough-Action
		 */
		public StrikeThroughAction()
		{
			super(StyleConstants.StrikeThrough.toString());
		}

		/**
		 * This methods toggles strikethrough on the input attributes
		 * 
		 * @param actionevent
		 *            the action
		 */
		public void actionPerformed(ActionEvent actionevent)
		{
			JEditorPane editorpane = getEditor(actionevent);
			if (editorpane != null)
			{
				StyledEditorKit stylededitorkit = getStyledEditorKit(editorpane);
				MutableAttributeSet inputAttributes = stylededitorkit.getInputAttributes();
				// Toggled from the input attributes, as with subscript; the merge keeps all other
				// character attributes.
				boolean strikethrough = !StyleConstants.isStrikeThrough(inputAttributes);
				SimpleAttributeSet simpleattributeset = new SimpleAttributeSet();
				StyleConstants.setStrikeThrough(simpleattributeset, strikethrough);
				setCharacterAttributes(editorpane, simpleattributeset, false);
			}
		}
	}

	/**
	 * This class implements the insertion of horizontal line
	 */
	public static class InsertHRAction extends HTMLEditorKit.InsertHTMLTextAction
	{
		/**
		 * Constructor for the InsertHR-Action
		 */
		public InsertHRAction()
		{
			super("InsertHR", "<hr>", HTML.Tag.BODY, HTML.Tag.HR);
		}

		/**
		 * This method insers a Horizontal line
		 * 
		 * @param actionevent
		 *            the action
		 */
		public void actionPerformed(ActionEvent actionevent)
		{
			JEditorPane editorpane = getEditor(actionevent);
			if (editorpane != null)
			{
				HTMLDocument htmldocument = getHTMLDocument(editorpane);
				int i = editorpane.getSelectionStart();
				javax.swing.text.Element element = htmldocument.getParagraphElement(i);
				// A paragraph with no parent gives no tag to insert under, so nothing is inserted
				// and the caret is left alone.
				if (element.getParentElement() != null)
				{
					// parentTag is read by the inherited insert logic, so it must be set before
					// super.actionPerformed; here it is the tag of the paragraph's parent element,
					// so the rule lands inside the current container rather than always under
					// BODY.
					parentTag = (javax.swing.text.html.HTML.Tag) element.getParentElement().getAttributes().getAttribute(StyleConstants.NameAttribute);
					super.actionPerformed(actionevent);
					try
					{
						// The offset of 3 moves the caret past the inserted rule; if that position
						// is invalid, the catch falls back to the original selection start.
						editorpane.setCaretPosition(i + 3);
					}
					catch (Exception exception)
					{
						editorpane.setCaretPosition(i);
					}
				}
			}
		}
	}

	/**
	 * This class implements the Lists
	 */
	public static class ListAction extends HTMLEditorKit.InsertHTMLTextAction
	{

		/**
		 * Constructor for the ListAction-Action
		 */
		public ListAction(String s, HTML.Tag tag)
		{
			super(s, "", tag, HTML.Tag.LI);
			listTag = tag;
		}

		/**
		 * This methods sets the list into the HTML-Code
		 * 
		 * @param actionevent
		 *            the action
		 */
		public void actionPerformed(ActionEvent actionevent)
		{
			try
			{
				JEditorPane editorpane = getEditor(actionevent);
				HTMLDocument htmldocument = getHTMLDocument(editorpane);
				// Only OL is written as an ordered list; any other tag passed to the constructor
				// produces a "ul" element.
				String lString = (listTag == HTML.Tag.OL ? "ol" : "ul");
				int caretPos = editorpane.getCaretPosition();
				editorpane.setCaretPosition(caretPos);
				SimpleAttributeSet simpleattributeset = HTMLUtilities.transferFormatStep1((JTextPane) editorpane);
				String lTag = "<" + lString + "><li></li></" + lString + ">";
				// Both pop and push depths are 0, so the empty list with one empty item is
				// inserted at the caret under listTag.
				getHTMLEditorKit(editorpane).insertHTML(htmldocument, caretPos, lTag, 0, 0, listTag);
				// Reloading the text makes the editor kit reparse the document after the list
				// insert; the format captured in step 1 is then reapplied in step 2, so the two
				// steps must stay around this reload.
				editorpane.setText(editorpane.getText());
				HTMLUtilities.transferFormatStep2((JTextPane) editorpane, simpleattributeset);
				editorpane.repaint();
			}
			catch (Exception e)
			{
				if (pkg.trace)
				{
					pkg.getTracer().write("HTMLActions.ListAction", "actionPerformed", e.toString());
				}
			}
		}

		/**
		 * Override "finalize" and release all resources
		 */
		protected void finalize() throws Throwable
		{
			listTag = null;
			super.finalize();
		}

		/**
		 * The list which should be used
		 */
		private HTML.Tag listTag = null;
	}

	/**
	 * This class implements the anchor
	 */
	public static class AnchorAction extends StyledEditorKit.StyledTextAction
	{

		/**
		 * Constructor for Anchor-Action
		 * 
		 */
		public AnchorAction(boolean isHyperLinkCreator)
		{
			super("InsertAnchor");
			hyperlinkAction = isHyperLinkCreator;
		}

		/**
		 * This methods sets a hyperlink or an anchor on the selected text
		 * 
		 * @param actionevent
		 *            the action
		 */
		public void actionPerformed(ActionEvent actionevent)
		{
			try
			{
				JTextPane editorpane = (JTextPane) getEditor(actionevent);
				String lSelText = editorpane.getSelectedText();
				if ((lSelText == null) || (lSelText.length() == 0))
				{
					POptionPane.showMessageDialog(PerformUtilities.getLanguageText("Kein Text ausgewählt!", "No text selected!"), true, null);
					return;
				}
				int insertPos = editorpane.getSelectionStart();
				Object lObj = HTMLUtilities.getSelectedValue(editorpane, HTML.Tag.A, insertPos);
				String lDefaultAnswer = null;
				if (lObj != null)
				{
					// The existing anchor value is cut after the first '=', so a value like
					// "HREF=Page.html" is offered as "Page.html"; with no '=' indexOf
					// gives -1 and the whole string is kept.
					lDefaultAnswer = lObj.toString();
					int lPos = lDefaultAnswer.indexOf('=');
					lDefaultAnswer = lDefaultAnswer.substring(lPos + 1).trim();
				}

				String lTitle;
				String lMessage;
				if (hyperlinkAction == true)
				{
					lTitle = "Hyperlink";
					lMessage = "Hyperlink (URL):";
				}
				else
				{
					String lLangText = PerformUtilities.getLanguageText("Anker", "Anchor");
					lTitle = lLangText;
					lMessage = lLangText + " (Name):";
				}

				String lAnswer = POptionPane.showInputDialog(lMessage, lTitle, lDefaultAnswer, null);

				// A cancelled dialog gives null, so the document is left unchanged and only
				// repainted.
				if (lAnswer != null)
				{
					int endPos = editorpane.getSelectionEnd();
					// When the caret sits at the selection end, the selection is rebuilt from end
					// back to start so that the caret ends up at the insert position before the
					// anchor is set.
					if (editorpane.getCaretPosition() != insertPos)
					{
						// WORKAROUND For Insert of HTML, we need to change the
						// CaretPosition and move back
						editorpane.setCaretPosition(insertPos);
						editorpane.setCaretPosition(endPos);
						editorpane.moveCaretPosition(insertPos);
					}
					if (hyperlinkAction == true)
					{
						HTMLUtilities.setSelectedValue(editorpane, HTML.Tag.A, HTML.Attribute.HREF, lAnswer);
					}
					else
					{
						HTMLUtilities.setSelectedValue(editorpane, HTML.Tag.A, HTML.Attribute.NAME, lAnswer);
					}
					// WORKAROUND: reload the text into the document
					editorpane.setText(editorpane.getText());
					// After the text reload the caret is placed just after the linked text; the +1
					// adds one position to the selection length, for example start 10 and "abc"
					// give 14.
					editorpane.setCaretPosition(insertPos + lSelText.length() + 1);
					HTMLEditorKit lHTMLEditorKit = (HTMLEditorKit) editorpane.getEditorKit();
					MutableAttributeSet lInputAttr = lHTMLEditorKit.getInputAttributes();
					SimpleAttributeSet lSA = new SimpleAttributeSet();
					lSA.addAttributes(lInputAttr);
					// Removing the A tag from the input attributes keeps text typed after the link
					// from joining the link.
					lSA.removeAttribute(HTML.Tag.A);
					editorpane.setCharacterAttributes(lSA, true);
				}
				editorpane.repaint();
			}
			catch (Exception e)
			{
				if (pkg.trace)
				{
					pkg.getTracer().write("HTMLActions.AnchorAction", "actionPerformed", e.toString());
				}
			}
		}

		protected boolean hyperlinkAction = true;
	}

	/**
	 * This class implements the line break
	 */
	public static class InsertBRAction extends StyledEditorKit.StyledTextAction
	{
		/**
		 * Constructor for InsertBR-Action
		 */
		InsertBRAction()
		{
			super("<br>");
		}

		/**
		 * This method will add the <br>-Tag and takes care of the remaining HTML-structur (remove link)
		 * 
		 * @param aEv
		 *            the actionEvent
		 */
		public void actionPerformed(ActionEvent aEv)
		{
			try
			{
				JEditorPane editor = getEditor(aEv);
				// A read-only or disabled editor gets no line break.
				if (!editor.isEditable() || !editor.isEnabled())
				{
					return;
				}
				HTMLEditorKit kit = (HTMLEditorKit) getStyledEditorKit(editor);
				// The set is reused across calls and emptied first, so attributes of an earlier
				// insert never leak into this one.
				if (tempSet != null)
				{
					// Empty old temporary set
					tempSet.removeAttributes(tempSet);
				}
				else
				{
					tempSet = new SimpleAttributeSet();
				}
				tempSet.addAttributes(kit.getInputAttributes());
				// The BR is inserted with the current input attributes minus the link, and those
				// attributes are restored afterwards so that typing after the break keeps its
				// formatting but not the link.
				tempSet.removeAttribute(HTML.Tag.A);
				kit.insertHTML((HTMLDocument) editor.getDocument(), editor.getCaretPosition(), "<br>", 0, 0, HTML.Tag.BR);
				MutableAttributeSet attr = kit.getInputAttributes();
				attr.removeAttributes(attr);
				attr.addAttributes(tempSet);
				tempSet.removeAttributes(tempSet);
				// WORKAROUND to refresh
				editor.getCaret().setDot(editor.getCaretPosition());
			}
			catch (Exception e)
			{
				if (pkg.trace)
				{
					pkg.getTracer().write("HTMLActions.InsertBRAction", "actionPerformed", e.toString());
				}
			}
		}

		/**
		 * Override "finalize" and release all resources
		 */
		protected void finalize() throws Throwable
		{
			tempSet = null;
			super.finalize();
		}

		/**
		 * A temporary storage for attributes which should be used in HTML-Tags
		 */
		private SimpleAttributeSet tempSet = null;
	}

	/**
	 * This class implements the undo action for the HTML-Editor
	 */
	public static class UndoAction extends AbstractAction
	{
		/**
		 * This is the default constructor
		 */
		public UndoAction()
		{
			super("Undo");
			// Disabled until an undo manager is set and update reports something to undo.
			setEnabled(false);
		}

		/**
		 * This method sets the parameters
		 * 
		 * @param aUndo
		 *            the undomanager
		 * @param aReg
		 *            the redo action
		 */
		public void setParameters(UndoManager aUndo, RedoAction aReg)
		{
			undo = aUndo;
			redoAction = aReg;
		}

		/**
		 * This methods is called if Undo is invoked
		 * 
		 * @param aEv
		 *            the action
		 */
		public void actionPerformed(ActionEvent aEv)
		{
			try
			{
				undo.undo();
				// Both actions are refreshed after each undo because an undo can make a redo
				// possible and can leave nothing to undo.
				update();
				redoAction.update();
			}
			catch (Exception e)
			{
			}
		}

		/**
		 * This methods updates the enabled state and the name of the action
		 */
		protected void update() throws Exception
		{
			// With an undoable edit the action shows the manager's presentation name; otherwise it
			// falls back to plain "Undo" and is disabled.
			if (undo.canUndo())
			{
				setEnabled(true);
				putValue(AbstractAction.NAME, undo.getUndoPresentationName());
			}
			else
			{
				setEnabled(false);
				putValue(AbstractAction.NAME, "Undo");
			}
		}

		/**
		 * Override "finalize" and release all resources
		 */
		protected void finalize() throws Throwable
		{
			undo = null;
			redoAction = null;
			super.finalize();
		}

		/** The undomanager */
		protected UndoManager undo;
		/** The redoAction */
		protected RedoAction redoAction;
	}

	/**
	 * This class implements the redo functionality
	 */
	public static class RedoAction extends AbstractAction
	{
		/**
		 * This is the default constructor for the redo-action
		 */
		public RedoAction()
		{
			super("Redo");
			setEnabled(false);
		}

		/**
		 * This method sets the parameters
		 * 
		 * @param aUndo
		 *            the undomanager
		 * @param aUndoAction
		 *            the undo action
		 */
		public void setParameters(UndoManager aUndo, UndoAction aUndoAction)
		{
			undo = aUndo;
			undoAction = aUndoAction;
		}

		/**
		 * This methods is called if redo is invoked
		 * 
		 * @param aEv
		 *            the action
		 */
		public void actionPerformed(ActionEvent aEv)
		{
			try
			{
				undo.redo();
				// After a redo, both this action and the undo action change state, so both are
				// updated.
				update();
				undoAction.update();
			}
			catch (Exception e)
			{
			}
		}

		/**
		 * This methods updates the enabled state and the name of the action
		 */
		protected void update() throws Exception
		{
			// With a redoable edit the action shows the manager's presentation name; otherwise it
			// falls back to plain "Redo" and is disabled.
			if (undo.canRedo())
			{
				setEnabled(true);
				putValue(AbstractAction.NAME, undo.getRedoPresentationName());
			}
			else
			{
				setEnabled(false);
				putValue(AbstractAction.NAME, "Redo");
			}
		}

		/**
		 * Override "finalize" and release all resources
		 */
		protected void finalize() throws Throwable
		{
			undo = null;
			undoAction = null;
			super.finalize();
		}

		/** The Undomanager */
		protected UndoManager undo;
		/** The UndoAction */
		protected UndoAction undoAction;
	}
}
