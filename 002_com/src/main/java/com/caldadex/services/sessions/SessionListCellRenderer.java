package com.caldadex.services.sessions;

import com.caldadex.services.tools.HtmlTool;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JProgressBar;
import javax.swing.ListCellRenderer;

class SessionListCellRenderer implements ListCellRenderer {

    public SessionListCellRenderer() {
	// Label element (displayed when no progress indicator needed)
	label = new JLabel();
	Font font = label.getFont();
	label.setFont(new Font(font.getName(), Font.PLAIN, font.getSize()));
	label.setOpaque(true);
	label.setHorizontalAlignment(JLabel.LEFT);

	// Progress bar (displayed when progress indicator is needed)
	progressBar = new JProgressBar();
	Font pbFont = progressBar.getFont();
	progressBar.setFont(new Font(pbFont.getName(), Font.PLAIN, pbFont.getSize()));
	progressBar.setStringPainted(true);
	// Progress wraps at 20, so each repaint advances one step and cycles the bar.
	progressBar.setMaximum(20);
    }

    // Session elements
    private JLabel label = null;
    private JProgressBar progressBar = null;

    public Component getListCellRendererComponent(JList list, Object value,
	int index, boolean select, boolean focus) {

	// SessionView's sizing placeholder is a plain string, not a session
	if (!(value instanceof Session)) {
	    label.setIcon(null);
	    label.setText(String.valueOf(value));
	    return label;
	}
	Session session = (Session) value;

	// Decide between activation indicator and "regular" display
	if (session.startIndicatorTimeout > 0) {
	    // Show the progress bar control
	    if (session.currProgress == 0) {
		progressBar.setString(HtmlTool.text(session.getName()));
	    }
	    else if (session.currProgress == progressBar.getMaximum()) {
		session.currProgress = 0;
	    }
	    progressBar.setValue(++session.currProgress);
	    return progressBar;
	}

	// Show session in the normal way (image + text)
	if (select) {
	    label.setBackground(list.getSelectionBackground());
	    label.setForeground(list.getSelectionForeground());
	}
	else {
	    label.setBackground(list.getBackground());
	    label.setForeground(list.getForeground());
	}
	label.setIcon(session.getIcon());
	Icon icon = label.getIcon();

	if (icon != null) {
	    // Retrieve the width of the session icon image
	    int iconTextGap;
	    final int cellWidth = 40;
	    final int cellIconGapMin = 8;
	    // Icons narrower than 40 px get a wider gap so text lines up across rows; e.g. a 24 px
	    // icon gets a gap of 16, and a 36 px icon is raised to the minimum gap of 8.
	    iconTextGap = cellWidth - icon.getIconWidth();
	    if (iconTextGap < cellIconGapMin) {
		iconTextGap = cellIconGapMin;
	    }

	    // Adjust the distance between icon and text
	    label.setIconTextGap(iconTextGap);
	}
	label.setText(session.getName());
	return label;
    }
}
