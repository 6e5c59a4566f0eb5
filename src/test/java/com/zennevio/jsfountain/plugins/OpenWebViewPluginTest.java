/*
 * Tests that openWebView starts DefaultJsFountainActivity with the options the page gave. The open
 * helper checks the call succeeded and takes the started intent, then builds the new activity from
 * it as a second Page. floatButton searches the view tree for the draggable button. One test
 * covers a hidden title bar, a float button and a hooked back key; the other covers a blank url
 * and the defaults.
 */
package com.zennevio.jsfountain.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.zennevio.jsfountain.R;
import com.zennevio.jsfountain.base.DefaultJsFountainActivity;
import com.zennevio.jsfountain.widget.DraggableFloatButton;
import com.zennevio.qyt.AppTestRunner;
import com.zennevio.qyt.Page;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** openWebView opens DefaultJsFountainActivity as the page asked. */
@RunWith(AppTestRunner.class)
public class OpenWebViewPluginTest {

    /**
     * The sub-activity is built from the very intent the plugin started, so the extras openWebView
     * set reach it. setup() takes it through create, start and resume.
     */
    private static Page open(Page from, String data) throws Exception {
        assertEquals(0, from.call("openWebView", data).getInt("errCode"));
        Intent intent = shadowOf(from.activity).getNextStartedActivity();
        assertEquals(DefaultJsFountainActivity.class.getName(), intent.getComponent().getClassName());
        return new Page(Robolectric.buildActivity(DefaultJsFountainActivity.class, intent).setup().get());
    }

    /**
     * Searches depth-first and returns the first DraggableFloatButton found, or null when the tree
     * has none.
     */
    private static DraggableFloatButton floatButton(View view) {
        if (view instanceof DraggableFloatButton) {
            return (DraggableFloatButton) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                DraggableFloatButton found = floatButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void opensThePageWithFloatButtonAndBackHook() throws Exception {
        Page page = Page.launch();
        String url = "https://h5.example/sub.html";
        Page sub = open(page, "{\"url\":\"" + url + "\",\"navType\":\"none\",\"floatType\":\"floatButton\",\"hookBackEvent\":true}");
        assertEquals(url, shadowOf(sub.webView).getLastLoadedUrl());
        // navType "none" hides the title bar whose id is tb.
        assertEquals(View.GONE, sub.activity.findViewById(R.id.tb).getVisibility());

        // once loaded, back goes to the page
        shadowOf(sub.webView).getWebViewClient().onPageFinished(sub.webView, url);
        // Drains the messages sent so far, so the next read holds only what the back press
        // produced.
        sub.newMessages();
        sub.activity.onBackPressed();
        // With the hook on, back keeps the activity open and sends onAppBackPressed to the page
        // instead.
        assertFalse(sub.activity.isFinishing());
        JSONObject back = sub.newMessages().get(0);
        assertEquals("onAppBackPressed", back.getString("handlerName"));

        // Clicking the float button finishes the activity, whatever the back hook does.
        floatButton(sub.activity.getWindow().getDecorView()).performClick();
        assertTrue(sub.activity.isFinishing());
    }

    @Test
    public void defaultsAndBlankUrl() throws Exception {
        Page page = Page.launch();
        // A url of a single space counts as empty, so it is trimmed before the check.
        assertEquals("入参url为空", page.call("openWebView", "{\"url\":\" \"}").getString("errMsg"));

        Page sub = open(page, "{\"url\":\"https://h5.example/a.html\",\"hookBackEvent\":true}");
        assertEquals(View.VISIBLE, sub.activity.findViewById(R.id.tb).getVisibility());
        // Without navType or floatType the title bar shows and no float button is added.
        assertNull(floatButton(sub.activity.getWindow().getDecorView()));
        // not loaded yet: back is not hooked
        sub.activity.onBackPressed();
        assertTrue(sub.activity.isFinishing());
    }
}
