package com.cymero;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

/** Helpers the Robolectric tests share. */
public final class TestUtils {
    private TestUtils() {
    }

    /**
     * FileProvider caches its roots statically, but each test has a new files dir: every test
     * class that reaches FileProvider calls this before each test.
     */
    public static void forgetFileProviderRoots() throws Exception {
        // sCache is FileProvider's private static field, reached by reflection; if the library
        // renames it, getDeclaredField throws NoSuchFieldException.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until done holds, up to about 15 seconds; fails if it never does. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // 300 rounds of 50 ms make about 15 seconds; done is checked before each idle, so a
        // condition that already holds costs no wait.
        for (int i = 0; i < 300 && !done.call(); i++) {
            idle();
            Thread.sleep(50);
        }
        // done is checked once more after the loop, so a condition met during the last idle still
        // passes.
        assertTrue("timed out", done.call());
        // Runs whatever the finished work posted to the main looper.
        idle();
    }

    /** Dispatches one touch event at (x, y) of the view, then idles the main looper. */
    public static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        idle();
    }

    /** Draws the view to target/screens/<name>.png; returns the drawing. */
    public static Bitmap shot(View v, String name) throws IOException {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        new File("target/screens").mkdirs();
        FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png");
        // PNG is lossless; the quality argument has no effect on it.
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return b;
    }

    public static byte[] jpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG is lossy, so callers compare colours by thresholds or strongest channel rather than
        // exact values.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    public static void writeJpeg(File file, Bitmap bitmap) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        out.write(jpeg(bitmap));
        out.close();
    }

    /** A one-colour width x height JPEG page. */
    public static void solidJpeg(File file, int width, int height, int color) throws IOException {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A solid colour survives JPEG's loss well enough for a strongest-channel check.
        b.eraseColor(color);
        writeJpeg(file, b);
    }
}
