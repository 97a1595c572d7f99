package perform;

import java.text.DecimalFormat;
import java.util.AbstractList;
import java.util.Vector;

/**************************************************************************
 * QuickSort helpers for columns of tables and separator-delimited lists.
 **************************************************************************/

public final class PSort {
	/**
	 * Array of special characters in German language (for special treatment on
	 * lexicographical sort operations).
	 * Char-Code 196 is Unicode (decimal) for Umlaut-Ae and must set as 'A'.
	 */
	public static final int SPECIAL_CHARS[][] = { { 196, 'A' },
			{ 228, 'a' }, { 214, 'O' }, { 246, 'o' }, { 220, 'U' }, { 252, 'u' },
			{ 223, 's' }
	};

	/**
	 * Index of the sharp s (char code 223) in SPECIAL_CHARS table.
	 */
	public static final int SZ_IDX = 6;

	/**
	 * This buffer is reused by replaceChars to avoid a new allocation on every comparison. Any
	 * access must stay inside synchronized (tmpBuf).
	 */
	private static StringBuffer tmpBuf = new StringBuffer();

	/**************************************************************************
	 * Sorts lexicographical a column of a 2-dim table (single QuickSort
	 * Algorithm).<br>
	 * Special Characters could be ordered correct!
	 * 
	 * @param vSource
	 *            2-dim array to sort
	 * @param vHelp
	 *            2-dim helper array for the source array
	 * @param selRows
	 *            Rows flags to sort simultanously
	 * @param i
	 *            start row to sort
	 * @param j
	 *            end row to sort
	 * @param k
	 *            column index of vSource to sort
	 */
	public static void sortTableLex(Vector vSource, Vector vHelp,
			boolean selRows[], int i, int j, int k) throws Exception {
		// This is a Hoare-style partition over the inclusive range [i, j]. Callers pass 0 and size
		// - 1 to sort everything, and any range with j <= i is left unchanged.
		int left = i;
		int right = j;

		if (j > i) {
			// The pivot cell is converted to a value once, before any swap. The pivot row may move
			// during partitioning, so keeping the value rather than the index keeps the
			// comparisons fixed.
			Vector vPivot = (Vector) vSource.get((i + j) / 2);
			String pivot = replaceChars(vPivot.get(k).toString());

			while (left <= right) {
				// The bounds left < j and right > i stop the scans at the ends of the range, even
				// if every cell compares equal to or on one side of the pivot.
				while ((left < j) && (replaceChars(((Vector) vSource.get(left)).get(k).toString()).compareTo(pivot) < 0)) {
					left++;
				}

				while ((right > i) && (replaceChars(((Vector) vSource.get(right)).get(k).toString()).compareTo(pivot) > 0)) {
					right--;
				}

				// Elements equal to the pivot are swapped too. This moves both indices on, so the
				// loop always ends and runs of equal keys are split between the two halves.
				if (left <= right) {
					swap(vSource, vHelp, selRows, left, right);
					left++;
					right--;
				}
			}

			// After the loop, right < left. Rows between right and left are already in their final
			// place. Recursion depth grows with bad pivot choices, so very large, adversely
			// ordered ranges can use deep stacks.
			if (i < right) {
				sortTableLex(vSource, vHelp, selRows, i, right, k);
			}

			if (left < j) {
				sortTableLex(vSource, vHelp, selRows, left, j, k);
			}
		}
	}

	/**************************************************************************
	 * Sorts lexicographical a column of a 2-dim table ignoring
	 * uppercase/lowercase (single QuickSort Algorithm).<br>
	 * Special Characters could be ordered correct!
	 * 
	 * @param vSource
	 *            2-dim array to sort
	 * @param vHelp
	 *            2-dim helper array for the source array
	 * @param selRows
	 *            Rows flags to sort simultanously
	 * @param i
	 *            start row to sort
	 * @param j
	 *            end row to sort
	 * @param k
	 *            column index of vSource to sort
	 */
	public static void sortTableLexIgnoreCase(Vector vSource, Vector vHelp,
			boolean selRows[], int i, int j, int k) throws Exception {
		int left = i;
		int right = j;

		if (j > i) {
			Vector vPivot = (Vector) vSource.get((i + j) / 2);
			String pivot = replaceChars(vPivot.get(k).toString());

			while (left <= right) {
				// Umlauts are replaced first, then case is ignored: "äb" and "AB" compare equal.
				while ((left < j) && (replaceChars(((Vector) vSource.get(left)).get(k).toString()).compareToIgnoreCase(pivot) < 0)) {
					left++;
				}

				while ((right > i) && (replaceChars(((Vector) vSource.get(right)).get(k).toString()).compareToIgnoreCase(pivot) > 0)) {
					right--;
				}

				if (left <= right) {
					swap(vSource, vHelp, selRows, left, right);
					left++;
					right--;
				}
			}

			if (i < right) {
				sortTableLexIgnoreCase(vSource, vHelp, selRows, i, right, k);
			}

			if (left < j) {
				sortTableLexIgnoreCase(vSource, vHelp, selRows, left, j, k);
			}
		}
	}

	/**************************************************************************
	 * Sorts numerics a column of a 2-dim table (single QuickSort Algorithm).
	 * 
	 * @param vSource
	 *            2-dim array to sort
	 * @param vHelp
	 *            2-dim helper array for the source array
	 * @param selRows
	 *            Rows flags to sort simultanously
	 * @param i
	 *            start row to sort
	 * @param j
	 *            end row to sort
	 * @param k
	 *            column index of vSource to sort
	 */
	public static void sortTableNum(Vector vSource, Vector vHelp,
			boolean selRows[], int i, int j, int k) throws Exception {
		int left = i;
		int right = j;

		if (j > i) {
			Vector vPivot = (Vector) vSource.get((i + j) / 2);
			double pivot = parseDouble(vPivot.get(k).toString());

			while (left <= right) {
				// The comparison is numeric, so "10" sorts after "9". Unparseable cells all have
				// the same value and stay in one group.
				while ((left < j) && (parseDouble(((Vector) vSource.get(left)).get(k).toString()) < pivot)) {
					left++;
				}

				while ((right > i) && (parseDouble(((Vector) vSource.get(right)).get(k).toString()) > pivot)) {
					right--;
				}

				if (left <= right) {
					swap(vSource, vHelp, selRows, left, right);
					left++;
					right--;
				}
			}

			if (i < right) {
				sortTableNum(vSource, vHelp, selRows, i, right, k);
			}

			if (left < j) {
				sortTableNum(vSource, vHelp, selRows, left, j, k);
			}
		}
	}

	/**************************************************************************
	 * Sorts dates a column of a 2-dim table (single QuickSort Algorithm).<br>
	 * Date format is expected as DD.MM.YY.<br>
	 * If Date fields includes Time i.e. '01.01.02 23:01' the Time is appended
	 * to the Date for sorting.
	 * 
	 * @param vSource
	 *            2-dim array to sort
	 * @param vHelp
	 *            2-dim helper array for the source array
	 * @param selRows
	 *            Rows flags to sort simultanously
	 * @param i
	 *            start row to sort
	 * @param j
	 *            end row to sort
	 * @param k
	 *            column index of vSource to sort
	 */
	public static void sortTableDat(Vector vSource, Vector vHelp,
			boolean selRows[], int i, int j, int k) throws Exception {
		int left = i;
		int right = j;

		if (j > i) {
			Vector vPivot = (Vector) vSource.get((i + j) / 2);
			String pivot = getSortDate(vPivot.get(k).toString());

			while (left <= right) {
				// Keys come from getSortDate, so day-first texts compare in year-month-day order.
				while ((left < j) && (getSortDate(((Vector) vSource.get(left)).get(k).toString()).compareTo(pivot) < 0)) {
					left++;
				}

				while ((right > i) && (getSortDate(((Vector) vSource.get(right)).get(k).toString()).compareTo(pivot) > 0)) {
					right--;
				}

				if (left <= right) {
					swap(vSource, vHelp, selRows, left, right);
					left++;
					right--;
				}
			}

			if (i < right) {
				sortTableDat(vSource, vHelp, selRows, i, right, k);
			}

			if (left < j) {
				sortTableDat(vSource, vHelp, selRows, left, j, k);
			}
		}
	}

	/**************************************************************************
	 * Sorts lexicographical a column of a 2-dim table descending (single
	 * QuickSort Algorithm).<br>
	 * Special Characters could be ordered correct!
	 * 
	 * @param vSource
	 *            2-dim array to sort
	 * @param vHelp
	 *            2-dim helper array for the source array
	 * @param selRows
	 *            Rows flags to sort simultanously
	 * @param i
	 *            start row to sort
	 * @param j
	 *            end row to sort
	 * @param k
	 *            column index of vSource to sort
	 */
	public static void sortTableLexDes(Vector vSource, Vector vHelp,
			boolean selRows[], int i, int j, int k) throws Exception {
		int left = i;
		int right = j;

		if (j > i) {
			Vector vPivot = (Vector) vSource.get((i + j) / 2);
			String pivot = replaceChars(vPivot.get(k).toString());

			while (left <= right) {
				// The descending versions only flip the two scan comparisons. Partitioning and
				// recursion are the same as in the ascending versions.
				while ((left < j) && (replaceChars(((Vector) vSource.get(left)).get(k).toString()).compareTo(pivot) > 0)) {
					left++;
				}

				while ((right > i) && (replaceChars(((Vector) vSource.get(right)).get(k).toString()).compareTo(pivot) < 0)) {
					right--;
				}

				if (left <= right) {
					swap(vSource, vHelp, selRows, left, right);
					left++;
					right--;
				}
			}

			if (i < right) {
				sortTableLexDes(vSource, vHelp, selRows, i, right, k);
			}

			if (left < j) {
				sortTableLexDes(vSource, vHelp, selRows, left, j, k);
			}
		}
	}

	/**************************************************************************
	 * Sorts lexicographical a column of a 2-dim table descending Ignore Case
	 * (single QuickSort Algorithm).<br>
	 * Special Characters could be ordered correct!
	 * 
	 * @param vSource
	 *            2-dim array to sort
	 * @param vHelp
	 *            2-dim helper array for the source array
	 * @param selRows
	 *            Rows flags to sort simultanously
	 * @param i
	 *            start row to sort
	 * @param j
	 *            end row to sort
	 * @param k
	 *            column index of vSource to sort
	 */
	public static void sortTableLexDesIgnoreCase(Vector vSource, Vector vHelp,
			boolean selRows[], int i, int j, int k) throws Exception {
		int left = i;
		int right = j;

		if (j > i) {
			Vector vPivot = (Vector) vSource.get((i + j) / 2);
			String pivot = replaceChars(vPivot.get(k).toString());

			while (left <= right) {
				while ((left < j) && (replaceChars(((Vector) vSource.get(left)).get(k).toString()).compareToIgnoreCase(pivot) > 0)) {
					left++;
				}

				while ((right > i) && (replaceChars(((Vector) vSource.get(right)).get(k).toString()).compareToIgnoreCase(pivot) < 0)) {
					right--;
				}

				if (left <= right) {
					swap(vSource, vHelp, selRows, left, right);
					left++;
					right--;
				}
			}

			if (i < right) {
				sortTableLexDesIgnoreCase(vSource, vHelp, selRows, i, right, k);
			}

			if (left < j) {
				sortTableLexDesIgnoreCase(vSource, vHelp, selRows, left, j, k);
			}
		}
	}

	/**************************************************************************
	 * Sorts numeric a column of a 2-dim table descending (single QuickSort
	 * Algorithm).
	 * 
	 * @param vSource
	 *            2-dim array to sort
	 * @param vHelp
	 *            2-dim helper array for the source array
	 * @param selRows
	 *            Rows flags to sort simultanously
	 * @param i
	 *            start row to sort
	 * @param j
	 *            end row to sort
	 * @param k
	 *            column index of vSource to sort
	 */
	public static void sortTableNumDes(Vector vSource, Vector vHelp,
			boolean selRows[], int i, int j, int k) throws Exception {
		int left = i;
		int right = j;

		if (j > i) {
			Vector vPivot = (Vector) vSource.get((i + j) / 2);
			double pivot = parseDouble(vPivot.get(k).toString());

			while (left <= right) {
				while ((left < j) && (parseDouble(((Vector) vSource.get(left)).get(k).toString()) > pivot)) {
					left++;
				}

				while ((right > i) && (parseDouble(((Vector) vSource.get(right)).get(k).toString()) < pivot)) {
					right--;
				}

				if (left <= right) {
					swap(vSource, vHelp, selRows, left, right);
					left++;
					right--;
				}
			}

			if (i < right) {
				sortTableNumDes(vSource, vHelp, selRows, i, right, k);
			}

			if (left < j) {
				sortTableNumDes(vSource, vHelp, selRows, left, j, k);
			}
		}
	}

	/**************************************************************************
	 * Sorts dates a column of a 2-dim table descending (single QuickSort
	 * Algorithm).<br>
	 * Date format is expected as DD.MM.YY.<br>
	 * If Date fields includes Time i.e. '01.01.02 23:01' the Time is appended
	 * to the Date for sorting.
	 * 
	 * @param vSource
	 *            2-dim array to sort
	 * @param vHelp
	 *            2-dim helper array for the source array
	 * @param selRows
	 *            Rows flags to sort simultanously
	 * @param i
	 *            start row to sort
	 * @param j
	 *            end row to sort
	 * @param k
	 *            column index of vSource to sort
	 */
	public static void sortTableDatDes(Vector vSource, Vector vHelp,
			boolean selRows[], int i, int j, int k) throws Exception {
		int left = i;
		int right = j;

		if (j > i) {
			Vector vPivot = (Vector) vSource.get((i + j) / 2);
			String pivot = getSortDate(vPivot.get(k).toString());

			while (left <= right) {
				while ((left < j) && (getSortDate(((Vector) vSource.get(left)).get(k).toString()).compareTo(pivot) > 0)) {
					left++;
				}

				while ((right > i) && (getSortDate(((Vector) vSource.get(right)).get(k).toString()).compareTo(pivot) < 0)) {
					right--;
				}

				if (left <= right) {
					swap(vSource, vHelp, selRows, left, right);
					left++;
					right--;
				}
			}

			if (i < right) {
				sortTableDatDes(vSource, vHelp, selRows, i, right, k);
			}

			if (left < j) {
				sortTableDatDes(vSource, vHelp, selRows, left, j, k);
			}
		}
	}

	/**************************************************************************
	 * Returns a special formated date String (YYYYMMDD).
	 * 
	 * @param sDate
	 *            datetime text as 'dd.mm.yy'
	 * @return string formated as 'yyyymmdd'
	 */
	public static String getSortDate(String sDate) throws Exception {
		// Both dot positions are taken from the text as passed in. The date part cut off below
		// starts at the same offset, so the same indices serve for day, month and year. Example
		// "01.01.02 23:01": iFirst 2, iLast 5.
		int iFirst = sDate.indexOf('.');
		int iLast = sDate.lastIndexOf('.');

		// A time is only split off when a colon is present. "01.01.02 23:01" gives "20020101" +
		// "23:01" = "2002010123:01", so entries on the same day order by time as plain strings.
		if (sDate.indexOf(':') != -1) {
			sDate = sDate.trim();
			int sIndex = sDate.indexOf(' ');

			if (sIndex != -1) {
				String Time = sDate.substring(sIndex + 1).trim();
				String Date = sDate.substring(0, sIndex);

				return getYear(Date, iFirst, iLast) +
						getMonth(Date, iFirst, iLast) +
						getDay(Date, iFirst, iLast) +
						Time;
			}
		}

		// Without a time, "31.12.99" becomes "19991231". Year, month and day are put in that order
		// so that string comparison equals date order. Parts that cannot be cut out add "" rather
		// than failing.
		return getYear(sDate, iFirst, iLast) +
				getMonth(sDate, iFirst, iLast) +
				getDay(sDate, iFirst, iLast);
	}

	/**************************************************************************
	 * Returns a numerical value parsed with the default DecimalFormat, falling
	 * back to Double.parseDouble.
	 * 
	 * @param theText
	 *            text value to parse
	 * @return numerical value, Double.MIN_VALUE if not parseable
	 */
	private static double parseDouble(String theText) {
		try {
			// The DecimalFormat uses the default locale, so grouping and decimal marks follow that
			// locale; in a German locale "1.234,5" gives 1234.5. It parses from the start of the
			// text and ignores trailing text that is not part of the number.
			return new java.text.DecimalFormat().parse(theText).doubleValue();
		} catch (Exception e) {
			try {
				return Double.parseDouble(theText);
			} catch (Exception e1) {
				// Text that neither parser accepts sorts as Double.MIN_VALUE, the smallest
				// positive double. Such cells sort just above zero and below any larger positive
				// number.
				return Double.MIN_VALUE;
			}
		}
	}

	/**************************************************************************
	 * Returns the year parsed from a given date String (DD.MM.YY) as 'YYYY'.
	 * 
	 * @param theDate
	 *            date formated as DD.MM.YY
	 * @return year formated as YYYY
	 */
	private static String getYear(String theDate, int firstInd, int lastInd) {
		try {
			if (lastInd == -1) {
				lastInd = firstInd;
			}

			// With no dot at all, the whole text counts as the year.
			String Year = theDate.substring(lastInd + 1);

			// Years with more than two digits are kept as written. Two-digit years below 70 go to
			// the 2000s and the rest to the 1900s: "69" becomes "2069" and "70" becomes "1970".
			if (Year.length() > 2) {
				return Year;
			} else {
				return ((Integer.parseInt(Year)) < 70) ? "20" + Year : "19" + Year;
			}
		} catch (Exception e) {
			return "";
		}
	}

	/**************************************************************************
	 * Returns the month parsed from a given date String (DD.MM.YY) as 'MM'.
	 * 
	 * @param theDate
	 *            date formated as DD.MM.YY
	 * @return month formated as MM
	 */
	private static String getMonth(String theDate, int firstInd, int lastInd) {
		try {
			// With no dot, firstInd is set to -1 and lastInd to -1, so substring(0, -1) throws and
			// the month becomes "". When there is only one dot, lastIndexOf equals indexOf; the
			// bounds are then equal and the month is also "".
			if (lastInd == -1) {
				lastInd = firstInd;
				firstInd = -1;
			}

			// The month is the text between the first and last dot: "12.05.03" gives "05".
			return theDate.substring(firstInd + 1, lastInd);
		} catch (Exception e) {
			return "";
		}
	}

	/**************************************************************************
	 * Returns the day parsed from a given date String (DD.MM.YY) as 'DD'.
	 * 
	 * @param theDate
	 *            date formated as DD.MM.YY
	 * @return day formated as DD
	 */
	private static String getDay(String theDate, int firstInd, int lastInd) {
		try {
			// A text without any dot has no day part.
			if (lastInd == -1) {
				return "";
			}

			// The day is everything before the first dot: "12.05.03" gives "12".
			return theDate.substring(0, firstInd);
		} catch (Exception e) {
			return "";
		}
	}

	/**************************************************************************
	 * Swap Algorithm for 2-dim vector sort
	 * 
	 * @param vSource
	 *            2-dim source vector to be swapped
	 * @param vHelp
	 *            2-dim help vector to be swapped
	 * @param i
	 *            first index to be swapped
	 * @param j
	 *            opponent index to be swapped
	 */
	private static void swap(AbstractList vSource, Vector vHelp,
			boolean selRows[], int i, int j) throws Exception {
		// Rows are swapped as whole objects. The cell values compared by the sorts move along with
		// their row.
		Object tmp = vSource.get(i);
		vSource.set(i, vSource.get(j));
		vSource.set(j, tmp);

		// vHelp and selRows are optional parallel arrays. When given, they must have at least as
		// many entries as vSource so that they stay aligned row for row. The list sorts pass null
		// for both.
		if (vHelp != null) {
			Object tmpHelp = vHelp.get(i);
			vHelp.set(i, vHelp.get(j));
			vHelp.set(j, tmpHelp);
		}

		if (selRows != null) {
			boolean tmpSel = selRows[i];
			selRows[i] = selRows[j];
			selRows[j] = tmpSel;
		}
	}

	/**************************************************************************
	 * Replace chars of a String according special German rules.
	 * 
	 * @param theString
	 *            string to examine
	 * @return formated String
	 */
	private static String replaceChars(String theString) {
		// The buffer is shared by every sort in the process, so it is locked for the whole rewrite
		// and read. The result is returned as a new String, so the next call may reuse the buffer
		// without changing earlier results.
		synchronized (tmpBuf) {
			tmpBuf.replace(0, tmpBuf.length(), theString);
			int len = tmpBuf.length();
			int cnt = PSort.SPECIAL_CHARS.length;
			char actChar;

			for (int i = 0; i < len; i++) {
				actChar = tmpBuf.charAt(i);

				for (int Idx = 0; Idx < cnt; Idx++) {
					if (actChar == PSort.SPECIAL_CHARS[Idx][0]) {
						// This relies on SZ_IDX pointing at the row for char code 223. If the
						// table is reordered, both must change together.
						if (Idx != SZ_IDX) {
							tmpBuf.setCharAt(i, (char) PSort.SPECIAL_CHARS[Idx][1]);
						} else {
							// The sharp s is the only entry that becomes two characters: "Straße"
							// becomes "Strasse". The buffer grows by one, so len is raised to keep
							// the loop running to the real end. The inserted 's' characters are
							// not in the table, so the next passes leave them as they are.
							tmpBuf.replace(i, i + 1,
									String.valueOf((char) PSort.SPECIAL_CHARS[Idx][1])
											+ String.valueOf((char) PSort.SPECIAL_CHARS[Idx][1]));
							len++;
						}

						// Each character matches at most one table row, so the search stops at the
						// first hit.
						break;
					}
				}
			}

			return tmpBuf.toString();
		}
	}

	/**************************************************************************
	 * Sorts lexicographical a column of a list (single QuickSort Algorithm).<br>
	 * Special Characters could be ordered correct!
	 * 
	 * @param theList
	 *            List to sort
	 * @param theSeparator
	 *            row separator and so used token delimiter
	 * @param i
	 *            start row to sort
	 * @param j
	 *            end row to sort
	 * @param k
	 *            column index to sort
	 */
	public static void sortPopListLex(AbstractList theList, String theSeparator,
			int i, int j, int k) throws Exception {
		int left = i;
		int right = j;

		if (j > i) {
			// Each comparison splits the row string again. A column index beyond the number of
			// fields throws ArrayIndexOutOfBoundsException out of the sort, and the list is left
			// partly sorted.
			String pivot = getPopListColumnString(theList, theSeparator, (i + j) / 2, k);

			while (left <= right) {
				while ((left < j) && (getPopListColumnString(theList, theSeparator, left, k).compareTo(pivot) < 0)) {
					left++;
				}

				while ((right > i) && (getPopListColumnString(theList, theSeparator, right, k).compareTo(pivot) > 0)) {
					right--;
				}

				if (left <= right) {
					// List rows have no parallel arrays, so only the list entries are exchanged.
					PSort.swap(theList, null, null, left, right);
					left++;
					right--;
				}
			}

			if (i < right) {
				PSort.sortPopListLex(theList, theSeparator, i, right, k);
			}

			if (left < j) {
				PSort.sortPopListLex(theList, theSeparator, left, j, k);
			}
		}
	}

	/**************************************************************************
	 * Sorts lexicographical a column of a list ignoring uppercase/lowercase
	 * (single QuickSort Algorithm).<br>
	 * Special Characters could be ordered correct!
	 * 
	 * @param theList
	 *            List to sort
	 * @param theSeparator
	 *            row separator and so used token delimiter
	 * @param i
	 *            start row to sort
	 * @param j
	 *            end row to sort
	 * @param k
	 *            column index to sort
	 */
	public static void sortPopListLexIgnoreCase(AbstractList theList,
			String theSeparator, int i, int j, int k) throws Exception {
		int left = i;
		int right = j;

		if (j > i) {
			String pivot = getPopListColumnString(theList, theSeparator, (i + j) / 2, k);

			while (left <= right) {
				while ((left < j) && (getPopListColumnString(theList, theSeparator, left, k).compareToIgnoreCase(pivot) < 0)) {
					left++;
				}

				while ((right > i) && (getPopListColumnString(theList, theSeparator, right, k).compareToIgnoreCase(pivot) > 0)) {
					right--;
				}

				if (left <= right) {
					PSort.swap(theList, null, null, left, right);
					left++;
					right--;
				}
			}

			if (i < right) {
				PSort.sortPopListLexIgnoreCase(theList, theSeparator, i, right, k);
			}

			if (left < j) {
				PSort.sortPopListLexIgnoreCase(theList, theSeparator, left, j, k);
			}
		}
	}

	/**************************************************************************
	 * Sorts numerics a column of a list (single QuickSort Algorithm).
	 * 
	 * @param theList
	 *            List to sort
	 * @param theSeparator
	 *            row separator and so used token delimiter
	 * @param i
	 *            start row to sort
	 * @param j
	 *            end row to sort
	 * @param k
	 *            column index to sort
	 */
	public static void sortPopListNum(AbstractList theList, String theSeparator,
			int i, int j, int k) throws Exception {
		int left = i;
		int right = j;

		if (j > i) {
			double pivot = getPopListColumnNum(theList, theSeparator, (i + j) / 2, k);

			while (left <= right) {
				while ((left < j) && (getPopListColumnNum(theList, theSeparator, left, k) < pivot)) {
					left++;
				}

				while ((right > i) && (getPopListColumnNum(theList, theSeparator, right, k) > pivot)) {
					right--;
				}

				if (left <= right) {
					PSort.swap(theList, null, null, left, right);
					left++;
					right--;
				}
			}

			if (i < right) {
				PSort.sortPopListNum(theList, theSeparator, i, right, k);
			}

			if (left < j) {
				PSort.sortPopListNum(theList, theSeparator, left, j, k);
			}
		}
	}

	/**************************************************************************
	 * Sorts dates a column of a list (single QuickSort Algorithm).<br>
	 * Date format is expected as DD.MM.YY.<br>
	 * If Date fields includes Time i.e. '01.01.02 23:01' the Time is appended
	 * to the Date for sorting.
	 * 
	 * @param theList
	 *            List to sort
	 * @param theSeparator
	 *            row separator and so used token delimiter
	 * @param i
	 *            start row to sort
	 * @param j
	 *            end row to sort
	 * @param k
	 *            column index to sort
	 */
	public static void sortPopListDat(AbstractList theList, String theSeparator,
			int i, int j, int k) throws Exception {
		int left = i;
		int right = j;

		if (j > i) {
			String pivot = getPopListColumnDat(theList, theSeparator, (i + j) / 2, k);

			while (left <= right) {
				while ((left < j) && (getPopListColumnDat(theList, theSeparator, left, k).compareTo(pivot) < 0)) {
					left++;
				}

				while ((right > i) && (getPopListColumnDat(theList, theSeparator, right, k).compareTo(pivot) > 0)) {
					right--;
				}

				if (left <= right) {
					PSort.swap(theList, null, null, left, right);
					left++;
					right--;
				}
			}

			if (i < right) {
				PSort.sortPopListDat(theList, theSeparator, i, right, k);
			}

			if (left < j) {
				PSort.sortPopListDat(theList, theSeparator, left, j, k);
			}
		}
	}

	/**************************************************************************
	 * Sorts lexicographical a column of a list, descending (single QuickSort
	 * Algorithm).<br>
	 * Special Characters could be ordered correct!
	 * 
	 * @param theList
	 *            List to sort
	 * @param theSeparator
	 *            row separator and so used token delimiter
	 * @param i
	 *            start row to sort
	 * @param j
	 *            end row to sort
	 * @param k
	 *            column index to sort
	 */
	public static void sortPopListLexDes(AbstractList theList,
			String theSeparator, int i, int j, int k) throws Exception {
		int left = i;
		int right = j;

		if (j > i) {
			String pivot = getPopListColumnString(theList, theSeparator, (i + j) / 2, k);

			while (left <= right) {
				while ((left < j) && (getPopListColumnString(theList, theSeparator, left, k).compareTo(pivot) > 0)) {
					left++;
				}

				while ((right > i) && (getPopListColumnString(theList, theSeparator, right, k).compareTo(pivot) < 0)) {
					right--;
				}

				if (left <= right) {
					PSort.swap(theList, null, null, left, right);
					left++;
					right--;
				}
			}

			if (i < right) {
				PSort.sortPopListLexDes(theList, theSeparator, i, right, k);
			}

			if (left < j) {
				PSort.sortPopListLexDes(theList, theSeparator, left, j, k);
			}
		}
	}

	/**************************************************************************
	 * Sorts lexicographical a column of a list descending ignoring
	 * uppercase/lowercase (single QuickSort Algorithm).<br>
	 * Special Characters could be ordered correct!
	 * 
	 * @param theList
	 *            List to sort
	 * @param theSeparator
	 *            row separator and so used token delimiter
	 * @param i
	 *            start row to sort
	 * @param j
	 *            end row to sort
	 * @param k
	 *            column index to sort
	 */
	public static void sortPopListLexDesIgnoreCase(AbstractList theList,
			String theSeparator, int i, int j, int k) throws Exception {
		int left = i;
		int right = j;

		if (j > i) {
			String pivot = getPopListColumnString(theList, theSeparator, (i + j) / 2, k);

			while (left <= right) {
				while ((left < j) && (getPopListColumnString(theList, theSeparator, left, k).compareToIgnoreCase(pivot) > 0)) {
					left++;
				}

				while ((right > i) && (getPopListColumnString(theList, theSeparator, right, k).compareToIgnoreCase(pivot) < 0)) {
					right--;
				}

				if (left <= right) {
					PSort.swap(theList, null, null, left, right);
					left++;
					right--;
				}
			}

			if (i < right) {
				PSort.sortPopListLexDesIgnoreCase(theList, theSeparator, i, right, k);
			}

			if (left < j) {
				PSort.sortPopListLexDesIgnoreCase(theList, theSeparator, left, j, k);
			}
		}
	}

	/**************************************************************************
	 * Sorts numerics a column of a list descending (single QuickSort
	 * Algorithm).
	 * 
	 * @param theList
	 *            List to sort
	 * @param theSeparator
	 *            row separator and so used token delimiter
	 * @param i
	 *            start row to sort
	 * @param j
	 *            end row to sort
	 * @param k
	 *            column index to sort
	 */
	public static void sortPopListNumDes(AbstractList theList,
			String theSeparator, int i, int j, int k) throws Exception {
		int left = i;
		int right = j;

		if (j > i) {
			double pivot = getPopListColumnNum(theList, theSeparator, (i + j) / 2, k);

			while (left <= right) {
				while ((left < j) && (getPopListColumnNum(theList, theSeparator, left, k) > pivot)) {
					left++;
				}

				while ((right > i) && (getPopListColumnNum(theList, theSeparator, right, k) < pivot)) {
					right--;
				}

				if (left <= right) {
					PSort.swap(theList, null, null, left, right);
					left++;
					right--;
				}
			}

			if (i < right) {
				PSort.sortPopListNumDes(theList, theSeparator, i, right, k);
			}

			if (left < j) {
				PSort.sortPopListNumDes(theList, theSeparator, left, j, k);
			}
		}
	}

	/**************************************************************************
	 * Sorts dates a column of a list descending (single QuickSort Algorithm).<br>
	 * Date format is expected as DD.MM.YY.<br>
	 * If Date fields includes Time i.e. '01.01.02 23:01' the Time is appended
	 * to the Date for sorting.
	 * 
	 * @param theList
	 *            List to sort
	 * @param theSeparator
	 *            row separator and so used token delimiter
	 * @param i
	 *            start row to sort
	 * @param j
	 *            end row to sort
	 * @param k
	 *            column index to sort
	 */
	public static void sortPopListDatDes(AbstractList theList,
			String theSeparator, int i, int j, int k) throws Exception {
		int left = i;
		int right = j;

		if (j > i) {
			String pivot = getPopListColumnDat(theList, theSeparator, (i + j) / 2, k);

			while (left <= right) {
				while ((left < j) && (getPopListColumnDat(theList, theSeparator, left, k).compareTo(pivot) > 0)) {
					left++;
				}

				while ((right > i) && (getPopListColumnDat(theList, theSeparator, right, k).compareTo(pivot) < 0)) {
					right--;
				}

				if (left <= right) {
					PSort.swap(theList, null, null, left, right);
					left++;
					right--;
				}
			}

			if (i < right) {
				PSort.sortPopListDatDes(theList, theSeparator, i, right, k);
			}

			if (left < j) {
				PSort.sortPopListDatDes(theList, theSeparator, left, j, k);
			}
		}
	}

	/**************************************************************************
	 * Retrieves formated string representation of an popList column.
	 * 
	 * @param theList
	 *            List to retrieve from
	 * @param theSeparator
	 *            row separator and so used token delimiter
	 * @param theIndex
	 *            index of row
	 * @param theColumn
	 *            index of column
	 * @return column formated as string
	 */
	private static String getPopListColumnString(AbstractList theList,
			String theSeparator, int theIndex, int theColumn) throws Exception {
		// Each list entry must be a String. Another type throws a ClassCastException.
		return replaceChars(PString.split((String) theList.get(theIndex),
				theSeparator)[theColumn]);
	}

	/**************************************************************************
	 * Retrieves formated numeric representation of a popList column.
	 * 
	 * @param theList
	 *            List to retrieve from
	 * @param theSeparator
	 *            row separator and so used token delimiter
	 * @param theIndex
	 *            index of row
	 * @param theColumn
	 *            index of column
	 * @return column formated as numeric value
	 */
	private static double getPopListColumnNum(AbstractList theList,
			String theSeparator, int theIndex, int theColumn) throws Exception {
		// Split fields go through the same parsing as table cells, including the Double.MIN_VALUE
		// result for text that cannot be parsed.
		return parseDouble(PString.split((String) theList.get(theIndex),
				theSeparator)[theColumn]);
	}

	/**************************************************************************
	 * Retrieves formated date representation of an popList column.
	 * 
	 * @param theList
	 *            List to retrieve from
	 * @param theSeparator
	 *            row separator and so used token delimiter
	 * @param theIndex
	 *            index of row
	 * @param theColumn
	 *            index of column
	 * @return column formated as string
	 */
	private static String getPopListColumnDat(AbstractList theList,
			String theSeparator, int theIndex, int theColumn) throws Exception {
		// The field text, including any time part, is turned into the year-month-day key used for
		// comparison.
		return getSortDate(PString.split((String) theList.get(theIndex),
				theSeparator)[theColumn]);
	}
}
