package com.zennevio.qyt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The README's start command: runs the app in Robolectric (application, then the launcher
 * activity) and plays its page from standard input, one page message (JSON) a line.
 */
@RunWith(AppTestRunner.class)
public class PagePlayer {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(PagePlayer.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        // As a user who has allowed them: the manifest's permissions are granted before the start.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Page page = Page.launch();
        // The WebView reports the page loaded, as the device's does.
        ShadowWebView webView = Shadow.extract(page.webView);
        webView.getWebViewClient().onPageFinished(page.webView, webView.getLastLoadedUrl());
        System.out.println("loaded " + webView.getLastLoadedUrl());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.trim().isEmpty()) {
                continue;
            }
            page.post(line);
            String callbackId = new JSONObject(line).optString("callbackId", null);
            if (callbackId != null) {
                page.await(callbackId);
            }
            for (JSONObject message : page.newMessages()) {
                System.out.println(message);
            }
        }
    }
}
