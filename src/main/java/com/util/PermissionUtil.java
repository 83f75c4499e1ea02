/*
 * Connects Android's permission handling to the game script. onRequestPermissionsResult turns each
 * result into a script call through AndroidNDKHelper.SendMessage, openPermissionSetting sends the
 * user to the system screen, and checkPermissionDefined reads the manifest's requested
 * permissions. Neither requestCode nor the activity changes the messages, so every request reaches
 * the same script callback.
 */
package com.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.easyndk.classes.AndroidNDKHelper;

/**
 * Runtime permission helpers. Results go back to the script as
 * PLATFORM_INFO.outerCallBack("permissionResult", "permission+1") (0 when denied).
 */
public final class PermissionUtil {

    public static void onRequestPermissionsResult(Activity activity, int requestCode,
                                                  String[] permissions, int[] grantResults) {
        // The loop is bounded by both arrays, so a shorter grantResults cannot cause an index
        // error; extra entries in the longer array are skipped. For example, CAMERA with
        // PERMISSION_DENIED produces "android.permission.CAMERA+0".
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            int granted = grantResults[i] == PackageManager.PERMISSION_GRANTED ? 1 : 0;
            AndroidNDKHelper.SendMessage(String.format("PLATFORM_INFO.outerCallBack(\"permissionResult\", \"%s+%d\")",
                    permissions[i], granted));
        }
    }

    /**
     * Opens this app's details screen in the system settings, where the user can grant a
     * permission that was denied for good.
     */
    public static void openPermissionSetting(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        // NEW_TASK opens the settings screen as a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * True when the app's manifest asks for the permission.
     */
    public static boolean checkPermissionDefined(Context context, String permission) {
        try {
            // GET_PERMISSIONS is what fills requestedPermissions; without it the array stays null
            // and the method returns false.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String requested : info.requestedPermissions) {
                    if (requested.equals(permission)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Any lookup failure is only printed, and the method then returns false.
            e.printStackTrace();
        }
        return false;
    }
}
