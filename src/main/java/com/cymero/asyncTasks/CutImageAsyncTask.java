/*
 * Straightens the quadrilateral given by four corner points into an upright rectangular bitmap.
 * The perspective mapping is done on a background thread. A progress dialog opened in onPreExecute
 * is closed in finishCrop before the result goes to the IScanSuccess callback.
 */
package com.cymero.asyncTasks;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.AsyncTask;

import com.cymero.R;
import com.cymero.fragments.scanFragment.IScanSuccess;
import com.cymero.fragments.scanFragment.scanFragmentPresenter;

import java.util.List;

/**
 * cut image task
 */
public class CutImageAsyncTask extends AsyncTask<List<PointF>, Void, Bitmap> {

    private final String TAG = "CutImageAsyncTask";

    private Bitmap bitmap;
    private IScanSuccess onScanSuccess;
    private scanFragmentPresenter scanFragmentPresenter;

    public CutImageAsyncTask(Bitmap bitmap, IScanSuccess onScanSuccess, scanFragmentPresenter scanFragmentPresenter) {
        this.bitmap = bitmap;
        this.onScanSuccess = onScanSuccess;
        this.scanFragmentPresenter = scanFragmentPresenter;
    }

    /**
     * Only the first list is read. It must hold at least four points ordered top-left, top-right,
     * bottom-left, bottom-right, because that order fixes which edge becomes width and which
     * becomes height.
     */
    public Bitmap cropImage(List<PointF>... list) {

        List<PointF> points = list[0];

        PointF p1 = points.get(0);
        PointF p2 = points.get(1);
        PointF p3 = points.get(2);
        PointF p4 = points.get(3);

        // The width is the longer of the top and bottom edges. With (10,10), (110,10), (10,210),
        // (120,210), w1=100 and w2=110, so maxWidth=110.
        int w1 = (int) Math.sqrt(Math.pow(p1.x - p2.x, 2) + Math.pow(p1.y - p2.y, 2));
        int w2 = (int) Math.sqrt(Math.pow(p3.x - p4.x, 2) + Math.pow(p3.y - p4.y, 2));

        // The height is the longer of the left and right edges. In the same example both come out
        // 200, after truncating 200.24.
        int h1 = (int) Math.sqrt(Math.pow(p1.x - p3.x, 2) + Math.pow(p1.y - p3.y, 2));
        int h2 = (int) Math.sqrt(Math.pow(p2.x - p4.x, 2) + Math.pow(p2.y - p4.y, 2));

        int maxWidth = Math.max(w1, w2);
        int maxHeight = Math.max(h1, h2);

        // map the four corner points onto an upright rectangle
        float dst[] = {0, 0, maxWidth - 1, 0, 0, maxHeight - 1, maxWidth - 1, maxHeight - 1};
        float src[] = {p1.x, p1.y, p2.x, p2.y, p3.x, p3.y, p4.x, p4.y};

        Matrix matrix = new Matrix();
        // Builds the perspective transform that sends each source corner to its matching corner of
        // the output, e.g. (0,0), (109,0), (0,199), (109,199).
        matrix.setPolyToPoly(src, 0, dst, 0, 4);

        // The points must span a width and height of at least 1, since createBitmap rejects a zero
        // size.
        Bitmap bmp = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);

        canvas.drawBitmap(bitmap, matrix, paint);

        return bmp;
    }

    /**
     * Runs on the UI thread through onPostExecute, so it can close the dialog and hand over the
     * cropped bitmap.
     */
    protected void finishCrop(Bitmap bitmap) {

        super.onPostExecute(bitmap);

        scanFragmentPresenter.dismissDialog();
        onScanSuccess.cutImageFinish(bitmap);
    }

    @Override
    protected Bitmap doInBackground(List<PointF>... params) {
        return cropImage(params);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        finishCrop(bitmap);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The dialog text comes from the presenter's fragment, so the presenter must already hold
        // an attached fragment.
        scanFragmentPresenter.showProgressDialog(scanFragmentPresenter.getFragment().getString(R.string.scanning));
    }
}
