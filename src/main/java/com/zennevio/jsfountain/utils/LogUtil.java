/*
 * Writes messages to Android logcat, can append each one to a per-day file in a folder under the
 * app's root path, and deletes those files by age. init sets the shared static switches, folder,
 * suffix and age limit, then schedules a periodic WorkManager job. The d, e, i, v and w methods
 * print when needShow is set. They write through saveLog when asked to, or, in the two-argument
 * forms, when needSave is set. Until init runs, savePath is null, so printing works but saving,
 * listing and deleting do nothing.
 */
package com.zennevio.jsfountain.utils;

import android.content.Context;
import android.util.Log;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.zennevio.jsfountain.file.FileManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LogUtil {

    // 5 days
    public static final long DEFAULT_SAVE_MILLIS = 432000000L;
    /**
     * needShow starts true, so logcat output works before init; needSave starts false, so the
     * two-argument methods write no file until init enables it.
     */
    private static boolean needShow = true, needSave;
    private static long saveMillis = DEFAULT_SAVE_MILLIS;
    /**
     * An empty suffixName matches every file name in deleteLog's endsWith check.
     */
    private static String savePath, suffixName = "";

    /**
     * Runs the worker registered under DeleteLogWorker.TAG every deleteMillis after an initial
     * delay of delayMillis. A period below the WorkManager minimum, or a negative delay, schedules
     * nothing and reports nothing.
     */
    private static void autoDeleteLog(Context context, long delayMillis, long deleteMillis) {
        // WorkManager requires a period of at least 15 minutes
        if (deleteMillis >= PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS && delayMillis >= 0) {
            try {
                PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(
                        DeleteLogWorker.class, deleteMillis, TimeUnit.MILLISECONDS)
                        .setInitialDelay(delayMillis, TimeUnit.MILLISECONDS).build();
                // REPLACE means a repeated init swaps the earlier schedule for this one instead of
                // adding a second job; scheduling errors are only printed.
                WorkManager.getInstance(context).enqueueUniquePeriodicWork(DeleteLogWorker.TAG,
                        ExistingPeriodicWorkPolicy.REPLACE, request);
            } catch (Exception e) {e.printStackTrace();}
        }
    }

    public static void d(String tag, String message, boolean save) {
        if (needShow) Log.d(tag, message);
        if (save) {
            try {saveLog(tag, message);} catch (IOException e) {e.printStackTrace();}
        }
    }

    /**
     * Returns each deleted or failed name joined to a status marker, an empty string when nothing
     * is old enough, or a short message when the folder is unset, missing or unlistable.
     */
    public static String deleteLog() {
        if (savePath == null) return "path为null";
        File file = new File(savePath);
        if (!file.exists()) return "文件夹不存在";
        File[] files = file.listFiles();
        if (files == null) return "files为null";
        StringBuilder builder = new StringBuilder();
        String name;
        for (File temp : files) {
            name = temp.getName();
            if (name.endsWith(suffixName)) {
                try {
                    // parseDate reads the leading yyyy-MM-dd of a name, which saveLog's
                    // date-plus-suffix names begin with, as local midnight. With the 5-day
                    // default, a file dated six days ago is past the limit. Per-file exceptions
                    // are swallowed so the loop goes on.
                    if (System.currentTimeMillis() - TimeUtil.parseDate(name) > saveMillis) {
                        builder.append(name).append(temp.delete() ? "删除成功" : "删除失败");
                    }
                } catch (Exception ignored) {}
            }
        }
        return builder.toString();
    }

    public static void e(String tag, String message, boolean save) {
        if (needShow) Log.e(tag, message);
        if (save) {
            try {saveLog(tag, message);} catch (IOException e) {e.printStackTrace();}
        }
    }

    /**
     * Lists every entry, not filtered by suffix; returns null, not an empty list, when the folder
     * is unset, missing or unlistable.
     */
    public static List<String> getLogPaths() {
        List<String> files = new ArrayList<>();
        if (savePath == null) return null;
        File file = new File(savePath);
        if (!file.exists()) return null;
        File[] fs = file.listFiles();
        if (fs == null) return null;
        for (File f : fs) {files.add(f.getAbsolutePath());}
        return files;
    }

    public static void i(String tag, String message, boolean save) {
        if (needShow) Log.i(tag, message);
        if (save) {
            try {saveLog(tag, message);} catch (IOException e) {e.printStackTrace();}
        }
    }

    public static void init(Context context, boolean needShow, boolean needSave,
                            long saveMillis, String folderName, long delayMillis,
                            long deleteMillis, String suffixName) {
        LogUtil.needShow = needShow;
        LogUtil.needSave = needSave;
        LogUtil.saveMillis = saveMillis;
        // Calling init again overwrites all shared state and reschedules cleanup.
        LogUtil.savePath = FileManager.getRootPath(context) + File.separator + folderName;
        LogUtil.suffixName = suffixName;
        autoDeleteLog(context, delayMillis, deleteMillis);
    }

    /**
     * Appends one line in the form [date time][tag][message] to today's date plus suffixName, so
     * each calendar day gets its own file. The file is created when absent, after
     * FileUtil.makeDirs is given its path.
     */
    private static void saveLog(String tag, String message) throws IOException {
        if (savePath == null) return;
        String fullPathName = savePath + File.separator + TimeUtil.getDate() + suffixName;
        String fullMessage = "[" + TimeUtil.getFull() + "][" + tag + "][" + message + "]" +
                System.getProperty("line.separator");
        if (!FileUtil.isFileExist(fullPathName)) {
            FileUtil.makeDirs(fullPathName);
            new File(fullPathName).createNewFile();
        }
        FileUtil.writeFile(fullPathName, fullMessage, true);
    }

    public static void v(String tag, String message, boolean save) {
        if (needShow) Log.v(tag, message);
        if (save) {
            try {saveLog(tag, message);} catch (IOException e) {e.printStackTrace();}
        }
    }

    public static void w(String tag, String message, boolean save) {
        if (needShow) Log.w(tag, message);
        if (save) {
            try {saveLog(tag, message);} catch (IOException e) {e.printStackTrace();}
        }
    }

    public static void init(Context context, boolean printLog, boolean needSave,
                            long saveMillis, long delayMillis, long deleteMillis, String suffixName) {
        init(context, printLog, needSave, saveMillis, "log",
                delayMillis, deleteMillis, suffixName);
    }

    public static void init(Context context, boolean printLog, boolean saveLogs,
                            long delayMillis, long deleteMillis, String suffixName) {
        init(context, printLog, saveLogs, LogUtil.DEFAULT_SAVE_MILLIS,
                delayMillis, deleteMillis, suffixName);
    }

    /**
     * Saves only when init turned needSave on.
     */
    public static void d(String tag, String message) {
        d(tag, message, needSave);
    }

    public static void e(String tag, String message) {
        e(tag, message, needSave);
    }

    public static void i(String tag, String message) {
        i(tag, message, needSave);
    }

    public static void v(String tag, String message) {
        v(tag, message, needSave);
    }

    public static void w(String tag, String message) {
        w(tag, message, needSave);
    }
}
