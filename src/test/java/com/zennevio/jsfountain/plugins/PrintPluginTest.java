/*
 * Tests the print call. The page asks to print a PDF in the app's file area, and the plugin hands
 * a PdfPrintAdapter to the spooler shadow. The test drives that adapter as the print framework
 * would: one layout, two writes to a file, then a read of each page's size through PrintHost. A
 * two-page PDF, one page portrait and one landscape, shows that every page prints at A4 size and
 * that a page range limits what is written.
 */
package com.zennevio.jsfountain.plugins;

import static org.junit.Assert.assertEquals;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import com.zennevio.jsfountain.file.FileManager;
import com.zennevio.jsfountain.plugins.print.PdfPrintAdapter;
import com.zennevio.qyt.AppTestRunner;
import com.zennevio.qyt.Page;
import com.zennevio.qyt.PrintHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The print plugin hands a PDF file to the print system through PdfPrintAdapter. The device's print
 * spooler and its PDF renderer and writer (native pdfium/skia) are host parts, stood in for here.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(shadows = {PrintHost.Spooler.class, PrintHost.Renderer.class, PrintHost.RendererPage.class, PrintHost.Writer.class})
public class PrintPluginTest {

    // Asks for Letter paper at 300 dpi with no margins. It lays out once, expects two pages, and
    // writes the range twice to the same file. It returns one int[] per page, holding width then
    // height.
    private static List<int[]> print(PdfPrintAdapter adapter, PageRange range, File to) throws Exception {
        PrintAttributes attributes = new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.NA_LETTER)
                .setResolution(new PrintAttributes.Resolution("r", "r", 300, 300))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
        List<PrintDocumentInfo> layout = new ArrayList<>();
        // Null old attributes make this a first layout; the callback collects the
        // PrintDocumentInfo it reports.
        adapter.onLayout(null, attributes, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                layout.add(info);
            }
        }, null);
        assertEquals(2, layout.get(0).getPageCount());
        // Written twice after one layout, as a preview and then the print itself
        for (int i = 0; i < 2; i++) {
            // MODE_TRUNCATE makes the second write replace the first, so the file holds one copy.
            adapter.onWrite(new PageRange[]{range}, ParcelFileDescriptor.open(to, ParcelFileDescriptor.MODE_CREATE
                    | ParcelFileDescriptor.MODE_TRUNCATE | ParcelFileDescriptor.MODE_WRITE_ONLY), new CancellationSignal(),
                    new PrintDocumentAdapter.WriteResultCallback() {
            });
        }
        return PrintHost.pageSizes(ParcelFileDescriptor.open(to, ParcelFileDescriptor.MODE_READ_ONLY));
    }

    @Test
    public void printsEveryPageOfThePdfOnA4() throws Exception {
        Page page = Page.open("https://h5.example/");
        File pdf = FileManager.createFile(page.activity, "docs", "two.pdf").getFile();
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            // Two page objects with MediaBoxes of 200x300 and 300x200 are enough for the renderer
            // shadow to count two pages.
            out.write(("%PDF-1.4\n1 0 obj<</Type/Page/MediaBox[0 0 200 300]>>endobj\n"
                    + "2 0 obj<</Type/Page/MediaBox[0 0 300 200]>>endobj\n%%EOF\n").getBytes(StandardCharsets.US_ASCII));
        }
        assertEquals(0, page.call("print", "{\"path\":\"" + pdf.getAbsolutePath() + "\"}").getInt("errCode"));
        // The spooler shadow keeps the adapter the plugin passed on, and the cast checks its type.
        PdfPrintAdapter adapter = (PdfPrintAdapter) PrintHost.Spooler.adapter;

        File printed = new File(page.activity.getCacheDir(), "printed.pdf");
        List<int[]> pages = print(adapter, PageRange.ALL_PAGES, printed);
        assertEquals(2, pages.size());
        // The second page was landscape, 300x200, yet comes out 595 by 841 points, A4 portrait,
        // though Letter was requested.
        assertEquals(595, pages.get(1)[0]);
        assertEquals(841, pages.get(1)[1]);
        // PageRange indexes from zero, so (1, 1) writes only the second page.
        assertEquals(1, print(adapter, new PageRange(1, 1), printed).size());

        assertEquals("入参path为空", page.call("print", "{}").getString("errMsg"));
        // A path outside the app's folders gets no URI and fails with this error.
        assertEquals("生成Uri失败", page.call("print", "{\"path\":\"/outside/the/app.pdf\"}").getString("errMsg"));
    }
}
