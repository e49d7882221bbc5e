/*
 * Base failure of the app-state code, built from either a message or a cause passed to
 * GalnofenException.
 */
package galnofen.android.appstate;

import galnofen.android.GalnofenException;

public class AppStateException extends GalnofenException
{
	private static final long serialVersionUID = 1L;

	public AppStateException(String message)
	{
		super(message);
	}

	public AppStateException(Throwable cause)
	{
		super(cause);
	}
}
