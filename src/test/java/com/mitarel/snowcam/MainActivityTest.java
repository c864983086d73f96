/*
 * Robolectric tests drive MainActivity as a user would. setUp builds the activity and picks the
 * preview and status views out of its first content child by index, so reordering that layout
 * breaks every test. The fake surface holder never fires its callbacks, so surface() calls them by
 * hand to stand in for the surface appearing or going away. tap() clicks a view and returns the
 * newest toast text, and the tests read the photos folder to check what each tap wrote.
 */
package com.mitarel.snowcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    private static final String FIRST = "SnowCam · 后置 1280×720\n轻触画面拍照";

    private ActivityController<MainActivity> controller;
    private ViewGroup root;
    private SurfaceView preview;
    private TextView status;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        root = (ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        preview = (SurfaceView) root.getChildAt(0);
        status = (TextView) root.getChildAt(1);
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    /**
     * Calls every registered callback in turn; without surfaceCreated the activity has no frame to
     * save and answers a tap with the no-frame toast.
     */
    private void surface(boolean created) {
        FakeSurfaceHolder holder = (FakeSurfaceHolder) preview.getHolder();
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
            if (created) cb.surfaceCreated(holder); else cb.surfaceDestroyed(holder);
        }
    }

    /**
     * The returned text is the most recent toast, which could be one shown by an earlier tap if
     * this click shows none.
     */
    private String tap(boolean onPreview) {
        (onPreview ? preview : root).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    @Config(qualifiers = "w1080dp-h1920dp-mdpi")
    public void launchShowsPreviewOnTopAndSurfaceSwitchesFrames() {
        // 607 is 1080 × 720 / 1280 = 607.5 truncated: a preview as wide as the 1080dp screen at
        // the 1280×720 ratio named in the first status.
        assertEquals(607, preview.getLayoutParams().height);
        assertEquals(Gravity.TOP, ((android.widget.FrameLayout.LayoutParams) preview.getLayoutParams()).gravity);
        assertEquals(FIRST, status.getText().toString());

        surface(true);
        assertTrue(tap(true).startsWith("已保存: "));
        surface(false);
        assertEquals("还没有收到画面", tap(true));
    }

    @Test
    public void tapsOnPreviewAndBlackAreaSaveFrames() {
        surface(true);
        String toast = tap(true);
        File[] photos = controller.get().getExternalFilesDir("photos").listFiles();
        assertEquals(1, photos.length);
        String path = photos[0].getAbsolutePath();
        assertTrue(photos[0].getName().matches("SnowCam_\\d{8}_\\d{6}_\\d{3}\\.jpg"));
        BitmapFactory.Options size = new BitmapFactory.Options();
        BitmapFactory.decodeFile(path, size);
        assertEquals(1280 + "x" + 720, size.outWidth + "x" + size.outHeight);
        assertEquals("已保存 1 张\n" + path, status.getText().toString());
        assertEquals("已保存: " + path, toast);

        // Clicking root, outside the preview, saves a frame just as a preview click does.
        tap(false);
        assertEquals(2, photos[0].getParentFile().list().length);
        assertTrue(status.getText().toString().startsWith("已保存 2 张\n"));
    }

    @Test
    public void noFrameOrFailedSaveWritesNothing() throws Exception {
        File dir = controller.get().getExternalFilesDir("photos");
        assertEquals("还没有收到画面", tap(true));
        assertEquals(0, dir.list().length);
        assertEquals(FIRST, status.getText().toString());

        surface(true);
        // Replacing the photos folder with a plain file makes the write fail. Once that file is
        // deleted, the next tap saves again and the count reads 1, so the failed save was not
        // counted.
        assertTrue(dir.delete() && dir.createNewFile());
        assertTrue(tap(true).startsWith("保存失败: "));
        assertTrue(dir.delete());
        tap(false);
        assertTrue(status.getText().toString().startsWith("已保存 1 张\n"));
    }
}
