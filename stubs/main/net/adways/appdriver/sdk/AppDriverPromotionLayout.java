/*
 * Stand-in for the AppDriver SDK (net.adways.appdriver.sdk), outside code the project cannot
 * carry. The promotion (offer list) view: the real one loads the site's promotions; this one
 * shows which promotion it was asked for. Only the members AppdriverPlugin calls.
 */
package net.adways.appdriver.sdk;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppDriverPromotionLayout extends LinearLayout {

	private int promotionId;

	public AppDriverPromotionLayout(Activity activity) {
		super(activity);
		setOrientation(VERTICAL);
	}

	public void setPromotionId(int promotionId) {
		this.promotionId = promotionId;
	}

	public void showPromotionView(int mediaId, String identifier) {
		removeAllViews();
		TextView text = new TextView(getContext());
		text.setText("AppDriver promotions: media " + mediaId + (promotionId > 0 ? ", promotion " + promotionId : "") + ", site " + AppDriverTracker.siteId + ", user " + identifier);
		addView(text);
	}
}
