package com.caldadex.services.Application;

/**
 * Null fields mean no redistribution; AboutDialog and Version then omit the extra rows and prefix.
 */
public class Redist {

  final static String Version = null;

  final static String Copyright = null;
}
