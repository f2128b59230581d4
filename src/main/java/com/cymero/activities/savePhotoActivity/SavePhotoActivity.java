/*
 * Lets the user name and store the photo held by the shared camera object as a JPEG inside a new
 * folder under the application's save path. onCreate proposes a free default name. The save click
 * checks the typed name against existing folders through the NameMaps table, creates the folder,
 * then writes the bitmap on a background thread. That thread reports only through the handler:
 * message 0 updates preferences, closes the camera flow screens and opens the editing screen,
 * while message 1 dismisses the loading dialog and leaves this screen open for another try. The
 * saving flag, set on the worker and cleared in the handler, keeps the back key from closing the
 * screen mid-save.
 */
package com.cymero.activities.savePhotoActivity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.cymero.R;
import com.cymero.activities.cameraPreviewActivity.CameraPreviewActivity;
import com.cymero.activities.cameraPreviewActivity.MyApplication;
import com.cymero.activities.detectActivity.DetectActivity;
import com.cymero.activities.editPhotoActivity.EditPhotoActivity;
import com.cymero.activities.processActivity.ProcessActivity;
import com.cymero.db.MyDbHelper;
import com.cymero.gpu.extension.GPUImageWrapper;
import com.cymero.tools.MyCamera;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class SavePhotoActivity extends AppCompatActivity {
    /**
     * Folder that holds one subfolder per saved document, read once in onCreate from the
     * application; findFile, checkFilename and the save click all list or build paths under it.
     */
    String savePath;
    Context context;
    EditText fileNameEdit;
    ImageView photoImage;
    ImageView saveButton;
    ImageView deleteButton;
    MyCamera camera;
    MyApplication application;

    Dialog loadingDialog;
    /**
     * True from the start of the worker thread until the handler receives its result; while true,
     * the back key goes to the default handling instead of finishing here.
     */
    boolean saving = false;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    @SuppressLint("HandlerLeak")
    Handler handler = new MyHandler();
    /**
     * Writable database taken from the helper in onCreate; getShowName and saveNameToDb both need
     * it, so neither works before onCreate has run.
     */
    private SQLiteDatabase db;

    /**
     * Reports whether external storage is mounted for reading and writing; a read-only mount
     * reports a different state and so counts as absent.
     */
    @SuppressLint("HandlerLeak")
    private boolean ExistSDCard() {

        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            return true;

        } else {

            return false;
        }
    }


    /**
     * Returns 1 when an entry in savePath has exactly this on-disk name and -1 otherwise,
     * comparing raw names without the NameMaps lookup; onCreate uses it to find the first free
     * numbered default.
     */
    private int findFile(String Filename) {

        File dir = new File(savePath);
        String[] filelist = dir.list();

        for (String s : filelist) {
            if (s.equals(Filename))
                return 1;
        }
        return -1;

    }

    /**
     * Returns true when any entry in savePath shows as the given name, each entry's on-disk name
     * first mapped through getShowName. A folder whose real name carries replaced characters and a
     * timestamp therefore still blocks its original display name. An empty or unlistable folder
     * gives false.
     */
    public boolean checkFilename(String name) {
        // check file exist


        boolean flag = false;

        File file = new File(savePath);

        if ((file.listFiles() == null)
                || (file.listFiles().length == 0)) {
            flag = false;
        } else {


            for (File tmpFile : file.listFiles()) {
                if (getShowName(tmpFile.getName()).equals(name)) {
                    flag = true;
                }
            }


        }
        if (flag) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns false when the name holds any of the nine characters tested below; the save click
     * then replaces them before it makes the folder.
     */
    public static boolean checkName(String name) {

        if (name.contains("*"))
            return false;
        if (name.contains("/"))
            return false;
        if (name.contains("\\"))
            return false;
        if (name.contains("\""))
            return false;
        if (name.contains(":"))
            return false;
        if (name.contains("?"))
            return false;
        if (name.contains("|"))
            return false;
        if (name.contains("<"))
            return false;
        if (name.contains(">"))
            return false;

        return true;
    }

    /**
     * Looks up the display name stored for an on-disk folder name, taking the row with the highest
     * id when several match, so the newest mapping wins.
     */
    public String getShowName(String realName) {

        String showName = realName;
        String[] args = new String[]{realName};
        Cursor cursor = db.query("NameMaps",
                new String[]{"id", "realname", "showname"},
                "realname = ?", args, null, null, "id DESC");
        // moveToFirst is false when no row matches, so a name saved without replacement shows as
        // it is.
        boolean result = cursor.moveToFirst();
        if (result) {
            showName = cursor.getString(cursor
                    .getColumnIndex("showname"));
        }

        cursor.close();

        return showName;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must come before setContentView, since window features can't be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        context = this;
        application = MyApplication.getApplication(context);
        // When isPad is false the screen is locked to portrait; otherwise the orientation is left
        // free.
        if (!application.isPad()) {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_save_photo);
        MyDbHelper myDbHelper = MyDbHelper.getHelper(context);
        db = myDbHelper.getWritableDatabase();
        preferences = getSharedPreferences("EasyScanPro", Context.MODE_PRIVATE);
        editor = preferences.edit();
        camera = MyCamera.getMyCamera();
        photoImage = (ImageView) findViewById(R.id.save_photo_image);
        // Shows the bitmap the camera object holds for saving; the worker thread later compresses
        // this same bitmap.
        photoImage.setImageBitmap(camera.getSavebitmap());
        savePath = application.getSavePath();
        fileNameEdit = (EditText) findViewById(R.id.save_photo_text5);
        fileNameEdit.setSelectAllOnFocus(true);
        deleteButton = (ImageView) findViewById(R.id.save_text_delete);


        fileNameEdit.addTextChangedListener(new MyTextWatcher());
        // Picks the default name: if a folder with the newdocument string as its name exists,
        // suffixes are tried from (1) upward. For example, with base and base(1) present, findFile
        // finds base(1), misses base(2), and the field gets base(2).
        File file = new File(savePath + getString(R.string.newdocument));
        if (file.exists()) {
            int i = 1;
            while (findFile(getString(R.string.newdocument) + "(" + i + ")") != -1) {
                i++;
            }
            fileNameEdit.setText(getString(R.string.newdocument) + "(" + i + ")");
        } else {
            fileNameEdit.setText(getString(R.string.newdocument));
        }
        fileNameEdit.requestFocus();

        deleteButton.setOnClickListener(new ClickEditTextListener());
        saveButton = (ImageView) findViewById(R.id.save_photo_save);
        saveButton.setOnClickListener(new ClickSaveListener());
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
        photoImage.setImageBitmap(null);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a save runs, back falls through to the default handling rather than this early
        // finish.
        if (keyCode == KeyEvent.KEYCODE_BACK && !saving) {

            finish();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Adds a row mapping the on-disk folder name to the name the user typed, which getShowName
     * reads back. Only the save click calls it, and only for names changed by character
     * replacement.
     */
    public void saveNameToDb(String realname, String showname) {
        ContentValues values = new ContentValues();
        values.put("realname", realname);
        values.put("showname", showname);
        db.insert("NameMaps", "id", values);
    }

    class MyTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable editable) {

            // The clear button is shown only while the field holds text.
            if (editable.toString().equals("")) {
                deleteButton.setVisibility(View.INVISIBLE);


            } else
                deleteButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

    }

    class ClickEditTextListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Clearing the field fires MyTextWatcher, which hides this button.
            fileNameEdit.setText("");
        }
    }

    class ClickSaveListener implements OnClickListener {

        @SuppressLint("SimpleDateFormat")
        @Override
        public void onClick(View v) {

            // Focus is taken off the field so the keyboard can be hidden. A refused name (empty or
            // taken) gives the field back to touch, where the user must type again.
            fileNameEdit.setFocusable(false);
            if ((SavePhotoActivity.this.getCurrentFocus() != null)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        0);
            }

            // A name of only spaces counts as empty, though the untrimmed text is what gets saved.
            if (fileNameEdit.getText().toString().trim().equals("")) {
                Toast.makeText(
                        context,
                        getResources().getString(R.string.filenameisrequired),
                        Toast.LENGTH_SHORT).show();
                fileNameEdit.setFocusableInTouchMode(true);

                return;
            }

            if (ExistSDCard()) {
                // Both names start as the same untrimmed text; realname changes only when barred
                // characters are present.
                final String showname = fileNameEdit.getText()
                        .toString();
                String realname = fileNameEdit.getText()
                        .toString();
                // Checked against display names, so a name already in use as a display name is
                // refused even when its folder on disk is named differently.
                if (checkFilename(showname)) {
                    Toast.makeText(
                            context,
                            getResources()
                                    .getString(
                                            R.string.filealreadyexists),
                            Toast.LENGTH_SHORT).show();
                    fileNameEdit.setFocusableInTouchMode(true);
                    return;
                }

                // Example: a typed a:b becomes a-b- followed by the fourteen-digit yyyyMMddHHmmss
                // stamp of this moment, so two names that differ only in barred characters do not
                // share a folder.
                if (!checkName(showname)) {
                    // replace characters not allowed in folder names and make the name unique
                    realname = realname.replaceAll("([*/\\\\\":?|<>])",
                            "-");
                    realname += "-"
                            + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
                            .format(new Timestamp(System
                                    .currentTimeMillis()));
                    saveNameToDb(realname, showname);
                }
                // mkdirs also makes any missing parent folders; its result is not checked, so a
                // folder that cannot be made surfaces when the output stream fails to open, which
                // sends message 1.
                final File folder = new File(savePath + "/"
                        + realname);
                folder.mkdirs();

                // The dialog stays up until the handler receives message 0 or 1 and dismisses it.
                loadingDialog = GPUImageWrapper.createLoadingDialog(
                        context, "sf");
                loadingDialog.show();

                new Thread(new Runnable() {
                    @SuppressLint("SimpleDateFormat")
                    @Override
                    public void run() {

                        saving = true;
                        try {


                            // The file name is the fourteen-character timestamp, then the size id
                            // from the application, then 000 and .jpg; substring(0, 14) keeps the
                            // whole stamp, since yyyyMMddHHmmss is exactly fourteen characters. If
                            // getSizeId gave 2, the name would end in 2000.jpg.
                            BufferedOutputStream os = new BufferedOutputStream(
                                    new FileOutputStream(
                                            new File((folder.getPath()
                                                    + "/"
                                                    + new SimpleDateFormat(
                                                    "yyyyMMddHHmmss",
                                                    Locale.US)
                                                    .format(new Timestamp(
                                                            System.currentTimeMillis()))
                                                    .substring(0,
                                                            14)
                                                    + application
                                                    .getSizeId()
                                                    + "000" + ".jpg"))));

                            try {

                                // The bitmap is written as JPEG at quality 85. The stream is
                                // flushed and closed before the preferences are written; a JPEG
                                // that could not be written fails the save.
                                boolean written = camera.getSavebitmap().compress(
                                        Bitmap.CompressFormat.JPEG, 85, os);

                                os.flush();
                                os.close();
                                if (!written) {
                                    throw new IOException("JPEG not written");
                                }

                                // The last saved folder is recorded both by its display name and
                                // by its on-disk path.
                                editor.putString("folder_name",
                                        showname);
                                editor.putString("folder_path",
                                        folder.getPath());
                                editor.commit();

                                // The update flag is set here on the worker and again in the
                                // handler for message 0.
                                application.setUpdate(true);

                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                Message message = new Message();
                                message.what = 1;

                                handler.sendMessage(message);
                                return;

                            } catch (IOException e) {
                                e.printStackTrace();
                                Message message = new Message();
                                message.what = 1;

                                handler.sendMessage(message);
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                                Message message = new Message();
                                message.what = 1;

                                handler.sendMessage(message);
                                return;
                            }

                        } catch (FileNotFoundException e1) {
                            // This outer block catches the stream failing to open; errors while
                            // writing are caught by the inner block above.
                            e1.printStackTrace();
                            Message message = new Message();
                            message.what = 1;

                            handler.sendMessage(message);
                            return;
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            Message message = new Message();
                            message.what = 1;

                            handler.sendMessage(message);
                            return;
                        }

                        // Reached only when the page was written: each failure above has sent
                        // message 1 and returned.
                        Message message = new Message();
                        message.what = 0;

                        handler.sendMessage(message);

                    }
                }).start();

            } else {
                Toast.makeText(context,
                        getResources().getString(R.string.sdcardnotready),
                        Toast.LENGTH_SHORT).show();
            }

        }
    }

    class MyHandler extends Handler {
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // Rating gate: with a stored time, canrate is set once more than seven days have
                // passed, or more than one day while ratetime is still 0. For example, 36 hours
                // after the stored time with ratetime 0 sets it, while with ratetime 1 it waits
                // for day seven. A stored time of 0 skips the check.
                long lastTime = preferences.getLong("time", 0);
                if (preferences.getLong("time", 0) != 0) {
                    long time = System.currentTimeMillis() - lastTime;
                    if (time > (long) 7 * 24 * 60 * 60 * 1000
                            || (time > (long) 24 * 60 * 60 * 1000 && preferences
                            .getInt("ratetime", 0) == 0)) {
                        editor.putBoolean("canrate", true);
                        editor.commit();
                    }
                }

                // Counts saved files and marks that a picture has been taken; one commit writes
                // both.
                editor.putInt("files",
                        preferences.getInt("files", 0) + 1);

                editor.putBoolean("isFirstTakingPictures", true);
                editor.commit();

                // Runs on the main thread; the branch for message 1 does the same cleanup before
                // letting the user retry.
                loadingDialog.dismiss();
                loadingDialog = null;
                saving = false;

                application.setUpdate(true);
                application.setAdd(true);

                // Sends a broadcast with the ExitApp action to any receiver registered for it.
                Intent intent = new Intent();
                intent.setAction("ExitApp");

                sendBroadcast(intent);

                // Closes the detect and process screens, and the camera preview when its instance
                // exists, so the editing screen opens without them beneath it.
                if (!DetectActivity.instance.isFinishing())
                    DetectActivity.instance.finish();

                if (!ProcessActivity.instance.isFinishing())
                    ProcessActivity.instance.finish();

                if (CameraPreviewActivity.instance != null
                        && !CameraPreviewActivity.instance.isFinishing()) {
                    CameraPreviewActivity.instance.finish();
                }

                // Opens the editing screen, then ends this one.
                Intent editPhotoIntent = new Intent(context,
                        EditPhotoActivity.class);

                startActivity(editPhotoIntent);

                finish();

            } else if (msg.what == 1) {
                // The page could not be written: the screen stays, and the name field takes a
                // tap again, to retry or to type another name.
                loadingDialog.dismiss();
                loadingDialog = null;
                saving = false;
                fileNameEdit.setFocusableInTouchMode(true);
                Toast.makeText(context, getResources().getString(R.string.savefailed),
                        Toast.LENGTH_SHORT).show();
            }
            // Both branches fall through to the base handler afterwards.
            super.handleMessage(msg);
        }

    }

}
