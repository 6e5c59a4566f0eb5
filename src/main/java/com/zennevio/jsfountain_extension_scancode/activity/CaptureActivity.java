/*
 * Scans barcodes with ZXing. Camera preview frames are requested one at a time and decoded on a
 * background HandlerThread, and each outcome is posted to a main-thread Handler. A failure asks
 * for the next frame and a success finishes the activity. An album image can also be decoded on
 * the main thread through the GetContent launcher. Both paths share one MultiFormatReader under a
 * lock and return through finishWithBarCode; the camera is released when the surface is destroyed
 * and again in onDestroy.
 */
package com.zennevio.jsfountain_extension_scancode.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.zennevio.jsfountain_extension_scancode.R;

import java.io.InputStream;

/**
 * 扫码页：用ZXing识别相机预览帧中的二维码/条码，hasAlbum为true时也可从相册选图识别。
 * 识别成功返回RESULT_OK，extra "barCode"为识别出的文本；返回键取消。
 */
public class CaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * One reader serves both the decode thread and the main-thread album path, which is why decode
     * synchronizes on it.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    // 主线程：处理识别结果
    private final Handler handler = new Handler(Looper.getMainLooper(), this::handleResult);
    // 识别线程：处理预览帧
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private Camera camera;
    private ActivityResultLauncher<String> activityResultLauncherAlbum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        findViewById(R.id.ivBack).setOnClickListener(v -> finish());

        // The launcher is registered in onCreate because ActivityResult registration must happen
        // before the activity is started.
        activityResultLauncherAlbum = registerForActivityResult(new ActivityResultContracts.GetContent(), this::decodeAlbumImage);
        View llAlbum = findViewById(R.id.llAlbum);
        // The album button is shown only when the caller passes hasAlbum as true; a missing extra
        // hides it.
        llAlbum.setVisibility(getIntent().getBooleanExtra("hasAlbum", false) ? View.VISIBLE : View.GONE);
        llAlbum.setOnClickListener(v -> activityResultLauncherAlbum.launch("image/*"));

        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper(), msg -> {
            // arg1 and arg2 carry the preview width and height, and the crop covers the whole
            // frame; in NV21 the first width*height bytes are the luminance plane that ZXing
            // reads.
            String text = decode(new PlanarYUVLuminanceSource((byte[]) msg.obj, msg.arg1, msg.arg2,
                    0, 0, msg.arg1, msg.arg2, false));
            // The result code doubles as the message type, and obj holds the text, which is null
            // on failure.
            handler.obtainMessage(text != null ? R.id.decode_succeeded : R.id.decode_failed, text).sendToTarget();
            return true;
        });
        ((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        try {
            // The no-argument Camera.open returns null when there is no back-facing camera, and
            // the NullPointerException from the next call is caught below and shown as a toast.
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            // A one-shot callback delivers a single frame, so frames are requested only after the
            // previous one is decoded and never queue up on the decode thread.
            camera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "打开相机失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        releaseCamera();
    }

    /**
     * 预览帧（NV21，亮度在前）交给识别线程
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The camera's preview size gives the buffer dimensions; the frame is sent as is to the
        // decode thread.
        decodeHandler.obtainMessage(R.id.decode, size.width, size.height, data).sendToTarget();
    }

    private boolean handleResult(Message msg) {
        if (msg.what == R.id.decode_succeeded) {
            finishWithBarCode((String) msg.obj);
        } else if (msg.what == R.id.decode_failed && camera != null) {
            // 未识别到，继续取下一帧
            camera.setOneShotPreviewCallback(this);
        }
        return true;
    }

    private void decodeAlbumImage(Uri uri) {
        // GetContent delivers a null Uri when the user backs out of the picker, and the method
        // then returns silently.
        if (uri == null) {
            return;
        }
        String text = null;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            // decodeStream returns null for unreadable data; the NullPointerException on the next
            // line is caught and reported as no code found.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            // RGBLuminanceSource takes the ARGB pixels for the whole image, so the entire picture
            // is scanned.
            text = decode(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (text != null) {
            finishWithBarCode(text);
        } else {
            Toast.makeText(this, "未识别到二维码", Toast.LENGTH_SHORT).show();
        }
    }

    private String decode(LuminanceSource source) {
        synchronized (reader) {
            try {
                // ReaderException, including NotFoundException when there is no code, becomes
                // null; other runtime exceptions propagate to the caller.
                return reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            } catch (ReaderException e) {
                return null;
            } finally {
                // Resetting after every attempt keeps state from one image out of the next decode.
                reader.reset();
            }
        }
    }

    private void finishWithBarCode(String barCode) {
        setResult(RESULT_OK, new Intent().putExtra("barCode", barCode));
        finish();
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is cleared before stopping so that no frame is delivered to this
            // activity after release.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Nulling the field makes releaseCamera idempotent, since it runs from both
            // surfaceDestroyed and onDestroy, and it stops handleResult from re-arming.
            camera = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseCamera();
        // quit discards messages still queued for the decode thread, so pending frames are
        // dropped.
        decodeThread.quit();
    }
}
