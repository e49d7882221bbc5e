package galnofen.android.crashreport.impl;

import java.util.LinkedList;

import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiHandler;
import galnofen.android.core.api.ApiPayload;
import galnofen.android.core.api.handlers.BaseApiHandler;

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
    // The batch CrashReport set before the request; its rows leave the store only once the server
    // accepted them.
    LinkedList<CrashData> crashDatas = CrashReport.uploadData.get();
    
    //delete success ones 
    for (int i = 0; i < crashDatas.size(); i++) {
      provider.delete(String.valueOf(crashDatas.get(i).getId()));
    }
    
    CrashReport.uploadData.set(null);
  }

  @Override
  public void handleFailure(Api api, ApiPayload payload) {
    // Rows stay in the store and are sent again by the next sendReports().
    CrashReport.uploadData.set(null);
  }
}
