/*
 * Edits an ARGB_8888 copy of the params image, or finishes at once if it cannot load. Touch moves
 * draw red lines scaled from view to image pixels. Saving writes JPEG at quality 95 and finishes
 * with RESULT_OK and the path, or without a result if the write fails.
 */
package cn.hzw.doodle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the Doodle library's editor screen (cn.hzw.doodle, served only by JitPack): opens
 * the image of the {@link DoodleParams} under KEY_PARAMS, draws red strokes of mPaintUnitSize where
 * it is touched, and its save button (android.R.id.button1) writes the image as JPEG to mSavePath,
 * then answers RESULT_OK with the path under KEY_IMAGE_PATH.
 */
public class DoodleActivity extends Activity {
    public static final String KEY_PARAMS = "key_doodle_params";
    public static final String KEY_IMAGE_PATH = "key_image_path";

    private DoodleParams params;
    private Bitmap image;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        params = getIntent().getParcelableExtra(KEY_PARAMS);
        Bitmap source = params == null ? null : loadImage(params.mImagePath);
        if (source == null) {
            finish();
            return;
        }
        image = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(image);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStrokeWidth(params.mPaintUnitSize);
        paint.setStrokeCap(Paint.Cap.ROUND);
        ImageView view = new ImageView(this);
        view.setImageBitmap(image);
        float[] last = new float[2];
        view.setOnTouchListener((v, event) -> {
            float x = event.getX() * image.getWidth() / Math.max(1, v.getWidth());
            float y = event.getY() * image.getHeight() / Math.max(1, v.getHeight());
            if (event.getAction() != MotionEvent.ACTION_DOWN) {
                canvas.drawLine(last[0], last[1], x, y, paint);
                v.invalidate();
            }
            last[0] = x;
            last[1] = y;
            return true;
        });
        Button save = new Button(this);
        save.setId(android.R.id.button1);
        save.setText("保存");
        save.setOnClickListener(v -> save());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(save);
        root.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    /** Loads the image to edit; the library reads a file path. */
    protected Bitmap loadImage(String imagePath) {
        return BitmapFactory.decodeFile(imagePath);
    }

    private void save() {
        try (FileOutputStream out = new FileOutputStream(params.mSavePath)) {
            image.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            finish();
            return;
        }
        onSaved(params.mSavePath);
    }

    protected void onSaved(String savePath) {
        setResult(RESULT_OK, new Intent().putExtra(KEY_IMAGE_PATH, savePath));
        finish();
    }
}
