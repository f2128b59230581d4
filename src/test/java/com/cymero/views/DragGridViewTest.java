/*
 * Starts ListPhotosActivity on three one-colour JPEG pages and checks two gestures. A long press
 * then move drags a page to another cell, and saving rewrites the files under the same names in
 * the new order. A short tap opens the page instead. A third test calls GridAdapter directly to
 * check the thumbnails it caches under "main" keys, and that a late result does not replace a view
 * already rebound to a cached key. All three read MyApplication's memory cache and list flags,
 * which the activity and adapter write.
 */
package com.cymero.views;

import static com.cymero.TestUtils.shot;
import static com.cymero.TestUtils.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.cymero.R;
import com.cymero.TestUtils;
import com.cymero.activities.cameraPreviewActivity.MyApplication;
import com.cymero.activities.listPhotoActivity.ListPhotosActivity;
import com.cymero.adpter.GridAdapter;
import com.cymero.entity.Photo_info;
import com.cymero.entity.Photo_item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** Page grids: drag reordering in ListPhotosActivity, and thumbnails by BitmapWorkerTask. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DragGridViewTest {
    /**
     * Page i is filled with COLORS[i], so after saving each file's colour tells which page ended
     * up under its name.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};
    private final Context context = RuntimeEnvironment.getApplication();
    private final MyApplication app = MyApplication.getApplication(context);
    private final File folder = new File(context.getFilesDir() + "/MyEasyScan/Documents/Doc1");

    /** Three one-colour pages named as the app names them: stamp, size id, index. */
    private ArrayList<Photo_item> pages() throws Exception {
        folder.mkdirs();
        ArrayList<Photo_item> list = new ArrayList<Photo_item>();
        for (int i = 0; i < 3; i++) {
            // Each name is the same fixed prefix, then "00", then the index, so sorting the names
            // gives page order 0, 1, 2.
            File f = new File(folder, "202401011200000" + "00" + i + ".jpg");
            // Pages are 120 x 160, so color's pixel (60, 80) is the centre.
            TestUtils.solidJpeg(f, 120, 160, COLORS[i]);
            Photo_item item = new Photo_item();
            item.setPath(f.getPath());
            list.add(item);
        }
        return list;
    }

    /**
     * Advances the main looper's clock by ms and runs what falls due, so long-press timeouts and
     * posted work fire without real waiting.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * getLeft and getTop are relative to the grid, so the event lands at the cell's centre in the
     * grid's own coordinates.
     */
    private static void touch(View v, int action, View cell) {
        TestUtils.touch(v, action, cell.getLeft() + cell.getWidth() / 2, cell.getTop() + cell.getHeight() / 2);
    }

    private static int color(String path) {
        return BitmapFactory.decodeFile(path).getPixel(60, 80);
    }

    private ListPhotosActivity start(ArrayList<Photo_item> list) {
        Intent intent = new Intent(context, ListPhotosActivity.class);
        intent.putExtra("mlist", list);
        intent.putExtra("isBatch", false);
        // The folder is passed three ways: its parent with a trailing slash, its name, and its
        // full path.
        intent.putExtra("folder_root_path", folder.getParent() + "/");
        intent.putExtra("folder_name", folder.getName());
        intent.putExtra("photo_path", folder.getPath());
        // setup() takes the activity through create, start and resume, so the grid's children
        // exist when the test reads them.
        return Robolectric.buildActivity(ListPhotosActivity.class, intent).setup().get();
    }

    @Test
    public void longPressDragReordersPagesAndSaveRenamesFiles() throws Exception {
        final ArrayList<Photo_item> list = pages();
        final ListPhotosActivity activity = start(list);
        final DragGridView grid = (DragGridView) activity.findViewById(R.id.drag_grid);
        idle(10);
        // Thumbnails arrive through BitmapWorkerTask under the adapter's "grid" key.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ImageView photo = (ImageView) grid.getChildAt(2).findViewById(R.id.listphoto_photo);
                return photo.getDrawable() == app.getBitmapFromMemCache("grid" + list.get(2).getPath());
            }
        });

        String first = list.get(0).getPath();
        touch(grid, MotionEvent.ACTION_DOWN, grid.getChildAt(0));
        // Waiting past the long-press timeout lets the long press fire, so the following move
        // drags instead of scrolling.
        idle(ViewConfiguration.getLongPressTimeout() + 50);
        touch(grid, MotionEvent.ACTION_MOVE, grid.getChildAt(2));
        idle(10);
        shot(activity.getWindow().getDecorView(), "listphotos_drag");
        // The dragged page sits in the third cell, hidden until the release.
        assertEquals(View.INVISIBLE, grid.getChildAt(2).getVisibility());
        touch(grid, MotionEvent.ACTION_UP, grid.getChildAt(2));
        idle(10);
        assertEquals(3, grid.getAdapter().getCount());
        // After the drop the adapter order is pages 1, 2, 0: page 0 went to the third cell and the
        // others moved up.
        assertEquals(first, ((Photo_item) grid.getAdapter().getItem(2)).getPath());
        assertEquals(View.VISIBLE, grid.getChildAt(2).getVisibility());
        assertTrue(app.isIslistchanged());

        activity.findViewById(R.id.photolist_save).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        // Saving keeps the three names but moves the contents, so sorted names should hold green,
        // blue, red: pages 1, 2, 0.
        String[] names = folder.list();
        Arrays.sort(names);
        assertEquals(3, names.length);
        int[] expected = {Color.GREEN, Color.BLUE, Color.RED};
        for (int i = 0; i < 3; i++) {
            assertEquals("202401011200000" + "00" + i + ".jpg", names[i]);
            int c = color(new File(folder, names[i]).getPath());
            // Each channel may be off by up to 40, to allow for JPEG colour loss.
            assertTrue(names[i], Math.abs(Color.red(c) - Color.red(expected[i])) < 40
                    && Math.abs(Color.green(c) - Color.green(expected[i])) < 40
                    && Math.abs(Color.blue(c) - Color.blue(expected[i])) < 40);
        }
    }

    @Test
    public void shortTapOpensThePageWithoutDragging() throws Exception {
        ArrayList<Photo_item> list = pages();
        String first = list.get(0).getPath();
        ListPhotosActivity activity = start(list);
        DragGridView grid = (DragGridView) activity.findViewById(R.id.drag_grid);
        idle(10);
        touch(grid, MotionEvent.ACTION_DOWN, grid.getChildAt(1));
        idle(50);
        touch(grid, MotionEvent.ACTION_UP, grid.getChildAt(1));
        // Idling past the long-press timeout after the release would let a still-pending long
        // press fire and start a drag.
        idle(ViewConfiguration.getLongPressTimeout() + 50);
        // No drag was left running: the cell still shows and the click went through.
        assertEquals(View.VISIBLE, grid.getChildAt(1).getVisibility());
        assertTrue(activity.isFinishing());
        assertTrue(app.isIslist());
        // The tapped cell was index 1, and the same index is read back.
        assertEquals(1, app.getListitemid());
        assertEquals(first, ((Photo_item) grid.getAdapter().getItem(0)).getPath());
        // The list order is unchanged, and the changed flag stays false.
        assertFalse(app.isIslistchanged());
    }

    @Test
    public void thumbnailTaskFillsCacheAndLeavesReboundViews() throws Exception {
        ArrayList<Photo_item> list = pages();
        ArrayList<String> names = new ArrayList<String>();
        names.add(list.get(1).getPath());
        ArrayList<Photo_info> docs = new ArrayList<Photo_info>();
        // The document's only page is page 1, the green one.
        docs.add(new Photo_info("Doc1", "Doc1", "", 0, 1, names, false, false));
        GridAdapter adapter = new GridAdapter(context, docs);
        final ImageView image = (ImageView) adapter.getView(0, null, null)
                .findViewById(R.id.griditem_image);
        final String key = "main" + list.get(1).getPath();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return app.getBitmapFromMemCache(key) != null
                        && image.getDrawable() == app.getBitmapFromMemCache(key);
            }
        });
        Bitmap shown = app.getBitmapFromMemCache(key).getBitmap();
        // A green channel above 200 at the centre shows the cached thumbnail is the green page.
        assertTrue(Color.green(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)) > 200);

        // A recycled view starts page 1's task, then is bound to the cached page 2 as getView
        // binds a cache hit: page 1's late result must not replace it.
        ImageView recycled = new ImageView(context);
        final String key0 = "main" + list.get(0).getPath();
        // The recycled view first starts a task for page 0 under key0, then loadBitmap2 binds it
        // straight to the cached key.
        adapter.loadBitmap(list.get(0).getPath(), recycled, key0);
        adapter.loadBitmap2(recycled, key);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return app.getBitmapFromMemCache(key0) != null;
            }
        });
        // Once key0 is cached, idling lets the task's posted delivery to the view run before the
        // check.
        idle(100);
        // The view still shows the key entry, so page 0's late result was not applied to it.
        assertSame(app.getBitmapFromMemCache(key), recycled.getDrawable());
    }
}
