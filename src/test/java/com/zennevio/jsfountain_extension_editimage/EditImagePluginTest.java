/*
 * Runs the page's editImage call against the editor activity, then checks the answered file and
 * the message for each rejected input. The editor is built from the request intent the page
 * issued, its confirm button is clicked, and its result is fed back to the page. Only then is the
 * answer awaited under the post's key.
 */
package com.zennevio.jsfountain_extension_editimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.zennevio.qyt.AppTestRunner;
import com.zennevio.qyt.Ext;
import com.zennevio.qyt.Page;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.File;

@RunWith(AppTestRunner.class)
public class EditImagePluginTest {

    @Test
    public void editImageAnswersTheEditedImageAsTempFile() throws Exception {
        Page page = Page.launch();
        File image = Ext.png(100, 100);
        page.post("edit", "editImage", "{\"path\":\"" + image.getPath() + "\"}");
        Intent editor = Ext.startedForResult(page);
        // Building MyDoodleActivity from the request intent gives it the path the page passed in.
        Activity screen = Robolectric.buildActivity(MyDoodleActivity.class, editor).setup().get();
        screen.findViewById(android.R.id.button1).performClick();
        shadowOf(page.activity).receiveResult(editor, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        JSONObject answer = page.await("edit");
        assertEquals(0, answer.getInt("errCode"));
        Bitmap edited = BitmapFactory.decodeFile(answer.getJSONObject("tempFileOriginal").getString("path"));
        // The edited file keeps the 100-pixel source width, and its centre pixel at (50, 50) must
        // have a blue component above 200.
        assertEquals(100, edited.getWidth());
        assertTrue(Color.blue(edited.getPixel(50, 50)) > 200);
    }

    @Test
    public void editImageFailsWithoutAnEditedImage() throws Exception {
        Page page = Page.launch();
        // An empty argument, a path outside the files the plugin serves, and a cancelled editor
        // each give their own errMsg.
        assertEquals("入参path为空", page.call("editImage", "{}").getString("errMsg"));
        assertEquals("生成Uri失败", page.call("editImage", "{\"path\":\"/data/other.png\"}").getString("errMsg"));
        page.post("edit", "editImage", "{\"path\":\"" + Ext.png(10, 10).getPath() + "\"}");
        shadowOf(page.activity).receiveResult(Ext.startedForResult(page), Activity.RESULT_CANCELED, null);
        assertEquals("编辑失败", page.await("edit").getString("errMsg"));
    }
}
