/*
 * Draws one of three marker bitmaps centred on a stored point: one while idle, one for an accepted
 * focus and one for a rejected focus. setFocus changes the state and redraws, while setPosition
 * only stores the point, so the marker moves at the next redraw.
 */
package com.cymero.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import com.cymero.R;

public class FocusView extends View {
	Bitmap idleBitmap = BitmapFactory.decodeResource(getResources(),
			R.drawable.bai);
	Bitmap acceptedBitmap = BitmapFactory.decodeResource(getResources(),
			R.drawable.lv);
	Bitmap rejectedBitmap = BitmapFactory.decodeResource(getResources(),
			R.drawable.red);
	boolean focused = false;
	boolean accepted = false;
	int positionX = 0;
	int positionY = 0;

	public FocusView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap focusImage;
		float left;
		float top;
		if (focused && accepted) {
			focusImage = acceptedBitmap;
			// Integer halving centres the bitmap; a bitmap 61 pixels wide at x 100 gets left 70.
			left = positionX - acceptedBitmap.getWidth() / 2;
			top = positionY - acceptedBitmap.getHeight() / 2;
		}

		else if (focused && !accepted) {
			focusImage = rejectedBitmap;
			left = positionX - rejectedBitmap.getWidth() / 2;
			top = positionY - rejectedBitmap.getHeight() / 2;
		}

		else {
			focusImage = idleBitmap;
			left = positionX - idleBitmap.getWidth() / 2;
			top = positionY - idleBitmap.getHeight() / 2;
		}
		canvas.drawBitmap(focusImage, left, top, null);
	}

	public void setFocus(boolean focused, boolean accepted) {
		this.focused = focused;
		this.accepted = accepted;
		invalidate();
	}

	public void setPosition(int x, int y) {
		positionX = x;
		positionY = y;
	}
}
