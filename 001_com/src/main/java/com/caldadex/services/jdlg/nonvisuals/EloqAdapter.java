package com.caldadex.services.jdlg.nonvisuals;

import com.caldadex.services.jdlg.controls.AbstractControlContainer;

/**
 * <p>Implements the setParent, getParent, setPathFragment,
 * getPathFragment and getPath methods. These objects should not be
 * instantiated directly. </p>
 */
abstract public class EloqAdapter implements Eloq, Cloneable
{
    /**
     * Name of the attribute that carries an object's id.
     */
    public static final String ID_ATTR_NAME = "id";

    /**
     * Always returns null, so callers must not rely on getting a copy from this base class.
     */
    public Object clone() {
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

    /**
     * Stores the fragment in lower case so paths compare the same however they were written; a
     * null fragment throws here, and the result is always 0.
     */
    public int setPathFragment(String pathFragment)
    {
        PathFragment = pathFragment.toLowerCase();
        return 0;
    }

    public String getPathFragment()
    {
        return PathFragment;
    }

    /**
     * Builds the full path by walking parent links to the root, joining fragments with dots; for
     * example a child "[2]" under "dlg" under "app" gives "app.dlg.[2]".
     */
    public String getPath()
    {
        // work up the tree getting the path
        String path = PathFragment;
        AbstractControlContainer node = parent;
        while (node != null)
        {
            // Each ancestor's fragment is prepended, so the root ends up leftmost.
            path = node.getPathFragment() + "." + path;
            node = node.getParent();
        }
        return path;
    }

    /**
     * Called by the garbage collector on an object when garbage collection
     * determines that there are no more references to the object. A subclass
     * overrides the finalize method to dispose of system resources or to perform
     * other cleanup.
     *
     * @throws Throwable The Exception raised by this method.
     */
    protected void finalize() throws Throwable
    {
        // Clears the references when the object is collected; a subclass overriding dispose
        // changes what happens here.
        dispose();
    }

    protected void dispose() throws Throwable
    {
        PathFragment = null;
        parent = null;
    }

    /**
     * Starts empty so getPath yields "" rather than null before setPathFragment is called.
     */
    protected String PathFragment = "";
    protected AbstractControlContainer parent = null;
}
