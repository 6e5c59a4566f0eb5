package com.zennevio.qyt;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.zennevio.jsfountain.file.FileManager;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Random;

/** Small helpers of the plugins' tests. */
public class Ext {
    public static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** The intent the page's activity last started for a result. */
    public static Intent startedForResult(Page page) {
        return shadowOf(page.activity).getNextStartedActivityForResult().intent;
    }

    /** Writes the bitmap as PNG into the app's temp folder (a path its FileProvider serves). */
    public static File png(Bitmap bitmap) throws IOException {
        File file = FileManager.createTmpFile(RuntimeEnvironment.getApplication(), "png").getFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A noisy photo, which JPEG cannot shrink much at full quality. */
    public static Bitmap photo(int width, int height) {
        int[] pixels = new int[width * height];
        Random random = new Random(7);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = random.nextInt() | 0xff000000;
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /** Whether this process still holds the file open; Linux lists its descriptors in /proc/self/fd. */
    public static boolean isOpen(File file) throws IOException {
        for (File descriptor : new File("/proc/self/fd").listFiles()) {
            try {
                if (Files.readSymbolicLink(descriptor.toPath()).equals(file.getCanonicalFile().toPath())) {
                    return true;
                }
            } catch (IOException closedMeanwhile) {
                // The listing's own descriptor, closed once listed
            }
        }
        return false;
    }

    public static File png(int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        return png(bitmap);
    }
}
