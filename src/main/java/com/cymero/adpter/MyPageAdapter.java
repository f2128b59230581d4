/*
 * Builds one zoomable PhotoView page per Photo_item for a PagerAdapter. instantiateItem inflates
 * the page, tags it with its item and takes the bitmap from the application's memory cache under
 * the raw path. On a miss with an existing file, it decodes at 300 x 400, rotates when isBatch is
 * set, wraps the result in a drawable and caches it. destroyItem removes the page view, and
 * isViewFromObject matches by identity because instantiateItem returns the view itself as the key.
 */
package com.cymero.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cymero.R;
import com.cymero.activities.cameraPreviewActivity.MyApplication;
import com.cymero.entity.Photo_item;
import com.cymero.tools.BitmapTools;
import com.cymero.tools.RecyclingBitmapDrawable;
import com.cymero.tools.Utils;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.util.List;

/**
 * 相册中所用的适配器
 *
 */
public class MyPageAdapter extends PagerAdapter {
    Context context;
    public List<Photo_item> mlist;
    MyApplication app;
    /**
     * Read only on a cache miss, so a bitmap that is already cached under its path is never
     * rotated again, whatever isBatch is later.
     */
    public boolean isBatch=false;


    public MyPageAdapter(Context context, List<Photo_item> photoitemlist) {
        this.context = context;
        mlist = photoitemlist;
        this.app = MyApplication.getApplication(context);

    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view that instantiateItem returned, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public View instantiateItem(@NonNull ViewGroup container, int position) {
        final View view = LayoutInflater.from(context).inflate(
                R.layout.item_eidt_photo, null);

        // A null item still yields an empty page, which is added to the container so the pager
        // stays consistent.
        if (mlist.get(position) != null) {

            view.setTag(mlist.get(position));
            PhotoView zoomImg = (PhotoView) view
                    .findViewById(R.id.photo);
            zoomImg.setBackgroundResource(R.drawable.beijing);
            // The key is the bare path, with no prefix, so it cannot collide with the prefixed
            // thumbnail keys of GridAdapter and ListAdapter.
            BitmapDrawable bitmap = app.getBitmapFromMemCache(mlist.get(position).getPath());
            // Decoding happens only on a cache miss for an existing file. When the file is missing
            // the drawable stays null and only the background shows.
            if(bitmap==null&& new File(mlist.get(position).getPath()).exists()){
                Bitmap bitmapPhoto=BitmapTools.getPhoto2(
                        mlist.get(position).getPath(), 300,400);
                if(isBatch){
                    Matrix matrix;
                    // On a pad the rotation is -orientation*90 degrees. With the front camera and
                    // orientation 1 or 3, a further 180 is subtracted: 1 gives -270 and 3 gives
                    // -450, while 2 gives -180 in either case.
                    if(app.isPad()){
                        if(app.isFront()){
                            if(app.getOrientation()==1||app.getOrientation()==3){
                                matrix=new Matrix();
                                matrix.postRotate(-app.getOrientation()*90-180);
                            }else{
                                matrix=new Matrix();
                                matrix.postRotate(-app.getOrientation()*90);
                            }
                        }else{
                            matrix=new Matrix();
                            matrix.postRotate(-app.getOrientation()*90);
                        }

                        // A failed decode is left null, as on phones.
                        if(bitmapPhoto!=null){
                            bitmapPhoto=Bitmap.createBitmap(bitmapPhoto,0, 0, bitmapPhoto.getWidth(), bitmapPhoto.getHeight(), matrix, true);
                        }
                    }else{
                        if(bitmapPhoto!=null){
                            // On other devices only a bitmap wider than tall is rotated, and
                            // getOrientation() is used directly as the angle in degrees, not
                            // multiplied by 90.
                            if(bitmapPhoto.getWidth()>bitmapPhoto.getHeight()){
                                matrix=new Matrix();
                                matrix.postRotate(app.getOrientation());
                                bitmapPhoto=Bitmap.createBitmap(bitmapPhoto,0, 0, bitmapPhoto.getWidth(), bitmapPhoto.getHeight(), matrix, true);
                            }
                        }

                    }

                }
                // The choice between a plain BitmapDrawable and a RecyclingBitmapDrawable depends
                // on Utils.hasHoneycomb().
                if (Utils.hasHoneycomb()){
                    bitmap = new BitmapDrawable(context.getResources(), bitmapPhoto);
                }else{
                    bitmap = new RecyclingBitmapDrawable(context.getResources(), bitmapPhoto);
                }
                // Caching the final, rotated drawable means a page built again for the same path
                // skips both the decode and the rotation.
                app.addBitmapToMemoryCache(mlist.get(position).getPath(), bitmap);
            }


            zoomImg.setImageDrawable(bitmap);

        }

        // The view must be added to the container before it is returned as the page key.
        container.addView(view);
        return view;
    }
}
