/*
 * The start: plays the part that Android plays on a phone. It creates MainActivity and its
 * surface, taps the preview -Dtaps times (1 by default), printing the status and the toast, then
 * ends. Robolectric deletes its folders at exit, so the photos are copied to target/photos.
 */
package com.mitarel.snowcam;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void run() throws Exception {
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup root = (ViewGroup) ((ViewGroup) app.get().findViewById(android.R.id.content)).getChildAt(0);
        SurfaceView preview = (SurfaceView) root.getChildAt(0);
        TextView status = (TextView) root.getChildAt(1);
        FakeSurfaceHolder holder = (FakeSurfaceHolder) preview.getHolder();
        System.out.println(status.getText());
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) cb.surfaceCreated(holder);
        for (int i = Integer.getInteger("taps", 1); i > 0; i--) {
            preview.performClick();
            System.out.println(status.getText() + "\n" + ShadowToast.getTextOfLatestToast());
        }
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) cb.surfaceDestroyed(holder);
        File out = new File("target/photos");
        out.mkdirs();
        for (File f : app.get().getExternalFilesDir("photos").listFiles()) {
            Files.copy(f.toPath(), new File(out, f.getName()).toPath());
        }
        app.destroy();
        System.out.println("Photos: " + out.getAbsolutePath());
    }
}
