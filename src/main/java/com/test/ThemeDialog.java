/*
 * Shows a grid of two images and switches the SDK's visual theme to the one picked. The adapter
 * supplies drawable resource ids as items, and the grid draws each one as an image. The click
 * handler maps the clicked id back to a theme, applies it and closes the dialog.
 */
package com.test;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.facebook.android.R;
import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.manager.DensityManager;
import com.nativex.monetization.theme.DarkTheme;
import com.nativex.monetization.theme.OriginalTheme;

import java.util.ArrayList;
import java.util.List;

public class ThemeDialog extends Dialog {

	public ThemeDialog(Context context, int theme) {
		super(context, theme);
		init();
	}

	public ThemeDialog(Context context) {		
		super(context);
		init();
	}

	
	/**
	 * Both constructors call this, so either way the layout, title, grid adapter and click handler
	 * are in place before the dialog is shown.
	 */
	private void init() {
		setContentView(R.layout.com_facebook_picker_checkbox);
		setTitle("Select SDK Theme");
		GridView grid = (GridView) findViewById(R.id.prefs_list_view);
		
		ThemesAdapter adapter = new ThemesAdapter();
		grid.setAdapter(adapter);
		
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition returns the adapter's Integer for the row, the drawable
				// resource id, which the switch below compares against the same two ids the
				// adapter holds.
				int resource = (Integer)parent.getItemAtPosition(position);
				switch (resource) {
				
				case com.quavobex.google.monstergemisland.R.drawable.close_button_normal:
					MonetizationManager.setTheme(new OriginalTheme());
					dismiss();
					break;
				case com.mopub.mobileads.R.drawable.close:
					MonetizationManager.setTheme(new DarkTheme());
					dismiss();
					break;

				// An id that matches neither theme leaves the theme unchanged and the dialog open.
				default:
					break;
				}
				
			}
		});
		
	}

	
	
	
	private class ThemesAdapter extends BaseAdapter{
		
		/**
		 * Holds the drawable ids in grid order: position 0 selects the original theme and position
		 * 1 the dark theme.
		 */
		private List<Integer> drawables;
		
		public ThemesAdapter(){
			drawables = new ArrayList<Integer>();
			drawables.add(com.quavobex.google.monstergemisland.R.drawable.close_button_normal);
			drawables.add(com.mopub.mobileads.R.drawable.close);
		}
		
		@Override
		public int getCount() {
			return drawables.size();
		}

		@Override
		public Object getItem(int position) {
			return drawables.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			int resourceID = drawables.get(position);
			ImageView item = null;
			
			// A recycled view is reused only if it is an ImageView; otherwise a new one is made at
			// 120 by 200 density-independent pixels, converted to pixels for the device.
			if (convertView != null && (convertView instanceof ImageView)){
				item = (ImageView) convertView;
			}else{
				item = new ImageView(getContext());
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(DensityManager.getDIP(getContext(), 120),DensityManager.getDIP(getContext(), 200));
				item.setLayoutParams(params );
			}
			item.setImageResource(resourceID);
			
			item.setTag(resourceID);
			return item;
		}

	}
}
