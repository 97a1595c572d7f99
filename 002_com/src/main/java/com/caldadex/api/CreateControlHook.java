package com.caldadex.api;

import com.caldadex.services.jdlg.controls.AbstractControl;

/**
 * This interface should be implemented by a plugin if the
 * plugin wishes to create controls itself.
 */
public interface CreateControlHook {
    /**
     * Return an <code>AbstractControl</code> based on the name of the
     * control.
     * @param name The name of the control as a String.
     *
     * @return The control created.
     */
    public AbstractControl create(String name);
}
