package com.cymero.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;

import com.cymero.adpter.DragGridAdapter;

/**
 * A grid whose cells are reordered by a long press and a drag: a half-transparent copy of the cell
 * follows the finger, each cell it passes over takes the dragged item (DragGridAdapter.update),
 * and the release shows the hidden cell again.
 */
public class DragGridView extends GridView {
    /** Floating copy of the dragged cell, drawn in dispatchDraw; null when no drag runs. */
    private Bitmap dragBitmap;
    private final Paint dragPaint = new Paint();
    private int dragPosition = INVALID_POSITION;
    private int downX, downY, moveX, moveY;
    /** Touch offset inside the cell, so the copy keeps its spot under the finger. */
    private int dragPointX, dragPointY;
    private final int touchSlop;

    /**
     * Cell children may take clicks themselves (the page image, the delete button), so the long
     * press is timed here rather than by the grid's item listeners.
     */
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            startDrag();
        }
    };

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        dragPaint.setAlpha(128);
    }

    private void startDrag() {
        View itemView = getChildAt(dragPosition - getFirstVisiblePosition());
        if (itemView == null) {
            return;
        }
        dragPointX = downX - itemView.getLeft();
        dragPointY = downY - itemView.getTop();
        dragBitmap = Bitmap.createBitmap(itemView.getWidth(), itemView.getHeight(),
                Bitmap.Config.ARGB_8888);
        itemView.draw(new Canvas(dragBitmap));
        // The children lose the gesture, so no click fires on release.
        long now = SystemClock.uptimeMillis();
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, downX, downY, 0);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
        ((DragGridAdapter) getAdapter()).showDropItem(false);
        itemView.setVisibility(View.INVISIBLE);
        invalidate();
    }

    private void onDrag(int x, int y) {
        int position = pointToPosition(x, y);
        if (position != INVALID_POSITION && position != dragPosition) {
            ((DragGridAdapter) getAdapter()).update(dragPosition, position);
            dragPosition = position;
        }
        // Scrolls while the finger is near the top or bottom edge.
        if (y < getHeight() / 6) {
            smoothScrollBy(-touchSlop, 0);
        } else if (y > getHeight() * 5 / 6) {
            smoothScrollBy(touchSlop, 0);
        }
        invalidate();
    }

    private void onDrop() {
        dragBitmap = null;
        DragGridAdapter adapter = (DragGridAdapter) getAdapter();
        adapter.showDropItem(true);
        adapter.notifyDataSetChanged();
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        moveX = (int) ev.getX();
        moveY = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = moveX;
                downY = moveY;
                dragPosition = pointToPosition(downX, downY);
                if (dragPosition != INVALID_POSITION) {
                    postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragBitmap != null) {
                    onDrag(moveX, moveY);
                    return true;
                }
                if (Math.abs(moveX - downX) > touchSlop || Math.abs(moveY - downY) > touchSlop) {
                    removeCallbacks(longPress);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                if (dragBitmap != null) {
                    onDrop();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragBitmap != null) {
            canvas.drawBitmap(dragBitmap, moveX - dragPointX, moveY - dragPointY, dragPaint);
        }
    }
}
