package com.cymero.tools;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A BitmapDrawable that recycles its bitmap once it is neither in the memory cache nor shown. An
 * ImageView tells it whether it is shown through setVisible.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {

	private int cacheRefCount = 0;
	private boolean isDisplayed = false;
	private boolean hasBeenDisplayed = false;

	public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}

	public void setIsCached(boolean isCached) {
		synchronized (this) {
			cacheRefCount += isCached ? 1 : -1;
		}
		checkState();
	}

	@Override
	public boolean setVisible(boolean visible, boolean restart) {
		synchronized (this) {
			isDisplayed = visible;
			hasBeenDisplayed |= visible;
		}
		boolean changed = super.setVisible(visible, restart);
		checkState();
		return changed;
	}

	/**
	 * A bitmap that was never shown is kept, so a drawable made for a view that is not attached
	 * yet survives until it is.
	 */
	private synchronized void checkState() {
		Bitmap bitmap = getBitmap();
		if (cacheRefCount <= 0 && !isDisplayed && hasBeenDisplayed && bitmap != null
				&& !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
