/*
 * Opens the document whose folder and shown name the "folder_path" and "folder_name" preferences
 * hold, and reads its .jpg pages from disk into one Photo_item list that both the pager adapter
 * and the strip adapter use. doUpdate and showPage keep the pager, the strip's selected item and
 * the page counter on the same index. Every change (a deletion, a move, a result from
 * ListPhotosActivity) reloads the list from disk and sets isChanged. On leaving, that flag becomes
 * the app's update flag, which tells MainActivity to read its folder again. The static instance
 * and the public methods let other classes act on the open document.
 */
package com.cymero.activities.editPhotoActivity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.cymero.R;
import com.cymero.activities.cameraPreviewActivity.MyApplication;
import com.cymero.activities.listPhotoActivity.ListPhotosActivity;
import com.cymero.adpter.DragListAdapter;
import com.cymero.adpter.MyPageAdapter;
import com.cymero.adpter.SharePopuList1Adapter;
import com.cymero.adpter.SharePopuList1_padAdapter;
import com.cymero.adpter.SharePopuList2Adapter;
import com.cymero.adpter.SharePopuList2_padAdapter;
import com.cymero.entity.Photo_item;
import com.cymero.tools.IAPBuy;
import com.cymero.views.DragListView;
import com.cymero.views.MyViewPager;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * One document: its pages in a pager and in a strip that selects, deletes and reorders them; opens
 * ListPhotosActivity to rename, reorder or delete, and shares the pages.
 */
public class EditPhotoActivity extends AppCompatActivity {
    /**
     * Cleared in onDestroy only while it still points at this instance, so a later instance is not
     * cleared by an earlier one's onDestroy.
     */
    private static EditPhotoActivity editPhotoActivity;
    private Context context;
    MyApplication app;
    private SharedPreferences preferences;
    private String folder_path;
    private String folder_name;
    /**
     * The pages in page order, each with its selected and handle flags. load replaces the list
     * object rather than refilling it, so it also has to build new adapters.
     */
    private ArrayList<Photo_item> mlist = new ArrayList<Photo_item>();
    private MyViewPager viewPager;
    private DragListView listView;
    private DragListAdapter listAdapter;
    private TextView nameText, pageText;
    /**
     * Index of the shown page. Only showPage sets it, and getCurentPath reads it.
     */
    private int current = 0;
    /**
     * Kept outside the items because load makes new items; each new item gets this value.
     */
    private boolean isShowHandles = false;
    /**
     * Set by every change to the pages. close turns it into the app's update flag.
     */
    private boolean isChanged = false;

    public static EditPhotoActivity getEditPhotoActivity() {
        return editPhotoActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        editPhotoActivity = this;
        context = this;
        app = MyApplication.getApplication(context);
        if (!app.isPad()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_edit_photo);
        // MainActivity writes folder_path and folder_name into this same preferences file before
        // it starts this screen.
        preferences = getSharedPreferences("EasyScanPro", MODE_PRIVATE);
        nameText = (TextView) findViewById(R.id.edit_name);
        pageText = (TextView) findViewById(R.id.edit_page);
        listView = (DragListView) findViewById(R.id.edit_list);
        viewPager = (MyViewPager) findViewById(R.id.edit_pager);
        // A swipe has already moved the pager, so only the strip and the counter need to follow
        // through showPage.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        findViewById(R.id.edit_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        findViewById(R.id.edit_arrange).setOnClickListener(new ArrangeClickListener());
        findViewById(R.id.edit_edit).setOnClickListener(new EditClickListener());
        findViewById(R.id.edit_share).setOnClickListener(new ShareClickListener());
        load();
        // Shows the first page. With no pages doUpdate returns at once and the counter stays
        // unset.
        doUpdate(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A tap on a page in ListPhotosActivity's grid closes it and asks for that page here.
        if (app.isIslist()) {
            app.setIslist(false);
            // The id is clamped by doUpdate, so an index past the end shows the last page.
            doUpdate(app.getListitemid());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (editPhotoActivity == this) {
            editPhotoActivity = null;
        }
    }

    /**
     * Reads the document from the preferences and lists its pages in the order of their 3-digit
     * numbers.
     */
    private void load() {
        // If the folder is missing or not a directory, list() gives null and the document loads
        // with no pages.
        folder_path = preferences.getString("folder_path", "");
        folder_name = preferences.getString("folder_name", "");
        nameText.setText(folder_name);
        ArrayList<String> paths = new ArrayList<String>();
        String[] names = new File(folder_path).list();
        if (names != null) {
            for (String name : names) {
                // Only .jpg files count as pages. Other files in the folder are left out of the
                // list.
                if (name.endsWith(".jpg")) {
                    paths.add(folder_path + "/" + name);
                }
            }
        }
        Collections.sort(paths, new ListPhotosActivity.NameComparator());
        mlist = new ArrayList<Photo_item>();
        for (String path : paths) {
            Photo_item item = new Photo_item();
            item.setPath(path);
            // Reapplies the handle state, so a reload keeps the strip in arrange mode.
            item.setShow(isShowHandles);
            mlist.add(item);
        }
        // New adapters are needed because the old ones still hold the previous list object.
        viewPager.setAdapter(new MyPageAdapter(context, mlist));
        listAdapter = new DragListAdapter(this, context, mlist, folder_path);
        listView.setAdapter(listAdapter);
    }

    /** Marks the page in the strip and the counter; the pager is already there. */
    private void showPage(int position) {
        current = position;
        // Exactly one item is marked: the one at position.
        for (int i = 0; i < mlist.size(); i++) {
            mlist.get(i).setSelected(i == position);
        }
        listAdapter.notifyDataSetChanged();
        // For example, position 0 of a 3-page document shows "1/3".
        pageText.setText((position + 1) + "/" + mlist.size());
    }

    /** The strip was tapped: show that page. */
    public void doUpdate(int position) {
        if (mlist.size() == 0) {
            return;
        }
        // Clamped into range: position 5 with 3 pages becomes 2, and -1 becomes 0.
        position = Math.max(0, Math.min(position, mlist.size() - 1));
        // No scroll animation. showPage is called directly as well, since the pager's listener may
        // not fire when the index is unchanged, as after a reload.
        viewPager.setCurrentItem(position, false);
        showPage(position);
    }

    /**
     * Needs at least one page; it reads the item at current.
     */
    public String getCurentPath() {
        return mlist.get(current).getPath();
    }

    /** The page to show once page i is deleted: the next one, else the one before, else null. */
    public String getReshowPath(int i) {
        // With 3 pages: i = 0 gives page 1, and i = 2 has no next page, so it gives page 1 too. A
        // single page (i = 0) gives null.
        if (i + 1 < mlist.size()) {
            return mlist.get(i + 1).getPath();
        } else if (i > 0) {
            return mlist.get(i - 1).getPath();
        }
        return null;
    }

    /**
     * Takes the path of the page to show after the deletion, such as getReshowPath gives. The list
     * is re-read from disk, not edited in place.
     */
    public void updateDelete(String path) {
        isChanged = true;
        load();
        if (mlist.size() == 0) {
            // The last page is gone: the document goes too.
            File folder = new File(folder_path);
            String[] names = folder.list();
            if (names != null) {
                for (String name : names) {
                    // The files go first because File.delete removes a directory only when it is
                    // empty.
                    new File(folder, name).delete();
                }
            }
            folder.delete();
            // MainActivity re-reads its folder on resume when this flag is set, so the removed
            // document disappears from its list.
            app.setUpdate(true);
            finish();
            return;
        }
        // Stays 0 when path is null or no longer among the pages. When path is found, it becomes
        // that page's index.
        int position = 0;
        for (int i = 0; i < mlist.size(); i++) {
            if (mlist.get(i).getPath().equals(path)) {
                position = i;
            }
        }
        doUpdate(position);
    }

    /**
     * The reload picks up the new page order from the file names, then shows the page at position.
     */
    public void updateMove(int position) {
        isChanged = true;
        load();
        doUpdate(position);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1 means the document still exists but has changed. Result 2 closes this screen
        // too and has the list reloaded.
        if (resultCode == 1) {
            // Renamed, reordered or pages deleted: the preferences hold the document now.
            isChanged = true;
            load();
            // If pages were deleted, doUpdate clamps current: index 4 with 3 pages left shows page
            // 3.
            doUpdate(current);
        } else if (resultCode == 2) {
            app.setUpdate(true);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Goes through close so a changed document still flags the launcher.
            close();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void close() {
        // When nothing changed, the app flag is left as it is, so MainActivity does not re-read
        // its folder because of this screen.
        if (isChanged) {
            app.setUpdate(true);
        }
        finish();
    }

    class ArrangeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Shows or hides the strip's delete and move handles.
            isShowHandles = !isShowHandles;
            // Updates the items already shown. load applies isShowHandles to the items it makes
            // later.
            for (Photo_item item : mlist) {
                item.setShow(isShowHandles);
            }
            listAdapter.notifyDataSetChanged();
        }
    }

    class EditClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, ListPhotosActivity.class);
            // A shallow copy of the list is sent, so a reload here does not change the list that
            // was passed.
            intent.putExtra("mlist", new ArrayList<Photo_item>(mlist));
            intent.putExtra("isBatch", false);
            // The parent of the document folder with a trailing slash. photo_path is the document
            // folder itself and folder_name its shown name.
            intent.putExtra("folder_root_path", new File(folder_path).getParent() + "/");
            intent.putExtra("folder_name", folder_name);
            intent.putExtra("photo_path", folder_path);
            // Request code 0. onActivityResult acts on the result code alone.
            startActivityForResult(intent, 0);
        }
    }

    /** The share popup: a row of cloud services (pro only) and a row of ways to send the pages. */
    class ShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View view = LayoutInflater.from(context).inflate(R.layout.share_popup, null);
            dialog.setContentView(view);
            int width = getResources().getDisplayMetrics().widthPixels;
            // Read each time the popup opens, so a purchase made in between takes effect the next
            // time.
            final boolean isPro = preferences.getBoolean("isPro", false);
            // No client for the cloud services: while not Pro they sell Pro, once Pro they are
            // shown as not enabled.
            ArrayList<HashMap<String, Object>> items1 = new ArrayList<HashMap<String, Object>>();
            ArrayList<HashMap<String, Object>> items2 = new ArrayList<HashMap<String, Object>>();
            // Each row has five cells, and a cell's id is its position. The first row's "isPro"
            // entry is true while the user is not Pro; every second-row cell is enabled.
            for (int i = 0; i < 5; i++) {
                items1.add(shareItem(i, !isPro, false));
                items2.add(shareItem(i, false, true));
            }
            GridView grid1 = (GridView) view.findViewById(R.id.share_grid1);
            GridView grid2 = (GridView) view.findViewById(R.id.share_grid2);
            if (app.isPad()) {
                grid1.setAdapter(new SharePopuList1_padAdapter(context, items1, width));
                grid2.setAdapter(new SharePopuList2_padAdapter(context, items2, width));
            } else {
                grid1.setAdapter(new SharePopuList1Adapter(context, items1, width));
                grid2.setAdapter(new SharePopuList2Adapter(context, items2, width));
            }
            grid1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // For Pro users a tap on the first row does nothing and the popup stays open.
                    if (!isPro) {
                        dialog.dismiss();
                        new IAPBuy(EditPhotoActivity.this).showProIapBuyDialog();
                    }
                }
            });
            grid2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dialog.dismiss();
                    // The position is the cell id, which share() switches on.
                    share(position);
                }
            });
            dialog.show();
            // The popup spans the full display width and sits at the bottom of the screen.
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }

        /**
         * Builds the map that the share adapters read through the keys "id", "isPro" and
         * "isEnable".
         */
        private HashMap<String, Object> shareItem(int id, boolean isPro, boolean isEnable) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("id", id);
            map.put("isPro", isPro);
            map.put("isEnable", isEnable);
            return map;
        }
    }

    private Uri getUri(String path) {
        // The authority string must match a FileProvider the app declares, or getUriForFile
        // throws.
        return FileProvider.getUriForFile(context, "com.cymero.fileprovider", new File(path));
    }

    /** The send row: 0 Email, 1 Email me (no address is stored: as Email), 2 Open in, 3 Gallery, 4 More. */
    private void share(int id) {
        // "Open in" sends only the page shown now, with read permission on its content URI.
        if (id == 2) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(getUri(getCurentPath()), "image/jpeg");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } else if (id == 3) {
            for (Photo_item item : mlist) {
                try {
                    // Each page is inserted as a gallery image titled with the document's shown
                    // name. A page that fails is logged and skipped, and the toast still counts
                    // every page.
                    MediaStore.Images.Media.insertImage(getContentResolver(), item.getPath(),
                            folder_name, null);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            Toast.makeText(context, getString(R.string.addedtogallery, mlist.size()),
                    Toast.LENGTH_SHORT).show();
        } else {
            // Ids 0, 1 and 4 send every page as content URIs in one multiple-item send.
            ArrayList<Uri> uris = new ArrayList<Uri>();
            for (Photo_item item : mlist) {
                uris.add(getUri(item.getPath()));
            }
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/jpeg");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Id 4 lets the user pick the app. Ids 0 and 1 send straight away, with the document's
            // name as the subject.
            if (id == 4) {
                startActivity(Intent.createChooser(intent, getString(R.string.share)));
            } else {
                intent.putExtra(Intent.EXTRA_SUBJECT, folder_name);
                startActivity(intent);
            }
        }
    }
}
