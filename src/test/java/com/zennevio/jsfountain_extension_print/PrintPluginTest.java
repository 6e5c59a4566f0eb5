/*
 * Checks that print hands a PDF file to the print service, and that the adapter it registers lays
 * out one page per PDF page. The PrintHost shadows listed in @Config capture that adapter in
 * PrintHost.Spooler.adapter, and Spooler.running decides whether a print job is made. The test
 * then drives the adapter's onLayout itself with A4 attributes. It reads the rendered pages from
 * the private pageBitmaps field by reflection.
 */
package com.zennevio.jsfountain_extension_print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.CancellationSignal;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import com.zennevio.jsfountain.file.FileManager;
import com.zennevio.qyt.AppTestRunner;
import com.zennevio.qyt.Ext;
import com.zennevio.qyt.Page;
import com.zennevio.qyt.PrintHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(shadows = {PrintHost.Spooler.class, PrintHost.Renderer.class, PrintHost.RendererPage.class, PrintHost.Writer.class})
public class PrintPluginTest {

    @Test
    public void printLaysOutEachPageOfThePdf() throws Exception {
        Page page = Page.launch();
        // A two-page PDF is written by hand: a portrait page with a 595x842 MediaBox and a
        // landscape page with an 842x595 one.
        File pdf = FileManager.createTmpFile(page.activity, "pdf").getFile();
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write(("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[3 0 R 4 0 R]/Count 2>>endobj\n"
                    + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]>>endobj\n"
                    + "4 0 obj<</Type /Page/Parent 2 0 R/MediaBox[0 0 842 595]>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF").getBytes());
        }
        assertEquals(0, page.call("print", "{\"path\":\"" + pdf.getPath() + "\"}").getInt("errCode"));

        // One-element arrays let the anonymous callback store results that the test reads
        // afterwards.
        PrintDocumentInfo[] laidOut = new PrintDocumentInfo[1];
        String[] failed = new String[1];
        PrintAttributes a4 = new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("r", "r", 300, 300))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
        PrintDocumentAdapter.LayoutResultCallback layout = new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                laidOut[0] = info;
            }

            @Override
            public void onLayoutFailed(CharSequence error) {
                failed[0] = error.toString();
            }
        };
        // No old attributes are passed for this first layout.
        PrintHost.Spooler.adapter.onLayout(null, a4, new CancellationSignal(), layout, null);
        assertEquals(2, laidOut[0].getPageCount());
        // Layout must have closed the PDF after reading it.
        assertFalse(Ext.isOpen(pdf));
        Field rendered = PdfPrintDocumentAdapter.class.getDeclaredField("pageBitmaps");
        rendered.setAccessible(true);
        Bitmap second = ((List<Bitmap>) rendered.get(PrintHost.Spooler.adapter)).get(1);
        // 1684 is twice the second page's 842-point landscape width. The page has no content, so
        // it renders white.
        assertEquals(1684, second.getWidth());
        assertEquals(Color.WHITE, second.getPixel(100, 100));

        // The PDF is gone by the next layout: it fails instead of printing a blank page
        assertTrue(pdf.delete());
        laidOut[0] = null;
        // The attributes are the same as before, yet the layout reads the file anew. The deleted
        // PDF therefore makes it call onLayoutFailed rather than onLayoutFinished.
        PrintHost.Spooler.adapter.onLayout(a4, a4, new CancellationSignal(), layout, null);
        assertNull(laidOut[0]);
        assertTrue(failed[0], failed[0].contains("FileNotFoundException"));
    }

    @Test
    public void printFailsWithoutAServedFileOrPrintService() throws Exception {
        Page page = Page.launch();
        assertEquals("入参path为空", page.call("print", "{}").getString("errMsg"));
        // A path outside the served files cannot be turned into a Uri.
        assertEquals("生成Uri失败", page.call("print", "{\"path\":\"/sdcard/a.pdf\"}").getString("errMsg"));
        // With the spooler stopped, no print job is made. running is static, so it is set back to
        // true afterwards for the tests that follow.
        PrintHost.Spooler.running = false;
        String pdf = FileManager.createTmpFile(page.activity, "pdf").getWholePath();
        assertEquals("printJob为null", page.call("print", "{\"path\":\"" + pdf + "\"}").getString("errMsg"));
        PrintHost.Spooler.running = true;
    }
}
