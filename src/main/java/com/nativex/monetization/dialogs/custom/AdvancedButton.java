/*
 * Each setter stores its value and then rebuilds the whole state list from all stored values, so
 * the setters can be called in any order. Unset text colours fall back to a normal colour, and
 * release drops the background, the drawables and the click listener.
 */
package com.nativex.monetization.dialogs.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;

/**
 * A button whose background and text colour follow whether it is pressed or focused.
 */
public class AdvancedButton extends Button {
	private static final int[] PRESSED = new int[] { android.R.attr.state_pressed };
	private static final int[] FOCUSED = new int[] { android.R.attr.state_focused };
	/**
	 * Matches any state, so it is always added last, because the first matching entry wins.
	 */
	private static final int[] OTHER = new int[0];
	private Drawable pressedDrawable;
	private Drawable depressedDrawable;
	private Integer pressedTextColor;
	private Integer depressedTextColor;
	private Integer focusedTextColor;

	public AdvancedButton(Context context) {
		super(context);
	}

	public void setBackgroundPressedDrawable(Drawable drawable) {
		pressedDrawable = drawable;
		updateBackground();
	}

	public void setBackgroundDepressedDrawable(Drawable drawable) {
		depressedDrawable = drawable;
		updateBackground();
	}

	public void setPressedTextColor(Integer color) {
		pressedTextColor = color;
		updateTextColor();
	}

	public void setDepressedTextColor(Integer color) {
		depressedTextColor = color;
		updateTextColor();
	}

	public void setFocusedTextColor(Integer color) {
		focusedTextColor = color;
		updateTextColor();
	}

	private void updateBackground() {
		StateListDrawable background = new StateListDrawable();
		if (pressedDrawable != null) {
			background.addState(PRESSED, pressedDrawable);
		}
		if (depressedDrawable != null) {
			background.addState(OTHER, depressedDrawable);
		}
		setBackgroundDrawable(background);
	}

	private void updateTextColor() {
		// Normal is the depressed colour if set, else the colour shown now; e.g. with only pressed
		// set to red, the focused and other states keep the current colour.
		int normal = depressedTextColor != null ? depressedTextColor : getCurrentTextColor();
		// Pressed is listed before focused, so a button that is both pressed and focused shows the
		// pressed colour.
		setTextColor(new ColorStateList(new int[][] { PRESSED, FOCUSED, OTHER },
				new int[] { pressedTextColor != null ? pressedTextColor : normal, focusedTextColor != null ? focusedTextColor : normal, normal }));
	}

	public void release() {
		setOnClickListener(null);
		setBackgroundDrawable(null);
		pressedDrawable = null;
		depressedDrawable = null;
	}
}
