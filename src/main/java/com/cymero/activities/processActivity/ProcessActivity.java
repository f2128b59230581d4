package com.cymero.activities.processActivity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.support.v7.app.AppCompatActivity;

import com.cymero.asyncTasks.CutImageAsyncTask;
import com.cymero.gpu.extension.ColorFilter;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;

public class ProcessActivity extends AppCompatActivity {
    public static ProcessActivity instance;

    /**
     * Straightens the quad in data (x,y pairs clockwise from the top-left, in bitmap pixels) into
     * an upright bitmap, turned by degree. The crop is CutImageAsyncTask's, which takes top-left,
     * top-right, bottom-left, bottom-right.
     */
    @SuppressWarnings("unchecked")
    public static Bitmap straighten(Bitmap bitmap, int[] data, int degree) {
        List<PointF> points = new ArrayList<PointF>();
        points.add(new PointF(data[0], data[1]));
        points.add(new PointF(data[2], data[3]));
        points.add(new PointF(data[6], data[7]));
        points.add(new PointF(data[4], data[5]));
        Bitmap cut = new CutImageAsyncTask(bitmap, null, null).cropImage(points);
        if (degree % 360 == 0) {
            return cut;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(cut, 0, 0, cut.getWidth(), cut.getHeight(), matrix, true);
    }

    /**
     * Renders the bitmap in a processing mode: 0 Original, 1 Document, 2 Gray.
     */
    public static Bitmap render(Context context, Bitmap bitmap, int mode) {
        if (mode == 0) {
            return bitmap;
        }
        GPUImage gpuImage = new GPUImage(context);
        gpuImage.setFilter(mode == 1 ? new ColorFilter() : new GPUImageGrayscaleFilter());
        return gpuImage.getBitmapWithFilterApplied(bitmap);
    }
}
