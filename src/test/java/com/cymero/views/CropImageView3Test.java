/*
 * Drives CropImageView3 with synthetic touches on a 400 x 300 grey bitmap, starting from a quad
 * given as four points. Only a touch near a handle may move a corner, and the corner is held
 * within the image. onDraw draws the quad and fills getMax. initPoint and initPoint2 switch
 * between the full frame and the built quad.
 */
package com.cymero.views;

import static com.cymero.TestUtils.shot;
import static com.cymero.TestUtils.touch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageView3Test {

    @Test
    public void dragMovesOneCornerInsideTheImageAndResetsRestoreFrames() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.LTGRAY);
        CropImageView3 view = new CropImageView3(context, bitmap, new Point(40, 30),
                new Point(360, 50), new Point(350, 270), new Point(60, 250));
        // Measuring UNSPECIFIED and laying out at the measured size lets the view pick its own
        // size. The asserted getPoint values treat touch coordinates as bitmap pixels.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // getPoint gives flat x,y pairs in the order the points were passed to the constructor.
        int[] built = {40, 30, 360, 50, 350, 270, 60, 250};

        // A touch away from every handle moves nothing.
        touch(view, MotionEvent.ACTION_DOWN, 200, 150);
        touch(view, MotionEvent.ACTION_MOVE, 250, 180);
        touch(view, MotionEvent.ACTION_UP, 250, 180);
        assertArrayEquals(built, view.getPoint());

        // Grab the top-right handle a little off its centre, drag it past the image's corner.
        touch(view, MotionEvent.ACTION_DOWN, 355, 55);
        touch(view, MotionEvent.ACTION_MOVE, 300, 20);
        // (450, -30) lies past the bitmap's right and top edges, and the expected (400, 0) shows
        // both axes clamped to the image.
        touch(view, MotionEvent.ACTION_MOVE, 450, -30);
        touch(view, MotionEvent.ACTION_UP, 450, -30);
        assertArrayEquals(new int[]{40, 30, 400, 0, 350, 270, 60, 250}, view.getPoint());

        Bitmap shot = shot(view, "crop");
        // The quad's line is drawn over the image, and onDraw filled getMax().
        assertTrue(shot.getPixel(50, 140) != Color.LTGRAY);
        assertTrue(view.getMax().get(0) > 0);

        view.initPoint();
        // initPoint puts the corners on the bitmap's own corners, and initPoint2 below brings back
        // the constructor points.
        assertArrayEquals(new int[]{0, 0, 400, 0, 400, 300, 0, 300}, view.getPoint());
        view.initPoint2();
        assertArrayEquals(built, view.getPoint());
    }
}
