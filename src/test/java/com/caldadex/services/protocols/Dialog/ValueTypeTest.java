/*
 * A ValueType holds either a string or an int; reading it as the type it does not hold throws a
 * DialogException with status 11, and setting one type makes the other unreadable.
 */
package com.caldadex.services.protocols.Dialog;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ValueTypeTest {

    @Test
    void aValueIsReadOnlyAsTheTypeItHolds() throws DialogException {
        ValueType v = new ValueType();
        v.setString("Hello");
        assertEquals("Hello", v.getString());
        assertEquals(11, assertThrows(DialogException.class, v::getInt).getStatus());
        v.setInt(42);
        assertEquals(42, v.getInt());
        assertEquals(11, assertThrows(DialogException.class, v::getString).getStatus());
    }
}
