package com.caldadex.services.tools;

/** Shell style wildcard match: '*' stands for any run of characters, '?' for any one. */
public final class Glob {
    private Glob() {}

    /** True when the whole of text matches pattern. */
    public static boolean match(String pattern, String text) {
        int p = 0, t = 0, starP = -1, starT = -1;
        while (t < text.length()) {
            if (p < pattern.length() && (pattern.charAt(p) == '?' || pattern.charAt(p) == text.charAt(t))) {
                p++;
                t++;
            }
            else if (p < pattern.length() && pattern.charAt(p) == '*') {
                // Remember where the star is and where it started in the text. At first the star
                // matches nothing.
                starP = p++;
                starT = t;
            }
            else if (starP != -1) {
                // On a mismatch after a star, that star takes one more character and matching
                // retries just after it.
                p = starP + 1;
                t = ++starT;
            }
            else {
                return false;
            }
        }
        while (p < pattern.length() && pattern.charAt(p) == '*') p++;
        // Trailing stars match the empty rest.
        return p == pattern.length();
    }
}
