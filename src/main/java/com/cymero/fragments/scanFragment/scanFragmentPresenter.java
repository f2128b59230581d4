/*
 * Supports ScanFragment with work that does not depend on the view. It reads the image Uri from
 * the fragment arguments, scales a bitmap to fit a frame, builds a fallback set of corners and
 * maps view corners back to original-image coordinates. It also shows the crop-error and progress
 * dialogs. progressDialog is set only by showProgressDialog, so that call must come before
 * dismissDialog.
 */
package com.cymero.fragments.scanFragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.util.Log;

import com.cymero.R;
import com.cymero.fragments.dialogFragment.ProgressDialogFragment;
import com.cymero.fragments.dialogFragment.SingleButtonDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class scanFragmentPresenter {

    private Fragment fragment;
    ProgressDialogFragment progressDialog;

    public scanFragmentPresenter(Fragment fragment) {
        this.fragment = fragment;
    }

    void showCropError() {
        // Shows a cancelable dialog titled "Error" with an OK button, through the activity's
        // fragment manager, tagged with the class's toString.
        new SingleButtonDialogFragment(R.string.ok, fragment.getString(R.string.cantCrop), "Error", true).show(fragment.getActivity().getFragmentManager(), SingleButtonDialogFragment.class.toString());
    }

    boolean hasFourPoints(Map<Integer, PointF> points) {
        return points.size() == 4;
    }

    /**
     * dismissAllowingStateLoss lets the dialog close even after the activity has saved its state.
     */
    public void dismissDialog() {
        progressDialog.dismissAllowingStateLoss();
    }

    /**
     * The keys follow the order getRealPoints reads: 0 top-left, 1 top-right, 2 bottom-left, 3
     * bottom-right.
     */
    public Map<Integer, PointF> getOutlinePoints(int widthScaleBitmap, int heightScaleBitmap) {
        Map<Integer, PointF> outlinePoints = new HashMap<>();
        outlinePoints.put(0, new PointF(0, 0));
        outlinePoints.put(1, new PointF(widthScaleBitmap, 0));
        outlinePoints.put(2, new PointF(0, heightScaleBitmap));
        outlinePoints.put(3, new PointF(widthScaleBitmap, heightScaleBitmap));
        return outlinePoints;
    }

    public void showProgressDialog(String message) {
        // Each call replaces the stored reference, so dismissDialog closes only the most recent
        // progress dialog.
        progressDialog = new ProgressDialogFragment(message);
        FragmentManager fm = fragment.getFragmentManager();
        progressDialog.show(fm, ProgressDialogFragment.class.toString());
    }

    public Fragment getFragment() {
        return fragment;
    }

    public List<PointF> getRealPoints(android.graphics.Bitmap original, Map<Integer, PointF> points, int viewWidth, int viewHeight) {
        // These ratios convert view coordinates into original pixels. For example, a 3000x4000
        // original in a 600x800 view gives 5 on both axes, so the view point (100,200) becomes
        // (500,1000).
        float rateWidth = original.getWidth() / (float) viewWidth;
        float rateHeight = original.getHeight() / (float) viewHeight;

        float topLeftX = points.get(0).x * rateWidth;
        float topRightX = points.get(1).x * rateWidth;
        float bottomLeftX = points.get(2).x * rateWidth;
        float bottomRightX = points.get(3).x * rateWidth;

        float topLeftY = points.get(0).y * rateHeight;
        float topRightY = points.get(1).y * rateHeight;
        float bottomLeftY = points.get(2).y * rateHeight;
        float bottomRightY = points.get(3).y * rateHeight;
        // The output order is top-left, top-right, bottom-left, bottom-right, the same as the
        // input keys 0 to 3.
        List<PointF> realPoints = new ArrayList<>();
        realPoints.add(new PointF(topLeftX, topLeftY));
        realPoints.add(new PointF(topRightX, topRightY));
        realPoints.add(new PointF(bottomLeftX, bottomLeftY));
        realPoints.add(new PointF(bottomRightX, bottomRightY));

        Log.d("", "POints(" + topLeftX + "," + topLeftY + ")(" + topRightX + "," + topRightY + ")(" + bottomLeftX + "," + bottomLeftY + ")(" + bottomRightX + "," + bottomRightY + ")");
        return realPoints;
    }

    public android.graphics.Bitmap getScaleBitmap(android.graphics.Bitmap original, int myWidth, int myHeight) {
        Matrix matrix = new Matrix();
        RectF src = new RectF(0, 0, original.getWidth(), original.getHeight());
        RectF dst = new RectF(0, 0, myWidth, myHeight);
        // CENTER picks one uniform scale so the whole image fits inside dst. For example,
        // 3000x4000 into 600x1000 scales by min(0.2, 0.25) = 0.2.
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        // createBitmap sizes the result from the transformed bounds, so the example above yields
        // 600x800, smoothed because filtering is on.
        return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
    }


    public Uri getUri() {
        // The fragment must have been created with a "selectedBitmap" Uri in its arguments.
        return fragment.getArguments().getParcelable("selectedBitmap");
    }
}
