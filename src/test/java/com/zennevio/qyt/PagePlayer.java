package com.zennevio.qyt;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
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
        Page page = Page.launch();
        System.out.println("loaded " + Shadow.<ShadowWebView>extract(page.webView).getLastLoadedUrl());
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
