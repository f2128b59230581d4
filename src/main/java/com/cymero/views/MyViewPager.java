package com.cymero.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.chrisbanes.photoview.PhotoView;

/**
 * The page pager of PictureListActivity: it knows the shown page's PhotoView and takes no swipes
 * while the page is being rotated.
 */
public class MyViewPager extends ViewPager {
    private PhotoView image;
    private boolean rotate = false;

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(PhotoView image) {
        this.image = image;
    }

    public void setRotate(boolean rotate) {
        this.rotate = rotate;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting leaves the whole gesture to the child page, so a rotation gesture is
        // never taken over as a swipe.
        if (rotate) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Refusing its own touches as well means no swipe starts while rotate is set.
        if (rotate) {
            return false;
        }
        return super.onTouchEvent(ev);
    }
}
