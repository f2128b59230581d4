package com.cymero.tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.cymero.activities.cameraPreviewActivity.MyApplication;

import java.lang.ref.WeakReference;

/**
 * Decodes one image file for one ImageView in the background, puts it into the application's
 * memory cache under the given key, and shows it if the view is still bound to this task.
 */
public class BitmapWorkerTask extends AsyncTask<String, Void, BitmapDrawable> {

	/**
	 * Batch pages: a landscape page is turned as MyPageAdapter turns batch pages.
	 */
	public boolean flag = false;

	private final Context context;
	private final MyApplication app;
	private final WeakReference<ImageView> imageViewReference;
	private final String cacheKey;
	private final int width;
	private final int height;
	private volatile String path;

	/**
	 * Decodes at the size of the placeholder DragListAdapter shows meanwhile.
	 */
	public BitmapWorkerTask(Context context, ImageView imageView, String cacheKey) {
		this(context, imageView, cacheKey, 200, 240);
	}

	public BitmapWorkerTask(Context context, ImageView imageView, String cacheKey, int width, int height) {
		this.context = context;
		this.app = MyApplication.getApplication(context);
		this.imageViewReference = new WeakReference<ImageView>(imageView);
		this.cacheKey = cacheKey;
		this.width = width;
		this.height = height;
	}

	@Override
	protected BitmapDrawable doInBackground(String... params) {
		path = params[0];
		Bitmap bitmap = BitmapTools.getPhoto2(path, width, height);
		if (bitmap == null || isCancelled()) {
			return null;
		}
		if (flag && bitmap.getWidth() > bitmap.getHeight()) {
			Matrix matrix = new Matrix();
			matrix.postRotate(app.getOrientation());
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		BitmapDrawable drawable;
		if (Utils.hasHoneycomb()) {
			drawable = new BitmapDrawable(context.getResources(), bitmap);
		} else {
			drawable = new RecyclingBitmapDrawable(context.getResources(), bitmap);
		}
		app.addBitmapToMemoryCache(cacheKey, drawable);
		return drawable;
	}

	@Override
	protected void onPostExecute(BitmapDrawable drawable) {
		ImageView imageView = imageViewReference.get();
		if (drawable != null && !isCancelled() && imageView != null
				&& getBitmapWorkerTask(imageView) == this) {
			imageView.setImageDrawable(drawable);
		}
	}

	/**
	 * Cancels the task bound to the view when it decodes another path. Returns false when the same
	 * path is already being decoded for this view, so no second task is needed.
	 */
	public static boolean cancelPotentialWork(String path, ImageView imageView) {
		BitmapWorkerTask task = getBitmapWorkerTask(imageView);
		if (task != null) {
			if (path.equals(task.path)) {
				return false;
			}
			task.cancel(true);
		}
		return true;
	}

	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		Drawable drawable = imageView == null ? null : imageView.getDrawable();
		if (drawable instanceof AsyncDrawable) {
			return ((AsyncDrawable) drawable).taskReference.get();
		}
		return null;
	}

	/**
	 * The placeholder shown while the task runs; it binds the view to its task.
	 */
	public static class AsyncDrawable extends BitmapDrawable {
		private final WeakReference<BitmapWorkerTask> taskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask task) {
			super(res, bitmap);
			taskReference = new WeakReference<BitmapWorkerTask>(task);
		}
	}
}
