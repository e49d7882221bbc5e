/*
 * Draws a horizontal row of small indicator icons that marks which item in a sequence is current.
 * The row stays GONE until the first item is added. Each icon carries an ITEM_ICON_TYPE tag, and
 * that tag decides how selection shows. A DEFAULT icon swaps between the theme's unselected and
 * selected drawables and also changes alpha, while any other icon changes only alpha.
 * selectedIndex may point past the icons added so far: addItem applies that pending selection once
 * the matching icon arrives. Icons loaded from a URL start as DEFAULT placeholders and switch to
 * the URL tag and a larger size once the download succeeds. Every public operation logs and
 * swallows exceptions.
 */
package com.nativex.monetization.dialogs.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nativex.common.Log;
import com.nativex.monetization.custom.views.CustomImageView;
import com.nativex.monetization.manager.ImageDownloadManager;
import com.nativex.monetization.theme.ThemeElementTypes;
import com.nativex.monetization.theme.ThemeManager;

public class ViewFlingerScroller extends LinearLayout
{
	/**
	 * Stored as each icon's view tag and read back by selectChild and deselectChild.
	 */
	private static enum ITEM_ICON_TYPE
	{
		DEFAULT,
		DRAWABLE,
		URL,
		INVALID
	}
	
	/**
	 * Alpha on a 0–255 scale: 255 is fully opaque for the selected icon and 96 is faint for the
	 * others.
	 */
	private static int ITEM_ALPHA_SELECTED 		= 255;
	private static int ITEM_ALPHA_UNSELECTED 	= 96;
	/**
	 * These sizes go straight into LayoutParams as pixels: 10 for placeholder dots and 24 for
	 * image icons.
	 */
	private static int ITEM_SIZE_DEFAULT 		= 10;
	private static int ITEM_SIZE_DRAWABLE	 	= 24;
	
	private Drawable selected 	= null;
	private Drawable unselected = null;
	
	/**
	 * -1 means nothing is selected. The value may also name an index with no icon yet.
	 */
	private int selectedIndex 	= -1;
	
	/**
	 * Stays true until the first addItem call reaches the selection check.
	 */
	private boolean noItems 	= true;
	
	public ViewFlingerScroller(Context context)
	{
		super(context);
		init(context);
	}
	
	private void init(Context context)
	{
		selected = ThemeManager.getDrawable(ThemeElementTypes.VIDEO_ACTION_DIALOG_SCROLLBAR_SELECTED_BACKGROUND);
		unselected = ThemeManager.getDrawable(ThemeElementTypes.VIDEO_ACTION_DIALOG_SCROLLBAR_EMPTY_BACKGROUND);
		
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		// Hidden until createScrollItem adds an icon and makes the row visible.
		setVisibility(View.GONE);
	}
	
	private void createScrollItem(Context context, Drawable drawable, String url)
	{
		try
		{
			CustomImageView scrollItem = new CustomImageView(context);
			
			ITEM_ICON_TYPE type = ITEM_ICON_TYPE.INVALID;
			
			LinearLayout.LayoutParams params;
			
			// With no drawable and no URL, the icon is a plain dot that swaps drawables on
			// selection.
			if(drawable==null && url == null)
			{
				scrollItem.setImageDrawable(unselected);
				
				type = ITEM_ICON_TYPE.DEFAULT;
				
				params = new LinearLayout.LayoutParams(ITEM_SIZE_DEFAULT,ITEM_SIZE_DEFAULT);
			}
			else if(drawable!=null)
			{
				scrollItem.setImageDrawable(drawable);			
				
				type = ITEM_ICON_TYPE.DRAWABLE;
			
				params = new LinearLayout.LayoutParams(ITEM_SIZE_DRAWABLE,ITEM_SIZE_DRAWABLE);
			}
			else
			{
				// Shows the unselected dot while the image downloads.
				scrollItem.setImageDrawable(unselected);
				
				scrollItem.setImageFromInternet(url, new ImageDownloadManager.OnDownloadComplete()
				{
					@Override
					public void downloadComplete(View view, boolean success)
					{
						// Only a successful download resizes the icon to 24px and retags it URL.
						// From then on selection changes only its alpha and no longer overwrites
						// the downloaded image with the theme dots.
						if(success)
						{
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ITEM_SIZE_DRAWABLE,ITEM_SIZE_DRAWABLE);
							
							params.setMargins(5, 0, 5, 0);
							view.setLayoutParams(params);
							view.setTag(ITEM_ICON_TYPE.URL);
						}
					}
				});
				
				// Tagged DEFAULT while loading, so selection swaps the placeholder dot just as it
				// does for a plain item.
				type = ITEM_ICON_TYPE.DEFAULT;
				
				params = new LinearLayout.LayoutParams(ITEM_SIZE_DEFAULT,ITEM_SIZE_DEFAULT);
			}
			
			
			scrollItem.setTag(type);
			// Every new icon starts unselected. addItem re-selects it if it matches selectedIndex.
			scrollItem.setAlpha(ITEM_ALPHA_UNSELECTED);
			
			params.setMargins(5, 0, 5, 0);
			
			scrollItem.setLayoutParams(params);
			
			addView(scrollItem);
			
			setVisibility(View.VISIBLE);
			
			// The theme background is applied again on every add.
			ThemeManager.setViewBackground(this, ThemeElementTypes.VIDEO_ACTION_DIALOG_SCROLLBAR_BACKGROUND);
		}
		catch(Exception e)
		{
			Log.e("ViewFlingerScroller: Unexpected exception caught in createScrollItem()");
			e.printStackTrace();
		}
	}
	
	public void addItem()
	{
		addItem(null,null);
	}
	
	public void addItem(Drawable drawable)
	{
		addItem(drawable,null);
	}
	
	public void addItem(String url)
	{
		addItem(null,url);
	}
	
	private void addItem(Drawable drawable, String url)
	{
		try
		{
			createScrollItem(getContext(), drawable, url);
			
			// A selection made before its item existed is applied when that item is added.
			if(noItems || selectedIndex == getChildCount() - 1)
			{
				// For example, setSelected(2) with two icons stores 2 but highlights nothing.
				// Adding a third icon makes getChildCount() - 1 equal 2, so icon 2 is highlighted.
				// With selectedIndex -1 the range check fails and nothing is highlighted.
				if(selectedIndex >=0 && selectedIndex < getChildCount())
				{
					selectChild(selectedIndex);
				}
				
				noItems = false;
			}
		}
		catch(Exception e)
		{
			Log.e("ViewFlingerScroller: Unexpected exception caught in addItem()");
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds num plain dots; zero or a negative num adds nothing.
	 */
	public void addItems(int num)
	{
		try
		{
			for(int i = 0;i<num;i++)
			{
				addItem();
			}
		}
		catch(Exception e)
		{
			Log.e("ViewFlingerScroller: Unexpected exception caught in addItem(int)");
			e.printStackTrace();
		}
	}
	
	/**
	 * Repeating the current index does nothing. The new icon is highlighted before the old one is
	 * dimmed. An out-of-range index is still stored so a later addItem can apply it.
	 */
	public void setSelected(int whichItem)
	{
		try
		{
			if(whichItem!=selectedIndex)
			{	
				if(whichItem >=0 && whichItem < getChildCount())
				{
					selectChild(whichItem);
				}
				if(selectedIndex >=0 && selectedIndex < getChildCount())
				{
					deselectChild(selectedIndex);
				}
				
				selectedIndex = whichItem;
			}
		}
		catch(Exception e)
		{
			Log.e("ViewFlingerScroller: Unexpected exception caught in setSelected()");
			e.printStackTrace();
		}
	}
	
	/**
	 * A child that is not an ImageView is skipped silently. Only DEFAULT icons swap to the
	 * selected drawable, and every ImageView gets full alpha.
	 */
	private void selectChild(int whichItem)
	{
		try
		{
			try
			{
				ImageView item = (ImageView)getChildAt(whichItem);
				
				Object obj = item.getTag();
				
				if(obj!=null && obj instanceof ITEM_ICON_TYPE)
				{
					switch((ITEM_ICON_TYPE)obj)
					{
						case DEFAULT:
							item.setImageDrawable(selected);
							break;
						default:
							break;
					}
				}
				
				item.setAlpha(ITEM_ALPHA_SELECTED);
			}
			catch(ClassCastException e)
			{
				
			}
		}
		catch(Exception e)
		{
			Log.e("ViewFlingerScroller: Unexpected exception caught in selectChild()");
			e.printStackTrace();
		}
	}
	
	/**
	 * Mirrors selectChild: DEFAULT icons go back to the unselected drawable and the alpha returns
	 * to 96.
	 */
	private void deselectChild(int whichItem)
	{
		try
		{
			try
			{
				ImageView item = (ImageView)getChildAt(whichItem);
				
				Object obj = item.getTag();
				
				if(obj!=null && obj instanceof ITEM_ICON_TYPE)
				{
					switch((ITEM_ICON_TYPE)obj)
					{
						case DEFAULT:
							item.setImageDrawable(unselected);
							break;
						default:
							break;
					}
				}
				
				item.setAlpha(ITEM_ALPHA_UNSELECTED);
			}
			catch(ClassCastException e)
			{
				
			}
		}
		catch(Exception e)
		{
			Log.e("ViewFlingerScroller: Unexpected exception caught in deselectChild()");
			e.printStackTrace();
		}
	}
	
	/**
	 * selectedIndex is left unchanged, so after a removal it counts positions among the shifted
	 * remaining icons.
	 */
	public void removeItem(int whichItem)
	{
		try
		{
			removeView(getChildAt(whichItem));
		}
		catch(Exception e)
		{
			Log.e("ViewFlingerScroller: Unexpected exception caught in removeItem()");
			e.printStackTrace();
		}
	}
}
