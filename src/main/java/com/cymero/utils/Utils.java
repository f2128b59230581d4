package com.cymero.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utils {

    /**
     * Stores the bitmap as a JPEG in the app's MyEasyScan folder and returns its FileProvider Uri,
     * which can be read and deleted through the ContentResolver.
     */
    public static Uri getUri(Context context, Bitmap bitmap) {
        File dir = new File(context.getFilesDir(), "MyEasyScan");
        dir.mkdirs();
        try {
            File file = File.createTempFile("scan", ".jpg", dir);
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return FileProvider.getUriForFile(context, "com.cymero.fileprovider", file);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap getBitmap(Context context, Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        in.close();
        return bitmap;
    }
}
