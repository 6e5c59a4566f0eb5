package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import cn.jpush.android.service.JPushMessageReceiver;

import java.util.UUID;

/**
 * Stand-in for JPush's JPushInterface (push service SDK; the real one connects to JPush's
 * servers). init registers the device once (a new registration id, kept in the app's preferences)
 * and tells the app's JPushMessageReceiver, the one its manifest declares for
 * {@link JPushMessageReceiver#ACTION}, that it is registered and connected.
 */
public class JPushInterface {

    private static final String PREFS = "cn.jpush.android.stub";
    private static final String KEY_REGISTRATION_ID = "registrationId";
    private static boolean debug;

    public static void setDebugMode(boolean debug) {
        JPushInterface.debug = debug;
    }

    public static void init(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String registrationId = preferences.getString(KEY_REGISTRATION_ID, null);
        if (registrationId == null) {
            registrationId = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            preferences.edit().putString(KEY_REGISTRATION_ID, registrationId).apply();
            context.sendBroadcast(JPushMessageReceiver.event(context, JPushMessageReceiver.EVENT_REGISTER)
                    .putExtra(JPushMessageReceiver.EXTRA_REGISTRATION_ID, registrationId));
        }
        if (debug) {
            Log.d("JPush", "init, registrationId:" + registrationId);
        }
        context.sendBroadcast(JPushMessageReceiver.event(context, JPushMessageReceiver.EVENT_CONNECTED));
    }

    /** The registration id, or "" before the first init. */
    public static String getRegistrationID(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_REGISTRATION_ID, "");
    }
}
