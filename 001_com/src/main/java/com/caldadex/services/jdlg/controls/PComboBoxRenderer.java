/*
 * Draws each combo box list item as a row of side-by-side labels, one per column. The constructor
 * fixes the column count, taken from the header list size when headers are given and from columns
 * otherwise. It then adds one bordered, opaque label per column, with its preferred width pinned
 * to that column's width. Each render call splits the item text on the separator, fills and
 * colours the labels, and records whether the row is the list's last, which the next
 * getPreferredSize call reads to add two pixels of height.
 */
package com.caldadex.services.jdlg.controls;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.border.CompoundBorder;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

import perform.PString;
import perform.PerformUtilities;

/*
 * Renderer for arranging the items in a multi-column drop down list.
 */
@SuppressWarnings("serial")
class PComboBoxRenderer extends BasicComboBoxRenderer.UIResource {

    private int listColumns = 1;
    private String sep = "|";
    private Vector headerLabels = null;
    private boolean isMaxIndex = false;

    /**
     * colWidth must hold at least listColumns entries; a shorter array throws out of the
     * constructor, since this loop is not guarded. When headerLabels is given, columns is ignored.
     */
    public PComboBoxRenderer (Vector headerLabels, int columns, int [] colWidth, String separator) {

        JLabel rendererLabel;

        if (headerLabels != null) {
            this.headerLabels = headerLabels;
            listColumns = (this.headerLabels).size();
        } else {
            listColumns = columns;
        }
        if (separator != null) sep = separator;
        PExtendedGridLayout exCompo = new PExtendedGridLayout (listColumns, -1,false);
        exCompo.setGaps(0,0);
        this.setLayout(exCompo);
        for (int i = 0; i < listColumns; i++) {
            rendererLabel = new PComboRendererLabel (colWidth[i]);
            ((JLabel)rendererLabel).setBorder( new CompoundBorder(
                                           BorderFactory.createLineBorder(PerformUtilities.getUIColor("Table.gridColor")),
                    BorderFactory.createEmptyBorder( 0, 1, 0, 1 ) ));
            ((JLabel)rendererLabel).setOpaque(true);
            this.add(rendererLabel);
        }
    }

    /*
     * This is a small dummy class which defined an attribute colWidth which
     * stored the column width of each column in the multi-column drop-down list.
     */
    private class PComboRendererLabel extends JLabel {

        int colWidth = 10;

        public PComboRendererLabel (int colWidth) {
            this.colWidth = colWidth;
        }

        public void setColWidth(int colWidth) {
           this.colWidth = colWidth;
        }

        /**
         * Only the width is overridden, so a column keeps the label's own height but is always
         * exactly colWidth wide, whatever its text.
         */
        public Dimension getPreferredSize() {
            Dimension dim = super.getPreferredSize();

            dim.width = colWidth;
            return dim;
        }
    }
    
    /*
     * This method sets the column widths of each column in the multi-column drop-down list.
     */
    public void setColumnWidths(int [] tabColWidth) {
    	try {
	        	// The loop runs from the last label down, so a short array fails before any width
	        	// is set: with three labels and two widths, index 2 throws at once and the caught
	        	// exception leaves every width unchanged.
	        	for (int i = this.getComponentCount()-1; i >= 0; i--) {
	        		((PComboRendererLabel)this.getComponent(i)).setColWidth(tabColWidth[i]);
	        	}
    	} catch (Exception e) {}
    }

    public Dimension getPreferredSize() {

        Dimension dim = super.getPreferredSize();
        int nbComposants = this.getComponentCount();
        if (nbComposants > 1) {
        		try {

	        	JLabel compo;

	        	dim.width = 0;

	        	for (int i=0; i<nbComposants; i++) {
	        		compo = (JLabel)this.getComponent(i);
	        		if (compo.getText() == null || compo.getText().equals("")) {
	        			// A space gives every column a line of text to measure, so an empty cell
	        			// is not shorter than the others.
	        			compo.setText(" ");
	        		}
	        		// Columns pinned to 40 and 60 give a row 100 wide.
	        		dim.width += compo.getPreferredSize().width;
	        	}
	        	// Setting the height when the value is the maximum index in the list.
        		if (isMaxIndex) dim.height += 2;
        		} catch (Exception e) {}
        }

        return dim;
    }

    public Component getListCellRendererComponent(
        	JList list,
        	Object value,
        	int index,
        	boolean isSelected,
        	boolean cellHasFocus)
        {
        setFont(list.getFont());

        try {
        JLabel component;
        String [] msg;

        	// A null value becomes one blank field per column joined by sep, e.g. " | | " for
        	// three columns with the default separator.
        	if (value!= null) {
        		msg = PString.split(value.toString(),sep);
        	} else {
        		StringBuilder v = new StringBuilder ();
        		v.append(" ");
        		for (int j = 1; j < listColumns; j++) {
        			v.append(sep);
        			v.append(" ");
        		}
        		msg = PString.split(v.toString(),sep);
        	}
        	int lastCol = msg.length-1;
            // Only the first listColumns fields are read, so for "A|B|C|D" with three columns D is
            // never shown.
            for (int i = 0; i < listColumns; i++) {

            	component = (JLabel)this.getComponent(i);
            	// Columns beyond the split fields are shown blank.
            	if (i <= lastCol) {
            		if (msg[i].length() == 0) msg[i] = " ";
            		setListCellRendererComponent (list, component, msg[i], isSelected);
            	} else {
            		setListCellRendererComponent (list, component, " ", isSelected);
            	}
            	setAlignment(component, i);
            	component.setFont(list.getFont());
            }
            if (listColumns > 1) {
	            // isMaxIndex stays on the renderer between calls, so it describes whichever row
	            // was rendered last; single-column renderers leave it unchanged.
	            if (index == list.getModel().getSize()-1) {
	            	isMaxIndex = true;
	            } else {
	            	isMaxIndex = false;
	            }
            }
        } catch (Exception e) {}

        return this;
    }


    private void setListCellRendererComponent(JList list, JLabel component,
                                             Object value, boolean isSelected) {

        if (isSelected) {
            component.setBackground(list.getSelectionBackground());
            component.setForeground(list.getSelectionForeground());
        }
        else {
            component.setBackground(new Color(list.getBackground().getRGB()));
            component.setForeground(list.getForeground());
        }

        component.setFont(list.getFont());

        if (value instanceof Icon) {
            component.setIcon((Icon)value);
        } else {
            component.setText((value == null) ? " " : value.toString());
        }
    }

    private void setAlignment(JLabel comp, int num_col) {
        try {
	        // Each header entry is cast to EPopText.ListColumn and its alignment applied; with no
	        // headers the label keeps its current alignment, and a failed cast or missing entry is
	        // ignored.
	        if (headerLabels != null) comp.setHorizontalAlignment(((EPopText.ListColumn)headerLabels.get(num_col)).getAlignment());
        } catch (Exception e) {}
    }

    /**
	 * Finalise the JPanel
	 */
    
	 @SuppressWarnings("deprecation")
	protected void finalize() throws Throwable {
	    	// headerLabels is the same Vector the constructor received, so clearing it empties it
	    	// for any other holder too.
	    	if (headerLabels != null) {
	    		headerLabels.clear();
                headerLabels = null;
	    	}
	    	sep = null;
	    }
	 
} // end of class PComboBoxRenderer
