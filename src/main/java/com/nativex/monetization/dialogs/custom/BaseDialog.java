package com.nativex.monetization.dialogs.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

/**
 * A dialog without the platform's frame; its views are stacked in one column over the theme's
 * background, and it takes most of the screen's width.
 */
public class BaseDialog extends Dialog {
	private static final float WIDTH_PART = 0.9f;
	private static final int MAX_WIDTH_DIP = 500;
	private final LinearLayout content;

	public BaseDialog(Context context) {
		super(context);
		// This must come before setContentView, because a window feature cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// With a transparent window background, only the content's own background shows.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		setContentView(content);
		onOrientationChange();
	}

	public void addView(View view) {
		content.addView(view);
	}

	public void setDialogBackground(Drawable drawable) {
		content.setBackgroundDrawable(drawable);
	}

	/**
	 * Fits the dialog's width to the screen as it is turned now.
	 */
	public void onOrientationChange() {
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		// The width is 90% of the screen, but no more than 500 dp. For example, 1080 px at density
		// 3 gives min(972, 1500) = 972 px.
		int width = Math.min((int) (metrics.widthPixels * WIDTH_PART), (int) (MAX_WIDTH_DIP * metrics.density));
		getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
