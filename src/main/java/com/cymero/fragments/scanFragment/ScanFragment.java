/*
 * Shows a captured image scaled into a frame, overlays an editable four-corner polygon, and crops
 * the full-size image when the scan button is pressed. Once the frame is laid out, the image
 * behind the argument Uri is decoded, the source is deleted, and a scaled copy is displayed.
 * FindPointAsyncTask then reports corners on that copy through viewPolygon. On a click, the
 * polygon corners are mapped onto the original and CutImageAsyncTask returns the crop through
 * cutImageFinish, which passes its Uri to the hosting IScanner activity. Geometry and dialog
 * helpers live in scanFragmentPresenter, which is created again with each view.
 */
package com.cymero.fragments.scanFragment;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cymero.R;
import com.cymero.activities.scannerActivity.IScanner;
import com.cymero.asyncTasks.CutImageAsyncTask;
import com.cymero.asyncTasks.FindPointAsyncTask;
import com.cymero.fragments.dialogFragment.ProgressDialogFragment;
import com.cymero.utils.PolygonView;
import com.cymero.utils.Utils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * ScanFragment: 扫描获取的图片预览
 */
public class ScanFragment extends Fragment {

    private final String TAG = "ScanFragment";
    private scanFragmentPresenter mScanFragmentPresenter;
    /**
     * The full-size decoded image, which cropping works on. It stays null if decoding failed.
     */
    private android.graphics.Bitmap original;
    private android.widget.ImageView sourceImageView;
    private FrameLayout sourceFrame;
    private PolygonView polygonView;
    private IScanSuccess onScanSuccess;
    private Button scanButton;
    private List<PointF> scannedPointFs;
    private ProgressDialogFragment progressDialogFragment;
    private View view;
    private IScanner scanner;
    /**
     * Size of the displayed scaled bitmap. It is set in setBitmap and stays 0 until then; it is
     * used to size the polygon view and the fallback outline.
     */
    private int widthScaleBitmap;
    private int heightScaleBitmap;

    /**
     * The host must implement IScanner, because cutImageFinish delivers the result to it. Any
     * other activity fails here, at attach time.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof IScanner) {
            this.scanner = (IScanner) activity;
        } else {
            throw new ClassCastException("Activity must implement IScanner");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_scan, null);
        init();
        return view;
    }

    private void init() {
        mScanFragmentPresenter = new scanFragmentPresenter(this);
        onScanSuccess = new IScanSuccess() {

            @Override
            public void viewPolygon(List<PointF> pointFs) {
                scannedPointFs = pointFs;

                Map<Integer, PointF> pointFMap = polygonView.getOrderedPoints(pointFs);
                // When the detected points do not form a valid shape, the whole scaled image is
                // used instead. For a 600x800 image this gives corners (0,0), (600,0), (0,800) and
                // (600,800).
                if (!polygonView.isValidShape(pointFMap)) {
                    pointFMap = mScanFragmentPresenter.getOutlinePoints(widthScaleBitmap, heightScaleBitmap);
                }

                polygonView.setPoints(pointFMap);
                polygonView.setVisibility(View.VISIBLE);

                int padding = (int) getResources().getDimension(R.dimen.scanPadding);
                // The polygon view is the scaled image plus padding on every side. With a 600x800
                // image and 16px of padding it becomes 632x832, centred in the frame.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(widthScaleBitmap + 2 * padding, heightScaleBitmap + 2 * padding);

                layoutParams.gravity = Gravity.CENTER;

                polygonView.setLayoutParams(layoutParams);
            }

            @Override
            public void cutImageFinish(Bitmap newBitmap) {
                Uri uri = Utils.getUri(getActivity(), newBitmap);
                scanner.onScanFinish(uri);
                // The bitmap is recycled only after getUri and onScanFinish return, so neither may
                // hold on to it for later use.
                newBitmap.recycle();
            }
        };

        sourceImageView = (ImageView) view.findViewById(R.id.sourceImageView);
        scanButton = (Button) view.findViewById(R.id.scanButton);
        scanButton.setOnClickListener(new ScanButtonClickListener());
        sourceFrame = (FrameLayout) view.findViewById(R.id.sourceFrame);
        polygonView = (PolygonView) view.findViewById(R.id.polygonView);
        // Deferred with post so that sourceFrame has been measured before its width and height are
        // used for scaling.
        sourceFrame.post(new Runnable() {
            @Override
            public void run() {
                original = getBitmap();
                // If loading failed, nothing is shown, no detection runs and original stays null.
                if (original != null) {
                    setBitmap(original);
                }
            }
        });
    }

    private android.graphics.Bitmap getBitmap() {
        Uri uri = mScanFragmentPresenter.getUri();
        try {
            android.graphics.Bitmap bitmap = Utils.getBitmap(getActivity(), uri);
            // The captured content is deleted as soon as it is decoded; later steps work from the
            // bitmap that is returned.
            getActivity().getContentResolver().delete(uri, null, null);
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void setBitmap(android.graphics.Bitmap original) {
        Log.d(TAG, "already get bitmap");
        // Fits the image inside the frame while keeping its aspect ratio.
        android.graphics.Bitmap scaleBitmap = mScanFragmentPresenter.getScaleBitmap(original, sourceFrame.getWidth(), sourceFrame.getHeight());
        widthScaleBitmap = scaleBitmap.getWidth();
        heightScaleBitmap = scaleBitmap.getHeight();
        sourceImageView.setImageBitmap(scaleBitmap);
        // Detection runs on the scaled copy, so the points it reports use the same coordinates as
        // the polygon view.
        FindPointAsyncTask findPointAsyncTask = new FindPointAsyncTask(mScanFragmentPresenter, onScanSuccess);
        findPointAsyncTask.execute(scaleBitmap);
    }

    private class ScanButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Map<Integer, PointF> points = polygonView.getPoints();
            // Only the point count is checked here. getRealPoints then reads keys 0 to 3 and
            // scales them by the original size over the ImageView size.
            if (mScanFragmentPresenter.hasFourPoints(points)) {
                List<PointF> pointFList = mScanFragmentPresenter.getRealPoints(original, points, sourceImageView.getWidth(), sourceImageView.getHeight());
                CutImageAsyncTask task = new CutImageAsyncTask(original, onScanSuccess, mScanFragmentPresenter);
                task.execute(pointFList);
            } else {
                mScanFragmentPresenter.showCropError();
            }
        }

    }
}
