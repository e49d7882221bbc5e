/*
 * Builds the body of a featured-offer dialog: a vertical stack holding an OfferLayout above a
 * themed proceed button, with colours and drawables read from ThemeManager. Everything is created
 * in init, which both constructors call, so the view is complete once constructed. The public
 * setters pass offer data, text and click listeners through to the two children. release drops
 * listeners and drawables and nulls both fields, after which every setter becomes a silent no-op
 * because each checks its field for null first.
 */
package com.nativex.monetization.dialogs.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.nativex.monetization.business.OfferFull;
import com.nativex.monetization.manager.DensityManager;
import com.nativex.monetization.theme.ThemeElementTypes;
import com.nativex.monetization.theme.ThemeManager;

public class FeaturedDialogBody extends LinearLayout
{
	/**
	 * Fixed id set on the proceed button so callers can look it up with findViewById.
	 */
	public static final int ID_BUTTON = 7654;
	
	private OfferLayout offerLayout;
	private AdvancedButton getItButton;
	
	public FeaturedDialogBody(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public FeaturedDialogBody(Context context)
	{
		super(context);
		init();
	}

	private void init()
	{
		offerLayout = new OfferLayout(getContext());
		getItButton = new AdvancedButton(getContext());
		getItButton.setId(ID_BUTTON);
		
		// The button keeps one drawable for the pressed state and one for the normal state, both
		// from the theme.
		getItButton.setBackgroundPressedDrawable(ThemeManager.getDrawable(ThemeElementTypes.FEATURED_DIALOG_PROCEED_BUTTON_BACKGROUND_PRESSED));
		getItButton.setBackgroundDepressedDrawable(ThemeManager.getDrawable(ThemeElementTypes.FEATURED_DIALOG_PROCEED_BUTTON_BACKGROUND_NORMAL));
		
		// The same theme colour goes into the pressed, depressed and focused slots, so the text
		// colour does not change with button state.
		getItButton.setPressedTextColor(ThemeManager.getColor(ThemeElementTypes.FEATURED_DIALOG_PROCEED_BUTTON_TEXT_COLOR));
		getItButton.setDepressedTextColor(ThemeManager.getColor(ThemeElementTypes.FEATURED_DIALOG_PROCEED_BUTTON_TEXT_COLOR));
		getItButton.setFocusedTextColor(ThemeManager.getColor(ThemeElementTypes.FEATURED_DIALOG_PROCEED_BUTTON_TEXT_COLOR));
		
		setOrientation(LinearLayout.VERTICAL);
		// A weight sum of 1 matched by the offer layout's weight of 1 hands it all leftover
		// height. For example, with a 400px parent and a 50px button, the offer gets 400 + (400 -
		// 400 - 50) × 1 = 350px.
		setWeightSum(1.0f);
		
		addView(offerLayout);
		addView(getItButton);
		
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
		offerLayout.setLayoutParams(params);
		
		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// These margins are raw pixels, not converted through DensityManager the way the padding
		// below is.
		params.setMargins(50, 5, 50, 5);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		getItButton.setLayoutParams(params);
		
		int padding = DensityManager.getDIP(getContext(), 5.0f);
		getItButton.setPadding(padding, padding, padding, padding);
		// Default label, replaced by any later call to setButtonText.
		getItButton.setText("Get It!");
		
		ThemeManager.setViewBackground(offerLayout, ThemeElementTypes.FEATURED_DIALOG_OFFER_BACKGROUND);
		offerLayout.setOfferNameTextColor(ThemeManager.getColor(ThemeElementTypes.FEATURED_DIALOG_OFFER_NAME_TEXT_COLOR));
		offerLayout.setOfferDescriptionTextColor(ThemeManager.getColor(ThemeElementTypes.FEATURED_DIALOG_OFFER_DESCRIPTION_TEXT_COLOR));
	}
	
	public void setButtonText(String buttonText)
	{
		if(getItButton!=null)
		{
			getItButton.setText(buttonText);
		}
	}
	
	public void setOffer(OfferFull offer)
	{
		if(offerLayout!=null)
		{
			offerLayout.setOffer(offer);
		}
	}
	
	public void setOnOfferClickListener(View.OnClickListener listener)
	{
		if(offerLayout!=null)
		{
			offerLayout.setOnClickListener(listener);
		}
	}
	
	public void setOfferDescription(String description)
	{
		if(offerLayout!=null)
		{
			offerLayout.setOfferDescription(description);
		}
	}
	
	public void setOfferName(String offerName)
	{
		if(offerLayout!=null)
		{
			offerLayout.setOfferName(offerName);
		}
	}
	
	/**
	 * Clears the listener and background before releasing the child, then nulls the field so later
	 * setters skip it. removeAllViews runs last to detach whatever is left. init is not run again,
	 * so the body cannot be reused after this.
	 */
	public void release()
	{
		if(offerLayout!=null)
		{
			offerLayout.setOnClickListener(null);
			offerLayout.setBackgroundDrawable(null);
			offerLayout.release();
			offerLayout=null;
		}
		if(getItButton!=null)
		{
			getItButton.release();
			getItButton = null;
		}
		
		removeAllViews();
	}
	
	public void setOnButtonClickListener(View.OnClickListener listener)
	{
		if(getItButton!=null)
		{
			getItButton.setOnClickListener(listener);
		}
	}
}
