/*
 * Holds one environment variable as a public name and value pair, which finalize sets back to
 * null.
 */
package perform.exec;

class EnvironmentVar
{
	public String fName = null;
	public String fValue = null;

	public EnvironmentVar(String name, String value)
	{
		fName = name;
		fValue = value;
	}

	protected void finalize() throws Throwable
	{
		fName = null;
		fValue = null;
	}
}
