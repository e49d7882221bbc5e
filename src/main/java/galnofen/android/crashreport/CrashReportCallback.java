package galnofen.android.crashreport;

import galnofen.android.core.callback.GalnofenCallback;

/**
 * Told at start when crashes stored by an earlier run were found and are being reported.
 */
public interface CrashReportCallback extends GalnofenCallback {

  /**
   * Carries no crash details, only that earlier crashes exist.
   */
  void onPreviousCrashDetect();
}
