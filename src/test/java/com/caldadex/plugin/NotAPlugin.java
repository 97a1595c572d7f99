package com.caldadex.plugin;

/**
 * A class where PluginControl looks for plugins ("plugin.NotAPlugin") that does not implement
 * com.caldadex.api.Plugin; used by com.caldadex.api.PluginControlTest.
 */
public class NotAPlugin {
}
