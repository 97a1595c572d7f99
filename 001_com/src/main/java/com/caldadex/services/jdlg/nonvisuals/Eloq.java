package com.caldadex.services.jdlg.nonvisuals;

import com.caldadex.services.jdlg.controls.AbstractControlContainer;

/**
 * <p>Defines the methods which must be implemented by any
 * {@link AbstractControlContainer} and AbstractControl classes.</p>
 *
 * @see AbstractControlContainer
 */
public interface Eloq extends Cloneable
{
    /**
     * Redeclared as public so callers of any Eloq can clone it without a cast to a concrete class.
     */
    public Object clone();

    /**
     * <p>This must return the class name. For example. "EDialog".
     *
     * @return the EDialog protocol class name.
     */
    public String getClassName();

    /**
     * <p>Sets the {@link AbstractControlContainer} which contains this Eloq
     * object. This method should ONLY be called by the method which contained
     * this object.</p>
     *
     * @param parent The {@link AbstractControlContainer} which now contains
     * this object.
     * @see #getParent
     */
    public int setParent(AbstractControlContainer parent);

    /**
     * <p>This must return the parent, as set by {@link #setParent setParent}.
     * If there is no parent this must return null</p>
     *
     * @return The AbstractControlContainer with this Eloq object as a child or
     * null if the object is not contained inside another AbstractControlContainer.
     * @see #setParent
     */
    public AbstractControlContainer getParent();

    /**
     * <p>This sets the fragment of the path which is unique to this object. Such
     * fragments look like "objects[1]", "objects[10]" or "rad_maleSex".</p>
     * <p> This MUST always be bounded by square brackets if the first
     * character is a digit. For example "[99]".</p>
     *
     * @param pathFragment the fragment which makes this path unique.
     */
    public int setPathFragment(String pathFragment);

    /**
     * <p>This returns part of the path which is unique to this object.
     * Such fragments look like [1], [10] or rad_maleSex.</p>
     * <p> This MUST always be bounded by square brackets if the first
     * character is a digit.</p>
     * <p> This MUST be set first by a call to {@link #setPathFragment setPathFragment}.</p>
     *
     * @return The path fragment supplied to {@link #setPathFragment setPathFragment}.
     * @see #setPathFragment
     */
    public String getPathFragment();

    /**
     * <p>This returns the full path from the highest object (the EApplication
     * or an EApplication container object).</p>
     *
     * @return The complete path based on the parent property set in {@link #setParent setParent}.
     * @see #setParent
     */
    public String getPath();
}
