/*
 * Takes the photo held by MyCamera and the corner coordinates and rotation held by MyApplication,
 * cuts out and straightens that quad, and shrinks it to the application's maximum size. A list of
 * three modes picks how the fixed crop is rendered; each pick rebuilds rendered from crop, so
 * filters never stack, and stores the choice back in the application. Next puts rendered into
 * MyCamera and opens SavePhotoActivity, while Back simply finishes.
 */
package com.cymero.activities.processActivity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.cymero.R;
import com.cymero.activities.cameraPreviewActivity.MyApplication;
import com.cymero.activities.savePhotoActivity.SavePhotoActivity;
import com.cymero.adpter.ProcessAdapter;
import com.cymero.asyncTasks.CutImageAsyncTask;
import com.cymero.gpu.extension.ColorFilter;
import com.cymero.tools.MyCamera;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;

/**
 * Straightens the crop chosen in DetectActivity and lets the user pick how it is rendered
 * (Original, Document, Gray) before SavePhotoActivity saves it.
 */
public class ProcessActivity extends AppCompatActivity {
    /**
     * Points at the most recently created instance; assigned in onCreate.
     */
    public static ProcessActivity instance;

    private Context context;
    private MyApplication app;
    private ImageView imageView;
    private ProcessAdapter adapter;
    private ArrayList<HashMap<String, Object>> modes;
    /** The straightened crop and the crop rendered in the selected mode. */
    Bitmap crop, rendered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        instance = this;
        context = this;
        app = MyApplication.getApplication(context);
        // Unless the application reports a pad, the screen is locked to portrait.
        if (!app.isPad()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_process);

        // DetectActivity's save left the photo in MyCamera and the corners, in its pixels, in
        // the application.
        crop = straighten(MyCamera.getMyCamera().getSavebitmap(), app.getNewData(),
                app.getDegree());
        // Stay within the largest bitmap the crop view's canvas could draw.
        int maxWidth = app.getMaxWidth();
        int maxHeight = app.getMaxHeight();
        // A non-positive limit skips shrinking. Example: limits 1000x1000 and a 4000x2000 crop
        // give scale min(0.25, 0.5) = 0.25, so 1000x500; a scale of 1 or more leaves the crop as
        // is, and Math.max keeps each side at least 1 pixel.
        if (maxWidth > 0 && maxHeight > 0) {
            float scale = Math.min((float) maxWidth / crop.getWidth(),
                    (float) maxHeight / crop.getHeight());
            if (scale < 1) {
                crop = Bitmap.createScaledBitmap(crop, Math.max(1, (int) (crop.getWidth() * scale)),
                        Math.max(1, (int) (crop.getHeight() * scale)), true);
            }
        }

        imageView = (ImageView) findViewById(R.id.process_image);
        // The saved mode indexes the three rows; a value outside 0 to 2 marks no row, and render
        // then treats it as Gray.
        int selected = app.getProcessStype();
        String[] names = new String[]{getString(R.string.original),
                getString(R.string.document), getString(R.string.gray)};
        modes = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < names.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("name", names[i]);
            map.put("selected", i == selected);
            modes.add(map);
        }
        adapter = new ProcessAdapter(context, modes);
        ListView list = (ListView) findViewById(R.id.process_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new ModeClickListener());
        // Needs crop and imageView already set, since it renders crop into the view.
        show(selected);

        findViewById(R.id.process_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.process_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Overwrites the photo in MyCamera with the rendered crop before opening the save
                // screen.
                MyCamera.getMyCamera().setSavebitmap(rendered);
                startActivity(new Intent(context, SavePhotoActivity.class));
            }
        });
    }

    private void show(int mode) {
        rendered = render(context, crop, mode);
        imageView.setImageBitmap(rendered);
    }

    class ModeClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clears every other row's flag so exactly one row shows as selected, then persists
            // the choice and re-renders.
            for (int i = 0; i < modes.size(); i++) {
                modes.get(i).put("selected", i == position);
            }
            adapter.notifyDataSetChanged();
            app.setProcessStype(position);
            show(position);
        }
    }

    /**
     * Straightens the quad in data (x,y pairs clockwise from the top-left, in bitmap pixels) into
     * an upright bitmap, turned by degree. The crop is CutImageAsyncTask's, which takes top-left,
     * top-right, bottom-left, bottom-right.
     */
    @SuppressWarnings("unchecked")
    public static Bitmap straighten(Bitmap bitmap, int[] data, int degree) {
        // data holds corners clockwise (TL, TR, BR, BL), so indices 6-7 and 4-5 are swapped to
        // give cropImage TL, TR, BL, BR; data needs at least eight values.
        List<PointF> points = new ArrayList<PointF>();
        points.add(new PointF(data[0], data[1]));
        points.add(new PointF(data[2], data[3]));
        points.add(new PointF(data[6], data[7]));
        points.add(new PointF(data[4], data[5]));
        Bitmap cut = new CutImageAsyncTask(bitmap, null, null).cropImage(points);
        // Multiples of 360, negatives included (-360 % 360 is 0), skip the copy; 90 or 270 swaps
        // width and height.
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
        // Original returns the input itself, so rendered and crop are then the same bitmap.
        if (mode == 0) {
            return bitmap;
        }
        GPUImage gpuImage = new GPUImage(context);
        // Any mode other than 0 or 1 falls through to grayscale.
        gpuImage.setFilter(mode == 1 ? new ColorFilter() : new GPUImageGrayscaleFilter());
        return gpuImage.getBitmapWithFilterApplied(bitmap);
    }
}
