/*
 * Plugin named print that reads a file path from the path parameter, converts it to a Uri through
 * FileUtil, and hands it to the system PrintManager with a PdfPrintDocumentAdapter in colour mode.
 * The callback fires as soon as the job is queued. Layout, rendering and writing happen later in
 * the adapter, when the print framework asks for them, so errors there never reach this callback.
 */
package com.zennevio.jsfountain_extension_print;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.print.PrintAttributes;
import android.print.PrintJob;
import android.print.PrintManager;

import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.plugins.BasePlugin;
import com.zennevio.jsfountain.utils.ConvertUtil;
import com.zennevio.jsfountain.utils.FileUtil;
import com.zennevio.jsfountain.utils.StringUtil;

import java.io.File;
import java.util.AbstractMap;

public class PrintPlugin extends BasePlugin {

    public PrintPlugin(Activity activity) {
        super(activity);
    }

    @Override
    public void handler(AbstractMap<String, Object> param, Callback callback) {
        super.handler(param, callback);

        // 校验文件路径是否为空
        String path = ConvertUtil.toString(param.get("path"));

        // A blank path fails here, before any File or Uri is created.
        if (StringUtil.isBlank(path)) {
            callback.call(generateFailResult("入参path为空"));
            return;
        }

        // 将文件路径转换为Uri格式
        File pdfFile = new File(path);
        Uri pdfUri = FileUtil.getUriForFile(activity, pdfFile);

        if (pdfUri == null) {
            callback.call(generateFailResult("生成Uri失败"));
            return;
        }

        // 打印文档
        PrintJob printJob = printPdf(pdfUri);
        // Success means only that PrintManager returned a job, not that anything has been printed
        // yet.
        if (printJob == null) {
            callback.call(generateFailResult("printJob为null"));
        } else {
            callback.call(generateSuccessResult());
        }
    }

    /**
     * 执行打印
     * @param uri 打印文件uri
     * @return 打印任务PrintJob
     */
    private PrintJob printPdf(Uri uri) {
        // 获取PrintManager实例
        PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);

        //设置打印模式
        PrintAttributes.Builder builder = new PrintAttributes.Builder();
        // Only colour mode is set. Page size and the other attributes are left to the print
        // dialog.
        builder.setColorMode(PrintAttributes.COLOR_MODE_COLOR);

        // 将打印任务添加到Manager
        return printManager.print("打印PDF", new PdfPrintDocumentAdapter(activity, uri), builder.build());
    }

    @Override
    public String getPluginName() {
        return "print";
    }
}
