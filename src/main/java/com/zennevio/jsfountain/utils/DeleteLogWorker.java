/*
 * Runs LogUtil.deleteLog as a WorkManager task and writes the returned text to logcat.
 */
package com.zennevio.jsfountain.utils;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * 定期删除过期日志的后台任务，由LogUtil.init以TAG为唯一名称调度。
 */
public class DeleteLogWorker extends Worker {

    public static final String TAG = "DeleteLogWorker";

    public DeleteLogWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * 删除结果只打印到logcat，不写入日志文件。
     */
    @NonNull
    @Override
    public Result doWork() {
        String result = LogUtil.deleteLog();
        LogUtil.d(TAG, "deleteLog:" + result, false);
        // Success is returned whatever deleteLog reports, so WorkManager never retries or backs
        // off a run because deletion failed.
        return Result.success();
    }
}
