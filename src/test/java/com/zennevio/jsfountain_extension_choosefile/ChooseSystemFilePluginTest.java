/*
 * Tests chooseSystemFile. The posted call opens an openable GET_CONTENT chooser, and the test
 * answers it with a content URI for a file in the app's root. The plugin copies that file into a
 * tmp folder and answers the copy's name, byte size and path. A cancelled pick answers an error.
 */
package com.zennevio.jsfountain_extension_choosefile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.zennevio.jsfountain.file.FileManager;
import com.zennevio.jsfountain.utils.FileUtil;
import com.zennevio.qyt.AppTestRunner;
import com.zennevio.qyt.Ext;
import com.zennevio.qyt.Page;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(AppTestRunner.class)
public class ChooseSystemFilePluginTest {

    @Test
    public void chooseSystemFileAnswersACopyAsTempFile() throws Exception {
        Ext.grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        Page page = Page.launch();
        File picked = new File(FileManager.getRootPath(page.activity), "docs/report.txt");
        // The docs folder may not exist yet, so it is created before writing.
        picked.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // The four CJK characters take three bytes each in UTF-8, making the 12 bytes checked
            // below.
            out.write("季度报告".getBytes("UTF-8"));
        }
        page.post("file", "chooseSystemFile", "{}");
        // Ext.startedForResult gives the intent the call started for result.
        Intent chooser = Ext.startedForResult(page);
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        assertTrue(chooser.hasCategory(Intent.CATEGORY_OPENABLE));
        shadowOf(page.activity).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(FileUtil.getUriForFile(page.activity, picked)));
        JSONObject answer = page.await("file");
        JSONObject tempFile = answer.getJSONObject("tempFile");
        assertEquals("report.txt", tempFile.getString("fileName"));
        // The size is counted in bytes, not characters: 12, not 4.
        assertEquals(12, tempFile.getLong("size"));
        assertTrue(tempFile.getString("path").contains("/tmp/"));
        // The copy under /tmp/ holds the same text as the picked file.
        assertEquals("季度报告", new String(Files.readAllBytes(new File(tempFile.getString("path")).toPath()), "UTF-8"));
    }

    @Test
    public void aCancelledPickFails() throws Exception {
        Ext.grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        Page page = Page.launch();
        page.post("file", "chooseSystemFile", "{}");
        shadowOf(page.activity).receiveResult(Ext.startedForResult(page), Activity.RESULT_CANCELED, null);
        assertEquals("选文件失败", page.await("file").getString("errMsg"));
    }
}
