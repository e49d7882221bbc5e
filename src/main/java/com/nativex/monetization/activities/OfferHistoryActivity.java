/*
 * onCreate shows a progress bar in the list and asks the server for the history. The callback's
 * string only signals success: when it is not null, the history is read from
 * MonetizationSharedDataManager. showHistory then replaces the progress bar with one themed row
 * per entry, or with a message. onDestroy clears list, which is how a late answer is dropped, and
 * reports the offer wall action complete.
 */
package com.nativex.monetization.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nativex.common.OnTaskCompletedListener;
import com.nativex.monetization.business.DeviceHistoryResponseData;
import com.nativex.monetization.business.GetOfferHistoryResponseData;
import com.nativex.monetization.communication.ServerRequestManager;
import com.nativex.monetization.custom.views.CustomProgressBar;
import com.nativex.monetization.dialogs.custom.OfferLayout;
import com.nativex.monetization.enums.SDKResult;
import com.nativex.monetization.manager.DensityManager;
import com.nativex.monetization.manager.MonetizationSharedDataManager;
import com.nativex.monetization.manager.SDKResultManager;
import com.nativex.monetization.theme.ThemeElementTypes;
import com.nativex.monetization.theme.ThemeManager;

import java.text.DateFormat;
import java.util.Date;

/**
 * The offers the user took, newest last, each with the date of the click and its status.
 */
public class OfferHistoryActivity extends Activity {
	/**
	 * Fixed ID, since the list is made in code.
	 */
	public static final int ID_LIST = 9881;

	private LinearLayout list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SDKResultManager.setHistoryOpen(true);
		super.onCreate(savedInstanceState);
		MonetizationSharedDataManager.checkTheme();
		list = new LinearLayout(this);
		list.setId(ID_LIST);
		list.setOrientation(LinearLayout.VERTICAL);
		ThemeManager.setViewBackground(list, ThemeElementTypes.OFFERWALL_OFFERLIST_BACKGROUND);
		list.addView(new CustomProgressBar(this));
		ScrollView scroll = new ScrollView(this);
		scroll.addView(list);
		setContentView(scroll);
		ServerRequestManager.getInstance().getHistory(this, new OnTaskCompletedListener() {
			@Override
			public void onTaskCompleted(String result) {
				showHistory(result != null ? MonetizationSharedDataManager.getHistory() : null);
			}
		});
	}

	private void showHistory(DeviceHistoryResponseData history) {
		if (list == null) {
			return;
		}
		list.removeAllViews();
		// A null history means the request failed, while a null or empty entry list means nothing
		// was taken; either way a single line of text replaces the rows.
		if (history == null || history.getOfferHistories() == null || history.getOfferHistories().isEmpty()) {
			TextView empty = new TextView(this);
			empty.setText(history == null ? "The history could not be loaded." : "No offers taken yet.");
			empty.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_TITLE_TEXT_COLOR));
			list.addView(empty);
			return;
		}
		// 4 dp in pixels, set as the margin on every side of each row.
		int margin = DensityManager.getDIP(this, 4);
		for (GetOfferHistoryResponseData entry : history.getOfferHistories()) {
			OfferLayout row = new OfferLayout(this);
			row.setOfferName(entry.getDisplayName());
			// The description is the formatted click date, then two spaces, then the display
			// status, or the status's string form when that is null; an unreadable date leaves it
			// starting with the two spaces.
			row.setOfferDescription(clickDate(entry.getClickDate()) + "  " + (entry.getDisplayStatus() != null ? entry.getDisplayStatus() : entry.getStatus()));
			row.setOfferNameTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_OFFERLIST_OFFER_NAME_TEXT_COLOR));
			row.setOfferDescriptionTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_OFFERLIST_OFFER_DESCRIPTION_TEXT_COLOR));
			ThemeManager.setViewBackground(row, ThemeElementTypes.OFFERWALL_OFFERLIST_OFFER_BACKGROUND);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(margin, margin, margin, margin);
			list.addView(row, params);
		}
	}

	/**
	 * @param date the server's "/Date(milliseconds)/"
	 */
	private static String clickDate(String date) {
		// Every non-digit is stripped and the rest is read as milliseconds since the epoch, so
		// "/Date(1500)/" becomes 1500. A null date, or one with no digits, throws, and an empty
		// string is returned.
		try {
			return DateFormat.getDateTimeInstance().format(new Date(Long.parseLong(date.replaceAll("[^0-9]", ""))));
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	protected void onDestroy() {
		list = null;
		SDKResultManager.actionCompleteStandardDelay(SDKResult.ACTION_TYPE_OFFERWALL, true);
		super.onDestroy();
		SDKResultManager.setHistoryOpen(false);
	}
}
