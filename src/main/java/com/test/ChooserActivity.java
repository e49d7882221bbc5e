/*
 * Builds a scrolling vertical list of five text labels, each tagged with a dialog code. Tapping a
 * label passes its code to showTestDialog, which calls the matching TestDialogs factory, and the
 * returned dialog is kept so onDestroy can dismiss it.
 */
package com.test;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Activity which provides simple way to enable one of the test dialogs. The available dialogs are:
 * <ul>
 * <li>Message Dialog</li>
 * <li>Featured Dialog</li>
 * <li>CTA Dialog</li>
 * <li>Connectivity Dialog</li>
 * <li>Video Dialog</li>
 * </ul>
 * 
 */
public class ChooserActivity extends Activity
{

	private LinearLayout layout;
	/**
	 * These codes serve as view tags and as switch case labels, so they must stay distinct or the
	 * switch will not compile.
	 */
	public static final int DIALOG_MESSAGE = 432;
	public static final int DIALOG_FEATURED = 123;
	public static final int DIALOG_CTA = 323;
	public static final int DIALOG_CONNECTIVITY = 242;
	public static final int DIALOG_VIDEO = 2342;
	public static final int DIALOG_REQUEST = 22224;
	private ScrollView scroller;
	/**
	 * Holds only the most recently returned dialog; earlier ones are replaced, not dismissed.
	 */
	private Dialog dialog = null;

	private View.OnClickListener listener = new View.OnClickListener()
	{

		@Override
		public void onClick(final View v)
		{
			// Unboxes the Integer tag; every label gets one in onCreate, so the cast holds for
			// these views.
			final int data = (Integer) v.getTag();
			// A null result from an unknown code also overwrites any earlier reference.
			dialog = showTestDialog(data);
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.layout = new LinearLayout(this);

		this.scroller = new ScrollView(this);
		// A ScrollView takes a single child, so all labels go into the LinearLayout it wraps.
		this.scroller.addView(this.layout);

		final TextView messageDialog = new TextView(this);
		messageDialog.setText("Message Dialog");
		messageDialog.setTag(DIALOG_MESSAGE);
		messageDialog.setOnClickListener(listener);
		// MATCH_PARENT width makes the whole row tappable, not only the text.
		final LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// setMargins takes pixels, unlike setTextSize, which defaults to scaled pixels.
		layoutParams1.setMargins(10, 10, 10, 10);
		messageDialog.setTextSize(20);
		messageDialog.setLayoutParams(layoutParams1);
		this.layout.addView(messageDialog);

		final TextView featuredDialog = new TextView(this);
		featuredDialog.setText("Featured Dialog");
		featuredDialog.setTag(DIALOG_FEATURED);
		featuredDialog.setOnClickListener(listener);
		final LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams2.setMargins(10, 10, 10, 10);
		featuredDialog.setTextSize(20);
		featuredDialog.setLayoutParams(layoutParams2);
		this.layout.addView(featuredDialog);

		final TextView ctaDialog = new TextView(this);
		ctaDialog.setText("CTA Dialog");
		ctaDialog.setTag(DIALOG_CTA);
		ctaDialog.setOnClickListener(listener);
		final LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams3.setMargins(10, 10, 10, 10);
		ctaDialog.setTextSize(20);
		ctaDialog.setLayoutParams(layoutParams3);
		this.layout.addView(ctaDialog);

		final TextView connectivityDialog = new TextView(this);
		connectivityDialog.setText("Connectivity Dialog");
		connectivityDialog.setTag(DIALOG_CONNECTIVITY);
		connectivityDialog.setOnClickListener(listener);
		final LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(
		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams4.setMargins(10, 10, 10, 10);
		connectivityDialog.setTextSize(20);
		connectivityDialog.setLayoutParams(layoutParams4);
		this.layout.addView(connectivityDialog);

		final TextView videoDialog = new TextView(this);
		videoDialog.setText("Video Dialog");
		videoDialog.setTag(DIALOG_VIDEO);
		videoDialog.setOnClickListener(listener);
		final LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(
		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams5.setMargins(10, 10, 10, 10);
		videoDialog.setTextSize(20);
		videoDialog.setLayoutParams(layoutParams5);
		this.layout.addView(videoDialog);

		// LinearLayout is horizontal by default, so this puts one label on each row.
		this.layout.setOrientation(LinearLayout.VERTICAL);
		// The scroller, not the inner layout, becomes the root view.
		this.setContentView(this.scroller);
	}

	/**
	 * Maps a tag code to its TestDialogs factory, e.g. 323 (DIALOG_CTA) calls showCTADialog; any
	 * other code falls to default and returns null.
	 */
	protected Dialog showTestDialog(final int id)
	{
		Dialog resultDialog = null;

		switch (id)
		{
			case DIALOG_MESSAGE:
				resultDialog = TestDialogs.showMessageDialog(this);
				break;
			case DIALOG_FEATURED:
				resultDialog = TestDialogs.showFeaturedOfferDialog(this);
				break;
			case DIALOG_CTA:
				resultDialog = TestDialogs.showCTADialog(this);
				break;
			case DIALOG_CONNECTIVITY:
				resultDialog = TestDialogs.showNoNetrowkConnectivityDialog(this);
				break;
			case DIALOG_VIDEO:
				resultDialog = TestDialogs.showComplexVideoDialog(this);
				break;
			default:
				break;
		}

		return resultDialog;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Null if no label was tapped or the last tapped code matched no dialog.
		if (dialog != null)
		{
			dialog.dismiss();
		}
	}
}
