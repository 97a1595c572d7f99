/*
 * Holds a fixed build timestamp as a package-private string constant.
 */
package com.caldadex.services.Application;

public class BuildString
{
  static final String buildDate = "2007-08-02 18:52:25";
}
