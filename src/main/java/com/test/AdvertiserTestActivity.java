/*
 * Small advertiser test screen: one AdvertiserSDK built in onCreate serves two buttons that report
 * an app run for app id 5010 and an action taken, and a third button opens a custom dialog that
 * onDestroy dismisses.
 */
package com.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.nativex.advertiser.AdvertiserSDK;
import com.nativex.common.Log;
import com.nativex.monetization.dialogs.custom.CTADialog;
import com.quavobex.google.monstergemisland.R;

public class AdvertiserTestActivity extends Activity
{
	AdvertiserSDK advertiser = null;
	Button appWasRun = null;
	Button actionTaken = null;
	Button showDialog = null;
	int appId = 5010;
	int actionId;
	CTADialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		advertiser = new AdvertiserSDK(this);
		setContentView(R.layout.com_facebook_login_activity_layout);
		
		// Turns logging on before the handlers below write their log lines.
		Log.enableLogging(true);
		// The layout must hold buttons with these ids.
		appWasRun = (Button)this.findViewById(R.id.com_facebook_requesterror_password_changed);
		actionTaken = (Button)this.findViewById(R.id.com_facebook_requesterror_reconnect);
		showDialog = (Button)this.findViewById(R.id.com_facebook_requesterror_permissions);
		
		appWasRun.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				Log.d("AppWasRun button clicked");
				advertiser.appWasRun(appId);
			}
		});
		
		actionTaken.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				advertiser.actionTaken(actionId);
			}
		});
		
		showDialog.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// Each click replaces the field, so onDestroy dismisses only the newest dialog.
				dialog = new CTADialog(AdvertiserTestActivity.this);
				dialog.setTitle("Custom Alert Dialog");
				dialog.show();
			}
		});
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stays null until the dialog button has been clicked at least once.
		if (dialog != null){
			dialog.dismiss();
		}
	}
}
