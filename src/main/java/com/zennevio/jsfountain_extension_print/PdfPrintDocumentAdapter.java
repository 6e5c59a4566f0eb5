/*
 * Print adapter that reproduces a PDF from a content Uri, page by page. onLayout opens the file,
 * renders each page with PdfiumRender into a bitmap at twice the page's size, keeps those bitmaps
 * in memory and reports the page count. onWrite then draws the requested pages' bitmaps, scaled to
 * the page width, onto the document created in onLayout and writes it to the print system's
 * descriptor. That document is closed and nulled at the end of onWrite, so each write depends on a
 * layout having run first. PdfRenderer supplies only the page count and sizes.
 */
package com.zennevio.jsfountain_extension_print;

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

public class PdfPrintDocumentAdapter extends PrintDocumentAdapter {

    private Context context;
    private PdfDocument mPdfDocument;
    private Uri pdfPath;
    private int pageHeight;
    private int pageWidth;
    private List<Bitmap> pageBitmaps;
    private int totalpages = 1;
    private PdfiumRender pdfiumRender;

    public PdfPrintDocumentAdapter(Context context, Uri pdfPath) {
        this.context = context;
        this.pdfPath = pdfPath;
        pdfiumRender = new PdfiumRender(context);
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
        mPdfDocument = new PrintedPdfDocument(context, newAttributes);
        // ISO_A4 is a static constant reached through the instance, so the output page is always
        // A4 whatever media was chosen. Mils are thousandths of an inch and an inch is 72 points,
        // so a width of 8270 mils gives 8270 * 72 / 1000 = 595 points after integer truncation.
        pageHeight = newAttributes.getMediaSize().ISO_A4.getHeightMils() * 72 / 1000;
        pageWidth = newAttributes.getMediaSize().ISO_A4.getWidthMils() * 72 / 1000;
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }

        // 获取总页数，并获取各页PDF对应的Bitmap数据
        try {
            ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(pdfPath, "r");
            PdfRenderer pdfRenderer = null;
            PdfRenderer.Page currentPage = null;

            // 打开PDF文件
            if (parcelFileDescriptor != null) {
                pdfRenderer = new PdfRenderer(parcelFileDescriptor);
            }

            // 初始化图片列表
            pageBitmaps = new ArrayList<>();

            // 获取总页数
            if (pdfRenderer.getPageCount() > 0) {
                totalpages = pdfRenderer.getPageCount();

                // 获取每页PDF对应的Bitmap数据
                for (int index = 0; index < pdfRenderer.getPageCount(); index++) {
                    if (currentPage != null) {
                        currentPage.close();
                    }
                    currentPage = pdfRenderer.openPage(index);
                    // PdfRenderer page sizes are in points. Doubling them gives the bitmap more
                    // pixels than the output page; for example, a 612-point-wide page becomes a
                    // 1224-pixel-wide bitmap.
                    Bitmap bitmap = Bitmap.createBitmap(currentPage.getWidth() * 2,
                            currentPage.getHeight() * 2,
                            Bitmap.Config.ARGB_8888);
                    // Pdfium reopens the file by Uri for every page and fills this bitmap. The
                    // PdfRenderer page is only measured, never rendered.
                    pdfiumRender.renderPageBitmap(context, pdfPath, bitmap, index);
                    pageBitmaps.add(bitmap);
                }
            }

            // 关闭PDF文件Page
            if (currentPage != null) {
                currentPage.close();
            }

            // 关闭PDF文件流
            if (parcelFileDescriptor != null) {
                parcelFileDescriptor.close();
            }

            // 关闭PDF文件
            if (pdfRenderer != null) {
                pdfRenderer.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
            // 无法打开或渲染PDF时布局失败
            callback.onLayoutFailed(e.toString());
            return;
        }


        // Passing true tells the framework the layout has changed, so it will request a new write.
        if (totalpages > 0) {
            PrintDocumentInfo.Builder builder = new PrintDocumentInfo.Builder("PDF")
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(totalpages);
            PrintDocumentInfo info = builder.build();
            callback.onLayoutFinished(info, true);
        } else {
            callback.onLayoutFailed("Page count is zero.");
        }

    }

    /**
     * Pages are numbered from zero, matching the indexes of pageBitmaps. Each requested page is
     * started at the fixed A4 size computed in onLayout.
     */
    @Override
    public void onWrite(PageRange[] pageRanges, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
        for (int i = 0; i < totalpages; i++) {
            if (pageInRange(pageRanges, i)) {
                PdfDocument.PageInfo newPage = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i).create();
                PdfDocument.Page page = mPdfDocument.startPage(newPage);
                // Cancellation is checked per page, after startPage. On cancel the document is
                // closed and nothing is written to the destination.
                if (cancellationSignal.isCanceled()) {
                    callback.onWriteCancelled();
                    mPdfDocument.close();
                    mPdfDocument = null;
                    return;
                }
                drawPage(page, i);
                mPdfDocument.finishPage(page);

            }
        }
        try {
            mPdfDocument.writeTo(new FileOutputStream(destination.getFileDescriptor()));
        } catch (IOException e) {
            callback.onWriteFailed(e.toString());
            return;
        } finally {
            // Runs on failure too, so the document is released either way, and a new onLayout must
            // create another before the next write.
            mPdfDocument.close();
            mPdfDocument = null;
        }
        callback.onWriteFinished(pageRanges);
    }
    /**
     * Both ends are inclusive, so a range of 2 to 4 matches pages 2, 3 and 4. The framework's
     * all-pages range spans 0 to Integer.MAX_VALUE and so matches every page.
     */
    private boolean pageInRange(PageRange[] pageRanges, int page) {
        for (int i = 0; i < pageRanges.length; i++) {
            if ((page >= pageRanges[i].getStart()) && (page <= pageRanges[i].getEnd()))
                return true;
        }
        return false;
    }

    private void drawPage(PdfDocument.Page page, int i) {
        Canvas canvas = page.getCanvas();
        if (pageBitmaps != null) {
            Paint paint = new Paint();
            Bitmap bitmap = pageBitmaps.get(i);
            int bitmapwidth = bitmap.getWidth();
            // Scales uniformly so the bitmap width fits the page width; for example, 595 / 1224 ≈
            // 0.486. The height takes the same factor, and drawing starts at the top-left corner.
            float scale = (float) pageWidth / bitmapwidth;
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }


}
