/*
 * Shows a window with no title bar and a bold centred message. The message defaults to the text
 * PerformUtilities.getLanguageText gives for a please-wait wording. An optional list of lines can
 * appear beneath it on an info-coloured panel. The shorter overloads pass null for the colour,
 * text and list they leave out. The window gets a thick coloured border, is made at least a third
 * of the available screen in each direction, and is centred there before it becomes visible.
 */
package perform.tools;

import com.caldadex.services.Application.StartUp;
import com.caldadex.services.jdlg.controls.PExtendedGridLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import perform.PerformUtilities;

public final class PWaitWindow extends JWindow {

	public void showWaitWindow() {
		showWaitWindow(null, null);
	}

	public void showWaitWindow(Color cColor) {
		showWaitWindow(cColor, null);
	}

	public void showWaitWindow(Color cColor, String sWaitText) {
		showWaitWindow(cColor, sWaitText, null);
	}

	public void showWaitWindow(Color cColor, String sWaitText, ArrayList aDisplayList) {

		final JPanel cpContentPane = (JPanel)getContentPane();

		cpContentPane.setBackground(Color.white);

		String sWaitLabel;
		String sFontName = "Sans-Serif";
		Font cLabelFont = new Font(sFontName, Font.BOLD, StartUp.DefaultFont.getSize() + 2);
		JLabel tLabel;
		// A null or empty list leaves only the label, so no south panel is built.
		boolean bDisplayList = aDisplayList != null && aDisplayList.size() > 0 ? true : false;
		sWaitLabel = sWaitText != null ? sWaitText : PerformUtilities.getLanguageText("Bitte warten...","Please wait...");
		tLabel = new JLabel(sWaitLabel, SwingConstants.CENTER);

		tLabel.setFont(cLabelFont);

		if (!bDisplayList) {
			cpContentPane.add(tLabel, BorderLayout.CENTER);
		}
		else {
			cpContentPane.add(tLabel, BorderLayout.CENTER);
			Font cDisplayFont = new Font("Monospaced", Font.BOLD, StartUp.DefaultFont.getSize() + 1);
			JPanel cpDisplayPane;
			cpDisplayPane = new JPanel(new PExtendedGridLayout(1,-1,new Insets(0,0,5,0),true));
			cpDisplayPane.setBackground(UIManager.getColor("info"));
			Color cfInfoFont = UIManager.getColor("infoText");

			// The separator is the first row, dividing the message from the listed lines.
			cpDisplayPane.add(new JSeparator());
			int iDisplaySize = aDisplayList.size();
			JLabel tDisplayLabel;
			for(int xx=0;xx<iDisplaySize;xx++) {
				// Each list element must be a String, or the cast throws ClassCastException out of
				// this method.
				tDisplayLabel = new JLabel((String)aDisplayList.get(xx),SwingConstants.LEFT);
				tDisplayLabel.setFont(cDisplayFont);
				tDisplayLabel.setForeground(cfInfoFont);
				cpDisplayPane.add(tDisplayLabel);
			}


			cpContentPane.add(cpDisplayPane, BorderLayout.SOUTH);

		}
		// The border is 10 pixels wide and uses the look-and-feel's active caption colour when no
		// colour is given.
		cpContentPane.setBorder(BorderFactory.createLineBorder((cColor != null) ? cColor : UIManager.getColor("activeCaption"),10));

		Dimension cTWSize = getPreferredSize();
		Dimension cSAreaSize = PerformUtilities.getAvailableScreenSize();

		// Example: on a 1920 x 1080 available area, a preferred size of 400 x 200 grows to 640 x
		// 360, and setBounds places it at 640, 360, the centre. A preferred size already above a
		// third is kept.
		int iWith = (cTWSize.width < cSAreaSize.width / 3) ? cSAreaSize.width / 3 : cTWSize.width;
		int iHeight = (cTWSize.height < cSAreaSize.height / 3) ? cSAreaSize.height / 3 : cTWSize.height;

		setBounds((cSAreaSize.width - iWith) / 2, (cSAreaSize.height - iHeight) / 2, iWith, iHeight);
		setVisible(true);
	}
}
