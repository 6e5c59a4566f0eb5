/*
 * Handles "showToast": it validates the title and shows it as a system Toast, reducing the
 * requested duration in milliseconds to one of the two Toast lengths.
 */
package com.zennevio.jsfountain.plugins;

import android.app.Activity;
import android.widget.Toast;

import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.utils.ConvertUtil;
import com.zennevio.jsfountain.utils.StringUtil;

import java.util.AbstractMap;

/**
 * 系统Toast提示<br>
 * 入参：title -> String，内容<br>
 *      duration -> Number，显示时间，单位毫秒，最大长度不要超过3.5s<br>
 * 返回：status -> Boolean，状态正常，true：状态正常<br>
 *      message -> String，入参title为空
 */
public class ToastPlugin extends BasePlugin {

    public ToastPlugin(Activity activity) {
        super(activity);
    }

    /**
     * The duration passed here is one of Toast's length constants, chosen by handler, not a count
     * of milliseconds.
     */
    private void showToastMessage(String message, int duration) {
        Toast.makeText(activity, message, duration).show();
    }

    @Override
    public void handler(AbstractMap<String, Object> data, Callback callback) {
        super.handler(data, callback);
        String title = ConvertUtil.toString(data.get("title"));
        if (StringUtil.isBlank(title)) {
            callback.call(generateFailResult("入参title为空"));
            return;
        }
        // Duration is read as a Double, so fractional numbers from the page are accepted.
        Double duration = ConvertUtil.toDouble(data.get("duration"));
        // A missing duration or one up to 2000 ms uses LENGTH_SHORT; anything above, for example
        // 3000, uses LENGTH_LONG. Beyond that threshold the exact value is ignored.
        if (duration == null) {
            showToastMessage(title, Toast.LENGTH_SHORT);
        } else if (duration <= 2000) {
            showToastMessage(title, Toast.LENGTH_SHORT);
        } else {
            showToastMessage(title, Toast.LENGTH_LONG);
        }
        callback.call(generateSuccessResult());
    }

    @Override
    public String getPluginName() {
        return "showToast";
    }
}
