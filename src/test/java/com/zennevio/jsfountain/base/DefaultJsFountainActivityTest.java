package com.zennevio.jsfountain.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.zennevio.jsfountain.R;
import com.zennevio.qyt.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class DefaultJsFountainActivityTest {

    private static Intent intent(String url) {
        return new Intent(RuntimeEnvironment.getApplication(), DefaultJsFountainActivity.class)
                .putExtra(DefaultJsFountainActivity.KEY_URL, url);
    }

    @Test
    public void loadsTheGivenUrl() {
        DefaultJsFountainActivity activity = Robolectric.buildActivity(DefaultJsFountainActivity.class,
                intent("https://h5.example/page.html")).setup().get();
        WebView webView = activity.findViewById(R.id.wv);
        assertEquals("https://h5.example/page.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void blankUrlFinishesWithToast() {
        DefaultJsFountainActivity activity = Robolectric.buildActivity(DefaultJsFountainActivity.class,
                intent(" ")).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals("跳转失败，url为空", ShadowToast.getTextOfLatestToast());
    }
}
