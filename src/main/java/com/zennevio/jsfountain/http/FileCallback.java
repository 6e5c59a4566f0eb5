/*
 * Abstract callback with three hooks: the destination path when finished, integer progress, and an
 * error message.
 */
package com.zennevio.jsfountain.http;

public abstract class FileCallback {
    //下载成功
    public abstract void onFinish(String destPath);

    //下载进度
    public abstract void onProgress(int progress);

    //下载异常
    public abstract void onError(String errMsg);
}
