/*
 * Orders strings naturally by reading each one as alternating runs of digits and non-digits, then
 * negates the result so that sorting gives descending order. It works as a Comparator on the
 * toString of any two objects, or as a Comparable wrapping one string. A null operand, or any
 * exception during the comparison, gives 0, so such values count as equal.
 */
package perform.tools;

import java.util.Comparator;


public class StringNumberComparator implements Comparable, Comparator {

	String sThisString = null;


	public StringNumberComparator() {
		super();
	}

	public StringNumberComparator(String sString) {
		super();
		sThisString = sString;
	}




	/**
	 * Compares the wrapped string with the other object's toString; a null wrapped string gives 0.
	 */
	public int compareTo(Object cObject) {
		return this.compareObjects((Object)sThisString, cObject);
	}

	public int compare(Object cObject_1, Object cObject_2) {
		return this.compareObjects(cObject_1, cObject_2);
	}

	public int compareObjects(Object cObject_1, Object cObject_2) {

		String sCompare1Org, sCompare1Part, sCompare2Org, sCompare2Part;
		int iIndex1, iIndex2;
		int iReturnValue = 0;

		if((cObject_1 == null) || (cObject_2 == null))
			return 0;

		try {
		sCompare1Org = cObject_1.toString();
		sCompare1Part = "";

		sCompare2Org = cObject_2.toString();
		sCompare2Part = "";
		iIndex1 = 0;
		iIndex2 = 0;

		int iLengthCompare1Org = sCompare1Org.length();
		int iLengthCompare2Org = sCompare2Org.length();

		// Runs are taken in pairs from both strings until a pair differs or one string runs out. A
		// leftover tail is then decided by total length.
		while(iIndex1 < iLengthCompare1Org && iIndex2 < iLengthCompare2Org) {

			sCompare1Part = getPart(sCompare1Org, iLengthCompare1Org, iIndex1);
			iIndex1 += sCompare1Part.length();

			sCompare2Part = getPart(sCompare2Org, iLengthCompare2Org, iIndex2);
			iIndex2 += sCompare2Part.length();

			//Numeric compare: shorter number first, then digit by digit
			if((isDigit(sCompare1Part.charAt(0)) == true) && (isDigit(sCompare2Part.charAt(0))) == true) {
				// Two digit runs compare by length and then by digit codes, so leading zeros
				// count: '007' is larger than '7' before negation. Example: 'a2' against 'a10'
				// matches 'a', then 2 has fewer digits than 10, giving -1, negated to 1, so 'a10'
				// sorts first.
				int iLength = sCompare1Part.length();
				iReturnValue = iLength - sCompare2Part.length();
				if(iReturnValue == 0) {
					for(int xx = 0; xx < iLength; xx++) {
						iReturnValue = sCompare1Part.charAt(xx) - sCompare2Part.charAt(xx);
						if(iReturnValue != 0)
							break;
					}
				}
			}
			//Simply: String compare
			else {
				iReturnValue = sCompare1Part.compareTo(sCompare2Part);
			}

			if(iReturnValue != 0)
				break;

		}
		//end: "while"

		if(iReturnValue == 0) {
			// Matching runs but different lengths: 'ab' against 'ab1' gives 2 - 3 = -1 before
			// negation.
			iReturnValue = iLengthCompare1Org;
			iReturnValue -= iLengthCompare2Org;
		}
		}
		catch(Exception fEE) {
			return 0;
		}

		iReturnValue *= -1;
		return iReturnValue;
	}
	//end: public int compareObjects(Object cObject_1, Object cObject_2)


	//Check for a decimal digit
	private final boolean isDigit(char tChar) {
		return ((tChar >= '0') && (tChar <= '9'));
	}


	//Get the run of digits or non-digits starting at iIndex
	private final String getPart(String cCompare, int iLength, int iIndex) throws Exception {
		// Needs iIndex below iLength. It always returns at least one character, which keeps
		// charAt(0) in the caller in range.
		StringBuilder cFindPart = new StringBuilder();
		char tChar = cCompare.charAt(iIndex);
		cFindPart.append(tChar);
		iIndex++;

		if(isDigit(tChar)) {
			while(iIndex < iLength) {
				tChar = cCompare.charAt(iIndex);
				if(!isDigit(tChar))
					break;
				cFindPart.append(tChar);
				iIndex++;
			}
		}
		else {
			while(iIndex < iLength) {
				tChar = cCompare.charAt(iIndex);
				if(isDigit(tChar))
					break;
				cFindPart.append(tChar);
				iIndex++;
			}
		}

		return cFindPart.toString();
	}

	public boolean equals(String cObject) {
		return false;
	}


	public String toString() {
		return sThisString;
	}

	protected void finalize() throws Throwable {
		sThisString = null;
	}

}
