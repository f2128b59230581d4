/*
 * Tests the document editor and the screens around it: EditPhotoActivity's page strip,
 * ListPhotosActivity opened for a result, the share popup, and the batch flow from
 * PictureListActivity. Most tests write solid-colour JPEG pages into a folder under savePath and
 * point the "EasyScanPro" folder_path and folder_name preferences at it, so the editor opens that
 * document. Order is checked by colour letters, from strip rows, grid cells or files sorted by
 * name, so "rgb" means red, green, blue in that order. Results between activities are delivered by
 * hand with receiveResult, using the codes ListPhotosActivity set.
 */
package com.cymero.activities.editPhotoActivity;

import static com.cymero.TestUtils.idle;
import static com.cymero.TestUtils.shot;
import static com.cymero.TestUtils.touch;
import static com.cymero.TestUtils.waitFor;
import static com.cymero.TestUtils.writeJpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cymero.R;
import com.cymero.TestUtils;
import com.cymero.activities.cameraPreviewActivity.MyApplication;
import com.cymero.activities.listPhotoActivity.ListPhotosActivity;
import com.cymero.activities.pictureLListActivity.PictureListActivity;
import com.cymero.adpter.DragGridAdapter;
import com.cymero.db.MyDbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Native graphics gives real pixels to decode and sample for the colour checks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditPhotoActivityTest {
    private MyApplication app;
    private String savePath;

    @Before
    public void setUp() throws Exception {
        TestUtils.forgetFileProviderRoots(); // the share popup hands out FileProvider Uris
        // Clears the static database helper so one made for an earlier test's application is not
        // reused.
        MyDbHelper.helper = null;
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // The trailing slash lets savePath + name form the document folder's path.
        savePath = app.getFilesDir() + "/MyEasyScan/Documents/";
        app.setSavePath(savePath);
    }

    /** A saved document of solid pages <14 digits><sizeId><NNN>.jpg, set as the one to open. */
    private void makeDoc(String name, int... colors) throws Exception {
        File folder = new File(savePath + name);
        folder.mkdirs();
        for (int i = 0; i < colors.length; i++) {
            // For i = 1 this gives 20240102030405 followed by 0001.jpg: the 14 digits, size id 0,
            // then the three-digit index; pages are 60x80.
            TestUtils.solidJpeg(new File(folder, "20240102030405" + "0" + String.format("%03d", i) + ".jpg"),
                    60, 80, colors[i]);
        }
        // commit writes synchronously, so the activity reads these values when it starts.
        app.getSharedPreferences("EasyScanPro", Context.MODE_PRIVATE).edit()
                .putString("folder_path", folder.getPath()).putString("folder_name", name).commit();
    }

    private EditPhotoActivity open() {
        EditPhotoActivity a = Robolectric.buildActivity(EditPhotoActivity.class).setup().get();
        idle();
        return a;
    }

    /** 'r', 'g' or 'b': the strongest channel of a pixel. */
    private static char tone(int c) {
        int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
        // Ties fall through: equal red and green with no blue gives 'g'; pure colours give their
        // own letter despite small JPEG errors.
        return r > g && r > b ? 'r' : g > b ? 'g' : 'b';
    }

    private static char tone(String path) {
        Bitmap b = BitmapFactory.decodeFile(path);
        // Reads the pixel at the centre of the decoded file.
        return tone(b.getPixel(b.getWidth() / 2, b.getHeight() / 2));
    }

    /** The strip's rows from the top, by the colour of their thumbnails. */
    private static String strip(ListView list) {
        return thumbnails(list, R.id.photo_item_photo2);
    }

    /** The cells shown, in order, by the colour of their thumbnail image photoId. */
    private static String thumbnails(android.view.ViewGroup cells, int photoId) {
        StringBuilder s = new StringBuilder();
        // Only children currently laid out are read, in view order, each by its image's centre
        // pixel.
        for (int i = 0; i < cells.getChildCount(); i++) {
            ImageView photo = (ImageView) cells.getChildAt(i).findViewById(photoId);
            Bitmap b = ((BitmapDrawable) photo.getDrawable()).getBitmap();
            s.append(tone(b.getPixel(b.getWidth() / 2, b.getHeight() / 2)));
        }
        return s.toString();
    }

    /** The document's files in name order, by colour. */
    private static String files(String folder) {
        String[] names = new File(folder).list();
        // Sorting makes the order follow the three-digit page index at the end of each name.
        Arrays.sort(names);
        StringBuilder s = new StringBuilder();
        for (String n : names) {
            s.append(tone(folder + "/" + n));
        }
        return s.toString();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void stripSelectsDeletesAndReorders() throws Exception {
        makeDoc("Doc", Color.RED, Color.GREEN, Color.BLUE);
        String folder = savePath + "Doc";
        EditPhotoActivity a = open();
        ListView list = (ListView) a.findViewById(R.id.edit_list);
        assertEquals("Doc", text(a, R.id.edit_name));
        assertEquals("1/3", text(a, R.id.edit_page));
        assertEquals("rgb", strip(list));

        // Tapping the third row shows page 3 of 3, whose file is the blue one.
        list.getChildAt(2).findViewById(R.id.photo_item_rl).performClick();
        idle();
        assertEquals("3/3", text(a, R.id.edit_page));
        assertEquals('b', tone(a.getCurentPath()));

        // Handles on, delete the middle page: the page after it is shown.
        a.findViewById(R.id.edit_arrange).performClick();
        idle();
        shot(a.getWindow().getDecorView(), "editor");
        // Deleting row 1, the green page, asks for confirmation; the positive button confirms.
        list.getChildAt(1).findViewById(R.id.photo_item_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        idle();
        // Green's file is removed and the other two remain in their order.
        assertEquals("rb", files(folder));
        // Blue was shown as page 3; with one page before it gone, it is now 2 of 2.
        assertEquals("2/2", text(a, R.id.edit_page));
        assertEquals('b', tone(a.getCurentPath()));

        // Drag the first row by its move handle below the second: the files are renamed.
        View row = list.getChildAt(0);
        View move = row.findViewById(R.id.photo_item_move);
        int x = move.getLeft() + move.getWidth() / 2;
        // The press lands on the centre of row 0's move handle, given in the list's coordinates by
        // adding the row's top to the handle's top within the row.
        touch(list, MotionEvent.ACTION_DOWN, x, row.getTop() + move.getTop() + move.getHeight() / 2);
        View row2 = list.getChildAt(1);
        touch(list, MotionEvent.ACTION_MOVE, x, row2.getTop() + row2.getHeight() / 2);
        // Advancing the clock 500 ms lets any time-based drag steps run before the release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        touch(list, MotionEvent.ACTION_UP, x, row2.getTop() + row2.getHeight() / 2);
        idle();
        // The drop renames the files so blue sorts first and red now ends in 001, as the next
        // check shows.
        assertEquals("br", files(folder));
        assertEquals("br", strip(list));
        assertTrue(new File(folder, "20240102030405" + "0" + "001.jpg").exists());
        // A drag that a parent takes over (cancel) ends as a drop: the row shows again.
        row = list.getChildAt(0);
        touch(list, MotionEvent.ACTION_DOWN, x, row.getTop() + move.getTop() + move.getHeight() / 2);
        // Pressing a handle starts a drag and hides the row being dragged.
        assertEquals(View.INVISIBLE, list.getChildAt(0).getVisibility());
        touch(list, MotionEvent.ACTION_CANCEL, x, row.getTop() + move.getTop() + move.getHeight() / 2);
        // The cancel ends the drag like a drop in place: the row shows again and no file is
        // renamed.
        assertEquals(View.VISIBLE, list.getChildAt(0).getVisibility());
        assertEquals("br", files(folder));

        // The back key finishes the editor and marks the application as updated.
        a.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertTrue(a.isFinishing());
        assertTrue(app.isUpdate());
    }

    /** Opens ListPhotosActivity as the edit button asks; returns it with the request. */
    private ListPhotosActivity edit(EditPhotoActivity a, ShadowActivity.IntentForResult[] request) {
        a.findViewById(R.id.edit_edit).performClick();
        // request is an out parameter: its first slot receives the started-for-result Intent,
        // which the caller later passes to receiveResult.
        request[0] = shadowOf(a).getNextStartedActivityForResult();
        ListPhotosActivity l = Robolectric.buildActivity(ListPhotosActivity.class, request[0].intent)
                .setup().get();
        idle();
        return l;
    }

    @Test
    public void listPhotosRenameAndDeleteAllComeBack() throws Exception {
        makeDoc("Doc", Color.RED, Color.GREEN, Color.BLUE);
        EditPhotoActivity a = open();
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        ListPhotosActivity l = edit(a, request);
        // The save path is passed to ListPhotosActivity as folder_root_path.
        assertEquals(savePath, request[0].intent.getStringExtra("folder_root_path"));
        ((EditText) l.findViewById(R.id.photolist_num)).setText("Tax:2024");
        l.findViewById(R.id.photolist_save).performClick();
        idle();
        // Saving a new name ends ListPhotosActivity with result code 1.
        assertEquals(1, shadowOf(l).getResultCode());
        shadowOf(a).receiveResult(request[0].intent, 1, shadowOf(l).getResultIntent());
        idle();
        // The editor shows the name as typed, while the folder starts with "Tax-2024-", as in the
        // save screen.
        assertEquals("Tax:2024", text(a, R.id.edit_name));
        assertTrue(a.getCurentPath().startsWith(savePath + "Tax-2024-"));
        assertEquals("rgb", strip((ListView) a.findViewById(R.id.edit_list)));

        // Every page deleted there: the document is gone and the editor closes.
        l = edit(a, request);
        GridView grid = (GridView) l.findViewById(R.id.drag_grid);
        // Always deletes cell 0 and idles, so the grid lays out again before the next pass, until
        // the adapter is empty.
        while (grid.getAdapter().getCount() > 0) {
            grid.getChildAt(0).findViewById(R.id.listphoto_delete).performClick();
            idle();
        }
        l.findViewById(R.id.photolist_save).performClick();
        waitFor(l::isFinishing);
        // Saving with no pages left ends with result code 2, and the editor then finishes.
        assertEquals(2, shadowOf(l).getResultCode());
        shadowOf(a).receiveResult(request[0].intent, 2, shadowOf(l).getResultIntent());
        assertTrue(a.isFinishing());
        // The document's folder is gone, leaving savePath empty.
        assertEquals(0, new File(savePath).list().length);
    }

    @Test
    public void listPhotosStaysOpenOnARefusedOrFailedName() throws Exception {
        makeDoc("Other", Color.GREEN);
        // Doc is made last, so the preferences point at it; Other only exists to collide.
        makeDoc("Doc", Color.RED);
        EditPhotoActivity a = open();
        ListPhotosActivity l = edit(a, new ShadowActivity.IntentForResult[1]);
        // Blank, taken, and too long a name for the folder to be renamed to.
        String[][] names = {{" ", l.getString(R.string.filemamecouldbeempty)},
                {"Other", l.getString(R.string.filealreadyexists)},
                {"n".repeat(300), l.getString(R.string.savefailed)}};
        for (String[] name : names) {
            ((EditText) l.findViewById(R.id.photolist_num)).setText(name[0]);
            l.findViewById(R.id.photolist_save).performClick();
            idle();
            assertEquals(name[1], ShadowToast.getTextOfLatestToast());
            // Each refusal or failure leaves ListPhotosActivity open.
            assertTrue(name[0], !l.isFinishing());
        }
        // The document's path in the preferences is unchanged after all three attempts.
        assertEquals(savePath + "Doc", app.getSharedPreferences("EasyScanPro", Context.MODE_PRIVATE)
                .getString("folder_path", ""));
    }

    @Test
    public void reorderInListPhotosRefreshesTheStrip() throws Exception {
        makeDoc("Doc", Color.RED, Color.GREEN, Color.BLUE);
        EditPhotoActivity a = open();
        final ListView list = (ListView) a.findViewById(R.id.edit_list);
        assertEquals("rgb", strip(list));
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        ListPhotosActivity l = edit(a, request);
        // A drag's drop moves the first page last; Save without renaming.
        ((DragGridAdapter) ((GridView) l.findViewById(R.id.drag_grid)).getAdapter()).update(0, 2);
        l.findViewById(R.id.photolist_save).performClick();
        waitFor(l::isFinishing);
        shadowOf(a).receiveResult(request[0].intent, shadowOf(l).getResultCode(), shadowOf(l).getResultIntent());
        assertEquals("gbr", files(savePath + "Doc"));
        // The strip refreshes after the result is handled, so it is polled.
        waitFor(() -> strip(list).equals("gbr"));
        // The first file's "main" thumbnail is gone from the cache, so a stale image for that name
        // is not shown.
        assertNull(app.getBitmapFromMemCache("main" + savePath + "Doc/20240102030405" + "0" + "000.jpg"));
    }

    private GridView[] share(EditPhotoActivity a) {
        // Returns the popup's two grids, in the order share_grid1 then share_grid2.
        a.findViewById(R.id.edit_share).performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        return new GridView[]{(GridView) d.findViewById(R.id.share_grid1),
                (GridView) d.findViewById(R.id.share_grid2)};
    }

    @Test
    public void sharePopup() throws Exception {
        makeDoc("Doc", Color.RED, Color.GREEN);
        EditPhotoActivity a = open();
        GridView[] g = share(a);
        shot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "share_popup");
        assertEquals(5, g[0].getChildCount());
        assertEquals(5, g[1].getChildCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(View.VISIBLE, g[0].getChildAt(i).findViewById(R.id.export_item_pro).getVisibility());
            // Every item in the first grid shows the Pro badge; none in the second does.
            assertEquals(View.GONE, g[1].getChildAt(i).findViewById(R.id.export_item_pro).getVisibility());
        }
        // Dropbox sells Pro.
        g[0].performItemClick(g[0].getChildAt(0), 0, 0);
        idle();
        Dialog buy = ShadowDialog.getLatestDialog();
        assertTrue(buy.isShowing());
        // The dialog that opens carries the in-app purchase image.
        assertNotNull(buy.findViewById(R.id.newgooglepro_iap_image));

        // Email: every page as a content Uri.
        g = share(a);
        // Position 0 of the second grid is email.
        g[1].performItemClick(g[1].getChildAt(0), 0, 0);
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("image/jpeg", mail.getType());
        ArrayList<Uri> uris = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        for (int i = 0; i < 2; i++) {
            assertEquals("com.cymero.fileprovider", uris.get(i).getAuthority());
            // Both pages are shared as FileProvider content Uris whose paths end with the page
            // file names, index 000 then 001.
            assertTrue(uris.get(i).getPath().endsWith("/Doc/20240102030405000" + i + ".jpg"));
        }

        // Gallery: each page inserted into MediaStore.
        g = share(a);
        // Position 3 inserts each page into MediaStore: two inserts for two pages.
        g[1].performItemClick(g[1].getChildAt(3), 3, 3);
        assertEquals(2, shadowOf(app.getContentResolver()).getInsertStatements().size());
        assertEquals("2 pages added to Gallery", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void batchBecomesOneDocument() throws Exception {
        // An existing "New Document" folder makes the batch use "New Document(1)".
        new File(savePath + "New Document").mkdirs();
        File shots = new File(app.getFilesDir(), "MyEasyScan/Pictures");
        shots.mkdirs();
        ArrayList<String> paths = new ArrayList<String>();
        for (int i = 0; i < 2; i++) {
            Bitmap b = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.rgb(40, 40, 40));
            Canvas c = new Canvas(b);
            // Each shot is 300x400, dark, with a light page from x 60+10i to 240 and y 80 to 330:
            // 180 or 170 wide and 250 tall.
            c.clipRect(60 + 10 * i, 80, 240, 330);
            c.drawColor(Color.rgb(235, 235, 225));
            File f = new File(shots, "shot" + i + ".jpg");
            writeJpeg(f, b);
            paths.add(f.getPath());
        }
        app.setPicturePath(paths);
        PictureListActivity p = Robolectric.buildActivity(PictureListActivity.class).setup().get();
        idle();
        p.findViewById(R.id.photolistprocess).performClick();
        // Processing the batch ends with PictureListActivity finishing.
        waitFor(p::isFinishing);

        File doc = new File(savePath + "New Document(1)");
        String[] names = doc.list();
        Arrays.sort(names);
        assertEquals(2, names.length);
        // One PicturePath row is written for each page, in shot order.
        Cursor c = MyDbHelper.getHelper(app).getReadableDatabase().rawQuery(
                "SELECT startpath, endpath, processtype, flag FROM PicturePath ORDER BY id", null);
        assertEquals(2, c.getCount());
        for (int i = 0; i < 2; i++) {
            // Names are 14 digits, the current size id, then 00 and the page index.
            assertTrue(names[i].matches("\\d{14}" + app.getSizeId() + "00" + i + "\\.jpg"));
            c.moveToNext();
            assertEquals(paths.get(i), c.getString(0));
            assertEquals(doc.getPath() + "/" + names[i], c.getString(1));
            assertEquals(app.getProcessStype(), c.getInt(2));
            // Each row keeps the shot's path, the saved page's path, the process type and a flag
            // of 1.
            assertEquals(1, c.getInt(3));
            // Straightened to the page: no dark background left in the corners.
            Bitmap page = BitmapFactory.decodeFile(c.getString(1));
            // Under 250 wide shows most of the 300-wide shot was cut away around the 170 to 180
            // wide page.
            assertTrue(page.getWidth() < 250);
            // The corner pixel is page-coloured (red 235), not the background (40).
            assertTrue(Color.red(page.getPixel(3, 3)) > 150);
        }
        c.close();
        assertEquals("New Document(1)", app.getSharedPreferences("EasyScanPro", Context.MODE_PRIVATE)
                .getString("folder_name", null));
        assertTrue(app.isUpdate());
        assertEquals(EditPhotoActivity.class.getName(),
                shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        // Counted towards the free limit, as a single save is.
        assertEquals(1, app.getSharedPreferences("EasyScanPro", Context.MODE_PRIVATE).getInt("files", 0));
    }

    @Test
    public void deleteInBatchReviewLeavesTheGridAndItsCount() throws Exception {
        ArrayList<String> paths = new ArrayList<String>();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        // Three solid pages: red, green, blue.
        for (int i = 0; i < 3; i++) {
            File f = new File(app.getFilesDir(), "shot" + i + ".jpg");
            TestUtils.solidJpeg(f, 60, 80, colors[i]);
            paths.add(f.getPath());
        }
        final String third = paths.get(2);
        app.setPicturePath(paths);
        PictureListActivity p = Robolectric.buildActivity(PictureListActivity.class).setup().get();
        idle();
        final GridView grid = (GridView) p.findViewById(R.id.drag_grid);
        // Tapping the green cell opens it in review.
        grid.getChildAt(1).findViewById(R.id.listphoto_photo).performClick();
        idle();
        // Deleting in review, then the back key, returns to the grid.
        p.findViewById(R.id.photolistdelete).performClick();
        p.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        idle();
        assertEquals("2 pages", text(p, R.id.photolistpages));
        // Polled until the grid has two visible cells and the blue page's grid thumbnail is
        // cached.
        waitFor(() -> grid.getChildCount() == 2 && grid.getChildAt(0).getVisibility() == View.VISIBLE
                && grid.getChildAt(1).getVisibility() == View.VISIBLE
                && app.getBitmapFromMemCache("grid" + third) != null);
        // Only the green page is gone: red then blue remain.
        assertEquals("rb", thumbnails(grid, R.id.listphoto_photo));
    }
}
