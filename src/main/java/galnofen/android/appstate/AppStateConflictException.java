package galnofen.android.appstate;

/**
 * A backup refused because the server's data changed since this device last synchronised.
 */
public class AppStateConflictException extends AppStateException
{
	private static final long serialVersionUID = 1L;

	/**
	 * Only a message is carried; there is no constructor taking a cause.
	 */
	public AppStateConflictException(String message)
	{
		super(message);
	}
}
