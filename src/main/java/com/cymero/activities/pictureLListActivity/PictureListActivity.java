/*
 * Shows a batch of captured photos, first as a draggable grid and then, on message 1, as a
 * swipeable full-screen pager, and can turn the whole batch into one saved document. The page list
 * is built from the application's picture paths and shared by the grid adapter, the page adapter
 * and the delete button, which removes from both lists at the same index so they stay aligned.
 * Background threads decode pages and post numbered messages to one handler, which sets the images
 * on the pages: 11 puts a thumbnail back on the page being left, 5 and 41 put a full-size image on
 * the current one, and 2 opens the editor after processing. The 1-based fields num and curry track
 * the current page and are read by the loaders, the touch handler and delete.
 */
package com.cymero.activities.pictureLListActivity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymero.R;
import com.cymero.activities.cameraPreviewActivity.CameraPreviewActivity;
import com.cymero.activities.cameraPreviewActivity.MyApplication;
import com.cymero.activities.editPhotoActivity.EditPhotoActivity;
import com.cymero.activities.processActivity.ProcessActivity;
import com.cymero.adpter.DragGridAdapter;
import com.cymero.adpter.MyPageAdapter;
import com.cymero.db.MyDbHelper;
import com.cymero.entity.Photo_item;
import com.cymero.tools.BitmapTools;
import com.cymero.tools.RecyclingBitmapDrawable;
import com.cymero.tools.Utils;
import com.cymero.views.DragGridView;
import com.cymero.views.MyViewPager;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class PictureListActivity extends AppCompatActivity {
	private Context context;
	private DragGridView dragView;
	private MyViewPager viewpage;
	private DragGridAdapter adapter = null;
	ArrayList<Photo_item> photoItems;
	private BitmapDrawable bitmap = null;
	/**
	 * Total page count shown over the grid.
	 */
	public static TextView pages;
	private MyPageAdapter pageadapter;
	/**
	 * Position text "current/total" shown over the pager.
	 */
	private TextView page;
	/**
	 * Delete button, shown only while the pager is visible.
	 */
	@SuppressLint("HandlerLeak")
	private ImageView delete;
	protected BroadcastReceiver exitReceiver = new ExitReceiver();// 定义无序广播接收者
	/**
	 * Orders paths by the three characters before a four-character extension, the counter
	 * ProcessRunnable writes with %03d.
	 */
	Comparator<String> fileNameComparator = new FileNameComparator();
	private MyDbHelper mDbHelper;
	private SQLiteDatabase db;
	private ProgressDialog progressDialog;
	/**
	 * 1-based page shown by the pager, set when the pager opens, on each selection and on delete;
	 * curry - 1 is the index delete removes.
	 */
	private int curry = 0;
	@SuppressLint("HandlerLeak")
	Handler handler = new MessageHandler();
	private boolean isListSelected = false;
	private boolean isListSelecting = false;
	/**
	 * Passed to the pager on every touch.
	 */
	private boolean isRotate = false;
	/**
	 * True while the pager is dragging or settling; loaders check it before posting, so a page
	 * still moving gets no full-size image.
	 */
	private boolean isScroll = false;
	/**
	 * 1-based current page, read as num - 1 by the touch handler and both loaders.
	 */
	private int num = 1;
	/**
	 * Page left when the last drag began; message 11 reads it to find the view to restore.
	 */
	private int oldnum = 0;
	MyApplication app;
	/**
	 * Upper bound, in pixels, for a page after getRightSize.
	 */
	private static int max = 8000000;
	/**
	 * Pixels allowed per unit of the large memory class, divided by 8 in getRightSize.
	 */
	private static int maxperm = 130000;

	String documentsPath;
	SharedPreferences preferences;
	/**
	 * Latest CurrentPageLoader thread; the loaders check that it is set and not interrupted before
	 * decoding and posting.
	 */
	private Thread thread = null;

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
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Before each touch reaches the views, the pager is given the PhotoView of the current
		// page, found by its item used as view tag, and the rotate flag; a page with no view yet
		// is skipped.
		View view = viewpage.findViewWithTag(photoItems.get(num - 1));
		if (view != null) {
			viewpage.setImage((PhotoView) view.findViewById(R.id.photo));
			viewpage.setRotate(isRotate);
		}
		return super.dispatchTouchEvent(ev);
	}

	public BitmapDrawable getBitmapDrawable(Bitmap bit) {// 类型转换成BitmapDrawable
		return new BitmapDrawable(context.getResources(), bit);
	}

	/**
	 * Limits the page to a pixel budget and makes it upright for the device. The budget is maxperm
	 * times the large memory class over 8, capped at max: a class of 256 gives 130000 * 256 / 8 =
	 * 4,160,000 pixels, while 512 would give 8,320,000 and is capped to 8,000,000.
	 */
	public Bitmap getRightSize(Bitmap bit) {
		Bitmap bitNew = null;
		int proper = 0;
		int temp = maxperm
				* ((ActivityManager) context
						.getSystemService(ACTIVITY_SERVICE)).getLargeMemoryClass() / 8;
		if (temp > PictureListActivity.max) {
			proper = PictureListActivity.max;
		} else {
			proper = temp;
		}
		float need = proper;
		float count = bit.getWidth() * bit.getHeight();
		if (count < need) {// 不进行缩放 直接使用的粒度
			bitNew = bit;
		} else {
			// Scaling both sides by the square root of the ratio brings the area to the budget: a
			// 4000 x 3000 photo (12,000,000 pixels) with a 4,160,000 budget gets p ≈ 0.589, about
			// 2355 x 1766.
			float p = (float) Math.sqrt(need / count);
			Matrix matrix = new Matrix();
			matrix.postScale(p, p);
			bitNew = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(),
					bit.getHeight(), matrix, true);
		}
		// On phones, which onCreate locks to portrait, a landscape bitmap is turned 90 degrees so
		// every page comes out portrait.
		if (!app.isPad()) {
			if (bitNew != null) {
				if (bitNew.getWidth() > bitNew.getHeight()) {
					Matrix matrixlan = new Matrix();
					matrixlan.postRotate(90);
					bitNew = Bitmap.createBitmap(bitNew, 0, 0,
							bitNew.getWidth(), bitNew.getHeight(), matrixlan,
							true);
				}

			}
		}
		// On Amazon phones a back-camera page is turned a further 180 degrees; front-camera and
		// all other pages are returned as they are.
		if (app.isAmazon() && !app.isPad()) {
			if (app.isFront()) {
				return bitNew;
			} else {
				Matrix matrixlan = new Matrix();
				matrixlan.postRotate(180);
				bitNew = Bitmap.createBitmap(bitNew, 0, 0, bitNew.getWidth(),
						bitNew.getHeight(), matrixlan, true);
				return bitNew;
			}
		} else {
			return bitNew;
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		documentsPath = getFilesDir() + "/MyEasyScan/Documents";
		mDbHelper = MyDbHelper.getHelper(context);
		// The writable database stays open for saveNameToDb, which ProcessRunnable calls from its
		// own thread.
		db = mDbHelper.getWritableDatabase();
		app = MyApplication.getApplication(context);
		if (!app.isPad()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 禁止横屏显示
		}
		photoItems = new ArrayList<Photo_item>();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photolist);
		preferences = getSharedPreferences("EasyScanPro", MODE_PRIVATE);
		delete = (ImageView) findViewById(R.id.photolistdelete);
		delete.setOnClickListener(new DeleteClickListener());
		RelativeLayout listprocesslayout = (RelativeLayout) findViewById(R.id.listprocesslayout);
		listprocesslayout.setVisibility(View.VISIBLE);
		RelativeLayout photolist = (RelativeLayout) findViewById(R.id.photolist_layout);
		photolist.setVisibility(View.GONE);
		page = (TextView) findViewById(R.id.photolist_pages);
		ImageView listshadow = (ImageView) findViewById(R.id.listphoto_shadow1);
		listshadow.setVisibility(View.INVISIBLE);
		viewpage = (MyViewPager) findViewById(R.id.drag_viewpagger);
		// Keeps three pages on each side of the current one built, so their views can still be
		// found by tag.
		viewpage.setOffscreenPageLimit(3);// 设置预加载左右页的页面
		pages = (TextView) findViewById(R.id.photolistpages);
		dragView = (DragGridView) findViewById(R.id.drag_grid);
		dragView.setBackgroundResource(R.drawable.main_bg);
		dragView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Pads get 3 columns in portrait and 5 in landscape; any other orientation value leaves
		// the layout's count. Phones always get 3.
		if (app.isPad()) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				dragView.setNumColumns(3);
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				dragView.setNumColumns(5);
			}

		} else
			dragView.setNumColumns(3);
		// Each stored picture path becomes one item, in the stored order.
		ArrayList<String> arraylist = app.getPicturePath();
		for (int i = 0; i < arraylist.size(); i++) {
			Photo_item item = new Photo_item();
			item.setPath(arraylist.get(i));
			item.setShow(false);
			photoItems.add(item);
		}
		Message message = new Message();
		message.what = 101;
		// Calls handleMessage directly, not sendMessage, so case 101 runs synchronously here and
		// the grid adapter is set before the page count text is set.
		handler.handleMessage(message);

		// One page reads as singular; any other count, zero included, as plural.
		if (photoItems.size() == 1) {
			pages.setText(photoItems.size() + " " + getString(R.string.page));
		} else {
			pages.setText(photoItems.size() + " " + getString(R.string.pages));
		}
		ImageView backListView = (ImageView) findViewById(R.id.photolistback);
		backListView.setOnClickListener(new BackClickListener());
		ImageView process = (ImageView) findViewById(R.id.photolistprocess);
		process.setOnClickListener(new ProcessClickListener());
		this.viewpage.addOnPageChangeListener(new PageChangeListener());
	}

	class FileNameComparator implements Comparator<String> {
		/**
		 * For "img005.jpg" (length 10) the key is substring(3, 6) = "005". Keys compare as text,
		 * which follows numeric order only while every counter has three digits; a path shorter
		 * than 7 characters throws.
		 */
		public int compare(String str1, String str2) {
			String name1 = str1
					.substring(str1.length() - 7, str1.length() - 4);
			String name2 = str2
					.substring(str2.length() - 7, str2.length() - 4);
			return name1.compareTo(name2);
		}
	}

	class PageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Drag start restores the thumbnail on the page being left; coming to rest starts a
		 * full-size decode of the page now shown; settling only marks the pager as moving.
		 */
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_DRAGGING) {
				isScroll = true;
				isListSelected = false;
				new Thread(new OldPageLoader()).start();
			} else if (state == ViewPager.SCROLL_STATE_IDLE) {
				isScroll = false;
				isListSelected = false;
				thread = new Thread(new CurrentPageLoader());
				thread.start();
			} else if (state == ViewPager.SCROLL_STATE_SETTLING) {
				isScroll = true;
				isListSelected = false;
			}
		}

		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		public void onPageSelected(final int position) {
			// position is 0-based while num and curry are 1-based, so position 2 shows "3/n".
			num = position + 1;
			curry = num;
			page.setText(num + "/" + photoItems.size());
			isListSelecting = false;
			// Only the selected page keeps the selected flag.
			for (int i = 0; i < photoItems.size(); i++) {
				if (i == position) {
					photoItems.get(i).setSelected(true);
				} else {
					photoItems.get(i).setSelected(false);
				}
			}
			// A full-size load runs here only if a list selection was flagged, and inside it only
			// while a loader thread exists and the pager is still.
			if (isListSelected && !isListSelecting) {
				new Thread(new Runnable() {
					public void run() {
						if (thread != null && !isScroll
								&& !thread.isInterrupted() && !isListSelecting) {
							// index is 0-based, unlike the field num. It is sent as msg.arg1
							// with what = 41, and the decoded page as msg.obj; the locals keep
							// loaders running at once from sharing them.
							int index = position;
							ArrayList<Integer> size;
							BitmapDrawable full = null;
							if (photoItems.size() > 0
									&& photoItems.get(index) != null) {
								try {
									size = BitmapTools.getSize(photoItems
											.get(index).getPath());
									full = new BitmapDrawable(
											context.getResources(), app
													.decodeSampledBitmapFromFile(
															photoItems.get(index)
																	.getPath(),
															size.get(0),
															size.get(1)));
									if (full.getBitmap() == null) {
										full = getBitmapDrawable(BitmapFactory
												.decodeStream(new FileInputStream(
														new File(photoItems
																.get(index)
																.getPath()))));
										app.addResuableBit(full);
									}
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								}
								if (thread != null && !isScroll
										&& !thread.isInterrupted()
										&& !isListSelecting) {
									Message msg = new Message();
									msg.what = 41;
									msg.arg1 = index;
									msg.obj = full;
									handler.sendMessage(msg);
								}
							}
						}
					}
				}).start();
			}
		}

		/**
		 * Runs on its own thread at each drag start: it remembers the page being left, takes its
		 * thumbnail from the memory cache or decodes one at 300 x 400 and caches it by path, then
		 * posts message 11 to put it back on that page.
		 */
		class OldPageLoader implements Runnable {
			public void run() {
				oldnum = num;
				View view = viewpage.findViewWithTag(photoItems.get(oldnum - 1));
				if (view != null) {
					bitmap = app
							.getBitmapFromMemCache(photoItems.get(oldnum - 1)
									.getPath());
					if (bitmap == null) {
						Bitmap bmp = BitmapTools.getPhoto2(photoItems.get(
								oldnum - 1).getPath(), 300, 400);
						if (Utils.hasHoneycomb()) {
							bitmap = new BitmapDrawable(
									context.getResources(), bmp);
						} else {
							bitmap = new RecyclingBitmapDrawable(
									context.getResources(), bmp);
						}
						app.addBitmapToMemoryCache(photoItems.get(oldnum - 1)
								.getPath(), bitmap);
					}
					// The drawable travels in the shared field bitmap, not in the message.
					Message message = new Message();
					message.what = 11;
					handler.sendMessage(message);
				}
			}
		}

		/**
		 * Started when the pager comes to rest; the checks before decoding and again before
		 * posting skip the page if scrolling has started again or the thread was interrupted.
		 */
		class CurrentPageLoader implements Runnable {
			public void run() {
				if (thread != null && !isScroll && !thread.isInterrupted()) {
					// The page index is captured before decoding, so the page decoded and the
					// message stay with the page that was requested, even if num changes
					// meanwhile. The decoded page is a local too, handed on in the message.
					int temp = num;
					ArrayList<Integer> size;
					BitmapDrawable full = null;
					try {
						size = BitmapTools.getSize(photoItems.get(temp - 1)
								.getPath());
						full = new BitmapDrawable(context.getResources(),
								app.decodeSampledBitmapFromFile(photoItems.get(
										temp - 1).getPath(), size.get(0),
										size.get(1)));
						// A sampled decode that fails leaves the drawable without a bitmap; the
						// page is then decoded from a stream.
						if (full.getBitmap() == null) {
							full = getBitmapDrawable(BitmapFactory
									.decodeStream(new FileInputStream(new File(
											photoItems.get(temp - 1).getPath()))));
							app.addResuableBit(full);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (thread != null && !isScroll
							&& !thread.isInterrupted()) {
						Message msg = new Message();
						msg.what = 5;
						msg.arg1 = temp;
						msg.obj = full;
						handler.sendMessage(msg);
					}
				}
			}
		}
	}

	/**
	 * Created with the activity on the main thread, so sent messages are handled there, where the
	 * views may be changed.
	 */
	class MessageHandler extends Handler {
		public void handleMessage(Message message) {
			switch (message.what) {
			case 101:
				runOnUiThread(new AdapterInitRunnable());
				break;
			case 5:
			case 41:
				// A loader's full-size page replaces the thumbnail, at the batch's right size and
				// upright; 5 numbers the page from 1, 41 from 0.
				View shown = viewpage.findViewWithTag(photoItems.get(message.arg1
						- (message.what == 5 ? 1 : 0)));
				BitmapDrawable full = (BitmapDrawable) message.obj;
				if (shown != null && full != null && full.getBitmap() != null) {
					((PhotoView) shown.findViewById(R.id.photo))
							.setImageBitmap(getRightSize(full.getBitmap()));
				}
				break;
			case 11:
				// The page left behind shows its cached thumbnail again.
				View left = viewpage.findViewWithTag(photoItems.get(oldnum - 1));
				if (left != null) {
					((PhotoView) left.findViewById(R.id.photo)).setImageDrawable(bitmap);
				}
				break;
			case 1:
				pageadapter = new MyPageAdapter(context, photoItems);
				pageadapter.isBatch = true;
				viewpage.setAdapter(pageadapter);
				viewpage.setVisibility(View.VISIBLE);
				// getListitemid is 0-based: item 2 opens the pager at index 2 and shows "3/n".
				curry = app.getListitemid() + 1;
				viewpage.setCurrentItem(curry - 1);
				page.setVisibility(View.VISIBLE);
				delete.setVisibility(View.VISIBLE);
				page.setText(curry + "/" + photoItems.size());
				// The pager replaces the grid; back in onKeyDown swaps them again.
				dragView.setVisibility(View.GONE);
				pages.setVisibility(View.GONE);
				break;
			case 2:
				// The batch is saved as one document: open it in the editor.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				progressDialog = null;
				app.setUpdate(true);
				startActivity(new Intent(context, EditPhotoActivity.class));
				PictureListActivity.this.finish();
				break;
			}
		}

		class AdapterInitRunnable implements Runnable {
			public void run() {
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				// Creating the adapter and attaching it run on the UI thread, which owns the grid.
				adapter = new DragGridAdapter(context, photoItems,
						dm.widthPixels, dm.heightPixels);
				adapter.isbatch = true;
				// The adapter receives this handler so it can post messages here.
				adapter.handler = handler;
				dragView.setAdapter(adapter);
			}
		}
	}

	class ExitReceiver extends BroadcastReceiver {
		/**
		 * Finishes on the "ExitApp" broadcast registered in onResume.
		 */
		public void onReceive(Context context, Intent intent) {
			PictureListActivity.this.finish();
		}
	}

	class ConfirmDiscardListener implements DialogInterface.OnClickListener {
		/**
		 * OK in the discard dialog leaves without processing the batch.
		 */
		public void onClick(DialogInterface dialog, int which) {
			PictureListActivity.this.finish();
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onResume.
		unregisterReceiver(exitReceiver);
		// A dialog still showing when the activity goes would leak its window, so it is dismissed
		// first.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// With the grid showing, back asks before discarding the batch; with the pager
			// showing, it returns to the grid.
			if (dragView.getVisibility() != View.GONE
					&& viewpage.getVisibility() != View.VISIBLE) {
				new AlertDialog.Builder(context)
						.setTitle(getResources().getString(R.string.discard))
						.setMessage(
								getResources().getString(R.string.discardall))
						.setNegativeButton(
								getResources().getString(R.string.cancel), null)
						.setNeutralButton(
								getResources().getString(R.string.ok),
								new ConfirmDiscardListener()).create().show();
			} else {
				viewpage.setVisibility(View.GONE);
				page.setVisibility(View.GONE);
				delete.setVisibility(View.GONE);
				dragView.setVisibility(View.VISIBLE);
				pages.setVisibility(View.VISIBLE);
			}
			break;

		default:
			return super.onKeyDown(keyCode, event);
		}
		// Back is always consumed, so the default handling does not finish the activity.
		return true;
	}

	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();// 创建IntentFilter对象
		filter.addAction("ExitApp");
		registerReceiver(exitReceiver, filter);
	}

	/**
	 * Adds a PicturePath row linking a source photo to the file made from it, with the process
	 * style and a flag, which SQLite stores as 1 or 0.
	 */
	public void saveNameToDb(String startPath, String endPath, int processType, boolean flag) {
		ContentValues values = new ContentValues();
		values.put("startpath", startPath);
		values.put("endpath", endPath);
		values.put("processtype", processType);
		values.put("flag", flag);
		db.insert("PicturePath", null, values);
	}

	class BackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			PictureListActivity.this.finish();
		}
	}

	class ProcessClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The dialog stays up while ProcessRunnable works off the UI thread; its message 2
			// dismisses it.
			progressDialog = ProgressDialog.show(context, null,
					getResources().getString(R.string.process));
			new Thread(new ProcessRunnable()).start();
		}
	}

	/**
	 * Straightens every batch page by its found corners, as DetectActivity and ProcessActivity do
	 * for one photo, and saves them all as one new document.
	 */
	class ProcessRunnable implements Runnable {
		@SuppressLint("SimpleDateFormat")
		public void run() {
			// The default name of a new document, with the first free "(i)" when it is taken.
			String name = getString(R.string.newdocument);
			File folder = new File(app.getSavePath() + name);
			// For example, with the name and "(1)" both taken, "(2)" is used.
			for (int i = 1; folder.exists(); i++) {
				folder = new File(app.getSavePath() + name + "(" + i + ")");
			}
			folder.mkdirs();
			// One time stamp serves every page, so all files of the batch share a prefix and
			// differ only in the counter.
			String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
					.format(new Date());
			ArrayList<String> paths = app.getPicturePath();
			for (int i = 0; i < paths.size(); i++) {
				// Each page is cut down and turned upright by getRightSize before its corners are
				// searched.
				Bitmap bit = getRightSize(BitmapFactory.decodeFile(paths.get(i)));
				int nW = bit.getWidth();
				int nH = bit.getHeight();
				// Corners are found on a 250-wide copy; none found (all zero) crops the full frame.
				int[] srcData = CameraPreviewActivity.findData(bit);
				// Corners as x, y pairs clockwise from top left: the whole bitmap.
				int[] data = { 0, 0, nW, 0, nW, nH, 0, nH };
				if (srcData[0] != 0 || srcData[1] != 0 || srcData[2] != 0 || srcData[3] != 0
						|| srcData[4] != 0 || srcData[5] != 0 || srcData[6] != 0 || srcData[7] != 0) {
					for (int k = 0; k < 8; k++) {
						// Found corners are scaled from the scan width to this bitmap: one four
						// times the scan width multiplies each coordinate by 4, truncated to int.
						data[k] = (int) (srcData[k] * (nW / (float) BitmapTools.SCAN_WIDTH));
					}
				}
				Bitmap page = ProcessActivity.render(context,
						ProcessActivity.straighten(bit, data, 0), app.getProcessStype());
				// The counter is padded to three digits, 7 giving "007", so names sort in page
				// order up to 999.
				File file = new File(folder, time + app.getSizeId()
						+ String.format(Locale.US, "%03d", i) + ".jpg");
				try {
					FileOutputStream os = new FileOutputStream(file);
					page.compress(Bitmap.CompressFormat.JPEG, 85, os);
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Each row records the source path, the output path, the style used and flag true.
				saveNameToDb(paths.get(i), file.getPath(), app.getProcessStype(), true);
			}
			// The new document counts towards the free version's limit, as SavePhotoActivity's save.
			preferences.edit().putString("folder_path", folder.getPath())
					.putString("folder_name", folder.getName())
					.putInt("files", preferences.getInt("files", 0) + 1).commit();
			// Message 2 brings the result back to the UI thread to close the dialog and open the
			// editor.
			Message msg = new Message();
			msg.what = 2;
			handler.sendMessage(msg);
		}
	}

	class DeleteClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Deleting the only page ends the activity and leaves the stored path list unchanged.
			if (photoItems.size() == 1) {
				PictureListActivity.this.finish();
			} else {
				// The stored paths and photoItems lose the same index so they stay in step. With 5
				// pages at page 3, index 2 goes and "2/4" shows; at page 1, index 0 goes and the
				// new first page shows as "1/4".
				ArrayList<String> arrayList = app.getPicturePath();
				arrayList.remove(curry - 1);
				app.setPicturePath(arrayList);
				photoItems.remove(curry - 1);
				if (curry != 1) {
					curry = curry - 1;
				}
				// num follows curry, so touches and loaders use an index still in range.
				num = curry;
				// A new adapter rebuilds every page over the shortened list.
				pageadapter = new MyPageAdapter(context, photoItems);
				pageadapter.isBatch = true;
				viewpage.setAdapter(pageadapter);
				viewpage.setCurrentItem(curry - 1);
				page.setText(curry + "/" + photoItems.size());
				// The grid shows the same list: it is told of the removal, and its header recounted.
				adapter.notifyDataSetChanged();
				pages.setText(photoItems.size() + " " + getString(
						photoItems.size() == 1 ? R.string.page : R.string.pages));
			}
		}
	}
}
