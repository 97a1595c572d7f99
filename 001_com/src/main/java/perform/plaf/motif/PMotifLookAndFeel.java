/*
 * Customises the Motif look and feel by pointing several UI keys at this package's classes and at
 * the metal file chooser, and by changing component defaults. Both init methods let the Motif
 * superclass fill the table first and then overwrite or remove entries, so the values put here win
 * over the Motif ones. The file chooser entries supply the icons, mnemonics and texts that the
 * metal file chooser UI looks up. The texts are chosen through PerformUtilities.getLanguageText.
 */
package perform.plaf.motif;

import com.sun.java.swing.plaf.motif.MotifBorders;
import com.sun.java.swing.plaf.motif.MotifLookAndFeel;

import java.awt.Color;

import javax.swing.UIDefaults;
import javax.swing.plaf.ColorUIResource;

import perform.PerformUtilities;

public class PMotifLookAndFeel
extends MotifLookAndFeel
{
    protected void initClassDefaults(UIDefaults table)
    {
    	// This must run first, because the puts below replace the Motif class names stored under
    	// the same keys.
    	super.initClassDefaults(table);

		// UIManager resolves these strings to classes by name. The prefix must therefore match
		// this package, and each named class needs a static createUI method.
		final String pMotifBasePPackageName = "perform.plaf.motif.";

		// The file chooser uses the metal UI class even under Motif. The icon, mnemonic and text
		// keys set in initComponentDefaults serve that class.
		table.put("FileChooserUI",   "javax.swing.plaf.metal.MetalFileChooserUI"  );
		table.put("ButtonUI",        pMotifBasePPackageName + "PMotifButtonUI"    );
		table.put("ComboBoxUI",      pMotifBasePPackageName + "PMotifComboBoxUI"  );
		table.put("ScrollBarUI",     pMotifBasePPackageName + "PMotifScrollBarUI" );
    }


    protected void initComponentDefaults(UIDefaults table)
    {
    	// This is called before the puts for two reasons. The controlShadow and controlLtHighlight
    	// colors read for the combo box border must already be in the table, and these entries
    	// must replace the Motif ones.
    	super.initComponentDefaults(table);

		// Drops the Motif mnemonics for the path, filter, folders, files and file name labels. The
		// lookIn, fileName and filesOfType mnemonics set below take their place.
		table.remove("FileChooser.pathLabelMnemonic"       );
		table.remove("FileChooser.filterLabelMnemonic"     );
		table.remove("FileChooser.foldersLabelMnemonic"    );
		table.remove("FileChooser.filesLabelMnemonic"      );
		table.remove("FileChooser.enterFileNameLabelMnemonic");

		// Each ProxyLazyValue names a MetalIconFactory method that is called only when its key is
		// first looked up, so no icon is built while the table is being filled.
		table.put("FileView.directoryIcon",
			new UIDefaults.ProxyLazyValue(
			    "javax.swing.plaf.metal.MetalIconFactory", "getTreeFolderIcon"));
		table.put("FileView.fileIcon",
			new UIDefaults.ProxyLazyValue(
			    "javax.swing.plaf.metal.MetalIconFactory", "getTreeLeafIcon"));
		table.put("FileView.computerIcon",
			new UIDefaults.ProxyLazyValue(
			    "javax.swing.plaf.metal.MetalIconFactory", "getTreeComputerIcon"));
		table.put("FileView.hardDriveIcon",
			new UIDefaults.ProxyLazyValue(
			    "javax.swing.plaf.metal.MetalIconFactory", "getTreeHardDriveIcon"));
		table.put("FileView.floppyDriveIcon",
			new UIDefaults.ProxyLazyValue(
			    "javax.swing.plaf.metal.MetalIconFactory", "getTreeFloppyDriveIcon"));
		table.put("FileChooser.detailsViewIcon",
			new UIDefaults.ProxyLazyValue(
			    "javax.swing.plaf.metal.MetalIconFactory", "getFileChooserDetailViewIcon"));
		table.put("FileChooser.homeFolderIcon",
			new UIDefaults.ProxyLazyValue(
			    "javax.swing.plaf.metal.MetalIconFactory", "getFileChooserHomeFolderIcon"));
		table.put("FileChooser.listViewIcon",
			new UIDefaults.ProxyLazyValue(
			    "javax.swing.plaf.metal.MetalIconFactory", "getFileChooserListViewIcon"));
		table.put("FileChooser.newFolderIcon",
			new UIDefaults.ProxyLazyValue(
			    "javax.swing.plaf.metal.MetalIconFactory", "getFileChooserNewFolderIcon"));
		table.put("FileChooser.upFolderIcon",
			new UIDefaults.ProxyLazyValue(
			    "javax.swing.plaf.metal.MetalIconFactory", "getFileChooserUpFolderIcon"));

		// Mnemonics are stored as character codes; for example, 'I' becomes the Integer 73.
		table.put("FileChooser.lookInLabelMnemonic"      , new Integer('I'));
		table.put("FileChooser.fileNameLabelMnemonic"    , new Integer('N'));
		table.put("FileChooser.filesOfTypeLabelMnemonic" , new Integer('T'));
		// The border is built now from the colors already in the table, so later changes to those
		// color keys do not alter it.
		table.put("ComboBox.border"                      , new MotifBorders.BevelBorder(true, table.getColor("controlShadow"), table.getColor("controlLtHighlight")));
		// ColorUIResource marks these colors as look-and-feel values. Because of that, colors an
		// application sets on a component itself are not replaced when the UI is installed.
		table.put("List.background"                      , new ColorUIResource(Color.white));
		table.put("PasswordField.background"             , new ColorUIResource(Color.white));
		table.put("Table.background"                     , new ColorUIResource(Color.white));
		table.put("TextArea.background"                  , new ColorUIResource(Color.white));
		table.put("TextField.background"                 , new ColorUIResource(Color.white));
		table.put("Tree.background"                      , new ColorUIResource(Color.white));
		table.put("Spinner.background"                   , new ColorUIResource(Color.white));
		table.put("Spinner.foreground"                   , new ColorUIResource(Color.black));
		table.put("ScrollBar.arrow"                      , new ColorUIResource(147, 151, 165));


//		Localized text strings
		table.put("FileChooser.fileAttrHeaderText"            , PerformUtilities.getLanguageText ("Attribut"         , "Attributes" ));
		// Like the entry above it, each of these keys stores whatever getLanguageText returns for
		// a German and an English string.
		table.put("FileChooser.fileDateHeaderText"            , PerformUtilities.getLanguageText ("Geändert"         , "Modified"   ));
		table.put("FileChooser.fileNameHeaderText"            , PerformUtilities.getLanguageText ("Dateiname"        , "Name"       ));
		table.put("FileChooser.fileSizeHeaderText"            , PerformUtilities.getLanguageText ("Größe"            , "Size"       ));
		table.put("FileChooser.fileTypeHeaderText"            , PerformUtilities.getLanguageText ("Typ"              , "Type"       ));
		table.put("FileChooser.detailsViewButtonToolTipText"  , PerformUtilities.getLanguageText ("Details"          , "Details"    ));
		table.put("FileChooser.homeFolderToolTipText"         , PerformUtilities.getLanguageText ("Home"             , "Home"       ));
		table.put("FileChooser.listViewButtonToolTipText"     , PerformUtilities.getLanguageText ("Liste"            , "List"       ));
		table.put("FileChooser.newFolderToolTipText"          , PerformUtilities.getLanguageText ("Neuen Ordner erstellen", "Create New Folder"));
		table.put("FileChooser.upFolderToolTipText"           , PerformUtilities.getLanguageText ("Eine Ebene höher" , "Up One Level"));
		table.put("FileChooser.fileNameLabelText"             , PerformUtilities.getLanguageText ("Dateiname:"       , "File name:"));
		table.put("FileChooser.filesOfTypeLabelText"          , PerformUtilities.getLanguageText ("Dateityp:"        , "Files of type:"));
		table.put("FileChooser.lookInLabelText"               , PerformUtilities.getLanguageText ("Suchen in:"       , "Look in:"));
		table.put("FileChooser.saveInLabelText"               , PerformUtilities.getLanguageText ("Speichern in:"    , "Save in:"));
		table.put("FileChooser.viewMenuLabelText"             , PerformUtilities.getLanguageText ("Ansicht"          , "View"       ));
		table.put("FileChooser.detailsViewActionLabelText"    , PerformUtilities.getLanguageText ("Details"          , "Details"    ));
		table.put("FileChooser.listViewActionLabelText"       , PerformUtilities.getLanguageText ("Liste"            , "List"       ));
		table.put("FileChooser.newFolderActionLabelText"      , PerformUtilities.getLanguageText ("Neuer Ordner"     , "New Folder" ));
		table.put("FileChooser.refreshActionLabelText"        , PerformUtilities.getLanguageText ("Aktualisieren"    , "Refresh"    ));
    }
}
