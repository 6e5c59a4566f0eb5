/*
 * Stands in for printing on the JVM. Spooler accepts a print call and keeps its document adapter
 * for the test to drive. Writer turns finished PdfDocument pages into a small text PDF with one
 * MediaBox per page. Renderer and RendererPage read those boxes back through pageSizes, so page
 * counts and sizes can be checked. Nothing is drawn; only page sizes pass from writer to renderer.
 */
package com.zennevio.qyt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintJobInfo;
import android.print.PrintManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The device's print spooler and its native PDF renderer and writer, which the JVM host lacks.
 * Tests that print use {@code @Config(shadows = {PrintHost.Spooler.class, PrintHost.Renderer.class,
 * PrintHost.RendererPage.class, PrintHost.Writer.class})} and {@code @GraphicsMode(LEGACY)}.
 */
public class PrintHost {
    /**
     * Matches a page dictionary's MediaBox that starts at 0 0. The word boundary skips /Pages, and
     * [^>]*? keeps the match inside one dictionary. For "<</Type/Page/MediaBox[0 0 595 842]>>" it
     * captures 595 and 842.
     */
    private static final Pattern MEDIA_BOX = Pattern.compile("/Type\\s*/Page\\b[^>]*?/MediaBox\\s*\\[\\s*0 0 (\\d+) (\\d+)");

    /** The spooler: takes the job and keeps its document adapter; with no service it gives no job. */
    @Implements(PrintManager.class)
    public static class Spooler {
        /**
         * The adapter of the last accepted job; a test reads it to run layout and writing itself.
         */
        public static PrintDocumentAdapter adapter;
        /**
         * Set to false to act like a device with no print service: print then returns null and
         * keeps no adapter.
         */
        public static boolean running = true;
        @RealObject PrintManager realObject;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            if (!running) {
                return null;
            }
            adapter = documentAdapter;
            // PrintJob has no public constructor, so it is built by reflection from an empty job
            // info and this manager.
            return ReflectionHelpers.callConstructor(PrintJob.class, ClassParameter.from(PrintJobInfo.class,
                    new PrintJobInfo()), ClassParameter.from(PrintManager.class, realObject));
        }
    }

    /** Page sizes (MediaBox) of a PDF. */
    public static List<int[]> pageSizes(ParcelFileDescriptor input) throws IOException {
        byte[] bytes = new byte[(int) input.getStatSize()];
        new FileInputStream(input.getFileDescriptor()).read(bytes);
        List<int[]> sizes = new ArrayList<>();
        // ISO-8859-1 maps each byte to one char, so binary content cannot fail decoding before the
        // regex runs.
        Matcher page = MEDIA_BOX.matcher(new String(bytes, StandardCharsets.ISO_8859_1));
        while (page.find()) {
            sizes.add(new int[]{Integer.parseInt(page.group(1)), Integer.parseInt(page.group(2))});
        }
        return sizes;
    }

    /** The renderer reads the pages' sizes from the file; it draws nothing. */
    @Implements(PdfRenderer.class)
    public static class Renderer {
        List<int[]> sizes;
        @RealObject PdfRenderer realObject;

        @Implementation
        protected void __constructor__(ParcelFileDescriptor input) throws IOException {
            // The sizes are read once, when the renderer is built; getPageCount and openPage both
            // use them.
            sizes = pageSizes(input);
        }

        @Implementation
        protected int getPageCount() {
            return sizes.size();
        }

        @Implementation
        protected PdfRenderer.Page openPage(int index) {
            // Building the real page object runs RendererPage's constructor, which looks up the
            // size at this index.
            return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                    ClassParameter.from(PdfRenderer.class, realObject), ClassParameter.from(int.class, index));
        }

        @Implementation
        protected void close() {
        }
    }

    @Implements(PdfRenderer.Page.class)
    public static class RendererPage {
        int[] size;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            // Shares the renderer's size list through its shadow; an index past the last page
            // throws from List.get.
            size = ((Renderer) Shadow.extract(renderer)).sizes.get(index);
        }

        @Implementation
        protected int getWidth() {
            return size[0];
        }

        @Implementation
        protected int getHeight() {
            return size[1];
        }

        /**
         * Leaves the destination bitmap untouched.
         */
        @Implementation
        protected void render(Bitmap destination, Rect clip, Matrix transform, int renderMode) {
        }

        @Implementation
        protected void close() {
        }
    }

    /** The writer writes one page object per finished page, with its size. */
    @Implements(PdfDocument.class)
    public static class Writer {
        @RealObject PdfDocument realObject;

        @Implementation
        protected long nativeCreateDocument() {
            // A fixed handle stands for the native document; no native state is kept.
            return 1;
        }

        @Implementation
        protected static long nativeStartPage(long document, int width, int height, int left, int top, int right, int bottom) {
            // Each page gets a real Canvas over a bitmap of the page's size, so page content can
            // be drawn. The canvas's native wrapper is returned as the page's canvas handle.
            return new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)).getNativeCanvasWrapper();
        }

        @Implementation
        protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
            // Writes one page dictionary per finished page, in the form MEDIA_BOX reads back; a
            // 595 by 842 page becomes "<</Type/Page/MediaBox[0 0 595 842]>>".
            StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
            for (PdfDocument.PageInfo info : realObject.getPages()) {
                pdf.append("<</Type/Page/MediaBox[0 0 ").append(info.getPageWidth()).append(' ')
                        .append(info.getPageHeight()).append("]>>\n");
            }
            out.write(pdf.append("%%EOF\n").toString().getBytes(StandardCharsets.US_ASCII));
        }
    }
}
