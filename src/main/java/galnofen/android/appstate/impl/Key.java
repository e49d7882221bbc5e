/*
 * Identifies a value by owner and name, so it can serve as a map key; equality and hash use both
 * fields and allow nulls.
 */
package galnofen.android.appstate.impl;

/**
 * One name in one owner's statespace.
 */
public class Key
{
	public final String owner;
	public final String name;

	public Key(String owner, String name)
	{
		this.owner = owner;
		this.name = name;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof Key))
			return false;
		Key other = (Key) o;
		return (owner == null ? other.owner == null : owner.equals(other.owner))
				&& (name == null ? other.name == null : name.equals(other.name));
	}

	@Override
	public int hashCode()
	{
		// Example: an owner hash of 2 and a name hash of 5 give 2*31+5 = 67; a null field counts
		// as 0.
		return (owner == null ? 0 : owner.hashCode()) * 31 + (name == null ? 0 : name.hashCode());
	}
}
