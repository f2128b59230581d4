/*
 * Feeds a grid of Photo_item thumbnails, each cell numbered from 1, with a tap handler that either
 * finishes the hosting activity or, when a handler is set, posts message 1 to it, and a delete
 * handler that removes the item. Thumbnails come from the application memory cache under
 * "grid"+path, or otherwise from a BitmapWorkerTask decoding at the cell size worked out in the
 * constructor. update moves an item for drag-and-drop and remembers the drop slot so getView hides
 * that cell until showDropItem(true). The public isbatch flag switches both click handlers between
 * a batch mode backed by the application's picture-path list and a plain mode that records
 * deletions in ListPhotosActivity.idlist.
 */
package com.cymero.adpter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymero.R;
import com.cymero.activities.cameraPreviewActivity.MyApplication;
import com.cymero.activities.listPhotoActivity.ListPhotosActivity;
import com.cymero.activities.pictureLListActivity.PictureListActivity;
import com.cymero.entity.Photo_item;
import com.cymero.tools.BitmapTools;
import com.cymero.tools.BitmapWorkerTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DragGridAdapter extends BaseAdapter {
	private boolean ShowItem = false;
	Context context;
	List<Photo_item> items;
	MyApplication app;
	/**
	 * Refers to this adapter from inside the anonymous click listeners.
	 */
	DragGridAdapter self = this;
	public Handler handler = null;
	public boolean hasback = false;
	int columns;
    
	private int width;
	private int heightItem;
	private int widthItem;
	private boolean isChanged = false;
	public boolean isbatch = false;
	public DragGridAdapter(Context context, List<Photo_item> items,
			int width, int columns) {
		this.context = context;
		this.items = items;
		this.width = width;
		this.columns = columns;
		app=MyApplication.getApplication(context);
		// Cells are a third of the given width on phones and on pads in portrait, a fifth on pads
		// in landscape; width 1080 gives 360 or 216, and a pad in neither orientation leaves
		// widthItem at 0.
		if(app.isPad()){
			if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
				widthItem = (width / 3);
			}else if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				widthItem = (width / 5);
			}
		}else {
			widthItem = (width / 3);
		}
		// Integer math keeps height at 5/4 of the width: 360 gives 450.
		heightItem = widthItem * 5 / 4;
	}

	private void loadBitmap(String path, ImageView imageView, String cachepath) {
		File mfile = new File(path);
		if (!mfile.exists()) {
			return;
		}
		// A task starts only when cancelPotentialWork returns true; the view then shows a white
		// placeholder sized to the cell while the task decodes the file.
		if (BitmapWorkerTask.cancelPotentialWork(path, imageView)) {
			final BitmapWorkerTask task = new BitmapWorkerTask(context,
					imageView, cachepath,widthItem, heightItem);
			// task.flag is set only in batch mode while hasback is false.
			if(isbatch&&!hasback){
				task.flag=true;
			}
			Bitmap bitmap=BitmapTools.decodeBitmapFromResource(
					context.getResources(), R.drawable.white, widthItem, heightItem);
			final BitmapWorkerTask.AsyncDrawable asyncDrawable = new BitmapWorkerTask.AsyncDrawable(
					context.getResources(),bitmap , task);
			imageView.setImageDrawable(asyncDrawable);
			task.execute(path);
		}

	}

	/**
	 * Used only when the cache already holds the key, so no decode is started.
	 */
	private void loadBitmap2(ImageView imageView, String cachepath) {
		imageView.setImageDrawable(app.getBitmapFromMemCache(cachepath));
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(context).inflate(
				R.layout.griditem2, null);
		// The tag is the row position, not a holder object.
		convertView.setTag(position);
		String path = items.get(position).getPath();
		ImageView photo = (ImageView) convertView
				.findViewById(R.id.listphoto_photo);
		photo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Before leaving or notifying, the tap stores the tapped position in the
				// application and flags list mode.
				app.setIslist(true);
				app.setListitemid(position);
				if(!isbatch){
					((Activity) context).finish();
				}else {
					if(handler!=null){
						Message msg=new Message();
						msg.what=1;
						handler.sendMessage(msg);
					}
				}
			}
		});
		TextView title=(TextView) convertView.findViewById(R.id.listphoto_text);
		title.setText(String.valueOf(position+1));
		ImageView delete=(ImageView) convertView.findViewById(R.id.listphoto_delete);
		delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The item and the entry at the same index in the app's picture-path list are both
				// removed, so the two lists must stay aligned; the counter then reads singular for
				// one item, plural for more, and the activity finishes when none remain.
				if(isbatch){
					items.remove(position);
					ArrayList<String> paths=app.getPicturePath();
					paths.remove(position);
					app.setPicturePath(paths);
					if(items.size()==1){
						PictureListActivity.pages.setText(items.size()+" "+context.getString(R.string.page));
					}else if(items.size()>1){
						PictureListActivity.pages.setText(items.size()+" "+context.getString(R.string.pages));
					}else {
						((Activity) context).finish();
					}
				}else {
					// Outside batch mode the item is recorded in ListPhotosActivity.idlist before
					// it is removed.
					if(items!=null&&items.size()>0){
						ListPhotosActivity.idlist.add(items.get(position));
						items.remove(position);
					}
				}
				self.notifyDataSetChanged();
			}
		});
		// The logo shows until one of the loaders below replaces it.
		photo.setImageResource(R.drawable.logo);
		// The "grid" prefix keeps these thumbnails apart from entries cached under the bare path.
		String key="grid"+path;
		if (app.getBitmapFromMemCache(key) != null) {
			loadBitmap2(photo,key);
		} else {
			loadBitmap(path, photo,key);
		}
		// After a drag the cell at the drop position stays invisible until showDropItem(true) is
		// called.
		if (isChanged && (position == holdPosition) && !ShowItem) {
			convertView.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	public void showDropItem(boolean show) {
		ShowItem = show;
	}

	/**
	 * 把拖动的 item 移到放下的位置，并记下该位置以便 getView() 中隐藏它
	 */
	private int holdPosition;

	/**
	 * A forward move inserts after the drop slot and then removes the original, which shifts the
	 * copy back by one: dragging 1 to 3 on [A,B,C,D,E] gives [A,B,C,D,B,E], then [A,C,D,B,E]; a
	 * backward move removes dragPosition+1 because the insert pushed the original right.
	 */
	public void update(int dragPosition, int dropPosition) {
		app.setIslistchanged(true);
		holdPosition = dropPosition;
		Photo_item dragItem = items.get(dragPosition);
		if (dragPosition < dropPosition) {
			items.add(dropPosition + 1, dragItem);
			items.remove(dragPosition);
		} else {
			items.add(dropPosition, dragItem);
			items.remove(dragPosition + 1);
		}
		isChanged = true;
		notifyDataSetChanged();
	}

	/**
	 * Only entries keyed by the bare path are removed; the "grid"-prefixed thumbnails that getView
	 * reads stay cached.
	 */
	public void updateList(){
		for(Photo_item mitem:items){
			if(app.getBitmapFromMemCache(mitem.getPath())!=null){
				app.getmMemoryCache().remove(mitem.getPath());
			}
		}
	}
}
