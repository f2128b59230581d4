/*
 * Binds a list of Photo_info entries to grid cells, each either a folder cell (item_grid_folder
 * layout) or a document cell (griditem layout). getView picks the layout per entry and fills in
 * the name, counts and check overlays. It shows the first image's thumbnail, taken straight from
 * the application's memory cache through loadBitmap2 when the key "main"+path is already there, or
 * otherwise decoded by a BitmapWorkerTask started in loadBitmap. The decode size in widthItem and
 * heightItem is read from a document cell's bottom image during getView, so loadBitmap always uses
 * the size measured by the most recently bound document cell.
 */
package com.cymero.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymero.R;
import com.cymero.activities.cameraPreviewActivity.MyApplication;
import com.cymero.db.AppDate;
import com.cymero.entity.Photo_info;
import com.cymero.tools.BitmapTools;
import com.cymero.tools.BitmapWorkerTask;

import java.io.File;
import java.util.List;

public class GridAdapter extends BaseAdapter {
    private final String TAG = "GridAdapter";
    Context context;
    List<Photo_info> photos;
    LayoutInflater inflater;
    MyApplication app;
    /**
     * Read on every getView: when true, unchecked cells show the beijing3 overlay. A change only
     * reaches a cell when getView runs for it again.
     */
    public boolean isSelect=false;
    /**
     * Decode size in pixels handed to BitmapWorkerTask and to the white placeholder. It is written
     * only in the document branch of getView, so it is 0 x 0 until the first document cell has
     * been bound.
     */
    private int widthItem,heightItem;

    public GridAdapter(Context context, List<Photo_info> photos) {
        this.context = context;
        // The caller's list is kept by reference, so getCount and getView always see its current
        // contents.
        this.photos = photos;
        inflater = LayoutInflater.from(context);

        app = MyApplication.getApplication(context);
    }

    @Override
    public int getCount() {
        return photos.size();

    }

    @Override
    public Object getItem(int position) {
        // getItem always returns null, so code using this adapter must look entries up by position
        // in the list it passed in.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids are not stable when the list is reordered.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemView holder;
        View view = convertView;
        Photo_info photo_info = null;
        if (photos.get(position) != null) {
            photo_info = photos.get(position);
        }

        // A fresh holder is built on every call and never stored as a tag, so every bind runs all
        // of the findViewById lookups.
        holder = new ListItemView();
        if (photo_info.isFolder()) {
            // A new layout is inflated unless the device is a pad and AppDate.isSpecial is set; in
            // that case convertView is reused only when it already holds the matching layout.
            if(!app.isPad()||!AppDate.isSpecial||view==null||view.findViewById(R.id.griditem3_folder)==null){
                view = inflater.inflate(R.layout.item_grid_folder, null);
            }

            holder.image = (ImageView) view.findViewById(R.id.grid_item3_image1);
            holder.image2 = (ImageView) view.findViewById(R.id.grid_item3_image2);
            holder.image3 = (ImageView) view.findViewById(R.id.grid_item3_image3);
            holder.image4 = (ImageView) view.findViewById(R.id.grid_item3_image4);

            holder.image_k = (ImageView) view.findViewById(R.id.grid_item3_image1_kuang);
            holder.image2_k = (ImageView) view.findViewById(R.id.grid_item3_image2_kuang);
            holder.image3_k = (ImageView) view.findViewById(R.id.grid_item3_image3_kuang);
            holder.image4_k = (ImageView) view.findViewById(R.id.grid_item3_image4_kuang);

            holder.beijing = (ImageView) view.findViewById(R.id.griditem3_image1);
            holder.beijing2 = (ImageView) view.findViewById(R.id.griditem3_image2);
            holder.beijing3 = (ImageView) view.findViewById(R.id.griditem3_image4);
            holder.folder_name = (TextView) view.findViewById(R.id.griditem3_folder);
            holder.creat_time = (TextView) view.findViewById(R.id.griditem3_time);
            holder.page_num = (TextView) view.findViewById(R.id.griditem3_num);
            holder.doc_num = (TextView) view.findViewById(R.id.griditem3_text);

        } else {
            // A recycled view is reused only when it holds griditem_folder, that is, when it is
            // already a document cell. Otherwise a new griditem layout is inflated.
            if(!app.isPad()||!AppDate.isSpecial||view==null||view.findViewById(R.id.griditem_folder)==null){
                view = inflater.inflate(R.layout.griditem, null);
            }

            holder.image = (ImageView) view.findViewById(R.id.griditem_image);
            holder.beijing = (ImageView) view.findViewById(R.id.griditem_image2);
            holder.beijing2 = (ImageView) view.findViewById(R.id.griditem_image3);
            holder.beijing3 = (ImageView) view.findViewById(R.id.griditem_image5);
            holder.folder_name = (TextView) view.findViewById(R.id.griditem_folder);
            holder.creat_time = (TextView) view.findViewById(R.id.griditem_time);
            holder.page_num = (TextView) view.findViewById(R.id.griditem_num);
            holder.bottomImage = (ImageView) view.findViewById(R.id.bottom_image);
            // The bottom image drawable's intrinsic size becomes the shared decode size that
            // loadBitmap reads. This requires the layout to give bottom_image a drawable.
            widthItem=holder.bottomImage.getDrawable().getIntrinsicWidth();
            heightItem=holder.bottomImage.getDrawable().getIntrinsicHeight();

        }

        if (photo_info != null) {
            if (photo_info.isFolder()) {

                // imageNum counts the documents in the folder; 0 or 1 takes the singular string, so
                // an empty folder reads "0 doc".
                int imageNum = photo_info.getImage_num();

                holder.creat_time.setText("ssss");
                holder.page_num.setText("ssss");

                holder.folder_name.setText(photo_info.getShowname());

                // An empty folder gets its own background; any other folder gets the layout's, so a
                // recycled view does not keep an empty folder's.
                if (imageNum == 0) {
                    if(app.isPad()){
                        holder.beijing.setImageResource(R.drawable.lan1_t);
                    }else{
                        holder.beijing.setImageResource(R.drawable.lan1);
                    }

                } else {
                    holder.beijing.setImageResource(R.drawable.folder);
                }

                if (imageNum <= 1) {
                    holder.doc_num.setText(imageNum + " " + context.getString(R.string.doc));
                } else {
                    holder.doc_num.setText(imageNum + " " + context.getString(R.string.docs));
                }

                // Only the first image name of a folder becomes its cover. A folder with no names
                // leaves holder.image as inflated or recycled.
                if (photo_info.getImage_name().size() >= 1) {
                    String path = photo_info.getImage_name().get(0);
                    // Folder covers and document cells use the same "main" prefix, so one cached
                    // thumbnail serves both. ListAdapter uses a different prefix, which keeps its
                    // smaller thumbnails apart.
                    String imageKey = "main" + path;
                    BitmapDrawable bitmap = app.getBitmapFromMemCache(imageKey);
                    if (bitmap != null) {
                        loadBitmap2(holder.image, imageKey);
                    } else {
                        loadBitmap(path, holder.image, imageKey);
                    }
                }

                // On folder cells the check mark is beijing2, because beijing holds the folder
                // background. A checked cell always hides beijing3; an unchecked one shows
                // beijing3 only while isSelect is true.
                if (photo_info.isCheck()) {
                    holder.beijing2.setVisibility(View.VISIBLE);
                    holder.beijing3.setVisibility(View.INVISIBLE);
                } else {
                    holder.beijing2.setVisibility(View.INVISIBLE);
                    if (isSelect) {
                        holder.beijing3.setVisibility(View.VISIBLE);
                    } else {
                        holder.beijing3.setVisibility(View.INVISIBLE);
                    }
                }

            } else {

                // Document entries must carry at least one image name; get(0) on an empty list
                // throws.
                String path = photo_info.getImage_name().get(0);
                String imageKey = "main" + path;

                int imageNum = photo_info.getImage_num();
                // On document cells beijing is the check mark, with the same beijing3 rule as
                // folders.
                if (photo_info.isCheck()) {
                    holder.beijing.setVisibility(View.VISIBLE);
                    holder.beijing3.setVisibility(View.INVISIBLE);
                } else {
                    holder.beijing.setVisibility(View.INVISIBLE);
                    if (isSelect) {
                        holder.beijing3.setVisibility(View.VISIBLE);
                    } else {
                        holder.beijing3.setVisibility(View.INVISIBLE);
                    }
                }

                BitmapDrawable bitmap = app.getBitmapFromMemCache(imageKey);
                if (bitmap != null) {
                    loadBitmap2(holder.image, imageKey);
                } else {
                    loadBitmap(path, holder.image, imageKey);
                }

                // Counts of 0 or 1 take the singular page string, so 1 reads "1 " plus the page
                // string and 3 reads "3 " plus the pages string.
                if (imageNum <= 1) {
                    holder.page_num.setText(String.valueOf(imageNum) + " " + context.getString(R.string.page));
                } else {
                    holder.page_num.setText(String.valueOf(imageNum) + " " + context.getString(R.string.pages));
                }

                holder.folder_name.setText(photo_info.getShowname());
                holder.creat_time.setText(photo_info.getTime());
            }

        }
        return view;
    }

    /**
     * Holder for the views looked up in getView. Which fields are filled depends on the layout:
     * image2 to image4, the frame images and doc_num are set only for folder cells, and
     * bottomImage only for document cells.
     */
    public final class ListItemView {
        public ImageView image, image2, image3, image4;
        public ImageView image_k, image2_k, image3_k, image4_k;
        public RelativeLayout rl, rl2;
        public ImageView beijing, beijing2, beijing3;
        public TextView folder_name;
        public TextView creat_time;
        public TextView page_num;
        public TextView doc_num;
        public ImageView bottomImage;
    }

    /**
     * Starts a background decode only when all three arguments are non-null and the file exists. A
     * missing file leaves the view's current drawable in place, unlike ListAdapter, which clears
     * it.
     */
    public void loadBitmap(String path, ImageView imageView, String imageKey) {
        if (imageKey != null && path != null && imageView != null) {
            boolean isExist = new File(path).exists();
            if(isExist){
                // A new task is created only when cancelPotentialWork returns true for this path
                // and view.
                if (BitmapWorkerTask.cancelPotentialWork(path, imageView)) {
                    final BitmapWorkerTask task = new BitmapWorkerTask(context, imageView,imageKey,widthItem,heightItem);
                    Log.d(TAG,"widthItem = "+widthItem+"heightItem = "+heightItem);
                    // The white placeholder, decoded at the current widthItem x heightItem, is
                    // wrapped together with the task and set on the view before execute, so the
                    // view shows it until the task delivers the image.
                    final BitmapWorkerTask.AsyncDrawable asyncDrawable =
                            new BitmapWorkerTask.AsyncDrawable(
                                    context.getResources(),
                                    BitmapTools.decodeBitmapFromResource(context.getResources(),R.drawable.white,
                                            widthItem, heightItem),
                                    task);
                    imageView.setImageDrawable(asyncDrawable);
                    task.execute(path);
                }
            }

        }

    }

    /**
     * getView has already found the key in the cache, and this reads it again. If the entry is
     * gone by then, the view is given a null drawable and shows nothing.
     */
    public void loadBitmap2(ImageView imageView, String key) {
        if (key != null && imageView != null) {
            BitmapDrawable bitmap = app.getBitmapFromMemCache(key);
            imageView.setImageDrawable(bitmap);
        }

    }
}
