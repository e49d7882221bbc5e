/*
 * Shows one LinearProgressBar as the whole screen and exposes it through the public progress
 * field.
 */
package com.test;

import android.app.Activity;
import android.os.Bundle;

import com.nativex.monetization.custom.views.LinearProgressBar;

public class LinearProgressBarActivity extends Activity
{
	public LinearProgressBar progress = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		progress = new LinearProgressBar(this);
		this.setContentView(progress);
	}

}
