/*
 * The intent's extras give the action type, the video URL, the action URL, the offer ID and the
 * currency to show, and onCreate starts a player sized to the screen. When the video ends,
 * videoFinished opens the dialog and sends two independent requests. One reports the action and,
 * on "SUCCESS", fetches the balance to display; the other fills the dialog with call-to-action
 * offers. The dialog field is shared by these callbacks and onDestroy, which clears it so that
 * answers arriving later are dropped.
 */
package com.nativex.monetization.activities;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;

import com.nativex.common.Log;
import com.nativex.common.OnTaskCompletedListener;
import com.nativex.monetization.business.Balance;
import com.nativex.monetization.business.CTAOffer;
import com.nativex.monetization.communication.ServerRequestManager;
import com.nativex.monetization.custom.views.ComplexVideoPlayerLayout;
import com.nativex.monetization.dialogs.custom.CTADialog;
import com.nativex.monetization.listeners.CurrencyListenerV2;
import com.nativex.monetization.listeners.OnGetCTAOffersCompletedListener;
import com.nativex.monetization.manager.ActivityManager;
import com.nativex.monetization.manager.DensityManager;
import com.nativex.monetization.manager.MonetizationSharedDataManager;
import com.nativex.monetization.manager.SDKResultManager;

import java.util.List;

/**
 * Plays a video offer. When the video ends, its action is reported, and a dialog shows the
 * reward earned and the offer's calls to action.
 */
public class ComplexVideoActivity extends Activity {
	private ComplexVideoPlayerLayout player;
	private CTADialog dialog;
	private Integer actionType;
	private String actionUrl;
	private String selectedCurrencyId;
	private long offerId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SDKResultManager.setComplexVideoOpen(true);
		super.onCreate(savedInstanceState);
		MonetizationSharedDataManager.checkTheme();
		actionType = getIntent().getIntExtra(ActivityManager.EXTRA_ACTION_TYPE, 0);
		SDKResultManager.cancelCallback(actionType);
		actionUrl = getIntent().getStringExtra(ActivityManager.EXTRA_ACTION_URL);
		selectedCurrencyId = getIntent().getStringExtra(ActivityManager.EXTRA_SELECTED_CURRENCY_ID);
		offerId = getIntent().getLongExtra(ActivityManager.EXTRA_OFFER_ID, 0);
		player = new ComplexVideoPlayerLayout(this, DensityManager.getDeviceScreenSize(this));
		setContentView(player);
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				videoFinished();
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.e("ComplexVideoActivity: the video could not be played (" + what + ", " + extra + ")");
				SDKResultManager.actionFailed(actionType);
				finish();
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener, and videoFinished never runs after a failure.
				return true;
			}
		});
		// Set last, once both listeners are attached, so that no completion or error event goes
		// unheard.
		player.setVideoUrl(getIntent().getStringExtra(ActivityManager.EXTRA_VIDEO_URL));
	}

	/**
	 * Without an action URL there is nothing to report, and the screen closes.
	 */
	private void videoFinished() {
		if (actionUrl == null) {
			finish();
			return;
		}
		dialog = new CTADialog(this);
		dialog.setOwnerActivity(this);
		dialog.setOnCloseListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		dialog.setOnOfferClickedListener(new CTADialog.OnOfferClickedListener() {
			@Override
			public void onClick(CTAOffer offer) {
				ServerRequestManager.getInstance().ctaOfferClick(offer, new OnTaskCompletedListener() {
					@Override
					public void onTaskCompleted(String url) {
						// A null URL leaves the dialog open without moving to the market.
						if (url != null) {
							new ActivityManager().moveToMarket(ComplexVideoActivity.this, url, actionType);
						}
					}
				});
			}
		});
		// The spinner runs until the offers request answers; the action report does not stop it.
		dialog.startProgress();
		dialog.show();
		ServerRequestManager.getInstance().actionTaken(actionUrl, this, new OnTaskCompletedListener() {
			@Override
			public void onTaskCompleted(String result) {
				// Any other answer, null included, leaves the reward unset while the dialog still
				// shows the offers.
				if ("SUCCESS".equals(result)) {
					showReward();
				}
			}
		});
		ServerRequestManager.getInstance().getCTAOffers(offerId, new OnGetCTAOffersCompletedListener() {
			@Override
			public void onGetCTAOffersCompleted(List<CTAOffer> offers) {
				// Null after onDestroy, so a late answer never touches a dismissed dialog; when
				// offers is null the spinner still stops, leaving the list empty.
				if (dialog != null) {
					dialog.stopProgress();
					if (offers != null) {
						dialog.addOffers(offers);
					}
				}
			}
		});
	}

	/**
	 * Redeems the reward the action earned and shows the balance of the offer's currency.
	 */
	private void showReward() {
		ServerRequestManager.getInstance().getDeviceBalance(this, new CurrencyListenerV2() {
			@Override
			public void onRedeem(String receiptId, List<Balance> balances) {
				if (dialog == null || balances == null || balances.isEmpty()) {
					return;
				}
				// Starts from the first balance and takes any whose ID equals selectedCurrencyId,
				// and the loop does not stop, so the last match wins. With A (id "1") and B (id
				// "2"), a selected "2" shows B, while null or "9" shows A.
				Balance shown = balances.get(0);
				for (Balance balance : balances) {
					if (balance.getId() != null && balance.getId().equals(selectedCurrencyId)) {
						shown = balance;
					}
				}
				dialog.setRedeemedBalance(shown.getDisplayName(), shown.getAmount());
			}
		}, null, false);
	}

	@Override
	protected void onDestroy() {
		// Dismissed before the activity goes, and nulled so that pending callbacks skip it.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		player.release();
		SDKResultManager.actionCompleteStandardDelay(actionType, true);
		super.onDestroy();
		SDKResultManager.setComplexVideoOpen(false);
	}
}
