/*
 * Finds the four corners of a document in a bitmap on a background thread. Four Engine instances,
 * one per side, each collect edge points. A RANSAC fit turns each side's points into a line, and
 * the corners come from the intersections of neighbouring lines. The presenter's progress dialog
 * wraps the run. The corner list goes to IScanSuccess.viewPolygon.
 */
package com.cymero.asyncTasks;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.AsyncTask;

import com.cymero.R;
import com.cymero.fragments.scanFragment.IScanSuccess;
import com.cymero.fragments.scanFragment.scanFragmentPresenter;
import com.cymero.scannerEngine.engine.Engine;
import com.cymero.scannerEngine.model.Line;
import com.cymero.scannerEngine.model.Ransac;
import com.cymero.scannerEngine.utils.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * Find the corners of Bitmap
 */
public class FindPointAsyncTask extends AsyncTask<Bitmap, Void, List<PointF>> {

    private IScanSuccess onScanSuccess;
    private scanFragmentPresenter scanFragmentPresenter;

    /**
     * Leaves the presenter and callback null. onPreExecute and finishFind read both, so an
     * instance made this way suits direct calls to scan.
     */
    public FindPointAsyncTask() {
    }

    public FindPointAsyncTask(scanFragmentPresenter scanFragmentPresenter, IScanSuccess onScanSuccess) {
        this.onScanSuccess = onScanSuccess;
        this.scanFragmentPresenter = scanFragmentPresenter;
    }

    /**
     * Only the first bitmap passed to execute is scanned.
     */
    protected List<PointF> findCorners(Bitmap... bitmaps) {
        return scan (bitmaps[0]);
    }

    /**
     * Runs on the UI thread via onPostExecute. It closes the dialog first and then passes the
     * corners on for display.
     */
    protected void finishFind(List<PointF> list) {

        super.onPostExecute(list);

        scanFragmentPresenter.dismissDialog();
        onScanSuccess.viewPolygon(list);
    }

    @Override
    protected List<PointF> doInBackground(Bitmap... params) {
        return findCorners(params);
    }

    @Override
    protected void onPostExecute(List<PointF> list) {
        finishFind(list);
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();

        scanFragmentPresenter.showProgressDialog(scanFragmentPresenter.getFragment().getString(R.string.scanning));
    }
    /**
     * Reads the bitmap size and the tuning values from Constant. It builds one Engine per side
     * with the same values, differing only in direction.
     */
    public List<PointF> scan(Bitmap bitmap){
        int width = bitmap.getWidth();
        int height =bitmap.getHeight();
        int deviationFactor = Constant.k;
        int leadingLength = Constant.n1;
        int gapLength = Constant.n2;
        int trailingLength = Constant.n3;
        int thresholdForRansac = Constant.thresholdForRansac;
        int numberPoint = Constant.numberPoint;
        Engine engineTopEdge = new Engine(leadingLength, gapLength, trailingLength, deviationFactor, Engine.TOP, width, height);
        Engine engineLeftEdge = new Engine(leadingLength, gapLength, trailingLength, deviationFactor, Engine.LEFT, width, height);
        Engine engineRightEdge = new Engine(leadingLength, gapLength, trailingLength, deviationFactor, Engine.RIGHT, width, height);
        Engine engineBottomEdge = new Engine(leadingLength, gapLength, trailingLength, deviationFactor, Engine.BOTTOM, width, height);
        //Look at the four edges of the image, each one finds numberPoint best points.
        // from those points we use the ransac algorithm to find four lines in four directions.
        ArrayList<Point> lstPointTopEdge = engineTopEdge.findAllPointOfEgde(numberPoint, bitmap);
        ArrayList<Point> lstPointLeftEdge = engineLeftEdge.findAllPointOfEgde(numberPoint, bitmap);
        ArrayList<Point> lstPointRightEdge = engineRightEdge.findAllPointOfEgde(numberPoint, bitmap);
        ArrayList<Point> lstPointBottomEdge = engineBottomEdge.findAllPointOfEgde(numberPoint, bitmap);

        // Each fit is given its own point count as the size argument, so the four sides can be
        // fitted from lists of different lengths.
        Ransac ransacTopEdge = new Ransac(lstPointTopEdge, lstPointTopEdge.size(), thresholdForRansac);
        ransacTopEdge.findLine();

        Ransac ransacLeftEdge = new Ransac(lstPointLeftEdge, lstPointLeftEdge.size(), thresholdForRansac);
        ransacLeftEdge.findLine();

        Ransac ransacRightEdge = new Ransac(lstPointRightEdge, lstPointRightEdge.size(), thresholdForRansac);
        ransacRightEdge.findLine();

        Ransac ransacBottomEdge = new Ransac(lstPointBottomEdge, lstPointBottomEdge.size(), thresholdForRansac);
        ransacBottomEdge.findLine();

        // A fit can yield no line; the null check below handles that case.
        Line topLine = ransacTopEdge.getBestModel();
        Line leftLine = ransacLeftEdge.getBestModel();
        Line rightLine = ransacRightEdge.getBestModel();
        Line bottomLine = ransacBottomEdge.getBestModel();

        //find the intersection points between those four lines above.
        Point topLeft = new Point();
        Point topRight = new Point();
        Point bottomLeft = new Point();
        Point bottomRight = new Point();

        // Each corner starts at (0,0). If any of the four lines is missing, no intersection is
        // computed and all four returned points are the origin.
        if (leftLine != null && topLine != null && rightLine != null && bottomLine != null) {
            // Result order: top-left, top-right, bottom-left, bottom-right, the order DetectActivity,
            // CutImageAsyncTask and the presenter read. Callers rely on this position order.
            topLeft = topLine.intersectWith(leftLine);
            topRight = topLine.intersectWith(rightLine);
            bottomLeft = leftLine.intersectWith(bottomLine);
            bottomRight = rightLine.intersectWith(bottomLine);
        }
        // Always returns exactly four points, in the order the intersections above produce them.
        List<PointF> listPointF = new ArrayList<PointF>();
        listPointF.add(new PointF(topLeft.x, topLeft.y));
        listPointF.add(new PointF(topRight.x, topRight.y));
        listPointF.add(new PointF(bottomLeft.x, bottomLeft.y));
        listPointF.add(new PointF(bottomRight.x, bottomRight.y));
        return listPointF;
    }
}
