/*
 * Turns each SDK event into a call on its own static native function, so which function is called
 * tells the game what happened, and a single string carries the details. Every handler goes
 * through the GalnofenCocosActivity singleton to reach the GL view. A few handlers also change
 * state on that activity: the banner size and banner view, the last app-state conflict, and the
 * takeover-blocking flag. Those changes, some early conversions to strings, and the choice to show
 * a takeover run inside the SDK callback itself. Everything the native side sees arrives only
 * through the queued Runnables.
 */
package galnofen;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

import galnofen.android.GalnofenException;
import galnofen.android.appstate.AppStateCallback;
import galnofen.android.appstate.AppStateConflict;
import galnofen.android.appstate.AppStateException;
import galnofen.android.appversioncheck.AppVersionCallback;
import galnofen.android.appversioncheck.NewAppVersion;
import galnofen.android.bannerad.BannerAdCallback;
import galnofen.android.bannerad.BannerAdEvent;
import galnofen.android.bannerad.BannerAdResponse;
import galnofen.android.crashreport.CrashReportCallback;
import galnofen.android.downloadManager.DownloadEntry;
import galnofen.android.downloadManager.callback.DownloadManagerCallback;
import galnofen.android.facebook.FacebookApiCallback;
import galnofen.android.facebook.FacebookApiException;
import galnofen.android.facebook.FacebookDialogCallback;
import galnofen.android.facebook.FacebookSessionCallback;
import galnofen.android.message.Message;
import galnofen.android.message.TextMessage;
import galnofen.android.message.TextMessageCallback;
import galnofen.android.message.UntypedMessageCallback;
import galnofen.android.network.NetworkStatus;
import galnofen.android.network.NetworkStatusChangeCallback;
import galnofen.android.pushnotification.PushMessage;
import galnofen.android.pushnotification.PushMessageCallback;
import galnofen.android.pushnotification.google.GooglePushNotificationCallback;
import galnofen.android.pushnotification.google.GooglePushRegistrationException;
import galnofen.android.takeover.TakeoverCallback;
import galnofen.android.takeover.TakeoverEvent;
import galnofen.android.takeover.TakeoverResponse;
import galnofen.android.virtualstore.ProductMessage;
import galnofen.android.virtualstore.ProductMessageCallback;
import galnofen.android.virtualstore.ProductPackage;
import galnofen.android.virtualstore.ProductPurchaseStatusCallback;
import galnofen.android.virtualstore.VirtualStoreException;
import galnofen.ccobject.CCFacebookResponseMessage;
import galnofen.ccobject.CCGalnofenAppStateMessage;
import galnofen.ccobject.CCGalnofenDownloadMessage;
import galnofen.ccobject.CCGalnofenException;
import galnofen.ccobject.CCGalnofenGenericMessage;
import galnofen.ccobject.CCGalnofenMessage;
import galnofen.ccobject.CCGalnofenNetworkStatus;
import galnofen.ccobject.CCGalnofenNewAppVersion;
import galnofen.ccobject.CCGalnofenPackagePurchaseFailMessage;
import galnofen.ccobject.CCGalnofenProductMessage;
import galnofen.ccobject.CCGalnofenProductPackage;
import galnofen.ccobject.CCGalnofenProductRestoreMessage;
import galnofen.ccobject.CCGalnofenTextMessage;

import org.json.JSONObject;

/**
 * Bridges every Galnofen SDK callback to the native game code. Each handler wraps its arguments in
 * a CC* message object on the thread that delivered the callback. It then queues a Runnable on the
 * activity's GL view, which does the JSON serialization and the native call later, when the view
 * runs it. Callbacks delivered before the activity instance and its GL view exist cannot be
 * forwarded this way.
 */
public class GalnofenCallBack
				implements
				NetworkStatusChangeCallback,
				TakeoverCallback,
				CrashReportCallback,
				AppVersionCallback,
				TextMessageCallback,
				UntypedMessageCallback,
				BannerAdCallback,
				AppStateCallback,
				ProductPurchaseStatusCallback,
				PushMessageCallback,
				GooglePushNotificationCallback,
				FacebookSessionCallback,
				FacebookApiCallback,
				FacebookDialogCallback,
				ProductMessageCallback, 
				DownloadManagerCallback
{
  
  /**
   * Each native method is bound through JNI to a function implemented in native code, so renaming
   * one or changing its parameter list also requires the matching native definition to change.
   */
  private static native void nativeOnNetworkStatusChange(String js);

  /**
   * Takeover lifecycle, one entry point per stage; each receives the JSON of a generic message
   * built from the takeover event's cargo.
   */
  private static native void nativeOnTakeoverRequestStart(String js);
  private static native void nativeOnTakeoverLoad(String js);
  private static native void nativeOnTakeoverDismiss(String js);
  private static native void nativeOnTakeoverFail(String js);
  private static native void nativeOnTakeoverRequestEnd(String js);

  /**
   * Has no parameter: the only information passed is that a previous crash was detected.
   */
  private static native void nativeOnPreviousCrashDetect();

  private static native void nativeOnNewAppVersionAvailable(String js);

  /**
   * Text and untyped messages use separate entry points, so the native side can tell the two kinds
   * apart without inspecting the payload.
   */
  private static native void nativeOnTextMessageReceive(String js);
  private static native void nativeOnUntypedMessageReceive(String js);

  /**
   * Banner ad lifecycle; every stage sends the event's cargo, and failure adds the exception.
   */
  private static native void nativeOnBannerAdInit(String js);
  private static native void nativeOnBannerAdLoad(String js);
  private static native void nativeOnBannerAdDismiss(String js);
  private static native void nativeOnBannerAdFail(String js);

  /**
   * App-state events all send a CCGalnofenAppStateMessage built from the owner string, plus an
   * exception or conflict where the callback supplies one.
   */
  private static native void nativeOnAppStateBackupComplete(String js);
  private static native void nativeOnAppStateBackupFail(String js);
  private static native void nativeOnAppStateRestoreComplete(String js);
  private static native void nativeOnAppStateRestoreFail(String js);
  private static native void nativeOnAppStateConflict(String js);

  /**
   * Cancel and complete send a product package; fail sends package plus exception; restore
   * complete sends the restored list; restore fail sends only the exception.
   */
  private static native void nativeOnProductPurchaseCancel(String js);
  private static native void nativeOnProductPurchaseComplete(String js);
  private static native void nativeOnProductPurchaseFail(String js);
  private static native void nativeOnProductRestoreComplete(String js);
  private static native void nativeOnProductRestoreFail(String js);

  /**
   * Registration and unregistration receive the device token string directly rather than a wrapped
   * message object.
   */
  private static native void nativeOnPushMessageReceive(String js);
  private static native void nativeOnGooglePushRegister(String js);
  private static native void nativeOnGooglePushRegistrationFail(String js);
  private static native void nativeOnGooglePushUnregister(String js);

  private static native void nativeOnFacebookDialogCancel(String js);
  private static native void nativeOnFacebookDialogFail(String js);
  private static native void nativeOnFacebookDialogResponse(String js);
  
  /**
   * Login, cancel-login and logout carry no payload, while session failure and API results carry
   * JSON strings.
   */
  private static native void nativeOnFacebookSessionFail(String js);
  private static native void nativeOnFacebookLogin();
  private static native void nativeOnFacebookCancelLogin();
  private static native void nativeOnFacebookLogout();
  private static native void nativeOnFacebookApiResponse(String js);
  private static native void nativeOnFacebookApiFail(String js);
  
  private static native void nativeOnProductMessageReceive(String js);
  
  /**
   * All six receive a CCGalnofenDownloadMessage built from the entry, and only progress change
   * fills in a real progress value.
   */
  private static native void nativeOnDownloadStart(String js);
  private static native void nativeOnDownloadComplete(String js);
  private static native void nativeOnDownloadCancel(String js);
  private static native void nativeOnDownloadPause(String js);
  private static native void nativeOnDownloadFail(String js);
  private static native void nativeOnDownloadProgressChange(String js);
  
  /**
   * Forwards a cancelled dialog with only its cargo, since the null second argument means no
   * exception is attached.
   */
  @Override
  public void onFacebookDialogCancel(JSONObject cargo) {
    final CCGalnofenGenericMessage msg = new CCGalnofenGenericMessage(cargo, null);
    GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
      @Override
      public void run() {
        nativeOnFacebookDialogCancel(msg.toJsonString());
      }
    });
  }

  /**
   * Uses the same cargo wrapper as cancel, but puts the exception in the second slot so the
   * failure details travel with the cargo.
   */
  @Override
  public void onFacebookDialogFail(Exception exp, JSONObject cargo) {
    final CCGalnofenGenericMessage msg = new CCGalnofenGenericMessage(cargo, exp);
    GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
      @Override
      public void run() {
        nativeOnFacebookDialogFail(msg.toJsonString());
      }
    });
  }

  /**
   * The Bundle is flattened to a string here, inside the callback, so the queued Runnable never
   * touches the Bundle itself.
   */
  @Override
  public void onFacebookDialogResponse(Bundle response, JSONObject cargo) {
    String responseJson = GalnofenCocosUtil.translateFBBundleToString(response);
    // The response string and cargo are combined in one message; the null third argument marks the
    // response as having no error.
    final CCFacebookResponseMessage msg =
            new CCFacebookResponseMessage(responseJson, cargo, null);
    GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
      @Override
      public void run() {
        nativeOnFacebookDialogResponse(msg.toJsonString());
      }
    });
  }
  

  /**
   * Reports an API failure as the request's cargo paired with the FacebookApiException.
   */
  @Override
  public void onFacebookApiFail(FacebookApiException exp,
          JSONObject cargo) {
    final CCGalnofenGenericMessage msg = new CCGalnofenGenericMessage(cargo, exp);
    GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
      @Override
      public void run() {
        nativeOnFacebookApiFail(msg.toJsonString());
      }
    });
    
  }

  @Override
  public void onFacebookApiResponse(Map<String, Object> response, 
          JSONObject cargo) {
    // Builds a JSON object from the map and serializes it at once, so the string sent later
    // reflects the map's contents at callback time.
    String response_data = new JSONObject(response).toString();
    final CCFacebookResponseMessage msg =
            new CCFacebookResponseMessage(response_data, cargo, null);
    GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
      @Override
      public void run() {
        nativeOnFacebookApiResponse(msg.toJsonString());
      }
    });
  }

  /**
   * No message object is built; the native call itself is the whole notification.
   */
  @Override
  public void onFacebookCancelLogin() {
    GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
      @Override
      public void run() {
        nativeOnFacebookCancelLogin();
      }
    });
  }

  @Override
  public void onFacebookLogin() {
    // Queued like every other event rather than called directly, so the native login handler runs
    // from the GL view's queue.
    GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
      @Override
      public void run() {
        nativeOnFacebookLogin();
      }
    });
  }

  /**
   * Logout likewise carries no data beyond the event itself.
   */
  @Override
  public void onFacebookLogout() {
    GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
      @Override
      public void run() {
        nativeOnFacebookLogout();
      }
    });
  }

  @Override
  public void onFacebookSessionFail(Exception exp) {
    // With no exception the game gets an empty object.
    JSONObject expJson = new JSONObject();
    if (exp != null){
      // Only a non-null exception goes through the translator, so the empty-object default is
      // never passed to it.
      expJson = GalnofenCocosUtil.translateGalnofenExceptionToJson(exp);
    }
    // Serialized now so the Runnable captures a fixed String instead of a mutable JSONObject.
    final String exceptionJson = expJson.toString();
    
    GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
      @Override
      public void run() {
        nativeOnFacebookSessionFail(exceptionJson);
      }
    });
  }

  /**
   * Unlike the handlers that send a toJsonString result, this one hands the token to native code
   * as the raw string it received.
   */
  @Override
  public void onGooglePushRegister(String deviceToken) {
    GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
          @Override
          public void run() {
            nativeOnGooglePushRegister(deviceToken);
          }
        });
  }

  @Override
  public void onGooglePushRegistrationFail(GooglePushRegistrationException 
          exception) {
    // Wraps the registration exception so it can be serialized for the native side.
    final CCGalnofenException exp = new CCGalnofenException(exception);
    GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
      @Override
      public void run() {
        nativeOnGooglePushRegistrationFail(exp.toJsonString());
      }
    });
  }

  /**
   * Mirrors registration: the raw token string is passed straight through.
   */
  @Override
  public void onGooglePushUnregister(String deviceToken) {
    GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
          @Override
          public void run() {
            nativeOnGooglePushUnregister(deviceToken);
          }
        });
  }

  /**
   * Push messages and untyped messages are wrapped in the same CCGalnofenMessage type; only the
   * native entry point differs.
   */
  @Override
  public void onPushMessageReceive(PushMessage message) {
    final CCGalnofenMessage msg = new CCGalnofenMessage(message);
    GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
      @Override
      public void run() {
        nativeOnPushMessageReceive(msg.toJsonString());
      }
    });
  }

  @Override
  public void onUntypedMessageReceive(final Message message) {
    // The message is wrapped now; only its JSON form crosses into native code, inside the
    // Runnable.
    final CCGalnofenMessage msg = new CCGalnofenMessage(message);
    GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
      @Override
      public void run() {
        nativeOnUntypedMessageReceive(msg.toJsonString());
      }
    });
  }

  @Override
  public void onTextMessageReceive(final TextMessage textMessage) {
    // Text messages get their own wrapper type, separate from the generic message wrapper.
    final CCGalnofenTextMessage text = new CCGalnofenTextMessage(textMessage);
    GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
      @Override
      public void run() {
        nativeOnTextMessageReceive(text.toJsonString());
      }
    });
  }

  /**
   * Product messages get their own wrapper and native entry point, separate from the
   * purchase-status callbacks below.
   */
  @Override
  public void onProductMessageReceive(final ProductMessage productMessage) {
    final CCGalnofenProductMessage msg = new CCGalnofenProductMessage(productMessage);
    GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
      @Override
      public void run() {
        nativeOnProductMessageReceive(msg.toJsonString());
      }
    });
  }

  /**
   * Cancel and complete send the same package payload shape, so only the native function called
   * tells them apart.
   */
  @Override
  public void onProductPurchaseCancel(final ProductPackage productPackage) {
    final CCGalnofenProductPackage p = new CCGalnofenProductPackage(productPackage);
    GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
      @Override
      public void run() {
        nativeOnProductPurchaseCancel(p.toJsonString());
      }
    });
  }

  /**
   * Completion wraps the purchased package exactly as cancel does.
   */
  @Override
  public void onProductPurchaseComplete(final ProductPackage productPackage) {
    final CCGalnofenProductPackage p = new CCGalnofenProductPackage(productPackage);
    GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
      @Override
      public void run() {
        nativeOnProductPurchaseComplete(p.toJsonString());
      }
    });    
  }

  @Override
  public void onProductPurchaseFail(ProductPackage productPackage,
          VirtualStoreException exp) {
    // The package and exception wrappers need not be final because only the combined message is
    // captured by the Runnable.
    CCGalnofenProductPackage p = new CCGalnofenProductPackage(productPackage);
    CCGalnofenException cexp = new CCGalnofenException(exp);
    final CCGalnofenPackagePurchaseFailMessage msg =
            new CCGalnofenPackagePurchaseFailMessage(p, cexp);
    GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
      @Override
      public void run() {
        nativeOnProductPurchaseFail(msg.toJsonString());
      }
    });
  }

  /**
   * The whole restored list goes into one message, so the restore produces a single native call
   * however many packages it holds.
   */
  @Override
  public void onProductRestoreComplete(List<ProductPackage> productPackageList) {
    final CCGalnofenProductRestoreMessage msg = 
            new CCGalnofenProductRestoreMessage(productPackageList);
    GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
      @Override
      public void run() {
        nativeOnProductRestoreComplete(msg.toJsonString());
      }
    });
  }

  @Override
  public void onProductRestoreFail(VirtualStoreException exp) {
    // Restore failure carries no package, only the wrapped VirtualStoreException.
    final CCGalnofenException cexp = new CCGalnofenException(exp);
    GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
      @Override
      public void run() {
        nativeOnProductRestoreFail(cexp.toJsonString());
      }
    });
  }

  /**
   * Success events pass only the owner string; backup and restore completion build identical
   * payloads.
   */
  @Override
  public void onAppStateBackupComplete(final String owner) {
    final CCGalnofenAppStateMessage msg = new CCGalnofenAppStateMessage(owner);
    GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
      @Override
      public void run() {
        nativeOnAppStateBackupComplete(msg.toJsonString());
      }
    });
  }

  @Override
  public void onAppStateBackupFail(final String owner,     
          AppStateException exception) {
    // The two-argument form adds the exception, so the native side receives the owner together
    // with the failure details.
    final CCGalnofenAppStateMessage msg = new CCGalnofenAppStateMessage(owner, exception);
    GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
      @Override
      public void run() {
        nativeOnAppStateBackupFail(msg.toJsonString());
      }
    });
  }

  @Override
  public void onAppStateConflict(final String owner,                 
          AppStateConflict conflict) {
    // The conflict is serialized into the message for the native side, but the Java object is kept
    // too (next step).
    final CCGalnofenAppStateMessage msg = new CCGalnofenAppStateMessage(owner, conflict);

    // Stored in a single static field before the event is queued, so a later conflict overwrites
    // an earlier one and only the latest is kept.
    GalnofenCocosActivity.s_lastConflict = conflict;
    GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
      @Override
      public void run() {
        nativeOnAppStateConflict(msg.toJsonString());
      }
    });
  }

  /**
   * Same payload as backup completion; only the native entry point differs.
   */
  @Override
  public void onAppStateRestoreComplete(final String owner) {
    final CCGalnofenAppStateMessage msg = new CCGalnofenAppStateMessage(owner);
    GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
      @Override
      public void run() {
        nativeOnAppStateRestoreComplete(msg.toJsonString());
      }
    });
  }

  /**
   * Same owner-plus-exception payload as backup failure, routed to the restore failure entry
   * point.
   */
  @Override
  public void onAppStateRestoreFail(final String owner,                 
          AppStateException exception) {
    final CCGalnofenAppStateMessage msg = new CCGalnofenAppStateMessage(owner, exception);
    GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
      @Override
      public void run() {
        nativeOnAppStateRestoreFail(msg.toJsonString());
      }
    });
  }

  @Override
  public void onBannerAdInit(BannerAdEvent adEvent) {
    // The activity's banner size is applied to the event synchronously, while the SDK is still
    // inside this callback, not in the queued Runnable.
    adEvent.setBannerSize(GalnofenCocosActivity.getAndroidBannerSize());

    final CCGalnofenGenericMessage msg = new CCGalnofenGenericMessage(adEvent.getCargo(), null);
    GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
      @Override
      public void run() {
        nativeOnBannerAdInit(msg.toJsonString());
      }
    });
  }

  @Override
  public void onBannerAdLoad(BannerAdEvent adEvent, BannerAdResponse adResponse) {
    final CCGalnofenGenericMessage msg = new CCGalnofenGenericMessage(adEvent.getCargo(), null);
    // The banner view is handed to the activity before the event is queued, so it is already set
    // when nativeOnBannerAdLoad is invoked.
    GalnofenCocosActivity.getInstance().setBannerView(adResponse.getBannerAdView());
    GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
      @Override
      public void run() {
        nativeOnBannerAdLoad(msg.toJsonString());
      }
    });    
  }

  /**
   * Dismissal forwards only the cargo and changes no activity state.
   */
  @Override
  public void onBannerAdDismiss(BannerAdEvent adEvent) {
    final CCGalnofenGenericMessage msg = new CCGalnofenGenericMessage(adEvent.getCargo(), null);
    GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
      @Override
      public void run() {
        nativeOnBannerAdDismiss(msg.toJsonString());
      }
    });   
  }

  @Override
  public void onBannerAdFail(BannerAdEvent adEvent, 
          GalnofenException adException) {
    // The ad exception rides in the message alongside the cargo.
    final CCGalnofenGenericMessage msg = new CCGalnofenGenericMessage(adEvent.getCargo(), adException);
    GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
      @Override
      public void run() {
        nativeOnBannerAdFail(msg.toJsonString());
      }
    }); 
  }

  @Override
  public void onNewAppVersionAvailable(final NewAppVersion appVersion) {
    // The version details are wrapped now and serialized later in the Runnable.
    final CCGalnofenNewAppVersion app = new CCGalnofenNewAppVersion(appVersion);
    GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
      @Override
      public void run() {
        nativeOnNewAppVersionAvailable(app.toJsonString());
      }
    });
  }

  /**
   * Crash detection carries no payload, matching its parameterless native method.
   */
  @Override
  public void onPreviousCrashDetect() {
    GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
      @Override
      public void run() {
        nativeOnPreviousCrashDetect();
      }
    });
  }

  @Override
  public void onTakeoverRequestStart(TakeoverEvent event) {
    // Every takeover stage forwards only the event's cargo, plus an exception on failure.
    final CCGalnofenGenericMessage msg = new CCGalnofenGenericMessage(event.getCargo(), null);

    GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
      @Override
      public void run() {
        nativeOnTakeoverRequestStart(msg.toJsonString());
      }
    });
  }

  @Override
  public void onTakeoverLoad(TakeoverEvent event, TakeoverResponse resp) {
    final CCGalnofenGenericMessage msg = new CCGalnofenGenericMessage(event.getCargo(), null);

    GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
      @Override
      public void run() {
        nativeOnTakeoverLoad(msg.toJsonString());
      }
    });

    // Checked right after queueing, without waiting for the native handler, so the built-in view
    // shows unless the activity's block flag is already set at callback time.
    if (!GalnofenCocosActivity.getInstance().getBlockTakeover())
      resp.showBuiltInView();
  }

  /**
   * Dismissal of a takeover is reported with the cargo only.
   */
  @Override
  public void onTakeoverDismiss(TakeoverEvent event) {
    final CCGalnofenGenericMessage msg = new CCGalnofenGenericMessage(event.getCargo(), null);

    GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
      @Override
      public void run() {
        nativeOnTakeoverDismiss(msg.toJsonString());
      }
    });
  }

  /**
   * Failure pairs the cargo with the GalnofenException.
   */
  @Override
  public void onTakeoverFail(TakeoverEvent event, GalnofenException exp) {
    final CCGalnofenGenericMessage msg = new CCGalnofenGenericMessage(event.getCargo(), exp);

    GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
      @Override
      public void run() {
        nativeOnTakeoverFail(msg.toJsonString());
      }
    });
  }

  /**
   * Marks the end of a takeover request, again with only the cargo.
   */
  @Override
  public void onTakeoverRequestEnd(TakeoverEvent event) {
    final CCGalnofenGenericMessage msg = new CCGalnofenGenericMessage(event.getCargo(), null);

    GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
      @Override
      public void run() {
        nativeOnTakeoverRequestEnd(msg.toJsonString());
      }
    });
  }

  @Override
  public void onNetworkStatusChange(NetworkStatus status) {
    // The status is captured in a wrapper now, so the JSON reflects the status object at the time
    // of the change.
    final CCGalnofenNetworkStatus stat = new CCGalnofenNetworkStatus(status);

    GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
      @Override
      public void run() {
        nativeOnNetworkStatusChange(stat.toJsonString());
      }
    });
  }
  
  @Override
  public void onDownloadCancel(final DownloadEntry downloadEntry) {
    // Non-progress download events pass 0 as progress, so native code must rely on which function
    // was called, not on that value.
    final CCGalnofenDownloadMessage msg = 
            new CCGalnofenDownloadMessage(downloadEntry, 0, null);
    GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
      @Override
      public void run() {
        nativeOnDownloadCancel(msg.toJsonString());
      }
    });
  }

  /**
   * Completion uses the same zero-progress, no-exception message as cancel.
   */
  @Override
  public void onDownloadComplete(final DownloadEntry downloadEntry) {
    final CCGalnofenDownloadMessage msg = 
            new CCGalnofenDownloadMessage(downloadEntry, 0, null);
    GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
      @Override
      public void run() {
        nativeOnDownloadComplete(msg.toJsonString());
      }
    });
  }

  @Override
  public void onDownloadFail(final DownloadEntry downloadEntry, Exception exp) {
    // Failure is the only download event that passes an exception into the message.
    final CCGalnofenDownloadMessage msg = 
            new CCGalnofenDownloadMessage(downloadEntry, 0, exp);
    GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
      @Override
      public void run() {
        nativeOnDownloadFail(msg.toJsonString());
      }
    });
  }

  /**
   * Pause carries no progress and no exception.
   */
  @Override
  public void onDownloadPause(final DownloadEntry downloadEntry) {
    final CCGalnofenDownloadMessage msg = 
            new CCGalnofenDownloadMessage(downloadEntry, 0, null);
    GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
      @Override
      public void run() {
        nativeOnDownloadPause(msg.toJsonString());
      }
    });
  }

  @Override
  public void onDownloadProgressChange(final DownloadEntry downloadEntry, 
          int progress) { 
    // The progress value is passed through unchanged: if the SDK reports 42, the message is built
    // with 42.
    final CCGalnofenDownloadMessage msg = 
            new CCGalnofenDownloadMessage(downloadEntry, progress, null);
    GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
      @Override
      public void run() {
        nativeOnDownloadProgressChange(msg.toJsonString());
      }
    });
  }

  @Override
  public void onDownloadStart(final DownloadEntry downloadEntry) {
    // Start, like the other non-progress events, reports 0 progress and no exception.
    final CCGalnofenDownloadMessage msg = 
            new CCGalnofenDownloadMessage(downloadEntry, 0, null);
    GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
      @Override
      public void run() {
        nativeOnDownloadStart(msg.toJsonString());
      }
    });
  }
}
