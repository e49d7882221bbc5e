/*
 * Shows the SDK's complex video player full screen, sized from the device screen size read when
 * the activity is created.
 */
package com.test;

import android.app.Activity;
import android.os.Bundle;

import com.nativex.monetization.custom.views.ComplexVideoPlayerLayout;
import com.nativex.monetization.manager.DensityManager;
import com.nativex.monetization.ui.DeviceScreenSize;

public class VideoViewActivity extends Activity {
    /** Called when the activity is first created. */
	
	public ComplexVideoPlayerLayout videoView = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        
        // The screen size is read first because the player layout's constructor takes it.
        DeviceScreenSize originalScreenSize = DensityManager.getDeviceScreenSize(this);

        videoView = new ComplexVideoPlayerLayout(this, originalScreenSize);
        setContentView(videoView);
     
    }
}
