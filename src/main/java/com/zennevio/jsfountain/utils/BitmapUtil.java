/*
 * Static image helpers that line up into one path with no shared state. decodeSampledBitmap reads
 * a Uri twice, bounds first and then pixels with a power-of-two sample size, and scaleBitmapTo
 * shrinks the result to fit a box. compressBitmapToBaos encodes it in the format chosen by
 * getBitmapCompressFormat, lowering quality toward a size limit, and saveBaosToFile or
 * saveBaosToBase64 emit the bytes. Each decode opens and closes its own stream.
 */
package com.zennevio.jsfountain.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * 图片工具：按尺寸采样解码、等比缩放、按大小压缩、保存为文件或base64。
 */
public class BitmapUtil {

    /**
     * 按目标大小压缩图片。
     *
     * @param bitmap  原图
     * @param format  压缩格式
     * @param quality 起始品质（0-100），通常为100
     * @param maxSize 目标最大大小，单位KB，0表示不限制。先按quality压缩，结果大于maxSize KB
     *                且品质高于10时，品质每次降低10再压缩（仅JPEG/WEBP，PNG为无损格式不受品质影响）
     * @return 压缩结果
     */
    public static ByteArrayOutputStream compressBitmapToBaos(Bitmap bitmap, Bitmap.CompressFormat format,
                                                             int quality, int maxSize) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The first encode always runs, even when maxSize is 0.
        bitmap.compress(format, quality, baos);
        // PNG ignores quality, so looping would only re-encode the same bytes.
        if (maxSize > 0 && format != Bitmap.CompressFormat.PNG) {
            long maxBytes = maxSize * 1024L;
            // For example, quality 100 and maxSize 200 give a limit of 204800 bytes; it tries 90,
            // 80 and so on down to 10, stopping at the first result within the limit, so the final
            // output can still exceed it.
            while (baos.size() > maxBytes && quality > 10) {
                quality -= 10;
                // reset keeps only the latest attempt's bytes in the buffer.
                baos.reset();
                bitmap.compress(format, quality, baos);
            }
        }
        return baos;
    }

    /**
     * 按目标宽高采样解码（inSampleSize取2的幂，解码结果不小于目标宽高）。
     * reqWidth、reqHeight为0或负数表示该方向不限制。
     *
     * @throws FileNotFoundException Uri无法打开或内容不是可解码的图片时
     */
    public static Bitmap decodeSampledBitmap(Context context, Uri uri, int reqWidth, int reqHeight)
            throws FileNotFoundException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds pass fills only outWidth and outHeight; the first read uses up the stream, so
        // the second decode opens the Uri again.
        options.inJustDecodeBounds = true;
        decodeStream(context, uri, options);

        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight,
                reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decodeStream(context, uri, options);
        // A stream that is not an image is caught only here, when the full decode returns null.
        if (bitmap == null) {
            throw new FileNotFoundException("无法解码图片：" + uri);
        }
        return bitmap;
    }

    private static Bitmap decodeStream(Context context, Uri uri, BitmapFactory.Options options)
            throws FileNotFoundException {
        // Both passes fail with the same exception type for a null Uri or a stream that will not
        // open.
        if (uri == null) throw new FileNotFoundException("uri为null");
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) throw new FileNotFoundException("无法打开：" + uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For example, 4000x3000 with a 1000x1000 request: sample 2 gives 2000x1500, which fits; 4
     * would give 750 in height, below 1000, so the result is 2.
     */
    private static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (reqWidth <= 0 && reqHeight <= 0) return inSampleSize;
        // Halve while the next sample would still be at least as large as each limited bound.
        while ((reqWidth <= 0 || width / (inSampleSize * 2) >= reqWidth)
                && (reqHeight <= 0 || height / (inSampleSize * 2) >= reqHeight)) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * 按ContentResolver返回的MIME类型选择压缩格式：png → PNG，webp → WEBP，其他 → JPEG。
     */
    @SuppressWarnings("deprecation")
    public static Bitmap.CompressFormat getBitmapCompressFormat(Context context, Uri uri) {
        String mimeType = null;
        if (context != null && uri != null) {
            mimeType = context.getContentResolver().getType(uri);
        }
        if (mimeType != null) {
            mimeType = mimeType.toLowerCase(Locale.ROOT);
            // png is checked first: "image/png" gives PNG, "image/webp" WEBP, and a null type or
            // any other type gives JPEG.
            if (mimeType.contains("png")) return Bitmap.CompressFormat.PNG;
            if (mimeType.contains("webp")) return Bitmap.CompressFormat.WEBP;
        }
        return Bitmap.CompressFormat.JPEG;
    }

    /**
     * 转为base64（NO_WRAP，不带"data:"前缀），空流返回""。
     */
    public static String saveBaosToBase64(ByteArrayOutputStream baos) {
        // An empty or null stream gives "" and is not encoded.
        if (baos == null || baos.size() == 0) return "";
        return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * 把压缩结果写入文件（覆盖原内容）。
     *
     * @return 写入成功返回true
     */
    public static boolean saveBaosToFile(ByteArrayOutputStream baos, File file) {
        if (baos == null || file == null) return false;
        // FileOutputStream truncates an existing file; a missing parent directory throws
        // IOException, which becomes false.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            baos.writeTo(fos);
            fos.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 等比缩放到maxWidth × maxHeight以内（0表示该方向不限制），不放大。
     *
     * @param recycle 为true且生成了新图时回收原图
     */
    public static Bitmap scaleBitmapTo(Bitmap bitmap, int maxWidth, int maxHeight, boolean recycle) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // scale only ever decreases, and the smaller ratio wins so both bounds hold; for example,
        // 4000x3000 into 1080x1080 takes 0.27 and gives 1080x810.
        float scale = 1f;
        if (maxWidth > 0 && width > maxWidth) {
            scale = Math.min(scale, (float) maxWidth / width);
        }
        if (maxHeight > 0 && height > maxHeight) {
            scale = Math.min(scale, (float) maxHeight / height);
        }
        // The same instance is returned here, so recycle has no effect on this path.
        if (scale >= 1f) return bitmap;
        // The floor of 1 stops a tiny dimension from rounding to 0.
        int targetWidth = Math.max(1, Math.round(width * scale));
        int targetHeight = Math.max(1, Math.round(height * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
        // createScaledBitmap can hand back the source itself, so identity is checked before
        // recycling.
        if (recycle && scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}
