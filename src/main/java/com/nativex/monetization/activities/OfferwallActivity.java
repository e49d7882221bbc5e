/*
 * onCreate builds the offer wall layout at the screen's size, registers a close listener that
 * finishes the activity, and loads the offers. The close listener is static on OfferwallLayout, so
 * onDestroy clears it before releasing the layout; otherwise it would still point at this
 * destroyed activity.
 */
package com.nativex.monetization.activities;

import android.app.Activity;
import android.os.Bundle;

import com.nativex.monetization.enums.SDKResult;
import com.nativex.monetization.manager.DensityManager;
import com.nativex.monetization.manager.MonetizationSharedDataManager;
import com.nativex.monetization.manager.OfferClickManager;
import com.nativex.monetization.manager.SDKResultManager;
import com.nativex.monetization.ui.OfferwallLayout;

/**
 * The native offer wall: the list of offers, which closes when the user takes one.
 */
public class OfferwallActivity extends Activity {
	private OfferwallLayout layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SDKResultManager.setNativeOfferwallOpen(true);
		super.onCreate(savedInstanceState);
		SDKResultManager.cancelCallback(SDKResult.ACTION_TYPE_OFFERWALL);
		MonetizationSharedDataManager.checkTheme();
		layout = new OfferwallLayout(this, DensityManager.getDeviceScreenSize(this));
		setContentView(layout);
		OfferwallLayout.setOnCloseOfferwallListener(new OfferwallLayout.OnCloseOfferwallListener() {
			@Override
			public void onCloseOfferwall() {
				finish();
			}
		});
		layout.loadOffers();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clicks are enabled again each time the activity returns to the foreground, its first
		// start included.
		OfferClickManager.enableClick();
	}

	@Override
	protected void onDestroy() {
		OfferwallLayout.setOnCloseOfferwallListener(null);
		layout.release();
		SDKResultManager.actionCompleteStandardDelay(SDKResult.ACTION_TYPE_OFFERWALL, true);
		super.onDestroy();
		SDKResultManager.setNativeOfferwallOpen(false);
	}
}
