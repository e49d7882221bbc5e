package com.nativex.monetization.custom.views;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * A horizontal bar of progress, out of 100 unless setMax says otherwise.
 */
public class LinearProgressBar extends ProgressBar {

	public LinearProgressBar(Context context) {
		// The horizontal style attribute gives a bar instead of the default spinning wheel.
		super(context, null, android.R.attr.progressBarStyleHorizontal);
		setIndeterminate(false);
		setMax(100);
	}
}
