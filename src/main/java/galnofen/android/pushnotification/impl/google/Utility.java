package galnofen.android.pushnotification.impl.google;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Arrays;
import java.util.List;

import galnofen.android.pushnotification.google.Service;

/**
 * Checks that push can work here: the device has the push service, and the app's manifest holds
 * what the protocol needs. Each check throws when it fails.
 */
public class Utility {

    public static void checkDevice(Context context) {
        try {
            // Throws NameNotFoundException when the push service package is not installed.
            context.getPackageManager().getPackageInfo(Service.GSF_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new UnsupportedOperationException("Device does not have package " + Service.GSF_PACKAGE);
        }
    }

    /**
     * The app declares and uses its C2D_MESSAGE permission, uses the push service's receive
     * permission, and declares Service as a receiver that only the push service may call.
     */
    public static void checkManifest(Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        // For package a.b this is a.b.permission.C2D_MESSAGE.
        String permission = packageName + ".permission.C2D_MESSAGE";
        PackageInfo info;
        try {
            // Throws NameNotFoundException when no installed app declares this permission.
            pm.getPermissionInfo(permission, 0);
            info = pm.getPackageInfo(packageName, PackageManager.GET_RECEIVERS | PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission " + permission);
        }
        // requestedPermissions is null when the manifest requests none.
        List<String> requested = info.requestedPermissions == null ? Arrays.<String>asList() : Arrays.asList(info.requestedPermissions);
        if (!requested.contains(permission) || !requested.contains(Service.PERMISSION_RECEIVE)) {
            throw new IllegalStateException("Application does not use permissions " + permission + " and " + Service.PERMISSION_RECEIVE);
        }
        if (info.receivers != null) {
            for (ActivityInfo receiver : info.receivers) {
                // The receiver must carry Service's full class name and be guarded by SEND, so
                // only the push service can deliver to it.
                if (receiver.name.equals(Service.class.getName()) && Service.PERMISSION_SEND.equals(receiver.permission)) {
                    return;
                }
            }
        }
        throw new IllegalStateException("No receiver " + Service.class.getName() + " with permission " + Service.PERMISSION_SEND);
    }
}
