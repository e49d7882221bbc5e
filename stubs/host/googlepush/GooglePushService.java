/*
 * Stand-in for Google's push service on the device (host side only). It installs the service's
 * package, so the device has push, and speaks its intent protocol with the app: a register
 * request (a started service intent with the app's PendingIntent and the sender ids) is answered
 * by a REGISTRATION broadcast with a registration id (the same one again for the same app), a
 * message sent to a registration id arrives as a RECEIVE broadcast with the data as extras, and
 * dropping a registration answers with "unregistered". A test may have the next answers be
 * errors.
 */
package googlepush;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class GooglePushService {

    public static final String PACKAGE = "com.google.android.gsf";
    static final String REGISTER = "com.google.android.c2dm.intent.REGISTER";
    static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private final Application app;
    /** registration id -> the app's package */
    private final Map<String, String> registrations = new ConcurrentHashMap<String, String>();
    private final List<String> errors = new ArrayList<String>();

    public GooglePushService(Application app) {
        this.app = app;
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The next register request is answered with this error. */
    public void failNext(String error) {
        errors.add(error);
    }

    /**
     * Answers the register requests started since the last call (other started services are
     * taken off the list too); returns how many there were.
     */
    public int answerRequests() {
        int count = 0;
        Intent request;
        while ((request = shadowOf(app).getNextStartedService()) != null) {
            if (!REGISTER.equals(request.getAction()) || !PACKAGE.equals(request.getPackage())) {
                continue;
            }
            count++;
            String pkg = ((PendingIntent) request.getParcelableExtra("app")).getCreatorPackage();
            String sender = request.getStringExtra("sender");
            Intent answer = new Intent(REGISTRATION).setPackage(pkg).addCategory(pkg);
            if (!errors.isEmpty()) {
                answer.putExtra("error", errors.remove(0));
            } else if (sender == null || sender.length() == 0) {
                answer.putExtra("error", "INVALID_SENDER");
            } else {
                answer.putExtra("registration_id", registrationId(pkg));
            }
            app.sendBroadcast(answer);
        }
        return count;
    }

    private String registrationId(String pkg) {
        for (Map.Entry<String, String> entry : registrations.entrySet()) {
            if (entry.getValue().equals(pkg)) {
                return entry.getKey();
            }
        }
        String id = "APA91" + UUID.randomUUID().toString().replace("-", "");
        registrations.put(id, pkg);
        return id;
    }

    /** Delivers the data to the app holding the registration id; false when none does. */
    public boolean send(String registrationId, Map<String, String> data) {
        String pkg = registrations.get(registrationId);
        if (pkg == null) {
            return false;
        }
        Intent message = new Intent(RECEIVE).setPackage(pkg).addCategory(pkg);
        for (Map.Entry<String, String> entry : data.entrySet()) {
            message.putExtra(entry.getKey(), entry.getValue());
        }
        // Every message's "from" extra is the fixed "push" in this stub, unlike Google's service,
        // which puts there the sender id the app registered with.
        message.putExtra("from", "push");
        app.sendBroadcast(message, pkg + ".permission.C2D_MESSAGE");
        return true;
    }

    /** Drops the registration and tells its app. */
    public void unregister(String registrationId) {
        String pkg = registrations.remove(registrationId);
        if (pkg != null) {
            app.sendBroadcast(new Intent(REGISTRATION).setPackage(pkg).addCategory(pkg).putExtra("unregistered", pkg));
        }
    }
}
