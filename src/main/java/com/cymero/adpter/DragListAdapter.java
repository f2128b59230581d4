/*
 * Shows the pages being edited as a reorderable list of Photo_item thumbnails and reports
 * selection, deletion and reordering to EditPhotoActivity. Thumbnails are decoded at 100x100 on
 * first display and kept in the application memory cache under "photolist"+path; the same cache
 * also holds entries under the bare path and, for the first page, "main"+path. A tap selects one
 * item and calls doUpdate, and delete asks for confirmation, removes the file and its cache
 * entries, then calls updateDelete. update reorders the list in memory only, and updateList then
 * renames the files on disk to match the new order, carrying cached drawables over to the new
 * paths before calling updateMove.
 */
package com.cymero.adpter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cymero.R;
import com.cymero.activities.cameraPreviewActivity.MyApplication;
import com.cymero.activities.editPhotoActivity.EditPhotoActivity;
import com.cymero.entity.Photo_item;
import com.cymero.tools.BitmapTools;
import com.cymero.tools.BitmapWorkerTask;
import com.cymero.tools.RecyclingBitmapDrawable;
import com.cymero.tools.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class DragListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Directory that updateList writes the renumbered files into.
	 */
	private String photo_path;
	private boolean ShowItem = false;
	private LayoutInflater inflater;
	private ArrayList<Photo_item> mlist;
	/**
	 * Scratch list filled by updateList, one map per item in mlist order, holding that item's
	 * cached drawables while the files are renamed.
	 */
	private ArrayList<HashMap<String, Object>> savedDrawables;
	private EditPhotoActivity editPhotoActivity;
	MyApplication app;
	public DragListAdapter(EditPhotoActivity editPhotoActivity,
			Context context, ArrayList<Photo_item> mlist, String photo_path) {
		this.context = context;
		this.mlist = mlist;
		this.editPhotoActivity = editPhotoActivity;
		this.photo_path = photo_path;
		this.inflater = LayoutInflater.from(context);
		app=MyApplication.getApplication(this.context);
		savedDrawables=new ArrayList<HashMap<String, Object>>();
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so items are reachable only through mlist.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = new ListItemView();
		convertView = inflater.inflate(R.layout.photo_item, null);
		listItemView.delete = (ImageView) convertView
				.findViewById(R.id.photo_item_delete);
		listItemView.rl = (RelativeLayout) convertView
				.findViewById(R.id.photo_item_rl);
		listItemView.rl2 = (RelativeLayout) convertView
				.findViewById(R.id.photo_item_rl2);
		listItemView.move=(ImageView)convertView.findViewById(R.id.photo_item_move);
		listItemView.photo=(ImageView)convertView.findViewById(R.id.photo_item_photo);
		listItemView.photo2=(ImageView)convertView.findViewById(R.id.photo_item_photo2);
		convertView.setTag(position);
		Photo_item mPhoto_item = mlist.get(position);
		String path = mPhoto_item.getPath();
			// isShow toggles the delete and move handles together.
			if(mPhoto_item.isShow()){
				listItemView.delete.setVisibility(View.VISIBLE);
				listItemView.move.setVisibility(View.VISIBLE);
			}else {
				listItemView.delete.setVisibility(View.INVISIBLE);
				listItemView.move.setVisibility(View.INVISIBLE);
			}
		
		BitmapDrawable drawable = app.getBitmapFromMemCache("photolist"+path);

		// On a cache miss the file is decoded at 100x100 and cached, so later rows for the same
		// path reuse it; when Utils.hasHoneycomb() is false a RecyclingBitmapDrawable wraps it
		// instead.
		if (drawable == null) {
			Bitmap bitmap=BitmapTools.getPhoto2(path, 100, 100);
			if (Utils.hasHoneycomb()) {
				drawable= new BitmapDrawable(
						context.getResources(), bitmap);
			}else {
				drawable= new RecyclingBitmapDrawable(
						context.getResources(), bitmap);
			}
			// 把解析的图片加载到缓存中
			app.addBitmapToMemoryCache("photolist"+path, drawable);
		}
		
		// Wider-than-tall bitmaps go in photo, portrait and square ones in photo2; a 100x75 bitmap
		// uses photo, and the unused view is GONE so it takes no space.
		if(drawable.getBitmap().getWidth()>drawable.getBitmap().getHeight()){
			listItemView.photo.setImageDrawable(drawable);
			listItemView.photo.setVisibility(View.VISIBLE);
			listItemView.photo2.setVisibility(View.GONE);
		}else {
			listItemView.photo2.setImageDrawable(drawable);
			listItemView.photo2.setVisibility(View.VISIBLE);
			listItemView.photo.setVisibility(View.GONE);
		}
		
		// The selected item gets a solid blue background; the others keep the drag_click_selector
		// background.
		if(mPhoto_item.isSelected()){
			listItemView.rl2.setBackgroundColor(Color.rgb(4,132,251));
		}else {
			listItemView.rl2.setBackgroundResource(R.drawable.drag_click_selector);
		}
		listItemView.rl.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				// Every other item is deselected, so at most one is selected before the activity
				// is told which page is current.
				for(int i=0;i<mlist.size();i++){
					if(i==position){
						mlist.get(i).setSelected(true);
					}else {
						mlist.get(i).setSelected(false);
					}
				}
				notifyDataSetChanged();
				editPhotoActivity.doUpdate(position);
			}
		});
		listItemView.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				final int i=position;
				builder.setMessage("Are you sure you want to delete this page ?")
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										// The reshow path is read before removal, while index i
										// still names the page being deleted.
										String mPath=editPhotoActivity.getReshowPath(i);
										File file = new File(mlist.get(i).getPath());
										if (file.exists()) {
											if (file.isFile()) {
												// Cache entries are removed only when the bare-path
												// key is present, and "main" only for the first
												// page; the file is deleted even when nothing was
												// cached.
												if (app.getBitmapFromMemCache(file
														.getPath()) != null) {
													app.getmMemoryCache().remove(
															file.getPath());
													if (i == 0) {
														app.getmMemoryCache().remove(
																"main" + file.getPath());
													}
													app.getmMemoryCache().remove(
															"photolist" + file.getPath());
												}
												file.delete();
											}
										}
										// The list entry is removed even when the file did not
										// exist.
										mlist.remove(i);
										notifyDataSetChanged();
										editPhotoActivity.updateDelete(mPath);
									}
								}).setNegativeButton("No", new NoOpDialogListener())
						.create().show();
			}
			class NoOpDialogListener implements
			DialogInterface.OnClickListener {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		            return;
		        }
		    }
		});
		// isChanged and holdPosition are set by update; the dropped row stays hidden until
		// showDropItem(true).
		if (isChanged && (position == holdPosition) && !ShowItem) {
			convertView.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	public void loadBitmap(String path, ImageView imageView,String cachepath) {
		// Returns without work if any argument is null; otherwise starts a task like the grid
		// loader, with a 200x240 white placeholder and no explicit decode size.
		if (cachepath == null || path == null||imageView==null) {
			return;
		}
		if (BitmapWorkerTask.cancelPotentialWork(path, imageView)) {
			final BitmapWorkerTask task = new BitmapWorkerTask(context,imageView,cachepath);
			final BitmapWorkerTask.AsyncDrawable asyncDrawable = new BitmapWorkerTask.AsyncDrawable(
					context.getResources(), BitmapTools.decodeBitmapFromResource(context.getResources(), R.drawable.white, 200, 240), task);
			imageView.setImageDrawable(asyncDrawable);
			task.execute(path);
		}
	}
	
	public void loadBitmap2(ImageView imageView,String cachepath){
		if(cachepath!=null&&imageView!=null){
			imageView.setImageDrawable(app.getBitmapFromMemCache(cachepath));
		}

	}

	public final class ListItemView {
		public ImageView delete;
		public RelativeLayout rl;
		public RelativeLayout rl2;
		public ImageView move;
		public ImageView photo2;
		public ImageView photo;
	}

	public void showDropItem(boolean show) {
		ShowItem = show;
	}

	/**
	 * 把拖动的 item 移到放下的位置，并记下该位置以便 getView() 中隐藏它；文件改名由 updateList 完成
	 */
	private int holdPosition;

	/**
	 * Uses the same add-then-remove move as the grid: dragging 0 to 2 on [A,B,C] adds A at 3,
	 * giving [A,B,C,A], then removes index 0, giving [B,C,A]. Files keep their old names until
	 * updateList runs.
	 */
	public void update(int dragPosition, int dropPosition) {
		holdPosition = dropPosition;
		Photo_item dragItem = mlist.get(dragPosition);
		if (dragPosition < dropPosition) {
			mlist.add(dropPosition + 1, dragItem);
			mlist.remove(dragPosition);
		} else {
			mlist.add(dropPosition, dragItem);
			mlist.remove(dragPosition + 1);
		}
		isChanged = true;
		notifyDataSetChanged();
	}

	private boolean isChanged = false;
	/**
	 * Works in three passes: save each item's cached drawables, then clear those keys and move
	 * every file to path+".temp", then rename each temp file into photo_path by its new index.
	 * Moving all files aside first keeps a rename from landing on a name another item still holds.
	 */
	public void updateList() {
		savedDrawables.clear();
		// Compared with old paths in the last pass, before setPath, to find the current page's new
		// index; if nothing matches, position stays 0.
		String path=app.getCurrentPath();
		for(int i=0;i<mlist.size();i++){
			BitmapDrawable drawable=app.getBitmapFromMemCache(mlist.get(i).getPath());
			BitmapDrawable drawable2=app.getBitmapFromMemCache("photolist"+mlist.get(i).getPath());
			HashMap<String, Object> map=new HashMap<String, Object>();
			map.put("path", drawable);
			map.put("photopath", drawable2);
			savedDrawables.add(map);
		}
		for(int i=0;i<mlist.size();i++){
			File file=new File(mlist.get(i).getPath());
			app.getmMemoryCache().remove(mlist.get(i).getPath());
			app.getmMemoryCache().remove("photolist"+mlist.get(i).getPath());
			if(i==0){
				app.getmMemoryCache().remove("main"+mlist.get(i).getPath());
			}
			file.renameTo(new File(mlist.get(i).getPath()+".temp"));
			
		}
		app.clearReuseData();
		int position=0;
		for(int i=0;i<mlist.size();i++){
			File file=new File(mlist.get(i).getPath()+".temp");
			String num="";
			// The index is zero-padded to three digits: 5 gives "005", 42 gives "042", 123 gives
			// "123", and 1000 or more gives four digits.
			if(i<10){
				num="00"+i;
			}else if(i>=100){
				num=i+"";
			}else {
				num="0"+i;
			}
			// The new name keeps the first 15 characters of the temp file name and appends the
			// index, so for i 7 a name starting with prefix P becomes photo_path/P007.jpg; a name
			// shorter than 15 makes substring throw.
			File newFile=new File(photo_path+"/"+file.getName().substring(0,15)+num+".jpg");
			file.renameTo(newFile);
			if(path.equals(mlist.get(i).getPath())){
				position=i;
			}
			mlist.get(i).setPath(newFile.getPath());
			// The drawables saved in the first pass are re-added under the new path keys, and the
			// first page is also re-added under "main".
			app.addBitmapToMemoryCache(mlist.get(i).getPath(), (BitmapDrawable)savedDrawables.get(i).get("path"));
			app.addBitmapToMemoryCache("photolist"+mlist.get(i).getPath(), (BitmapDrawable)savedDrawables.get(i).get("photopath"));
			if(i==0){
				app.addBitmapToMemoryCache("main"+mlist.get(i).getPath(), (BitmapDrawable)savedDrawables.get(i).get("path"));	
			}
		}
		notifyDataSetChanged();
		editPhotoActivity.updateMove(position);
	}
}
