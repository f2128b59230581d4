/*
 * Binds Photo_info entries to rows of the listitem layout, reusing convertView through a holder
 * kept in the view's tag. Folder rows show a folder icon and a document count; document rows show
 * a thumbnail plus time and page count. Thumbnails are looked up in the application's memory cache
 * under "main_list_view"+path and otherwise decoded by a BitmapWorkerTask at the fixed size set in
 * the constructor. isSelect controls whether every row shows its selection marker.
 */
package com.cymero.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymero.R;
import com.cymero.activities.cameraPreviewActivity.MyApplication;
import com.cymero.entity.Photo_info;
import com.cymero.tools.BitmapTools;
import com.cymero.tools.BitmapWorkerTask;

import java.io.File;
import java.util.List;

public class ListAdapter extends BaseAdapter {

    Context context;
    List<Photo_info> photos;
    LayoutInflater inflater;
    MyApplication app;
    /**
     * Static, so all instances share one thumbnail size, and every constructor call overwrites it.
     */
    private static int widthItemImage,heightItemImage;


    public boolean isSelect=false;

    public ListAdapter(Context context, List<Photo_info> photos) {
        this.context = context;
        this.photos = photos;
        this.app = MyApplication.getApplication(context);
        inflater = LayoutInflater.from(context);
        Drawable folder=context.getResources().getDrawable(R.drawable.folder);
        // Height is 50 scaled pixels and width is three quarters of it. With a scaledDensity of
        // 2.0, height is 100 and width is 75; the int casts and integer division drop any
        // fraction.
        heightItemImage=(int)(50*context.getResources().getDisplayMetrics().scaledDensity);
        widthItemImage=heightItemImage*3/4;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ListItemView holder;
        View view = convertView;
        // Only a newly inflated row does the lookups; a recycled row gets its holder back from the
        // tag.
        if (view == null) {
            holder = new ListItemView();
            view = inflater.inflate(R.layout.listitem, null);

            holder.image = (ImageView) view.findViewById(R.id.listitem_image);
            holder.image2 = (ImageView) view.findViewById(R.id.listitem_imageFolder);
            holder.image4 = (ImageView) view.findViewById(R.id.listitem_imageSelect);
            holder.name = (TextView) view.findViewById(R.id.listitem_name);
            holder.other = (TextView) view.findViewById(R.id.listitem_other);
            holder.rl = (RelativeLayout) view.findViewById(R.id.listitemrl);

            view.setTag(holder);

        } else {
            holder = (ListItemView) view.getTag();
        }


        Photo_info photo_info = null;
        if (photos.get(position) != null) {
            photo_info = photos.get(position);
        } else {
            // A null entry returns the view unchanged, so a recycled row keeps whatever it showed
            // before.
            return view;
        }

        int imagenum = photo_info.getImage_num();

        // The marker's drawable follows the check state even while it is hidden, so it is already
        // correct when isSelect turns it on.
        if ( photos.get(position).isCheck()) {
            holder.image4.setImageResource(R.drawable.list2);

        } else {
            holder.image4.setImageResource(R.drawable.list);
        }

        if (isSelect) {
            holder.image4.setVisibility(View.VISIBLE);
        }else {
            holder.image4.setVisibility(View.GONE);
        }


        // Folders hide the thumbnail container rl and show the folder icon instead; documents do
        // the reverse.
        if (photo_info.isFolder()) {
            holder.rl.setVisibility(View.GONE);
            holder.image2.setVisibility(View.VISIBLE);
            holder.image2.setImageResource(R.drawable.folder);
        }else{
            holder.rl.setVisibility(View.VISIBLE);
            holder.image2.setVisibility(View.GONE);
            // A document entry must have at least one image name; an empty list makes get(0)
            // throw.
            String path=photo_info.getImage_name().get(0);
            // This prefix differs from GridAdapter's "main" key, so thumbnails decoded at this row
            // size are cached apart from the grid's.
            String imageKey = "main_list_view"+path;
            BitmapDrawable bitmap=app.getBitmapFromMemCache(imageKey);
            if(bitmap!=null){
                loadBitmap2(holder.image,imageKey);
            }else{
                loadBitmap(path,holder.image,imageKey);
            }

        }

        // Folders show only the count, for example "2 " plus the docs string. Documents prefix the
        // time and two spaces, for example the time, then "1 " plus the page string.
        if (photo_info.isFolder()) {
            if (imagenum <=1) {
                holder.other.setText(imagenum + " " + context.getString(R.string.doc));

            } else {
                holder.other.setText(imagenum + " " + context.getString(R.string.docs));

            }
        }else{
            if (imagenum <=1) {
                holder.other.setText(photo_info.getTime() + "  "+imagenum + " " + context.getString(R.string.page));

            } else {
                holder.other.setText(photo_info.getTime() + "  "+imagenum + " " + context.getString(R.string.pages));
            }
        }

        holder.name.setText(photo_info.getShowname());
        return view;
    }

    public final class ListItemView {
        public ImageView image, image2, image4;
        public RelativeLayout rl;
        public TextView name;
        public TextView other;
    }


    /**
     * Same flow as GridAdapter.loadBitmap, but the placeholder and the decode use the static row
     * size.
     */
    public void loadBitmap(String path, ImageView imageView, String imageKey) {
        if (imageKey != null && path != null && imageView != null) {
            boolean isExist = new File(path).exists();
            if(isExist){
                if (BitmapWorkerTask.cancelPotentialWork(path, imageView)) {
                    final BitmapWorkerTask task = new BitmapWorkerTask(context, imageView,imageKey,widthItemImage,heightItemImage);

                    final BitmapWorkerTask.AsyncDrawable asyncDrawable =
                            new BitmapWorkerTask.AsyncDrawable(
                                    context.getResources(),
                                    BitmapTools.decodeBitmapFromResource(context.getResources(),R.drawable.white,
                                            widthItemImage, heightItemImage),
                                    task);
                    imageView.setImageDrawable(asyncDrawable);
                    task.execute(path);
                }
            } else {
                // A recycled row drops the thumbnail of the document it showed before.
                imageView.setImageDrawable(null);
            }

        }

    }

    /**
     * Sets whatever the cache currently holds under the key, which is null if the entry is gone.
     */
    public void loadBitmap2(ImageView imageView, String key) {
        BitmapDrawable bitmap=app.getBitmapFromMemCache(key);
        imageView.setImageDrawable(bitmap);
    }

}
