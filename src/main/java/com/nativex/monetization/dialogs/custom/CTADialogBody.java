package com.nativex.monetization.dialogs.custom;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.egoclean.android.widget.flinger.ViewFlinger;
import com.nativex.common.Log;
import com.nativex.monetization.business.CTAOffer;
import com.nativex.monetization.custom.views.CustomProgressBar;
import com.nativex.monetization.theme.ThemeElementTypes;
import com.nativex.monetization.theme.ThemeManager;
import com.nativex.monetization.ui.DeviceScreenSize;

// class is responsible for all views in offer dialogs.
public class CTADialogBody extends RelativeLayout {
  /////////////////////////////////////////////////////////////////////////////////////////////////////
  // /// CONSTANTS
  public static final int ID_VIEW_FLIPPER = 1025;
  public static final int ID_AWARD = 1026;
  public static final int ID_SCROLLER = 1027;
  public static final int ID_AWARD_LAYOUT = 1028;
  public static final int ID_PROGRESS = 1029;
  public static final int SIZE_AWARD_PROGRESS = 20;
  public static final int SIZE_OFFER_PROGRESS = 100;

  /////////////////////////////////////////////////////////////////////////////////////////////////////
  // /// PRIVATE PROPERTIES
  private ViewFlinger flipper;
  private ViewFlingerScroller scroller;
  private CustomProgressBar progressBar;
  private LinearLayout progressLayout;
  private boolean animateOffer = false;
  private boolean progressInFlinger = false;

  /////////////////////////////////////////////////////////////////////////////////////////////////////
  // /// CONSTRUCTOR

  public CTADialogBody(Context context) {
    super(context);

    init(context);
    createViews(context);
    setViewAttributes();
    setViewLayouts();
  }

  // / <summary>
  // / Initialize the object
  // / </summary>
  private void init(Context context) {

  }

  // / <summary>
  // / Creates views
  // / </summary>
  private void createViews(Context context) {
    // The flinger holds one page per offer, plus the progress page while loading. The scroller
    // below it shows one indicator per page.
    flipper = new ViewFlinger(context, null);
    scroller = new ViewFlingerScroller(context);

    flipper.setId(ID_VIEW_FLIPPER);
    scroller.setId(ID_SCROLLER);

    addView(flipper);
    addView(scroller);
  }

  // / <summary>
  // / Setting properties for the views
  // / </summary>
  private void setViewAttributes() {
    scroller.setSelected(0);

    /// [ Theme Support ]
    ThemeManager.setViewBackground(flipper, ThemeElementTypes.VIDEO_ACTION_DIALOG_OFFER_BACKGROUND);
    // The indicator is updated as soon as the page starts changing, so it does not wait for the
    // snap animation to end.
    flipper.setOnScreenChangeListener(new ViewFlinger.OnScreenChangeListener() {
      @Override
      public void onScreenChanging(View newScreen, int newScreenIndex) {
        scroller.setSelected(newScreenIndex);
      }

      @Override
      public void onScreenChanged(View newScreen, int newScreenIndex) {
      }
    });
  }

  // / <summary>
  // / Release resources retrieved from the system.
  // / </summary>
  public void release() {
    if (flipper != null) {
      flipper.setBackgroundDrawable(null);
      flipper.setOnScreenChangeListener(null);

      // Each offer is released before removeAllViews drops it, so offers free their own resources.
      // Setting flipper to null makes later addOffer calls no-ops.
      for (int index = 0; index < flipper.getChildCount(); index++) {
        View child = flipper.getChildAt(index);
        if (child instanceof OfferLayout) {
          ((OfferLayout)child).release();
        }
      }
      flipper.removeAllViews();
      scroller.removeAllViews();
      flipper = null;
    }
    removeAllViews();
  }

  // / <summary>
  // / Setting layout params for views
  // / </summary>
  private void setViewLayouts() {
    LayoutParams elementParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
    flipper.setLayoutParams(elementParams);

    // On small screens the minimum height is 50; on other screens it is 150.
    flipper.setMinimumHeight(DeviceScreenSize.getDeviceScreenSize() == DeviceScreenSize.SCREEN_SIZE.SMALL ? 50 : 150);

    elementParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    elementParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    // The scroller sits centred under the flinger, which is why the flinger needs a fixed id.
    elementParams.addRule(RelativeLayout.BELOW, ID_VIEW_FLIPPER);
    elementParams.setMargins(10, 10, 10, 0);

    scroller.setLayoutParams(elementParams);
  }

  // / <summary>
  // / Adds View to offer list.
  // / </summary>
  public void addOffer(View view) {
    try {
      if (flipper != null) {
        // Each page gets a matching indicator item; removeOffer finds it by the offer's place
        // among the offer pages, since the progress page has none. The first page is selected so
        // the indicator is not left blank.
        flipper.addView(view);
        scroller.addItem();

        if (flipper.getChildCount() == 1) {
          scroller.setSelected(0);
        }
      }
      // animateOffer is set while progress is shown, so only the first offer added after loading
      // fades in. The flag is cleared at once so later offers appear without animation.
      if (animateOffer) {
        animateOffer = false;
        setFadeInAnimation((ViewGroup)view);
      }
    }
    catch (Exception exc) {
      Log.e("CTADialogBody: Unexpected exception caught in addOffer()");
      exc.printStackTrace();
    }
  }

  // / <summary>
  // / Creates the layout that holds the progress bar
  // / </summary>
  private void createProgress(OnClickListener stopProgressListener) {
    progressLayout = new LinearLayout(getContext());
    progressLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
        ViewGroup.LayoutParams.FILL_PARENT));
    progressLayout.setPadding(0, 25, 0, 25);
    progressLayout.setGravity(Gravity.CENTER);

    progressBar = new CustomProgressBar(getContext());

    // The progress bar is a fixed 100 by 100 square, centred with 25 padding above and below.
    progressBar.setLayoutParams(new LinearLayout.LayoutParams(SIZE_OFFER_PROGRESS,
        SIZE_OFFER_PROGRESS));
    progressBar.setId(ID_PROGRESS);

    progressLayout.addView(progressBar);
    progressLayout.setOnClickListener(stopProgressListener);
  }

  // / <summary>
  // / Selects the scroller item at the given index.
  // / </summary>
  public void setSelected(int index) {
    try {
      scroller.setSelected(index);
    }
    catch (Exception exc) {
      Log.e("CTADialogBody: Unexpected exception caught in setSelected()");
      exc.printStackTrace();
    }
  }

  // / <summary>
  // / Called by outside class to start or stop showing progress bar.
  // / </summary>
  public void showProgress(final boolean show) {
    showProgress(show, null);
  }

  public void showProgress(final boolean show, final OnClickListener stopProgressListener) {
    try {
      // The change is posted to the view's queue. This lets callers from any thread use it, and
      // start and stop run in the order they were requested.
      post(new Runnable() {
        public void run() {
          if (show) {
            // The progress layout is created once and reused. Stopping when it was never created
            // does nothing.
            if (progressLayout == null) {
              createProgress(stopProgressListener);
            }
            startProgress();
          }
          else if (progressLayout != null) {
            stopProgress();
          }
        }
      });
    }

    catch (Exception exc) {
      Log.e("CTADialogBody: Unexpected exception caught in showProgress()");
      exc.printStackTrace();
    }
  }

  // / <summary>
  // / Starts Progress Bar
  // / </summary>
  private void startProgress() {
    try {
      animateOffer = true;

      // The progress page is added only once, as the last page. The flinger is locked on it and
      // the indicator is hidden, so the user cannot swipe away while loading.
      if (!progressInFlinger) {
        progressInFlinger = true;
        flipper.addView(progressLayout);
      }
      flipper.snapToScreen(flipper.getChildCount() - 1, true);
      flipper.lockCurrentScreen();
      scroller.setVisibility(View.INVISIBLE);
    }
    catch (Exception exc) {
      Log.e("CTADialogBody: Unexpected exception caught in startProgress().");
      exc.printStackTrace();
    }
  }

  // / <summary>
  // / Stops Progress Bar
  // / </summary>
  private void stopProgress() {
    try {
      // The fade out is set up before any page changes, then started at the end.
      Animation anim = setFadeOutAnimation(progressLayout);
      flipper.unlockCurrentScreen();

      // With two pages or fewer, the progress page stays in place. The flinger moves to the other
      // page and locks there, which is the page left when the progress page is index 0 or 1.
      if (flipper.getChildCount() <= 2) {
        if (flipper.getCurrentScreen() == 0) {
          flipper.snapToScreen(1, true);
        }
        else {
          flipper.snapToScreen(0, true);
        }
        flipper.lockCurrentScreen();
      }
      else {
        // With more pages, it returns to the first page and removes the progress page.
        // progressInFlinger is cleared so the next start adds the page again.
        flipper.snapToScreen(0, true);
        progressInFlinger = false;
        flipper.removeView(progressLayout);
      }

      anim.startNow();
      scroller.setVisibility(View.VISIBLE);
    }
    catch (Exception exc) {
      Log.e("CTADialogBody: Unexpected exception caught in stopProgress().");
      exc.printStackTrace();
    }
  }

  // / <summary>
  // / Removes CTA offer from dialog.
  // / </summary>
  public void removeOffer(CTAOffer offer) {
    try {
      int offerIndex = 0;
      for (int index = 0; index < flipper.getChildCount(); index++) {
        View v = flipper.getChildAt(index);

        if (v instanceof OfferLayout) {
          OfferLayout pickedOffer = ((OfferLayout)v);
          // Removal stops at the first match. Indicators exist only for offer pages, so the
          // indicator removed is the one at the offer's place among the offer pages.
          if (pickedOffer.getCTAOffer() == offer) {
            flipper.removeView(pickedOffer);
            scroller.removeItem(offerIndex);
            return;
          }
          offerIndex++;
        }
      }
    }
    catch (Exception exc) {
      Log.e("CTADialogBody: Unexpected exception caught in removeOffer().");
      exc.printStackTrace();
    }
  }

  // / <summary>
  // / Sets a fade in layout animation on the given view group
  // / </summary>
  private Animation setFadeInAnimation(ViewGroup v) {
    Animation anim = null;
    try {
      anim = new AlphaAnimation(0.0f, 1.0f);
      // Both fades last 500 ms. They are layout animations, so they act on the group's children.
      anim.setDuration(500);

      v.setLayoutAnimation(new LayoutAnimationController(anim));
    }
    catch (Exception exc) {
      Log.e("CTADialogBody: Unexpected exception caught in setAnimation()");
      exc.printStackTrace();
      // On failure the method returns null. stopProgress then throws on anim.startNow, and the
      // exception is logged.
      anim = null;
    }
    return anim;
  }

  // / <summary>
  // / Sets a fade out layout animation on the given view group
  // / </summary>
  private Animation setFadeOutAnimation(ViewGroup v) {
    Animation anim = null;

    try {
      anim = new AlphaAnimation(1.0f, 0.0f);
      anim.setDuration(500);

      v.setLayoutAnimation(new LayoutAnimationController(anim));
    }

    catch (Exception exc) {
      Log.e("CTADialogBody: Unexpected exception caught in setAnimation()");
      exc.printStackTrace();
      anim = null;
    }
    return anim;
  }
}
