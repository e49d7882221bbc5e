/*
 * A lazily created singleton that builds the alert dialogs through one show helper, plus the
 * featured offer dialog and banner. The text dialogs are put together from server messages,
 * violations or balances; the rate and upgrade dialogs send the user to the market and report the
 * choice to a ClickListenerV2. Featured offer clicks go to ServerRequestManager as rewarded or
 * non-reward, while closing reports completion to SDKResultManager.
 * setFeaturedOfferBannerContainer must run before showFeaturedOfferBanner, and only one banner is
 * kept at a time.
 */
package com.nativex.monetization.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.nativex.common.Log;
import com.nativex.common.Message;
import com.nativex.common.Violation;
import com.nativex.monetization.ApplicationInputs;
import com.nativex.monetization.DialogInputs;
import com.nativex.monetization.business.Balance;
import com.nativex.monetization.business.OfferFull;
import com.nativex.monetization.communication.ServerRequestManager;
import com.nativex.monetization.dialogs.custom.FeaturedOfferDialog;
import com.nativex.monetization.dialogs.custom.OfferLayout;
import com.nativex.monetization.enums.SDKResult;
import com.nativex.monetization.listeners.ClickListenerV2;
import com.nativex.monetization.theme.ThemeElementTypes;
import com.nativex.monetization.theme.ThemeManager;

import java.util.List;

/**
 * Shows the SDK's dialogs: server messages, no network, rate and upgrade, balances earned, the
 * featured offer; and the featured offer's banner.
 */
public class DialogManager {
	/**
	 * Action codes passed to ClickListenerV2.onClick by the rate and upgrade dialogs, distinct
	 * from SDKResult's action types.
	 */
	public static final int ACTION_RATE = 100;
	public static final int ACTION_UPGRADE = 101;
	/**
	 * The package name is appended to it to form the market link.
	 */
	private static final String MARKET_URL = "market://details?id=";
	private static DialogManager instance = null;

	/**
	 * Set by setFeaturedOfferBannerContainer; while it is null, showFeaturedOfferBanner reports
	 * failure instead of showing anything.
	 */
	private ViewGroup bannerContainer;
	private ViewGroup.LayoutParams bannerParams;
	private int bannerGravity;
	/**
	 * The banner shown now, or null; dismissBanner removes it from its parent and clears this
	 * field.
	 */
	private View banner;

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized DialogManager getInstance() {
		if (instance == null) {
			instance = new DialogManager();
		}
		return instance;
	}

	/**
	 * A plain notice; its OK button only dismisses the dialog.
	 */
	public Dialog showNoNetrowkConnectivityDialog(Context context) {
		return show(new AlertDialog.Builder(context).setTitle("No network connection")
				.setMessage("Offers need an internet connection. Please check your connection and try again.").setPositiveButton("OK", null));
	}

	/**
	 * Shows the server's messages, then its violations, one to a line.
	 */
	public Dialog showMessagesDialog(Context context, List<Message> messages, List<Violation> violations) {
		// Messages come first, then violations, each ending in a newline; trim removes the last
		// newline, and null lists add nothing, so with both null the message is empty.
		StringBuilder text = new StringBuilder();
		if (messages != null) {
			for (Message message : messages) {
				text.append(message.getDisplayName()).append(": ").append(message.getDisplayText()).append('\n');
			}
		}
		if (violations != null) {
			for (Violation violation : violations) {
				text.append(violation.getType()).append(" (").append(violation.getEntity()).append("): ").append(violation.getMessage()).append('\n');
			}
		}
		return show(new AlertDialog.Builder(context).setTitle("Messages").setMessage(text.toString().trim()).setPositiveButton("OK", null));
	}

	/**
	 * Shows the balances just earned.
	 */
	public Dialog showBalanceDialog(Context context, List<Balance> balances) {
		// E.g. 5 Gold and 2 Gems give "You have earned 5 Gold, 2 Gems."; an empty list gives "You
		// have earned."; balances must not be null, since its size is read.
		StringBuilder text = new StringBuilder("You have earned");
		for (int i = 0; i < balances.size(); i++) {
			text.append(i == 0 ? " " : ", ").append(balances.get(i).getAmount()).append(' ').append(balances.get(i).getDisplayName());
		}
		return show(new AlertDialog.Builder(context).setTitle("Congratulations!").setMessage(text.append('.').toString()).setPositiveButton("OK", null));
	}

	public Dialog showRateDialog(Activity activity, DialogInputs inputs, ClickListenerV2 listener) {
		return showAppDialog(activity, inputs, listener, ACTION_RATE, "Rate this app", "Rate", "If you enjoy this app, please rate it");
	}

	public Dialog showUpgradeDialog(Activity activity, DialogInputs inputs, ClickListenerV2 listener) {
		return showAppDialog(activity, inputs, listener, ACTION_UPGRADE, "Upgrade this app", "Upgrade", "Get the full version of this app");
	}

	/**
	 * The positive button opens the app in the market; the listener hears the action and the
	 * user's choice.
	 */
	private Dialog showAppDialog(final Activity activity, DialogInputs inputs, final ClickListenerV2 listener, final int action, String title,
			String button, String text) {
		// Reward text is added only for a positive amount, e.g. 50 Coins gives "...please rate it
		// and earn 50 Coins.".
		if (inputs != null && inputs.getCurrencyAmount() > 0) {
			text += " and earn " + inputs.getCurrencyAmount() + " " + inputs.getCurrencyName();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(text + ".")
				.setPositiveButton(button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ApplicationInputs application = MonetizationSharedDataManager.getApplicationInputs();
						// Prefers the package name from the application inputs and falls back to
						// the activity's own package.
						String packageName = application != null && application.getPackageName() != null ? application.getPackageName() : activity.getPackageName();
						// With a null action type, moveToMarket cancels no pending callback, while
						// userLeavesApp or actionFailed still receives null.
						new ActivityManager().moveToMarket(activity, MARKET_URL + packageName, null);
						// The listener hears the positive choice even if opening the market
						// failed, because moveToMarket catches and logs that failure.
						if (listener != null) {
							listener.onClick(action, true);
						}
					}
				}).setNegativeButton("Not now", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.onClick(action, false);
						}
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling reports the same negative choice as the Not now button.
						if (listener != null) {
							listener.onClick(action, false);
						}
					}
				});
		if (inputs != null && inputs.getIcon() != null) {
			builder.setIcon(inputs.getIcon());
		}
		return show(builder);
	}

	/**
	 * Shows the featured offer; its button takes the offer, and closing reports the action done.
	 */
	public Dialog showFeaturedOfferDialog(final Context context, final OfferFull offer, final int actionType, final boolean nonReward) {
		final FeaturedOfferDialog dialog = new FeaturedOfferDialog(context);
		dialog.setTitle(nonReward ? "Featured App" : "Featured Offer");
		dialog.setOffer(offer);
		// Falls back to the short conversion message when the offer has no full one.
		dialog.setOfferDescription(offer.getFullConversionActionMessage() != null ? offer.getFullConversionActionMessage() : offer.getShortConversionActionMessage());
		dialog.setOnProceedListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike closing, proceeding reports no completion here; only the click is saved.
				dialog.dismiss();
				saveClick(context, offer, actionType, nonReward);
			}
		});
		dialog.setOnCloseListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reached from the close button and from cancelling, so back or a touch outside
				// also reports the action complete.
				dialog.dismiss();
				SDKResultManager.actionComplete(actionType);
			}
		});
		dialog.show();
		return dialog;
	}

	private static void saveClick(Context context, OfferFull offer, int actionType, boolean nonReward) {
		// Only the nonReward flag decides which ServerRequestManager call records the click.
		if (nonReward) {
			ServerRequestManager.getInstance().nonRewardSaveOfferClick(context, offer, actionType);
		} else {
			ServerRequestManager.getInstance().saveOfferClick(context, offer, actionType);
		}
	}

	/**
	 * Where showFeaturedOfferBanner puts the banner.
	 */
	public void setFeaturedOfferBannerContainer(ViewGroup container, ViewGroup.LayoutParams params, int gravity) {
		bannerContainer = container;
		bannerParams = params;
		bannerGravity = gravity;
	}

	/**
	 * Shows the offer as a banner in the container given; a click on it takes the offer.
	 */
	public void showFeaturedOfferBanner(final OfferFull offer) {
		// Without a container there is nowhere to show the banner, so the banner action fails at
		// once.
		if (bannerContainer == null) {
			SDKResultManager.actionFailed(SDKResult.ACTION_TYPE_FEATURED_OFFER_BANNER);
			return;
		}
		// Any earlier banner is removed without reporting completion, unlike
		// dismissFeaturedOfferBanner.
		dismissBanner();
		final Context context = bannerContainer.getContext();
		OfferLayout layout = new OfferLayout(context);
		layout.setOffer(offer);
		// Theme colours may be null, and OfferLayout then keeps its default text colours.
		layout.setOfferNameTextColor(ThemeManager.getColor(ThemeElementTypes.FEATURED_DIALOG_OFFER_NAME_TEXT_COLOR));
		layout.setOfferDescriptionTextColor(ThemeManager.getColor(ThemeElementTypes.FEATURED_DIALOG_OFFER_DESCRIPTION_TEXT_COLOR));
		ThemeManager.setViewBackground(layout, ThemeElementTypes.FEATURED_DIALOG_OFFER_BACKGROUND);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Banner clicks always count as rewarded and use the banner action type; the
				// banner stays in place after a click.
				saveClick(context, offer, SDKResult.ACTION_TYPE_FEATURED_OFFER_BANNER, false);
			}
		});
		banner = layout;
		addToContainer(bannerContainer, layout, bannerParams, bannerGravity);
	}

	public void dismissFeaturedOfferBanner() {
		// Completion is reported only when a banner was actually removed, so a second call reports
		// nothing.
		if (dismissBanner()) {
			SDKResultManager.actionComplete(SDKResult.ACTION_TYPE_FEATURED_OFFER_BANNER);
		}
	}

	private boolean dismissBanner() {
		if (banner == null) {
			return false;
		}
		// If the banner no longer has a ViewGroup parent, only the reference is cleared.
		if (banner.getParent() instanceof ViewGroup) {
			((ViewGroup) banner.getParent()).removeView(banner);
		}
		banner = null;
		return true;
	}

	/**
	 * Adds the view with the params given (the whole width when none), placed by the gravity
	 * where the container's layout knows gravity.
	 */
	public static void addToContainer(ViewGroup container, View view, ViewGroup.LayoutParams params, int gravity) {
		// Default params fill the width and wrap the height.
		container.addView(view, params != null ? params : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		ViewGroup.LayoutParams added = view.getLayoutParams();
		// Reads the params the view actually holds, since the container may convert the ones
		// given; only FrameLayout and LinearLayout params get the gravity.
		if (gravity != Gravity.NO_GRAVITY) {
			if (added instanceof FrameLayout.LayoutParams) {
				((FrameLayout.LayoutParams) added).gravity = gravity;
			} else if (added instanceof LinearLayout.LayoutParams) {
				((LinearLayout.LayoutParams) added).gravity = gravity;
			}
		}
	}

	private static Dialog show(AlertDialog.Builder builder) {
		AlertDialog dialog = builder.create();
		try {
			dialog.show();
		} catch (Exception e) {
			// A context that is no activity cannot hold a dialog.
			Log.e("DialogManager: the dialog could not be shown", e);
		}
		// The dialog is returned even when showing it failed, so it may not be visible.
		return dialog;
	}
}
