/*
 * Stand-in for Facebook's SDK (sign-in, Graph API, dialogs), outside code the project cannot
 * carry. The sign-in and dialog screen. Sign-in (started by Session.open) lists the
 * permissions asked for; OK answers an access token and those permissions. A dialog (started
 * by showDialog) shows its action and parameters; OK answers with the parameters it was given.
 * Cancel (or back) answers RESULT_CANCELED. Declared in the manifest.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.UUID;

public class FacebookActivity extends Activity {

	public static final String EXTRA_PERMISSIONS = "permissions";
	public static final String EXTRA_PUBLISH = "publish";
	public static final String EXTRA_ACCESS_TOKEN = "access_token";
	static final String EXTRA_ACTION = "action";
	static final String EXTRA_PARAMS = "params";

	public static void showDialog(Activity activity, int requestCode, String action, Bundle params) {
		Intent intent = new Intent(activity, FacebookActivity.class);
		intent.putExtra(EXTRA_ACTION, action);
		intent.putExtra(EXTRA_PARAMS, params == null ? new Bundle() : params);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		final String action = intent.getStringExtra(EXTRA_ACTION);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(this);
		text.setText(action == null
				? "Log in to Facebook" + (intent.getBooleanExtra(EXTRA_PUBLISH, false) ? " to publish" : "") + ", allowing " + intent.getStringArrayListExtra(EXTRA_PERMISSIONS)
				: "Facebook " + action + ": " + intent.getBundleExtra(EXTRA_PARAMS));
		layout.addView(text);
		Button ok = new Button(this);
		ok.setId(android.R.id.button1);
		ok.setText("OK");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent answer = new Intent();
				if (action == null) {
					answer.putExtra(EXTRA_ACCESS_TOKEN, UUID.randomUUID().toString());
					answer.putStringArrayListExtra(EXTRA_PERMISSIONS, intent.getStringArrayListExtra(EXTRA_PERMISSIONS));
				} else {
					answer.putExtras(intent.getBundleExtra(EXTRA_PARAMS));
				}
				setResult(RESULT_OK, answer);
				finish();
			}
		});
		layout.addView(ok);
		Button cancel = new Button(this);
		cancel.setId(android.R.id.button2);
		cancel.setText("Cancel");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		layout.addView(cancel);
		setContentView(layout);
	}
}
