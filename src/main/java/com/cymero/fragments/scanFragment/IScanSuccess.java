/*
 * Callback through which ScanFragment's async tasks return detected corner points and the cropped
 * bitmap.
 */
package com.cymero.fragments.scanFragment;

import android.graphics.Bitmap;
import android.graphics.PointF;

import java.util.List;

/**
 * IScanSuccess: ScanFragment中进行照片扫描的结果的回调
 */
public interface IScanSuccess {

    void cutImageFinish(Bitmap bitmap);

    void viewPolygon(List<PointF> path);
}
