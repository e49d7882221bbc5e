/*
 * Test screen for advertiser calls: buttons read values from edit boxes and send app-run,
 * action-taken or purchase-tracking requests. onCreate binds views to listeners, onResume and
 * onPause open and close a session around each visible period, and since this activity is passed
 * as the listener to each AdvertiserSDK it builds, onActionComplete logs the outcome of app-run
 * and action-taken requests.
 */
package com.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.nativex.advertiser.AdvertiserListener;
import com.nativex.advertiser.AdvertiserSDK;
import com.nativex.common.Log;
import com.nativex.common.billingtracking.BillingCallback;
import com.nativex.monetization.manager.SessionManager;
import com.nativex.monetization.util.Utilities;
import com.quavobex.google.monstergemisland.R;

public class AdvertiserActionsActivity extends Activity implements AdvertiserListener
{
	private Button appWasRun = null;
	private Button actionTaken = null;
	private Button trackPurchase = null;
	private EditText appId = null;
	private EditText storeProductId = null;
	private EditText storeTransactionId = null;
	private EditText actionId = null;
	private EditText costPerItem = null;
	private EditText currencyLocale = null;
	private EditText quantity = null;
	private EditText productTitle = null;

	/**
	 * Reads every purchase field on click; a bad price or quantity becomes 0 instead of stopping
	 * the purchase report.
	 */
	private View.OnClickListener onTrackPurchase = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			try
			{
				String bid = storeProductId.getText().toString();
				String oid = storeTransactionId.getText().toString();
				// Wraps epoch milliseconds as /Date(ms)/, e.g. 1000 gives "/Date(1000)/".
				String purchaseTime = "/Date(" + Utilities.getDateTimeUtcAsString() + ")/";
				float price = stringToFloat(costPerItem.getText().toString());
				String cc = currencyLocale.getText().toString();
				int quant = stringToInteger(quantity.getText().toString());
				String productTitleStr = productTitle.getText().toString();

				BillingCallback.trackPurchase(bid, oid, purchaseTime, price, cc, quant, productTitleStr);

			}
			catch (Exception ex)
			{
				Log.e("AdvertiserActionsActivity: Unexpected exception caught in onTrackPurchase listener.", ex);
			}
		}

		// Any parse failure, such as empty text or "2.5", is logged and yields 0.
		private Integer stringToInteger(String text)
		{
			Integer quant;
			try
			{
				quant = Integer.parseInt(text);
			}
			catch(Exception ex)
			{
				quant = 0;
				Log.e("AdvertiserActionsActivity: Caught unexpected exception in stringToInteger()", ex);
			}
			return quant;
		}

		// Unparseable text is logged and yields 0f; the Float is unboxed into the float price.
		private Float stringToFloat(String text)
		{
			Float price;
			try
			{
				price = Float.parseFloat(text);
			}
			catch(Exception ex)
			{
				price = 0f;
				Log.e("AdvertiserActionsActivity: Caught unexpected exception in stringToFloat()", ex);
			}
			return price;
		}
	};

	/**
	 * Each click starts a new thread so the click handler returns at once; the thread field only
	 * ever holds the latest one.
	 */
	private View.OnClickListener onAppWasRun = new View.OnClickListener()
	{
		Thread thread;
		Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					if (appId != null)
					{
						// Non-numeric text throws NumberFormatException, which the catch below
						// logs, so no request is sent.
						int parsedAppId = Integer.parseInt(appId.getText().toString());
						// This activity is both context and listener, so onActionComplete receives
						// the result.
						new AdvertiserSDK(AdvertiserActionsActivity.this, true, AdvertiserActionsActivity.this).appWasRun(parsedAppId);
						Log.d("AdvertiserActionsActivity: Running AppWasRun request with AppId " + parsedAppId);
					}
					else
					{
						Log.d("AdvertiserActionsActivity: Cannot find AppId editbox");
					}
				}
				catch (Exception ex)
				{
					Log.e("AdvertiserActionsActivity: Unexpected exception caught in onAppWasRun listener.", ex);
				}
			}
		};

		@Override
		public void onClick(View v)
		{
			thread = new Thread(runnable);
			thread.start();
		}
	};

	/**
	 * Unlike onAppWasRun, this request is started on the UI thread.
	 */
	private View.OnClickListener onActionTaken = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			try
			{
				if (actionId != null)
				{
					// Non-numeric or empty text throws here and is logged, skipping the request.
					int actionTakenId = Integer.parseInt(actionId.getText().toString());
					new AdvertiserSDK(AdvertiserActionsActivity.this, true, AdvertiserActionsActivity.this).actionTaken(actionTakenId);
					Log.d("AdvertiserActionsActivity: Running ActionTaken request with ActionId " + actionTakenId);
				}
				else
				{
					Log.d("AdvertiserActionsActivity: Cannot find ActionTaken editbox");
				}
			}
			catch (Exception ex)
			{
				Log.e("AdvertiserActionsActivity: Unexpected exception caught in onActionTaken listener.", ex);
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.com_facebook_friendpickerfragment);
		// The layout must contain views with these ids or the casts and listener calls below fail.
		appWasRun = (Button) findViewById(R.id.com_facebook_loginview_log_out_button);
		actionTaken = (Button) findViewById(R.id.com_facebook_loginview_log_out_action);
		appId = (EditText) findViewById(R.id.com_facebook_loginview_log_in_button);
		actionId = (EditText) findViewById(R.id.com_facebook_loginview_cancel_action);
		trackPurchase = (Button) findViewById(R.id.com_facebook_requesterror_relogin);
		storeProductId = (EditText) findViewById(R.id.com_facebook_usersettingsfragment_logged_in);
		storeTransactionId = (EditText) findViewById(R.id.com_facebook_placepicker_subtitle_format);
		costPerItem = (EditText) findViewById(R.id.com_facebook_placepicker_subtitle_were_here_only_format);
		currencyLocale = (EditText) findViewById(R.id.com_facebook_choose_friends);
		quantity = (EditText) findViewById(R.id.com_facebook_loading);
		productTitle = (EditText) findViewById(R.id.com_facebook_internet_permission_error_message);

		appWasRun.setOnClickListener(onAppWasRun);
		actionTaken.setOnClickListener(onActionTaken);
		trackPurchase.setOnClickListener(onTrackPurchase);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Opened on every resume and closed in onPause, so each resume/pause pair brackets one
		// session.
		SessionManager.createSession();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		SessionManager.endSession();
	}

	@Override
	public void onActionComplete(Boolean success)
	{
		Log.i("W3iAdvertiser: Action " + (success ? "successful." : "failed."));
	}
}
