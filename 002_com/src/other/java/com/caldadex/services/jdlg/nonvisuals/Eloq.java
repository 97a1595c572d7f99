/*
 * Contract for an element that can be cloned, attached to a parent container and addressed by a
 * dot-separated path built from path fragments.
 */
package com.caldadex.services.jdlg.nonvisuals;

import com.caldadex.services.jdlg.controls.AbstractControlContainer;

public interface Eloq extends Cloneable {
public abstract Object clone();

public abstract String getClassName();

public abstract int setParent(AbstractControlContainer parent);

public abstract AbstractControlContainer getParent();

public abstract int setPathFragment(String tempStr);

public abstract String getPathFragment();

public abstract String getPath();
}
