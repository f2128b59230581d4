/*
 * Lists the folder in nowPath, reading it from disk on each load. A directory that holds .jpg
 * pages is a document; any other directory is a folder, whose documents' first pages serve as its
 * thumbnails. One photos list feeds both the grid and the list adapter, and the app's update flag,
 * set by other screens, makes onResume read the folder again. A long press starts select mode, and
 * the move dialog then renames the checked documents into a top-level folder. Shown names come
 * from the NameMaps table. The screen also writes preferences that other screens read: the crop
 * area size, the rating clock and the document to open.
 */
package com.cymero.activities.mainActivity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cymero.R;
import com.cymero.activities.cameraPreviewActivity.CameraPreviewActivity;
import com.cymero.activities.cameraPreviewActivity.MyApplication;
import com.cymero.activities.detectActivity.DetectActivity;
import com.cymero.activities.editPhotoActivity.EditPhotoActivity;
import com.cymero.activities.listPhotoActivity.ListPhotosActivity;
import com.cymero.activities.savePhotoActivity.SavePhotoActivity;
import com.cymero.adpter.CopyAdapter;
import com.cymero.adpter.GridAdapter;
import com.cymero.adpter.ListAdapter;
import com.cymero.db.MyDbHelper;
import com.cymero.entity.Photo_info;
import com.cymero.tools.IAPBuy;
import com.cymero.tools.RateMeDialogFragment;
import com.cymero.utils.Constant;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * The launcher: lists the documents and folders of the save path (grid or list), opens a document
 * in EditPhotoActivity, starts the camera or an import, and moves documents between folders.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Request code of the image pick, checked in onActivityResult.
     */
    private static final int PICK_IMAGE = 1;
    Context context;
    MyApplication app;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Holds the NameMaps table, which maps a real folder name to the name the user typed.
     * makeFolder writes to it, so the database is opened writable.
     */
    private SQLiteDatabase db;
    /**
     * Always ends with a slash, so names can be appended to it directly.
     */
    private String savePath;
    /** The folder shown: savePath or a folder in it, with a trailing slash. */
    private String nowPath;
    /**
     * Shared by both adapters. loadPhotos clears and refills it in place, so the adapters keep the
     * same reference.
     */
    private final ArrayList<Photo_info> photos = new ArrayList<Photo_info>();
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
    private GridView gridView;
    private ListView listView;
    private GridAdapter gridAdapter;
    private ListAdapter listAdapter;
    private TextView title;
    private ImageView switchButton, moveButton;
    /**
     * Only one of the two views is visible at a time, but both adapters are notified on every
     * change.
     */
    private boolean isList = false;
    /**
     * Mirrored into both adapters' isSelect fields by setSelect.
     */
    private boolean isSelect = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        app = MyApplication.getApplication(context);
        if (!app.isPad()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_main);

        // SavePhotoActivity and ListPhotosActivity append names to this path without a slash.
        app.setSavePath(getFilesDir() + "/MyEasyScan/Documents/");
        savePath = app.getSavePath();
        // Makes sure the save path exists as a directory before readFolder lists it.
        new File(savePath).mkdirs();
        nowPath = savePath;
        db = MyDbHelper.getHelper(context).getWritableDatabase();

        // DetectActivity fits the crop view into the area it may fill: the display less the
        // status bar and its bottom bar, as tall as this screen's bar of the same buttons.
        // SavePhotoActivity counts rating days from "time".
        preferences = getSharedPreferences("EasyScanPro", Context.MODE_PRIVATE);
        editor = preferences.edit();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The bar is the parent of the title view. measure(0, 0) passes unspecified specs, which
        // gives the bar's natural height before any layout pass.
        View bar = (View) findViewById(R.id.main_title).getParent();
        bar.measure(0, 0);
        int statusBar = getResources().getDimensionPixelSize(
                getResources().getIdentifier("status_bar_height", "dimen", "android"));
        editor.putFloat("photoswidth", dm.widthPixels);
        // For example, a 1080 by 1920 display with a 63-pixel status bar and a 144-pixel bar
        // stores 1713.
        editor.putFloat("photosheight", dm.heightPixels - statusBar - bar.getMeasuredHeight());
        // Set only on the first run. Once the rating dialog has shown, onResume restarts the
        // clock.
        if (preferences.getLong("time", 0) == 0) {
            editor.putLong("time", System.currentTimeMillis());
        }
        // commit writes at once, so the values are stored before any screen started from here
        // reads them.
        editor.commit();

        title = (TextView) findViewById(R.id.main_title);
        title.setText(R.string.app_name);
        gridView = (GridView) findViewById(R.id.main_grid);
        listView = (ListView) findViewById(R.id.main_list);
        gridAdapter = new GridAdapter(context, photos);
        listAdapter = new ListAdapter(context, photos);
        gridView.setAdapter(gridAdapter);
        listView.setAdapter(listAdapter);
        ItemClickListener itemClickListener = new ItemClickListener();
        gridView.setOnItemClickListener(itemClickListener);
        gridView.setOnItemLongClickListener(itemClickListener);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemClickListener);

        ButtonClickListener buttonClickListener = new ButtonClickListener();
        findViewById(R.id.main_camera).setOnClickListener(buttonClickListener);
        findViewById(R.id.main_import).setOnClickListener(buttonClickListener);
        switchButton = (ImageView) findViewById(R.id.main_switch);
        switchButton.setOnClickListener(buttonClickListener);
        moveButton = (ImageView) findViewById(R.id.main_move);
        moveButton.setOnClickListener(buttonClickListener);

        // Reads the folder once at start. After that, onResume re-reads it only when the update
        // flag is set.
        loadPhotos();
    }

    @Override
    protected void onResume() {
        super.onResume();
        update();
        // SavePhotoActivity sets "canrate" after the days it counts; the dialog shows once per set.
        if (preferences.getBoolean("canrate", false)) {
            new RateMeDialogFragment().show(getFragmentManager(), "rate");
            editor.putBoolean("canrate", false);
            // Counts how many times the rating dialog has been shown.
            editor.putInt("ratetime", preferences.getInt("ratetime", 0) + 1);
            editor.putLong("time", System.currentTimeMillis());
            editor.commit();
        }
    }

    private void update() {
        if (app.isUpdate()) {
            // The flag is cleared first, so a second resume does not read the folder again unless
            // another screen sets it.
            app.setUpdate(false);
            loadPhotos();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves select mode first, then goes up from a folder, then closes the app.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isSelect) {
                setSelect(false);
            } else if (!nowPath.equals(savePath)) {
                nowPath = savePath;
                title.setText(R.string.app_name);
                loadPhotos();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            // An imported photo goes to DetectActivity by its URI, with photoFrom false. The
            // camera screen sets photoFrom true and hands over a bitmap instead.
            app.setPhotoUri(data.getData());
            app.setPhotoFrom(false);
            startActivity(new Intent(context, DetectActivity.class));
        }
    }

    private void loadPhotos() {
        photos.clear();
        // The shown folder is re-read from disk each time, so names and times come from the files,
        // not from a cache.
        photos.addAll(readFolder(nowPath));
        gridAdapter.notifyDataSetChanged();
        listAdapter.notifyDataSetChanged();
    }

    /**
     * The entries of a folder, newest first: a folder of pages is a document, any other folder a
     * folder of documents.
     */
    private ArrayList<Photo_info> readFolder(String path) {
        ArrayList<Photo_info> list = new ArrayList<Photo_info>();
        // Plain files at this level are skipped; only directories become entries.
        for (File dir : new File(path).listFiles()) {
            if (!dir.isDirectory()) {
                continue;
            }
            Photo_info info = readDocument(dir);
            if (info == null) {
                ArrayList<String> firstPages = new ArrayList<String>();
                long time = dir.lastModified();
                // Only documents directly inside the folder count: each one adds its first page as
                // a thumbnail and its time if that is newer. For example, a folder modified at
                // time 100 that holds a document whose newest page dates from 250 gets the time
                // 250.
                for (File file : dir.listFiles()) {
                    Photo_info document = file.isDirectory() ? readDocument(file) : null;
                    if (document != null) {
                        firstPages.add(document.getImage_name().get(0));
                        time = Math.max(time, document.getRealtime());
                    }
                }
                info = new Photo_info(dir.getName(), getShowName(dir.getName()),
                        timeFormat.format(new Date(time)), time, firstPages.size(), firstPages, false, true);
            }
            list.add(info);
        }
        Collections.sort(list, new Comparator<Photo_info>() {
            @Override
            public int compare(Photo_info p1, Photo_info p2) {
                // Compares in reverse, so entries sort newest first, with documents and folders
                // mixed.
                return Long.compare(p2.getRealtime(), p1.getRealtime());
            }
        });
        return list;
    }

    /**
     * The document in dir, its pages in page order, or null when dir holds no pages.
     */
    private Photo_info readDocument(File dir) {
        ArrayList<String> pages = new ArrayList<String>();
        // The entry's time is the latest of the directory's own time and its pages' times.
        long time = dir.lastModified();
        for (File file : dir.listFiles()) {
            if (file.isFile() && file.getName().endsWith(".jpg")) {
                pages.add(file.getPath());
                time = Math.max(time, file.lastModified());
            }
        }
        if (pages.isEmpty()) {
            return null;
        }
        // Pages are sorted in page order, so get(0) is the first page for the folder thumbnails.
        Collections.sort(pages, new ListPhotosActivity.NameComparator());
        return new Photo_info(dir.getName(), getShowName(dir.getName()),
                timeFormat.format(new Date(time)), time, pages.size(), pages, false, false);
    }

    /**
     * The typed name of a folder, as SavePhotoActivity.getShowName looks it up.
     */
    private String getShowName(String realName) {
        // Sorted by descending id, so the latest mapping for a real name wins. A name with no
        // mapping is shown as it is.
        Cursor cursor = db.query("NameMaps", new String[]{"showname"}, "realname = ?",
                new String[]{realName}, null, null, "id DESC");
        String showName = cursor.moveToFirst() ? cursor.getString(0) : realName;
        cursor.close();
        return showName;
    }

    private void setSelect(boolean select) {
        isSelect = select;
        gridAdapter.isSelect = select;
        listAdapter.isSelect = select;
        // Checks are cleared only on leaving select mode, so the item a long press checked stays
        // checked.
        if (!select) {
            for (Photo_info info : photos) {
                info.setCheck(false);
            }
        }
        moveButton.setVisibility(select ? View.VISIBLE : View.GONE);
        // In select mode the camera and import buttons are hidden and the move button is shown in
        // their place.
        findViewById(R.id.main_camera).setVisibility(select ? View.GONE : View.VISIBLE);
        findViewById(R.id.main_import).setVisibility(select ? View.GONE : View.VISIBLE);
        gridAdapter.notifyDataSetChanged();
        listAdapter.notifyDataSetChanged();
    }

    /**
     * The free version stops taking new documents at the limit and offers Pro instead.
     */
    private boolean needPro() {
        // All three must hold: the user is not Pro, the file limit is enforced, and the stored
        // "files" count has reached the free maximum.
        return !preferences.getBoolean("isPro", false) && app.getIsFileLimitCount()
                && preferences.getInt("files", 0) >= Constant.maxFileAllowInFreeVersion;
    }

    class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.main_camera:
                case R.id.main_import:
                    if (needPro()) {
                        new IAPBuy(MainActivity.this).showProIapBuyDialog();
                    } else if (v.getId() == R.id.main_camera) {
                        startActivity(new Intent(context, CameraPreviewActivity.class));
                    } else {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        // The picked image arrives in onActivityResult under PICK_IMAGE.
                        startActivityForResult(intent, PICK_IMAGE);
                    }
                    break;
                case R.id.main_switch:
                    isList = !isList;
                    gridView.setVisibility(isList ? View.GONE : View.VISIBLE);
                    listView.setVisibility(isList ? View.VISIBLE : View.GONE);
                    // The icon shows the mode the next tap switches to.
                    switchButton.setImageResource(isList ? R.drawable.btn_grid : R.drawable.btn_list);
                    break;
                case R.id.main_move:
                    showMoveDialog();
                    break;
                default:
                    break;
            }
        }
    }

    class ItemClickListener implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes photos directly, since both views show the same list in the
            // same order.
            Photo_info info = photos.get(position);
            if (isSelect) {
                info.setCheck(!info.isCheck());
                gridAdapter.notifyDataSetChanged();
                listAdapter.notifyDataSetChanged();
            } else if (info.isFolder()) {
                // Keeps the trailing-slash form, so folder paths can again be built by appending a
                // name.
                nowPath = nowPath + info.getName() + "/";
                title.setText(info.getShowname());
                loadPhotos();
            } else {
                // EditPhotoActivity opens the document these two name, as after a save.
                editor.putString("folder_path", new File(nowPath, info.getName()).getPath());
                // folder_path has no trailing slash; EditPhotoActivity adds "/" itself when it
                // builds page paths.
                editor.putString("folder_name", info.getShowname());
                editor.commit();
                startActivity(new Intent(context, EditPhotoActivity.class));
            }
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // The pressed item is checked before select mode starts, and setSelect(true) keeps
            // that check.
            photos.get(position).setCheck(true);
            setSelect(true);
            return true;
        }
    }

    /**
     * Lists the top-level folders; the last row makes a new folder (top level) or moves out of the
     * shown folder.
     */
    private void showMoveDialog() {
        final boolean top = nowPath.equals(savePath);
        final ArrayList<Photo_info> folders = new ArrayList<Photo_info>();
        for (Photo_info info : readFolder(savePath)) {
            // The folder shown now is not offered as a target: with nowPath at savePath + "A/",
            // folder A is left out.
            if (info.isFolder() && !nowPath.equals(savePath + info.getName() + "/")) {
                folders.add(info);
            }
        }
        // An empty entry forms the last row. CopyAdapter is told, through !top, whether that row
        // is "move out".
        Photo_info last = new Photo_info();
        last.setShowname(getString(top ? R.string.newfolder : R.string.moveout));
        folders.add(last);
        new AlertDialog.Builder(context).setTitle(R.string.moveto)
                .setAdapter(new CopyAdapter(context, folders, !top), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Every row except the last is a top-level folder to move into.
                        if (which < folders.size() - 1) {
                            moveChecked(savePath + folders.get(which).getName());
                        } else if (top) {
                            showNewFolderDialog();
                        } else {
                            // Moves the checked documents from the shown folder up to the top
                            // level.
                            moveChecked(savePath);
                        }
                    }
                }).show();
    }

    private void showNewFolderDialog() {
        View view = View.inflate(context, R.layout.dialog_folder_name, null);
        final EditText nameEdit = (EditText) view.findViewById(R.id.folder_name_edit);
        final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.newfolder)
                .setView(view).setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null).create();
        dialog.show();
        // Set after show so a refused name keeps the dialog open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // makeFolder returns null on a refused name, so the dialog stays open for another
                // try.
                String realname = makeFolder(nameEdit.getText().toString());
                if (realname != null) {
                    dialog.dismiss();
                    moveChecked(savePath + realname);
                }
            }
        });
    }

    /**
     * Makes a top-level folder under SavePhotoActivity's name rules and returns its real name, or
     * shows why not and returns null.
     */
    private String makeFolder(String showname) {
        if (showname.trim().equals("")) {
            Toast.makeText(context, getString(R.string.filenameisrequired), Toast.LENGTH_SHORT).show();
            return null;
        }
        // The typed name is compared with the shown name of every top-level entry, so a real name
        // that differs from it still counts as taken.
        for (File file : new File(savePath).listFiles()) {
            if (getShowName(file.getName()).equals(showname)) {
                Toast.makeText(context, getString(R.string.filealreadyexists), Toast.LENGTH_SHORT).show();
                return null;
            }
        }
        String realname = showname;
        // A name that checkName refuses is rewritten. For example, "a/b" becomes "a-b-" followed
        // by a 14-digit timestamp.
        if (!SavePhotoActivity.checkName(showname)) {
            // Rewritten as SavePhotoActivity does; NameMaps keeps the typed name.
            realname = realname.replaceAll("([*/\\\\\":?|<>])", "-") + "-"
                    + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
            ContentValues values = new ContentValues();
            values.put("realname", realname);
            values.put("showname", showname);
            // Records the typed name, so getShowName shows it instead of the rewritten folder
            // name.
            db.insert("NameMaps", "id", values);
        }
        new File(savePath + realname).mkdirs();
        return realname;
    }

    /**
     * Moves the checked documents into folder and shows the list again.
     */
    private void moveChecked(String folder) {
        // Only checked documents are moved; checked folders stay where they are.
        for (Photo_info info : photos) {
            if (info.isCheck() && !info.isFolder()) {
                new File(nowPath, info.getName()).renameTo(new File(folder, info.getName()));
            }
        }
        // Leaves select mode first, then sets and consumes the update flag, so the list is read
        // again at once.
        setSelect(false);
        app.setUpdate(true);
        update();
    }
}
