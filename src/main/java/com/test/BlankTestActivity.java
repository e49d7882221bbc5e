/*
 * Shows an empty LinearLayout as the whole screen and gives it the fixed id 32424, published as
 * ID_LAYOUT.
 */
package com.test;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

public class BlankTestActivity extends Activity
{

	private LinearLayout layout;
	public static final int ID_LAYOUT = 32424;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		this.layout = new LinearLayout(this);
		this.setContentView(layout);
		this.layout.setId(ID_LAYOUT);		
	}
}
