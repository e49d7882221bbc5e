package com.nativex.monetization.manager;

import android.os.Handler;
import android.os.Message;

/**
 * Manager class for temporarily blocking repeated clicks on NativeX offers.
 */
public class OfferClickManager {

    private static boolean clickDisabled = false;
    private static final long DISABLE_CLICK_DURATION = 1000;
    private static final int MSG_CLICK_DISABLE = 342423;
    private static final int MSG_CLICK_ENABLE = 42433;
    /**
     * Switches the click state when a delayed enable/disable message arrives.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CLICK_ENABLE:
                    clickDisabled = false;
                    break;
                case MSG_CLICK_DISABLE:
                    clickDisabled = true;
                    break;
            }
        }
    };

    public static boolean isClickEnabled() {
        return !clickDisabled;
    }

    public static boolean isClickDisabled() {
        return clickDisabled;
    }

    /**
     * Disables additional click actions on offers for DISABLE_CLICK_DURATION milliseconds
     */
    public static void disableClick() {
        // Each call queues another enable message and none are cleared, so an earlier call's
        // message can re-enable clicks before this call's full DISABLE_CLICK_DURATION has passed.
        clickDisabled = true;
        handler.sendEmptyMessageDelayed(MSG_CLICK_ENABLE, DISABLE_CLICK_DURATION);
    }

    /**
     * Enables click actions immediately and drops any pending state changes.
     */
    public static void enableClick() {
        clickDisabled = false;
        // MSG_CLICK_DISABLE is only ever handled here, not sent, but both types are removed so no
        // queued message can flip the state after this.
        handler.removeMessages(MSG_CLICK_DISABLE);
        handler.removeMessages(MSG_CLICK_ENABLE);
    }
}
