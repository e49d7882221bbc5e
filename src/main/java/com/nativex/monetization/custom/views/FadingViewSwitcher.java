/*
 * Both constructors call init, which gives the switcher a half-second fade-in for the child coming
 * in and a matching fade-out for the one leaving, so the two cross-fade.
 */
package com.nativex.monetization.custom.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ViewSwitcher;

/**
 * Switches between its two children with a cross-fade.
 */
public class FadingViewSwitcher extends ViewSwitcher {
	/**
	 * In milliseconds, as Animation.setDuration takes it; both fades share it.
	 */
	private static final long FADE_DURATION = 500;

	public FadingViewSwitcher(Context context) {
		super(context);
		init();
	}

	public FadingViewSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		Animation in = new AlphaAnimation(0.0f, 1.0f);
		in.setDuration(FADE_DURATION);
		Animation out = new AlphaAnimation(1.0f, 0.0f);
		out.setDuration(FADE_DURATION);
		setInAnimation(in);
		setOutAnimation(out);
	}
}
