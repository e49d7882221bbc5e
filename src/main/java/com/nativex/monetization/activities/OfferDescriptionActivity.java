/*
 * The offer arrives as JSON in an intent extra, which Gson turns into an OfferBasic. onCreate
 * builds the themed screen in code: a row with the offer's name and short message, the full
 * message below it, and the button. All of it sits in a ScrollView so that long text scrolls.
 * Tapping the button sends the offer click to the server and finishes the screen once the answer
 * comes. SDKResultManager sees the screen as open from before super.onCreate until after
 * super.onDestroy, and is told the action completed when the screen closes.
 */
package com.nativex.monetization.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nativex.common.OnTaskCompletedListener;
import com.nativex.monetization.business.OfferBasic;
import com.nativex.monetization.communication.ServerRequestManager;
import com.nativex.monetization.dialogs.custom.AdvancedButton;
import com.nativex.monetization.dialogs.custom.OfferLayout;
import com.nativex.monetization.manager.ActivityManager;
import com.nativex.monetization.manager.DensityManager;
import com.nativex.monetization.manager.MonetizationSharedDataManager;
import com.nativex.monetization.manager.SDKResultManager;
import com.nativex.monetization.theme.ThemeElementTypes;
import com.nativex.monetization.theme.ThemeManager;

/**
 * What the user must do to earn an offer's reward; its button takes the offer.
 */
public class OfferDescriptionActivity extends Activity {
	/**
	 * Fixed IDs, since the views are made in code and would have none otherwise.
	 */
	public static final int ID_OFFER = 9871;
	public static final int ID_DESCRIPTION = 9872;
	public static final int ID_BUTTON = 9873;

	private Integer actionType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SDKResultManager.setOfferDescriptionOpen(true);
		super.onCreate(savedInstanceState);
		MonetizationSharedDataManager.checkTheme();
		// 0 when the intent lacks the extra.
		actionType = getIntent().getIntExtra(ActivityManager.EXTRA_ACTION_TYPE, 0);
		SDKResultManager.cancelCallback(actionType);
		final OfferBasic offer = new Gson().fromJson(getIntent().getStringExtra(ActivityManager.EXTRA_OFFER), OfferBasic.class);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// 10 dp in pixels, used for the outer padding and again above and below the full message.
		int padding = DensityManager.getDIP(this, 10);
		layout.setPadding(padding, padding, padding, padding);
		ThemeManager.setViewBackground(layout, ThemeElementTypes.OFFERWALL_BACKGROUND);

		OfferLayout offerLayout = new OfferLayout(this);
		offerLayout.setId(ID_OFFER);
		offerLayout.setOfferName(offer.getDisplayName());
		offerLayout.setOfferDescription(offer.getShortConversionActionMessage());
		offerLayout.setOfferNameTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_OFFERLIST_OFFER_NAME_TEXT_COLOR));
		offerLayout.setOfferDescriptionTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_OFFERLIST_OFFER_DESCRIPTION_TEXT_COLOR));
		ThemeManager.setViewBackground(offerLayout, ThemeElementTypes.OFFERWALL_OFFERLIST_OFFER_BACKGROUND);
		layout.addView(offerLayout);

		TextView description = new TextView(this);
		description.setId(ID_DESCRIPTION);
		description.setText(offer.getFullConversionActionMessage());
		description.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_TITLE_TEXT_COLOR));
		description.setPadding(0, padding, 0, padding);
		layout.addView(description);

		final AdvancedButton button = new AdvancedButton(this);
		button.setId(ID_BUTTON);
		button.setText("Get It!");
		// The pressed drawable comes from the theme's pressed element, the depressed one from its
		// normal element.
		button.setBackgroundPressedDrawable(ThemeManager.getDrawable(ThemeElementTypes.FEATURED_DIALOG_PROCEED_BUTTON_BACKGROUND_PRESSED));
		button.setBackgroundDepressedDrawable(ThemeManager.getDrawable(ThemeElementTypes.FEATURED_DIALOG_PROCEED_BUTTON_BACKGROUND_NORMAL));
		button.setDepressedTextColor(ThemeManager.getColor(ThemeElementTypes.FEATURED_DIALOG_PROCEED_BUTTON_TEXT_COLOR));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled at once so that a second tap cannot send another click while the first
				// is pending; it is never enabled again, since any answer closes the screen.
				button.setEnabled(false);
				// The server's answer carries the offer's link, which leaves the app.
				ServerRequestManager.getInstance().saveOfferClick(OfferDescriptionActivity.this, offer, actionType, new OnTaskCompletedListener() {
					@Override
					public void onTaskCompleted(String result) {
						// Finishes whatever the result is, null included.
						finish();
					}
				});
			}
		});
		layout.addView(button);

		ScrollView scroll = new ScrollView(this);
		scroll.addView(layout);
		setContentView(scroll);
	}

	@Override
	protected void onDestroy() {
		SDKResultManager.actionCompleteStandardDelay(actionType, true);
		super.onDestroy();
		SDKResultManager.setOfferDescriptionOpen(false);
	}
}
