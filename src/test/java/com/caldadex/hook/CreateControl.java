package com.caldadex.hook;

import com.caldadex.api.CreateControlHook;
import com.caldadex.services.jdlg.controls.AbstractControl;
import com.caldadex.services.jdlg.controls.EPushButton;

/**
 * Test fixture: the create-control hook that AbstractControl loads by this name. It builds the
 * class "HookButton" only while the system property "test.hooks" is set (by
 * com.caldadex.api.HooksTest); else it leaves every class to createControl.
 */
public class CreateControl implements CreateControlHook {

    /**
     * Builds only HookButton, and only while test.hooks is set.
     */
    public AbstractControl create(String name) {
        if (System.getProperty("test.hooks") != null && name.equals("HookButton")) {
            return new EPushButton();
        }
        // Null declines the name, so createControl builds the class itself.
        return null;
    }
}
