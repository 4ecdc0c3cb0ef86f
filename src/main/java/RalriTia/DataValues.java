/*
 * Declares a package-private interface with a value lookup, a values array and an enabled flag.
 */
package RalriTia;

interface DataValues
{
	int indexOfValue(double value);
	double[] getValues();
	boolean isEnabled();
}
