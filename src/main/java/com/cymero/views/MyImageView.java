/*
 * Image view that records, on each draw, the largest bitmap size its canvas accepts, and returns
 * it through getMax as a two-item list of width, then height.
 */
package com.cymero.views;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;

public class MyImageView  extends ImageView {
	private int MaxWidth,MaxHeight;
	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context,AttributeSet attrs) {
		super(context,attrs);
	}

	public MyImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}


	/**
	 * Both values stay zero until the view has drawn once.
	 */
	public ArrayList<Integer> getMax(){
		ArrayList<Integer> list=new ArrayList<Integer>();
		list.add(MaxWidth);
		list.add(MaxHeight);
		return list;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The maximum bitmap size is known from API 14; older versions use the canvas size instead.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                MaxWidth =canvas.getMaximumBitmapWidth();
                MaxHeight=canvas.getMaximumBitmapHeight();
        }
        else{
            MaxWidth =canvas.getWidth();
            MaxHeight=canvas.getHeight();
        }
	}
}
