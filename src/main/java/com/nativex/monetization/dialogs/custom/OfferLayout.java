/*
 * Builds a clickable horizontal row: a square icon, then a column with a bold name over a
 * description. Both offer types fill the texts and start the icon download through show, but only
 * the CTA offer is kept for getCTAOffer. release clears the icon, the kept offer and every child
 * view.
 */
package com.nativex.monetization.dialogs.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nativex.monetization.business.CTAOffer;
import com.nativex.monetization.business.OfferFull;
import com.nativex.monetization.custom.views.CustomImageView;
import com.nativex.monetization.manager.DensityManager;

/**
 * One offer in a dialog: its icon beside its name and description.
 */
public class OfferLayout extends LinearLayout {
	public static final int ID_ICON = 5671;
	public static final int ID_NAME = 5672;
	public static final int ID_DESCRIPTION = 5673;
	/**
	 * In dip; getDIP converts it to pixels, e.g. 60 dip at density 2.0 gives 120 px.
	 */
	private static final int ICON_SIZE = 60;

	private CustomImageView icon;
	private TextView name;
	private TextView description;
	private CTAOffer ctaOffer;

	public OfferLayout(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int padding = DensityManager.getDIP(context, 8);
		setPadding(padding, padding, padding, padding);
		icon = new CustomImageView(context);
		icon.setId(ID_ICON);
		int iconSize = DensityManager.getDIP(context, ICON_SIZE);
		LayoutParams iconParams = new LayoutParams(iconSize, iconSize);
		// The same padding also separates the icon from the texts.
		iconParams.setMargins(0, 0, padding, 0);
		addView(icon, iconParams);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		name = new TextView(context);
		name.setId(ID_NAME);
		name.setTypeface(Typeface.DEFAULT_BOLD);
		name.setTextSize(16);
		description = new TextView(context);
		description.setId(ID_DESCRIPTION);
		texts.addView(name);
		texts.addView(description);
		// Zero width with weight 1 lets the texts take whatever width the icon and padding leave.
		addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
		setClickable(true);
	}

	public void setOffer(CTAOffer offer) {
		ctaOffer = offer;
		show(offer.getDisplayName(), offer.getShortMessage(), offer.getSmallIconUrl());
	}

	/**
	 * ctaOffer is left as it was, so getCTAOffer may still return an earlier CTA offer.
	 */
	public void setOffer(OfferFull offer) {
		show(offer.getDisplayName(), offer.getShortConversionActionMessage(), offer.getSmallIconUrl());
	}

	private void show(String offerName, String offerDescription, String iconUrl) {
		setOfferName(offerName);
		setOfferDescription(offerDescription);
		// A null URL keeps whatever icon is shown now.
		icon.setImageFromInternet(iconUrl, null);
	}

	public CTAOffer getCTAOffer() {
		return ctaOffer;
	}

	public void setOfferName(String offerName) {
		name.setText(offerName);
	}

	public void setOfferDescription(String offerDescription) {
		description.setText(offerDescription);
	}

	public void setOfferNameTextColor(Integer color) {
		// A null colour leaves the current text colour in place.
		if (color != null) {
			name.setTextColor(color);
		}
	}

	public void setOfferDescriptionTextColor(Integer color) {
		if (color != null) {
			description.setTextColor(color);
		}
	}

	public void release() {
		icon.setImageDrawable(null);
		ctaOffer = null;
		removeAllViews();
	}
}
