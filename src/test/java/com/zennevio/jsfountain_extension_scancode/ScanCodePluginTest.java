/*
 * Drives the scanCode call into CaptureActivity and back, covering an album image holding a QR
 * code, an image with no code, a cancel, and a camera preview frame. openScanner posts the call
 * and builds the scanner from the intent the page started for result. answer feeds the scanner's
 * result code and intent back against that same intent and awaits the reply. The QR images come
 * from ZXing's QRCodeWriter at 240x240, so each matrix entry maps to one pixel.
 */
package com.zennevio.jsfountain_extension_scancode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zennevio.jsfountain_extension_scancode.activity.CaptureActivity;
import com.zennevio.qyt.AppTestRunner;
import com.zennevio.qyt.Ext;
import com.zennevio.qyt.Page;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

@RunWith(AppTestRunner.class)
public class ScanCodePluginTest {

    /**
     * Returns a 240x240 matrix with one entry per pixel of the images built from it.
     */
    private static BitMatrix qr(String text) throws Exception {
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
    }

    /** Opens the scanner the way the page's scanCode call does and returns it. */
    private static CaptureActivity openScanner(Page page, String data) {
        // Camera permission is granted before the scanner is built.
        Ext.grant(Manifest.permission.CAMERA);
        page.post("scan", "scanCode", data);
        return Robolectric.buildActivity(CaptureActivity.class, Ext.startedForResult(page)).setup().get();
    }

    private static JSONObject answer(Page page, Activity scanner) throws Exception {
        ShadowActivity shadow = shadowOf(scanner);
        shadowOf(page.activity).receiveResult(scanner.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        return page.await("scan");
    }

    @Test
    public void scanCodeAnswersTheTextOfAQrCodeFromTheAlbum() throws Exception {
        Page page = Page.launch();
        CaptureActivity scanner = openScanner(page, "{}");
        // Without onlyFromCamera, the album button is shown.
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.llAlbum).getVisibility());
        scanner.findViewById(R.id.llAlbum).performClick();
        Intent pick = shadowOf(scanner).getNextStartedActivityForResult().intent;
        Bitmap image = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        BitMatrix matrix = qr("https://example.com/code?id=7");
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                // Set matrix entries become black pixels and the rest white.
                image.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(Ext.png(image))));
        // Decoding a code from the picked image must finish the scanner.
        assertTrue(scanner.isFinishing());
        JSONObject answer = answer(page, scanner);
        assertEquals(0, answer.getInt("errCode"));
        assertEquals("https://example.com/code?id=7", answer.getString("result"));
    }

    @Test
    public void aCancelledScanFailsAndAnImageWithoutCodeKeepsTheScannerOpen() throws Exception {
        Page page = Page.launch();
        CaptureActivity scanner = openScanner(page, "{\"onlyFromCamera\":true}");
        // onlyFromCamera hides the album button. It is still clicked below, to feed in an image
        // that holds no code.
        assertEquals(View.GONE, scanner.findViewById(R.id.llAlbum).getVisibility());
        scanner.findViewById(R.id.llAlbum).performClick();
        Intent pick = shadowOf(scanner).getNextStartedActivityForResult().intent;
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(Ext.png(50, 50))));
        // The image holds no code, so the scanner must stay open.
        assertFalse(scanner.isFinishing());
        // Going back leaves the scanner without a success result, and the page answers errCode 1.
        scanner.findViewById(R.id.ivBack).performClick();
        JSONObject answer = answer(page, scanner);
        assertEquals(1, answer.getInt("errCode"));
        assertEquals("扫码失败", answer.getString("errMsg"));
    }

    @Test
    public void aCameraFrameWithACodeIsDecoded() throws Exception {
        Page page = Page.launch();
        CaptureActivity scanner = openScanner(page, "{}");
        BitMatrix matrix = qr("frame 42");
        int width = 320, height = 240;
        // NV21 holds a full luma plane followed by a half-size chroma plane: 320 × 240 × 3 / 2 =
        // 115200 bytes. The whole buffer is filled with 128, the neutral chroma value.
        byte[] nv21 = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The 240-wide code sits in columns 40 to 279, centred in the 320-pixel width.
                // Only the luma bytes are written: 0 for black and 255 for white.
                boolean black = x >= 40 && x < 280 && matrix.get(x - 40, y);
                nv21[y * width + x] = (byte) (black ? 0 : 255);
            }
        }
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        // The preview size is set to the buffer's 320x240 before the camera is passed in with the
        // frame.
        parameters.setPreviewSize(width, height);
        camera.setParameters(parameters);
        scanner.onPreviewFrame(nv21, camera);
        // Polls up to 100 times, 20 ms apart, which gives about 2 s for decoding to finish the
        // scanner.
        for (int i = 0; i < 100 && !scanner.isFinishing(); i++) {
            Page.settle(20);
        }
        assertEquals("frame 42", answer(page, scanner).getString("result"));
    }
}
