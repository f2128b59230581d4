package com.cymero.views;
import android.content.Context; import android.graphics.Bitmap; import android.graphics.Point;
public class CropImageView3 extends MyImageView { public CropImageView3(Context c, Bitmap b, Point l, Point t, Point r, Point bo) { super(c); throw new UnsupportedOperationException("skeleton"); }
public void initPoint() { throw new UnsupportedOperationException("skeleton"); } public void initPoint2() { throw new UnsupportedOperationException("skeleton"); } public int[] getPoint() { throw new UnsupportedOperationException("skeleton"); } public void clear() { throw new UnsupportedOperationException("skeleton"); } }
