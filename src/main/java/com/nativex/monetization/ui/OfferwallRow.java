/*
 * Lays out one offer-wall row by hand: the constructor builds an icon and three text views,
 * setOfferData fills them, onMeasure sizes them, onLayout places them and onDraw draws a divider
 * at the left edge of the reward box. onMeasure sizes the icon as a square from the row height,
 * then the reward box, and gives the name and message whatever width is left. Two static fields
 * are shared by every row: the divider paint and a minimum reward-box width that each row's
 * measure honours. getRewardBoxWidth reports the width a row last measured, so a caller can
 * compare rows and set that shared minimum.
 */
package com.nativex.monetization.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nativex.monetization.business.OfferBasic;
import com.nativex.monetization.business.VirtualCurrency;
import com.nativex.monetization.custom.views.CustomImageView;
import com.nativex.monetization.manager.DensityManager;
import com.nativex.monetization.manager.SelectedCurrencyManager;
import com.nativex.monetization.theme.ThemeElementTypes;
import com.nativex.monetization.theme.ThemeManager;

import java.util.List;

/**
 * One offer of the offer wall: its icon, its name over what the user must do, and a box at the
 * right with the reward. The list makes every row's reward box as wide as the widest one.
 */
public class OfferwallRow extends ViewGroup {
	/**
	 * Fixed ids let the children be found with findViewById on a row.
	 */
	public static final int ID_ICON = 6541;
	public static final int ID_NAME = 6542;
	public static final int ID_MESSAGE = 6543;
	public static final int ID_REWARD = 6544;

	/**
	 * Shared by all rows; while it is null, onDraw draws no divider.
	 */
	private static Paint gridlinePaint = null;
	/**
	 * Lower bound in pixels for every row's reward box; 0 lets each box take its own width.
	 */
	private static int rewardBoxMaxWidth = 0;

	private final DeviceScreenSize screenSize;
	private CustomImageView icon;
	private TextView name;
	private TextView message;
	private TextView reward;
	private OfferBasic offer;
	/**
	 * Width computed by the last onMeasure; 0 before the first measure or after
	 * resetRewardBoxWidth.
	 */
	private int rewardBoxWidth = 0;
	/**
	 * 6 dp in pixels, used left of the icon, between icon and text, between text and reward box,
	 * and on each side inside the reward box.
	 */
	private final int padding;

	public OfferwallRow(Context context, DeviceScreenSize screenSize) {
		super(context);
		this.screenSize = screenSize;
		padding = DensityManager.getDIP(context, 6);
		// A ViewGroup skips onDraw by default, so without this the divider would never be drawn.
		setWillNotDraw(false);
		icon = new CustomImageView(context);
		icon.setId(ID_ICON);
		name = text(ID_NAME, ThemeElementTypes.OFFERWALL_OFFERLIST_OFFER_NAME_TEXT_COLOR, 16);
		name.setTypeface(Typeface.DEFAULT_BOLD);
		message = text(ID_MESSAGE, ThemeElementTypes.OFFERWALL_OFFERLIST_OFFER_DESCRIPTION_TEXT_COLOR, 13);
		message.setMaxLines(2);
		reward = text(ID_REWARD, ThemeElementTypes.OFFERWALL_OFFERLIST_REWARD_TEXT_COLOR, 15);
		reward.setTypeface(Typeface.DEFAULT_BOLD);
		reward.setGravity(Gravity.CENTER);
		addView(icon);
		addView(name);
		addView(message);
		addView(reward);
	}

	private TextView text(int id, ThemeElementTypes color, int size) {
		TextView view = new TextView(getContext());
		view.setId(id);
		view.setTextColor(ThemeManager.getColor(color));
		// Small screens get smaller text.
		view.setTextSize(screenSize != null && screenSize.getScreenSize() == DeviceScreenSize.SCREEN_SIZE.SMALL ? size - 2 : size);
		view.setEllipsize(TextUtils.TruncateAt.END);
		return view;
	}

	public static void setGridlinePaint(Paint paint) {
		gridlinePaint = paint;
	}

	public static void setRewardBoxMaxWidth(int width) {
		rewardBoxMaxWidth = width;
	}

	/**
	 * Shows the offer, with its reward in the currency the user chose.
	 */
	public void setOfferData(OfferBasic offer) {
		this.offer = offer;
		name.setText(offer.getDisplayName());
		message.setText(offer.getShortConversionActionMessage());
		String currency = "";
		List<VirtualCurrency> currencies = offer.getPublisherCurrencies();
		if (currencies != null && !currencies.isEmpty()) {
			int index = SelectedCurrencyManager.getInstance().getSelectedCurrencyIndex();
			// An index past the end of this offer's list falls back to the first currency: index 3
			// with two currencies uses currencies.get(0).
			currency = " " + currencies.get(index < currencies.size() ? index : 0).getDisplayName();
		}
		// With no currencies the reward shows only the payout amount.
		reward.setText(offer.getPayoutAmount() + currency);
		icon.setImageFromInternet(offer.getSmallIconUrl(), null);
	}

	public OfferBasic getOffer() {
		return offer;
	}

	public void resetRewardBoxWidth() {
		rewardBoxWidth = 0;
	}

	public int getRewardBoxWidth() {
		return rewardBoxWidth;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Example: a 60 px row with 6 px padding gets a 48 px square icon; the max keeps the size
		// from going negative on very short rows.
		int iconSize = Math.max(height - 2 * padding, 0);
		icon.measure(MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY));
		// The reward box takes its own width, at most a third of the row, unless the list asks
		// for a wider one.
		reward.measure(MeasureSpec.makeMeasureSpec(width / 3, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		// Example: reward text 40 px wide plus 12 px padding gives 52; if the shared minimum is
		// 70, the box is 70 wide.
		rewardBoxWidth = Math.max(reward.getMeasuredWidth() + 2 * padding, rewardBoxMaxWidth);
		// Measured again at the final width so the centred text spans the whole box.
		reward.measure(MeasureSpec.makeMeasureSpec(rewardBoxWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		// Example: a 480 px row with a 48 px icon, a 70 px box and 18 px of padding leaves 344 px
		// for the name and message.
		int textWidth = Math.max(width - iconSize - rewardBoxWidth - 3 * padding, 0);
		name.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
		// The message may only use the height the name leaves, so the two together fit in the row.
		message.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(Math.max(height - name.getMeasuredHeight(), 0), MeasureSpec.AT_MOST));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		int iconTop = (height - icon.getMeasuredHeight()) / 2;
		icon.layout(padding, iconTop, padding + icon.getMeasuredWidth(), iconTop + icon.getMeasuredHeight());
		int textLeft = icon.getRight() + padding;
		// The name and message are centred vertically as one block, with the message directly
		// under the name.
		int textTop = (height - name.getMeasuredHeight() - message.getMeasuredHeight()) / 2;
		name.layout(textLeft, textTop, textLeft + name.getMeasuredWidth(), textTop + name.getMeasuredHeight());
		message.layout(textLeft, name.getBottom(), textLeft + message.getMeasuredWidth(), name.getBottom() + message.getMeasuredHeight());
		// The reward box fills the full height against the right edge, in coordinates relative to
		// this view.
		reward.layout(r - l - reward.getMeasuredWidth(), 0, r - l, height);
	}

	/**
	 * Separates the reward box from the offer with a line of the grid's colour.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (gridlinePaint != null) {
			// The divider runs from padding to height minus padding, so it stops short of both the
			// top and the bottom of the row.
			canvas.drawLine(reward.getLeft(), padding, reward.getLeft(), getHeight() - padding, gridlinePaint);
		}
	}

	/**
	 * Drops the click listener, the icon image and the offer that a removed or reused row would
	 * otherwise keep.
	 */
	public void release() {
		setOnClickListener(null);
		icon.setImageDrawable(null);
		offer = null;
	}
}
