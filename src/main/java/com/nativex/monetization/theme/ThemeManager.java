package com.nativex.monetization.theme;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Hands the screens the colours and drawables of the theme in use.
 */
public class ThemeManager {
	private static Theme theme = null;

	public static void setTheme(Theme newTheme) {
		theme = newTheme;
	}

	public static boolean hasTheme() {
		return theme != null;
	}

	/**
	 * @return the element's colour, null while no theme is set
	 */
	public static Integer getColor(ThemeElementTypes type) {
		// null while no theme is set. Callers that unbox it need a theme first.
		return theme == null ? null : theme.getColor(type);
	}

	/**
	 * @return a new drawable for the element, so that views never share one; null when the theme
	 *         has none
	 */
	public static Drawable getDrawable(ThemeElementTypes type) {
		Drawable drawable = theme == null ? null : theme.getDrawable(type);
		// mutate keeps state changes on one view's drawable from reaching the others made from it.
		return drawable == null ? null : drawable.getConstantState().newDrawable().mutate();
	}

	public static void setViewBackground(View view, ThemeElementTypes type) {
		Drawable drawable = getDrawable(type);
		if (drawable != null) {
			view.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * Lets go of the theme; MonetizationSharedDataManager.checkTheme sets the chosen one again.
	 */
	public static void reset() {
		theme = null;
	}
}
