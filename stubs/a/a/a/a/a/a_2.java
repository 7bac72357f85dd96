/*
 * Stand-in for a.a.a.a.a.a_2, the obfuscated checked exception of the name-conversion (pinyin)
 * library that the app was built with. NameConverter throws it when a name cannot be converted.
 */
package a.a.a.a.a;

public class a_2 extends Exception
{
	public a_2(String message)
	{
		super(message);
	}
}
