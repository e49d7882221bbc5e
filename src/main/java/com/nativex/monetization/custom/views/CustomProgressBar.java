package com.nativex.monetization.custom.views;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * The spinning wheel shown while something loads.
 */
public class CustomProgressBar extends ProgressBar {

	public CustomProgressBar(Context context) {
		super(context);
		// Indeterminate, so it shows activity without any amount of progress.
		setIndeterminate(true);
	}
}
