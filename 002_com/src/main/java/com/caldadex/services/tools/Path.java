/*
 * Wraps a dotted path string that may use '.' or '!' as separators and may end in a bracketed
 * indexer such as "[0]". Derived views are computed lazily on first request and cached in fields:
 * the lowercase form, the parent path, and the list of segments. setOriginal clears every cache so
 * the next getter recomputes from the new string. A null original makes each derived getter throw
 * a NullPointerException.
 */
package com.caldadex.services.tools;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class Path {
	// attributes
	private String original = null;
	private String lowerCase = null;
	private String pathWithoutLast = null;
	private List tokenList = null;
	// constructors
	public Path(String pOriginal) {
		original = pOriginal;
	}

	// accessors
	public String getOriginal() {
		return original;
	}

	/**
	 * Clearing the caches keeps later getters from returning values built from the previous
	 * string.
	 */
	public void setOriginal(String pOriginal) {
		original = pOriginal;
		lowerCase = null;
		tokenList = null;
		pathWithoutLast = null;
	}

	public String getLowerCase() {
		if (lowerCase == null) {
			lowerCase = original.toLowerCase();
		}
		return lowerCase;
	}

	public List getTokenList() {
		if (tokenList == null) {
			buildTokenList();
		}
		return tokenList;
	}

	public int getTokenCount() {
		if (tokenList == null) {
			buildTokenList();
		}
		return tokenList.size();
	}

	/**
	 * The parent path is the text before the last '.' that lies outside the final indexer. For
	 * "a.b.c" this gives "a.b", and for "a.b[x.y]" the search starts at index 2 and gives "a".
	 * With no qualifying dot the result is "".
	 */
	public String getPathWithoutLast() {
		if (pathWithoutLast == null) {
			int tmpLastDot = -1;
			int tmpCutPos = original.lastIndexOf("[");
			if (tmpCutPos >= 0) {
				// Starting the backward search one character before '[' ignores dots inside the
				// indexer.
				tmpCutPos -= 1;
			} else {
				tmpCutPos = original.length();
			}
			tmpLastDot = original.lastIndexOf(".", tmpCutPos);
			if (tmpLastDot >= 0) {
				pathWithoutLast = original.substring(0, tmpLastDot);
			} else {
				pathWithoutLast = "";
			}
		}
		return pathWithoutLast;
	}

	// operations
	private void buildTokenList() {
		// The last '[' splits off the indexer; its attachment depends on the character before it.
		// "a.b[0]" gives [a, b[0]], while "a.b.[0]" or "a.b![0]" gives [a, b, [0]]. An empty
		// string gives an empty list, and "[0]" alone also gives an empty list.
		String tmpPath = original;
		String tmpLastToken = null;
		String tmpIndexer = null;
		boolean tmpBackToParent = true;
		int tmpIndexerBegin = original.lastIndexOf('[');
		if (tmpIndexerBegin >= 0) {
			tmpIndexer = original.substring(tmpIndexerBegin);
			tmpPath = original.substring(0, tmpIndexerBegin);
			if (tmpIndexerBegin > 0) {
				char tmpBefore = original.charAt(tmpIndexerBegin - 1);
				if (tmpBefore == '.' || tmpBefore == '!') {
					tmpBackToParent = false;
				}
			}
		}
		StringTokenizer tmpTokenizer = new StringTokenizer(tmpPath, ".!");
		tokenList = new ArrayList();
		while (tmpTokenizer.hasMoreTokens()) {
			// Each token is added one step late, so the final token is left in tmpLastToken and
			// the indexer can be joined to it.
			if (tmpLastToken != null) {
				tokenList.add(tmpLastToken);
			}
			tmpLastToken = tmpTokenizer.nextToken();
		}
		if (tmpLastToken != null) {
			if (tmpIndexer != null && tmpBackToParent == true) {
				tokenList.add(tmpLastToken.concat(tmpIndexer));
			} else {
				tokenList.add(tmpLastToken);
			}
		}
		if (tmpIndexer != null && tmpBackToParent == false) {
			tokenList.add(tmpIndexer);
		}
	}
}
