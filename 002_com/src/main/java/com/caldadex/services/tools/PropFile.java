package com.caldadex.services.tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * Simple <tt>.properties</tt> file reader.
 */
public class PropFile {
    /**
     * Instantiates and sets up the object for the given stream use.
     *
     * @param stream input stream that provides <code>.prop</code> file contents
     *
     * @throws UnsupportedEncodingException if ISO-8859-1 encoding is not supported
     *
     */
    public PropFile(InputStream stream) throws UnsupportedEncodingException {
        // Resetting first puts a new reader into the same state as one that was closed.
        close();
        reader = new BufferedReader(new InputStreamReader(stream, "ISO-8859-1"));
    }


    /**
     * Releases the stream and resets reader internals for new stream.
     */
    public void close() {
        reader = null;
        lastEntry = lastValue = null;
        fileTypeChecked = fileTypeRecognized = false;
    }


    /**
     * Checks if the stream is recognized as Java Properties data.
     * There is little criteria for this, imposed by the Properties syntax.
     * This checks defines that the file is recognized by the first
     * encountered 'key=value' (or similar notation) string, not preceded by
     * the line comment character.
     *
     * @return {@code true} if it is possible to treat the file as Properties data,
     * {@code false} otherwise
     */
    public boolean isPropFile() {
        // The check reads the first entry, which stays buffered in lastEntry for the next
        // nextEntry() call.
        if (!fileTypeChecked) {
            nextLine();
        }
        return fileTypeRecognized;
    }


    /**
     * Retrieves next entry key from the contents, if any.
     *
     * @return new entry key value, split by dots in substrings, or {@code null} if there's none
     */
    public String[] nextEntry() {
        if (lastEntry == null) {
            if (nextLine() == null) {
                return null;
            }
        }
        // Keys are split on every dot, so "a.b.c" gives {"a", "b", "c"}; a key without dots gives
        // one element.
        String[] key = lastEntry.split("\\.");
        // Clearing lastEntry makes the next call read a fresh line; lastValue stays for
        // getValue().
        lastEntry = null;
        return key;
    }


    /**
     * Gets the value at current position in contents.
     *
     * @return key value associated with last {@code nextEntry()} call,
     * or {@code null} if {@code nextEntry()} returned {@code null} last,
     * or if {@code nextEntry()} was not called at all
     *
     * @see #nextEntry()
     */
    public String getValue() {
        return lastValue;
    }


    /**
     * Reads the next non-empty, non-comment line and splits it into
     * entry key and value.
     *
     * @return the line at current position in contents if it holds an entry,
     * {@code null} at end of contents or if the line does not contain an entry key
     */
    private String nextLine() {
        String line;
        try {
            if (!fileTypeChecked) {
                fileTypeChecked = true;
                fileTypeRecognized = false;
            }
            // Only lines whose trimmed text starts with '#' count as comments; '!' comments and
            // continuation lines are not handled.
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Note: comment begins at line start
                if ((line.length() > 0) && !line.startsWith("#")) {
                    break;
                }
            }
            if (line == null) {
                lastEntry = lastValue = null;
                return null;
            }
            int pos = line.indexOf('=');
            // A line without '=' ends iteration, even if later lines hold entries.
            if (pos < 0) {
                lastEntry = lastValue = null;
                return null;
            }
            // Only the first '=' splits, so "a=b=c" gives key "a" and value "b=c".
            lastEntry = line.substring(0, pos).trim();
            lastValue = line.substring(pos + 1).trim();
            // Once set, recognition is not cleared by later lines until close().
            fileTypeRecognized = true;
            return line;
        }
        catch (IOException ignored) {
        }
        // A read error is treated like end of contents.
        lastEntry = lastValue = null;
        return null;
    }


    private BufferedReader reader = null;
    private String lastEntry = null, lastValue = null;
    private boolean fileTypeChecked = false, fileTypeRecognized = false;
}
