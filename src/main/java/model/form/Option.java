/*
 * Declares a package-private enum with the two constants A and NE.
 */
package model.form;

enum Option
{
	
	A, NE;

	private Option()
	{
	}

}
