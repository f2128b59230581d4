package com.cymero.activities.cameraPreviewActivity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.cymero.R;
import com.cymero.activities.detectActivity.DetectActivity;
import com.cymero.activities.pictureLListActivity.PictureListActivity;
import com.cymero.asyncTasks.FindPointAsyncTask;
import com.cymero.gpu.extension.GPUImageWrapper;
import com.cymero.tools.BitmapTools;
import com.cymero.tools.MyCamera;
import com.cymero.tools.Tool;
import com.cymero.views.FocusView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The camera screen: a preview that focuses where it is tapped, a shutter that hands the photo
 * to DetectActivity, and a batch mode that collects shots for PictureListActivity.
 */
public class CameraPreviewActivity extends AppCompatActivity {
    /**
     * The screen now alive, or null once it is destroyed. An older screen's onDestroy does not
     * clear a newer screen's entry.
     */
    public static CameraPreviewActivity instance;

    private Context context;
    private MyApplication app;
    Camera camera;
    private SurfaceView surfaceView;
    /**
     * The camera (onResume) and the surface (surfaceCreated) arrive in either order, and whichever
     * comes second starts the preview.
     */
    private boolean surfaceReady = false;
    FocusView focusView;
    private ImageView done;
    private Tool tool;
    private Dialog loadingDialog;
    /** Set from the shutter tap until the shot has been handled, so one shot runs at a time. */
    private boolean taking = false;
    private boolean batch = false;

    /**
     * The handler is built with the activity on the main thread, so the worker's messages are
     * handled there, where the views may be changed.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new MyHandler();

    /**
     * The document corners FindPointAsyncTask finds on the 250-pixel-wide copy of the photo,
     * stored in the order 0, 1, 3, 2 as DetectActivity stores them: clockwise from the top-left.
     */
    public static int[] findData(Bitmap bitmap) {
        List<PointF> points = new FindPointAsyncTask().scan(BitmapTools.resizeImage(bitmap));
        // Coordinates are whole pixels on the resized copy, not on the full photo. The scan must
        // return at least four points.
        return new int[]{(int) points.get(0).x, (int) points.get(0).y,
                (int) points.get(1).x, (int) points.get(1).y,
                (int) points.get(3).x, (int) points.get(3).y,
                (int) points.get(2).x, (int) points.get(2).y};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, or the window rejects the feature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        instance = this;
        context = this;
        app = MyApplication.getApplication(context);
        // Phones are held in portrait; the camera turns its preview to match below.
        if (!app.isPad()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_camera_preview);

        surfaceView = (SurfaceView) findViewById(R.id.camera_surface);
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        surfaceView.setOnTouchListener(new FocusTouchListener());
        // FocusView has no XML constructor: it lies over the preview with the same bounds, so a
        // tap's coordinates place its marker directly.
        focusView = new FocusView(context);
        focusView.setVisibility(View.INVISIBLE);
        ((FrameLayout) findViewById(R.id.camera_preview_layout)).addView(focusView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

        findViewById(R.id.camera_shoot).setOnClickListener(new ShootClickListener());
        done = (ImageView) findViewById(R.id.camera_done);
        done.setOnClickListener(new DoneClickListener());
        ((ToggleButton) findViewById(R.id.camera_batch))
                .setOnCheckedChangeListener(new BatchListener());

        // Tool reports rotation changes as message 0 on this handler. It is enabled only between
        // onResume and onPause.
        tool = new Tool(context, handler);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is opened on every resume and released on every pause, as only one client can
        // hold it. This returns null on a device with no back camera, and taps and the shutter
        // then do nothing.
        camera = Camera.open();
        if (surfaceReady) {
            startPreview();
        }
        tool.enable();
    }

    @Override
    protected void onPause() {
        super.onPause();
        tool.disable();
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            // Cleared so that taps, the shutter and the surface callbacks see that no camera is
            // held.
            camera = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (instance == this) {
            instance = null;
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
            // The back camera's sensor lies landscape; this shows it upright in portrait.
            camera.setDisplayOrientation(90);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The photo turned upright: landscape shots are rotated by 90 so the page is portrait, as
     * DetectActivity does with imported photos.
     */
    private Bitmap upright(Bitmap bitmap) {
        // A 4000x3000 shot comes back 3000x4000. A portrait or square one is returned as it is.
        if (bitmap.getWidth() > bitmap.getHeight()) {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    matrix, true);
        }
        return bitmap;
    }

    class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceReady = true;
            if (camera != null) {
                startPreview();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            surfaceReady = false;
            if (camera != null) {
                // Only the preview stops, since it draws on this surface. The camera is held until
                // onPause.
                camera.stopPreview();
            }
        }
    }

    /**
     * A tap focuses the camera and shows the marker there: first idle, then accepted or rejected
     * with the focus result.
     */
    class FocusTouchListener implements View.OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only the first touch of a gesture focuses, and not during a shot, when the preview
            // has stopped.
            if (event.getAction() == MotionEvent.ACTION_DOWN && camera != null && !taking) {
                focusView.setPosition((int) event.getX(), (int) event.getY());
                focusView.setFocus(false, false);
                focusView.setVisibility(View.VISIBLE);
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera c) {
                        // This runs on the main thread, whose looper the camera was opened on, so
                        // the view may be changed here.
                        focusView.setFocus(true, success);
                    }
                });
            }
            // Consuming the gesture keeps its later events coming to this listener.
            return true;
        }
    }

    class ShootClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (camera == null || taking) {
                return;
            }
            // This is cleared only by MyHandler, once the shot's message arrives.
            taking = true;
            loadingDialog = GPUImageWrapper.createLoadingDialog(context, "sf");
            loadingDialog.show();
            camera.takePicture(null, null, new JpegCallback());
        }
    }

    /**
     * Handles the JPEG on a worker thread: in batch mode it is written into DetectActivity's
     * picture folder (message 2 with its path); otherwise it is decoded, turned upright and its
     * corners found, as DetectActivity expects from a camera photo (message 1).
     */
    class JpegCallback implements Camera.PictureCallback {
        @Override
        public void onPictureTaken(final byte[] data, Camera c) {
            // Decoding and corner finding run off the main thread, and the result goes back by
            // message.
            new Thread(new Runnable() {
                public void run() {
                    Message msg = new Message();
                    try {
                        // batch is read when the JPEG arrives, not when the shutter was tapped.
                        if (batch) {
                            // batch turns true only together with the page list being made, so
                            // getPicturePath() is not null below. With two pages listed, a shot at
                            // millisecond 1234 is named 1234003.jpg.
                            File dir = new File(getFilesDir() + "/MyEasyScan_PDF/picture");
                            dir.mkdirs();
                            // The last three digits number the page, as the page lists sort.
                            File file = new File(dir, String.format(Locale.US, "%d%03d.jpg",
                                    System.currentTimeMillis(), app.getPicturePath().size() + 1));
                            FileOutputStream os = new FileOutputStream(file);
                            os.write(data);
                            os.close();
                            msg.what = 2;
                            msg.obj = file.getPath();
                        } else {
                            // An undecodable JPEG gives a null bitmap, which fails in upright and
                            // ends as message 3.
                            Bitmap bitmap = upright(BitmapFactory.decodeByteArray(data, 0,
                                    data.length));
                            // These are stored before message 1, so DetectActivity finds the
                            // photo, its source and its corners when it starts.
                            MyCamera.getMyCamera().setSavebitmap(bitmap);
                            app.setPhotoFrom(true);
                            app.setNewData(findData(bitmap));
                            msg.what = 1;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg.what = 3;
                    }
                    // The message is sent for failures too, so the dialog closes and taking
                    // clears.
                    handler.sendMessage(msg);
                }
            }).start();
        }
    }

    class BatchListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            batch = isChecked;
            if (isChecked) {
                // A new batch starts with no pages.
                if (app.getPicturePath() == null) {
                    app.setPicturePath(new ArrayList<String>());
                } else {
                    app.clearPicturepath();
                }
            }
            // The button is hidden on either toggle: a new batch has no pages yet, and leaving
            // batch mode has nothing to finish.
            done.setVisibility(View.INVISIBLE);
        }
    }

    class DoneClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            app.setBatch(true);
            app.setListitemid(0);
            startActivity(new Intent(context, PictureListActivity.class));
        }
    }

    /**
     * 0: Tool proposes a new rotation, kept as the clockwise turn in degrees that brings the back
     * camera's landscape frame upright (90 held upright, 0 with its top to the left), as
     * MyPageAdapter and PictureListActivity turn batch pages; 1: the shot is ready for
     * DetectActivity; 2: a batch page was written; 3: the shot failed.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // A tool.getRotation() of 0 gives 450 % 360 = 90; 1 gives 0, 2 gives 270 and 3
                    // gives 180. Returning here skips the cleanup below, so turning the phone
                    // during a shot leaves the dialog and taking as they are.
                    app.setOrientation((450 - tool.getRotation() * 90) % 360);
                    return;
                case 1:
                    startActivity(new Intent(context, DetectActivity.class));
                    break;
                case 2:
                    app.getPicturePath().add((String) msg.obj);
                    done.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    Toast.makeText(context, R.string.imageisincorrext, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
            taking = false;
            // The camera stops its preview for a shot; start it again for the next one.
            if (camera != null && surfaceReady) {
                camera.startPreview();
            }
        }
    }
}
