package cn.jpush.android.api;

/**
 * Stand-in for JPush's NotificationMessage (push service SDK): a pushed notification as the app's
 * JPushMessageReceiver gets it.
 */
public class NotificationMessage {
    public String notificationTitle;
    public String notificationContent;
    public String notificationExtras;

    @Override
    public String toString() {
        return "NotificationMessage{title=" + notificationTitle + ", content=" + notificationContent
                + ", extras=" + notificationExtras + "}";
    }
}
