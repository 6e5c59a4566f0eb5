/*
 * Feeds a PDF, given by content Uri, to the Android print framework by rasterising its pages and
 * redrawing them into a new print document. onLayout fixes an A4 page size in points, renders
 * every source page into a bitmap at twice its point size, stores those bitmaps in pageBitmaps and
 * reports the page count. onWrite then builds a PrintedPdfDocument from the saved printAttributes,
 * draws each requested page's bitmap scaled to the page width, and writes the result to the
 * destination. The framework calls onLayout before onWrite, and onWrite depends on the
 * pageBitmaps, pageCount, pageWidth and pageHeight left by the latest layout.
 */
package com.zennevio.jsfountain.plugins.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PdfPrintAdapter extends PrintDocumentAdapter {

    private Context context;
    // PDF文档的页数
    private int pageCount = 1;
    //PDF的URI
    private Uri uri;

    // 保存当前PDF页面内容的位图数组
    private List<Bitmap> pageBitmaps;
    // PDF页面的宽高
    private int pageWidth;
    /**
     * Both sizes are in PostScript points, set in onLayout and used for every page in onWrite.
     */
    private int pageHeight;
    // PDF文档会在onWrite中完成
    private PdfDocument pdfDocument;
    // 最近一次布局的打印属性，onWrite用它新建PDF文档
    private PrintAttributes printAttributes;

    /**
     * Only the Uri is stored here; the file is opened again on each onLayout.
     */
    public PdfPrintAdapter(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    /**
     * 检查指定的页面是否在页面范围
     */
    private boolean isPageInRanges(PageRange[] pageRanges, int page) {
        // Page indices are zero-based and both ends are inclusive: a range of 0 to 2 contains
        // pages 0, 1 and 2, and PageRange.ALL_PAGES covers every page.
        for (int i = 0; i < pageRanges.length; i++) {
            if (page >= pageRanges[i].getStart() && page <= pageRanges[i].getEnd()) {
                return true;
            }
        }
        // An empty pageRanges array matches no page.
        return false;
    }

    /**
     * 布局
     *
     * @param layoutResultCallback      布局时回调 调用Finished方法或Failed方法
     */
    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback layoutResultCallback, Bundle extras) {
        // Only the attributes are kept: each write creates a fresh document from them and closes
        // it, so repeated layouts and repeated writes never share or leak one.
        printAttributes = newAttributes;
        //纸张宽高按A4尺寸计算
        // Mils are converted to points (72 per inch), always for A4 whatever media is selected.
        // For example, 11690 × 72 / 1000 gives 841 and 8270 × 72 / 1000 gives 595.
        this.pageHeight = PrintAttributes.MediaSize.ISO_A4.getHeightMils() * 72 / 1000;
        this.pageWidth = PrintAttributes.MediaSize.ISO_A4.getWidthMils() * 72 / 1000;
        // 判断是否被取消，如果被取消则 layoutResultCallback调用onLayoutCancelled()方法
        if (cancellationSignal.isCanceled()) {
            layoutResultCallback.onLayoutCancelled();
            return;
        }
        try {
            //获取文件描述
            ParcelFileDescriptor fileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            //将文件描述传给新建的PdfRenderer实例
            PdfRenderer renderer = null;
            if (null != fileDescriptor) {
                renderer = new PdfRenderer(fileDescriptor);
            }
            //初始化pageBitmaps，先回收上次布局的位图
            if (pageBitmaps != null) {
                // Layout can run again when the user changes print options, so the bitmaps from
                // the previous pass are recycled before a new list replaces them.
                for (Bitmap bitmap : pageBitmaps) {
                    bitmap.recycle();
                }
            }
            pageBitmaps = new ArrayList<>();
            PdfRenderer.Page currentPage = null;
            if (renderer.getPageCount() > 0) {
                this.pageCount = renderer.getPageCount();
                for (int i = 0; i < renderer.getPageCount(); i++) {
                    // PdfRenderer allows only one page to be open at a time, so the previous page
                    // is closed before the next one is opened.
                    if (currentPage != null) {
                        currentPage.close();
                    }
                    currentPage = renderer.openPage(i);
                    // Page sizes from PdfRenderer are in points; doubling them gives two pixels
                    // per point, so a 595 × 842 page becomes a 1190 × 1684 bitmap.
                    Bitmap pageBitmap = Bitmap.createBitmap(currentPage.getWidth() * 2, currentPage.getHeight() * 2, Bitmap.Config.ARGB_8888);
                    // With a null clip and a null transform, the whole page is scaled to fill the
                    // bitmap.
                    currentPage.render(pageBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    pageBitmaps.add(pageBitmap);
                }
            }
            // 关闭渲染器
            if (currentPage != null) {
                // The loop leaves the last page it opened still open, so that page is closed here
                // before the descriptor and the renderer.
                currentPage.close();
            }
            if (fileDescriptor != null) {
                fileDescriptor.close();
            }
            if (renderer != null) {
                renderer.close();
            }
        } catch (IOException e) {
            // A PDF that cannot be opened (FileNotFoundException) or read fails the layout.
            e.printStackTrace();
            // Returning here means onLayoutFinished is never reported for this layout pass.
            layoutResultCallback.onLayoutFailed(e.toString());
            return;
        }

        if (this.pageCount > 0) {
            // The name "PDF" is passed as the document name in the print info.
            PrintDocumentInfo info = new PrintDocumentInfo.Builder("PDF")
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(this.pageCount)
                    .build();
            // 将PDF的信息传递给打印框架
            layoutResultCallback.onLayoutFinished(info, true);
        } else {
            layoutResultCallback.onLayoutFailed("Page count is zero.");
        }
    }

    /**
     * 写入
     *
     * @param pageRanges                被打印的页面范围
     * @param destination               写入的描述
     * @param cancellationSignal        取消
     * @param writeResultCallback       写入时回调 调用Finished方法或Failed方法
     */
    @Override
    public void onWrite(PageRange[] pageRanges, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback writeResultCallback) {
        // The print attributes come from the most recent onLayout, so a write must follow at least
        // one layout.
        pdfDocument = new PrintedPdfDocument(context, printAttributes);

        // 将pageBitmaps中的每一页都画在PDF上
        for (int i = 0; i < pageCount; i++) {
            // Pages outside the requested ranges are skipped, but the pages that are kept retain
            // their source index as their page number.
            if (isPageInRanges(pageRanges, i)) {
                // Every page gets the A4 point size computed in onLayout, whatever media the user
                // selected.
                PdfDocument.PageInfo newPage = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i).create();

                // Cancellation is checked after the page is started; closing the document then
                // discards the unfinished page.
                PdfDocument.Page page = pdfDocument.startPage(newPage);

                // 判断是否被取消
                if (cancellationSignal.isCanceled()) {
                    // The document is closed and cleared; a later write creates a new one.
                    writeResultCallback.onWriteCancelled();
                    pdfDocument.close();
                    pdfDocument = null;
                    return;
                }

                //绘制页面
                drawPage(page, i);
                // PdfDocument allows one open page at a time, so each page is finished before the
                // next startPage.
                pdfDocument.finishPage(page);
            }
        }
        try {
            // The finally block closes and clears the document after every attempt; the next
            // onWrite creates a new one.
            pdfDocument.writeTo(new FileOutputStream(destination.getFileDescriptor()));
        } catch (IOException e) {
            // The finally block still closes and clears the document before this early return.
            writeResultCallback.onWriteFailed(e.toString());
            return;
        } finally {
            pdfDocument.close();
            pdfDocument = null;
        }
        // The requested ranges are reported back unchanged as the pages that were written.
        writeResultCallback.onWriteFinished(pageRanges);
    }

    /**
     * Draws source page i from the top-left corner of the PDF page canvas.
     */
    private void drawPage(PdfDocument.Page page, int i) {
        Canvas canvas = page.getCanvas();
        if (pageBitmaps != null) {
            // 将Bitmap按比例缩放
            Paint paint = new Paint();
            // Index i is the source page index, matching the order in which onLayout filled the
            // list.
            Bitmap bitmap = pageBitmaps.get(i);
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            // Scaling is fitted to width only and applied to both axes, so the aspect ratio is
            // kept: a 1190-pixel-wide bitmap gets a scale of 0.5 and fills the 595-point A4 width.
            float scale = (float) pageWidth / bitmapWidth;
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);

            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }

}
