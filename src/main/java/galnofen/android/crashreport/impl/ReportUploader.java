package galnofen.android.crashreport.impl;

import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiHandler;
import galnofen.android.core.api.ApiPayload;
import galnofen.android.core.api.handlers.BaseApiHandler;

import org.json.JSONArray;

public class ReportUploader extends BaseApiHandler implements ApiHandler {
  private CrashDataProvider provider;

  public ReportUploader(CrashDataProvider provider) {
    this.provider = provider;
  }

  @Override
  public String getApiMethod() {
    return "reportCrash";
  }

  @Override
  public void handleResponse(Api api, ApiPayload payload) {
    // The rows this request sent, by the ids it carried; they leave the store only once the server
    // accepted them, whatever other send is still pending.
    JSONArray crashDatas = payload.getApiParams().getParams().optJSONArray("crashReports");
    
    //delete success ones 
    for (int i = 0; i < crashDatas.length(); i++) {
      provider.delete(String.valueOf(crashDatas.optJSONObject(i).optLong("id")));
    }
  }

  @Override
  public void handleFailure(Api api, ApiPayload payload) {
    // Rows stay in the store and are sent again by the next sendReports().
  }
}
