package com.zennevio.jsfountain_extension_print;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintJobInfo;
import android.print.PrintManager;

import com.zennevio.jsfountain.file.FileManager;
import com.zennevio.qyt.AppTestRunner;
import com.zennevio.qyt.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(AppTestRunner.class)
@Config(shadows = {PrintPluginTest.DevicePrintService.class, PrintPluginTest.DeviceRenderer.class,
        PrintPluginTest.DeviceRendererPage.class})
public class PrintPluginTest {

    /** The device's print service: takes the job and keeps its document. */
    @Implements(PrintManager.class)
    public static class DevicePrintService {
        static PrintDocumentAdapter document;
        static boolean running = true;
        @RealObject
        PrintManager manager;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) throws Exception {
            if (!running) {
                return null;
            }
            document = adapter;
            Constructor<PrintJob> job = PrintJob.class.getDeclaredConstructor(PrintJobInfo.class, PrintManager.class);
            job.setAccessible(true);
            return job.newInstance(new PrintJobInfo(), manager);
        }
    }

    /** The device's PDF renderer (native): pages and their MediaBox sizes read from the file. */
    @Implements(PdfRenderer.class)
    public static class DeviceRenderer {
        int[][] sizes;

        @Implementation
        protected void __constructor__(ParcelFileDescriptor input) throws Exception {
            String pdf = new String(new FileInputStream(input.getFileDescriptor()).readAllBytes(), "ISO-8859-1");
            Matcher page = Pattern.compile("/Type\\s*/Page\\b.*?/MediaBox\\s*\\[\\s*0 0 (\\d+) (\\d+)").matcher(pdf);
            List<int[]> found = new java.util.ArrayList<>();
            while (page.find()) {
                found.add(new int[]{Integer.parseInt(page.group(1)), Integer.parseInt(page.group(2))});
            }
            sizes = found.toArray(new int[0][]);
        }

        @Implementation
        protected int getPageCount() {
            return sizes.length;
        }

        @Implementation
        protected PdfRenderer.Page openPage(int index) throws Exception {
            Constructor<PdfRenderer.Page> page = PdfRenderer.Page.class.getDeclaredConstructor(PdfRenderer.class, int.class);
            page.setAccessible(true);
            PdfRenderer.Page opened = page.newInstance(null, index);
            ((DeviceRendererPage) Shadow.extract(opened)).size = sizes[index];
            return opened;
        }

        @Implementation
        protected void close() {
        }
    }

    @Implements(PdfRenderer.Page.class)
    public static class DeviceRendererPage {
        int[] size;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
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
        protected void close() {
        }
    }

    @Test
    public void printLaysOutEachPageOfThePdf() throws Exception {
        Page page = Page.launch();
        File pdf = FileManager.createTmpFile(page.activity, "pdf").getFile();
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write(("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[3 0 R 4 0 R]/Count 2>>endobj\n"
                    + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]>>endobj\n"
                    + "4 0 obj<</Type /Page/Parent 2 0 R/MediaBox[0 0 842 595]>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF").getBytes());
        }
        assertEquals(0, page.call("print", "{\"path\":\"" + pdf.getPath() + "\"}").getInt("errCode"));

        PrintDocumentInfo[] laidOut = new PrintDocumentInfo[1];
        PrintAttributes a4 = new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("r", "r", 300, 300))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
        DevicePrintService.document.onLayout(null, a4, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                laidOut[0] = info;
            }
        }, null);
        assertEquals(2, laidOut[0].getPageCount());
        Field rendered = PdfPrintDocumentAdapter.class.getDeclaredField("mlist");
        rendered.setAccessible(true);
        Bitmap second = ((List<Bitmap>) rendered.get(DevicePrintService.document)).get(1);
        assertEquals(1684, second.getWidth());
        assertEquals(Color.WHITE, second.getPixel(100, 100));
    }

    @Test
    public void printFailsWithoutAServedFileOrPrintService() throws Exception {
        Page page = Page.launch();
        assertEquals("入参path为空", page.call("print", "{}").getString("errMsg"));
        assertEquals("生成Uri失败", page.call("print", "{\"path\":\"/sdcard/a.pdf\"}").getString("errMsg"));
        DevicePrintService.running = false;
        String pdf = FileManager.createTmpFile(page.activity, "pdf").getWholePath();
        assertEquals("printJob为null", page.call("print", "{\"path\":\"" + pdf + "\"}").getString("errMsg"));
        DevicePrintService.running = true;
    }
}
