/*
 * Drives the scan flow end to end under Robolectric with a drawn page photo: it is imported or
 * shot through a shadowed camera, its corners are found in DetectActivity, it is straightened in
 * ProcessActivity, named and saved in SavePhotoActivity, and batch shots are reviewed in
 * PictureListActivity. Each step clicks a button, idles the main looper so posted work runs, then
 * builds the next activity from the Intent the previous one started. State passes through the
 * application object and the "EasyScanPro" preferences, which the assertions read back. The two
 * shadows let the pixels drawn by page() reach the code under test.
 */
package com.cymero.activities.cameraPreviewActivity;

import static com.cymero.TestUtils.idle;
import static com.cymero.TestUtils.jpeg;
import static com.cymero.TestUtils.shot;
import static com.cymero.TestUtils.touch;
import static com.cymero.TestUtils.waitFor;
import static com.cymero.TestUtils.writeJpeg;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cymero.R;
import com.cymero.activities.detectActivity.DetectActivity;
import com.cymero.activities.editPhotoActivity.EditPhotoActivity;
import com.cymero.activities.mainActivity.MainActivity;
import com.cymero.activities.pictureLListActivity.PictureListActivity;
import com.cymero.activities.processActivity.ProcessActivity;
import com.cymero.activities.savePhotoActivity.SavePhotoActivity;
import com.cymero.entity.Photo_item;
import com.cymero.tools.MyCamera;
import com.cymero.views.CropImageView3;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Native graphics makes Bitmap, Canvas and JPEG compression work on real pixels, which every
 * colour check here needs; the Config installs both shadows for each test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {CaptureFlowTest.JpegCamera.class, CaptureFlowTest.PhotoDecoder.class})
public class CaptureFlowTest {

    /** The robolectric camera, handing the test's JPEG to the picture callback. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Static, so the shadow created for the activity's camera sees what a test stored before
         * clicking shoot; it carries over between tests, so each test that shoots sets it first.
         */
        static byte[] jpeg;

        /**
         * Calls the JPEG callback at once, on the caller's thread, with the stored bytes and a
         * null Camera; the shutter and raw callbacks are never called.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback jpegCallback) {
            jpegCallback.onPictureTaken(jpeg, null);
        }
    }

    /** Decodes the picked photo as a device does (robolectric's hands back a blank 100x100). */
    @Implements(MediaStore.Images.Media.class)
    public static class PhotoDecoder {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // Reading through the resolver decodes the file Uri that importPage sets, so
            // DetectActivity receives the real photo, for example 600x800, instead of a blank
            // bitmap.
            InputStream in = resolver.openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        }
    }

    /** The drawn page's corners, clockwise from the top-left, on a 600x800 photo. */
    static final int[] QUAD = {80, 90, 520, 70, 540, 720, 60, 740};

    // Set in setUp; the activities share their state through it.
    MyApplication app;

    @Before
    public void setUp() {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // The home screen sets the save path and the crop area.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Reports external storage as mounted to any code that checks
        // Environment.getExternalStorageState.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** A light page with a dark bar at its top-left and text lines, on a dark table. */
    static Bitmap page(boolean landscape) {
        // The same 600x800 frame QUAD is given on, so a portrait page has its corners at exactly
        // QUAD's values.
        Bitmap bitmap = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The table sums to 40+40+45 = 125, below dark()'s 300, while the page colour below sums
        // to 710.
        canvas.drawColor(Color.rgb(40, 40, 45));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(240, 240, 230));
        Path path = new Path();
        // Outlines the quadrilateral through the four QUAD points in order, closing back to the
        // first.
        path.moveTo(QUAD[0], QUAD[1]);
        for (int i = 2; i < 8; i += 2) {
            path.lineTo(QUAD[i], QUAD[i + 1]);
        }
        path.close();
        canvas.drawPath(path, paint);
        paint.setColor(Color.rgb(20, 20, 20));
        // The bar spans x 150 to 300 and y 160 to 210, which is 0.25 to 0.5 of the width and 0.2
        // to about 0.26 of the height of the upright page.
        canvas.drawRect(150, 160, 300, 210, paint);
        // Ten text lines at y 320, 350 and so on up to 590, each 8 pixels tall and 300 wide.
        for (int y = 320; y < 620; y += 30) {
            canvas.drawRect(150, y, 450, y + 8, paint);
        }
        if (!landscape) {
            return bitmap;
        }
        // As a camera sensor delivers a portrait page: turned a quarter anticlockwise.
        Matrix m = new Matrix();
        // A negative angle in Matrix turns anticlockwise.
        m.postRotate(-90);
        // With the matrix, the 600x800 source comes out 800 wide and 600 tall; true turns on
        // filtering.
        return Bitmap.createBitmap(bitmap, 0, 0, 600, 800, m, true);
    }

    // Idling after the click lets handlers and messages the click posted run before the caller
    // asserts.
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the oldest started Intent off the queue; passing that same Intent to the new
        // activity gives it the extras the previous screen set.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    // x and y are fractions of the bitmap's size, for example x 0.3 on a 480-wide bitmap reads
    // column 144; a pixel counts as dark when R+G+B is under 300, so the table (125) and ink (60)
    // are dark and the page (710) is not.
    static boolean dark(Bitmap b, float x, float y) {
        int c = b.getPixel((int) (x * b.getWidth()), (int) (y * b.getHeight()));
        return Color.red(c) + Color.green(c) + Color.blue(c) < 300;
    }

    /** Imports the photo as MainActivity does and waits for DetectActivity's crop view. */
    DetectActivity importPage(Bitmap photo) throws Exception {
        // Written into the files dir under a fixed name, so each call replaces the previous
        // import.
        File file = new File(app.getFilesDir(), "import.jpg");
        writeJpeg(file, photo);
        app.setPhotoUri(Uri.fromFile(file));
        // Marks the photo as not from the camera, the flag a shot later sets, as isPhotoFromCamera
        // shows.
        app.setPhotoFrom(false);
        final DetectActivity detect = Robolectric.buildActivity(DetectActivity.class).setup().get();
        final ViewGroup layout = (ViewGroup) detect.findViewById(R.id.detect_image_layout);
        // The crop view is added to the layout only after the activity has processed the photo, so
        // waitFor polls the child count while idling.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return layout.getChildCount() > 0;
            }
        });
        return detect;
    }

    static Bitmap shown(Activity activity, int id) {
        // The ImageView must hold a BitmapDrawable for this cast to succeed.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    @Test
    public void importedPageIsFoundStraightenedAndSaved() throws Exception {
        DetectActivity detect = importPage(page(false));
        shot(detect.getWindow().getDecorView(), "detect");
        // The crop view shows the drawn corners, at the scale of the shown bitmap.
        float scale = (float) MyCamera.getMyCamera().getSavebitmap().getWidth() / 600;
        CropImageView3 crop = (CropImageView3) ((ViewGroup) detect.findViewById(
                R.id.detect_image_layout)).getChildAt(0);
        // A MeasureSpec of 0 is UNSPECIFIED, so the view reports the size it wants; shownScale
        // turns photo pixels into view pixels.
        crop.measure(0, 0);
        float shownScale = crop.getMeasuredWidth() / 600f;
        int[] points = crop.getPoint();
        for (int i = 0; i < 8; i++) {
            // Each detected corner must lie within 12 photo pixels, scaled to the view, of the
            // drawn one.
            assertEquals("corner value " + i, QUAD[i] * shownScale, points[i], 12 * shownScale);
        }
        // Full frame and back to the found corners; the A5 page size then names the saved file.
        int w = crop.getMeasuredWidth();
        int h = crop.getMeasuredHeight();
        // The first tap sets the corners to the whole view, clockwise from the top-left; the
        // second restores the detected corners, which shows the toggle keeps them.
        click(detect, R.id.detect_full);
        assertArrayEquals(new int[]{0, 0, w, 0, w, h, 0, h}, crop.getPoint());
        click(detect, R.id.detect_full);
        assertArrayEquals(points, crop.getPoint());
        // The page-size list opens in a dialog; position 4 is the entry the text then shows as A5.
        click(detect, R.id.detect_sizeText);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.pagesize_list))
                .performItemClick(null, 4, 4);
        assertEquals("A5", ((TextView) detect.findViewById(R.id.detect_sizeText)).getText().toString());

        click(detect, R.id.detect_save);
        ProcessActivity process = next(detect, ProcessActivity.class);
        shot(process.getWindow().getDecorView(), "process");
        Bitmap straight = shown(process, R.id.process_image);
        // 480 and 650 are the longer of each pair of opposite QUAD edges: the bottom edge is about
        // 480 long, the left and right edges about 650.
        assertEquals(480 * scale, straight.getWidth(), 20 * scale);
        assertEquals(650 * scale, straight.getHeight(), 20 * scale);
        // The light page fills it, upright: the bar at its top-left, no mark mirrored.
        for (float[] p : new float[][]{{0.05f, 0.05f}, {0.95f, 0.05f}, {0.95f, 0.95f},
                {0.05f, 0.95f}, {0.75f, 0.16f}, {0.3f, 0.9f}}) {
            assertTrue("light at " + p[0] + "," + p[1], !dark(straight, p[0], p[1]));
        }
        // Taking the page's top-left near (70, 80), the bar spans about (150-70)/480 = 0.17 to
        // 0.48 across and (160-80)/650 = 0.12 to 0.2 down, so (0.3, 0.16) is inside it.
        assertTrue(dark(straight, 0.3f, 0.16f));

        click(process, R.id.process_next);
        SavePhotoActivity save = next(process, SavePhotoActivity.class);
        // Name rules: an empty or a taken name is refused; ":" is rewritten on disk, shown as typed.
        new File(app.getSavePath() + "Taken").mkdirs();
        EditText name = (EditText) save.findViewById(R.id.save_photo_text5);
        // A single space counts as an empty name.
        String[][] refusals = {{" ", save.getString(R.string.filenameisrequired)},
                {"Taken", save.getString(R.string.filealreadyexists)}};
        for (String[] refusal : refusals) {
            name.setText(refusal[0]);
            click(save, R.id.save_photo_save);
            assertEquals(refusal[1], ShadowToast.getTextOfLatestToast());
            // A tap gives the field focus again, to type another name.
            touch(name, MotionEvent.ACTION_DOWN, 5, 5);
            touch(name, MotionEvent.ACTION_UP, 5, 5);
            assertTrue(name.isFocused());
        }
        // The ":" shows as "-" in the folder name checked below, while folder_name keeps the text
        // as typed.
        name.setText("Tax:2024");
        click(save, R.id.save_photo_save);
        final SavePhotoActivity s = save;
        // Saving completes after the click returns, so the test polls for the started activity;
        // peek leaves it queued for the check below.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(s).peekNextStartedActivity() != null;
            }
        });
        assertEquals(EditPhotoActivity.class.getName(),
                shadowOf(save).getNextStartedActivity().getComponent().getClassName());
        // folder_path and folder_name in these preferences record the document just saved.
        String folder = app.getSharedPreferences("EasyScanPro", Context.MODE_PRIVATE)
                .getString("folder_path", "");
        assertTrue(folder, folder.matches(".*/Documents/Tax-2024-\\d{14}"));
        assertEquals("Tax:2024", app.getSharedPreferences("EasyScanPro", Context.MODE_PRIVATE)
                .getString("folder_name", ""));
        String[] saved = new File(folder).list();
        assertEquals(1, saved.length);
        // The page file is 14 digits, then 4, the position of the A5 entry picked above, then 000,
        // the first page's index.
        assertTrue(saved[0], saved[0].matches("\\d{14}4000\\.jpg"));
    }

    @Test
    public void saveThatCannotBeWrittenStaysOnTheSaveScreen() throws Exception {
        DetectActivity detect = importPage(page(false));
        click(detect, R.id.detect_save);
        ProcessActivity process = next(detect, ProcessActivity.class);
        click(process, R.id.process_next);
        final SavePhotoActivity save = next(process, SavePhotoActivity.class);
        // A name too long for a folder: the page can't be written.
        EditText name = (EditText) save.findViewById(R.id.save_photo_text5);
        // 300 characters is longer than the 255-byte file name limit of common Linux file systems,
        // so creating the folder fails.
        name.setText("n".repeat(300));
        click(save, R.id.save_photo_save);
        waitFor(() -> save.getString(R.string.savefailed).equals(ShadowToast.getTextOfLatestToast()));
        // Peek does not consume, so a null here means no next screen was started.
        assertNull(shadowOf(save).peekNextStartedActivity());
        // "files" counts saved documents; the failed save leaves it at 0 and the save below raises
        // it to 1.
        assertEquals(0, app.getSharedPreferences("EasyScanPro", Context.MODE_PRIVATE).getInt("files", 0));
        // The user types another name, which saves.
        touch(name, MotionEvent.ACTION_DOWN, 5, 5);
        touch(name, MotionEvent.ACTION_UP, 5, 5);
        assertTrue(name.isFocused());
        name.setText("Short");
        click(save, R.id.save_photo_save);
        // Lambdas stand in for the Callable here; the Callable interface still declares its own
        // call().
        waitFor(() -> shadowOf(save).peekNextStartedActivity() != null);
        assertEquals(1, app.getSharedPreferences("EasyScanPro", Context.MODE_PRIVATE).getInt("files", 0));
    }

    @Test
    public void tallImportShowsWholeAboveTheBarWithItsHandlesOnScreen() throws Exception {
        // The turned page is 800x600, stretched to 1280x800; the check below is that it still fits
        // above the bar.
        DetectActivity detect = importPage(Bitmap.createScaledBitmap(page(true), 1280, 800, true));
        shot(detect.getWindow().getDecorView(), "detect_tall");
        CropImageView3 crop = (CropImageView3) ((ViewGroup) detect.findViewById(
                R.id.detect_image_layout)).getChildAt(0);
        int[] at = new int[2];
        crop.getLocationInWindow(at);
        int[] bar = new int[2];
        detect.findViewById(R.id.detect_bar).getLocationInWindow(bar);
        // In window coordinates, the crop view starts at or below the window top and ends at or
        // above the bar's top edge.
        assertTrue(at[1] >= 0 && at[1] + crop.getHeight() <= bar[1]);
        // Horizontally it stays between the window's left edge and the bar's right edge.
        assertTrue(at[0] >= 0 && at[0] + crop.getWidth() <= bar[0] + detect.findViewById(R.id.detect_bar).getWidth());
        // Full frame: the handles sit on the view's corners, and the top-left one can be dragged.
        click(detect, R.id.detect_full);
        View window = detect.getWindow().getDecorView();
        // Window coordinates 2 pixels inside the crop view's top-left corner reach its top-left
        // handle.
        touch(window, MotionEvent.ACTION_DOWN, at[0] + 2, at[1] + 2);
        touch(window, MotionEvent.ACTION_MOVE, at[0] + 30, at[1] + 40);
        touch(window, MotionEvent.ACTION_UP, at[0] + 30, at[1] + 40);
        // The corner lands on the finger's view position, (30, 40), rather than being offset by
        // the 2-pixel grab point; the other three corners stay put.
        assertArrayEquals(new int[]{30, 40, crop.getWidth(), 0, crop.getWidth(), crop.getHeight(),
                0, crop.getHeight()}, crop.getPoint());
    }

    @Test
    public void rotateTapTurnsTheProcessedPage() throws Exception {
        DetectActivity detect = importPage(page(false));
        // One rotate tap turns the crop view by 90 degrees.
        click(detect, R.id.detect_rotate);
        shot(detect.getWindow().getDecorView(), "detect_rotated");
        assertEquals(90f, ((ViewGroup) detect.findViewById(R.id.detect_image_layout))
                .getChildAt(0).getRotation(), 0f);
        click(detect, R.id.detect_save);
        // The turn is recorded on the application when the save is tapped.
        assertEquals(90, app.getDegree());
        ProcessActivity process = next(detect, ProcessActivity.class);
        shot(process.getWindow().getDecorView(), "process_rotated");
        Bitmap turned = shown(process, R.id.process_image);
        // The straightened page, about 480x650, is wider than tall once turned.
        assertTrue(turned.getWidth() > turned.getHeight());
        // Turned clockwise: the page's top-left bar is now at the top right.
        assertTrue(dark(turned, 0.83f, 0.3f));
    }

    /** The camera screen with its preview surface created. */
    ActivityController<CameraPreviewActivity> camera() {
        // Builds the camera screen through setup, then calls surfaceCreated on each registered
        // holder callback by hand, as a device would when the surface appears; the preview test
        // asserts isPreviewing after this.
        ActivityController<CameraPreviewActivity> controller =
                Robolectric.buildActivity(CameraPreviewActivity.class).setup();
        CameraPreviewActivity activity = controller.get();
        SurfaceView surface = (SurfaceView) activity.findViewById(R.id.camera_surface);
        ShadowSurfaceView.FakeSurfaceHolder holder =
                ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(surface))
                        .getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return controller;
    }

    // Set by addAccelerometer, which hold needs to have run first.
    ShadowSensorManager shadowSensors;
    Sensor accelerometer;

    /** Adds an accelerometer for the camera screen to listen to. */
    void addAccelerometer() {
        // Both tests here call this before camera(), so the sensor is registered when the screen
        // looks for one.
        shadowSensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowSensors.addSensor(accelerometer);
    }

    /** The phone held with gravity along x, y, z of its axes. */
    void hold(float... gravity) {
        // Sends one accelerometer reading to every registered listener, then idles so the
        // resulting update runs.
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(gravity).build());
        idle();
    }

    @Test
    public void previewFocusesWhereTappedAndTracksTheRotationInDegrees() throws Exception {
        addAccelerometer();
        ActivityController<CameraPreviewActivity> controller = camera();
        CameraPreviewActivity activity = controller.get();
        // Read from the activity's camera field once the preview has started.
        ShadowCamera shadowCamera = shadowOf(activity.camera);
        assertTrue(shadowCamera.isPreviewing());

        // A tap at (100, 150) on the preview surface.
        activity.findViewById(R.id.camera_surface).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 150, 0));
        assertTrue(shadowCamera.hasRequestedAutoFocus());
        // false reports the autofocus as failed, so the marker is drawn in its rejected colour.
        shadowCamera.invokeAutoFocusCallback(false, activity.camera);
        // The rejected (red) marker is drawn around the tap.
        Bitmap marker = Bitmap.createBitmap(activity.focusView.getWidth(),
                activity.focusView.getHeight(), Bitmap.Config.ARGB_8888);
        activity.focusView.draw(new Canvas(marker));
        // Counts strongly red pixels (red over 180, green under 120) in the 80x80 square centred
        // on the tap, x 60 to 139 and y 110 to 189.
        int red = 0;
        for (int x = 60; x < 140; x++) {
            for (int y = 110; y < 190; y++) {
                int c = marker.getPixel(x, y);
                red += Color.red(c) > 180 && Color.green(c) < 120 ? 1 : 0;
            }
        }
        assertTrue("red marker pixels " + red, red > 100);
        shot(activity.getWindow().getDecorView(), "camera");

        // The clockwise turn that brings the landscape frame upright: upright, top to the left,
        // lying flat (unchanged), upside down, top to the right.
        float[][] readings = {{0, 9.8f, 0}, {9.8f, 0, 0}, {0, 0.5f, 9.8f}, {0, -9.8f, 0},
                {-9.8f, 0.5f, 0}};
        // The flat reading expects 0 because it keeps the previous value, 0 from the reading
        // before it, so the order of readings matters.
        int[] degrees = {90, 0, 0, 270, 180};
        for (int i = 0; i < readings.length; i++) {
            hold(readings[i]);
            assertEquals("reading " + i, degrees[i], app.getOrientation());
        }
        // Pausing must unregister every sensor listener and release the camera.
        controller.pause();
        assertTrue(shadowSensors.getListeners().isEmpty());
        assertTrue(shadowCamera.isReleased());
    }

    @Test
    public void shotGoesUprightToDetectActivityAndBatchShotsToPictureList() throws Exception {
        // A landscape 800x600 JPEG, as a sensor delivers a portrait page.
        JpegCamera.jpeg = jpeg(page(true));
        addAccelerometer();
        final CameraPreviewActivity activity = camera().get();
        // Held upright gives orientation 90, which the shot is turned by.
        hold(0, 9.8f, 0);
        click(activity, R.id.camera_shoot);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        assertEquals(DetectActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Bitmap photo = MyCamera.getMyCamera().getSavebitmap();
        // The 800x600 shot turned a quarter clockwise comes out 600x800, upright, matching QUAD's
        // frame.
        assertEquals(600, photo.getWidth());
        assertEquals(800, photo.getHeight());
        assertTrue(app.isPhotoFromCamera());
        // The corners on the 250-wide copy of the upright photo.
        int[] data = app.getNewData();
        for (int i = 0; i < 8; i++) {
            // Corners scale by 250/600: QUAD[0] = 80 becomes about 33.3, allowed to be off by 6.
            assertEquals("corner value " + i, QUAD[i] * 250f / 600, data[i], 6);
        }

        // In batch mode a shot adds its path to getPicturePath instead of opening DetectActivity.
        click(activity, R.id.camera_batch);
        for (int shot = 1; shot <= 2; shot++) {
            click(activity, R.id.camera_shoot);
            // The anonymous Callable can only read a final or effectively final local, so the loop
            // counter is copied.
            final int count = shot;
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return app.getPicturePath().size() == count;
                }
            });
        }
        click(activity, R.id.camera_done);
        PictureListActivity list = next(activity, PictureListActivity.class);
        assertTrue(app.isBatch());
        assertEquals(2, app.getPicturePath().size());
        for (String path : app.getPicturePath()) {
            // Each saved shot's file must be exactly as long as the JPEG the camera handed over.
            assertTrue(path, path.startsWith(app.getFilesDir() + "/MyEasyScan_PDF/picture/")
                    && new File(path).length() == JpegCamera.jpeg.length);
        }
        // Shot held upright: upright in the grid and in review, the bar at the page's top-left.
        final String key = "grid" + app.getPicturePath().get(1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return app.getBitmapFromMemCache(key) != null;
            }
        });
        ((ViewGroup) list.findViewById(R.id.drag_grid)).getChildAt(1)
                .findViewById(R.id.listphoto_photo).performClick();
        idle();
        shot(list.getWindow().getDecorView(), "batch_review");
        for (Bitmap b : new Bitmap[]{app.getBitmapFromMemCache(key).getBitmap(),
                app.getBitmapFromMemCache(app.getPicturePath().get(1)).getBitmap()}) {
            assertTrue(b.getHeight() > b.getWidth());
            // On the upright 600x800 page the bar spans 0.25 to 0.5 across and 0.2 to 0.26 down,
            // so (0.37, 0.23) is inside it; height over width shows the page is not turned.
            assertTrue(dark(b, 0.37f, 0.23f));
        }
        // Swiped back to the first shot: once the pager settles, it shows larger than its
        // thumbnail, upright.
        final ViewPager pager = (ViewPager) list.findViewById(R.id.drag_viewpagger);
        // Advancing the clock 100 ms lets the pager settle before the fake drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        pager.beginFakeDrag();
        // Dragging right by half the pager's width goes back to the first page.
        pager.fakeDragBy(pager.getWidth() / 2f);
        pager.endFakeDrag();
        final String first = app.getPicturePath().get(0);
        // The first shot's cached width is the baseline; the shown image has loaded at full size
        // once it is wider.
        final int thumbnail = app.getBitmapFromMemCache(first).getBitmap().getWidth();
        final ImageView[] shown = new ImageView[1];
        waitFor(() -> {
            // The frames a device would draw move the pager's scroll on.
            pager.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The pager's children are matched by their Photo_item tag to find the page showing
            // the first shot.
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (((Photo_item) pager.getChildAt(i).getTag()).getPath().equals(first)) {
                    shown[0] = (ImageView) pager.getChildAt(i).findViewById(R.id.photo);
                }
            }
            return ((BitmapDrawable) shown[0].getDrawable()).getBitmap().getWidth() > thumbnail;
        });
        Bitmap full = ((BitmapDrawable) shown[0].getDrawable()).getBitmap();
        assertTrue(full.getHeight() > full.getWidth());
        // The full image is upright too, with the bar at the same place.
        assertTrue(dark(full, 0.37f, 0.23f));
    }
}
