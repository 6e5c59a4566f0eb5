/*
 * Robolectric tests that start the WebView activity from an intent carrying a URL, then call the
 * WebView's chrome client directly as the WebView would. They check that the URL is loaded with
 * universal file-URL access off, that camera requests are answered by origin, that the file
 * chooser declines when no photo file can be made, and that a blank URL closes the activity with a
 * toast.
 */
package com.zennevio.jsfountain.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zennevio.jsfountain.R;
import com.zennevio.jsfountain.file.FileManager;
import com.zennevio.qyt.AppTestRunner;
import com.zennevio.qyt.Ext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(AppTestRunner.class)
public class DefaultJsFountainActivityTest {

    /**
     * The URL is the only extra set, so each test controls the page purely through it.
     */
    private static Intent intent(String url) {
        return new Intent(RuntimeEnvironment.getApplication(), DefaultJsFountainActivity.class)
                .putExtra(DefaultJsFountainActivity.KEY_URL, url);
    }

    /**
     * setup() runs create, start and resume, so the URL has been loaded and the chrome client set
     * before a test reads either.
     */
    private static WebView open(String url) {
        DefaultJsFountainActivity activity = Robolectric.buildActivity(DefaultJsFountainActivity.class,
                intent(url)).setup().get();
        return activity.findViewById(R.id.wv);
    }

    /** A page's request for the camera, as the WebView hands it on: granted or denied. */
    private static class CameraRequest extends PermissionRequest {
        private final Uri origin;
        /**
         * Stays null until the client answers; assertTrue and assertFalse unbox it, so a request
         * left unanswered fails with a NullPointerException instead of passing.
         */
        Boolean granted;

        CameraRequest(String origin) {
            this.origin = Uri.parse(origin);
        }

        @Override
        public Uri getOrigin() {
            return origin;
        }

        @Override
        public String[] getResources() {
            return new String[]{RESOURCE_VIDEO_CAPTURE};
        }

        @Override
        public void grant(String[] resources) {
            granted = true;
        }

        @Override
        public void deny() {
            granted = false;
        }
    }

    @Test
    public void loadsTheGivenUrl() {
        WebView webView = open("https://h5.example/page.html");
        assertEquals("https://h5.example/page.html", shadowOf(webView).getLastLoadedUrl());
        assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());
    }

    @Test
    public void cameraGoesOnlyToThePagesOwnOrigin() {
        WebChromeClient chrome = shadowOf(open("https://h5.example/page.html")).getWebChromeClient();
        CameraRequest own = new CameraRequest("https://h5.example/");
        chrome.onPermissionRequest(own);
        assertTrue(own.granted);
        CameraRequest other = new CameraRequest("https://other.example/");
        chrome.onPermissionRequest(other);
        assertFalse(other.granted);
    }

    @Test
    public void fileChooserIsDeclinedWhenNoPhotoFileCanBeMade() throws Exception {
        Ext.grant(Manifest.permission.CAMERA);
        WebView webView = open("https://h5.example/page.html");
        // A plain file named tmp is made at the root path where a directory would be needed, so no
        // photo file can be created under it; createNewFile returning true shows it did not exist
        // before.
        File tmp = new File(FileManager.getRootPath(webView.getContext()), "tmp");
        tmp.getParentFile().mkdirs();
        assertTrue(tmp.createNewFile());
        // Returning false tells the WebView the chooser was not handled, even though camera
        // permission was granted first.
        assertFalse(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, uris -> { }, null));
    }

    @Test
    public void blankUrlFinishesWithToast() {
        // A URL of one space counts as blank, so the activity finishes during setup and shows the
        // toast instead of loading anything.
        DefaultJsFountainActivity activity = Robolectric.buildActivity(DefaultJsFountainActivity.class,
                intent(" ")).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals("跳转失败，url为空", ShadowToast.getTextOfLatestToast());
    }
}
