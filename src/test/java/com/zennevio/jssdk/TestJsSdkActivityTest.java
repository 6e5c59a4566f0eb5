/*
 * Clicks the three buttons of TestJsSdkActivity and checks what each one leaves behind. The first
 * starts WebviewCountActivity on a fixed page. The results of the other two can only be read from
 * the log under the activity's tag.
 */
package com.zennevio.jssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.hanweb.android.jssdklib.intent.WebviewCountActivity;
import com.zennevio.qyt.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

@RunWith(AppTestRunner.class)
public class TestJsSdkActivityTest {

    @Test
    public void itsButtonsOpenTheWalletAndRunBothChecks() {
        TestJsSdkActivity activity = Robolectric.buildActivity(TestJsSdkActivity.class).setup().get();
        activity.findViewById(R.id.tv).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The started intent is handed to a new WebviewCountActivity, so its WebView loads the
        // address the button asked for.
        WebviewCountActivity web = Robolectric.buildActivity(WebviewCountActivity.class, started).setup().get();
        // The WebView is expected as the first child of the content frame.
        WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://ydzt.jszwfw.gov.cn/jmopen_files/webapp/html5/JsEWallet/index.html",
                shadowOf(webView).getLastLoadedUrl());

        // its test person is left blank, so both checks fail, and only the log tells
        activity.findViewById(R.id.tv_auth).performClick();
        activity.findViewById(R.id.tv_name).performClick();
        StringBuilder log = new StringBuilder();
        // The log lines under the tag are joined, so a failing assertion prints all of them.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TestJsSdkActivity")) {
            log.append(item.msg).append('\n');
        }
        assertTrue(log.toString(), log.toString().contains("startLiveNew realFaceResult isSuccess:false"));
        assertTrue(log.toString(), log.toString().contains("setRealNameCard onFail s:"));
    }
}
