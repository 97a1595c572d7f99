/*
 * Holds named sub-properties in a map, along with a name and a changed flag. getProperty returns
 * null for unregistered names.
 */
package com.caldadex.services.jdlg.controls;

import java.util.HashMap;

class EProperty {

    public HashMap Properties = new HashMap();
    String eName = null;
    boolean eChanged = false;

    protected void registerProperty( String propertyName, Object propertyInstance)
    {
        // Registering an existing name replaces the earlier entry. Any object is accepted, but
        // getProperty casts to EProperty and throws for any other type.
        Properties.put( propertyName, propertyInstance);
    }

    public EProperty getProperty( String propertyName)
    {
        return( (EProperty)Properties.get(propertyName));
    }

    protected void setEchanged()
    {
        eChanged = true;
    }
}
