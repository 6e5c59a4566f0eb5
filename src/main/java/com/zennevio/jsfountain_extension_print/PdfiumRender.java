package com.zennevio.jsfountain_extension_print;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.IOException;

/**
 * 基于PdfiumCore将PDF指定页渲染到已创建的Bitmap上
 * <p>
 * 注意：渲染时Bitmap需要手动构造
 */
public class PdfiumRender {

    // 渲染区域
    private RectF renderBounds = new RectF();

    // 取整后的渲染区域
    private Rect roundedRenderBounds = new Rect();

    // 变换矩阵
    private Matrix renderMatrix = new Matrix();

    // PDFium核心
    private PdfiumCore pdfiumCore;

    /**
     * 构造
     *
     * @param context 上下文
     */
    public PdfiumRender(Context context) {
        pdfiumCore = new PdfiumCore(context);
    }

    /**
     * 渲染并绘制bitmap
     * <p>
     * 注意：在指定页完成渲染后，bitmap将包含指定页的渲染结果
     *
     * @param context 上下文
     * @param uri     文件路径
     * @param bitmap  已创建的bitmap
     * @param index   指定页码
     */
    public void renderPageBitmap(Context context, Uri uri, Bitmap bitmap, int index) throws IOException {
        // 1.初始化参数
        calculateBounds(bitmap.getWidth(), bitmap.getHeight(), new RectF(0, 0, 1, 1));

        // 2.打开文档
        PdfDocument pdfDocument = createDocument(context, uri, pdfiumCore, null);
        // 3.打开页
        pdfiumCore.openPage(pdfDocument, index);
        // 4.渲染到绑定的bitmap上
        pdfiumCore.renderPageBitmap(pdfDocument,
                bitmap,
                index,
                roundedRenderBounds.left, roundedRenderBounds.top,
                roundedRenderBounds.width(), roundedRenderBounds.height(),
                true);
        // 5.关闭文档及其文件描述符
        pdfiumCore.closeDocument(pdfDocument);
    }

    /**
     * 打开PDF文档
     *
     * @param core     PDF
     * @param password 密码
     */
    private PdfDocument createDocument(Context context, Uri uri, PdfiumCore core, String password) throws IOException {
        return core.newDocument(context.getContentResolver().openFileDescriptor(uri, "r"), password);
    }

    /**
     * 计算页面在bitmap上的渲染区域
     *
     * @param displayWidth       bitmap宽度
     * @param displayHeight      bitmap高度
     * @param pageRelativeBounds 页面相对区域
     */
    private void calculateBounds(int displayWidth, int displayHeight, RectF pageRelativeBounds) {
        // 初始化
        renderMatrix.reset();
        // 对矩阵进行位移
        renderMatrix.postTranslate(-pageRelativeBounds.left * displayWidth, -pageRelativeBounds.top * displayHeight);
        // 基于给定的轴进行缩放
        renderMatrix.postScale(1 / pageRelativeBounds.width(), 1 / pageRelativeBounds.height());

        // 设置绘制区域
        renderBounds.set(0, 0, displayWidth, displayHeight);

        // 映射区域信息
        renderMatrix.mapRect(renderBounds);

        // 去除小数
        renderBounds.round(roundedRenderBounds);
    }
}
