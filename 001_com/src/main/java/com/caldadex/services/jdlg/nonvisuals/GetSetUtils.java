package com.caldadex.services.jdlg.nonvisuals;

import com.caldadex.services.protocols.Dialog.SetMessage;

import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Static helpers that parse bracketed get/set paths and build internal set messages.
 */
public final class GetSetUtils
{
    /**
     * <p>Parses paths passed to get or set messages of the form
     * contacts[0] or contacts[1] and returns the integer value or -1
     * if the path could not be parsed.</p>
     * @param thePath The path parameter from a get or set message for any
     * property which itself has property values in the form of Pascal style
     * arrays for example contacts[0] or get message for column[0].
     * @return The index or -1 if the square brackets could not be found.
     */
    public final static int getPathsIndexValue(String thePath)
    {
        int index = -1;
        // Both brackets act as delimiters, so "contacts[3]" splits into "contacts" and "3"; the
        // first token, the name, is skipped.
        StringTokenizer st = new StringTokenizer(thePath, "][");
        try
        {
            st.nextToken();
            // A missing or non-numeric second token leaves the index at -1.
            index = Integer.parseInt(st.nextToken());
        }
        catch (NumberFormatException nfe)
        { }
        catch (NoSuchElementException nee)
        { }
        return index;
    }

    /**
     * <p>Parses paths passed to get or set messages of the form
     * objects[23,50] and returns the 2 integer values or -1
     * if the path could not be parsed.</p>
     * @param thePath The path parameter from a get or set message for any
     * property which itself has property values in the form of Pascal style
     * arrays for example objects[1,2].
     * @return The 2 integer values, -1 if a value is not a number or
     * 0 if the values could not be found.
     */
    public final static int[] getPathsIndicesValue(String thePath)
    {
        int[] indices = { -1, -1 };
        // Brackets and the comma all split, so "objects[23,50]" gives "objects", "23", "50".
        StringTokenizer st = new StringTokenizer(thePath, "],[");
        try
        {
            st.nextToken();
            indices[0] = Integer.parseInt(st.nextToken());
            indices[1] = Integer.parseInt(st.nextToken());
        }
        catch (NumberFormatException nfe)
        {
            // A non-numeric value gives -1 for both, even if the first had already parsed.
            indices[0] = -1;
            indices[1] = -1;
        }
        catch (NoSuchElementException nee)
        {
            // Too few tokens gives 0 for both, unlike the -1 for non-numeric values, so callers
            // can tell the two cases apart.
            indices[0] = 0;
            indices[1] = 0;
        }
        return indices;
    }

    /**
     * <p>Parses paths passed to get or set messages of the form
     * asc-path[ascStart, ascEnd] and returns the 2 String values or null
     * if the path could not be parsed.</p>
     * @param thePath The path parameter from a get or set message for any
     * property which itself has property values in the form of Pascal style
     * arrays for example asc-path[ascStart, ascEnd].
     * @return The 2 String values or null if the square brackets
     * could not be found.
     */
    public final static String[] getPathsStringsValue(String thePath)
    {
        // Spaces are not delimiters, so "a[x, y]" yields " y" with its leading space kept.
        StringTokenizer st = new StringTokenizer(thePath, "],[");
        String val1 = null;
        String val2 = null;
        try
        {
            st.nextToken();
            val1 = st.nextToken();
            val2 = st.nextToken();
        }
        catch (NoSuchElementException nee)
        {
            // Fewer than two values after the name means null rather than a partly filled array.
            return null;
        }
        String[] vals = {val1, val2};
        return vals;
    }

    /**
     * <p>Parses paths passed to get or set messages of the form
     * asc-path[ascStart, ascEnd] and returns the integer/String value[s]
     * or null if the path could not be parsed.</p>
     * @param thePath The path parameter from a get or set message for any
     * property which itself has property values in the form of Pascal style
     * arrays for example asc-path[ascStart, ascEnd].
     * @param delimiters Delimiters (other than "][" to separate parts of thePath.
     * @return The values or null if the square brackets could not be found.
     */
    public final static String[] getPathsStringsValue(String thePath,
            String delimiters)
    {
        ArrayList vals = new ArrayList<>();
        // The extra delimiters are added to the brackets; a null delimiters string would make the
        // concatenation read "][null".
        StringTokenizer st = new StringTokenizer(thePath, "][" + delimiters);
        try
        {
            st.nextToken();
            if (st.hasMoreTokens())
            {
                while(st.hasMoreTokens())
                {
                    vals.add(st.nextToken());
                }
            }
            // just the property name...
            else
            {
                // With no bracketed part the whole path is returned as the single element.
                vals.add(thePath);
            }
            // load the list into the returning array
            String[] properties = new String[vals.size()];
            System.arraycopy(vals.toArray(), 0, properties, 0, properties.length);
            return properties;
        }
        catch (Exception nee) { return null; }
    }

    /**
     * <p>Parses paths fragments passed to get or set messages of the form
     * contacts[abc] and returns the String value or "" if the path
     * could not be parsed.</p>
     * @param thePath The path fragment from a get or set message for any
     * property which itself has property fragment in the form of Pascal style
     * arrays for example contacts[abc].
     * @return The index or "" if the square brackets could not be found.
     */
    public final static String getPathsStringIndexValue(String thePath)
    {
        String fragment = "";
        int firstIndex = -1;
        // Text runs from the first '[' to the last ']', so nested brackets stay inside the result.
        firstIndex = thePath.indexOf('[');
        if (firstIndex>-1)
        {
            try
            {
                // If ']' is missing or comes before '[', substring throws and "" is returned.
                fragment = thePath.substring(firstIndex+1,
                        thePath.lastIndexOf(']'));
            }
            catch (Exception e)
            { }
        }
        return fragment;
    }

    /**
     * <p>Splits an attribute name in the form attrName[value] to return the name
     * and the value in a String array. The array will be null if we could'nt parse
     * the attribute name or containing the name in element 0 and the value in
     * element 1.</p>
     * @param value An attribute name in the form attrName[value].
     * @return A 2 element String array containing the name:value pair
     * or null.
     */
    public final static String[] splitAttributeName(String value)
    {
        int lbOffset = value.indexOf('[');
        String[] attrNvals = new String[2];
        // Without a '[' the array is returned with both elements null, not null itself.
        if (lbOffset > -1)
        {
            try
            {
                int rbOffset = -1;
                rbOffset = value.lastIndexOf(']');
                attrNvals[0] = value.substring(0, lbOffset);
                attrNvals[1] = value.substring(lbOffset + 1, rbOffset);
            }
            catch (Exception e)
            {
                // A missing or misplaced ']' makes the whole result null.
                attrNvals = null;
            }
        }
        return attrNvals;
    }

    /**
     * <p>Creates an internal set message.</p>
     * @param thePath The path for the set message.
     * @param valuesType The valuestype.
     * @param valueStr The value.
     * @return The new message or null on an error.
     */
    public final static SetMessage createInternalSetMessage(String thePath,
            int valuesType, String valueStr)
    {
        SetMessage setMsg = null;
        setMsg = new SetMessage();

        // The path is lower-cased to match the stored lower-case fragments.
        setMsg.setPath(thePath.toLowerCase());
        setMsg.setValuesType(valuesType);

        try
        {
            // Type 2 is a string value; any other type is parsed as an int.
            if (valuesType == 2)
            {
                setMsg.setValueString(valueStr);
            }
            else
            {
                setMsg.setValueInt(Integer.parseInt(valueStr));
            }
        }
        catch (Exception error)
        {
            // A value that is not an integer gives null, so callers must check before use.
            return null;
        }

        return setMsg;
    }
}
