/*
 * Holds the shared image step for plugins that return a picture. It wraps the original file as a
 * temp-file record and makes a recompressed copy bounded in width, height and size, with a base64
 * form. It then answers the inherited callback with both as JSON. Subclasses call handleImage
 * after their own handler has stored the callback, and every overload leads to the four-argument
 * form.
 */
package com.zennevio.jsfountain.plugins;

import android.app.Activity;
import android.graphics.Bitmap;

import com.zennevio.jsfountain.file.FileBean;
import com.zennevio.jsfountain.file.FileManager;
import com.zennevio.jsfountain.file.TempFile;
import com.zennevio.jsfountain.utils.BitmapUtil;
import com.zennevio.jsfountain.utils.ConvertUtil;
import com.zennevio.jsfountain.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

public abstract class BaseImagePlugin extends BasePlugin {

  protected final String TAG = BaseImagePlugin.class.getSimpleName();

  public BaseImagePlugin(Activity activity) {
    super(activity);
  }

  /**
   * 图片压缩处理统一逻辑
   *
   * @param fileBean 原图
   * @param maxWidth 目标最大宽
   * @param maxHeight 目标最大高
   *  @param maxSize 压缩后最大大小，单位KB，0表示不限制
   */
  private TempFile compressImage(FileBean fileBean, final int maxWidth, final int maxHeight,
      final int maxSize) throws IOException {
    if (fileBean == null) return null;
    // Decoding against the target bounds keeps the in-memory bitmap small; if the result still
    // exceeds either bound, it is scaled down on the next line.
    Bitmap bitmap = BitmapUtil.decodeSampledBitmap(activity, fileBean.getUri(), maxWidth, maxHeight);
    if (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight) {
      bitmap = BitmapUtil.scaleBitmapTo(bitmap, maxWidth, maxHeight, true);
    }
    Bitmap.CompressFormat targetCompressFormat = BitmapUtil.getBitmapCompressFormat(activity, fileBean.getUri());
    // Compression starts at quality 100 in the source image's format and is held to maxSize KB
    // when maxSize is above 0.
    ByteArrayOutputStream baos = BitmapUtil.compressBitmapToBaos(bitmap, targetCompressFormat, 100, maxSize);

    FileBean targetFileBean = FileManager.createTmpFile(activity, "jpg");
    // The same byte stream feeds both the saved file and the base64 string, so the two hold
    // identical data. A failed save returns null, which handleImage reports as a failure.
    if (BitmapUtil.saveBaosToFile(baos, targetFileBean.getFile())) {
      TempFile tempFile = FileManager.createTempFileFromFileBean(activity, targetFileBean);
      // 压缩后base64
      String base64 = BitmapUtil.saveBaosToBase64(baos);
      // An empty base64 result leaves the field unset instead of storing an empty string.
      if (!StringUtil.isEmpty(base64)) {
        tempFile.setBase64(base64);
      }
      return tempFile;
    } else {
      return null;
    }
  }

  protected void handleImage(FileBean originFileBean, int maxWidth, int maxHeight,
      final int maxSize) {
    try {
      // The original is also wrapped as a temp file, so the caller gets both versions in a single
      // reply.
      TempFile tempFileOriginal = FileManager.createTempFileFromFileBean(activity, originFileBean);
      TempFile tempFileCompressed = compressImage(originFileBean, maxWidth, maxHeight, maxSize);
      JSONObject tempFileJsonObjectOriginal = ConvertUtil.toJsonObject(tempFileOriginal);
      JSONObject tempFileJsonObjectCompressed = ConvertUtil.toJsonObject(tempFileCompressed);
      // Both JSON forms must be present for success. A null compressed file or a null conversion
      // yields the generic "<plugin>:error" failure.
      if (tempFileJsonObjectOriginal != null && tempFileJsonObjectCompressed != null) {
        HashMap<String, Object> msg = generateSuccessResult();
        msg.put("tempFileOriginal", tempFileJsonObjectOriginal);
        msg.put("tempFileCompressed", tempFileJsonObjectCompressed);
        callback.call(msg);
      } else {
        callback.call(generateFailResult());
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      callback.call(generateFailResult("图片处理异常:" + ex.getMessage()));
    }
  }

  /**
   * The size is left unlimited here, since 0 disables the KB cap.
   */
  protected void handleImage(FileBean targetFileBean, final int maxWidth, final int maxHeight) {
    handleImage(targetFileBean, maxWidth, maxHeight, 0);
  }

  protected void handleImage(FileBean targetFileBean, final int maxSize) {
    // With no size given, both bounds default to 800. The maxSize passed in is forwarded
    // unchanged.
    handleImage(targetFileBean, 800, 800, maxSize);
  }

  /**
   * Uses every default: 800 by 800 bounds and no size cap.
   */
  protected void handleImage(FileBean targetFileBean) {
    handleImage(targetFileBean, 800, 800, 0);
  }
}
