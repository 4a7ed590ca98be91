/*
 * Gathers static helpers shared by the activities: preference access, runtime permission checks,
 * launching the no-internet screen and showing toasts from any thread. String values live in a
 * private preferences file named by the app_name string resource, while boolean values use the
 * default shared preferences. A key written with one kind of setter therefore cannot be read with
 * the other kind of getter. Each of the three permission checks builds the list of missing
 * permissions through addPermission, then either requests them or calls the success callback at
 * once.
 */
package com.syrovio.vls.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.syrovio.vls.NoInternetActivity;
import com.syrovio.vls.R;
import com.syrovio.vls.interfaces.ArtPermissionChecker;

import java.util.ArrayList;
import java.util.List;

public class NativeUtils {
    /**
     * This is a resource id, not a file name; each string preference call resolves it through
     * context.getString, so all string helpers here open the same file.
     */
    public static final int PREF_NAME = R.string.app_name;

    public static void setShdPrefByKey(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(PREF_NAME), Context.MODE_PRIVATE);
        // A null value is stored as "", so callers cannot tell a null from a missing key, because
        // getShdPrefByKey also returns "" for absent keys. commit writes synchronously, so the
        // value is readable as soon as this returns.
        if (value == null)
            sharedPreferences.edit().putString(key, "").commit();
        else
            sharedPreferences.edit().putString(key, value).commit();
    }

    public static boolean setBooleanPreference(Context context, String key, boolean value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (null != preferences) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(key, value);
            return editor.commit();
        }
        return false;
    }

    public static String getShdPrefByKey(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(PREF_NAME), Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, "");
    }

    public static boolean getBooleanPreference(Context context, String key, boolean defaultValue) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return (preferences == null) ? defaultValue : preferences.getBoolean(key, defaultValue);
    }

    public static void clearShdPrefSelected(Context context, String key) {
        context.getSharedPreferences(context.getString(PREF_NAME), Context.MODE_PRIVATE)
                .edit().remove(key).commit();
    }

    public static void checkArtContactPermission(Activity activity, int requestCode, ArtPermissionChecker artPermissionChecker) {
        String permissions[] = {Manifest.permission.READ_CONTACTS};
        List<String> permissionsNeeded = new ArrayList<String>();
        for (String permission : permissions) {
            addPermission(permissionsNeeded, activity, permission);
        }
        // When anything is missing, the result arrives later through the activity's
        // onRequestPermissionsResult with this requestCode, and the callback here is not invoked.
        // Only the already-granted path calls onPermissionSuccess directly.
        if (permissionsNeeded.size() > 0) {
            ActivityCompat.requestPermissions(activity, permissionsNeeded.toArray
                            (new String[permissionsNeeded.size()]),
                    requestCode);
        } else {
            artPermissionChecker.onPermissionSuccess();
        }
    }

    /**
     * Same flow as the contacts check, applied to SEND_SMS.
     */
    public static void checkArtSendSMSPermission(Activity activity, int requestCode, ArtPermissionChecker artPermissionChecker) {
        String permissions[] = {Manifest.permission.SEND_SMS};
        List<String> permissionsNeeded = new ArrayList<String>();
        for (String permission : permissions) {
            addPermission(permissionsNeeded, activity, permission);
        }
        if (permissionsNeeded.size() > 0) {
            ActivityCompat.requestPermissions(activity, permissionsNeeded.toArray
                            (new String[permissionsNeeded.size()]),
                    requestCode);
        } else {
            artPermissionChecker.onPermissionSuccess();
        }
    }

    public static void checkArtCallPermission(Activity activity, int requestCode, ArtPermissionChecker artPermissionChecker) {
        String permissions[] = {Manifest.permission.CALL_PHONE};
        List<String> permissionsNeeded = new ArrayList<String>();
        for (String permission : permissions) {
            addPermission(permissionsNeeded, activity, permission);
        }
        if (permissionsNeeded.size() > 0) {
            ActivityCompat.requestPermissions(activity, permissionsNeeded.toArray
                            (new String[permissionsNeeded.size()]),
                    requestCode);
        } else {
            artPermissionChecker.onPermissionSuccess();
        }
    }

    /**
     * Adds the permission to the list whenever it is not granted. It returns true only when the
     * permission is missing and no rationale should be shown, and the three checks above ignore
     * that result.
     */
    public static boolean addPermission(List<String> permissionsList, Activity activity, String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission)
                != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
                return true;
        }
        return false;
    }

    public static void callNoInternetActivity(Activity activity) {
        Intent intent = new Intent(activity, NoInternetActivity.class);
        activity.startActivity(intent);
    }

    public static void showToast(final Context activity, final String message){
        // Posting to the main looper lets background code such as doInBackground show a toast,
        // since a Toast needs a thread with a looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void ErrorLog(String tag, String logMsg) {
    }
}
