/*
 * An AppStateException subtype, built from a message alone, so callers can catch it separately.
 */
package galnofen.android.appstate;

public class AppStateTimeoutException extends AppStateException
{
	private static final long serialVersionUID = 1L;

	public AppStateTimeoutException(String message)
	{
		super(message);
	}
}
