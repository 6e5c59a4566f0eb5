package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

/**
 * Plain stand-in for pdfium-android's PdfiumCore, a PDF renderer whose native library cannot load
 * on the JVM: it opens a document from its file descriptor and renders each page as a blank
 * (white) sheet, so that its callers run; closing the document closes that descriptor.
 */
public class PdfiumCore {

    public PdfiumCore(Context context) {
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        if (fd == null) {
            throw new IOException("no document");
        }
        return new PdfDocument(fd);
    }

    public long openPage(PdfDocument document, int pageIndex) {
        return pageIndex;
    }

    public void renderPageBitmap(PdfDocument document, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY, boolean renderAnnot) {
        bitmap.eraseColor(Color.WHITE);
    }

    /** Closes the document and the file descriptor it was opened from. */
    public void closeDocument(PdfDocument document) {
        try {
            document.fd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
