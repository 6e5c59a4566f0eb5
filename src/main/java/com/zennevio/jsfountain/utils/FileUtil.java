package com.zennevio.jsfountain.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.core.content.FileProvider;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * 文件工具：FileProvider Uri、Uri的文件名和大小、流复制、目录创建、文本写入和清理缓存。
 */
public class FileUtil {
    private static final String TAG = "FileUtil";

    /**
     * 与AndroidManifest.xml中FileProvider声明的authorities一致。
     */
    private static final String AUTHORITY_SUFFIX = ".fileprovider";

    /**
     * 清空应用的内部和外部缓存目录（保留目录本身）。
     *
     * @return 全部删除成功返回true
     */
    public static boolean clearCache(Context context) {
        // Without a context there is nothing to clear, so false is returned rather than throwing.
        if (context == null) return false;
        try {
            boolean success = deleteChildren(context.getCacheDir());
            File externalCacheDir = context.getExternalCacheDir();
            if (externalCacheDir != null) {
                // The non-short-circuit &= still clears the external cache after an internal-cache
                // failure, and one failure makes the whole result false.
                success &= deleteChildren(externalCacheDir);
            }
            return success;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 复制完成后关闭两个流，出错时也会关闭。
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            // The null check sits inside the try so the finally block still closes out when in is
            // missing.
            if (in == null) throw new IOException("InputStream为null");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } finally {
            closeQuietly(in);
            // Both streams are owned and closed here, so a caller cannot keep writing to out after
            // copy returns.
            closeQuietly(out);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除目录下的所有文件和子目录，目录本身保留。目录不存在视为成功。
     */
    private static boolean deleteChildren(File dir) {
        // A missing path or a plain file counts as success, so clearCache does not fail when a
        // cache directory was never created.
        if (dir == null || !dir.isDirectory()) return true;
        File[] files = dir.listFiles();
        // listFiles returns null on an I/O error or denied access, and that is reported as
        // failure.
        if (files == null) return false;
        boolean success = true;
        for (File file : files) {
            if (file.isDirectory()) {
                // A subdirectory is emptied first because File.delete only removes empty
                // directories; the delete on the next line then removes the subdirectory itself.
                success &= deleteChildren(file);
            }
            success &= file.delete();
        }
        return success;
    }

    /**
     * 取Uri的文件名：content://查询OpenableColumns.DISPLAY_NAME，file://取文件名，
     * 查询不到时取路径最后一段，仍没有则返回null。
     */
    public static String getUriName(Context context, Uri uri) {
        if (uri == null) return null;
        // A Uri without a scheme is treated as a bare file path, so "/sdcard/a.jpg" gives "a.jpg".
        if (isFileUri(uri)) {
            String path = uri.getPath();
            return path == null ? null : new File(path).getName();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) && context != null) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri,
                        new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    // A missing column or a null display name falls through to the last path
                    // segment rather than returning null.
                    if (index >= 0 && !cursor.isNull(index)) {
                        return cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) cursor.close();
            }
        }
        // The last path segment is also the answer for schemes other than content and file, and
        // for a null context.
        return uri.getLastPathSegment();
    }

    /**
     * 取Uri内容的真实字节数：file://取File.length()；content://先查OpenableColumns.SIZE，
     * 查不到再取文件描述符长度。都失败时返回0。
     */
    public static long getUriSize(Context context, Uri uri) {
        if (uri == null) return 0;
        if (isFileUri(uri)) {
            String path = uri.getPath();
            // File.length returns 0 for a missing file, which matches the method's failure value.
            return path == null ? 0 : new File(path).length();
        }
        // Unlike getUriName, a content Uri without a context gets 0 at once with no fallback.
        if (context == null) return 0;
        ContentResolver resolver = context.getContentResolver();

        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{OpenableColumns.SIZE}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.SIZE);
                if (index >= 0 && !cursor.isNull(index)) {
                    long size = cursor.getLong(index);
                    // A negative SIZE means the provider does not know the size, so the
                    // file-descriptor length is tried next.
                    if (size >= 0) return size;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }

        AssetFileDescriptor afd = null;
        try {
            afd = resolver.openAssetFileDescriptor(uri, "r");
            if (afd != null) {
                long length = afd.getLength();
                // AssetFileDescriptor reports UNKNOWN_LENGTH (-1) when the length is unknown,
                // which also leads to the final 0.
                if (length >= 0) return length;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(afd);
        }
        return 0;
    }

    /**
     * 通过FileProvider（authority为包名 + ".fileprovider"）生成content:// Uri。
     *
     * @return 文件不在FileProvider配置的目录下或生成失败时返回null
     */
    public static Uri getUriForFile(Context context, File file) {
        if (context == null || file == null) return null;
        try {
            // FileProvider throws IllegalArgumentException when the file lies outside every root
            // configured for that authority, and that case is caught below.
            return FileProvider.getUriForFile(context,
                    context.getPackageName() + AUTHORITY_SUFFIX, file);
        } catch (IllegalArgumentException e) {
            LogUtil.e(TAG, "生成Uri失败：" + e.getMessage());
            return null;
        }
    }

    /**
     * 存在且是文件（不是目录）时返回true。
     */
    public static boolean isFileExist(String filePath) {
        return filePath != null && new File(filePath).isFile();
    }

    private static boolean isFileUri(Uri uri) {
        String scheme = uri.getScheme();
        // A null scheme counts as a file Uri, matching how the callers above treat scheme-less
        // paths.
        return scheme == null || ContentResolver.SCHEME_FILE.equals(scheme);
    }

    /**
     * 为文件路径创建上级目录（不创建路径本身），之后可直接createNewFile。
     *
     * @throws IOException 上级目录无法创建时
     */
    public static void makeDirs(String filePath) throws IOException {
        if (filePath == null) return;
        File parent = new File(filePath).getParentFile();
        // A bare file name has no parent, and an existing directory needs nothing, so both return
        // without creating anything.
        if (parent == null || parent.isDirectory()) return;
        // mkdirs can return false because another thread created the directory first, so
        // isDirectory is checked again before throwing.
        if (!parent.mkdirs() && !parent.isDirectory()) {
            throw new IOException("创建目录失败：" + parent.getAbsolutePath());
        }
    }

    /**
     * 以UTF-8写入文本，append为true时追加到文件末尾，否则覆盖。
     */
    public static void writeFile(String filePath, String content, boolean append) throws IOException {
        // FileOutputStream creates the file if it is missing but does not create parent
        // directories; call makeDirs first when they may not exist.
        try (Writer writer = new OutputStreamWriter(
                new FileOutputStream(filePath, append), StandardCharsets.UTF_8)) {
            // Null content writes nothing, but with append false the file is still created or
            // truncated to empty.
            writer.write(content == null ? "" : content);
        }
    }
}
