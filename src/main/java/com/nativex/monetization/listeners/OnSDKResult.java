/*
 * The action type may be null; SDKResult.getActionName names it readably.
 */
package com.nativex.monetization.listeners;

import com.nativex.monetization.enums.SDKResult;

public interface OnSDKResult {
	void onResult(SDKResult result, Integer actionType);
}
