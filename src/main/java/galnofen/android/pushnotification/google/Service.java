package galnofen.android.pushnotification.google;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import galnofen.android.Galnofen;
import galnofen.android.plugins.GooglepushPlugin;
import galnofen.android.util.JsonHelper;
import galnofen.android.util.Logger;

import org.json.JSONObject;

/**
 * Speaks Google's push service intent protocol: sends the register request, and receives (as the
 * manifest's receiver) the registration answers and the push messages. A message arriving while
 * the game is in front goes to the googlepush plugin; otherwise it is shown as a notification
 * whose tap reopens the game, which then takes the message from pendingPushIntents.
 */
public class Service extends BroadcastReceiver {

    public static final String GSF_PACKAGE = "com.google.android.gsf";
    public static final String ACTION_REGISTER = "com.google.android.c2dm.intent.REGISTER";
    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String PERMISSION_SEND = "com.google.android.c2dm.permission.SEND";
    public static final String PERMISSION_RECEIVE = "com.google.android.c2dm.permission.RECEIVE";
    public static final String EXTRA_APP = "app";
    public static final String EXTRA_SENDER = "sender";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";
    public static final String EXTRA_ERROR = "error";
    public static final String EXTRA_UNREGISTERED = "unregistered";
    /** The one registration error that passes: the service was not reachable. */
    public static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";
    /** The extra of the reopening intent naming its entry in pendingPushIntents. */
    public static final String EXTRA_PUSH = "galnofen+push";
    private static final String CHANNEL = "galnofen.push";

    private static final Logger log = new Logger(Service.class);

    /** The messages shown as notifications, by the id their reopening intent carries. */
    public static Map<String, Intent> pendingPushIntents = new ConcurrentHashMap<String, Intent>();

    /** Asks the push service for a registration id for these senders (comma separated). */
    public static void register(Context context, String senderIds) {
        Intent intent = new Intent(ACTION_REGISTER);
        intent.setPackage(GSF_PACKAGE);
        // The app extra is a PendingIntent, so the push service can tell which package asks. From
        // Android 12 a mutability flag is required.
        intent.putExtra(EXTRA_APP, PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        intent.putExtra(EXTRA_SENDER, senderIds);
        // The answer comes back later as a REGISTRATION broadcast to onReceive, not from this
        // call.
        context.startService(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        GooglepushPlugin plugin = getPlugin();
        if (ACTION_REGISTRATION.equals(intent.getAction())) {
            if (plugin == null) {
                log.w("registration answer while push is not running");
                return;
            }
            String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
            String error = intent.getStringExtra(EXTRA_ERROR);
            // A registration id wins over an error or an unregistered extra sent with it.
            if (registrationId != null) {
                plugin.onRegister(registrationId);
            } else if (intent.getStringExtra(EXTRA_UNREGISTERED) != null) {
                // Passes the id held so far, as this answer carries none.
                plugin.onUnregister(plugin.getRegistrationId());
            } else if (ERROR_SERVICE_NOT_AVAILABLE.equals(error)) {
                plugin.onRegisterError(error);
            } else {
                // Every error but SERVICE_NOT_AVAILABLE ends here. So does an answer with no id,
                // no unregistered extra and no error; error is then null.
                plugin.onUnRecoverableError(error);
            }
        } else if (ACTION_RECEIVE.equals(intent.getAction())) {
            // With no running plugin, or one that cannot take the message now, the message becomes
            // a notification.
            if (plugin != null && plugin.canHandlePmiFromReceiever()) {
                plugin.handlePmi(JsonHelper.fromBundle(intent.getExtras()));
            } else {
                notify(context, intent);
            }
        }
    }

    private static GooglepushPlugin getPlugin() {
        try {
            // The receiver can run before the game has created Galnofen; that gives null, as does
            // any failing lookup.
            return Galnofen.getInstance() == null ? null
                    : (GooglepushPlugin) Galnofen.getInstance().getPluginManager().getPlugin("googlepush");
        } catch (Exception e) {
            log.w(e);
            return null;
        }
    }

    /** A notification (the message's galnofen.notification.text) whose tap reopens the game. */
    private static void notify(Context context, Intent message) {
        // Null when the app has no launcher activity; the message is then dropped.
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (open == null) {
            log.w("no activity to reopen");
            return;
        }
        String id = UUID.randomUUID().toString();
        // Stored before the notification is posted, so the reopened game can find the message by
        // the id extra. It is held in memory only and goes with the process.
        pendingPushIntents.put(id, message);
        open.putExtra(EXTRA_PUSH, id);
        // Needed because the activity is started from outside any activity task.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        JSONObject json = JsonHelper.fromBundle(message.getExtras());
        int icon = context.getApplicationInfo().icon;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Recreating an existing channel is allowed. From Android 8 the channel must exist
            // before the first notification.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, label, NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId(CHANNEL);
        }
        // An app icon of 0 falls back to a system icon, because a notification needs one.
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_more)
                .setContentTitle(label)
                .setContentText(JsonHelper.traverse(json, "galnofen", "notification", "text").asString(""))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id.hashCode(), open,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        manager.notify(id.hashCode(), builder.build());
    }
}
