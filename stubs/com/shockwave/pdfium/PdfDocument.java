package com.shockwave.pdfium;

import android.os.ParcelFileDescriptor;

/**
 * Stand-in for pdfium-android's PdfDocument (its native library cannot load on the JVM): the
 * document {@link PdfiumCore} opened, held as its file descriptor.
 */
public class PdfDocument {
    final ParcelFileDescriptor fd;

    PdfDocument(ParcelFileDescriptor fd) {
        this.fd = fd;
    }
}
