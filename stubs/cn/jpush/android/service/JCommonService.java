package cn.jpush.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

/**
 * Stand-in for JPush's JCommonService (push service SDK; the real one keeps the connection to
 * JPush's servers). A push reaches it as a start Intent carrying what the server sends
 * ({@link JPushMessageReceiver#EXTRA_TITLE}, {@link JPushMessageReceiver#EXTRA_CONTENT},
 * {@link JPushMessageReceiver#EXTRA_EXTRAS}): it shows the notification, tells the app's receiver
 * it arrived, and a tap on it tells the receiver it was opened.
 */
public class JCommonService extends Service {

    private static final String CHANNEL = "jpush";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(JPushMessageReceiver.EXTRA_CONTENT)) {
            Intent opened = JPushMessageReceiver.event(this, JPushMessageReceiver.EVENT_OPENED).putExtras(intent);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL, "推送", NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(this, CHANNEL);
            } else {
                builder = new Notification.Builder(this);
            }
            int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
            builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                    .setContentTitle(intent.getStringExtra(JPushMessageReceiver.EXTRA_TITLE))
                    .setContentText(intent.getStringExtra(JPushMessageReceiver.EXTRA_CONTENT))
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getBroadcast(this, startId, opened, flag | PendingIntent.FLAG_UPDATE_CURRENT));
            manager.notify(startId, builder.build());
            sendBroadcast(JPushMessageReceiver.event(this, JPushMessageReceiver.EVENT_ARRIVED).putExtras(intent));
        }
        return START_NOT_STICKY;
    }
}
