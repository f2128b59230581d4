package com.cymero.views;
import android.content.Context; import android.support.v4.view.ViewPager; import android.util.AttributeSet; import com.github.chrisbanes.photoview.PhotoView;
public class MyViewPager extends ViewPager { public MyViewPager(Context c, AttributeSet a) { super(c, a); } public void setImage(PhotoView p) { throw new UnsupportedOperationException("skeleton"); } public void setRotate(boolean r) { throw new UnsupportedOperationException("skeleton"); } }
