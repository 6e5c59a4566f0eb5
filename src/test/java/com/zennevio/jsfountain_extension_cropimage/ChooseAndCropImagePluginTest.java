/*
 * Drives the page's chooseImage call through the album picker and, when needCrop is set, the crop
 * screen, then reads back the files it answers. Each test posts the call and feeds results to the
 * pending request through Robolectric's receiveResult. It then awaits the answer under the post's
 * key. pick returns a page that is still waiting at whichever request the plugin starts next, so
 * the tests decide whether to crop or cancel.
 */
package com.zennevio.jsfountain_extension_cropimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.yalantis.ucrop.UCropActivity;
import com.zennevio.qyt.AppTestRunner;
import com.zennevio.qyt.Ext;
import com.zennevio.qyt.Page;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class ChooseAndCropImagePluginTest {

    /**
     * Decodes the file whose path sits under key in the answer, so tests can check the pixel size
     * of what was written.
     */
    private static Bitmap image(JSONObject answer, String key) throws Exception {
        return BitmapFactory.decodeFile(answer.getJSONObject(key).getString("path"));
    }

    /** Asks for an album image and picks a noisy 300x200 one, which JPEG cannot shrink much. */
    private static Page pick(String data) throws Exception {
        Page page = Page.launch();
        page.post("img", "chooseImage", data);
        // The album result is matched to the request intent the page started, so the plugin's own
        // result handling runs on it.
        shadowOf(page.activity).receiveResult(Ext.startedForResult(page), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(Ext.png(Ext.photo(300, 200)))));
        return page;
    }

    @Test
    public void chooseImageWithNeedCropAnswersTheImageCroppedSquareWithinTheSize() throws Exception {
        Page page = pick("{\"sourceType\":\"album\",\"needCrop\":true,\"size\":20}");
        Intent crop = Ext.startedForResult(page);
        // The crop request intent is handed to the crop activity as it is. Clicking button1
        // confirms the crop and sets the activity's result, which is passed back to the page
        // unchanged.
        Activity cropScreen = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        cropScreen.findViewById(android.R.id.button1).performClick();
        shadowOf(page.activity).receiveResult(crop, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
        JSONObject answer = page.await("img");
        assertEquals(0, answer.getInt("errCode"));
        // A 300x200 image cropped square keeps its shorter side, so both sides come out as 200.
        assertEquals(200, image(answer, "tempFileOriginal").getWidth());
        assertEquals(200, image(answer, "tempFileOriginal").getHeight());
        assertEquals(200, image(answer, "tempFileCompressed").getWidth());
        // size 20 sets a limit of 20 × 1024 = 20480 bytes: the noisy original must be above it and
        // the compressed copy at or under it.
        assertTrue(answer.getJSONObject("tempFileOriginal").getLong("size") > 20 * 1024);
        assertTrue(answer.getJSONObject("tempFileCompressed").getLong("size") <= 20 * 1024);
    }

    @Test
    public void withoutNeedCropTheImageIsKeptAndACancelledCropFails() throws Exception {
        Page page = pick("{\"sourceType\":\"album\"}");
        JSONObject answer = page.await("img");
        // Without needCrop, the picked image comes back at its full 300x200.
        assertEquals(300, image(answer, "tempFileOriginal").getWidth());
        assertEquals(200, image(answer, "tempFileOriginal").getHeight());

        page = pick("{\"sourceType\":\"album\",\"needCrop\":true}");
        // Cancelling the crop request, with no result intent, must end the call with the crop
        // error message.
        shadowOf(page.activity).receiveResult(Ext.startedForResult(page), Activity.RESULT_CANCELED, null);
        assertEquals("裁剪失败", page.await("img").getString("errMsg"));
    }
}
