/*
 * Robolectric tests hand ScannerActivity a generated 600x800 dark-grey picture through a
 * FileProvider Uri, optionally with a light quadrilateral drawn at PAGE, and wait until the
 * PolygonView handles are shown. One test checks that the handles sit on the page corners scaled
 * into the image view and that scanning returns a straightened, mostly light page. The other
 * checks that without a page the handles span the whole image, and that a dragged handle follows
 * the touch.
 */
package com.cymero.activities.scannerActivity;

import static com.cymero.TestUtils.shot;
import static com.cymero.TestUtils.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import com.cymero.R;
import com.cymero.TestUtils;
import com.cymero.utils.PolygonView;
import com.cymero.utils.Utils;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScannerActivityTest {
    // A light page in a 600x800 picture: TL, TR, BL, BR (the PolygonView keys 0..3).
    static final float[] PAGE = {120, 100, 500, 140, 90, 660, 470, 700};

    @Before
    public void setUp() throws Exception {
        TestUtils.forgetFileProviderRoots(); // Utils.getUri hands out FileProvider Uris
    }

    /** Starts the screen as a caller does, with a stored picture's Uri, and waits for the handles. */
    static ScannerActivity start(boolean withPage) throws Exception {
        // Dark grey, so only the drawn page counts as light.
        Bitmap picture = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(40, 40, 40));
        if (withPage) {
            Path path = new Path();
            path.moveTo(PAGE[0], PAGE[1]);
            path.lineTo(PAGE[2], PAGE[3]);
            // PAGE lists BL before BR, so the outline takes BR (indices 6, 7) before BL to go
            // round the page.
            path.lineTo(PAGE[6], PAGE[7]);
            path.lineTo(PAGE[4], PAGE[5]);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.rgb(235, 235, 225));
            new Canvas(picture).drawPath(path, paint);
        }
        Uri uri = Utils.getUri(RuntimeEnvironment.getApplication(), picture);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScannerActivity.class).setData(uri);
        final ScannerActivity activity = Robolectric.buildActivity(ScannerActivity.class, intent).setup().get();
        // The handles become visible once detection has finished.
        waitFor(() -> activity.findViewById(R.id.polygonView).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void handlesSitOnThePageAndScanReturnsTheStraightenedPage() throws Exception {
        ScannerActivity activity = start(true);
        shot(activity.getWindow().getDecorView(), "scanner");

        // Handle positions are in view pixels, so picture coordinates are scaled by view width /
        // 600, with a tolerance of 4 px.
        float scale = activity.findViewById(R.id.sourceImageView).getWidth() / 600f;
        Map<Integer, PointF> points = ((PolygonView) activity.findViewById(R.id.polygonView)).getPoints();
        for (int i = 0; i < 4; i++) {
            assertEquals("x" + i, PAGE[2 * i] * scale, points.get(i).x, 4);
            assertEquals("y" + i, PAGE[2 * i + 1] * scale, points.get(i).y, 4);
        }

        activity.findViewById(R.id.scanButton).performClick();
        // Scan finishes the activity with RESULT_OK and the straightened page's Uri as data.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap page = Utils.getBitmap(activity, shadowOf(activity).getResultIntent().getData());
        // The page's edges are about 383 and 562 px long.
        assertEquals(383 / 562f, page.getWidth() / (float) page.getHeight(), 0.05);
        // Every tenth pixel in each direction is sampled; over 90% with red above 150 means the
        // grey background was cut away.
        int light = 0, all = 0;
        for (int y = 0; y < page.getHeight(); y += 10) {
            for (int x = 0; x < page.getWidth(); x += 10, all++) {
                light += Color.red(page.getPixel(x, y)) > 150 ? 1 : 0;
            }
        }
        assertTrue(light + " of " + all, light > 0.9 * all);
    }

    @Test
    public void noPageFallsBackToTheWholePicture() throws Exception {
        ScannerActivity activity = start(false);
        View image = activity.findViewById(R.id.sourceImageView);
        PolygonView polygon = activity.findViewById(R.id.polygonView);
        Map<Integer, PointF> points = polygon.getPoints();
        // With no page found, the handles mark the corners of the image view.
        assertEquals(new PointF(0, 0), points.get(0));
        assertEquals(new PointF(image.getWidth(), image.getHeight()), points.get(3));

        // A handle follows the finger that picked it up.
        float pad = activity.getResources().getDimension(R.dimen.scanPadding);
        // Touch coordinates include the scanPadding offset, so a press near (5, 3) picks up handle
        // 0 and the move leaves it at (40, 30).
        polygon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, pad + 5, pad + 3, 0));
        polygon.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_MOVE, pad + 40, pad + 30, 0));
        polygon.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, pad + 40, pad + 30, 0));
        assertEquals(new PointF(40, 30), polygon.getPoints().get(0));
    }
}
