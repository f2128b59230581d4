/*
 * Checks FindPointAsyncTask.scan on two synthetic images. In the first, a light tilted quad with
 * dark text bars on a dark ground goes through JPEG and BitmapTools.resizeImage, and scan must
 * return its four corners in reading order within 3 pixels. In the second, a flat grey image must
 * give four zero points.
 */
package com.cymero.asyncTasks;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.cymero.tools.BitmapTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FindPointAsyncTaskTest {

    /**
     * A photo 1000 x 1400 of a light, tilted page with lines of text on a dark desk, through JPEG,
     * scanned as DetectActivity scans it: on the 250-wide copy.
     */
    @Test
    public void findsTheCornersOfAPageInReadingOrder() {
        float[] corners = {160, 120, 840, 180, 120, 1200, 800, 1280}; // TL, TR, BL, BR
        Bitmap photo = Bitmap.createBitmap(1000, 1400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(45, 40, 38));
        Canvas canvas = new Canvas(photo);
        Path page = new Path();
        page.moveTo(corners[0], corners[1]);
        page.lineTo(corners[2], corners[3]);
        // The outline runs TL, TR, BR, BL around the edge so it does not cross itself, while the
        // array stays in the TL, TR, BL, BR order the results are checked in.
        page.lineTo(corners[6], corners[7]);
        page.lineTo(corners[4], corners[5]);
        page.close();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(235, 232, 220));
        canvas.drawPath(page, paint);
        paint.setColor(Color.rgb(30, 30, 30));
        // There are 14 bars, at y = 300, 360 … 1080, each spanning x 260 to 700, all inside the
        // page, so the scan also meets strong dark edges within the page.
        for (int y = 300; y < 1100; y += 60) {
            canvas.drawRect(260, y, 700, y + 14, paint);
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Encoding at quality 85 and decoding again gives the scan blurred edges and block noise,
        // as in a camera photo.
        photo.compress(Bitmap.CompressFormat.JPEG, 85, jpeg);
        photo = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());

        List<PointF> points = new FindPointAsyncTask().scan(BitmapTools.resizeImage(photo));

        assertEquals(4, points.size());
        for (int i = 0; i < 4; i++) {
            // Expected points are a quarter of the drawn ones because the 1000-wide photo is
            // scanned at 250 wide: TR (840, 180) must come back near (210, 45).
            assertEquals("x of corner " + i, corners[2 * i] / 4, points.get(i).x, 3);
            assertEquals("y of corner " + i, corners[2 * i + 1] / 4, points.get(i).y, 3);
        }
    }

    /**
     * With no edge to find, scan gives four (0,0) points, which DetectActivity reads as "crop the
     * full frame".
     */
    @Test
    public void plainImageGivesFourZeroPoints() {
        // This image already has the scanned copy's 250 x 350 size, so it goes to scan without
        // resizeImage.
        Bitmap plain = Bitmap.createBitmap(250, 350, Bitmap.Config.ARGB_8888);
        plain.eraseColor(Color.rgb(200, 200, 200));

        List<PointF> points = new FindPointAsyncTask().scan(plain);

        assertEquals(4, points.size());
        for (PointF point : points) {
            assertEquals(new PointF(0, 0), point);
        }
    }
}
