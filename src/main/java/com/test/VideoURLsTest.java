/*
 * Lists test video streams and plays the one tapped through the SDK's complex video offer
 * activity. onCreate builds a full-screen list, fills it through setData and sets it as content.
 * Each row is a URLNamePair, and the row's tag carries its resolved URL. Tapping a row reads that
 * tag back and launches playback; rows built with a null URL act as group separators and do
 * nothing when tapped.
 */
package com.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nativex.common.Log;
import com.nativex.monetization.enums.SDKResult;
import com.nativex.monetization.manager.ActivityManager;

import java.util.ArrayList;

public class VideoURLsTest extends Activity {

	/**
	 * Assigned in onCreate before setData runs, which relies on it being non-null.
	 */
	CustomArrayAdapter adapter = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		RelativeLayout layout = new RelativeLayout(this);
		ListView list = new ListView(this);
		
		adapter = new CustomArrayAdapter(new ArrayList<URLNamePair>());
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		
		list.setLayoutParams(params);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				if (view instanceof TextView){
					// getView set this tag to the pair's resolved URL; separators carry null and
					// are skipped.
					String url= (String) ((TextView)view).getTag();
					if (url != null){
						Log.d("VideoURLsTest: " + url);
						// Besides the URL, the launch passes fixed values: null, the string 434,
						// 1000 and the default action type.
						new ActivityManager().startComplexVideoOfferActivity(VideoURLsTest.this, url, null, "434", 1000, SDKResult.ACTION_TYPE_DEFAULT);
					}
				}
			}
		});
		layout.addView(list);
		setData();
		
		setContentView(layout);
		
	}
	
	
	private class CustomArrayAdapter extends ArrayAdapter<URLNamePair>{
		private ArrayList<URLNamePair> items = null;
		
		public CustomArrayAdapter(ArrayList<URLNamePair> items) {
			super(VideoURLsTest.this, android.R.layout.simple_list_item_1, items);
			// This is the same list handed to ArrayAdapter, so entries appended through add() are
			// read here by position.
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView row = null;
			// Every row this adapter makes is a TextView, so a recycled view can be cast directly.
			if (convertView == null){
				row = new TextView(getContext());
			}else{
				row = (TextView) convertView;
			}
			
			URLNamePair item = items.get(position);
			
			// Separator rows get 25 pixels of top and bottom padding against 15 for playable rows,
			// and show empty text because their name is null.
			if (item.url == null){
				row.setPadding(0, 25,0, 25);
			}else{
				row.setPadding(0, 15,0, 15);
			}
			
			row.setText(item.name);
			row.setTag(item.url);
			
			return row;
		}
	}
	
	
	private class URLNamePair{
		private static final String host = "http://videos.example/";
		private String url;
		private String name;
		
		/**
		 * A null URL stays null and marks a separator; a value starting with "http" is kept as is;
		 * anything else is appended to host. Example: "prometheus-trl-320p_aac.mp4" becomes host
		 * followed by that file name.
		 */
		public URLNamePair(String urlItem, String name){
			
			if (urlItem == null){
				url = null;
			}else if (urlItem.startsWith("http")){
				this.url = urlItem;
			}else{
				this.url = host + urlItem;
			}
			
			this.name = name;
		}
	}
	
	/**
	 * Appends four resolution groups of five bitrate variants, each followed by a separator, then
	 * two absolute URLs and one relative file name that resolves against host.
	 */
	private void setData(){
		adapter.add(new URLNamePair("prometheus-trl-320p_aac.mp4", "320p 500k AAC"));
		adapter.add(new URLNamePair("prometheus-tlr1_320p_768k_aac.mp4", "320p 768k AAC"));
		adapter.add(new URLNamePair("prometheus-tlr1_320p_1M_aac.mp4", "320p 1M AAC"));
		adapter.add(new URLNamePair("prometheus-tlr1_320p_2M_aac.mp4", "320p 2M AAC"));
		adapter.add(new URLNamePair("prometheus-tlr1_320p_4M_aac.mp4", "320p 4M AAC"));
		
		adapter.add(new URLNamePair(null, null));
		
		adapter.add(new URLNamePair("prometheus-tlr1_WVGA_500k_aac.mp4", "WVGA 500k AAC"));
		adapter.add(new URLNamePair("prometheus-tlr1_WVGA_768k_aac.mp4", "WVGA 768k AAC"));
		adapter.add(new URLNamePair("prometheus-tlr1_WVGA_1M_aac.mp4", "WVGA 1M AAC"));
		adapter.add(new URLNamePair("prometheus-tlr1_WVGA_2M_aac.mp4", "WVGA 2M AAC"));
		adapter.add(new URLNamePair("prometheus-tlr1_WVGA_4M_aac.mp4", "WVGA 4M AAC"));
		
		adapter.add(new URLNamePair(null, null));
		
		adapter.add(new URLNamePair("prometheus-tlr1_1024x600_500k_aac.mp4", "1024x600 500k AAC"));
		adapter.add(new URLNamePair("prometheus-tlr1_1024x600_768k_aac.mp4", "1024x600 768k AAC"));
		adapter.add(new URLNamePair("prometheus-tlr1_1024x600_1M_aac.mp4", "1024x600 1M AAC"));
		adapter.add(new URLNamePair("prometheus-tlr1_1024x600_2M_aac.mp4", "1024x600 2M AAC"));
		adapter.add(new URLNamePair("prometheus-tlr1_1024x600_4M_aac.mp4", "1024x600 4m AAC"));
		
		adapter.add(new URLNamePair(null, null));
		
		adapter.add(new URLNamePair("prometheus-tlr1_720p_500k_aac.mp4", "720p 500k AAC"));
		adapter.add(new URLNamePair("prometheus-tlr1_720p_768k_aac.mp4", "720p 768k AAC"));
		adapter.add(new URLNamePair("prometheus-tlr1_720p_1Mbps_aac.mp4", "720p 1M AAC"));
		adapter.add(new URLNamePair("prometheus-tlr1_720p_aac.mp4", "720p 2M AAC"));
		adapter.add(new URLNamePair("prometheus-tlr1_720p_4M_aac.mp4", "720p 4M AAC"));
		
		adapter.add(new URLNamePair(null, null));
		
		adapter.add(new URLNamePair("http://screens.example/Prince+of+Persia.3gp", "Hit bg Prince of Persia"));
		adapter.add(new URLNamePair("http://screens.example/BigBuck.mp4", "Hit bg Dark Knight"));
		
		adapter.add(new URLNamePair("Super-Stickman-Golf-Android-Trailer[www.savevid.com].mp4", "Super Stickman Golf"));
		
		
	}
	
}
