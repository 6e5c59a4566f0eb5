package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

/**
 * Stand-in for pdfium-android's PdfiumCore (its native library cannot load on the JVM): opens and
 * renders PDF pages with the platform's PdfRenderer.
 */
public class PdfiumCore {

    public PdfiumCore(Context context) {
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        return new PdfDocument(new PdfRenderer(fd));
    }

    /** Pages are opened while they are rendered. */
    public long openPage(PdfDocument document, int pageIndex) {
        return pageIndex;
    }

    public void renderPageBitmap(PdfDocument document, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY, boolean renderAnnot) {
        try (PdfRenderer.Page page = document.renderer.openPage(pageIndex)) {
            Matrix matrix = new Matrix();
            matrix.setScale((float) drawSizeX / page.getWidth(), (float) drawSizeY / page.getHeight());
            matrix.postTranslate(startX, startY);
            page.render(bitmap, null, matrix, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
        }
    }
}
