package com.nativex.monetization.dialogs.custom;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;

import com.nativex.monetization.business.OfferFull;
import com.nativex.monetization.manager.MonetizationSharedDataManager;
import com.nativex.monetization.theme.ThemeElementTypes;
import com.nativex.monetization.theme.ThemeManager;

/**
 * The featured offer: a title with a close button over the offer and its "Get It!" button.
 */
public class FeaturedOfferDialog extends BaseDialog {
	/**
	 * Fixed ids, so the title and body can be found by id inside the dialog.
	 */
	public static final int ID_TITLE = 8761;
	public static final int ID_BODY = 8762;

	private FeaturedDialogTitle title;
	private FeaturedDialogBody body;
	private View.OnClickListener onCloseListener;

	public FeaturedOfferDialog(Context context) {
		super(context);
		MonetizationSharedDataManager.checkTheme();
		setDialogBackground(ThemeManager.getDrawable(ThemeElementTypes.FEATURED_DIALOG_OFFER_BACKGROUND));
		setCancelable(true);
		title = new FeaturedDialogTitle(context);
		body = new FeaturedDialogBody(context);
		title.setId(ID_TITLE);
		body.setId(ID_BODY);
		addView(title);
		addView(body);
		// Both rows span the dialog's width and take only the height they need.
		title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		body.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// This installs the close button's handler even before any listener is set, so the button
		// always dismisses the dialog.
		setOnCloseListener(null);
		// Back or a touch outside closes the dialog as the close button does.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (onCloseListener != null) {
					// No view was clicked, so the listener gets null as its view.
					onCloseListener.onClick(null);
				}
			}
		});
	}

	public void setOffer(OfferFull offer) {
		body.setOffer(offer);
	}

	public void setOfferDescription(String description) {
		body.setOfferDescription(description);
	}

	public void setTitle(String text) {
		title.setTitle(text);
	}

	public void setButtonText(String text) {
		body.setButtonText(text);
	}

	/**
	 * A click on the offer does what a click on its button does.
	 */
	public void setOnProceedListener(View.OnClickListener listener) {
		body.setOnButtonClickListener(listener);
		body.setOnOfferClickListener(listener);
	}

	/**
	 * The close button dismisses the dialog, then tells the listener.
	 */
	public void setOnCloseListener(final View.OnClickListener listener) {
		// Kept so that a cancel reaches the same listener as the close button.
		onCloseListener = listener;
		title.setOnCloseClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
	}

	public void release() {
		title.release();
		body.release();
	}
}
