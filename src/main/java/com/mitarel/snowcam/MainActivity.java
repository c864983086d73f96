/*
 * Shows a preview that the native "snowcam" library draws into a 16:9 SurfaceView pinned to the
 * top of the screen, and saves the current frame as a JPEG when the user taps. Native drawing
 * starts when the surface is created and stops when it is destroyed or the activity ends. Each tap
 * copies the latest native frame into one reused bitmap, then compresses it into the app's photos
 * folder.
 */
package com.mitarel.snowcam;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends Activity implements SurfaceHolder.Callback {
    static {
        // Loading the library in the static initializer lets the native methods resolve before any
        // of them runs.
        System.loadLibrary("snowcam");
    }

    // 1280x720 横向 = 16:9
    private static final int W = 1280;
    /**
     * Both the preview height and the frame size requested from native code come from W and H.
     */
    private static final int H = 720;

    private SurfaceView surfaceView;
    private TextView status;
    /**
     * Allocated once in onCreate and overwritten on every capture, so each save reuses the same
     * buffer.
     */
    private Bitmap frame;
    private final Handler ui = new Handler(Looper.getMainLooper());
    /**
     * Counts only successful saves by this activity instance and starts again from zero when it is
     * recreated.
     */
    private int photoCount = 0;

    private static native void nativeStart(Surface surface);
    private static native void nativeStop();
    private static native boolean nativeGetFrame(Bitmap dst, int w, int h);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        int screenW = getResources().getDisplayMetrics().widthPixels;
        // The float divisor keeps the division fractional before truncation, e.g. a
        // 1080-pixel-wide screen gives 1080*720/1280 = 607.5, which becomes 607.
        int previewH = (int) (screenW * H / (float) W);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        surfaceView = new SurfaceView(this);
        surfaceView.getHolder().addCallback(this);
        FrameLayout.LayoutParams svLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, previewH, Gravity.TOP);
        root.addView(surfaceView, svLp);

        status = new TextView(this);
        status.setText("SnowCam · 后置 1280×720\n轻触画面拍照");
        status.setTextColor(Color.WHITE);
        status.setTextSize(16);
        status.setShadowLayer(4, 0, 0, Color.BLACK);
        status.setPadding(24, 24, 24, 24);
        status.setBackgroundColor(0x66000000);
        FrameLayout.LayoutParams stLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        root.addView(status, stLp);

        // The listener sits on both the preview and the root, so a tap on the black area below the
        // preview also captures.
        View.OnClickListener cap = v -> capture();
        surfaceView.setOnClickListener(cap);
        root.setOnClickListener(cap);

        setContentView(root);

        frame = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
    }

    private void capture() {
        // False means native code has no frame yet, and nothing is written.
        if (!nativeGetFrame(frame, W, H)) {
            toast("还没有收到画面");
            return;
        }
        try {
            File dir = getExternalFilesDir("photos");
            // Falls back to internal storage when getExternalFilesDir returns null.
            if (dir == null) dir = new File(getFilesDir(), "photos");
            if (!dir.exists()) dir.mkdirs();

            String name = "SnowCam_" +
                    new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
            File out = new File(dir, name);
            try (FileOutputStream fos = new FileOutputStream(out)) {
                frame.compress(Bitmap.CompressFormat.JPEG, 92, fos);
            }
            photoCount++;
            String path = out.getAbsolutePath();
            status.setText("已保存 " + photoCount + " 张\n" + path);
            toast("已保存: " + path);
        } catch (Exception e) {
            // Any failure while saving is reported, and photoCount stays unchanged.
            toast("保存失败: " + e);
        }
    }

    private void toast(String s) {
        Toast.makeText(MainActivity.this, s, Toast.LENGTH_SHORT).show();
    }

    @Override public void surfaceCreated(SurfaceHolder h) {
        nativeStart(h.getSurface());
    }
    /**
     * The frame size is fixed at W×H, so a change in surface size needs no handling.
     */
    @Override public void surfaceChanged(SurfaceHolder h, int f, int ww, int hh) {}
    @Override public void surfaceDestroyed(SurfaceHolder h) {
        nativeStop();
    }
    @Override protected void onDestroy() {
        // nativeStop also runs on the surfaceDestroyed path, so it can be called twice in one
        // teardown.
        nativeStop();
        super.onDestroy();
    }
}
