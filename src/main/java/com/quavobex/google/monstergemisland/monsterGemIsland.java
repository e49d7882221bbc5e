/*
 * Game activity that loads the native "game" library once, then dims or hides the system bars on
 * creation and reapplies that two seconds after they become visible again, before calling the base
 * class UI setup.
 */
package com.quavobex.google.monstergemisland;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import galnofen.GalnofenCocosActivity;

public class monsterGemIsland extends GalnofenCocosActivity {
	
	static {
        // Runs once when the class is loaded, before any instance exists.
        System.loadLibrary("game");
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    // The visibility listener API needs Honeycomb (API 11), so older devices skip the bar
	    // handling entirely.
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    	View decorView = getWindow().getDecorView();
		    applyVisibility(decorView);
		    decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
		          @Override
		          public void onSystemUiVisibilityChange(int visibility) {
		              // Reacts only when the bars became fully visible; other flag changes are
		              // left alone.
		              if(visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
		                  new Handler().postDelayed(new Runnable() {
		                      @Override
		                      public void run() {
		                          applyVisibility(getWindow().getDecorView());
		                      }
		                  }, 2000);
		              }
		          }
		      });
	    }
	    super.initUI();
	}
	
	@SuppressLint("NewApi")
    private void applyVisibility(View view) {
	    // Each setSystemUiVisibility call replaces the flags, so only the last call counts:
	    // STATUS_BAR_HIDDEN below API 14, SYSTEM_UI_FLAG_LOW_PROFILE from API 14 on.
	    view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
	    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	    {
	    	view.setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
	    }
	    else
	    {
		    view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
	    }
	}

}
