package cn.jpush.android.api;

/**
 * Stand-in for JPush's CustomMessage (push service SDK; the app only logs it). The stand-in push service
 * ({@link cn.jpush.android.service.JCommonService}) delivers notifications only, so nothing fills it.
 */
public class CustomMessage {
}
