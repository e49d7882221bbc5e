/*
 * Builds the dark theme by first running the original theme's setup, then overwriting most of its
 * colours and rebuilding every drawable from the new colours.
 */
package com.nativex.monetization.theme;

import android.graphics.Color;

/**
 * Dark screens with orange accents.
 */
public class DarkTheme extends OriginalTheme {

	@Override
	protected void initialize() {
		// Must run first: it sets every colour, including
		// VIDEO_ACTION_DIALOG_SCROLLBAR_BACKGROUND, which is not overwritten below and so stays
		// transparent. It also builds drawables from the original colours, which the final
		// setDrawables call replaces.
		super.initialize();
		// Accent and pressed feed the proceed button, reward text, arrow, selected scrollbar dot
		// and video dialog border; dark and darker are the two background shades that several
		// elements share.
		int accent = Color.rgb(0xf0, 0x8c, 0x1e);
		int pressed = Color.rgb(0xb4, 0x64, 0x0a);
		int dark = Color.rgb(0x22, 0x22, 0x22);
		int darker = Color.rgb(0x11, 0x11, 0x11);
		setColor(ThemeElementTypes.FEATURED_DIALOG_CLOSE_BUTTON_BACKGROUND, Color.LTGRAY);
		setColor(ThemeElementTypes.FEATURED_DIALOG_OFFER_BACKGROUND, dark);
		setColor(ThemeElementTypes.FEATURED_DIALOG_OFFER_DESCRIPTION_TEXT_COLOR, Color.LTGRAY);
		setColor(ThemeElementTypes.FEATURED_DIALOG_OFFER_NAME_TEXT_COLOR, Color.WHITE);
		setColor(ThemeElementTypes.FEATURED_DIALOG_PROCEED_BUTTON_BACKGROUND_NORMAL, accent);
		setColor(ThemeElementTypes.FEATURED_DIALOG_PROCEED_BUTTON_BACKGROUND_PRESSED, pressed);
		setColor(ThemeElementTypes.FEATURED_DIALOG_PROCEED_BUTTON_TEXT_COLOR, Color.BLACK);
		setColor(ThemeElementTypes.FEATURED_DIALOG_TITLE_TEXT_COLOR, Color.WHITE);
		setColor(ThemeElementTypes.OFFERWALL_BACKGROUND, darker);
		setColor(ThemeElementTypes.OFFERWALL_TITLE_TEXT_COLOR, Color.WHITE);
		setColor(ThemeElementTypes.OFFERWALL_OFFERLIST_BACKGROUND, darker);
		setColor(ThemeElementTypes.OFFERWALL_OFFERLIST_GRIDLINE_COLOR, Color.DKGRAY);
		setColor(ThemeElementTypes.OFFERWALL_OFFERLIST_OFFER_BACKGROUND, dark);
		setColor(ThemeElementTypes.OFFERWALL_OFFERLIST_OFFER_NAME_TEXT_COLOR, Color.WHITE);
		setColor(ThemeElementTypes.OFFERWALL_OFFERLIST_OFFER_DESCRIPTION_TEXT_COLOR, Color.LTGRAY);
		setColor(ThemeElementTypes.OFFERWALL_OFFERLIST_REWARD_TEXT_COLOR, accent);
		setColor(ThemeElementTypes.OFFERWALL_PULL_TO_LOAD_MORE_ARROW_BACKGROUND, accent);
		setColor(ThemeElementTypes.OFFERWALL_PULL_TO_LOAD_MORE_BELOW_BACKGROUND, dark);
		setColor(ThemeElementTypes.OFFERWALL_PULL_TO_LOAD_MORE_TEXT_COLOR, Color.LTGRAY);
		setColor(ThemeElementTypes.OFFERWALL_PULL_TO_LOAD_MORE_VISIBLE_BACKGROUND, dark);
		setColor(ThemeElementTypes.VIDEO_ACTION_DIALOG_BACKGROUND, dark);
		setColor(ThemeElementTypes.VIDEO_ACTION_DIALOG_CLOSE_BUTTON_BACKGROUND, Color.LTGRAY);
		setColor(ThemeElementTypes.VIDEO_ACTION_DIALOG_OFFER_BACKGROUND, darker);
		setColor(ThemeElementTypes.VIDEO_ACTION_DIALOG_OFFER_DESCRIPTION_TEXT_COLOR, Color.LTGRAY);
		setColor(ThemeElementTypes.VIDEO_ACTION_DIALOG_OFFER_NAME_TEXT_COLOR, Color.WHITE);
		setColor(ThemeElementTypes.VIDEO_ACTION_DIALOG_SCROLLBAR_EMPTY_BACKGROUND, Color.DKGRAY);
		setColor(ThemeElementTypes.VIDEO_ACTION_DIALOG_SCROLLBAR_SELECTED_BACKGROUND, accent);
		setColor(ThemeElementTypes.VIDEO_ACTION_DIALOG_TITLE_BACKGROUND, darker);
		setColor(ThemeElementTypes.VIDEO_ACTION_DIALOG_TITLE_CONGRATULATIONS_TEXT_COLOR, accent);
		setColor(ThemeElementTypes.VIDEO_ACTION_DIALOG_TITLE_REWARD_TEXT_COLOR, Color.WHITE);
		// Without this call the drawables would keep the original theme's look, since setDrawables
		// reads colours back with getColor and takes accent and pressed directly. For example, the
		// video dialog's rounded rectangle is rebuilt here with the dark fill and this accent
		// stroke.
		setDrawables(accent, pressed);
	}
}
