package com.cymero.activities.cameraPreviewActivity;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.support.v7.app.AppCompatActivity;

import com.cymero.asyncTasks.FindPointAsyncTask;
import com.cymero.tools.BitmapTools;

import java.util.List;

public class CameraPreviewActivity extends AppCompatActivity {
    public static CameraPreviewActivity instance;

    /**
     * The document corners FindPointAsyncTask finds on the 250-pixel-wide copy of the photo,
     * stored in the order 0, 1, 3, 2 as DetectActivity stores them: clockwise from the top-left.
     */
    public static int[] findData(Bitmap bitmap) {
        List<PointF> points = new FindPointAsyncTask().scan(BitmapTools.resizeImage(bitmap));
        return new int[]{(int) points.get(0).x, (int) points.get(0).y,
                (int) points.get(1).x, (int) points.get(1).y,
                (int) points.get(3).x, (int) points.get(3).y,
                (int) points.get(2).x, (int) points.get(2).y};
    }
}
