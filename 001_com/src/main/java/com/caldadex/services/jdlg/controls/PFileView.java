/*
 * Picks file-chooser icons by file extension. For a file that is not a directory, the text after
 * the last dot is lowercased and matched against fixed groups, and each group loads its own GIF
 * from the location that PerformUtilities.getResource("performIcons") returns. Directories, names
 * without a dot, unmatched extensions and any exception fall back to the FileView default.
 */
package com.caldadex.services.jdlg.controls;

import java.io.File;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.filechooser.FileView;

import perform.PerformUtilities;

public class PFileView extends FileView {
  /**
   * Add icons to the file list regarding the extentsion of file
   *
   * @param file -  the item whose icon is sought
   * @return the icon for the file's extension, or the default icon
   */
  public Icon getIcon(File file) {
    // An exception here, such as a malformed URL, is swallowed so control reaches the default
    // icon.
    try {
      if (! file.isDirectory()) {
        String file_Name = file.getName();
        // lastIndexOf takes only the final suffix, so "report.tar.zip" gives "zip" and ".profile"
        // gives "profile".
        int index = file_Name.lastIndexOf('.');

        if (index != -1) {
          // Lowercasing lets "Photo.JPG" match the jpg group; a name ending in a dot gives an
          // empty extension that matches no group.
          String extension = file_Name.substring(index+1).toLowerCase();

          if (extension.equals("jpg") || extension.equals("jpeg")) {
            // The icon name is appended directly to the resource string, so that string must end
            // with its own separator for the URL to point inside it.
            return PerformUtilities.createImageIcon(new URL(PerformUtilities.getResource("performIcons") + "ext_jpg.gif"));
          } else
            if (extension.equals("png")) {
            return PerformUtilities.createImageIcon(new URL(PerformUtilities.getResource("performIcons") + "ext_png.gif"));
          } else
              if (extension.equals("gif")){
                return PerformUtilities.createImageIcon(new URL(PerformUtilities.getResource("performIcons") + "ext_gif.gif"));
          } else
              if (extension.equals("bmp") || extension.equals("tif") || extension.equals("tiff") || extension.equals("eps")) {
                return PerformUtilities.createImageIcon(new URL(PerformUtilities.getResource("performIcons") + "ext_image.gif"));
          } else
              if (extension.equals("pdf")) {
                return PerformUtilities.createImageIcon(new URL(PerformUtilities.getResource("performIcons") + "ext_pdf.gif"));
          } else
              if (extension.equals("doc") || extension.equals("docx") || extension.equals("rtf")) {
            return PerformUtilities.createImageIcon(new URL(PerformUtilities.getResource("performIcons") + "ext_word.gif"));
          } else
              if (extension.equals("xls") || extension.equals("xlsx")) {
                return PerformUtilities.createImageIcon(new URL(PerformUtilities.getResource("performIcons") + "ext_excel.gif"));
          } else
              if (extension.equals("htm") || extension.equals("html") || extension.equals("xml")) {
                return PerformUtilities.createImageIcon(new URL(PerformUtilities.getResource("performIcons") + "ext_web.gif"));
          } else
              if (extension.equals("txt") || extension.equals("data")) {
                return PerformUtilities.createImageIcon(new URL(PerformUtilities.getResource("performIcons") + "ext_txt.gif"));
          } else
              if (extension.equals("zip") || extension.equals("rar")){
                return PerformUtilities.createImageIcon(new URL(PerformUtilities.getResource("performIcons") + "ext_archiv.gif"));
          }
        }
      }
    }
    catch (Exception ex) {
    }

    // FileView's default returns null, which leaves the choice of icon to the chooser's look and
    // feel.
    return super.getIcon(file);
  }
}
