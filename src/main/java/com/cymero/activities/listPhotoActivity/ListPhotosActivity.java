/*
 * Shows the photos of one folder in a drag grid so the user can rename the folder and save the
 * page order and deletions. In batch mode it shows only the last photo. The photos arrive in the
 * intent extra "mlist" and are held in the static list; idlist holds items whose files are to be
 * deleted. Saving can rename the folder on the main thread. Deletions and renumbering run on a
 * background thread, which posts a ResultHandler message so the activity finishes on the UI thread
 * with result 1 or 2. The static lists and maps are shared by every instance and are emptied in
 * onDestroy.
 */
package com.cymero.activities.listPhotoActivity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cymero.R;
import com.cymero.activities.cameraPreviewActivity.MyApplication;
import com.cymero.activities.editPhotoActivity.EditPhotoActivity;
import com.cymero.adpter.DragGridAdapter;
import com.cymero.db.MyDbHelper;
import com.cymero.entity.Photo_item;
import com.cymero.tools.BitmapTools;
import com.cymero.tools.RecyclingBitmapDrawable;
import com.cymero.tools.Utils;
import com.cymero.views.DragGridView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 多图片编辑界面，用来对图片重命名和重新排序
 */
public class ListPhotosActivity extends AppCompatActivity {
    /**
     * Grid of photo thumbnails; it uses 3 columns on phones and in portrait, and 5 in landscape on
     * tablets.
     */
    private DragGridView dragView;
    private DragGridAdapter adapter = null;
    /**
     * Replaced in onCreate by the intent's list; on save its order decides each photo's new
     * three-digit number.
     */
    private static List<Photo_item> list;
    /**
     * Every entry's file is deleted by SaveRunnable. A non-empty list forces the background save,
     * and it is cleared before a result is returned.
     */
    public static List<Photo_item> idlist;
    /**
     * Orders paths by the three characters before the last four, so "prefix012.jpg" sorts by
     * "012"; that matches the names that SaveRunnable gives out.
     */
    Comparator<String> nameComparator = new NameComparator();
    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;
    private ImageView save, back;
    private String folder_root_path;
    private String folder_name;
    private String photo_path;
    private ProgressDialog progressDialog;
    private ImageView image;
    /**
     * Holds the editable folder name; save compares its text with folder_name to see whether a
     * rename is wanted.
     */
    public static EditText num;
    public static HashMap<String, Object> hm;
    public static HashMap<String, Object> hm2;
    @SuppressLint("HandlerLeak")
    Handler handler = new ResultHandler();
    private Context context;
    /**
     * Read from the "isBatch" intent extra; when true, onCreate swaps the grid for a single image.
     */
    boolean isBatch = false;
    RelativeLayout photoRelativeLayout;
    private MyDbHelper mDbHelper;
    private SQLiteDatabase db;
    /**
     * Set on each save click; it decides whether paths are rebased, PDFs deleted and result 1
     * returned even when nothing else changed.
     */
    private boolean isNameChanged = false;
    MyApplication app;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (list != null) {
            list.clear();
        }
        list = null;

        if (idlist != null) {
            idlist.clear();
        }

        idlist = null;

        if (hm != null) {
            hm.clear();
        }

        hm = null;

        if (hm2 != null) {
            hm2.clear();
        }

        hm2 = null;
    }

    /**
     * Set true only inside SaveRunnable and reset by handler messages 0 and 2. While it is true,
     * save clicks are ignored and the back key falls through to default handling.
     */
    boolean isSaving = false;

    /**
     * When no save is running, the back key clears the application's update flag, finishes and
     * consumes the event; during a save it falls to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (!isSaving) {
                    app.setUpdate(false);
                    finish();

                    return true;
                }
                break;
        }

        return super.onKeyDown(keyCode, event);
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

    /**
     * Any orientation other than portrait or landscape keeps the current column count. Phones
     * never reach landscape because onCreate locks them to portrait.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            dragView.setNumColumns(3);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dragView.setNumColumns(5);
        }
    }

    /**
     * Message 0 returns result 1 (photos remain) and message 2 returns result 2 (folder emptied or
     * unlistable). Both reset isSaving, dismiss the progress dialog and clear idlist. Message 1
     * rebuilds the adapter from the current list at the current screen size.
     */
    class ResultHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    isSaving = false;
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    progressDialog = null;
                    Intent intent1 = new Intent(context,
                            EditPhotoActivity.class);
                    idlist.clear();
                    setResult(1, intent1);

                    finish();
                    break;
                case 1:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    progressDialog = null;
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    adapter = new DragGridAdapter(context, list,
                            dm.widthPixels, dm.heightPixels);
                    dragView.setAdapter(adapter);
                    break;

                case 2:
                    isSaving = false;
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    progressDialog = null;
                    Intent intent3 = new Intent(context,
                            EditPhotoActivity.class);
                    idlist.clear();

                    setResult(2, intent3);

                    finish();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    }

    /**
     * Builds the static collections, reads the photo list and folder strings from the intent,
     * sizes the grid by device type and orientation, and attaches the adapter before the batch
     * check. Only then does it wire the back and save buttons.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        app = MyApplication.getApplication(context);
        if (!app.isPad()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_photolist);
        mDbHelper = MyDbHelper.getHelper(context);
        db = mDbHelper.getWritableDatabase();

        list = new ArrayList<Photo_item>();
        idlist = new ArrayList<Photo_item>();
        hm = new HashMap<String, Object>();
        hm2 = new HashMap<String, Object>();
        Intent data = getIntent();
        preferences = getSharedPreferences("EasyScanPro", MODE_PRIVATE);
        editor = preferences.edit();
        // Replaces the list created just above. lastPath, the last photo's path, is read only by
        // the batch branch.
        list = (ArrayList<Photo_item>) data.getSerializableExtra("mlist");
        String lastPath = null;
        if (list != null && list.size() != 0) {
            lastPath = list.get(list.size() - 1).getPath();
        }
        isBatch = this.getIntent().getBooleanExtra("isBatch", false);
        image = (ImageView) findViewById(R.id.listphoto_image);
        photoRelativeLayout = (RelativeLayout) findViewById(R.id.listphoto_relative);
        folder_root_path = data.getExtras().getString("folder_root_path");
        folder_name = data.getExtras().getString("folder_name");
        photo_path = data.getExtras().getString("photo_path");

        num = (EditText) findViewById(R.id.photolist_num);
        num.setText(folder_name);
        dragView = (DragGridView) findViewById(R.id.drag_grid);
        dragView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        // Tablets follow the current orientation (3 or 5 columns), while phones, locked to
        // portrait, always get 3.
        if (app.isPad()) {
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                dragView.setNumColumns(3);
            } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                dragView.setNumColumns(5);
            }
        } else {
            dragView.setNumColumns(3);
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        adapter = new DragGridAdapter(context, list, dm.widthPixels,
                dm.heightPixels);
        dragView.setAdapter(adapter);

        // Batch mode hides the grid and decodes the last photo at full size into the image view.
        // If decoding fails, bit stays null and the view is left empty.
        if (isBatch) {
            dragView.setVisibility(View.GONE);
            photoRelativeLayout.setVisibility(View.VISIBLE);
            Bitmap bit = null;
            try (FileInputStream in = new FileInputStream(lastPath)) {
                bit = BitmapFactory.decodeStream(in);

            } catch (IOException e) {
                e.printStackTrace();
            }
            image.setImageBitmap(bit);
        }
        back = (ImageView) findViewById(R.id.photolist_back);
        back.setOnClickListener(new BackClickListener());
        save = (ImageView) findViewById(R.id.photolist_save);
        save.setOnClickListener(new SaveClickListener());
    }

    /**
     * Matches by case-sensitive suffix, so ".pdf" accepts "a.pdf" but not "a.PDF".
     */
    public class MyFilter implements FilenameFilter {
        String extension;

        public MyFilter(String extension) {
            this.extension = extension;
        }

        @Override
        public boolean accept(File dir, String name) {
            if (name.endsWith(extension)) {
                return true;
            }
            return false;
        }
    }

    /**
     * Each path must be at least seven characters long, or substring throws
     * StringIndexOutOfBoundsException.
     */
    public static class NameComparator implements Comparator<String> {
        @Override
        public int compare(String path1, String path2) {
            String num1 = path1.substring(path1.length() - 7,
                    path1.length() - 4);
            String num2 = path2.substring(path2.length() - 7,
                    path2.length() - 4);
            return num1.compareTo(num2);
        }

    }

    /**
     * Unlike the back key, this finishes without touching the application's update flag.
     */
    class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            finish();
        }
    }

    /**
     * Posts the toast to the UI thread, so it can be called from any thread.
     */
    public void showToast(final String info) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), info,
                        Toast.LENGTH_SHORT).show();
            }
        });

    }

    class SaveClickListener implements View.OnClickListener {

        /**
         * Runs only when no save is in progress. It first handles a folder rename, then either
         * starts SaveRunnable or finishes directly.
         */
        @SuppressLint("SimpleDateFormat")
        @Override
        public void onClick(View arg0) {

            if (!isSaving) {

                if (num.getText().toString().equals(folder_name)) {
                    isNameChanged = false;
                } else {
                    isNameChanged = true;
                    File file = new File(photo_path);
                    String fileName = num.getText().toString();
                    // Only a blank check uses trim; a name with outer spaces is otherwise used as
                    // typed.
                    if (num.getText().toString().trim().equals("")) {
                        showToast(getResources().getString(
                                R.string.filemamecouldbeempty));
                        return;
                    } else {
                        fileName = num.getText().toString();
                        String showName = num.getText().toString();
                        // Compares against the display names of every entry under the root, so a
                        // name already shown for another folder is refused even if its real folder
                        // name differs.
                        if (checkFilename(fileName)) {
                            showToast(getResources().getString(R.string.filealreadyexists));
                            return;
                        } else {
                            // A name containing any of the nine reserved characters has each one
                            // replaced by "-", followed by "-" and a 14-digit yyyyMMddHHmmss
                            // stamp: "a:b" becomes "a-b-" plus the digits. The typed name is
                            // stored in NameMaps so getShowName can return it. Names without those
                            // characters become the folder name directly, with no row.
                            if (!checkName(fileName)) {
                                showName = fileName;
                                fileName = fileName.replaceAll(
                                        "([*/\\\\\":?|<>])", "-")
                                        + "-"
                                        + new SimpleDateFormat("yyyyMMddHHmmss",
                                        Locale.US).format(new Timestamp(System
                                        .currentTimeMillis()));
                                saveNameToDb(fileName, showName);
                            }
                            // folder_root_path is joined without a separator, so it must already
                            // end with one.
                            File newFolder = new File(folder_root_path + fileName);
                            // A failed rename keeps the screen, so nothing points at a missing folder.
                            if (file.exists() && !file.renameTo(newFolder)) {
                                showToast(getResources().getString(R.string.savefailed));
                                return;
                            }
                            // Storing the new path before deletePDF runs makes deletePDF, which
                            // reads "folder_path", target the renamed folder.
                            editor.putString("folder_path", newFolder.getPath());
                            editor.putString("folder_name",
                                    getShowName(newFolder.getName()));
                            editor.commit();
                            photo_path = newFolder.getPath();
                            // Moves each cached thumbnail from its old path key to the new one and
                            // points the item at the same file name inside the renamed folder.
                            for (Photo_item photoItem : list) {
                                BitmapDrawable bitmap = app.getBitmapFromMemCache(photoItem.getPath());
                                app.getmMemoryCache().remove(photoItem.getPath());
                                int index = photoItem.getPath().lastIndexOf("/");
                                app.addBitmapToMemoryCache(folder_root_path + fileName + "/"
                                        + photoItem.getPath().substring(index + 1, photoItem.getPath().length()), bitmap);
                                photoItem.setPath(folder_root_path + fileName
                                        + "/"
                                        + photoItem.getPath().substring(index + 1, photoItem.getPath().length()));
                            }
                        }
                    }
                }
                // Rebases both lists on photo_path; for idlist this makes the later deletions hit
                // files in the renamed folder.
                if (isNameChanged) {
                    for (Photo_item photoItem : list) {
                        photoItem.setPath(photo_path + "/"
                                + photoItem.getPath().substring(photoItem.getPath().lastIndexOf("/") + 1, photoItem.getPath().length()));
                    }
                    for (Photo_item photoItem : idlist) {
                        photoItem.setPath(photo_path + "/"
                                + photoItem.getPath().substring(photoItem.getPath().lastIndexOf("/") + 1, photoItem.getPath().length()));
                    }
                    deletePDF();
                    app.setUpdate(true);
                }
                // idlist is null only after onDestroy has run, so a late click cannot reach the
                // save code.
                if (idlist == null) {
                    return;
                }
                if (app.isIslistchanged() || idlist.size() > 0) {
                    progressDialog = ProgressDialog.show(context, null,
                            getResources().getString(R.string.save));
                    new Thread(new SaveRunnable()).start();
                } else {
                    // A rename with no deletions and no reorder sends message 0 directly, so the
                    // caller still gets result 1; with nothing changed the activity just finishes.
                    if (isNameChanged) {
                        Message msg = new Message();
                        msg.what = 0;
                        handler.sendMessage(msg);
                    } else {
                        finish();
                    }
                }
            }
        }

        class SaveRunnable implements Runnable {
            /**
             * Runs off the main thread. It deletes the PDFs and the idlist files, renumbers the
             * remaining files when the order changed, and then reports through handler.
             */
            @Override
            public void run() {
                app.setUpdate(true);
                deletePDF();
                isSaving = true;
                // Drops any cached bitmap of each deleted file; files already missing are skipped.
                for (int i = 0; i < idlist.size(); i++) {
                    File file = new File(idlist.get(i).getPath());
                    if (file.exists()) {
                        if (app.getBitmapFromMemCache(file.getPath()) != null) {
                            app.getmMemoryCache().remove(file.getPath());
                        }
                        file.delete();
                    }

                }

                if (app.isIslistchanged()) {
                    app.setIslistchanged(false);
                    // Every file is first renamed with a ".temp" suffix, so the second pass can
                    // give out the new numbered names without colliding with a file that still
                    // holds one of them. The thumbnails cached under its path by the editor's
                    // strip, the home screen and the pages grid are dropped with it.
                    for (int i = 0; i < list.size(); i++) {
                        File file = new File(list.get(i).getPath());
                        app.getmMemoryCache().remove(list.get(i).getPath());
                        app.getmMemoryCache().remove("photolist" + list.get(i).getPath());
                        app.getmMemoryCache().remove("main" + list.get(i).getPath());
                        app.getmMemoryCache().remove("grid" + list.get(i).getPath());
                        file.renameTo(new File(list.get(i).getPath() + ".temp"));
                    }

                    app.clearReuseData();

                    // The new name is the first 15 characters of the temporary file's name plus
                    // the zero-padded index plus ".jpg". Index 7 gives "007", 42 gives "042" and
                    // 123 gives "123"; from 1000 on the number has four digits. File names shorter
                    // than 15 characters make substring throw.
                    for (int i = 0; i < list.size(); i++) {
                        File file = new File(list.get(i).getPath() + ".temp");
                        String numberString = "";
                        if (i < 10) {
                            numberString = "00" + i;
                        } else if (i < 100) {
                            numberString = "0" + i;
                        } else {
                            numberString = i + "";
                        }

                        File newFile = new File(photo_path + "/"
                                + file.getName().substring(0, 15)
                                + numberString + ".jpg");
                        file.renameTo(newFile);

                        // Rebuilds a thumbnail bounded by 300 by 400 and caches it under the new
                        // path, wrapped as a RecyclingBitmapDrawable when Utils.hasHoneycomb() is
                        // false.
                        Bitmap tempbitmap = BitmapTools.getPhoto2(newFile.getPath(), 300,
                                400);

                        BitmapDrawable bm;
                        if (Utils.hasHoneycomb()) {
                            bm = new BitmapDrawable(
                                    context.getResources(),
                                    tempbitmap);
                        } else {
                            bm = new RecyclingBitmapDrawable(
                                    context.getResources(),
                                    tempbitmap);
                        }
                        app.addBitmapToMemoryCache(newFile.getPath(), bm);
                    }
                }

                // If photos remain, the activity returns result 1. An emptied folder is deleted
                // and the activity returns result 2, as does a folder that can't be listed.
                File file = new File(photo_path);
                // list returns null when the path is not a directory or cannot be read, which
                // sends that case to result 2 as well.
                String[] left = file.list();
                if (left != null && left.length > 0) {
                    Message msg = new Message();
                    msg.what = 0;
                    handler.sendMessage(msg);
                } else {
                    file.delete();
                    Message msg = new Message();
                    msg.what = 2;
                    handler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Deletes every ".pdf" file directly inside the folder stored under "folder_path". An empty or
     * unlistable path yields null and nothing is deleted.
     */
    public void deletePDF() {
        String folderPath = preferences.getString("folder_path", "");
        File pdf = new File(folderPath);
        File pdfFiles[] = pdf.listFiles(new MyFilter(".pdf"));
        if (pdfFiles != null && pdfFiles.length > 0) {
            for (File file : pdfFiles) {
                file.delete();
            }
        }
    }

    /**
     * Does not stop at the first match; it returns true if any entry's display name equals
     * fileName. A failure such as an unlistable root is caught and reported as false.
     */
    public boolean checkFilename(String fileName) {
        boolean isExist = false;
        try {
            for (File f : new File(folder_root_path).listFiles()) {
                if (getShowName(f.getName()).equals(fileName)) {
                    isExist = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isExist;
    }

    /**
     * Returns false when any of the nine characters also targeted by the replaceAll in
     * SaveClickListener is present; for example, "a?b" returns false and "ab" returns true.
     */
    public boolean checkName(String fileName) {
        if (fileName.contains("*") || fileName.contains("/")
                || fileName.contains("\\") || fileName.contains("\"")
                || fileName.contains(":") || fileName.contains("?")
                || fileName.contains("|") || fileName.contains("<")
                || fileName.contains(">")) {
            return false;
        }
        return true;
    }

    /**
     * 查询文件的显示名称
     */
    public String getShowName(String realname) {
        // Sorting by id descending makes the newest row for a real name win; with no row, the real
        // name itself is returned.
        String shownames[] = {realname};
        Cursor cursor = db.query("NameMaps", new String[]{"id", "realname",
                "showname"}, "realname = ?", shownames, null, null, "id DESC");
        String name = realname;
        if (cursor.moveToFirst()) {
            name = cursor.getString(cursor.getColumnIndex("showname"));
        }
        cursor.close();
        return name;
    }

    /**
     * 储存文件名称信息
     */
    public void saveNameToDb(String realname, String showname) {
        // Always inserts a new row, so repeated names pile up as duplicates; getShowName resolves
        // them by taking the highest id.
        ContentValues cv = new ContentValues();
        cv.put("realname", realname);
        cv.put("showname", showname);
        db.insert("NameMaps", "id", cv);
    }

}
