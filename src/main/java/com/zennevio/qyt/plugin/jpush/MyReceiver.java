/*
 * Receives JPush SDK callbacks and turns three of them into broadcasts limited to this app's
 * package. A successful connection becomes ACTION_CONNECTED with the registration ID, an arriving
 * notification becomes ACTION_RECEIVED, and an opened notification becomes ACTION_CLICKED; the
 * last two carry title, content and extras. JPushInitPlugin registers a receiver for exactly these
 * action strings and reads the same KEY_ extras, so the constants here and the filter there must
 * change together. Every other override only calls the superclass method and logs its argument.
 */
package com.zennevio.qyt.plugin.jpush;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

public class MyReceiver extends JPushMessageReceiver {

    private final String TAG = MyReceiver.class.getSimpleName();

    //连接事件广播
    public static final String ACTION_CONNECTED = "com.zennevio.qytACTION_CONNECTED";
    //registrationId
    public static final String KEY_REGISTRATIONID = "KEY_REGISTRATIONID";
    //接收事件广播
    public static final String ACTION_RECEIVED = "com.zennevio.qytACTION_RECEIVED";
    /**
     * Extra keys shared by the received and clicked broadcasts; JPushInitPlugin reads them back
     * with getStringExtra.
     */
    public static final String KEY_TITLE = "KEY_TITLE";
    public static final String KEY_CONTENT = "KEY_CONTENT";
    public static final String KEY_EXTRAS = "KEY_EXTRAS";
    //点击事件广播
    public static final String ACTION_CLICKED = "com.zennevio.qytACTION_CLICKED";

    /**
     * Holds the ID from the last successful connection seen by this receiver instance; it is only
     * written and logged here, and the broadcast is what carries the value to the plugin.
     */
    private String registrationId = null;

    /**
     * Custom messages are only logged, not forwarded to the page.
     */
    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        super.onMessage(context, customMessage);
        Log.d(TAG, "onMessage:" + customMessage.toString());
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        super.onNotifyMessageOpened(context, notificationMessage);
        Log.d(TAG, "onNotifyMessageOpened:" + notificationMessage.toString());
        // Opening a notification maps to ACTION_CLICKED, which the plugin forwards to JavaScript
        // as onJPushMessageClicked.
        Intent intent = new Intent(ACTION_CLICKED);
        // setPackage limits delivery to receivers in this app, such as the one JPushInitPlugin
        // registers.
        intent.setPackage(context.getPackageName());
        intent.putExtra(KEY_TITLE, notificationMessage.notificationTitle);
        intent.putExtra(KEY_CONTENT, notificationMessage.notificationContent);
        intent.putExtra(KEY_EXTRAS, notificationMessage.notificationExtras);
        context.sendBroadcast(intent);
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
        super.onNotifyMessageArrived(context, notificationMessage);
        Log.d(TAG, "onNotifyMessageArrived:" + notificationMessage.toString());
        // Arrival uses the same three extras as the clicked case, but with the ACTION_RECEIVED
        // action.
        Intent intent = new Intent(ACTION_RECEIVED);
        intent.setPackage(context.getPackageName());
        intent.putExtra(KEY_TITLE, notificationMessage.notificationTitle);
        intent.putExtra(KEY_CONTENT, notificationMessage.notificationContent);
        intent.putExtra(KEY_EXTRAS, notificationMessage.notificationExtras);
        context.sendBroadcast(intent);
    }

    @Override
    public void onNotifyMessageUnShow(Context context, NotificationMessage notificationMessage) {
        super.onNotifyMessageUnShow(context, notificationMessage);
        Log.d(TAG, "onNotifyMessageUnShow:" + notificationMessage.toString());
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage notificationMessage) {
        super.onNotifyMessageDismiss(context, notificationMessage);
        Log.d(TAG, "onNotifyMessageDismiss:" + notificationMessage.toString());
    }

    @Override
    public void onRegister(Context context, String s) {
        super.onRegister(context, s);
        Log.d(TAG, "onRegister:" + s);
    }

    @Override
    public void onConnected(Context context, boolean isConnectedStatus) {
        super.onConnected(context, isConnectedStatus);
        Log.d(TAG, "onConnected:" + isConnectedStatus);
        // A false status only logs and sends no broadcast, so the plugin's callback stays
        // unanswered until a later successful connection.
        if (isConnectedStatus) {
            // The ID is read from JPushInterface at connect time rather than taken from
            // onRegister's argument, which is only logged.
            registrationId = JPushInterface.getRegistrationID(context);
            Log.d(TAG, "registrationId:" + registrationId);
            Intent intent = new Intent(ACTION_CONNECTED);
            intent.setPackage(context.getPackageName());
            intent.putExtra(KEY_REGISTRATIONID, registrationId);
            // Each successful connection sends one broadcast, so a reconnect makes JPushInitPlugin
            // answer its callback again.
            context.sendBroadcast(intent);
        }
    }

    /**
     * The command, tag, alias, property and mobile-number results below are only logged; none of
     * them reaches the plugin.
     */
    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        super.onCommandResult(context, cmdMessage);
        Log.d(TAG, "onCommandResult:" + cmdMessage.toString());
    }

    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        super.onMultiActionClicked(context, intent);
        Log.d(TAG, "onMultiActionClicked:" + intent.toString());
    }

    @Override
    public void onPropertyOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onPropertyOperatorResult(context, jPushMessage);
        Log.d(TAG, "onPropertyOperatorResult:" + jPushMessage.toString());
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onTagOperatorResult(context, jPushMessage);
        Log.d(TAG, "onTagOperatorResult:" + jPushMessage.toString());
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onCheckTagOperatorResult(context, jPushMessage);
        Log.d(TAG, "onCheckTagOperatorResult:" + jPushMessage.toString());
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
        Log.d(TAG, "onAliasOperatorResult:" + jPushMessage.toString());
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onMobileNumberOperatorResult(context, jPushMessage);
        Log.d(TAG, "onMobileNumberOperatorResult:" + jPushMessage.toString());
    }

    @Override
    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
        super.onNotificationSettingsCheck(context, isOn, source);
        Log.d(TAG, "onNotificationSettingsCheck:" + isOn + ":" + source);
    }
}
