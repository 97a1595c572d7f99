package com.caldadex.api;

/**
 * This interface should be implemented by a plugin if the
 * plugin wishes to be configured.
 */
public interface ConfigurationHook {
    /**
     * Perform the first level of initialization.
     */
    void init();
    /**
     * Perform the second level of initialization.
     */
    void done();
    
}
