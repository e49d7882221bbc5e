/*
 * Draws the dialog header as a horizontal row: a switchable text area that takes the width left
 * over, then a fixed-size close button. The text area is a FadingViewSwitcher that holds two
 * children, added in this order: a thanks line, then a reward line made of "You've earned", a
 * quantity and a currency. Callers fill the texts with setPrimaryText and setSecondaryText, and
 * switchText asks the switcher for its next child. The inner classes keep no state beyond their
 * child views. release strips listeners, backgrounds and children and sets the text area to null,
 * after which the text setters and switchText do nothing.
 */
package com.nativex.monetization.dialogs.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nativex.common.Log;
import com.nativex.monetization.custom.views.FadingViewSwitcher;
import com.nativex.monetization.theme.ThemeElementTypes;
import com.nativex.monetization.theme.ThemeManager;

// class is responsible for showing the dialogs button close and title.
public class CTADialogTitle extends LinearLayout {

  /////////////////////////////////////////////////////////////////////////////////////////////////////
  // /// CONSTANTS
  public static final int ID_THANKS_TITLE_TEXT = 6781;
  /**
   * These IDs are set on the child views below so each one has a fixed identifier.
   */
  public static final int ID_REWARD_TITLE_EARNED = 6782;
  public static final int ID_REWARD_TITLE_QUANTITY = 6783;
  public static final int ID_REWARD_TITLE_CURRENCY = 6784;

  public static final int ID_THANKS_TITLE = 6789;
  public static final int ID_REWARD_TITLE = 6780;
  public static final int ID_TITLE = 89585;
  public static final int ID_CLOSE = 1004;

  /**
   * LayoutParams take raw pixels, so the close button is 40 by 40 pixels on any screen density.
   */
  public static final int CLOSE_BUTTON_SIZE = 40;
  /**
   * TextView.setTextSize(float) reads these values as scaled sp units, not pixels.
   */
  private static int EARNED_TEXT_SIZE = 16;
  private static int QUANTITY_TEXT_SIZE = 32;
  private static int CURRENCY_TEXT_SIZE = 18;
  private static int THANKS_TEXT_SIZE = 25;

  /////////////////////////////////////////////////////////////////////////////////////////////////////
  // /// PRIVATE PROPERTIES
  private Title title;
  private Button close;

  /////////////////////////////////////////////////////////////////////////////////////////////////////
  // /// CONSTRUCTOR

  public CTADialogTitle(Context context) {
    super(context);

    // createViews must run first, because the attribute and layout steps dereference title and
    // close.
    init();
    createViews(context);
    setViewAttributes();
    setViewLayoutParams();
  }

  private void init() {
  }

  // / <summary>
  // / Creates views
  // / </summary>
  private void createViews(Context context) {
    // A LinearLayout is horizontal by default, so adding title before close puts the text on the
    // left and the button on the right.
    title = new Title(context);
    close = new Button(context);

    // IDs
    title.setId(ID_TITLE);
    close.setId(ID_CLOSE);

    addView(title);
    addView(close);
  }

  // / <summary>
  // / Setting properties for the views
  // / </summary>
  private void setViewAttributes() {
    // With weightSum 1 and the title's weight set to 1, the title gets all the width left after
    // the close button and its margins.
    setWeightSum(1f);

    /// [ Theme Support ]
    ThemeManager.setViewBackground(close, ThemeElementTypes.VIDEO_ACTION_DIALOG_CLOSE_BUTTON_BACKGROUND);

    // The theme background covers the whole header strip, behind both children.
    ThemeManager.setViewBackground(this, ThemeElementTypes.VIDEO_ACTION_DIALOG_TITLE_BACKGROUND);
  }

  // / <summary>
  // / Setting layout params for views
  // / </summary>
  private void setViewLayoutParams() {
    // The button has 5 pixels of margin at the top and the right and is aligned to the top of the
    // row, not centered like the title.
    LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(CLOSE_BUTTON_SIZE, CLOSE_BUTTON_SIZE);
    closeParams.setMargins(0, 5, 5, 0);
    closeParams.gravity = Gravity.TOP | Gravity.RIGHT;
    close.setLayoutParams(closeParams);

    LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
        LayoutParams.WRAP_CONTENT, 1f);
    // The title has a 10-pixel left margin and 5 pixels above and below, and is centered
    // vertically in the row.
    titleParams.setMargins(10, 5, 0, 5);
    titleParams.gravity = Gravity.CENTER_VERTICAL;

    title.setLayoutParams(titleParams);
  }

  /////////////////////////////////////////////////////////////////////////////////////////////////////
  // /// PUBLIC METHODs

  // / <summary>
  // / Sets on close listener.
  // / </summary>
  public void setOnCloseListener(OnClickListener listener) {
    // The new listener replaces any earlier one on the button, including the dismiss that
    // CTADialog sets by default. Passing null leaves the button with no handler.
    try {
      if (close != null) {
        close.setOnClickListener(listener);
      }
    }
    catch (Exception exc) {
      Log.e("CTADialogTitle: Unexpected exception caught in setOnCloseListener()");
      exc.printStackTrace();
    }
  }

  // / <summary>
  // / Sets the primary title text.
  // / </summary>
  public void setPrimaryText(String title) {
    try {
      if (this.title != null) {
        // After release the title is null, so this call is ignored without an error.
        this.title.setPrimaryText(title);
      }
    }
    catch (Exception exc) {
      Log.e("CTADialogTitle: Unexpected exception caught in setPrimaryText()");
      exc.printStackTrace();
    }

  }

  // / <summary>
  // / Sets the text of the title.
  // / </summary>
  public void setSecondaryText(String quantity, String currency) {
    // Quantity and currency go to separate views. The currency view gets a trailing "!".
    try {
      if (title != null)
        title.setSecondaryText(quantity, currency);
    }
    catch (Exception exc) {
      Log.e("CTADialogTitle: Unexpected exception caught in setSecondaryText()");
      exc.printStackTrace();
    }

  }

  // / <summary>
  // / Show next text in the title.
  // / </summary>
  public void switchText() {
    // Moves the switcher from the thanks line to the reward line, because of the order the
    // children were added in Title.init.
    try {
      if (title != null)
        title.showNext();
    }
    catch (Exception exc) {
      Log.e("CTADialogTitle: Unexpected exception caught in switchText()");
      exc.printStackTrace();
    }
  }

  // / <summary>
  // / Releases resources held by the title.
  // / </summary>
  public void release() {
    // Title and its children are released and set to null. The close button is kept but loses its
    // background and listener. Each step is guarded, so calling release twice is harmless.
    try {
      if (title != null) {
        title.release();
        title = null;
      }

      if (close != null) {
        close.setBackgroundDrawable(null);
        close.setOnClickListener(null);
      }

      setBackgroundDrawable(null);
    }
    catch (Exception exc) {
      Log.d("CTADialogTitle: Caught unexpected exception in release().");
      exc.printStackTrace();
    }
  }

  /////////////////////////////////////////////////////////////////////////////////////////////////////
  // /// INNER CLASSs
  private class Title extends FadingViewSwitcher {

    /**
     * These two fields are the switcher's only children. release sets them to null.
     */
    RewardTitle secondaryTitle;
    ThanksTitle primaryTitle;

    // / <summary>
    // / Constructor
    // / </summary>
    public Title(Context context) {
      // Both constructors go through the same init, so either way the switcher is built with both
      // children.
      super(context);
      init();
    }

    // / <summary>
    // / Constructor
    // / </summary>
    public Title(Context context, AttributeSet attr) {
      super(context, attr);
      init();
    }

    // / <summary>
    // / Initialize properties
    // / </summary>
    private void init() {
      // The thanks line is added before the reward line, which sets the order that showNext steps
      // through.
      primaryTitle = new ThanksTitle(getContext());
      secondaryTitle = new RewardTitle(getContext());

      primaryTitle.setId(ID_THANKS_TITLE);
      secondaryTitle.setId(ID_REWARD_TITLE);

      addView(primaryTitle);
      addView(secondaryTitle);

      // Each child gets its own params object aligned to the bottom, so both lines sit in the same
      // place when the switcher swaps between them.
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
          LayoutParams.WRAP_CONTENT);
      params.gravity = Gravity.BOTTOM;
      primaryTitle.setLayoutParams(params);

      params = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
      params.gravity = Gravity.BOTTOM;
      secondaryTitle.setLayoutParams(params);
    }

    public void setPrimaryText(String text) {
      if (primaryTitle != null) {
        primaryTitle.setText(text);
      }
    }

    // / <summary>
    // / Sets the quantity and currency of the reward title.
    // / </summary>
    public void setSecondaryText(String quantity, String currency) {
      if (secondaryTitle != null) {
        secondaryTitle.setText(quantity, currency);
      }
    }

    // / <summary>
    // / Release resources
    // / </summary>
    public void release() {
      // Each child's views are cleared before the switcher's own children are removed.
      if (primaryTitle != null) {
        primaryTitle.release();
        primaryTitle = null;
      }

      if (secondaryTitle != null) {
        secondaryTitle.release();
        secondaryTitle = null;
      }

      removeAllViews();
    }
  }

  private class ThanksTitle extends LinearLayout {

    private TextView titleText;

    // / <summary>
    // / Constructor
    // / </summary>
    public ThanksTitle(Context context) {
      super(context);
      init();
    }

    // / <summary>
    // / Constructor
    // / </summary>
    public ThanksTitle(Context context, AttributeSet attr) {
      super(context, attr);
      init();
    }

    // / <summary>
    // / Initialize local properties
    // / </summary>
    private void init() {
      // A single TextView fills the width and sits at the bottom of this row.
      titleText = new TextView(getContext());
      addView(titleText);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
          LayoutParams.WRAP_CONTENT);
      params.gravity = Gravity.BOTTOM;
      titleText.setLayoutParams(params);

      titleText.setId(ID_THANKS_TITLE_TEXT);

      /// [ Theme Support ]
      titleText.setTextColor(ThemeManager.getColor(ThemeElementTypes.VIDEO_ACTION_DIALOG_TITLE_CONGRATULATIONS_TEXT_COLOR));

      // setupViews applies the text size and sets the same theme color again.
      setupViews();
    }

    // / <summary>
    // / Sets up properties.
    // / </summary>
    private void setupViews() {
      // 25 sp, the largest text in the header apart from the reward quantity.
      titleText.setTextSize(THANKS_TEXT_SIZE);

      /// [ Theme Support ]
      titleText.setTextColor(ThemeManager.getColor(ThemeElementTypes.VIDEO_ACTION_DIALOG_TITLE_CONGRATULATIONS_TEXT_COLOR));
    }

    // / <summary>
    // / Set title text
    // / </summary>
    private void setText(String text) {
      // This is private, but Title can still call it because inner classes share private access
      // within their outer class.
      titleText.setText(text);
    }

    // / <summary>
    // / Releases resources
    // / </summary>
    public void release() {
      removeAllViews();
    }
  }

  private class RewardTitle extends LinearLayout {

    private TextView earnedText;
    private TextView quantity;
    private TextView currency;

    // / <summary>
    // / Constructor
    // / </summary>
    public RewardTitle(Context context) {
      super(context);
      init();
    }

    // / <summary>
    // / Constructor
    // / </summary>
    public RewardTitle(Context context, AttributeSet attr) {
      super(context, attr);
      init();
    }

    // / <summary>
    // / Initialize local properties
    // / </summary>
    private void init() {
      // Three TextViews laid out left to right: a fixed label, the quantity and the currency.
      earnedText = new TextView(getContext());
      quantity = new TextView(getContext());
      currency = new TextView(getContext());

      earnedText.setId(ID_REWARD_TITLE_EARNED);
      quantity.setId(ID_REWARD_TITLE_QUANTITY);
      currency.setId(ID_REWARD_TITLE_CURRENCY);

      addView(earnedText);
      addView(quantity);
      addView(currency);
      // Only currency has a weight, so with weightSum 1 it takes all the width left after the
      // label and the quantity.
      setWeightSum(1f);

      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
          LayoutParams.WRAP_CONTENT);
      params.gravity = Gravity.BOTTOM;
      // A 10-pixel right margin separates the label from the quantity; the quantity uses the same
      // gap.
      params.setMargins(0, 0, 10, 0);
      earnedText.setLayoutParams(params);

      params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      params.setMargins(0, 0, 10, 0);
      quantity.setLayoutParams(params);

      params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f);
      currency.setLayoutParams(params);

      setupViews();
    }

    // / <summary>
    // / Sets up properties.
    // / </summary>
    private void setupViews() {
      // One theme color is read once and applied to all three texts.
      int color = ThemeManager.getColor(ThemeElementTypes.VIDEO_ACTION_DIALOG_TITLE_REWARD_TEXT_COLOR);

      earnedText.setTextSize(EARNED_TEXT_SIZE);
      // The shadow has a radius of 1 and is offset 2 pixels upward, in black; the quantity and
      // currency use the same shadow.
      earnedText.setShadowLayer(1.0f, 0.0f, -2.0f, Color.BLACK);
      // The newline splits the label over two lines beside the larger quantity.
      earnedText.setText("You've\nearned");
      earnedText.setGravity(Gravity.CENTER_VERTICAL);

      quantity.setTextSize(QUANTITY_TEXT_SIZE);
      quantity.setShadowLayer(1.0f, 0.0f, -2.0f, Color.BLACK);
      quantity.setTypeface(Typeface.DEFAULT_BOLD);
      quantity.setGravity(Gravity.CENTER_VERTICAL);

      currency.setTextSize(CURRENCY_TEXT_SIZE);
      currency.setShadowLayer(1.0f, 0.0f, -2.0f, Color.BLACK);
      currency.setGravity(Gravity.CENTER_VERTICAL);

      /// [ Theme Support ]
      earnedText.setTextColor(color);
      quantity.setTextColor(color);
      currency.setTextColor(color);
    }

    // / <summary>
    // / Sets the quantity and currency text
    // / </summary>
    public void setText(String quantity, String currency) {
      // For example ("500", "Coins") shows "500" and "Coins!". A null currency is joined by string
      // concatenation and shows as "null!".
      this.quantity.setText(quantity);
      this.currency.setText(currency + "!");
    }

    // / <summary>
    // / Releases resources
    // / </summary>
    public void release() {
      // Removing the views drops the three TextViews. The fields keep their references.
      removeAllViews();
    }
  }
}
