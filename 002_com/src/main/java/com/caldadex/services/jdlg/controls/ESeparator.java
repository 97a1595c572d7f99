/*
 * Static-text control whose text is always empty; without a set width it is 1 wide in raster mode,
 * otherwise one layout-grid width.
 */
package com.caldadex.services.jdlg.controls;

public class ESeparator extends EStaticText
{
  public String getClassName()
  {
    return "Separator";
  }

  public String getText()
  {
    return "";
  }

  public void setText(String newText)
  {
  }

  public int getWidth()
  {
    if (isWidthSet())
      return width;
    else if (useRasterSize)
      return 1;
    return getLayoutGrid().width;
  }

  public static final String CLASS_ATTR_NAME = "Separator";
}
