package com.caldadex.services.jdlg.controls;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import perform.PerformUtilities;

public class PFileFilter extends FileFilter {
  ArrayList<String> filter             = null;
  int     fileSelectionMode = JFileChooser.FILES_ONLY;
  /**
   * setFilter sets these four flags again on every call; they come from the entries "/", "*" and
   * "*.*".
   */
  boolean filesAll = false;
  boolean filesFiltered = false;
  boolean directoriesOnly = false;
  boolean directoriesToo = false;
  int lenFilter = 0;

  /**
   * Sets the file filter extensions.
   *
   * @param filters A string array, contains file extansions.
   */
  public void setFilter(String[] filters) {
    if (filter == null) {
      filter = new ArrayList<>();
    } else {
      filter.clear();
    }

    directoriesToo = false;
    filesFiltered = false;
    directoriesOnly = false;
    filesAll = false;

    // A single "/" means directories only; when "/" is one of several entries it means directories
    // are allowed as well.
    if (filters.length == 1) {
      // The calls to equals throw on a null entry; an empty array leaves every flag false.
      if (filters[0].equals("/")) {
        directoriesOnly = true;
      } else if (filters[0].equals("*") || filters[0].equals("*.*")) {
        filesAll = true;
      } else {
        filter.add(filters[0]);
        filesFiltered = true;
      }
    } else {
      for (int i = 0, ii=filters.length; i < ii; i++) {
        if (filters[i].equals("/")) {
          directoriesToo = true;
        } else if (filters[i].equals("*") || filters[i].equals("*.*")) {
          filesAll = true;
        } else {
          filter.add(filters[i]);
          filesFiltered = true;
        }
      }
    }
    // lenFilter stays 0 until setFilter is called.
    lenFilter = filter.size();
  }

  /**
   * Gets the current selection mode for the file and directory filter.
   *
   * @return A integer, can eiter be JFileChooser.FILES_ONLY,
   * JFileChooser.DIRECTORIES_ONLY or JFileChooser.FILES_AND_DIRECTORIES
   */
  public int getFileSelectionMode() {
    return fileSelectionMode;
  }


  /**
   * Implementation of FileFilter.accept().
   *
   * @param file The java.io.File object to be filtered.
   * @return true if the file passes the filter.
   */
  public boolean accept(File file) {
    // Accept everything if there are no filters set.
    if (filter == null)
      return true;

    // Let directories pass correctly if they are allowed.
    if (fileSelectionMode == JFileChooser.FILES_AND_DIRECTORIES) {
      return (file.isDirectory() || filesAll) ? true : acceptFiles(file);
    }

    if (fileSelectionMode == JFileChooser.FILES_ONLY) {
      return (filesAll) ? true : acceptFiles(file);
    }

    // DIRECTORIES ONLY
    return (file.isDirectory()) ? true : false;
  }


  private boolean acceptFiles(File file) {
    // Only the name is lower-cased, so an extension entry must be given in lower case to match.
    String name = file.getName().toLowerCase();
    // A directory always passes, so directories can still be browsed.
    boolean accepted = (file.isDirectory());
    String str;

    for (int i = 0; !accepted && i < lenFilter; i++) {
      // Empty entries are skipped so they do not match every name.
      if ((str = filter.get(i)).length() > 0) {
        // Entries are matched as name endings without adding a dot, so "txt" also matches "atxt".
        accepted = name.endsWith(str);
      }
    }

    return accepted;
  }

  /**
   * Implementation of FileFilter.getDescription().
   *
   * @return A string with a description of the filter setting.
   */
  public String getDescription() {
    String fileFilter = "";

    if (filter != null) {
      if (fileSelectionMode == JFileChooser.DIRECTORIES_ONLY) {
        // Language 0 selects the German texts; any other value selects English.
        fileFilter = "" + ((PerformUtilities.language == 0) ?
                           "Verzeichnisse" : "Directories");
      } else
      if ((fileSelectionMode == JFileChooser.FILES_ONLY) && filesAll) {
        fileFilter = ((PerformUtilities.language == 0) ?
                      "Alle Dateien" : "All Files");
      } else {
        if (filesAll && directoriesToo) {
          fileFilter = ((PerformUtilities.language == 0) ?
                        "Alle Dateien und Verzeichnisse" :
                        "All Files and Directories");
        } else {
          StringBuilder filterBuffer = new StringBuilder();

          for (int i = 0; i < lenFilter; i++) {
            String fstr = filter.get(i);

            if (fstr.length() != 0) {
              filterBuffer.append("*" + fstr);

              // The comma check uses the list position, so an empty last entry can leave a
              // trailing comma.
              if (i < lenFilter - 1) {
                filterBuffer.append(", ");
              }
            }
          }

          if (directoriesToo) {
            filterBuffer.append(((PerformUtilities.language == 0) ?
                                 " und Verzeichnisse" : " and Directories"));
          }

          fileFilter = filterBuffer.toString();
        }
      }
    }

    return fileFilter;
  }


  /**
   * Sets the selection file mode for the FileChooser.
   *
   * @param fileSelectionMode The new selection mode.
   */
  public void setFileSelectionMode(int fileSelectionMode) {
    this.fileSelectionMode = fileSelectionMode;
  }

  /**
   * Override of java.lang.Object.finalize().
   */
  protected void finalize() throws Throwable {
    if (filter != null) {
      filter.clear();
      filter = null;
    }
    super.finalize();
  }

}
