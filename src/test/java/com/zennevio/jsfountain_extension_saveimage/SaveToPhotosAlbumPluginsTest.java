/*
 * Saves an image and a video through the page and checks the results by querying the MediaStore
 * tables through the activity's ContentResolver. It then checks the message for a missing, empty,
 * unserved or absent path. Write permission is granted before each page is launched.
 */
package com.zennevio.jsfountain_extension_saveimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.zennevio.jsfountain.file.FileManager;
import com.zennevio.qyt.AppTestRunner;
import com.zennevio.qyt.Ext;
import com.zennevio.qyt.Page;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(AppTestRunner.class)
public class SaveToPhotosAlbumPluginsTest {

    /**
     * Counts every row in the table, with no projection or filter.
     */
    private static int count(Page page, Uri table) {
        try (Cursor cursor = page.activity.getContentResolver().query(table, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void savedImagesAndVideosLandInTheMediaStore() throws Exception {
        Ext.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Page page = Page.launch();
        File image = Ext.png(64, 48);
        assertEquals(0, page.call("saveImageToPhotosAlbum", "{\"path\":\"" + image.getPath() + "\"}").getInt("errCode"));
        // A single save must leave exactly one image row.
        assertEquals(1, count(page, MediaStore.Images.Media.EXTERNAL_CONTENT_URI));

        File video = FileManager.createTmpFile(page.activity, "mp4").getFile();
        try (FileOutputStream out = new FileOutputStream(video)) {
            // Eight bytes that open an MP4 ftyp box. The video row must record exactly this size.
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        assertEquals(0, page.call("saveVideoToPhotosAlbum", "{\"path\":\"" + video.getPath() + "\"}").getInt("errCode"));
        try (Cursor cursor = page.activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.SIZE}, MediaStore.Video.Media.DISPLAY_NAME + "=?",
                new String[]{video.getName()}, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(8, cursor.getLong(0));
        }
        // The source temporary file no longer exists after the save.
        assertFalse(video.exists());
    }

    @Test
    public void savingFailsForAMissingOrUnservedFile() throws Exception {
        Ext.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Page page = Page.launch();
        assertEquals("入参path为空", page.call("saveImageToPhotosAlbum", "{}").getString("errMsg"));
        assertEquals("生成Uri失败", page.call("saveImageToPhotosAlbum", "{\"path\":\"/sdcard/a.png\"}").getString("errMsg"));
        // An empty path gets the same message as a missing one. A path that does not exist passes
        // that check and fails at saving instead.
        assertEquals("入参path为空", page.call("saveVideoToPhotosAlbum", "{\"path\":\"\"}").getString("errMsg"));
        assertEquals("保存失败", page.call("saveVideoToPhotosAlbum", "{\"path\":\"/nowhere/v.mp4\"}").getString("errMsg"));
    }
}
