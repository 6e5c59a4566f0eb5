/*
 * Tests the page's three media paths: chooseImage from album or camera, captureVideo, and the
 * WebView's own file chooser. Each test posts a call and reads the intent it started from the
 * shadow activity. It writes photo or video bytes where the app asked, and returns a result with
 * receiveResult. It then awaits the page's JSON answer by id. The static counter gives each posted
 * call in a run its own id.
 */
package com.zennevio.jsfountain.plugins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.zennevio.jsfountain.file.FileManager;
import com.zennevio.qyt.AppTestRunner;
import com.zennevio.qyt.Ext;
import com.zennevio.qyt.Page;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** chooseImage, captureVideo and the page's own file chooser. */
@RunWith(AppTestRunner.class)
public class MediaPluginsTest {

    /**
     * Shared by all tests of the class, so ids keep counting up from one test to the next.
     */
    private static int nextId;

    /** Posts a page call whose answer comes later, after the system screen has answered. */
    private static String post(Page page, String handlerName, String data) {
        // Pre-increment makes the first id "media1", not "media0".
        String id = "media" + (++nextId);
        page.post(id, handlerName, data);
        return id;
    }

    /** Writes a noisy photo as JPEG at full quality. */
    private static void writePhoto(Activity activity, Uri uri, int width, int height) throws Exception {
        // The try block closes the stream before the test answers the screen, so the whole JPEG is
        // on disk when the app reads the URI.
        try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
            // Quality 100 keeps the file large; the album case relies on the original being over
            // 200 KB.
            Ext.photo(width, height).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }

    /**
     * With inJustDecodeBounds set, decodeByteArray returns no bitmap but fills outWidth and
     * outHeight, so pixel sizes are checked without decoding the image.
     */
    private static BitmapFactory.Options bounds(byte[] jpeg) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        return options;
    }

    /**
     * Covers three cases in turn: an album pick with a 100 KB limit, a camera shot with no limit,
     * and then a cancelled pick and a wrongly cased sourceType.
     */
    @Test
    public void chooseImageFromAlbumAndCameraAnswersCompressedTempFiles() throws Exception {
        Page page = Page.launch();
        ShadowActivity shadow = shadowOf(page.activity);
        Uri photo = FileManager.createFile(page.activity, "album", "photo.jpg").getUri();
        writePhoto(page.activity, photo, 1000, 750);

        // size is the compressed file's limit in KB
        String id = post(page, "chooseImage", "{\"sourceType\":\"album\",\"size\":100}");
        // The next activity started for result is the one chooseImage launched; ACTION_PICK marks
        // the album source.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Acts as the album app, whose result intent carries the picked photo's URI as data.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        JSONObject answer = page.await(id);
        JSONObject original = answer.getJSONObject("tempFileOriginal");
        JSONObject compressed = answer.getJSONObject("tempFileCompressed");
        // The full-quality 1000x750 original must be over 200 KB, so the 100 KB limit, 102400
        // bytes, forces real compression.
        assertTrue(new File(original.getString("path")).length() > 200 * 1024);
        assertTrue(compressed.getLong("size") <= 100 * 1024);
        // The size in the answer must match the file's real length on disk.
        assertEquals(compressed.getLong("size"), new File(compressed.getString("path")).length());
        byte[] jpeg = Base64.decode(compressed.getString("base64"), Base64.NO_WRAP);
        // The compressed copy is 800x600, the 1000x750 original at 0.8 scale with its 4:3 ratio
        // kept, so compression also shrinks the pixels.
        assertEquals(800, bounds(jpeg).outWidth);
        assertEquals(600, bounds(jpeg).outHeight);

        // no size: full quality
        shadowOf(page.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        id = post(page, "chooseImage", "{\"sourceType\":\"camera\"}");
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A camera app writes to the EXTRA_OUTPUT URI the app supplied, so the 400x300 photo goes
        // there. The result below then carries no data intent.
        writePhoto(page.activity, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 400, 300);
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        compressed = page.await(id).getJSONObject("tempFileCompressed");
        // With no size given, the copy stays over 200 KB and keeps its 400 px width, so nothing is
        // shrunk.
        assertTrue(compressed.getLong("size") > 200 * 1024);
        assertEquals(400, bounds(Base64.decode(compressed.getString("base64"), Base64.NO_WRAP)).outWidth);

        id = post(page, "chooseImage", "{\"sourceType\":\"album\"}");
        // A cancelled album pick answers an errMsg instead of a file.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("选图失败", page.await(id).getString("errMsg"));
        // The sourceType check is case-sensitive: "Camera" is rejected, and page.call reads that
        // error straight back.
        assertEquals("入参sourceType错误", page.call("chooseImage", "{\"sourceType\":\"Camera\"}").getString("errMsg"));
    }

    /**
     * Checks that captureVideo's duration in milliseconds reaches the intent in seconds and that
     * quality 1 passes through. An unknown quality becomes 0, and a cancel answers an error.
     */
    @Test
    public void captureVideoAnswersTheRecordedFile() throws Exception {
        Page page = Page.launch();
        ShadowActivity shadow = shadowOf(page.activity);
        shadowOf(page.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        String id = post(page, "captureVideo", "{\"duration\":15000,\"quality\":1}");
        Intent capture = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        // EXTRA_DURATION_LIMIT is in seconds, so 15000 ms becomes 15; the -1 default would show a
        // missing extra.
        assertEquals(15, capture.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, -1));
        assertEquals(1, capture.getIntExtra(MediaStore.EXTRA_VIDEO_QUALITY, -1));
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = page.activity.getContentResolver().openOutputStream(output)) {
            // The 1234 zero bytes make the recording; the answer's size must equal this count.
            out.write(new byte[1234]);
        }
        shadow.receiveResult(capture, Activity.RESULT_OK, new Intent().setData(output));
        JSONObject video = page.await(id).getJSONObject("tempFile");
        assertEquals(1234, video.getLong("size"));
        // The path ending in fileName ties the reported name to the file that was written.
        assertTrue(video.getString("path").endsWith(video.getString("fileName")));

        id = post(page, "captureVideo", "{\"quality\":5}");
        capture = shadow.getNextStartedActivityForResult().intent;
        // EXTRA_VIDEO_QUALITY takes 0 for low or 1 for high; the requested 5 comes out as 0.
        assertEquals(0, capture.getIntExtra(MediaStore.EXTRA_VIDEO_QUALITY, -1));
        shadow.receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertEquals("拍摄失败", page.await(id).getString("errMsg"));
    }

    /** Stands in for the device's WebView provider, which reads the picker's answer. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            return resultCode == Activity.RESULT_OK && data != null && data.getData() != null ? new Uri[]{data.getData()} : null;
        }
    }

    /**
     * One callback serves three rounds of the page's file chooser: a pick from the wrapped picker,
     * a camera shot, and a cancel.
     */
    @Test
    @Config(shadows = ShadowFileChooserParams.class)
    public void pageFileChooserOffersCameraAndPicker() throws Exception {
        Page page = Page.launch();
        ShadowActivity shadow = shadowOf(page.activity);
        shadowOf(page.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        WebChromeClient chrome = shadowOf(page.webView).getWebChromeClient();
        List<Uri[]> chosen = new ArrayList<>();
        // Each answer the app hands back is appended, null included, so chosen.get(n) is the
        // answer to round n.
        ValueCallback<Uri[]> pageCallback = chosen::add;
        // Asks for one image file with capture off; createIntent gives the GET_CONTENT picker that
        // the app wraps in its chooser.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };

        // True means the app has taken the request and will answer through pageCallback.
        assertTrue(chrome.onShowFileChooser(page.webView, pageCallback, params));
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        Intent picker = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", picker.getType());
        Uri picked = Uri.parse("content://media/external/images/1");
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, chosen.get(0));

        assertTrue(chrome.onShowFileChooser(page.webView, pageCallback, params));
        chooser = shadow.getNextStartedActivityForResult().intent;
        // The camera option is the first of EXTRA_INITIAL_INTENTS; its EXTRA_OUTPUT URI is where
        // the shot must be written.
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePhoto(page.activity, photo, 40, 30);
        // OK with null data makes parseResult return null, yet the callback gets the camera URI,
        // so the app falls back to the camera output.
        shadow.receiveResult(chooser, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{photo}, chosen.get(1));

        assertTrue(chrome.onShowFileChooser(page.webView, pageCallback, params));
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // A cancel still answers the callback, with null rather than an empty array.
        assertNull(chosen.get(2));
    }
}
