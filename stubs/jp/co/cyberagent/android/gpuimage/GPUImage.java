// Stand-in for the GPUImage for Android 1.x library (OpenGL renderer, not rebuilt here):
// holds an image and a filter; "rendering" inits the filter (so its hooks run) and hands back
// a copy of the bitmap unchanged.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {
    private GPUImageFilter mFilter;
    private Bitmap mCurrentBitmap;

    public GPUImage(Context context) {
        // No OpenGL ES 2.0 check here. The library's constructor throws IllegalStateException on
        // devices without it.
        mFilter = new GPUImageFilter();
    }

    public void setFilter(GPUImageFilter filter) {
        mFilter = filter;
    }

    public void setImage(Bitmap bitmap) {
        mCurrentBitmap = bitmap;
    }

    /** Returns the image set with setImage, unchanged (a copy), or null if none was set. */
    public Bitmap getBitmapWithFilterApplied() {
        return getBitmapWithFilterApplied(mCurrentBitmap);
    }

    /** Returns a copy of bitmap, unchanged: no renderer runs here. */
    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        if (mFilter != null) {
            mFilter.init();
        }
        Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
        return bitmap.copy(config, false);
    }
}
