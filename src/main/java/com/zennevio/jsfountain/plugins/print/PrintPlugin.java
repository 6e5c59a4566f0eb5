/*
 * Prints a local PDF file for a JS bridge call. handler checks the path, turns the file into a Uri
 * with FileUtil.getUriForFile, and hands it to PrintManager together with a PdfPrintAdapter and
 * colour mode. A success result means only that a print job was created; the printing itself
 * continues in the system print UI and its outcome is not reported back.
 */
package com.zennevio.jsfountain.plugins.print;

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

    /**
     * PrintManager.print shows the system print dialog; the job name "打印PDF" labels the job there,
     * and the adapter renders the document on demand.
     */
    private PrintJob printPdf(Uri uri) {
        // Get a PrintManager instance
        PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
        // 设置打印机的一些属性,如打印机颜色
        PrintAttributes.Builder printAttrsBuilder = new PrintAttributes.Builder();
        //彩色
        printAttrsBuilder.setColorMode(PrintAttributes.COLOR_MODE_COLOR);
        //开始打印
        return printManager.print("打印PDF", new PdfPrintAdapter(activity, uri), printAttrsBuilder.build());
    }

    @Override
    public void handler(AbstractMap<String, Object> params, Callback localCallback) {
        super.handler(params, localCallback);
        String path = ConvertUtil.toString(params.get("path"));
        // A null or blank path is rejected before its Uri is made.
        if (StringUtil.isBlank(path)) {
            //入参为空
            localCallback.call(generateFailResult("入参path为空"));
            return;
        }
        //创建uri
        Uri uri = FileUtil.getUriForFile(activity, new File(path));
        // A null Uri from FileUtil.getUriForFile stops the call here with a failure, before any
        // print job is started.
        if (uri == null) {
            //生成Uri失败
            localCallback.call(generateFailResult("生成Uri失败"));
            return;
        }
        PrintJob printJob = printPdf(uri);
        // The callback fires right after the job is created, before any page has been laid out or
        // written.
        if (printJob == null) {
            localCallback.call(generateFailResult("printJob为null"));
        } else {
            localCallback.call(generateSuccessResult());
        }
    }

    @Override
    public String getPluginName() {
        return "print";
    }
}
