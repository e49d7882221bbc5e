package galnofen.android.appstate.impl;

/**
 * One change the server has confirmed: the name and its value (null = removed).
 */
public class Journal
{
	public final Key key;
	/**
	 * Its plain value is compared to the journal's current one before it is applied.
	 */
	public final ValueHolder value;

	public Journal(Key key, ValueHolder value)
	{
		this.key = key;
		this.value = value;
	}
}
