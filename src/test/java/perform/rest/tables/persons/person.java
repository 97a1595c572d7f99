package perform.rest.tables.persons;

import java.util.ArrayList;

/** The test's own table class for the table "person" (URI "persons"): one record, read from and written as JSON. */
public class person {
    public Boolean success;
    public Long id;
    public String name;

    public Boolean getSuccess() {
        return success;
    }

    public void setClear() {
        success = null;
        id = null;
        name = null;
    }

    /** The host's fields "id:7", "name:Bob"; answers { ok, message, field }. */
    public Object[] fromCaldadexString(ArrayList list) {
        // The first unknown field stops the loop; the fields read before it stay set.
        for (Object o : list) {
            // Split at the first colon only, so a name may hold colons itself.
            String[] f = o.toString().split(":", 2);
            if (f[0].equals("id"))
                id = Long.valueOf(f[1]);
            else if (f[0].equals("name"))
                name = f[1];
            else
                return new Object[] { false, "unknown field", f[0] };
        }
        return new Object[] { true, null, null };
    }

    /** The value of the field named first in the list, at index 1. */
    public Object[] getAttributeValue(ArrayList names) {
        // Any name other than "id" gives the name field.
        return new Object[] { true, names.get(0).equals("id") ? id : name };
    }

    /** The JSON sent: a POST leaves the id to the server. */
    public String toString(String requestType) {
        // A POST leaves out the id. Other request types write it, as null when it is unset.
        return "{" + (requestType.equals("POST") ? "" : "\"id\":" + id + ",") + "\"name\":\"" + name + "\"}";
    }

    public String toCaldadexString() {
        // The fields are separated by a tab.
        return "id:" + id + "\tname:" + name;
    }
}
