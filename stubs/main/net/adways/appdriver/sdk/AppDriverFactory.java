/*
 * Stand-in for the AppDriver SDK (net.adways.appdriver.sdk), outside code the project cannot
 * carry. Names the promotion screen to start. Only the member AppdriverPlugin calls.
 */
package net.adways.appdriver.sdk;

import android.app.Activity;

public class AppDriverFactory {

	public static Class<? extends Activity> getPromotionClass(Activity activity) {
		return AppDriverPromotionActivity.class;
	}
}
