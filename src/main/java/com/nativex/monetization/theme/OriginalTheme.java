/*
 * Sets the default colour of every themed element in initialize, which Theme's constructor calls,
 * then derives the drawables from those colours in setDrawables. Every colour must be set before
 * setDrawables runs, because it reads them back through getColor. A subclass can call this
 * initialize, change colours and call setDrawables again to rebuild.
 */
package com.nativex.monetization.theme;

import android.graphics.Color;

/**
 * The SDK's default theme: light screens with blue accents.
 */
public class OriginalTheme extends Theme {

	@Override
	protected void initialize() {
		// The accent fills the proceed button, title bar, reward text, arrow and selected dot, and
		// it edges the video dialog; pressed is used only for the proceed button's pressed state.
		int accent = Color.rgb(0x1e, 0x6e, 0xc8);
		int pressed = Color.rgb(0x14, 0x4b, 0x8c);
		setColor(ThemeElementTypes.FEATURED_DIALOG_CLOSE_BUTTON_BACKGROUND, Color.DKGRAY);
		setColor(ThemeElementTypes.FEATURED_DIALOG_OFFER_BACKGROUND, Color.WHITE);
		setColor(ThemeElementTypes.FEATURED_DIALOG_OFFER_DESCRIPTION_TEXT_COLOR, Color.DKGRAY);
		setColor(ThemeElementTypes.FEATURED_DIALOG_OFFER_NAME_TEXT_COLOR, Color.BLACK);
		setColor(ThemeElementTypes.FEATURED_DIALOG_PROCEED_BUTTON_BACKGROUND_NORMAL, accent);
		setColor(ThemeElementTypes.FEATURED_DIALOG_PROCEED_BUTTON_BACKGROUND_PRESSED, pressed);
		setColor(ThemeElementTypes.FEATURED_DIALOG_PROCEED_BUTTON_TEXT_COLOR, Color.WHITE);
		setColor(ThemeElementTypes.FEATURED_DIALOG_TITLE_TEXT_COLOR, Color.BLACK);
		setColor(ThemeElementTypes.OFFERWALL_BACKGROUND, Color.rgb(0xee, 0xee, 0xee));
		setColor(ThemeElementTypes.OFFERWALL_TITLE_TEXT_COLOR, Color.BLACK);
		setColor(ThemeElementTypes.OFFERWALL_OFFERLIST_BACKGROUND, Color.rgb(0xee, 0xee, 0xee));
		setColor(ThemeElementTypes.OFFERWALL_OFFERLIST_GRIDLINE_COLOR, Color.LTGRAY);
		setColor(ThemeElementTypes.OFFERWALL_OFFERLIST_OFFER_BACKGROUND, Color.WHITE);
		setColor(ThemeElementTypes.OFFERWALL_OFFERLIST_OFFER_NAME_TEXT_COLOR, Color.BLACK);
		setColor(ThemeElementTypes.OFFERWALL_OFFERLIST_OFFER_DESCRIPTION_TEXT_COLOR, Color.DKGRAY);
		setColor(ThemeElementTypes.OFFERWALL_OFFERLIST_REWARD_TEXT_COLOR, accent);
		setColor(ThemeElementTypes.OFFERWALL_PULL_TO_LOAD_MORE_ARROW_BACKGROUND, accent);
		setColor(ThemeElementTypes.OFFERWALL_PULL_TO_LOAD_MORE_BELOW_BACKGROUND, Color.rgb(0xdd, 0xdd, 0xdd));
		setColor(ThemeElementTypes.OFFERWALL_PULL_TO_LOAD_MORE_TEXT_COLOR, Color.DKGRAY);
		setColor(ThemeElementTypes.OFFERWALL_PULL_TO_LOAD_MORE_VISIBLE_BACKGROUND, Color.rgb(0xdd, 0xdd, 0xdd));
		setColor(ThemeElementTypes.VIDEO_ACTION_DIALOG_BACKGROUND, Color.WHITE);
		setColor(ThemeElementTypes.VIDEO_ACTION_DIALOG_CLOSE_BUTTON_BACKGROUND, Color.DKGRAY);
		setColor(ThemeElementTypes.VIDEO_ACTION_DIALOG_OFFER_BACKGROUND, Color.rgb(0xf4, 0xf4, 0xf4));
		setColor(ThemeElementTypes.VIDEO_ACTION_DIALOG_OFFER_DESCRIPTION_TEXT_COLOR, Color.DKGRAY);
		setColor(ThemeElementTypes.VIDEO_ACTION_DIALOG_OFFER_NAME_TEXT_COLOR, Color.BLACK);
		// Transparent, so the ColorDrawable built for this element in setDrawables draws nothing.
		setColor(ThemeElementTypes.VIDEO_ACTION_DIALOG_SCROLLBAR_BACKGROUND, Color.TRANSPARENT);
		setColor(ThemeElementTypes.VIDEO_ACTION_DIALOG_SCROLLBAR_EMPTY_BACKGROUND, Color.LTGRAY);
		setColor(ThemeElementTypes.VIDEO_ACTION_DIALOG_SCROLLBAR_SELECTED_BACKGROUND, accent);
		setColor(ThemeElementTypes.VIDEO_ACTION_DIALOG_TITLE_BACKGROUND, accent);
		setColor(ThemeElementTypes.VIDEO_ACTION_DIALOG_TITLE_CONGRATULATIONS_TEXT_COLOR, Color.WHITE);
		setColor(ThemeElementTypes.VIDEO_ACTION_DIALOG_TITLE_REWARD_TEXT_COLOR, Color.YELLOW);
		setDrawables(accent, pressed);
	}

	/**
	 * Drawables made from the colours set; DarkTheme shares them.
	 */
	protected void setDrawables(int accent, int pressed) {
		// Each listed element gets a ColorDrawable of its own colour; setBackgrounds unboxes that
		// colour, so every listed element needs one set beforehand.
		setBackgrounds(ThemeElementTypes.OFFERWALL_BACKGROUND, ThemeElementTypes.OFFERWALL_OFFERLIST_BACKGROUND,
				ThemeElementTypes.OFFERWALL_PULL_TO_LOAD_MORE_BELOW_BACKGROUND, ThemeElementTypes.OFFERWALL_PULL_TO_LOAD_MORE_VISIBLE_BACKGROUND,
				ThemeElementTypes.FEATURED_DIALOG_OFFER_BACKGROUND, ThemeElementTypes.VIDEO_ACTION_DIALOG_OFFER_BACKGROUND,
				ThemeElementTypes.VIDEO_ACTION_DIALOG_SCROLLBAR_BACKGROUND, ThemeElementTypes.VIDEO_ACTION_DIALOG_TITLE_BACKGROUND);
		// The video dialog gets a rounded rectangle filled with its background colour and edged in
		// the accent; roundRect uses a 10 px corner radius and a 2 px stroke.
		setDrawable(ThemeElementTypes.VIDEO_ACTION_DIALOG_BACKGROUND, roundRect(getColor(ThemeElementTypes.VIDEO_ACTION_DIALOG_BACKGROUND), accent));
		// Each offer row is edged in the grid line colour, so changing that colour also changes
		// the row borders.
		setDrawable(ThemeElementTypes.OFFERWALL_OFFERLIST_OFFER_BACKGROUND,
				roundRect(getColor(ThemeElementTypes.OFFERWALL_OFFERLIST_OFFER_BACKGROUND), getColor(ThemeElementTypes.OFFERWALL_OFFERLIST_GRIDLINE_COLOR)));
		// Fill and stroke share one colour, so the button shows no separate border in either
		// state.
		setDrawable(ThemeElementTypes.FEATURED_DIALOG_PROCEED_BUTTON_BACKGROUND_NORMAL, roundRect(accent, accent));
		setDrawable(ThemeElementTypes.FEATURED_DIALOG_PROCEED_BUTTON_BACKGROUND_PRESSED, roundRect(pressed, pressed));
		// The circle takes the close button colour and the cross takes the dialog's offer
		// background colour, 40 px across; the cross stroke is size / 10, so 4 px.
		setDrawable(ThemeElementTypes.FEATURED_DIALOG_CLOSE_BUTTON_BACKGROUND,
				closeButton(getColor(ThemeElementTypes.FEATURED_DIALOG_CLOSE_BUTTON_BACKGROUND), getColor(ThemeElementTypes.FEATURED_DIALOG_OFFER_BACKGROUND), 40));
		setDrawable(ThemeElementTypes.VIDEO_ACTION_DIALOG_CLOSE_BUTTON_BACKGROUND,
				closeButton(getColor(ThemeElementTypes.VIDEO_ACTION_DIALOG_CLOSE_BUTTON_BACKGROUND), getColor(ThemeElementTypes.VIDEO_ACTION_DIALOG_BACKGROUND), 40));
		// Scrollbar dots are 10 px ovals, one for the empty state and one for the selected state.
		setDrawable(ThemeElementTypes.VIDEO_ACTION_DIALOG_SCROLLBAR_EMPTY_BACKGROUND, dot(getColor(ThemeElementTypes.VIDEO_ACTION_DIALOG_SCROLLBAR_EMPTY_BACKGROUND), 10));
		setDrawable(ThemeElementTypes.VIDEO_ACTION_DIALOG_SCROLLBAR_SELECTED_BACKGROUND, dot(getColor(ThemeElementTypes.VIDEO_ACTION_DIALOG_SCROLLBAR_SELECTED_BACKGROUND), 10));
		// With size 48 the arrow's tip is at (24, 0), its head spans the full width down to y 24,
		// and its stem runs from x 18 to 30 down to the bottom.
		setDrawable(ThemeElementTypes.OFFERWALL_PULL_TO_LOAD_MORE_ARROW_BACKGROUND, arrow(getColor(ThemeElementTypes.OFFERWALL_PULL_TO_LOAD_MORE_ARROW_BACKGROUND), 48));
	}
}
