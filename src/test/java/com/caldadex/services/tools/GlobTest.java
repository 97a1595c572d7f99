/*
 * Glob.match takes the pattern first; '*' matches any run of characters including none, '?'
 * exactly one, and the whole name must match, so "btn?" fails on "btn" and a trailing "2" defeats
 * "b*k".
 */
package com.caldadex.services.tools;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class GlobTest {

    @Test
    void starAndQuestionMark() {
        assertTrue(Glob.match("btn*", "btn_ok"));
        assertTrue(Glob.match("*_o?", "btn_ok"));
        assertTrue(Glob.match("a*b*c", "axxbyybzc"));
        assertFalse(Glob.match("btn?", "btn"));
        assertFalse(Glob.match("b*k", "btn_ok2"));
    }
}
