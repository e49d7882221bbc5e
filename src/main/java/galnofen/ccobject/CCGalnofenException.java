package galnofen.ccobject;

import galnofen.GalnofenCocosUtil;

/**
 * An exception as the native game receives it: its class name and its message.
 */
public class CCGalnofenException implements CCGalnofenObject {

	private Exception exception;

	public CCGalnofenException(Exception exception) {
		this.exception = exception;
	}

	@Override
	public String toJsonString() {
		// The JSON holds the exception's class name and message and is built anew on each call.
		return GalnofenCocosUtil.translateGalnofenExceptionToJson(exception).toString();
	}
}
