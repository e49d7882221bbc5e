/*
 * Connects the plugin lifecycle to the AppDriver tracker SDK. Init and envars updates read siteId,
 * siteKey, mode, debug and refresh settings from the envars, and register the site with
 * AppDriverTracker when the site id changes. Offerwall takeover requests are answered by building
 * an AppDriverPromotionLayout, reporting it through the request callback, and optionally launching
 * the SDK's promotion activity. Requests whose activity was launched wait in the takeovers list
 * until the next onResume, which reports them dismissed and empties the list. App events are
 * mapped through the "ppa" envars table to action codes, which are reported to the tracker on the
 * callback handler.
 */
package galnofen.android.plugins;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import galnofen.android.GalnofenException;
import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.core.plugin.callbacks.EnvarsLifecycleCallback;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.android.takeover.impl.plugin.interfaces.TakeoverPlugin;
import galnofen.android.util.Logger;
import galnofen.android.util.Mappings;

import net.adways.appdriver.sdk.AppDriverFactory;
import net.adways.appdriver.sdk.AppDriverPromotionLayout;
import net.adways.appdriver.sdk.AppDriverTracker;

@Plugin(preload=true, version="2.0")
public class AppdriverPlugin extends BasePlugin implements EnvarsLifecycleCallback ,TakeoverPlugin,
    galnofen.android.core.plugin.interfaces.Plugin ,ActivityLifecycleCallback
,galnofen.android.appevent.impl.plugin.interfaces.AppeventPlugin
{
  private static final String KEY_MEDIAID         = "mediaId";
  private static final String KEY_PROMOTIONID     = "promotion_id";

  private static final String KEY_SITEID          = "siteId";
  private static final String KEY_SITEKEY         = "siteKey";
  private static final String KEY_DEBUG           = "debug";
  private static final String KEY_REFRESHURL      = "refreshUrl";
  private static final String KEY_REFRESHTIME     = "refreshTime";
  private static final String KEY_MODE            = "mode";

  /**
   * Site id last registered with the tracker. It starts at 0, which both init and onEnvarsUpdate
   * reject as an input, so the first valid id always triggers a registration and a repeat of the
   * same id is skipped.
   */
  private int currentSiteId;
  
  private Logger                              logger = new Logger(AppdriverPlugin.class);
  /**
   * Offerwall requests whose promotion activity was started; loadTakeover adds to it and onResume
   * drains it.
   */
  private AtomicReference<ArrayList<TakeoverRequest>>   takeovers = new AtomicReference<ArrayList<TakeoverRequest>>(new ArrayList<TakeoverRequest>());

  
  @Override
  public void init() {
    int siteId   = this.getEnvars().optInt(KEY_SITEID,0);
    String siteKey = this.getEnvars().optString(KEY_SITEKEY,null);

    // Missing credentials make init fail with an exception, while onEnvarsUpdate just returns on
    // the same condition.
    if(siteId==0 || siteKey == null){
      throw new RuntimeException("Appdriver Envars error");
    }
    
    int mode = this.getEnvars().optInt(KEY_MODE,-1);
    int refTime = this.getEnvars().optInt(KEY_REFRESHTIME,0);
    String refUrl = this.getEnvars().optString(KEY_REFRESHURL,null);
    // Refresh is applied only when both values are present; for example refreshTime 0 with a url
    // set leaves the tracker's refresh untouched.
    if(refTime != 0 && refUrl != null){
      AppDriverTracker.setRefresh(refTime, refUrl);
    }
    
    if(currentSiteId!=siteId){
      currentSiteId=siteId;
      
      if(this.getEnvars().optBoolean(KEY_DEBUG,false)){
        AppDriverTracker.setTestMode(true);
        AppDriverTracker.setVerboseMode(true);
      }else{
        AppDriverTracker.setTestMode(false);
        AppDriverTracker.setVerboseMode(false);
      }

      // The default of -1 means no mode was configured, so the short overload is used; any mode of
      // 0 or more also passes the install id.
      if(mode<0){
        AppDriverTracker.requestAppDriver(this.getGalnofenContext().getContext(),siteId,siteKey );
      }else{
        AppDriverTracker.requestAppDriver(this.getGalnofenContext().getContext(),siteId,siteKey,mode,this.getGalnofenContext().getDeviceId().getInstallId());

      }
    }
  }

  @Override
  public void onEnvarsUpdate() {

    int siteId   = this.getEnvars().optInt(KEY_SITEID,0);
    String siteKey = this.getEnvars().optString(KEY_SITEKEY,null);
    
    if(siteId == 0 || siteKey == null){
      return;
    }
    
    int mode = this.getEnvars().optInt(KEY_MODE,-1);

    // Here registration happens before refresh, the reverse of init, and only test mode follows
    // the debug flag; verbose mode keeps whatever init set.
    if(currentSiteId!=siteId){
      currentSiteId=siteId;
      AppDriverTracker.setTestMode(this.getEnvars().optBoolean(KEY_DEBUG,false));
      if(mode<0){
        AppDriverTracker.requestAppDriver(this.getGalnofenContext().getContext(),siteId,siteKey );
      }else{
        AppDriverTracker.requestAppDriver(this.getGalnofenContext().getContext(),siteId,siteKey,mode,this.getGalnofenContext().getDeviceId().getInstallId());
      }   
    }
    
    int refTime = this.getEnvars().optInt(KEY_REFRESHTIME,0);
    String refUrl = this.getEnvars().optString(KEY_REFRESHURL,null);
    if(refTime != 0 && refUrl != null){
      AppDriverTracker.setRefresh(refTime, refUrl);
    }
  }

  @Override
  public void onEnvarsLoaded() {}

  @Override
  public void loadTakeover(TakeoverRequest takeoverRequest) {
    int mediaId      = this.getEnvars().optInt(KEY_MEDIAID,0);
    int promotionId  = this.getEnvars().optInt(KEY_PROMOTIONID);
    
    try{
      // A null feature throws here and is reported as a failure by the catch below;
      // setDefaultValues turns a null feature into "offerwall".
      if(takeoverRequest.getFeature().equals("offerwall")){
        if(mediaId!=0){

          AppDriverPromotionLayout rLayout = new AppDriverPromotionLayout(takeoverRequest.getTakeoverEvent().getActivity());
          
          // Only a positive promotion id is applied, both here and on the intent below.
          if(promotionId>0)
            rLayout.setPromotionId(promotionId);
          
          rLayout.showPromotionView(mediaId,this.getGalnofenContext().getDeviceId().getInstallId());
          // The layout is attached and onTakeoverLoad fires before deciding on the built-in view,
          // so the caller gets the custom view in both cases.
          takeoverRequest.getTakeoverResponse().setCustomView(rLayout);
          
          takeoverRequest.getCallback().onTakeoverLoad(
              takeoverRequest.getTakeoverEvent(), 
              takeoverRequest.getTakeoverResponse());
          
          // Only when the response asks for the built-in view is the promotion activity started
          // and the request remembered; otherwise onResume never reports a dismiss for it.
          if( this.shouldShowTakeover(takeoverRequest) ){
              Intent intent=new Intent(
                  takeoverRequest.getTakeoverEvent().getActivity(), 
                  AppDriverFactory.getPromotionClass(takeoverRequest.getTakeoverEvent().getActivity()));

              intent.putExtra("MEDIA_ID",mediaId);
              intent.putExtra("IDENTIFIER", this.getGalnofenContext().getDeviceId().getInstallId());
              if(promotionId>0)
                intent.putExtra("PROMOTION_ID", promotionId);
              
              takeoverRequest.getTakeoverEvent().getActivity().startActivity(intent);
              takeovers.get().add(takeoverRequest);
          }            
        }else{
          GalnofenException e = new GalnofenException("mediaId is 0");
          takeoverRequest.getTakeoverEvent().addException(e);
          takeoverRequest.getCallback().onTakeoverFail(takeoverRequest.getTakeoverEvent(), e);
        }
        
      }else{
        GalnofenException e = new GalnofenException("feature is not offerwall");
        takeoverRequest.getTakeoverEvent().addException(e);
        takeoverRequest.getCallback().onTakeoverFail(takeoverRequest.getTakeoverEvent(), e);
      }
    }catch(Exception e){
      // Any exception from the SDK or the callbacks is logged, recorded on the event, and reported
      // as a failure wrapped in a GalnofenException.
      logger.d(e);
      takeoverRequest.getTakeoverEvent().addException(e);
      takeoverRequest.getCallback().onTakeoverFail(takeoverRequest.getTakeoverEvent(), new GalnofenException(e));
    }

    
  }
  
  private boolean shouldShowTakeover(TakeoverRequest takeoverRequest) {
    return takeoverRequest.getTakeoverResponse().isShowBuiltInView();
  }
  
  @Override
  public boolean isAvailable(TakeoverRequest takeoverRequest) {
    // Available only for the offerwall feature with a non-zero mediaId, and then only while the
    // device is online.
    boolean available = false;
    if(takeoverRequest.getFeature().equals("offerwall")){
      int mediaId = this.getEnvars().optInt(KEY_MEDIAID,0);
      if(mediaId!=0){
         available = getGalnofenContext().isOnline();
      }
    }
    return available;
  }

  @Override
  public TakeoverRequest setDefaultValues(TakeoverRequest takeoverRequest) {
    if(takeoverRequest.getFeature()==null) takeoverRequest.setFeature("offerwall");
    return takeoverRequest;
  }

  
  @Override
  public void onResume(Activity activity) {
    super.onResume(activity);
    // Returning to any activity counts as closing every launched offerwall: each stored request
    // gets onTakeoverDismiss, and the list is then cleared so each dismiss is reported once.
    for(TakeoverRequest takeoverRequest : takeovers.get()){
      takeoverRequest.getCallback().onTakeoverDismiss(takeoverRequest.getTakeoverEvent());
    }
    takeovers.get().clear();
  }


  @Override
  public void reportEvent(final Activity activity, final String key, final Map<String, String> params) {
    // The key is looked up in the "ppa" envars object; a null result means no mapping, which is
    // only logged as a warning.
    final String appdriverCode = getPpaCodes(key);
    if (appdriverCode != null) {
      logger.d("appdriver actionComplete %s.", appdriverCode);
      // actionComplete is posted to the callback handler rather than run on the caller's thread.
      this.getGalnofenServices().getCallbackHandler().post(new Runnable() {
        @Override
        public void run() {
          AppDriverTracker.actionComplete(activity, appdriverCode);    
        }
      });
    } else {
      logger.w("appdriver reportEvent key: %s mapping not found.", key);
    }
  }
  
  private String getPpaCodes(String key) {
    return new Mappings(this.getEnvars().optJSONObject("ppa")).map(key);
  }

}
