/*
 * Stand-in for the AppDriver SDK (net.adways.appdriver.sdk), outside code the project cannot
 * carry. The promotion screen that AppDriverFactory names: it shows the promotion view for the
 * MEDIA_ID, IDENTIFIER and PROMOTION_ID extras and closes with its button (or back), which
 * returns to the app. Declared in the manifest.
 */
package net.adways.appdriver.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class AppDriverPromotionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppDriverPromotionLayout layout = new AppDriverPromotionLayout(this);
		int promotionId = getIntent().getIntExtra("PROMOTION_ID", 0);
		if (promotionId > 0) {
			layout.setPromotionId(promotionId);
		}
		layout.showPromotionView(getIntent().getIntExtra("MEDIA_ID", 0), getIntent().getStringExtra("IDENTIFIER"));
		Button close = new Button(this);
		close.setText("Close");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
		layout.addView(close);
		setContentView(layout);
	}
}
