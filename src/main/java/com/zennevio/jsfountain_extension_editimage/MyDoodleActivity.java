/*
 * Extends DoodleActivity to decode the image through a content Uri with BitmapUtil and, once
 * saved, return a FileProvider Uri for the file as the activity result.
 */
package com.zennevio.jsfountain_extension_editimage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.zennevio.jsfountain.utils.BitmapUtil;
import com.zennevio.jsfountain.utils.FileUtil;

import java.io.File;

import cn.hzw.doodle.DoodleActivity;

/**
 * 图片编辑页：mImagePath为content:// Uri文本，保存后以保存文件的Uri作为结果data返回（EditImageContract读取）
 */
public class MyDoodleActivity extends DoodleActivity {

    @Override
    protected Bitmap loadImage(String imagePath) {
        try {
            // Any exception from parsing or decoding is printed and turned into a null bitmap.
            return BitmapUtil.decodeSampledBitmap(this, Uri.parse(imagePath), 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onSaved(String savePath) {
        // getUriForFile returns null when the saved file lies outside the FileProvider roots, and
        // the result then carries RESULT_OK with no data.
        setResult(RESULT_OK, new Intent().setData(FileUtil.getUriForFile(this, new File(savePath))));
        finish();
    }
}
