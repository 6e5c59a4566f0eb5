/*
 * Creates files under a private root: "jsfountain" inside the app's external files directory when
 * external storage is mounted, otherwise inside the internal files directory. Each file is
 * returned as a FileBean. createFile builds the relative path "/dir/name", checks that the
 * canonical path stays inside the root, creates the parent directories and an empty file, then
 * gets a Uri through FileUtil. Temporary files get generated names in "tmp", and the copy methods
 * fill such a file from a content Uri. createTempFileFromFileBean turns a bean into a TempFile
 * with its path, name and size.
 */
package com.zennevio.jsfountain.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.zennevio.jsfountain.utils.BitmapUtil;
import com.zennevio.jsfountain.utils.FileUtil;
import com.zennevio.jsfountain.utils.LogUtil;
import com.zennevio.jsfountain.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class FileManager {
    private static final String TAG = "FileManager";

    public static final String DIR_NAME_TMP = "tmp";    //临时文件

    //复制公共区域照片至临时区域
    public static FileBean copyPublicPicToTmp(Context context, Uri uri) throws IOException {
        // A null Uri returns null before any file is created.
        if(uri == null)
            return null;

        // The empty file is created first; the steps below write the image into it.
        FileBean fileBean = createTmpFile(context, "jpg");

        //从公共区域对照片进行压缩，并保存到临时区域
        Bitmap bitmap = BitmapUtil.decodeSampledBitmap(context, uri, 0, 0);
        Bitmap.CompressFormat compressFormat = BitmapUtil.getBitmapCompressFormat(context, uri);
        ByteArrayOutputStream baos = BitmapUtil.compressBitmapToBaos(bitmap, compressFormat, 100, 0);
        BitmapUtil.saveBaosToFile(baos, fileBean.getFile());

        return fileBean;
    }

    //复制公共区域文件至临时区域
    public static FileBean copyPublicUriToTmp(Context context, Uri uri) throws IOException {
        if(uri == null)
            return null;

        // Only the last path segment of the reported name is kept, so "a/b.txt" becomes "b.txt"; a
        // null name is passed on unchanged.
        String uriName = FileUtil.getUriName(context, uri);
        if(uriName != null)
            uriName = new File(uriName).getName();
        FileBean fileBean = createFile(context, DIR_NAME_TMP, uriName);
        FileUtil.copy(context.getContentResolver().openInputStream(uri),
                new FileOutputStream(fileBean.getFile()));

        return fileBean;
    }

    public static FileBean createFile(Context context, String dirName, String fileName) throws IOException{
        FileBean fileBean = new FileBean();

        // For dir "tmp" and name "a.jpg" this gives "/tmp/a.jpg", and the whole path is the root
        // followed by that.
        String relativePath = FileManager.getRelativePath(dirName, fileName);
        String rootPath = FileManager.getRootPath(context);
        String wholePath = rootPath + relativePath;

        File file = new File(wholePath);
        // Canonical paths resolve ".." and links, so a name such as "../x" that leaves the root
        // fails here, as does a missing name, which gives no path at all.
        if(relativePath == null || !isInsideDir(new File(rootPath), file))
            throw new IOException("Invalid file path: " + relativePath);

        FileUtil.makeDirs(wholePath);
        // If the file already exists, createNewFile returns false and keeps its content, so an
        // existing file is reused without being emptied.
        file.createNewFile();

        Uri uri = FileUtil.getUriForFile(context, file);

        fileBean.setRelativePath(relativePath);
        fileBean.setWholePath(wholePath);
        fileBean.setFile(file);
        fileBean.setUri(uri);

        return fileBean;
    }

    private static boolean isInsideDir(File dir, File file) throws IOException {
        // The trailing separator stops a sibling such as ".../jsfountain2/x" from passing a prefix
        // test on ".../jsfountain", and it makes the root itself fail.
        String dirPath = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(dirPath);
    }

    public static FileBean createFileBean(Context context, String wholePath) throws IOException{
        if(wholePath == null) {
            return null;
        }

        FileBean fileBean = new FileBean();

        // The piece after the root path becomes the relative path; when the root does not occur,
        // split yields one element and the relative path stays null.
        String[] strings = wholePath.split(FileManager.getRootPath(context));
        String relativePath = null;
        if(strings.length > 1) {
            relativePath = strings[1];
        }

        FileUtil.makeDirs(wholePath);

        File file = new File(wholePath);
        file.createNewFile();

        Uri uri = FileUtil.getUriForFile(context, file);

        fileBean.setRelativePath(relativePath);
        fileBean.setWholePath(wholePath);
        fileBean.setFile(file);
        fileBean.setUri(uri);

        return fileBean;
    }

    public static TempFile createTempFileFromFileBean(Context context, FileBean fileBean){
        if(fileBean == null)
            return null;

        TempFile tempFile = new TempFile();
        tempFile.setPath(fileBean.getWholePath());
        // Without a Uri only the path is set, and the name and size stay unset.
        if(fileBean.getUri() != null){
            tempFile.setFileName(FileUtil.getUriName(context, fileBean.getUri()));
            tempFile.setSize(FileUtil.getUriSize(context, fileBean.getUri()));
        }

        return tempFile;
    }

    public static FileBean createTmpFile(Context context, String ext) throws IOException {
        return FileManager.createTmpFile(context, "", ext);
    }

    public static FileBean createTmpFile(Context context, String prefix, String ext) throws IOException {
        String dirName = DIR_NAME_TMP;
        // The name is prefix + a 14-digit timestamp to the second + a 7-digit random number
        // (nextInt(9000000) + 1000000 gives 1000000..9999999) + "." + ext. Two calls in the same
        // second differ only in the random part.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        StringBuilder stringBuilder = new StringBuilder()
                .append(prefix)
                .append(sdf.format(new Date()))
                .append(new Random().nextInt(9000000) + 1000000)
                .append(".")
                .append(ext);
        String fileName = stringBuilder.toString();

        return FileManager.createFile(context, dirName, fileName);
    }

    public static String getRelativePath(String dirName, String fileName) {
        String relativePath = "";
        // A blank file name always yields null, which createFile turns into an IOException.
        if(StringUtil.isBlank(dirName) && StringUtil.isBlank(fileName))
            return null;
        if(StringUtil.isBlank(fileName))
            return null;
        // A blank dir gives "/name"; otherwise the result is "/dir/name".
        if(StringUtil.isBlank(dirName)) {
            relativePath += File.separator + fileName;
        }
        else {
            relativePath += File.separator + dirName
                    + File.separator + fileName;
        }
        return relativePath;
    }

    public static String getRootPath(Context context) {
        // The root is chosen again on each call, so it moves if the storage state changes between
        // calls.
        boolean isSdCardExist = Environment.MEDIA_MOUNTED
                .equals(Environment.getExternalStorageState());

        String rootPath;
        LogUtil.d(TAG, "mounted:" + isSdCardExist);

        if (isSdCardExist) {
            rootPath = context.getExternalFilesDir(null).getAbsolutePath() + File.separator + "jsfountain";
        }
        else {
            rootPath = context.getFilesDir().getAbsolutePath() + File.separator + "jsfountain";
        }
        LogUtil.d(TAG, "rootPath:" + rootPath);
        // No trailing separator; relative paths begin with one, so joining them gives a single
        // separator.
        return rootPath;
    }


}
