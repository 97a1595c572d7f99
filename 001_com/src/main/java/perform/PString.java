package perform;

import java.awt.Color;
import java.awt.Font;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * String helpers of the perform package: splitting and joining of separated values, number and
 * date parsing and formatting, colours and fonts from their text form, stack traces and system
 * properties.
 * <p>
 * Separators are plain text, never regular expressions ("|", "." and "\\n" split literally).
 * Splitting keeps empty fields, also a trailing one: "a,,b," gives "a", "", "b", "".
 */
public final class PString
{
	/** The date and time form written by getDateTime and read by stringToDate. */
	private static final String DATE_TIME_PATTERN = "dd.MM.yyyy HH:mm:ss";

	/** The forms stringToDate accepts, tried in this order. */
	private static final String[] DATE_PATTERNS = { DATE_TIME_PATTERN, "dd.MM.yyyy HH:mm", "dd.MM.yyyy" };

	private PString()
	{
	}

	// ------------------------------------------------------------------------------------------
	// split and join
	// ------------------------------------------------------------------------------------------

	/**
	 * Splits s at every occurrence of sep. An empty s gives one empty field, null gives none.
	 */
	public static String[] split(String s, String sep)
	{
		// The Vector holds only Strings, so the array store cannot fail.
		return (String[]) split2Vector(s, sep).toArray(new String[0]);
	}

	/**
	 * Splits s at every occurrence of sep into a Vector of Strings.
	 */
	public static Vector split2Vector(String s, String sep)
	{
		Vector v = new Vector();

		if (s == null)
			return v;
		// indexOf with an empty separator finds a match at start every time, and start would never
		// advance. So the whole text becomes one field.
		if (sep == null || sep.length() == 0)
		{
			v.addElement(s);
			return v;
		}
		int start = 0;
		int pos;
		while ((pos = s.indexOf(sep, start)) != -1)
		{
			v.addElement(s.substring(start, pos));
			// The search resumes behind the separator, so matches never overlap: "aaa" split at
			// "aa" gives "", "a".
			start = pos + sep.length();
		}
		// The rest is added even when empty, so "a," gives "a" and "".
		v.addElement(s.substring(start));
		return v;
	}

	/**
	 * Like split2Vector, each field trimmed of white space and line breaks.
	 */
	public static Vector split2VectorAndTrim(String s, String sep)
	{
		Vector v = split2Vector(s, sep);

		for (int i = 0; i < v.size(); i++)
			v.setElementAt(((String) v.elementAt(i)).trim(), i);
		return v;
	}

	/**
	 * Like split2Vector, each field trimmed of leading and trailing blanks only; line breaks and
	 * tabs stay, so a multi-line header keeps its lines.
	 */
	public static Vector split2VectorAndTrimLight(String s, String sep)
	{
		Vector v = split2Vector(s, sep);

		for (int i = 0; i < v.size(); i++)
		{
			String field = (String) v.elementAt(i);
			int begin = 0;
			int end = field.length();
			while (begin < end && field.charAt(begin) == ' ')
				begin++;
			while (end > begin && field.charAt(end - 1) == ' ')
				end--;
			v.setElementAt(field.substring(begin, end), i);
		}
		return v;
	}

	/**
	 * Adds one more line to every entry of list: field i of line (split at sep) is appended to
	 * entry i, joined by lineSep. Fields beyond the list are added as new entries; entries that
	 * are not text (e.g. a renderer) keep their value.
	 */
	public static void split2VectorAddLine(Vector list, String line, String sep, String lineSep)
	{
		Vector fields = split2Vector(line, sep);

		for (int i = 0; i < fields.size(); i++)
		{
			if (i < list.size())
			{
				Object entry = list.elementAt(i);
				// A field whose entry is not a String is dropped. Example: entry "A", field "B"
				// and lineSep "\n" give "A\nB".
				if (entry instanceof String)
					list.setElementAt(entry + lineSep + fields.elementAt(i), i);
			}
			else
				list.addElement(fields.elementAt(i));
		}
	}

	/**
	 * Splits s at sep and parses each trimmed field as an int; a field that is no number gives
	 * def.
	 */
	public static Integer[] split2Integer(String s, String sep, int def)
	{
		Vector v = split2Vector(s, sep);
		Integer[] result = new Integer[v.size()];

		for (int i = 0; i < result.length; i++)
		{
			try
			{
				// An empty field also throws and gets def. Example: "1,,x" with def 0 gives 1, 0,
				// 0.
				result[i] = Integer.valueOf(((String) v.elementAt(i)).trim());
			}
			catch (NumberFormatException e)
			{
				result[i] = Integer.valueOf(def);
			}
		}
		return result;
	}

	/**
	 * Splits s at sep and parses each trimmed field as a float; a field that is no number gives
	 * def.
	 */
	public static Float[] split2Float(String s, String sep, float def)
	{
		Vector v = split2Vector(s, sep);
		Float[] result = new Float[v.size()];

		for (int i = 0; i < result.length; i++)
		{
			try
			{
				// Float.valueOf also accepts forms such as "1e3" and "NaN".
				result[i] = Float.valueOf(((String) v.elementAt(i)).trim());
			}
			catch (NumberFormatException e)
			{
				result[i] = Float.valueOf(def);
			}
		}
		return result;
	}

	/**
	 * Splits a list of column alignments into SwingConstants values. A field is "left",
	 * "center" or "right" (or its first letter, any case) or the SwingConstants number itself as
	 * join writes it back; anything else is left aligned.
	 */
	public static Integer[] split2Alignment(String s, String sep)
	{
		Vector v = split2Vector(s, sep);
		Integer[] result = new Integer[v.size()];

		for (int i = 0; i < result.length; i++)
		{
			String field = ((String) v.elementAt(i)).trim().toLowerCase();
			int align = SwingConstants.LEFT;

			if (field.length() > 0)
			{
				// Numbers are the SwingConstants values: 0 center, 2 left, 4 right, 10 leading, 11
				// trailing.
				if (Character.isDigit(field.charAt(0)))
				{
					try
					{
						align = Integer.parseInt(field);
					}
					catch (NumberFormatException e)
					{
						align = SwingConstants.LEFT;
					}
					// only the horizontal alignments a label takes
					if (align != SwingConstants.LEFT && align != SwingConstants.CENTER && align != SwingConstants.RIGHT
					    && align != SwingConstants.LEADING && align != SwingConstants.TRAILING)
						align = SwingConstants.LEFT;
				}
				else if (field.charAt(0) == 'c')
					align = SwingConstants.CENTER;
				else if (field.charAt(0) == 'r')
					align = SwingConstants.RIGHT;
			}
			result[i] = Integer.valueOf(align);
		}
		return result;
	}

	/**
	 * Splits text into its lines and adds them to list. Each line keeps its closing '\n'; the
	 * last line has none when the text does not end with a line break. Null adds nothing.
	 */
	public static void splitLines2List(List list, String text)
	{
		if (text == null)
			return;
		int start = 0;
		int pos;
		// A "\r\n" line keeps its '\r' in front of the '\n'.
		while ((pos = text.indexOf('\n', start)) != -1)
		{
			list.add(text.substring(start, pos + 1));
			start = pos + 1;
		}
		// A text ending in '\n' adds no empty last line, and an empty text adds nothing.
		if (start < text.length())
			list.add(text.substring(start));
	}

	/**
	 * Joins the elements' text with sep between them; a null element gives an empty field, a
	 * null array an empty string.
	 */
	public static String join(Object[] values, String sep)
	{
		if (values == null)
			return "";
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < values.length; i++)
		{
			if (i > 0)
				sb.append(sep);
			if (values[i] != null)
				sb.append(values[i].toString());
		}
		return sb.toString();
	}

	/**
	 * Joins the elements' text with sep between them.
	 */
	public static String join(List values, String sep)
	{
		if (values == null)
			return "";
		return join(values.toArray(), sep);
	}

	/**
	 * Joins colours as "#rrggbb" with sep between them, the form PerformUtilities.getColor reads;
	 * a null colour gives an empty field.
	 */
	public static String joinColors(Color[] colors, String sep)
	{
		if (colors == null)
			return "";
		String[] s = new String[colors.length];

		for (int i = 0; i < colors.length; i++)
		{
			if (colors[i] != null)
				s[i] = "#" + Integer.toHexString(0x1000000 | (colors[i].getRGB() & 0xffffff)).substring(1);
		}
		return join(s, sep);
	}

	// ------------------------------------------------------------------------------------------
	// text
	// ------------------------------------------------------------------------------------------

	/**
	 * Replaces every occurrence of oldStr in s by newStr (plain text, no pattern).
	 */
	public static String replace(String s, String oldStr, String newStr)
	{
		// String.replace with an empty oldStr would insert newStr between all chars, so s is
		// returned unchanged.
		if (s == null || oldStr == null || oldStr.length() == 0)
			return s;
		return s.replace(oldStr, newStr == null ? "" : newStr);
	}

	/**
	 * Returns c repeated count times; a count below 1 gives "".
	 */
	public static String rpt(char c, int count)
	{
		if (count < 1)
			return "";
		char[] chars = new char[count];
		java.util.Arrays.fill(chars, c);
		return new String(chars);
	}

	/**
	 * Returns s repeated count times; a count below 1 gives "".
	 */
	public static String rpt(String s, int count)
	{
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < count; i++)
			sb.append(s);
		return sb.toString();
	}

	/**
	 * Counts how often c occurs in s; null counts 0.
	 */
	public static int countChars(String s, char c)
	{
		int count = 0;

		if (s != null)
			for (int i = 0; i < s.length(); i++)
				if (s.charAt(i) == c)
					count++;
		return count;
	}

	/**
	 * Returns the index of the first character that is not a blank, i.e. the number of leading
	 * blanks; a text of blanks only gives its length.
	 */
	public static int getIndexBehindSpaces(String s)
	{
		int i = 0;

		while (i < s.length() && s.charAt(i) == ' ')
			i++;
		return i;
	}

	// ------------------------------------------------------------------------------------------
	// numbers
	// ------------------------------------------------------------------------------------------

	/**
	 * True for a whole number: an optional minus sign and at least one digit, nothing else.
	 */
	public static boolean isNumber(String s)
	{
		if (s == null)
			return false;
		// "-" alone and "+5" are false. Digit strings too long for an int, such as "99999999999",
		// are true, though integerParseInt rejects them.
		int start = (s.startsWith("-") ? 1 : 0);

		if (s.length() <= start)
			return false;
		for (int i = start; i < s.length(); i++)
			if (!Character.isDigit(s.charAt(i)))
				return false;
		return true;
	}

	/**
	 * Parses s as an int; Integer.MIN_VALUE when it is no number.
	 */
	public static int integerParseInt(String s)
	{
		return integerParseInt(s, Integer.MIN_VALUE, Integer.MAX_VALUE);
	}

	/**
	 * Parses s as an int in the range min to max (both included); Integer.MIN_VALUE when it is
	 * no number or out of range.
	 */
	public static int integerParseInt(String s, int min, int max)
	{
		try
		{
			// A null s throws here and is caught, so it gives Integer.MIN_VALUE. A parsed
			// Integer.MIN_VALUE cannot be told apart from a failure.
			int i = Integer.parseInt(s.trim());
			if (i >= min && i <= max)
				return i;
		}
		catch (Exception e)
		{
		}
		return Integer.MIN_VALUE;
	}

	/**
	 * Parses s as a float; Float.MIN_VALUE when it is no number.
	 */
	public static float floatParseFloat(String s)
	{
		try
		{
			// Float.MIN_VALUE is the smallest positive float, not a negative number, so a test for
			// below 0 will not see a failure.
			return Float.parseFloat(s.trim());
		}
		catch (Exception e)
		{
			return Float.MIN_VALUE;
		}
	}

	/**
	 * Formats d with exactly decimals digits after the decimal mark of the default locale,
	 * without grouping, rounding half up.
	 */
	public static String formatDouble(double d, int decimals)
	{
		return formatDouble2(d, decimals, false, Locale.getDefault());
	}

	/**
	 * Formats d with exactly decimals digits after the decimal mark of locale, without grouping,
	 * rounding half up. Example: 2.5 with 2 and Locale.ENGLISH gives "2.50".
	 */
	public static String formatDouble(double d, int decimals, Locale locale)
	{
		return formatDouble2(d, decimals, false, locale);
	}

	/**
	 * Formats d with exactly decimals digits after the decimal mark of locale, rounding half up;
	 * with grouping the thousands are separated ("1,234.50" in Locale.ENGLISH).
	 */
	public static String formatDouble2(double d, int decimals, boolean grouping, Locale locale)
	{
		// A negative count of decimals is taken as 0.
		if (decimals < 0)
			decimals = 0;
		// The pattern "0" keeps at least one integer digit: 0.5 with 2 decimals gives "0.50".
		DecimalFormat df = new DecimalFormat("0", DecimalFormatSymbols.getInstance(locale));

		df.setGroupingUsed(grouping);
		if (grouping)
			df.setGroupingSize(3);
		df.setMinimumFractionDigits(decimals);
		df.setMaximumFractionDigits(decimals);
		df.setRoundingMode(RoundingMode.HALF_UP);
		// NaN (e.g. a share of a total of 0) and infinity have no decimal text.
		if (Double.isNaN(d) || Double.isInfinite(d))
			return df.format(d);
		// The decimal text of the double, so 0.125 rounds to 0.13 and not to 0.12.
		return df.format(new java.math.BigDecimal(Double.toString(d)));
	}

	// ------------------------------------------------------------------------------------------
	// date and time
	// ------------------------------------------------------------------------------------------

	/**
	 * The current date and time as "dd.MM.yyyy HH:mm:ss".
	 */
	public static String getDateTime()
	{
		return getDateTime(System.currentTimeMillis());
	}

	/**
	 * The given time (milliseconds since 1970) as "dd.MM.yyyy HH:mm:ss".
	 */
	public static String getDateTime(long millis)
	{
		// A new format on every call, since SimpleDateFormat is not safe for shared use across
		// threads. The default time zone applies.
		return new SimpleDateFormat(DATE_TIME_PATTERN).format(new Date(millis));
	}

	/**
	 * Reads a date as "dd.MM.yyyy HH:mm:ss", "dd.MM.yyyy HH:mm" or "dd.MM.yyyy".
	 *
	 * @throws IllegalArgumentException when the text has none of these forms
	 */
	public static Date stringToDate(String s)
	{
		String text = (s == null ? "" : s.trim());

		// The longest form comes first, so a full date and time is not cut to its date.
		for (int i = 0; i < DATE_PATTERNS.length; i++)
		{
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERNS[i]);
			// Not lenient, so day 32 or month 13 is rejected instead of rolled over.
			sdf.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date date = sdf.parse(text, pos);
			// The whole text must be used up. Otherwise "dd.MM.yyyy" would accept a date followed
			// by any text.
			if (date != null && pos.getIndex() == text.length())
				return date;
		}
		throw new IllegalArgumentException("Unparseable date: \"" + s + "\"");
	}

	// ------------------------------------------------------------------------------------------
	// colours and fonts
	// ------------------------------------------------------------------------------------------

	/**
	 * Reads a colour as "#rrggbb", as "r,g,b" (0 to 255 each) or as a UIManager colour key; def
	 * when the text is none of these.
	 */
	public static Color getColor(String s, Color def)
	{
		if (s == null)
			return def;
		String text = s.trim();
		try
		{
			if (text.startsWith("#"))
				return new Color(Integer.parseInt(text.substring(1), 16));
			if (text.indexOf(',') != -1)
			{
				// Fewer than three fields, or a value outside 0 to 255, throws and gives def.
				String[] rgb = split(text, ",");
				return new Color(Integer.parseInt(rgb[0].trim()), Integer.parseInt(rgb[1].trim()),
				                 Integer.parseInt(rgb[2].trim()));
			}
			Color c = UIManager.getColor(text);
			if (c != null)
				return new Color(c.getRGB());
		}
		catch (Exception e)
		{
		}
		return def;
	}

	/**
	 * Reads a font as "name,style,size"; style is plain, bold, italic or bolditalic. An empty or
	 * missing part is taken from def (Dialog, plain, 12 when def is null); def when the text
	 * cannot be read.
	 */
	public static Font getFont(String s, Font def)
	{
		if (s == null)
			return def;
		try
		{
			String[] parts = split(s, ",");
			String name = (def != null ? def.getName() : "Dialog");
			int style = (def != null ? def.getStyle() : Font.PLAIN);
			int size = (def != null ? def.getSize() : 12);

			// parts has at least one field, because split of a non-null text never gives an empty
			// array.
			if (parts[0].trim().length() > 0)
				name = parts[0].trim();
			if (parts.length > 1 && parts[1].trim().length() > 0)
			{
				String st = parts[1].trim().toLowerCase();
				if (st.equals("plain"))
					style = Font.PLAIN;
				else if (st.equals("bold"))
					style = Font.BOLD;
				else if (st.equals("italic"))
					style = Font.ITALIC;
				else if (st.equals("bolditalic"))
					style = Font.BOLD | Font.ITALIC;
				else
					return def;
			}
			if (parts.length > 2 && parts[2].trim().length() > 0)
				size = Integer.parseInt(parts[2].trim());
			// A size of 0 or below gives def. A size that is no number throws and gives def as
			// well.
			if (size <= 0)
				return def;
			return new Font(name, style, size);
		}
		catch (Exception e)
		{
			return def;
		}
	}

	// ------------------------------------------------------------------------------------------
	// stack traces and system
	// ------------------------------------------------------------------------------------------

	/**
	 * The stack trace of t as text, as printStackTrace writes it.
	 */
	public static String getStackTrace(Throwable t)
	{
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);

		if (t != null)
			t.printStackTrace(pw);
		else
			pw.println("null");
		pw.flush();
		return sw.toString();
	}

	/**
	 * The message on its own line, followed by the stack trace of t.
	 */
	public static String getStackTrace(String message, Throwable t)
	{
		return message + System.lineSeparator() + getStackTrace(t);
	}

	/**
	 * The value of a system property; "null" when it is not set or may not be read.
	 */
	public static String getSystemProperty(String key)
	{
		try
		{
			// String.valueOf turns a missing property into the text "null", so callers can call
			// string methods on it.
			return String.valueOf(System.getProperty(key));
		}
		catch (Exception e)
		{
			// Reached when a security manager forbids the read.
			return "null";
		}
	}

	/**
	 * The user's home directory (system property user.home); def when it is not set or may not
	 * be read.
	 */
	public static String getUserHomeProperty(String def)
	{
		try
		{
			String home = System.getProperty("user.home");
			if (home != null && home.length() > 0)
				return home;
		}
		catch (Exception e)
		{
		}
		return def;
	}

	/**
	 * The value of an environment variable; null when it is not defined or may not be read.
	 */
	public static String getEnvVar(String name)
	{
		try
		{
			return System.getenv(name);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * The architecture of the operating system. On Windows a 32-bit Java reports "x86" in
	 * os.arch also on a 64-bit system; the real one stands in PROCESSOR_ARCHITEW6432 (set for
	 * 32-bit processes on 64-bit Windows) or else PROCESSOR_ARCHITECTURE.
	 */
	public static String getRealOSArch()
	{
		String arch = getSystemProperty("os.arch");

		// A missing os.name reads as "null" and does not match.
		if (getSystemProperty("os.name").toLowerCase().startsWith("windows"))
		{
			String env = getEnvVar("PROCESSOR_ARCHITEW6432");
			// The first variable is set only for a 32-bit process on 64-bit Windows. Otherwise
			// PROCESSOR_ARCHITECTURE holds the real one.
			if (env == null || env.length() == 0)
				env = getEnvVar("PROCESSOR_ARCHITECTURE");
			if (env != null && env.length() > 0)
				arch = env;
		}
		return arch;
	}
}
