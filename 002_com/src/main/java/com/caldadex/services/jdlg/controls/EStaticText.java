/*
 * Adapts a Swing label to the dialog-control model as a non-focusable static text. Text and text
 * position are stored on the control and pushed to the peer later by eloq2swing, with setTextPos
 * raising isModified so the next push applies the alignment. Attribute requests named "textpos" or
 * "align" are handled here and all other names go to the superclass. When activated, the control
 * passes focus on to the next control.
 */
package com.caldadex.services.jdlg.controls;

import com.caldadex.services.Application.StartUp;
import com.caldadex.services.protocols.dlg.Dlg;
import com.caldadex.services.tools.HtmlTool;
import com.caldadex.services.tools.Scaling;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class EStaticText extends AbstractTextControl implements ActionListener {
    /**
     * Maps attribute names to local ids; both names share one id, so "textpos" and "align" read
     * and write the same value.
     */
    private static HashMap attributeList = new HashMap();
    private final static int TEXTPOS_ATTR_ID = 0;

    static {
        attributeList.put(EStaticText.TEXTPOS_ATTR_NAME, new Integer(TEXTPOS_ATTR_ID));
        attributeList.put(EStaticText.ALIGN_ATTR_NAME, new Integer(TEXTPOS_ATTR_ID));
    }

    public final static String CLASS_ATTR_NAME = "StaticText";
    public final static String TEXTPOS_ATTR_NAME = "textpos";
    public final static String ALIGN_ATTR_NAME = "align";

    public EStaticText() {
        JLabel sw = new EJLabel();
        sw.setFocusTraversalKeysEnabled(false);
        sw.setFont(StartUp.getDefaultFont());

        peer = sw;
        // Marks the control modified so the default "left" position is applied to the peer on the
        // first eloq2swing.
        setTextPos(getTextPos());
    }

    protected void finalize() throws Throwable {
        dispose();
    }

    public void dispose() {
        if (!isDisposed) {
            super.dispose();
            orgText = null;
        }
    }

    public Object clone() {
        EStaticText c = new EStaticText();

        cloneAttributes(c);

        return c;
    }

    protected final void cloneAttributes(EStaticText c) {
        super.cloneAttributes(c);

        c.setTextPos(this.getTextPos());
    }

    public String getClassName() {
        return CLASS_ATTR_NAME;
    }

    public int setAttributeValue(Dlg.Rq.SET attr, Dlg.Rs.STATUS stat) throws Dlg.Status {
        Integer id = (Integer) attributeList.get(attr.attr);
        if (id != null) {
            // Text position is a single value, so an indexed request is rejected with status 8
            // before any change.
            if (attr.index != null)
                return 8;
            switch (id.intValue()) {
                case TEXTPOS_ATTR_ID:
                    setTextPos(attr.getValueString());
                    return 0;
                default:
                    return 1;
            }
        }

        // Names not in attributeList are handled by the superclass.
        return super.setAttributeValue(attr, stat);
    }

    public int getAttributeValue(Dlg.Rq.GET attr, Dlg.Rs.GET stat) {
        Integer id = (Integer) attributeList.get(attr.attr);
        if (id != null) {
            if (attr.index != null)
                return 8;
            switch (id.intValue()) {
                case TEXTPOS_ATTR_ID:
                    stat.setValueString(this.getTextPos());
                    return 0;
                default:
                    return 1;
            }
        }

        return super.getAttributeValue(attr, stat);
    }

    public Dimension calcExtraSpace(Scaling scaling) {
        return initExtraSpace(1, 0);
    }

    public void eloq2swing(boolean all) {
        if (!isModified)
            super.eloq2swing(all);
        else {
            // The alignment is set before the superclass push, and the label is painted opaque
            // only when a background colour is set.
            eloq2swingTextpos();
            super.eloq2swing(all);
            ((JLabel) peer).setOpaque(bgc != null);
        }
    }

    public void eloq2swingText() {
        JLabel sw = (JLabel) peer;

        // The peer is touched only when its text differs, which avoids redundant updates.
        if (!text.equals(sw.getText())) {
            try {
                sw.setText(text);
            } catch (Throwable e) {
                System.err.println("'" + getPath() + "' " + e + ": StaticText = \"" + text + "\"");
                // If the label rejects the text, the error is logged with the control path and the
                // text is retried after conversion by HtmlTool.text.
                sw.setText(HtmlTool.text(text));
            }
        }
    }

    private final void eloq2swingTextpos() {
        PositionInterface pi = (PositionInterface) peer;
        // Matching ignores case; any value other than center, left or right leaves the current
        // alignment unchanged.
        if (textpos.equalsIgnoreCase("center"))
            pi.setHorizontalAlignment(SwingConstants.CENTER);
        else if (textpos.equalsIgnoreCase("left"))
            pi.setHorizontalAlignment(SwingConstants.LEFT);
        else if (textpos.equalsIgnoreCase("right"))
            pi.setHorizontalAlignment(SwingConstants.RIGHT);
    }

    class EJLabel extends JLabel implements PositionInterface {
        public void processEvent(AWTEvent AWTEvent) {
            // Events for which ignoreEvent returns true never reach the label.
            if (!ignoreEvent(AWTEvent))
                super.processEvent(AWTEvent);
        }
    }

    public boolean isFocusable(boolean isLazy) {
        return false;
    }

    protected String orgText = "";
    private String textpos = "left";

    public void setText(String text) {
        // The unfiltered text is kept for getText, while the label receives the filtered text,
        // with the accelerator character removed when one is found.
        this.orgText = text;

        String nText = filterASCIIHighlightChars(text);

        StringBuffer stripText = new StringBuffer();
        char key = getAcceleratorChar(nText, stripText);
        setKeyStroke(key);
        if (key != 0) {
            super.setText(stripText.toString());
        } else {
            super.setText(nText);
        }
    }

    public String getText() {
        return orgText;
    }

    public String getContent() {
        // Returns the processed text held by the superclass rather than the original passed to
        // setText.
        return super.getText();
    }

    public void setTextPos(String textpos) {
        this.textpos = textpos;
        // Only records the value; the peer changes on the next eloq2swing.
        isModified = true;
    }

    public String getTextPos() {
        return textpos;
    }

    public void actionPerformed(ActionEvent evt) {
        AbstractControl f = getNextFocusControl(false);
        // Focus moves to the next control only when the rule manager allows it.
        if (getRuleManager().requestFocus(f) == true) {
            f.requestFocusInWindow(f.getFocusPeer());
        }
    }

    /** The link location the text stands for, "" if it is no hyperlink */
    private String hyperlink = "";

    public int setHyperlink(String hyperlink) {
        // Null is stored as "", so isHyperlink can call length without a null check.
        this.hyperlink = hyperlink != null ? hyperlink : "";
        return 0;
    }

    public String getHyperlink() {
        return hyperlink;
    }

    public boolean isHyperlink() {
        return hyperlink.length() > 0;
    }

    /** Text that the client itself puts into the label: shown at once */
    public void setTextFromControl(String text) {
        setText(text);
        // Pushes the text to the peer at once instead of waiting for eloq2swing.
        eloq2swingText();
    }
}
