package com.zennevio.jsfountain.plugins;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfRenderer;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintJobInfo;
import android.print.PrintManager;

import com.zennevio.jsfountain.file.FileManager;
import com.zennevio.jsfountain.plugins.print.PdfPrintAdapter;
import com.zennevio.qyt.AppTestRunner;
import com.zennevio.qyt.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Job 14: print hands a PDF file to the print system through PdfPrintAdapter. The device's print
 * spooler and its PDF renderer and writer (native pdfium/skia) are host parts, stood in for here.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(shadows = {PrintPluginTest.ShadowPrintManager.class, PrintPluginTest.ShadowPdfRenderer.class,
        PrintPluginTest.ShadowRendererPage.class, PrintPluginTest.ShadowPdfDocument.class})
public class PrintPluginTest {
    private static final Pattern MEDIA_BOX = Pattern.compile("/Type\\s*/Page\\s*/MediaBox\\s*\\[0 0 (\\d+) (\\d+)\\]");

    /** The print spooler: takes the job and keeps the adapter it lays out and writes. */
    @Implements(PrintManager.class)
    public static class ShadowPrintManager {
        static PrintDocumentAdapter adapter;
        @RealObject PrintManager realObject;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            adapter = documentAdapter;
            return ReflectionHelpers.callConstructor(PrintJob.class, ClassParameter.from(PrintJobInfo.class,
                    new PrintJobInfo()), ClassParameter.from(PrintManager.class, realObject));
        }
    }

    /** The renderer reads the pages' sizes from the file; it draws nothing. */
    @Implements(PdfRenderer.class)
    public static class ShadowPdfRenderer {
        final List<int[]> sizes = new ArrayList<>();
        @RealObject PdfRenderer realObject;

        @Implementation
        protected void __constructor__(ParcelFileDescriptor input) throws IOException {
            byte[] bytes = new byte[(int) input.getStatSize()];
            new FileInputStream(input.getFileDescriptor()).read(bytes);
            Matcher page = MEDIA_BOX.matcher(new String(bytes, StandardCharsets.US_ASCII));
            while (page.find()) {
                sizes.add(new int[]{Integer.parseInt(page.group(1)), Integer.parseInt(page.group(2))});
            }
        }

        @Implementation
        protected int getPageCount() {
            return sizes.size();
        }

        @Implementation
        protected PdfRenderer.Page openPage(int index) {
            return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                    ClassParameter.from(PdfRenderer.class, realObject), ClassParameter.from(int.class, index));
        }

        @Implementation
        protected void close() {
        }
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowRendererPage {
        int[] size;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            size = ((ShadowPdfRenderer) Shadow.extract(renderer)).sizes.get(index);
        }

        @Implementation
        protected int getWidth() {
            return size[0];
        }

        @Implementation
        protected int getHeight() {
            return size[1];
        }

        @Implementation
        protected void render(Bitmap destination, Rect clip, Matrix transform, int renderMode) {
        }

        @Implementation
        protected void close() {
        }
    }

    /** The writer writes one page object per finished page, with its size. */
    @Implements(PdfDocument.class)
    public static class ShadowPdfDocument {
        @RealObject PdfDocument realObject;

        @Implementation
        protected long nativeCreateDocument() {
            return 1;
        }

        @Implementation
        protected static long nativeStartPage(long document, int width, int height, int left, int top, int right, int bottom) {
            return new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)).getNativeCanvasWrapper();
        }

        @Implementation
        protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
            StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
            for (PdfDocument.PageInfo info : realObject.getPages()) {
                pdf.append("<</Type/Page/MediaBox[0 0 ").append(info.getPageWidth()).append(' ')
                        .append(info.getPageHeight()).append("]>>\n");
            }
            out.write(pdf.append("%%EOF\n").toString().getBytes(StandardCharsets.US_ASCII));
        }
    }

    private static List<int[]> print(PdfPrintAdapter adapter, PageRange range, File to) throws Exception {
        PrintAttributes attributes = new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.NA_LETTER)
                .setResolution(new PrintAttributes.Resolution("r", "r", 300, 300))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
        List<PrintDocumentInfo> layout = new ArrayList<>();
        adapter.onLayout(null, attributes, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                layout.add(info);
            }
        }, null);
        assertEquals(2, layout.get(0).getPageCount());
        adapter.onWrite(new PageRange[]{range}, ParcelFileDescriptor.open(to, ParcelFileDescriptor.MODE_CREATE
                | ParcelFileDescriptor.MODE_WRITE_ONLY), new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
        });
        return new ShadowPdfRenderer() {{
            __constructor__(ParcelFileDescriptor.open(to, ParcelFileDescriptor.MODE_READ_ONLY));
        }}.sizes;
    }

    @Test
    public void printsEveryPageOfThePdfOnA4() throws Exception {
        Page page = Page.launch();
        File pdf = FileManager.createFile(page.activity, "docs", "two.pdf").getFile();
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write(("%PDF-1.4\n1 0 obj<</Type/Page/MediaBox[0 0 200 300]>>endobj\n"
                    + "2 0 obj<</Type/Page/MediaBox[0 0 300 200]>>endobj\n%%EOF\n").getBytes(StandardCharsets.US_ASCII));
        }
        assertEquals(0, page.call("print", "{\"path\":\"" + pdf.getAbsolutePath() + "\"}").getInt("errCode"));
        PdfPrintAdapter adapter = (PdfPrintAdapter) ShadowPrintManager.adapter;

        File printed = new File(page.activity.getCacheDir(), "printed.pdf");
        List<int[]> pages = print(adapter, PageRange.ALL_PAGES, printed);
        assertEquals(2, pages.size());
        assertEquals(595, pages.get(1)[0]);
        assertEquals(841, pages.get(1)[1]);
        assertEquals(1, print(adapter, new PageRange(1, 1), printed).size());

        assertEquals("入参path为空", page.call("print", "{}").getString("errMsg"));
        assertEquals("生成Uri失败", page.call("print", "{\"path\":\"/outside/the/app.pdf\"}").getString("errMsg"));
    }
}
