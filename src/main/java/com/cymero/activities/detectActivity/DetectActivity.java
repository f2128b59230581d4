/*
 * Shows a photographed page in an adjustable four-corner crop view and hands the chosen corners,
 * rotation and bitmap on to ProcessActivity. onCreate takes one of two paths. A camera photo
 * reuses the bitmap held by MyCamera and the corners held by MyApplication. Any other photo goes
 * through getCropImage, whose worker thread loads, shrinks and uprights the image, detects the
 * corners, stores both, and posts message 0. MyHandler turns message 0 into a CropImageView3 sized
 * to the stored screen dimensions, recording the display ratio in scale1. The save click divides
 * by scale1 to map the dragged corners back to full-size pixels. The bitmap, corners and degree
 * are shared through the MyCamera and MyApplication singletons, and onDestroy interrupts the
 * worker and releases them.
 */
package com.cymero.activities.detectActivity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.media.ExifInterface;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cymero.R;
import com.cymero.activities.cameraPreviewActivity.MyApplication;
import com.cymero.activities.mainActivity.MainActivity;
import com.cymero.activities.processActivity.ProcessActivity;
import com.cymero.adpter.PageSizeAdapter;
import com.cymero.asyncTasks.FindPointAsyncTask;
import com.cymero.gpu.extension.GPUImageWrapper;
import com.cymero.tools.BitmapTools;
import com.cymero.tools.MyCamera;
import com.cymero.views.CropImageView3;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is single-screen. Every view change goes through MyHandler on the main thread, so
 * the worker thread never touches the layout directly.
 */
public class DetectActivity extends AppCompatActivity {
    public static DetectActivity instance;//当前activity;

    private final String TAG = "DetectAcitivty";
    /**
     * Upper bound, in pixels (width times height), on the photo the worker keeps. It caps the
     * memory-based limit computed in getCropImage.
     */
    private static int max = 8000000;// 8m
    /**
     * Pixels allowed per megabyte of the large memory class. For example, 512 MB gives
     * 130000*512/8 = 8,320,000, which is then capped by max.
     */
    private static int maxperm = 130000;

    private RelativeLayout cropImageLayout;

    private ImageView full;

    private TextView sizeText;

    private ImageView save;

    private HashMap<String, Object> itemMap;

    private ArrayList<HashMap<String, Object>> mlist;

    private Dialog progressDialog;

    private Thread mThread;

    private Context context;

    private SharedPreferences preferences;

    private MyApplication mApplication;

    /**
     * Full-size working bitmap. The handler scales it for display, SHOW_ROTATED rotates it, and
     * save passes it back to MyCamera.
     */
    private Bitmap nowBitmap;

    /**
     * Bitmap actually shown in the crop view: either nowBitmap itself or a copy scaled by scale1.
     */
    private Bitmap bitmap;

    /**
     * Detected corners as four x,y pairs, in a frame BitmapTools.SCAN_WIDTH wide. When null or all
     * zero, the handler falls back to the whole image.
     */
    private int[] srcData = null;

    /**
     * Corners built from consecutive pairs of data: left from indexes 0,1, top from 2,3, right
     * from 4,5 and bottom from 6,7.
     */
    private Point left, top, right, bottom;

    /**
     * Working copy of the eight corner coordinates, rewritten in place by each message 0 as it is
     * scaled first to nowBitmap and then to the displayed bitmap.
     */
    private int[] data;

    private CropImageView3 mCropImage;

    /**
     * Clockwise rotation from the rotate button, growing by 90 per tap. It is reduced with % 360
     * only when saved.
     */
    private int degree = 0;

    /**
     * EXIF rotation in degrees from getImageOrientation, read by the SHOW_SAMPLE and SHOW_ROTATED
     * previews.
     */
    int imageRotation = 0;

    MyCamera camera;
    private int[] sizes;
    private String[] sizes2;
    /**
     * 刷新剪裁图片
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new MyHandler();

    /**
     * True while the crop view is in the state set by initPoint; false after initPoint2 or a
     * configuration change.
     */
    private boolean isfull = false;
    /**
     * 退出APP的广播接收器
     */
    protected BroadcastReceiver exitReceiver = new MyBroadcast();

    View.OnClickListener clickListener = new MyClickListner();

    /**
     * Ratio from nowBitmap pixels to displayed pixels. It is 1 when the bitmap is shown unscaled,
     * and save divides the corners by it.
     */
    private float scale1 = 1f;

    /**
     * Message codes for the handler, next to the literal codes 0, 2 and 7 it also handles.
     */
    private final int SHOW_SAMPLE = 1010;

    private final int SHOW_ROTATED = 1011;

    public DetectActivity() {
    }

    /**
     * Shows a loading dialog, then loads and detects on a separate thread so the main thread stays
     * free. The result reaches the UI only through message 0.
     */
    private void getCropImage() {
        progressDialog = GPUImageWrapper.createLoadingDialog(context, "sf");
        progressDialog.show();
        mThread = new Thread(new Runnable() {
            public void run() {
                if (mThread != null && !mThread.isInterrupted()) {
                    // The cap grows with the device's large memory class, given in megabytes. For
                    // example, 256 gives 130000*256/8 = 4,160,000 pixels.
                    int total = ((ActivityManager) context
                            .getSystemService(Context.ACTIVITY_SERVICE))
                            .getLargeMemoryClass(); // 获得每个应用程序的最大内存
                    int MAXNUM = maxperm * total / 8;
                    if (MAXNUM > max) {
                        MAXNUM = max;
                    }
                    Bitmap photo = null;
                    try {

                        Uri uri = mApplication.getPhotoUri();
                         // If loading fails, photo stays null. getWidth below then throws, and
                         // the outer catch finishes the activity.
                         photo = MediaStore.Images.Media.getBitmap(context.getContentResolver(),uri);
                        Log.d(TAG,photo.getWidth() + "x" + photo.getHeight());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        int w = photo.getWidth();
                        int h = photo.getHeight();
                        // Shrinks evenly on both axes so the area lands at the cap. For example, a
                        // 4000x3000 photo (12,000,000 px) with a 4,160,000 cap gets scale
                        // sqrt(0.3467) ≈ 0.589, about 2354x1766.
                        if (w * h  >= MAXNUM) {
                            float scale = (float) Math.sqrt((float) MAXNUM / (w * h));
                            try {

                                Matrix matrix = new Matrix();
                                matrix.postScale(scale, scale);
                                photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
                                Log.d(TAG,photo.getWidth() + "x" + photo.getHeight());

                            } catch (Exception | OutOfMemoryError e) {
                                // When the scaled copy can't be made, for lack of memory, the
                                // fallback tries half that scale.
                                e.printStackTrace();
                                Matrix matrix = new Matrix();
                                matrix.postScale(scale / 2, scale / 2);
                                photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
                            }

                        }

                        // A landscape bitmap is turned 90 degrees so every stored photo is
                        // portrait, which the display and detection below expect.
                        if (photo.getWidth()>photo.getHeight()){
                            Matrix matrix = new Matrix();
                            matrix.postRotate(90);
                            photo = Bitmap.createBitmap(photo, 0,0, photo.getWidth(), photo.getHeight(), matrix, true);
                            Log.d(TAG,photo.getWidth() + "x" + photo.getHeight());
                        }
                        mApplication.clearPhotoData();
                        // Detection runs on a resized copy, so its points come back in that
                        // smaller frame. The handler scales them by nowBitmap width over
                        // SCAN_WIDTH.
                        List<PointF> tmpData =  new FindPointAsyncTask().scan(BitmapTools.resizeImage(photo));

                        // Takes the points in the order 0, 1, 3, 2, swapping the last two. Read in
                        // pairs, this gives the left, top, right, bottom layout that the handler
                        // and CropImageView3 use.
                        int[] newData =  new int[] {  (int)tmpData.get(0).x,  (int)tmpData.get(0).y,
                                (int)tmpData.get(1).x,  (int)tmpData.get(1).y,
                                (int)tmpData.get(3).x,  (int)tmpData.get(3).y,
                                (int)tmpData.get(2).x,  (int)tmpData.get(2).y};

                        mApplication.setNewData(newData);

                        // The shrunk, upright photo is handed to MyCamera, and the block below
                        // reads it back, so both launch paths feed the handler from the same
                        // source.
                        camera.setSavebitmap(photo);

                    } catch (Exception e) {
                        // Any failure here, including a null photo or fewer than four detected
                        // points, ends the activity.
                        e.printStackTrace();
                        finish();
                    }
                }
                // Re-checked because onDestroy interrupts and nulls mThread. Once that happens, no
                // message 0 is sent to rebuild views of a closed activity.
                if (mThread != null && !mThread.isInterrupted()) {
                    nowBitmap = camera.getSavebitmap();
                    srcData = mApplication.getNewData();
                    Message msg = new Message();
                    msg.what = 0;
                    handler.sendMessage(msg);
                }

            }
        });
        mThread.start();
    }

    /**
     * Reads the EXIF orientation tag of the file at absolutePath into imageRotation. Rotations of
     * 90, 180 and 270 map to those degrees. Normal and every other tag value, including the
     * mirrored ones, map to 0. An IOException leaves imageRotation unchanged.
     */
    public void getImageOrientation(final String absolutePath) {
        try {
            ExifInterface exifInterface = new ExifInterface(absolutePath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation){
                case ExifInterface.ORIENTATION_ROTATE_90:
                    imageRotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    imageRotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    imageRotation = 270;
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                    imageRotation = 0;
                    break;
                default:
                    imageRotation = 0;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the platform's internal status_bar_height dimension by reflection and converts it
     * to pixels. Any failure along the way returns 0.
     */
    public  int getStatusBarHeight() {
        int result = 0;
        try {
            Class<?> clazz  = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            // The static field holds a resource id, read through toString and parseInt before
            // getDimensionPixelSize turns it into pixels.
            String height = clazz.getField("status_bar_height").get(object).toString();
            int temp = Integer.parseInt(height);
            result = getResources().getDimensionPixelSize(temp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the angle at p0 between the rays to p1 and p2, in degrees, from the dot product
     * divided by both lengths. For example, p0 (0,0), p1 (10,0), p2 (0,10) gives acos(0) = 90. If
     * p1 or p2 equals p0, the division is 0/0.0 and the result is NaN.
     */
    public double cornerAngle(Point p1, Point p0, Point p2) {
        int dx1 = p1.x - p0.x;
        int dy1 = p1.y - p0.y;
        int dx2 = p2.x - p0.x;
        int dy2 = p2.y - p0.y;

        return Math.acos((dx1 * dx2 + dy1 * dy2) / (Math.sqrt(dx1 * dx1 + dy1 * dy1) * Math.sqrt(dx2 * dx2 + dy2 * dy2)))  *180/Math.PI;
    }

    /**
     * Creates the picture folder under the app's internal files directory, together with any
     * missing parents. Both branches build the same path.
     */
    public void makeFolder() {
        File dir;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = new File(this.getFilesDir() + "/" + "MyEasyScan_PDF/" + "picture");
        } else {
            dir = new File(this.getFilesDir() + "/" + "MyEasyScan_PDF/" + "picture");
        }
        dir.mkdirs();
    }

    /**
     * Rebuilds the crop view for the new screen shape by emptying the layout and re-posting
     * message 0. Corners are recomputed from srcData, so any corners dragged before the change are
     * replaced by the detected ones.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        cropImageLayout.removeAllViews();
        Message msg = new Message();
        msg.what = 0;
        handler.sendMessage(msg);
        // Rotation and the full/fit toggle are reset to match the freshly built view.
        degree = 0;

        if (mApplication.isPad()) {
            full.setImageResource(R.drawable.full3_t);
        }
        isfull = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        DetectActivity.instance = this;
        Log.d("DetectActivity",instance.toString());

        context = this;
        mApplication = MyApplication.getApplication(context);
        // Phones are locked to portrait. Pads may rotate, which is why onConfigurationChanged
        // rebuilds the view.
        if (!mApplication.isPad()) {// 竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_detect);

        makeFolder();

        camera = MyCamera.getMyCamera();
        mlist = new ArrayList<HashMap<String, Object>>();
        preferences = getSharedPreferences("EasyScanPro", MODE_PRIVATE);
        // Stored page-size index, defaulting to 1 (A4 in the arrays below). It must be 0 to 5,
        // because it indexes sizes2 directly.
        int pageSize = preferences.getInt("pagesize", 1);
        mApplication.setSizeId(pageSize);
        // sizes and sizes2 are parallel six-entry arrays. Entry i of mlist pairs an icon with its
        // name and a selected flag that is set only for the current size id.
        sizes = new int[]{R.drawable.size_letter, R.drawable.size_a4,
                R.drawable.size_legal, R.drawable.size_a3,
                R.drawable.size_a5, R.drawable.size_business};
        sizes2 = new String[]{"Letter", "A4", "Legal", "A3", "A5",
                "Business Card"};
        for (int i = 0; i < 6; i++) {
            itemMap = new HashMap<String, Object>();
            itemMap.put("image", sizes[i]);
            itemMap.put("size", sizes2[i]);
            if (i == mApplication.getSizeId()) {
                itemMap.put("selected", true);
            } else {
                itemMap.put("selected", false);
            }
            mlist.add(itemMap);
        }
        // Eight slots, one x and one y for each of the four corners.
        data = new int[8];

        cropImageLayout = (RelativeLayout) findViewById(R.id.detect_image_layout);
        sizeText = (TextView) findViewById(R.id.detect_sizeText);
        sizeText.setOnClickListener(clickListener);
        sizeText.setText(sizes2[pageSize]);
        full = (ImageView) findViewById(R.id.detect_full);
        full.setOnClickListener(clickListener);
        ImageView rotate = (ImageView) findViewById(R.id.detect_rotate);
        rotate.setOnClickListener(clickListener);
        save = (ImageView) findViewById(R.id.detect_save);
        save.setOnClickListener(clickListener);

        // A camera photo already has its bitmap in MyCamera and its corners in MyApplication, so
        // it skips the detection thread and goes straight to message 0.
        if (mApplication.isPhotoFromCamera()) {
            nowBitmap = camera.getSavebitmap();
            srcData = mApplication.getNewData();
            Message msg = new Message();
            msg.what = 0;
            handler.sendMessage(msg);
        } else {
            getCropImage();
        }

    }

    @Override
    public View onCreateView(View parent, String name, Context context,
                             AttributeSet attrs) {

        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {

        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onResume.
        unregisterReceiver(exitReceiver);
        // Interrupting makes the worker's isInterrupted checks skip detection and the final
        // message.
        if (mThread != null && mThread.isAlive())
            mThread.interrupt();
        mThread = null;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        if (nowBitmap != null && !nowBitmap.isRecycled()) {
            nowBitmap.recycle();
        }
        nowBitmap = null;
        if (mCropImage != null) {
            mCropImage.clear();
        }
        mCropImage = null;

        srcData = null;

        if (mlist != null) {
            mlist.clear();
        }
        mlist = null;
        left = right = bottom = top = null;
        sizes = null;
        sizes2 = null;
        itemMap = null;
        data = null;
    }

    /**
     * Back closes this screen without saving anything.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Listens for the app-wide "ExitApp" broadcast so that this screen also closes when the app
     * exits.
     */
    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ExitApp");
        registerReceiver(exitReceiver, filter);
    }

    class MyBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            finish();
        }
    }

    /**
     * Runs on the thread that created the activity, so every layout change happens there. Code 0
     * builds the crop view, SHOW_SAMPLE and SHOW_ROTATED show plain previews, and 2 reports an
     * unusable image.
     */
    class MyHandler extends Handler {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The loading dialog from getCropImage is closed first, whatever happens next.
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                    progressDialog = null;
                    if (nowBitmap != null) {
                        float n = BitmapTools.SCAN_WIDTH;
                        // Maps detected coordinates from the SCAN_WIDTH frame to nowBitmap. For
                        // example, a bitmap twice SCAN_WIDTH wide doubles every coordinate.
                        float scale = nowBitmap.getWidth() / n;
                        int nW = nowBitmap.getWidth();
                        int nH = nowBitmap.getHeight();
                        float screenHeight = nH;
                        float screenWidth = nW;
                        // With no detected corners, the crop covers the whole bitmap: (0,0),
                        // (nW,0), (nW,nH), (0,nH).
                        if (srcData == null) {
                            // 为空时全画面剪裁
                            data[0] = 0;
                            data[1] = 0;
                            data[2] = nW;
                            data[3] = 0;
                            data[4] = nW;
                            data[5] = nH;
                            data[6] = 0;
                            data[7] = nH;

                        } else if (srcData[0] == 0 && srcData[1] == 0 && srcData[2] == 0 && srcData[3] == 0
                                && srcData[4] == 0 && srcData[5] == 0
                                && srcData[6] == 0 && srcData[7] == 0) {
                            // 全为0时全画面剪裁
                            data[0] = 0;
                            data[1] = 0;
                            data[2] = nW;
                            data[3] = 0;
                            data[4] = nW;
                            data[5] = nH;
                            data[6] = 0;
                            data[7] = nH;
                        } else {
                            // Each coordinate is truncated to an int after scaling.
                            for(int i = 0; i < 8; i++){

                                data[i] = (int) (srcData[i]*scale);
                            }

                        }
                        left = new Point(data[0],data[1]);
                        top = new Point(data[2],data[3]);
                        right = new Point(data[4],data[5]);
                        bottom = new Point(data[6],data[7]);

                        // Screen dimensions stored elsewhere in the "EasyScanPro" preferences.
                        // They default to 0 when absent.
                        float screenWidthListpic = preferences.getFloat("photoswidth", 0);
                        float screenHeightListpic = preferences.getFloat("photosheight", 0);

                        // Landscape and portrait derive the available area differently from the
                        // stored sizes, the save button's measured height and the status bar
                        // height.
                        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                            // When the stored width already exceeds the height, the two values are
                            // simply swapped into place.
                            if (screenWidthListpic > screenHeightListpic) {
                                screenHeight = screenWidthListpic;
                                screenWidth = screenHeightListpic;
                            } else {
                                // Otherwise the area comes from the stored sizes adjusted by the
                                // save button height and the status bar height.
                                screenHeight = save.getMeasuredHeight() + screenHeightListpic - getStatusBarHeight();
                                screenWidth = screenWidthListpic - save.getMeasuredHeight() - getStatusBarHeight();
                            }
                            // If the bitmap already fits, it is shown unscaled, and scale1 is 1 so
                            // save reads the corners unchanged.
                            if (nowBitmap.getHeight() <= screenWidth && nowBitmap.getWidth() <= screenHeight) {
                                bitmap = nowBitmap;
                                scale1 = 1f;
                                try {
                                    mCropImage = new CropImageView3(context, bitmap,left, top, right,bottom );
                                    RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
                                            ViewGroup.LayoutParams.WRAP_CONTENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT);
                                    cropImageLayout.removeAllViews();
                                    cropImageLayout.addView(mCropImage, layoutParams1);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                // The bitmap is too big, so one factor is chosen that fits both
                                // limits: first from screenWidth against the bitmap height, then
                                // reduced if the scaled width would pass screenHeight.
                                float caiheight = 0;
                                float heightWidth = screenWidth - caiheight;
                                float screenToWidth = screenHeight - 0;
                                // Example: a 1200x1600 bitmap with screenWidth 1600 and
                                // screenHeight 500 gives 1600/1600 = 1. Since 1200 > 500, scale1
                                // becomes 500/1200 ≈ 0.417.
                                scale1 = (heightWidth - 0) /  nowBitmap.getHeight();
                                if (nowBitmap.getWidth() * scale1 > screenToWidth) {
                                    scale1 = (screenToWidth - 0) /  nowBitmap.getWidth();
                                }
                                Matrix matrix = new Matrix();
                                matrix.postScale(scale1, scale1);
                                bitmap = Bitmap.createBitmap( nowBitmap, 0, 0,
                                        nW,
                                        nH,
                                        matrix, true);

                                // Corners are rescaled by the same factor so they sit on the
                                // displayed copy. Save later divides by scale1 to undo this.
                                for(int i = 0; i < 8; i++){
                                    data[i] = (int) (data[i]*scale1);
                                }
                                left = new Point(data[0],data[1]);
                                top = new Point(data[2],data[3]);
                                right = new Point(data[4],data[5]);
                                bottom = new Point(data[6],data[7]);

                                try {
                                    mCropImage = new CropImageView3(context, bitmap,left, top, right,bottom );
                                    RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
                                            ViewGroup.LayoutParams.WRAP_CONTENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT);
                                    cropImageLayout.removeAllViews();
                                    cropImageLayout.addView(mCropImage, layoutParams1);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                        } else {

                            // In portrait, a wider stored width is adjusted by the save button
                            // height and the status bar height. Otherwise the stored sizes are
                            // swapped.
                            if (screenWidthListpic >screenHeightListpic) {
                                screenHeight = save.getMeasuredHeight() + screenHeightListpic + getStatusBarHeight();

                                screenWidth = screenWidthListpic - save.getMeasuredHeight() + getStatusBarHeight();
                            } else {
                                screenHeight = preferences.getFloat("photoswidth", 0);
                                screenWidth = preferences.getFloat("photosheight", 0);
                            }
                            // Like the landscape check, this compares the bitmap height with
                            // screenWidth and the width with screenHeight.
                            if ( nowBitmap.getHeight() <= screenWidth && nowBitmap.getWidth() <= screenHeight) {
                                bitmap = nowBitmap;
                                scale1 = 1f;
                                try {
                                    mCropImage = new CropImageView3(context, bitmap,left, top, right,bottom );
                                    RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
                                            ViewGroup.LayoutParams.WRAP_CONTENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT);
                                    cropImageLayout.removeAllViews();
                                    cropImageLayout.addView(mCropImage, layoutParams1);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            else {

                                float caiheight = 0;
                                float heightWidth = screenWidth - caiheight;
                                float screenToWidth = screenHeight - 0;
                                // Example: a 1200x1600 bitmap with screenWidth 800 and
                                // screenHeight 1000 gives 800/1600 = 0.5, and 1200*0.5 = 600 fits
                                // within 1000, so 0.5 stays.
                                scale1 = (heightWidth - 0) /  nowBitmap.getHeight();
                                if (nowBitmap.getWidth() * scale1 > screenToWidth) {
                                    scale1 = (screenToWidth - 0) /  nowBitmap.getWidth();
                                }
                                Matrix matrix = new Matrix();
                                matrix.postScale(scale1, scale1);
                                try {
                                    bitmap = Bitmap.createBitmap( nowBitmap, 0, 0,
                                            Math.max(1, nW),
                                            Math.max(1, nH),
                                            matrix, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // If the scaled copy can't be made, the user is sent back to
                                    // MainActivity and this screen finishes.
                                    Intent intent = new Intent();
                                    intent.setClass(context, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }

                                // Truncation here loses up to one displayed pixel. For example,
                                // 801*0.5 stores 400, which save turns back into 800.
                                for(int i = 0; i < 8; i++){
                                    data[i] = (int) (data[i]*scale1);
                                }
                                left = new Point(data[0],data[1]);
                                top = new Point(data[2],data[3]);
                                right = new Point(data[4],data[5]);
                                bottom = new Point(data[6],data[7]);

                                try {
                                    mCropImage = new CropImageView3(context, bitmap,left, top, right,bottom );
                                    RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
                                            ViewGroup.LayoutParams.WRAP_CONTENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT);
                                    cropImageLayout.removeAllViews();
                                    cropImageLayout.addView(mCropImage, layoutParams1);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }


                    }
                    break;
                case SHOW_SAMPLE:
                    // A 300x400 sample is enlarged 4x and rotated by the EXIF angle. The retry
                    // starts the matrix again, at 6x, rotated once.
                    Bitmap sample = BitmapTools.getPhoto2(mApplication.getPhotoPath(), 300, 400);
                    Matrix matrix1 = new Matrix();
                    matrix1.postScale(4f, 4f);
                    matrix1.postRotate(imageRotation);
                    Bitmap enlarged;
                    try {
                        enlarged = Bitmap.createBitmap(sample, 0, 0, sample.getWidth(), sample.getHeight(), matrix1, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        matrix1.reset();
                        matrix1.postScale(6f, 6f);
                        matrix1.postRotate(imageRotation);
                        enlarged = Bitmap.createBitmap(sample, 0, 0, sample.getWidth(), sample.getHeight(), matrix1, true);
                    }
                    ImageView preview = new ImageView(context);
                    preview.setImageBitmap(enlarged);

                    RelativeLayout.LayoutParams previewParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    cropImageLayout.removeAllViews();
                    cropImageLayout.addView(preview, previewParams);
                    break;

                // Shows nowBitmap turned by the EXIF angle in a plain ImageView, replacing the
                // crop view, so mCropImage keeps its last corners.
                case SHOW_ROTATED:
                    try {
                        Matrix matrix2 = new Matrix();
                        matrix2.postRotate(imageRotation);
                        Bitmap rotated = Bitmap.createBitmap(nowBitmap, 0, 0, nowBitmap.getWidth(), nowBitmap.getHeight(), matrix2, true);
                        ImageView rotatedPreview = new ImageView(context);
                        rotatedPreview.setImageBitmap(rotated);
                        RelativeLayout.LayoutParams rotatedParams = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        cropImageLayout.removeAllViews();
                        cropImageLayout.addView(rotatedPreview, rotatedParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Closes any loading dialog and shows the centred "image is incorrect" toast.
                case 2:
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                    progressDialog = null;

                    Toast toast2 = Toast.makeText(context,
                            getResources().getString(R.string.imageisincorrext), Toast.LENGTH_SHORT);
                    toast2.setGravity(Gravity.CENTER, 0, 0);
                    toast2.show();
                    break;
                // Code 7 is accepted and deliberately does nothing.
                case 7:
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * One listener serves all four controls, told apart by view id. The full, rotate and save
     * controls do nothing until a crop view exists.
     */
    class MyClickListner implements View.OnClickListener {
        @SuppressLint("InflateParams")
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.detect_full:
                    if (mCropImage == null) {
                        return;
                    }
                    // Toggles between the crop view's two point initializations and sets the
                    // matching icon for pad or phone.
                    if (isfull) {

                        if (mApplication.isPad()) {
                            full.setImageResource(R.drawable.full3_t);
                        } else {
                            full.setImageResource(R.drawable.full);
                        }
                        mCropImage.initPoint2();
                        isfull = false;
                    } else {


                        if (mApplication.isPad()) {
                            full.setImageResource(R.drawable.fit3_t);
                        } else {
                            full.setImageResource(R.drawable.fit);
                        }
                        mCropImage.initPoint();
                        isfull = true;
                    }
                    break;

                // Each tap adds 90 to degree and turns the view. Save stores degree % 360, so five
                // taps (450) are saved as 90.
                case R.id.detect_rotate:
                    if (mCropImage == null) {
                        return;
                    }
                    // The corners stay in the unrotated bitmap; ProcessActivity applies degree.
                    degree += 90;
                    mCropImage.setRotation(degree);
                    break;

                // Opens a page-size list backed by the shared mlist, so the adapter shows the
                // selected flags that were set in onCreate.
                case R.id.detect_sizeText:
                    View dialogView = getLayoutInflater().inflate(
                            R.layout.pagesize_dialog, null);
                    final AlertDialog dialog = new AlertDialog.Builder(
                            context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setTitle(
                                    getResources().getString(
                                            R.string.setpagesize))
                            .setView(dialogView)
                            .setNegativeButton(
                                    getResources().getString(R.string.cancel),
                                    null).create();
                    dialog.show();
                    ListView listView = (ListView) dialogView
                            .findViewById(R.id.pagesize_list);
                    final PageSizeAdapter adapter = new PageSizeAdapter(context,
                            mlist);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        public void onItemClick(AdapterView<?> arg0,
                                                View arg1, int pos, long arg3) {
                            sizeText.setText(sizes2[pos]);
                            mApplication.setSizeId(pos);
                            // Exactly one entry stays selected: every flag is cleared, then the
                            // tapped one is set. The six-entry loop relies on mlist holding the
                            // six sizes from onCreate.
                            for (int i = 0; i < 6; i++) {
                                mlist.get(i).put("selected", false);
                            }

                            mlist.get(pos).put("selected", true);

                            adapter.notifyDataSetChanged();

                            dialog.dismiss();
                        }

                    });
                    break;
                // Hands off the current corners, crop bounds, rotation and full-size bitmap
                // through the singletons, then opens ProcessActivity. This screen stays in the
                // back stack.
                case R.id.detect_save:

                    if (mCropImage == null) {
                        return;
                    }

                    // The corners come back in displayed-bitmap pixels. Dividing by scale1 maps
                    // them to nowBitmap. For example, x = 200 at scale1 0.25 becomes 800.
                    int[] data = mCropImage.getPoint();

                    for (int i = 0; i < data.length; i++) {
                        data[i] = (int) (data[i] / scale1);
                    }
                    Intent resultIntent = new Intent(context,ProcessActivity.class);

                    // The first entry is stored as the maximum width and the second as the maximum
                    // height.
                    ArrayList<Integer> max = mCropImage.getMax();
                    mApplication.setMaxWidth(max.get(0));
                    mApplication.setMaxHeight(max.get(1));

                    mApplication.setDegree(degree % 360);
                    // Re-storing nowBitmap keeps MyCamera's bitmap in the same frame as the
                    // corners that were just converted.
                    camera.setSavebitmap(nowBitmap);
                    mApplication.setNewData(data);

                    startActivity(resultIntent);
                    break;
                default:
                    break;
            }
        }
    }
}
