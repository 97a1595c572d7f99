package perform;

/**
 * The math utility class which contains helper methods for math functions.
 */
public final class PMath
{
	/**
	 * Returns the percentage for a specified value and a percent value.
	 * 
	 * @param aValue - the value to calculate the percentage for.
	 * @param aPercentage - the percentage to applay to the value
	 */
	public static float getPercentage(float aValue, float aPercentage)
	{
		// For example, value 250 with 12 percent gives 30.0.
		return (aValue * aPercentage) / 100;
	}	
}
