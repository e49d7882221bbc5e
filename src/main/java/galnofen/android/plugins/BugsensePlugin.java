/*
 * Starts a BugSense crash-reporting session from the plugin's envars and can attach logcat output
 * to reports. init needs an "apiKey" envar and stops before anything else without it, then moves
 * the library's file path into a "bugsense" subfolder. Logcat capture is set up only when the
 * "logcat" object has "enabled" true and the app holds READ_LOGS. In that case getFilter turns its
 * "filter" array into a logcat filter string.
 */
package galnofen.android.plugins;

import android.content.pm.PackageManager;

import com.bugsense.trace.BugSenseHandler;
import com.bugsense.trace.G;

import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Plugin(version = "1.0", preload = true, ensureExist = "com.bugsense.trace.BugSenseHandler")
public class BugsensePlugin extends BasePlugin implements galnofen.android.core.plugin.interfaces.Plugin {

    private Logger log = new Logger(BugsensePlugin.class);

    private String apiKey;

    private final String KEY_LOGCAT = "logcat";
    private final String KEY_ENABLED = "enabled";
    private final String KEY_LOGSIZE = "logSize";
    private final String KEY_FILTER = "filter";

    @Override
    public void init() {
        // A null fallback makes a missing key detectable, so init throws before any session is
        // started.
        apiKey = getEnvars().optString("apiKey", null);
        if (apiKey == null) {
            throw new RuntimeException("Envars: apiKey error");
        }

        BugSenseHandler.initAndStartSession(getGalnofenContext().getContext(), apiKey);

        // The suffix is added only if the last nine characters are not already "/bugsense", so
        // repeated init calls do not nest folders; FILES_PATH must be at least nine characters
        // long here.
        if(!G.FILES_PATH.substring(G.FILES_PATH.length() - 9).equalsIgnoreCase("/bugsense")) {
            G.FILES_PATH = G.FILES_PATH.concat("/bugsense");
        }

        JSONObject logcatJson = getEnvars().optJSONObject(KEY_LOGCAT); 
        if(logcatJson == null) return;
        Boolean enabled = logcatJson.optBoolean(KEY_ENABLED, false);
        if(!enabled) return;

        PackageManager pm = getGalnofenContext().getContext().getPackageManager();
        if (pm.checkPermission(android.Manifest.permission.READ_LOGS, getGalnofenContext().getContext().getPackageName()) == PackageManager.PERMISSION_GRANTED){
            int logSize = logcatJson.optInt(KEY_LOGSIZE, 0);
            JSONArray fJson = logcatJson.optJSONArray(KEY_FILTER);
            // Logging is switched on even when neither a size nor a filter is given; the branches
            // below add a line limit, a filter, or both.
            BugSenseHandler.setLogging(true);

            if (logSize > 0 && fJson != null){
                BugSenseHandler.setLogging(logSize, getFilter(fJson));
            }
            else if (logSize > 0 && fJson == null){
                BugSenseHandler.setLogging(logSize);
            }
            else if (logSize <= 0 && fJson != null){
                BugSenseHandler.setLogging(getFilter(fJson));
            }
        }
        else log.d("Incomplete Permissions. Permission READ_LOGS is required.");
    }

    /**
     * Builds a logcat filter of tag:priority pairs, each preceded by a space, with level names
     * matched case-insensitively. For
     * [{"level":"DEBUG","tag":"App"},{"level":"error","tag":"Net"}] the result is " App:D Net:E",
     * and an empty array gives "".
     */
    private String getFilter(JSONArray fJson){
        String filter = "";
        for(int i = 0; i < fJson.length(); i++) {
            try{
                JSONObject json = fJson.getJSONObject(i);
                if(json != null) {
                    String level = json.getString("level");
                    String tag = json.getString("tag");

                    if(level.equalsIgnoreCase("TRACE")) filter += " " + tag + ":V";
                    else if(level.equalsIgnoreCase("DEBUG")) filter += " " + tag + ":D";
                    else if(level.equalsIgnoreCase("INFO")) filter += " " + tag + ":I";
                    else if(level.equalsIgnoreCase("WARNING")) filter += " " + tag + ":W";
                    else if(level.equalsIgnoreCase("ERROR")) filter += " " + tag + ":E";
                    else if(level.equalsIgnoreCase("SILENT")) filter += " " + tag + ":S";
                    else log.d(tag + " is not a filter level.");
                }
            }catch(JSONException e){
                // An entry without a string "level" or "tag" is logged and skipped, as is one with
                // an unknown level, so one bad entry does not drop the rest.
                log.d(e);
            }
        }
        return filter;	
    }

}
