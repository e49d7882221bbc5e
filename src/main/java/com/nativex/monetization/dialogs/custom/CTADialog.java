/*
 * Builds a cancelable dialog with a title strip above a body that pages through offer views. The
 * constructor runs init, createLayout, setLayouts and setupViews in that order. If any step
 * throws, the exception is logged and the dialog dismisses itself. Afterwards callers add or
 * remove offers, show or hide a progress page in the body, and swap the title to a reward line
 * with setRedeemedBalance. Offer clicks come back through OnOfferClickedListener. One close
 * listener is shared by the title's close button and the dialog's cancel path.
 */
package com.nativex.monetization.dialogs.custom;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;

import com.nativex.common.Log;
import com.nativex.monetization.business.CTAOffer;
import com.nativex.monetization.manager.MonetizationSharedDataManager;
import com.nativex.monetization.theme.ThemeElementTypes;
import com.nativex.monetization.theme.ThemeManager;

import java.util.List;

// class is responsible for displaying all dialogs for CTA offer display.
public class CTADialog extends BaseDialog {
  /////////////////////////////////////////////////////////////////////////////////////////////////////
  // /// CONSTANTS
  public static final int ID_BODY = 123423;
  public static final int ID_TITLE = 123434;

  /////////////////////////////////////////////////////////////////////////////////////////////////////
  // /// PRIVATE PROPERTIES
  private CTADialogBody body;
  private CTADialogTitle title;
  private View.OnClickListener onCloseListener;
  private OnOfferClickedListener onOfferClicked;

  /////////////////////////////////////////////////////////////////////////////////////////////////////
  // /// CONSTRUCTOR

  public CTADialog(Context context) {
    super(context);
    // setLayouts and setupViews dereference body and title, which exist only once createLayout has
    // run, so the steps must stay in this order.
    try {
      init();
      createLayout(context);
      setLayouts();
      setupViews();
    }
    catch (Exception exc) {
      Log.d("CTADialog: Caught unexpected exception while creating CTA Dialog.");
      exc.printStackTrace();
      dismiss();
    }
  }

  private void init() {
    // The theme is checked before any ThemeManager lookup in this class.
    MonetizationSharedDataManager.checkTheme();
    setCancelable(true);

    setDialogBackground(ThemeManager.getDrawable(ThemeElementTypes.VIDEO_ACTION_DIALOG_BACKGROUND));

    // Cancelling calls the same close listener as the close button, with a null view. Listeners
    // must not rely on the view argument.
    setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        if (onCloseListener != null)
          onCloseListener.onClick(null);
      }
    });
  }

  // / <summary>
  // / Create Layout
  // / </summary>
  private void createLayout(Context context) {
    body = new CTADialogBody(context);
    title = new CTADialogTitle(context);

    // set IDs
    body.setId(ID_BODY);
    title.setId(ID_TITLE);

    addView(title);
    addView(body);
  }

  // / <summary>
  // / Set layout params
  // / </summary>
  private void setLayouts() {
    LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    // Margins are raw pixels, 10 on every side of the body.
    bodyParams.setMargins(10, 10, 10, 10);

    body.setLayoutParams(bodyParams);
    // The title fills the width, while the body only wraps its content.
    title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT));
  }

  // / <summary>
  // / Setup views
  // / </summary>
  private void setupViews() {
    // This is the first title text; setRedeemedBalance later switches the title to the reward
    // line.
    title.setPrimaryText("Thanks for Watching");
    // This default dismiss is replaced if setOnCloseListener is called. A listener set that way
    // must dismiss the dialog itself if dismissal is wanted.
    title.setOnCloseListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
  }

  /////////////////////////////////////////////////////////////////////////////////////////////////////
  // /// PUBLIC METHODs
  public void addOffers(List<CTAOffer> offers) {
    try {
      // Offers are added in list order. A null list is caught and logged here. A failure on one
      // offer is caught inside addOffer, so the loop goes on to the next offer.
      for (int index = 0; index < offers.size(); index++) {
        addOffer(offers.get(index));
      }
    }
    catch (Exception exc) {
      Log.d("CTADialog: Caught unexpected exception in setOffers().");
      exc.printStackTrace();
    }
  }

  // / <summary>
  // / Sets View to layout
  // / </summary>
  public void addOffer(CTAOffer offer) {
    try {
      // Each offer gets its own OfferLayout, but all of them share the one click listener below.
      OfferLayout offerLayout = new OfferLayout(getContext());
      offerLayout.setOffer(offer);
      offerLayout.setOnClickListener(onOfferLayoutClicked);

      /// [ Theme Support ]
      offerLayout.setOfferDescriptionTextColor(ThemeManager.getColor(ThemeElementTypes.VIDEO_ACTION_DIALOG_OFFER_DESCRIPTION_TEXT_COLOR));
      offerLayout.setOfferNameTextColor(ThemeManager.getColor(ThemeElementTypes.VIDEO_ACTION_DIALOG_OFFER_NAME_TEXT_COLOR));

      // The body appends the layout as a new page and adds one indicator item for it.
      body.addOffer(offerLayout);
    }
    catch (Exception exc) {
      Log.d("CTADialog: Unexpected exception caught in setOffer().");
      exc.printStackTrace();
    }
  }

  /**
   * Instance initializers run before the constructor's steps, so this listener already exists when
   * addOffer attaches it.
   */
  private View.OnClickListener onOfferLayoutClicked = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      try {
        if (onOfferClicked != null) {
          try {
            // The listener is read at click time, so setting it after offers are added still
            // works. Clicks from views that are not OfferLayout are dropped silently by the cast
            // catch.
            onOfferClicked.onClick(((OfferLayout) v).getCTAOffer());
          }
          catch (ClassCastException exc) {
          }
        }
      }
      catch (Exception exc) {
        Log.e("CTADialog: Unexpected exception caught in onOfferLayoutClicked");
        exc.printStackTrace();
      }
    }
  };

  public void setOnOfferClickedListener(OnOfferClickedListener listener) {
    this.onOfferClicked = listener;
  }

  public void startProgress() {
    // With no listener, tapping the progress page does nothing.
    startProgress(null);
  }

  public void startProgress(View.OnClickListener stopProgressListener) {
    try {
      if (body != null) {
        // The body posts this to its UI queue. The stop listener is used only when the progress
        // layout is first built, so a listener passed on later calls is ignored.
        body.showProgress(true, stopProgressListener);
      }
    }
    catch (Exception exc) {
      Log.e("CTADialog: Unexpected exception caught in startProgress()");
      exc.printStackTrace();
    }
  }

  public void stopProgress() {
    try {
      if (body != null) {
        body.showProgress(false, null);
      }
    }
    catch (Exception exc) {
      Log.e("CTADialog: Unexpected exception caught in stopProgress()");
      exc.printStackTrace();
    }
  }

  public void setRedeemedBalance(String currencyName, String pointsRewarded) {
    try {
      // Arguments are passed in the order setSecondaryText expects, quantity first. For example
      // ("Coins", "500") shows "500" and "Coins!". switchText then moves the title switcher to its
      // next child.
      title.setSecondaryText(pointsRewarded, currencyName);
      title.switchText();
    }
    catch (Exception exc) {
      Log.e("CTADialog: Unexpected exception caught in setRedeemedBalance");
      exc.printStackTrace();
    }
  }

  public void setOnCloseListener(View.OnClickListener onCloseListener) {
    try {
      // The listener is stored for the cancel path only when the title exists. The title is null
      // only if construction failed before createLayout finished.
      if (title != null) {
        title.setOnCloseListener(onCloseListener);
        this.onCloseListener = onCloseListener;
      }
    }
    catch (Exception exc) {
      Log.e("CTADialog: Unexpected exception caught in setOnCloseListener()");
      exc.printStackTrace();
    }
  }

  public void removeOffer(CTAOffer offer) {
    try {
      if (body != null) {
        // The body removes the first offer page holding this same instance (compared with ==) and
        // the indicator item at that page's position.
        body.removeOffer(offer);
      }
    }
    catch (Exception exc) {
      Log.e("CTADialog: Unexpected exception caught in removeOffer()");
      exc.printStackTrace();
    }

  }

  /////////////////////////////////////////////////////////////////////////////////////////////////////
  // /// INNER INTERFACES
  public interface OnOfferClickedListener {
    /**
     * Receives the CTAOffer of the OfferLayout that was tapped.
     */
    void onClick(CTAOffer offer);
  }
}
