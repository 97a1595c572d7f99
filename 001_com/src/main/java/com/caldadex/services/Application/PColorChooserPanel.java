/*
 * Lets the user pick a text colour and a background colour for a sample banner with one shared
 * JColorChooser. Two radio buttons choose which side the chooser currently edits; the colour of
 * the side not being edited is held in fgColor or bgColor and swapped with the chooser's colour
 * when the user switches sides. Changes in the chooser repaint the banner side being edited and
 * update the hex field, and the SET button parses the hex field back into the chooser. The
 * Scrollable methods let the panel fill a scroll pane that is larger than it and scroll in one
 * that is smaller.
 */
package com.caldadex.services.Application;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import perform.PColorUtils;
import perform.PerformUtilities;

public class PColorChooserPanel extends JPanel implements Scrollable, ItemListener, ActionListener
{
    protected JColorChooser tcc;
    protected JLabel banner;
    protected JRadioButton foreGround;
    protected JRadioButton backGround;
    protected JTextField hexField;
    protected JButton hexButton;
    /**
     * These hold the colour of the side not being edited; the side being edited lives in the
     * chooser, so the getters read whichever of the two applies.
     */
    private Color fgColor = Color.black;
    private Color bgColor = Color.white;

    public PColorChooserPanel()
    {
        this(null, null);
    }

    /**
     * A null argument keeps the default black text or white background.
     */
    public PColorChooserPanel(Color fgcolor, Color bgcolor)
    {
        super();

        if (fgcolor != null) fgColor = fgcolor;

        if (bgcolor != null) bgColor = bgcolor;
        init();
    }

    protected void init()
    {
        setLayout(new BorderLayout());
        banner = new JLabel("Example Text", SwingConstants.CENTER);
        banner.setForeground(fgColor);
        banner.setBackground(bgColor);
        banner.setOpaque(true);
        banner.setFont(new Font("SansSerif", Font.BOLD, 24));
        banner.setPreferredSize(new Dimension(100, 65));

        JPanel pn = new JPanel(new BorderLayout());
        pn.add(banner, BorderLayout.CENTER);
        pn.setBorder(BorderFactory.createTitledBorder("Banner"));

        JPanel fblr = new JPanel();
        fblr.setLayout(new GridLayout(2, 1));
        fblr.setBorder(BorderFactory.createTitledBorder("Tag Picker"));
        foreGround = new JRadioButton("Text Color");
        // Text colour starts as the edited side, which matches the chooser being created with the
        // banner's foreground colour.
        foreGround.setSelected(true);
        // The radio buttons share no ButtonGroup; itemStateChanged keeps them exclusive and
        // actionPerformed swaps the colours.
        foreGround.addItemListener(this);
        foreGround.addActionListener(this);
        backGround = new JRadioButton("Background Color");
        backGround.addItemListener(this);
        backGround.addActionListener(this);
        fblr.add(foreGround);
        fblr.add(backGround);
        pn.add(fblr, BorderLayout.WEST);

        JPanel inner = new JPanel(new FlowLayout(FlowLayout.LEFT));
        inner.setBorder(BorderFactory.createEtchedBorder());
        hexField = new JTextField(PColorUtils.colorToHexString(fgColor), 7);
        hexButton = new JButton("SET");
        hexButton.setToolTipText("Assign hexadecimal color");
        hexButton.addActionListener(this);
        inner.add(new JLabel("Hex: "));
        inner.add(hexField);
        inner.add(hexButton);
        pn.add(inner, BorderLayout.SOUTH);

        tcc = new JColorChooser(banner.getForeground());
        tcc.getSelectionModel().addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent ev)
            {
                // The chooser only ever holds the colour of the selected side, so the new colour
                // is applied to whichever banner side is being edited.
                Color ncolor = tcc.getColor();
                String hex = PColorUtils.colorToHexString(ncolor);

                if (hex != null) hexField.setText(hex);

                if (foreGround.isSelected())
                    banner.setForeground(ncolor);
                else banner.setBackground(ncolor);
            }
        });
        tcc.setBorder(BorderFactory.createTitledBorder("Color Picker"));
        add(pn, BorderLayout.CENTER);
        add(tcc, BorderLayout.SOUTH);
    }

    /**
     * If text colour is not the edited side, doClick switches to it; applyRadioAction then saves
     * the chooser colour into bgColor and loads the new fgColor into the chooser.
     */
    public void setForegroundColor(Color color)
    {
        if (color != null)
        {
            fgColor = color;

            if (!foreGround.isSelected())
                foreGround.doClick();
            else tcc.setColor(color);
        }
    }

    public Color getForegroundColor()
    {
        if (foreGround.isSelected())
            return tcc.getColor();
        else return fgColor;
    }

    /**
     * Mirror of setForegroundColor for the background side; a null colour leaves everything
     * unchanged.
     */
    public void setBackgroundColor(Color color)
    {
        if (color != null)
        {
            bgColor = color;

            if (!backGround.isSelected())
                backGround.doClick();
            else tcc.setColor(color);
        }
    }

    public Color getBackgroundColor()
    {
        if (backGround.isSelected())
            return tcc.getColor();
        else return bgColor;
    }

    /**
     * Selecting one radio button deselects the other, which is what stands in for a button group
     * here.
     */
    public void itemStateChanged(ItemEvent ev)
    {
        if (ev.getSource() instanceof JRadioButton)
        {
            JRadioButton comp = (JRadioButton)ev.getSource();

            if (comp.equals(foreGround) && comp.isSelected())
                backGround.setSelected(false);
            else if (comp.equals(backGround) && comp.isSelected())
                foreGround.setSelected(false);
        }
    }

    public void actionPerformed(ActionEvent ev)
    {
        if (ev.getSource() instanceof JRadioButton)
        {
            applyRadioAction(ev.getSource());
        }
        else if (ev.getSource() instanceof JButton)
        {
            // Text that PerformUtilities.getColor cannot turn into a colour yields null and is
            // ignored, so the chooser keeps its colour.
            Color ncolor = PerformUtilities.getColor(hexField.getText());

            if (ncolor != null) tcc.setColor(ncolor);
        }
    }

    /**
     * Saves the chooser colour into the side being left, then loads the side being entered. A
     * click on the button that is already selected only selects it again.
     */
    protected void applyRadioAction(Object source)
    {
        if (source instanceof JRadioButton && !((JRadioButton)source).isSelected())
        {
            ((JRadioButton)source).setSelected(true);
            return;
        }

        // The selection has already moved when this runs. For example, with text colour being
        // edited, clicking Background Color stores the chooser colour in fgColor and loads
        // bgColor, whose change event then repaints the banner background.
        if (source.equals(foreGround))
        {
            bgColor = tcc.getColor();
            tcc.setColor(fgColor);
        }
        else
        {
            fgColor = tcc.getColor();
            tcc.setColor(bgColor);
        }
    }

    /**
     * Returns the field text as it stands, including typed text that SET has not yet applied.
     */
    public String getHexColor()
    {
        return hexField.getText();
    }

    /**
     * Foreground is set first and background second, so afterwards the background side is the one
     * being edited. Either call does nothing if the look and feel returns no colour for its key.
     */
    public void resetBaseColors()
    {
        setForegroundColor(UIManager.getColor("Label.foreground"));
        setBackgroundColor(UIManager.getColor("Label.background"));
    }

    public Dimension getPreferredScrollableViewportSize()
    {
        return getPreferredSize();
    }

    /**
     * Scrolls one pixel per unit step and one visible extent per block step.
     */
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
    {
        return 1;
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
    {
        return (orientation == SwingConstants.VERTICAL) ? visibleRect.height : visibleRect.width;
    }

    public boolean getScrollableTracksViewportWidth()
    {
        // The panel stretches to a viewport only when the viewport is wider than the panel wants;
        // a narrower viewport makes it scroll.
        if (getParent() instanceof JViewport)
        {
            return ((JViewport)getParent()).getWidth() > getPreferredSize().width;
        }

        return false;
    }

    public boolean getScrollableTracksViewportHeight()
    {
        if (getParent() instanceof JViewport)
        {
            return ((JViewport)getParent()).getHeight() > getPreferredSize().height;
        }

        return false;
    }
}
