/*
 * Bridges JPush registration and notification events to the web page hosted by a
 * BaseJsFountainActivity. The first handler call registers broadcastReceiverJPush for the three
 * actions MyReceiver broadcasts, then starts JPush. The registration ID arrives later in an
 * ACTION_CONNECTED broadcast, which stores it and answers the callback. Calls made after that find
 * registrationId set and answer at once. Arrival and click broadcasts are forwarded to JavaScript
 * as onJPushMessageReceived and onJPushMessageClicked events, each carrying title, content and
 * extras, and onDestroy unregisters the receiver.
 */
package com.zennevio.qyt.plugin.jpush;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import cn.jpush.android.api.JPushInterface;

import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.base.BaseJsFountainActivity;
import com.zennevio.jsfountain.plugins.BasePlugin;
import com.zennevio.jsfountain.utils.LogUtil;

import java.util.AbstractMap;
import java.util.HashMap;

public class JPushInitPlugin extends BasePlugin {

    private final String TAG = JPushInitPlugin.class.getSimpleName();
    /**
     * Null until an ACTION_CONNECTED broadcast arrives; handler treats a non-null value as a sign
     * that JPush is already connected, and callbackSuccess reports it.
     */
    private String registrationId = null;

    public JPushInitPlugin(Activity activity) {
        super(activity);
    }

    @Override
    public void handler(AbstractMap<String, Object> params, Callback callback) {
        super.handler(params, callback);

        if (registrationId == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(MyReceiver.ACTION_CONNECTED);
            intentFilter.addAction(MyReceiver.ACTION_RECEIVED);
            intentFilter.addAction(MyReceiver.ACTION_CLICKED);
            // The three-argument registerReceiver taking RECEIVER_NOT_EXPORTED exists from API 33
            // (TIRAMISU), where it stops other apps from sending these actions to the receiver;
            // older versions use the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity.registerReceiver(broadcastReceiverJPush, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                activity.registerReceiver(broadcastReceiverJPush, intentFilter);
            }
            //设置开启日志,发布时请关闭日志
            JPushInterface.setDebugMode(true);
            // No callback is made here: the result comes later, once MyReceiver.onConnected
            // broadcasts ACTION_CONNECTED to broadcastReceiverJPush.
            JPushInterface.init(activity);
        } else {
            // Already connected, so the cached registration ID is returned without registering the
            // receiver or initialising JPush again.
            callbackSuccess();
        }
    }

    private BroadcastReceiver broadcastReceiverJPush = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Switching on a null String would throw NullPointerException, so an intent without an
            // action is dropped.
            if (action == null) {
                return;
            }
            switch (action) {
                case MyReceiver.ACTION_CONNECTED:
                    // Each connected broadcast overwrites the stored ID and calls callbackSuccess,
                    // so a reconnect answers the callback a second time.
                    registrationId = intent.getStringExtra(MyReceiver.KEY_REGISTRATIONID);
                    LogUtil.d(TAG, "ACTION_CONNECTED registrationId:" + registrationId);
                    callbackSuccess();
                    break;
                case MyReceiver.ACTION_RECEIVED:
                    String title = intent.getStringExtra(MyReceiver.KEY_TITLE);
                    String content = intent.getStringExtra(MyReceiver.KEY_CONTENT);
                    String extras = intent.getStringExtra(MyReceiver.KEY_EXTRAS);
                    LogUtil.d(TAG, "ACTION_RECEIVED title:" + title + " content:" + content + " extras:" + extras);

                    // The cast below requires the hosting activity to be a BaseJsFountainActivity,
                    // or it throws ClassCastException.
                    HashMap<String, Object> onJPushMessageReceivedMap = new HashMap<>();
                    onJPushMessageReceivedMap.put("title", title);
                    onJPushMessageReceivedMap.put("content", content);
                    onJPushMessageReceivedMap.put("extras", extras);
                    ((BaseJsFountainActivity) activity).callJs("onJPushMessageReceived", onJPushMessageReceivedMap, null);
                    break;
                case MyReceiver.ACTION_CLICKED:
                    String clickedTitle = intent.getStringExtra(MyReceiver.KEY_TITLE);
                    String clickedContent = intent.getStringExtra(MyReceiver.KEY_CONTENT);
                    String clickedExtras = intent.getStringExtra(MyReceiver.KEY_EXTRAS);
                    LogUtil.d(TAG, "ACTION_CLICKED title:" + clickedTitle + " content:" + clickedContent + " extras:" + clickedExtras);

                    HashMap<String, Object> onJPushMessageClickedMap = new HashMap<>();
                    onJPushMessageClickedMap.put("title", clickedTitle);
                    onJPushMessageClickedMap.put("content", clickedContent);
                    onJPushMessageClickedMap.put("extras", clickedExtras);
                    ((BaseJsFountainActivity) activity).callJs("onJPushMessageClicked", onJPushMessageClickedMap, null);
                    break;
            }
        }
    };

    /**
     * Builds the base class's success map, adds the current registrationId under registrationID,
     * and sends it through the callback field inherited from BasePlugin; the value is null if the
     * connected broadcast carried no ID.
     */
    private void callbackSuccess() {
        HashMap<String, Object> resultMap = generateSuccessResult();
        resultMap.put("registrationID", registrationId);
        callback.call(resultMap);
    }

    @Override
    public void onDestroy() {
        // The receiver goes with the page; unregistering one never registered only logs.
        try {
            activity.unregisterReceiver(broadcastReceiverJPush);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public String getPluginName() {
        return "jPushInit";
    }
}
