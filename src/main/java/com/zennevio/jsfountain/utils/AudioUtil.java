/*
 * Reads an audio item's length in milliseconds by pointing a MediaMetadataRetriever at a Uri and
 * parsing its duration metadata string. The retriever is released on every path, including when an
 * exception propagates.
 */
package com.zennevio.jsfountain.utils;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

/**
 * 音频工具。
 */
public class AudioUtil {

    /**
     * 通过MediaMetadataRetriever读取音频时长。
     *
     * @return 时长，单位毫秒
     * @throws IllegalArgumentException Uri无法读取时
     * @throws IllegalStateException    文件中没有时长信息时
     */
    public static long getAudioDuration(Context context, Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration == null) {
                throw new IllegalStateException("无法获取音频时长");
            }
            // Whitespace is trimmed before parsing, and non-numeric text throws
            // NumberFormatException.
            return Long.parseLong(duration.trim());
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
