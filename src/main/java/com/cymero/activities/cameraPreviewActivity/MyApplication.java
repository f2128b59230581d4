/*
 * Acts as the process-wide Application object that screens use to share photo-editing state:
 * captured bytes, paths, display metrics, flags and user or request data, all reached from any
 * Context through getApplication. It also owns a bitmap memory cache and a set of reusable
 * bitmaps. onCreate builds both once. decodeSampledBitmapFromFile reads an image's bounds, picks a
 * sample size, may borrow a matching reusable bitmap as inBitmap, then decodes. Callers put
 * results in the cache with addBitmapToMemoryCache and read them back with getBitmapFromMemCache,
 * while eviction unmarks recycling drawables. The fields have no synchronization, so each value is
 * simply the last one set.
 */
package com.cymero.activities.cameraPreviewActivity;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.util.LruCache;

import com.cymero.tools.CrashHandler;
import com.cymero.tools.RecyclingBitmapDrawable;
import com.cymero.tools.Utils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class MyApplication extends Application {

	private String currentUser;
	private boolean isPad = false;
	private int   displayHeight;
	private int displayWidth;
	private int densityDpi = 0;
	private String currentPath = "";
	private int faqid = 0;
	private boolean isFirstCamera = true;
	private boolean isUpdate = false;
	private boolean isShowAdv = true;
	private boolean isHomePress = false;
	private float photoWidth;
	private float photoHeight;
	private int MaxWidth;
	private int MaxHeight;
	private Matrix matrix;
	private int degree;
	/**
	 * Raw photo bytes held between screens; clearData and clearPhotoData both null it so the array
	 * can be garbage collected.
	 */
	private byte[] photoData = null;
	private int[] newData;
	private Uri photoUri;
	/**
	 * Starts true, so isPhotoFromCamera reports true until setPhotoFrom(false) is called.
	 */
	private boolean photoFrom = true;
	private ArrayList<String> picturePath = null;
	private String photoPath = null;
	private String newFilePath;
	private int orientation;
	private boolean isFront = false;
	private boolean hasBorder = true;
	private boolean isAdd = false;
	private boolean isIslist = false;
	private boolean isIslistchanged = false;
	private int listitemid = 0;
	private boolean isBatch = false;
	private boolean isAmazon = false;
	private int port = 10000;
	private String savePath = "";
	private boolean isFileLimitCount = true;
	private String nowPath;
	private int sizeId = 0;
	private boolean isContainCountry = false;

	private String price = "";
	private int processStype = 1;
	private int rate = -1;

	/**
	 * The same mutable map is returned by getRequestIds, so callers edit this shared instance
	 * directly.
	 */
	private Map<String, String> requestIds = new HashMap<String, String>();

	public boolean isPad() {
		return false;
	}

	public void setPad(boolean isPad) {
		this.isPad = isPad;
	}

	

	private int stateHeight = 0;

	public Matrix getMatrix() {
		return matrix;
	}

	public void setMatrix(Matrix matrix) {
		this.matrix = matrix;
	}

	/**
	 * Sized in kilobytes: the limit set in onCreate and each entry's sizeOf are both KB counts.
	 */
	private LruCache<String, BitmapDrawable> mMemoryCache;

	/**
	 * Soft references let the garbage collector reclaim unused bitmaps; stays null below
	 * Honeycomb, which turns every reuse method into a no-op.
	 */
	private HashSet<SoftReference<Bitmap>> mReusableBitmaps;

	/**
	 * Casts the application context, so it throws ClassCastException if the process's application
	 * object is not this class.
	 */
	public static MyApplication getApplication(Context ctx) {
		return (MyApplication) ctx.getApplicationContext();
	}

	public int getProcessStype() {
		return processStype;
	}

	public void setProcessStype(int processStype) {
		this.processStype = processStype;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public float getPhotoWidth() {
		return photoWidth;
	}

	public void setPhotoWidth(float photoWidth) {
		this.photoWidth = photoWidth;
	}

	public float getPhotoHeight() {
		return photoHeight;
	}

	public void setPhotoHeight(float photoHeight) {
		this.photoHeight = photoHeight;
	}

	public int getMaxWidth() {
		return MaxWidth;
	}

	public void setMaxWidth(int maxWidth) {
		MaxWidth = maxWidth;
	}

	public int getMaxHeight() {
		return MaxHeight;
	}

	public void setMaxHeight(int maxHeight) {
		MaxHeight = maxHeight;
	}

	public int getDegree() {
		return degree;
	}

	public void setDegree(int degree) {
		this.degree = degree;
	}

	public int getStateHeight() {
		return stateHeight;
	}

	public void setStateHeight(int stateHeight) {
		this.stateHeight = stateHeight;
	}
	 
	public int getRate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public byte[] getPhotodata() {
		return photoData;
	}

	public void setPhotodata(byte[] bs) {
		this.photoData = bs;
	}

	 

	public int[] getNewData() {
		return newData;
	}

	/**
	 * Drops both the int pixel buffer and the raw byte array; clearPhotoData drops only the bytes.
	 */
	public void clearData() {
		this.newData = null;
		this.photoData = null;
	}

	public void clearPhotoData() {
		this.photoData = null;

	}

	/**
	 * Empties the existing list in place, so anyone holding the same list sees it empty; a null
	 * list stays null.
	 */
	public void clearPicturepath() {
		if (picturePath != null) {
			if (picturePath.size() > 0) {
				picturePath.clear();
			}
		}
	}

	public void setNewData(int[] newData) {
		this.newData = newData;
	}

	public boolean isPhotoFromCamera() {
		return photoFrom;
	}

	public void setPhotoFrom(boolean photoFrom) {
		this.photoFrom = photoFrom;
	}

	public Uri getPhotoUri() {
		return photoUri;
	}

	public void setPhotoUri(Uri photoUri) {
		this.photoUri = photoUri;
	}

	public ArrayList<String> getPicturePath() {
		return picturePath;
	}

	public void setPicturePath(ArrayList<String> picturePath) {
		this.picturePath = picturePath;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public String getNewFilePath() {
		return newFilePath;
	}

	public void setNewFilePath(String newFilePath) {
		this.newFilePath = newFilePath;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public boolean isFront() {
		return isFront;
	}

	public void setFront(boolean isFront) {
		this.isFront = isFront;
	}

	public boolean isHasBorder() {
		return hasBorder;
	}

	public void setHasBorder(boolean hasBorder) {
		this.hasBorder = hasBorder;
	}

	public boolean isAdd() {
		return isAdd;
	}

	public void setAdd(boolean isAdd) {
		this.isAdd = isAdd;
	}

	public boolean isIslist() {
		return isIslist;
	}

	public void setIslist(boolean isIslist) {
		this.isIslist = isIslist;
	}

	public boolean isIslistchanged() {
		return isIslistchanged;
	}

	public void setIslistchanged(boolean isIslistchanged) {
		this.isIslistchanged = isIslistchanged;
	}

	public int getListitemid() {
		return listitemid;
	}

	public void setListitemid(int listitemid) {
		this.listitemid = listitemid;
	}

	public boolean isBatch() {
		return isBatch;
	}

	public void setBatch(boolean isBatch) {
		this.isBatch = isBatch;
	}

	public boolean isAmazon() {
		return isAmazon;
	}

	public void setAmazon(boolean isAmazon) {
		this.isAmazon = isAmazon;
	}

	public String getNowPath() {
		return nowPath;
	}

	public void setNowPath(String nowPath) {
		this.nowPath = nowPath;
	}

	public int getDensityDpi() {
		return densityDpi;
	}

	public void setDensityDpi(int densityDpi) {
		this.densityDpi = densityDpi;
	}

	public int getSizeId() {
		return sizeId;
	}

	public void setSizeId(int sizeId) {
		this.sizeId = sizeId;
	}

	public boolean isFirstCamera() {
		return isFirstCamera;
	}

	public void setFirstCamera(boolean isFirstCamera) {
		this.isFirstCamera = isFirstCamera;
	}

	public int getDispalyheight() {
		return displayHeight;
	}

	public void setDispalyheight(int displayHeight) {
		this.displayHeight = displayHeight;
	}

	public int getDisplaywidth() {
		return displayWidth;
	}

	public void setDisplaywidth(int displayWidth) {
		this.displayWidth = displayWidth;
	}

	public boolean isHomePress() {
		return isHomePress;
	}

	public void setHomePress(boolean isHomePress) {
		this.isHomePress = isHomePress;
	}

	public boolean getIsFileLimitCount() {
		return isFileLimitCount;
	}

	public void setIsFileLimitCount(boolean isFileLimitCount) {
		this.isFileLimitCount = isFileLimitCount;
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(String currentUser) {
		this.currentUser = currentUser;
	}

	public boolean isUpdate() {
		return isUpdate;
	}

	public void setUpdate(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}

	public boolean getIsContainCountry() {
		return isContainCountry;
	}

	public void setIsContainCountry(boolean isContainCountry) {
		this.isContainCountry = isContainCountry;
	}

	/**
	 * 创建捕获异常的构造
	 * */
	@Override
	public void onCreate() {
 
		super.onCreate();
		// Gives getMatrix a usable instance from startup instead of null.
		matrix = new Matrix();
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());

		// The reusable set exists only from Honeycomb on, matching the inBitmap path in
		// decodeSampledBitmapFromFile.
		if (Utils.hasHoneycomb()) {
			mReusableBitmaps = new HashSet<SoftReference<Bitmap>>();
		}

		// The cache is built only when none exists, so a cache passed to setmMemoryCache before
		// this point is kept.
		if (mMemoryCache == null) {
			// A quarter of the heap limit in KB, e.g. a 64 MB max heap gives 65536 KB / 4 = 16384
			// KB.
			final int memoryMemCache = (int) (Runtime.getRuntime().maxMemory() / 1024) / 4;

			mMemoryCache = new LruCache<String, BitmapDrawable>(memoryMemCache) {
				@Override
				protected int sizeOf(String key, BitmapDrawable value) {
					// A 100x100 ARGB_8888 bitmap is 40000 bytes, counted as 39 KB; any result
					// under 1 KB, including the 0 from a failed size read, counts as 1 so no entry
					// is free.
					final int bitmapSize = getBitmapSize(value) / 1024;
					return bitmapSize == 0 ? 1 : bitmapSize;
				}

				@Override
				protected void entryRemoved(boolean evicted, String key,
						BitmapDrawable oldValue, BitmapDrawable newValue) {

					// Runs on eviction, replacement, removal and evictAll; it clears the cached
					// flag that addBitmapToMemoryCache set.
					if (RecyclingBitmapDrawable.class.isInstance(oldValue)) {
						// 表示该位图已经被删除
						((RecyclingBitmapDrawable) oldValue).setIsCached(false);
					} else {
						hasHoneycomb();
					}
				}
			};
		}
	}

	// 从复用位图中取出可用的位图设置为inBitmap
	@TargetApi(11)
	private void addInBitmapOptions(BitmapFactory.Options options,
			LruCache<String, BitmapDrawable> mMemoryCache) {
		// 设置为true
		options.inMutable = true;

		// A reusable bitmap is looked up only when a memory cache exists; inMutable is set either
		// way.
		if (mMemoryCache != null) {
			// 这里必须要为mutable值为true的位图
			Bitmap inBitmap = getBitmapFromReusableSet(options);

			if (inBitmap != null) {
				options.inBitmap = inBitmap;
			}
		}
	}

	// 添加图片的缓存
	public void addBitmapToMemoryCache(String key, BitmapDrawable value) {

		// Null keys or values are ignored here rather than passed to LruCache.put, which rejects
		// nulls.
		if (key != null && value != null && mMemoryCache != null) {
			if (RecyclingBitmapDrawable.class.isInstance(value)) {
				((RecyclingBitmapDrawable) value).setIsCached(true);
			}
			mMemoryCache.put(key, value);
		}
	}

	/**
	 * Wraps the drawable's bitmap in a soft reference so getBitmapFromReusableSet can later offer
	 * it as inBitmap.
	 */
	public void addResuableBit(BitmapDrawable oldValue) {
		if (hasHoneycomb()) {
			if (mReusableBitmaps != null) {

				mReusableBitmaps.add(new SoftReference<Bitmap>(oldValue
						.getBitmap()));
			}
		}
	}

	// 从缓存中获取图片
	public BitmapDrawable getBitmapFromMemCache(String data) {
		if (mMemoryCache != null) {
			return mMemoryCache.get(data);
		}
		return null;
	}

	@TargetApi(12)
	public static int getBitmapSize(BitmapDrawable drawable) {
		// getBitmap is called before the try, so a null drawable throws; a null bitmap inside the
		// try is caught and gives 0.
		Bitmap bitmap = drawable.getBitmap();
		try {
			// getByteCount exists from HC-MR1; older devices compute bytes per row times rows,
			// which gives the same total.
			if (hasHoneycombMR1()) {
				return bitmap.getByteCount();
			}
			// Pre HC-MR1
			return bitmap.getRowBytes() * bitmap.getHeight();
		} catch (Exception e) {
			return 0;
		}

	}

	/**
	 * Returns the first reusable bitmap whose size matches the decode, removing it from the set so
	 * it is never lent twice; null if none fits.
	 */
	private Bitmap getBitmapFromReusableSet(BitmapFactory.Options options) {

		Bitmap bitmap = null;
		if (mReusableBitmaps != null) {

			if (mReusableBitmaps != null && !mReusableBitmaps.isEmpty()) {
				final Iterator<SoftReference<Bitmap>> iterator = mReusableBitmaps
						.iterator();
				Bitmap item = null;
				while (iterator.hasNext()) {
					item = iterator.next().get();
					// Only mutable bitmaps can serve as inBitmap; cleared references and immutable
					// bitmaps are pruned as the loop meets them.
					if (null != item && item.isMutable()) {
						if (canUseForInBitmap(item, options)) {
							bitmap = item;
							iterator.remove();
							break;
						}
					} else {
						iterator.remove();
					}
				}
			}
		}
		return bitmap;
	}

	private static boolean canUseForInBitmap(Bitmap candidate,
			BitmapFactory.Options targetOptions) {
		// Needs an exact match after integer division, e.g. outWidth 4000 with inSampleSize 3
		// needs a candidate exactly 1333 pixels wide.
		return candidate.getWidth() == targetOptions.outWidth
				/ targetOptions.inSampleSize
				&& candidate.getHeight() == targetOptions.outHeight
						/ targetOptions.inSampleSize;
	}

	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// Images already within both requested bounds keep a sample size of 1.
		if (height > reqHeight || width > reqWidth) {

			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width
					/ (float) reqWidth);
			// Takes the smaller ratio so the decoded image still covers both requested sizes, e.g.
			// 4000x3000 for 800x600 gives ratios 5 and 5, so 5.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

			// This offers some additional logic in case the image has a strange
			// aspect ratio. For example, a panorama may have a much larger
			// width than height. In these cases the total pixels might still
			// end up being too large to fit into memory, so this is a good
			// safeguard.

			final float totalPixels = width * height;

			// Anything more than 2x the requested pixels we'll sample down
			// further
			final float totalReqPixelsCap = reqWidth * reqHeight * 2;

			// A panorama 8000x1000 for 800x600 starts at min(10, 2) = 2; 8,000,000 / 4 exceeds the
			// 960,000 cap, so it rises to 3 (888,888). A rounded ratio of 0 divides by zero into
			// infinity, so the loop also lifts it to at least 1.
			while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
				inSampleSize++;
			}
		}
		return inSampleSize;
	}

	public Bitmap decodeSampledBitmapFromFile(String path, int reqWidth,
			int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads no pixels; it only fills outWidth and outHeight, which the sample
		// size and reuse check need.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);
		// The reuse lookup must follow the sample-size step because canUseForInBitmap divides by
		// inSampleSize.
		if (Utils.hasHoneycomb()) {
			addInBitmapOptions(options, mMemoryCache);
		}
		// Must be reset before the second decodeFile, or it would again return no bitmap.
		options.inJustDecodeBounds = false;
		final Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeFile(path, options);
		} catch (Exception | OutOfMemoryError e) {
			// On an exception or when memory runs out the decode is retried with RGB_565, two bytes
			// per pixel, keeping the same sample size and any inBitmap already chosen.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			Bitmap bitmap_ = BitmapFactory.decodeFile(path, options);
			e.printStackTrace();
			return bitmap_;
		}

		return bitmap;
	}

	/**
	 * Drops every reusable reference at once; the bitmaps themselves are left for the garbage
	 * collector.
	 */
	public void clearReuseData() {
		if (mReusableBitmaps != null) {
			mReusableBitmaps.clear();
		}

	}

	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean hasHoneycombMR1() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
	}

	/**
	 * evictAll calls entryRemoved for each entry, so every cached RecyclingBitmapDrawable is
	 * unmarked too.
	 */
	public void clearMemCache() {
		if (mMemoryCache != null) {
			mMemoryCache.evictAll();
		}
	}

	public LruCache<String, BitmapDrawable> getmMemoryCache() {
		return mMemoryCache;
	}

	/**
	 * A cache supplied here has none of the sizeOf or entryRemoved overrides from onCreate unless
	 * the caller adds its own.
	 */
	public void setmMemoryCache(
			LruCache<String, BitmapDrawable> mMemoryCache) {
		this.mMemoryCache = mMemoryCache;
	}

	public String getCurrentPath() {
		return currentPath;
	}

	public void setCurrentPath(String currentPath) {
		this.currentPath = currentPath;
	}

	public boolean getIsShowAdv() {
		return isShowAdv;
	}

	public void setIsShowAdv(boolean isShowAdv) {
		this.isShowAdv = isShowAdv;
	}

	public int getFaqid() {
		return faqid;
	}

	public void setFaqid(int faqid) {
		this.faqid = faqid;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public Map<String, String> getRequestIds() {
		return requestIds;
	}

	public void setRequestIds(Map<String, String> requestIds) {
		this.requestIds = requestIds;
	}

}
