/*
 * Robolectric tests drive MainActivity through its real views, its preference file and the
 * activities Robolectric records as started. Each test first seeds state: it writes document
 * directories of solid-colour JPEG pages with makeDoc, whose modification times set the display
 * order, or it stores preference values before the activity is built. Then settle waits for
 * thumbnails to decode and re-lays out the grid or list, and helpers replay taps, long presses,
 * back presses and dialog choices. The purchase test also starts a local HTTP server from
 * CheckServer and polls the last query it received.
 */
package com.cymero.activities.mainActivity;

import static com.cymero.TestUtils.shot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.cymero.R;
import com.cymero.TestUtils;
import com.cymero.activities.cameraPreviewActivity.CameraPreviewActivity;
import com.cymero.activities.cameraPreviewActivity.MyApplication;
import com.cymero.activities.detectActivity.DetectActivity;
import com.cymero.activities.editPhotoActivity.EditPhotoActivity;
import com.cymero.adpter.GridAdapter;
import com.cymero.db.MyDbHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import checkserver.CheckServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * The application context, fetched again in every setUp; the tests cast it to MyApplication to
     * read the save path and the picked photo.
     */
    private Context context;
    /**
     * The documents root the activity lists, which the activity creates on startup and which tests
     * fill with makeDoc before building the activity.
     */
    private File docs;
    /**
     * The "EasyScanPro" preference file the activity reads at startup, so values written before
     * buildActivity are seen by it.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        MyDbHelper.helper = null; // a process singleton: open this test's database
        context = RuntimeEnvironment.getApplication();
        docs = new File(context.getFilesDir(), "MyEasyScan/Documents");
        prefs = context.getSharedPreferences("EasyScanPro", Context.MODE_PRIVATE);
    }

    @Test
    public void startsAndShowsHome() throws Exception {
        assertTrue(context instanceof MyApplication);
        // The package's launcher intent must resolve to MainActivity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage("com.cymero");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(context.getFilesDir() + "/MyEasyScan/Documents/", ((MyApplication) context).getSavePath());
        assertTrue(docs.isDirectory());
        // Startup stores a positive photo width and height and a non-zero time, which the rate
        // dialog test later expects to be overwritten.
        assertTrue(prefs.getFloat("photoswidth", 0) > 0 && prefs.getFloat("photosheight", 0) > 0);
        assertTrue(prefs.getLong("time", 0) > 0);
        shot(activity.getWindow().getDecorView(), "main");
    }

    @Test
    public void listsDocumentsAndFolderNewestFirst() throws Exception {
        docs.mkdirs();
        makeDoc(docs, "Older", 1000000000000L, Color.RED, Color.BLUE);
        makeDoc(docs, "Newer", 1300000000000L, Color.GREEN);
        File folder = new File(docs, "Box");
        makeDoc(folder, "Inside", 1200000000000L, Color.BLUE);
        // Set after makeDoc, because creating Inside changes Box's time; 1100000000000 puts Box
        // between Newer (1300000000000) and Older (1000000000000), not at Inside's 1200000000000.
        folder.setLastModified(1100000000000L);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AdapterView<?> grid = settle(activity, R.id.main_grid);
        // Rows without griditem_folder are folder rows, so their name is read from
        // griditem3_folder.
        assertEquals("Newer Box Older", names(grid, R.id.griditem_folder, R.id.griditem3_folder));
        // Child 1 is Box, which holds one document.
        assertEquals("1 doc", text(grid.getChildAt(1), R.id.griditem3_text));
        // Child 2 is Older, whose two colours gave it two page files.
        assertEquals("2 pages", text(grid.getChildAt(2), R.id.griditem_num));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(1000000000000L)), text(grid.getChildAt(2), R.id.griditem_time));
        // The thumbnail is the first page by number (red 000), though written after the blue 001.
        int pixel = ((BitmapDrawable) ((ImageView) grid.getChildAt(2).findViewById(R.id.griditem_image))
                .getDrawable()).getBitmap().getPixel(10, 10);
        assertTrue(Color.red(pixel) > 200 && Color.blue(pixel) < 80);
        shot(activity.getWindow().getDecorView(), "grid");

        // The switch swaps the grid for the list, which shows the same rows in the same order.
        activity.findViewById(R.id.main_switch).performClick();
        AdapterView<?> list = settle(activity, R.id.main_list);
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals("Newer Box Older", names(list, R.id.listitem_name, R.id.listitem_name));
        assertEquals("1 doc", text(list.getChildAt(1), R.id.listitem_other));
        shot(activity.getWindow().getDecorView(), "list");

        // Tapping a document row stores its path and name for the editor and starts
        // EditPhotoActivity.
        tap(list, 2);
        assertEquals(new File(docs, "Older").getPath(), prefs.getString("folder_path", null));
        assertEquals("Older", prefs.getString("folder_name", null));
        assertEquals(EditPhotoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Tapping a folder row opens it in place; passing 0 as the folder id makes names fail on
        // any folder row, so every row inside must be a document.
        tap(list, 1);
        assertEquals("Inside", names(settle(activity, R.id.main_list), R.id.listitem_name, 0));
        // The first back leaves the folder, and only the second, at the top level, finishes the
        // activity.
        back(activity);
        assertEquals("Newer Box Older", names(settle(activity, R.id.main_list), R.id.listitem_name, 0));
        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void importHandsThePickedImageToDetect() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Import asks for any image through ACTION_GET_CONTENT for a result.
        activity.findViewById(R.id.main_import).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        Uri uri = Uri.parse("content://media/external/images/media/7");
        // Returning RESULT_OK with a Uri stores it in the application, marks it as not from the
        // camera and starts DetectActivity.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        MyApplication app = (MyApplication) context;
        assertEquals(uri, app.getPhotoUri());
        assertFalse(app.isPhotoFromCamera());
        assertEquals(DetectActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void freeLimitOffersProAndOnlyTheCheckServerCouldGrantIt() throws Exception {
        // With 9 stored files the camera still opens; at 10 nothing starts and the pro dialog
        // appears instead.
        prefs.edit().putInt("files", 9).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.main_camera).performClick();
        assertEquals(CameraPreviewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        prefs.edit().putInt("files", 10).commit();
        activity.findViewById(R.id.main_camera).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        buyInApp();
        assertEquals(BillingClient.STAND_IN_PRICE, prefs.getString("price", null)); // the flow ran
        assertFalse(prefs.getBoolean("isPro", false));

        // The server listens on port 3001 until the finally block stops it.
        HttpServer server = CheckServer.start(3001);
        try {
            CheckServer.lastQuery = null;
            // The queued purchase makes the billing flow return product easy_scanner_pro with
            // token tok123.
            BillingClient.queuePurchaseForTest("easy_scanner_pro", "tok123");
            // At the limit, import shows the same pro dialog as the camera.
            activity.findViewById(R.id.main_import).performClick();
            buyInApp();
            // Polls for up to 5 seconds (100 rounds of 50 ms) until the server has recorded a
            // query.
            for (int i = 0; i < 100 && CheckServer.lastQuery == null; i++) {
                Thread.sleep(50);
            }
            assertTrue(CheckServer.lastQuery, CheckServer.lastQuery.contains(
                    "package_name=com.cymero&product_id=easy_scanner_pro&token_purchase=tok123"));
            for (int i = 0; i < 10; i++) { // the refusal reaches IAPBuy's listener
                Thread.sleep(50);
                idle(1);
            }
            // isPro is still false after the server's answer has been delivered.
            assertFalse(prefs.getBoolean("isPro", false));
        } finally {
            // Stopping the server and clearing the queue keeps both out of later tests.
            server.stop(0);
            BillingClient.clearQueuedPurchasesForTest();
        }
    }

    @Test
    public void rateDialogShowsOnceWhenCanrateIsSet() {
        // canrate set and an old time of 5 make the rate dialog show at startup.
        prefs.edit().putBoolean("canrate", true).putLong("time", 5L).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.newpluscancel));
        // Showing the dialog clears canrate, counts one showing in ratetime and refreshes time.
        assertFalse(prefs.getBoolean("canrate", true));
        assertEquals(1, prefs.getInt("ratetime", 0));
        assertTrue(prefs.getLong("time", 0) > 5L);

        dialog.dismiss();
        // With canrate cleared, a pause and resume must not show the dialog again, and ratetime
        // stays at 1.
        controller.pause().resume();
        idle(1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, prefs.getInt("ratetime", 0));
    }

    @Test
    public void movesDocumentsIntoANewFolderAndOut() throws Exception {
        docs.mkdirs();
        makeDoc(docs, "A", 1000000000000L, Color.RED);
        makeDoc(docs, "B", 1100000000000L, Color.GREEN);
        makeDoc(docs, "C", 1200000000000L, Color.BLUE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Newest first, the positions are 0 = C, 1 = B and 2 = A.
        AdapterView<?> grid = settle(activity, R.id.main_grid);
        GridAdapter adapter = (GridAdapter) grid.getAdapter();

        // Long press selects; back leaves select mode.
        longPress(grid, 2);
        assertTrue(adapter.isSelect);
        back(activity);
        assertFalse(adapter.isSelect);
        assertFalse(activity.isFinishing());

        // Selects B, adds A, then taps C on and off, leaving A and B selected.
        longPress(grid, 1);
        tap(grid, 2);
        tap(grid, 0);
        tap(grid, 0); // toggles C off again
        settle(activity, R.id.main_grid);
        shot(activity.getWindow().getDecorView(), "select");
        // "New folder" is the last row of the move dialog and opens the dialog that asks for a
        // name.
        AlertDialog names = moveTo(activity, "New folder");
        EditText edit = (EditText) names.findViewById(R.id.folder_name_edit);
        // A name of only spaces is refused with a toast.
        ok(names, "  ");
        assertEquals(context.getString(R.string.filenameisrequired), ShadowToast.getTextOfLatestToast());
        // A name equal to an existing entry, C, is refused and the dialog stays open.
        ok(names, "C");
        assertEquals(context.getString(R.string.filealreadyexists), ShadowToast.getTextOfLatestToast());
        assertTrue(names.isShowing());
        edit.setText("Work:2024");
        names.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(names.isShowing());

        String[] made = docs.list();
        Arrays.sort(made);
        assertEquals("C", made[0]);
        // On disk the colon becomes a dash and 14 digits are appended, while the grid shows the
        // typed name.
        assertTrue(made[1], made[1].matches("Work-2024-\\d{14}"));
        assertTrue(new File(docs, made[1] + "/A").isDirectory() && new File(docs, made[1] + "/B").isDirectory());
        grid = settle(activity, R.id.main_grid);
        assertEquals("Work:2024 C", names(grid, R.id.griditem_folder, R.id.griditem3_folder));
        // The new folder is listed first and counts its two documents.
        assertEquals("2 docs", text(grid.getChildAt(0), R.id.griditem3_text));
        shot(activity.getWindow().getDecorView(), "folder");

        // Opening the folder shows its typed name as the title and lists B (1100000000000) before
        // A (1000000000000).
        tap(grid, 0);
        grid = settle(activity, R.id.main_grid);
        assertEquals("Work:2024", text(activity.getWindow().getDecorView(), R.id.main_title));
        assertEquals("B A", names(grid, R.id.griditem_folder, 0));
        // Selects A inside the folder, where the last move row is "Move out".
        longPress(grid, 1);
        moveTo(activity, "Move out");
        assertEquals("B", names(settle(activity, R.id.main_grid), R.id.griditem_folder, 0));
        back(activity);
        // A is back at the top level, after C (1200000000000), and the folder now counts one
        // document.
        assertEquals("Work:2024 C A", names(settle(activity, R.id.main_grid), R.id.griditem_folder, R.id.griditem3_folder));
        assertEquals("1 doc", text(((AdapterView<?>) activity.findViewById(R.id.main_grid)).getChildAt(0), R.id.griditem3_text));
    }

    /** Opens the move dialog and picks the row named row; returns the dialog shown next, if any. */
    private AlertDialog moveTo(MainActivity activity, String row) throws Exception {
        activity.findViewById(R.id.main_move).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView rows = dialog.getListView();
        // Idling lets the dialog's list lay out its rows before getChildAt reads them.
        idle(1);
        // The option under test is always the last row.
        int last = rows.getAdapter().getCount() - 1;
        assertEquals(row, text(rows.getChildAt(last), R.id.group_item2_text));
        assertEquals(View.VISIBLE, rows.getChildAt(last).findViewById(R.id.group_item2_image2).getVisibility());
        shot(dialog.getWindow().getDecorView(), row.replace(' ', '_'));
        // Position is passed as the row id too.
        rows.performItemClick(rows.getChildAt(last), last, last);
        idle(1);
        // If the row opened no new dialog, this is the move dialog itself.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void ok(AlertDialog dialog, String name) {
        ((EditText) dialog.findViewById(R.id.folder_name_edit)).setText(name);
        // When the name is refused, the dialog stays open so the caller can try again.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private void buyInApp() {
        // Lets the pro dialog, posted after the click, appear.
        idle(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.newgooglepro_iap_image).performClick();
        // Five rounds of idling cover these three posted steps.
        idle(5); // connection, product query, purchase flow: each posted to the main looper
    }

    private static void tap(AdapterView<?> view, int position) {
        // The position doubles as the row id.
        view.performItemClick(view.getChildAt(position), position, position);
    }

    private static void longPress(AdapterView<?> view, int position) {
        // Calls the listener directly, so no long-press timing is needed.
        view.getOnItemLongClickListener().onItemLongClick(view, view.getChildAt(position), position, position);
    }

    private static void back(Activity activity) {
        // Calls onKeyDown directly rather than dispatching the event through the window.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static void idle(int rounds) {
        for (int i = 0; i < rounds; i++) {
            // Each call runs one round of TestUtils.idle.
            TestUtils.idle();
        }
    }

    /** Lets thumbnails decode, then lays the view out again from the cache. */
    private static AdapterView<?> settle(Activity activity, int id) throws InterruptedException {
        // Twenty rounds of idling and 30 ms sleeps, about 600 ms, let background decoding finish
        // and post its results.
        for (int i = 0; i < 20; i++) {
            idle(1);
            Thread.sleep(30);
        }
        AdapterView<?> view = (AdapterView<?>) activity.findViewById(id);
        // A fresh layout rebinds the rows so they pick up the decoded thumbnails.
        view.requestLayout();
        idle(1);
        return view;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The names shown on the rows, documents' by docId and folders' by folderId, in order. */
    private static String names(AdapterView<?> view, int docId, int folderId) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < view.getChildCount(); i++) {
            View row = view.getChildAt(i);
            // No view has id 0, so a folderId of 0 makes any row without docId fail.
            names.add(text(row, row.findViewById(docId) != null ? docId : folderId));
        }
        return String.join(" ", names);
    }

    /** A document folder with a small JPEG page per colour, named <14 digits><sizeId><NNN>.jpg. */
    private static void makeDoc(File parent, String name, long time, int... colors) throws Exception {
        File dir = new File(parent, name);
        dir.mkdirs();
        // Writing from the highest index down creates page 000 last, so a thumbnail picked by
        // write order would not be the first page.
        for (int i = colors.length - 1; i >= 0; i--) {
            // A fixed 14-digit prefix, size id 1 and a three-digit page index, so the names sort
            // by page.
            File file = new File(dir, String.format("20240101120000%d%03d.jpg", 1, i));
            TestUtils.solidJpeg(file, 30, 40, colors[i]);
            file.setLastModified(time);
        }
        // Set last, because writing the pages changes the directory's time.
        dir.setLastModified(time);
    }
}
