package com.shockwave.pdfium;

import android.graphics.pdf.PdfRenderer;

/**
 * Stand-in for pdfium-android's PdfDocument (its native library cannot load on the JVM): an open
 * document of {@link PdfiumCore}, held as the platform's PdfRenderer.
 */
public class PdfDocument {
    final PdfRenderer renderer;

    PdfDocument(PdfRenderer renderer) {
        this.renderer = renderer;
    }
}
