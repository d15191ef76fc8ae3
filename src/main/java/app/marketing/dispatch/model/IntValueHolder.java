/*
 * Holds one mutable int in a public field so a value can be shared and changed by reference.
 */
package app.marketing.dispatch.model;

public class IntValueHolder
{
	public int value;

	public IntValueHolder(int value)
	{
		this.value = value;
	}
}
