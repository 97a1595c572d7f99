/*
 * Default Eloq implementation that keeps a parent container and a lower-cased path fragment.
 * getPath joins the fragments of the element and each of its ancestors with dots, outermost first.
 */
package com.caldadex.services.jdlg.nonvisuals;

import com.caldadex.services.jdlg.controls.AbstractControlContainer;

public abstract class EloqAdapter implements Eloq, Cloneable {
    

    
public Object clone()
{
    return null;
}

public abstract String getClassName();
public int setParent(AbstractControlContainer parent)
{
    this.parent = parent;
    return 0;
}

public AbstractControlContainer getParent()
{
    return this.parent;
}

public int setPathFragment(String tempStr)
{
    // tempStr must not be null. It is stored lower-cased, so "OK" and "ok" give the same path.
    PathFragment = tempStr.toLowerCase();
    return 0;
}

public String getPathFragment()
{
    return PathFragment;
}

/**
 * For example, fragment "ok" under parents "btns" and then "dlg" gives "dlg.btns.ok". Without a
 * parent, the result is just the fragment.
 */
public String getPath()
{
    String resultPath = PathFragment;
    AbstractControlContainer tmpParent = parent;
    for (; tmpParent != null; tmpParent = tmpParent.getParent()) {
        resultPath = tmpParent.getPathFragment() + "." + resultPath;
    }
    return resultPath;
}

protected void finalize() throws Throwable
{
    dispose();
}

protected void dispose() {
    PathFragment=null;
    parent=null;
}

protected String PathFragment = "";
protected AbstractControlContainer parent = null;

public final static String ID_ATTR_NAME = "id";
}
