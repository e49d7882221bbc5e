/*
 * Builds the title bar of the featured dialog: a RelativeLayout with scrolling bold title text on
 * the left and a square close image pinned top-right, styled from ThemeManager. init creates both
 * children, gives them ids and adds them before setupViews lays them out. The title's LEFT_OF rule
 * refers to ID_CLOSE, so the close button's id must already be set. setOnCloseClickListener and
 * setTitle log and swallow any exception instead of passing it on. release clears the close
 * button's listener and image and removes both children, but it keeps the field references.
 */
package com.nativex.monetization.dialogs.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nativex.common.Log;
import com.nativex.monetization.custom.views.ScrollingTextView;
import com.nativex.monetization.manager.DensityManager;
import com.nativex.monetization.theme.ThemeElementTypes;
import com.nativex.monetization.theme.ThemeManager;

/*
 * The Featured Dialog's Title to be displayed at the top of the dialog
 * 
 */
public class FeaturedDialogTitle extends RelativeLayout
{
	/**
	 * Fixed ids for the two children; ID_CLOSE is also the anchor for the title's LEFT_OF layout
	 * rule.
	 */
	public static final int ID_CLOSE = 4234;
	public static final int ID_TITLE = 4235;
	
	/**
	 * Close button side length, passed to DensityManager.getDIP for both width and height.
	 */
	protected static final int DEFAULT_CLOSE_BUTTON_SIZE = 40;
	protected static final int DEFAULT_TITLE_TEXT_SIZE = 16;
	
	
	private ImageView closeButton;
	private ScrollingTextView titleText;
	
	public FeaturedDialogTitle(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	public FeaturedDialogTitle(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public FeaturedDialogTitle(Context context)
	{
		super(context);
		init();
	}
	
	
	/*
	 * Create the UI Elements
	 */
	private void init()
	{
		titleText = new ScrollingTextView(getContext());
		closeButton = new ImageView(getContext());
		titleText.setId(ID_TITLE);
		closeButton.setId(ID_CLOSE);
		addView(titleText);
		addView(closeButton); 
		
		setupViews();
	}
	
	
	/*
	 * Set their properties appropriately
	 * Makes use of the ThemeManager if it needs to
	 */
	private void setupViews()
	{	
		closeButton.setImageDrawable(ThemeManager.getDrawable(ThemeElementTypes.FEATURED_DIALOG_CLOSE_BUTTON_BACKGROUND));

		
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// Keeps the title to the left of the close button so long text cannot run underneath it.
		params.addRule(RelativeLayout.LEFT_OF, ID_CLOSE);
		titleText.setLayoutParams(params);
		// Padding here is raw pixels, while the close button's size and margin go through
		// DensityManager.getDIP.
		titleText.setPadding(10, 10, 10, 10);
		titleText.setTypeface(Typeface.DEFAULT_BOLD);
		titleText.setTextSize(DEFAULT_TITLE_TEXT_SIZE);
		titleText.setTextColor(ThemeManager.getColor(ThemeElementTypes.FEATURED_DIALOG_TITLE_TEXT_COLOR).intValue());
		
		// The 40 passes through getDIP for both dimensions, so the close button stays square.
		params = new LayoutParams(DensityManager.getDIP(getContext(),DEFAULT_CLOSE_BUTTON_SIZE),DensityManager.getDIP(getContext(),DEFAULT_CLOSE_BUTTON_SIZE));
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Only a top margin is set, moving the close button 5 units down from the top edge.
		params.setMargins(0, DensityManager.getDIP(getContext(),5), 0, 0);
		closeButton.setLayoutParams(params);
	}
	

	/*
	 * Set the close button's onClickListener
	 */
	public void setOnCloseClickListener(View.OnClickListener listener)
	{
		// Errors are logged and their stack traces printed, and the caller gets no exception.
		try
		{
			if(closeButton!=null)
			{	
				closeButton.setOnClickListener(listener);
			}
		}
		catch(Exception e)
		{
			Log.e("FeaturedDialogTitle: Unexpected exception caught in setOnCloseClickListener().", e);
			e.printStackTrace();
		}
	}
	
	
	/*
	 * Set the title bar's text
	 */
	public void setTitle(String title)
	{
		try
		{
			if(titleText!=null)
			{
				titleText.setText(title);
			}
		}
		catch(Exception e)
		{
			Log.e("FeaturedDialogTitle: Unexpected exception caught in setTitle().", e);
			e.printStackTrace();
		}
	}
	
	/*
	 * Release all resources used to ensure that it will be collected by garbage collector
	 * Need to remove all listeners,images,views to prevent leaks
	 */
	public void release()
	{
		// Runs without null checks, so closeButton must still be set. The fields keep their
		// references, so setters called after this act on views that are no longer attached.
		closeButton.setOnClickListener(null);
		closeButton.setImageDrawable(null);
		removeAllViews();
	}
}
