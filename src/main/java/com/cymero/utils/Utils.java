package com.cymero.utils;
import android.content.Context; import android.graphics.Bitmap; import android.net.Uri; import java.io.IOException;
public class Utils { public static Uri getUri(Context c, Bitmap b) { throw new UnsupportedOperationException("skeleton"); } public static Bitmap getBitmap(Context c, Uri u) throws IOException { throw new UnsupportedOperationException("skeleton"); } }
