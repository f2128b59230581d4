package com.cymero.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.MotionEvent;

import com.cymero.R;

/**
 * Shows a bitmap at its own pixel size with a four-corner crop quad over it; a touch that starts
 * on a corner's handle drags that corner, kept inside the image. Corners are in bitmap pixels,
 * clockwise from the top-left.
 */
public class CropImageView3 extends MyImageView {
    private Bitmap bitmap;
    /** The corners shown now, and the corners the view was built with (for initPoint2). */
    private final Point[] points = new Point[4];
    private final Point[] built = new Point[4];
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float radius;
    /** Index of the corner being dragged, -1 when none. */
    private int dragIndex = -1;

    public CropImageView3(Context context, Bitmap bitmap, Point left, Point top, Point right,
                          Point bottom) {
        super(context);
        this.bitmap = bitmap;
        built[0] = new Point(left);
        built[1] = new Point(top);
        built[2] = new Point(right);
        built[3] = new Point(bottom);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 16 * density;
        linePaint.setColor(context.getResources().getColor(R.color.button_normal));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        handlePaint.setColor(Color.argb(160, 0xFF, 0x8F, 0x00));
        initPoint2();
    }

    /** The whole bitmap: (0,0), (w,0), (w,h), (0,h). */
    public void initPoint() {
        if (bitmap == null) {
            return;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        setPoints(new Point(0, 0), new Point(w, 0), new Point(w, h), new Point(0, h));
    }

    /** Back to the corners the view was built with. */
    public void initPoint2() {
        setPoints(built[0], built[1], built[2], built[3]);
    }

    private void setPoints(Point tl, Point tr, Point br, Point bl) {
        points[0] = new Point(tl);
        points[1] = new Point(tr);
        points[2] = new Point(br);
        points[3] = new Point(bl);
        invalidate();
    }

    /** A new array of x,y pairs, clockwise from the top-left. */
    public int[] getPoint() {
        int[] data = new int[8];
        for (int i = 0; i < 4; i++) {
            data[2 * i] = points[i].x;
            data[2 * i + 1] = points[i].y;
        }
        return data;
    }

    /** Drops the bitmap; the view draws only the empty frame afterwards. */
    public void clear() {
        bitmap = null;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (bitmap == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // MyImageView records the canvas limits that getMax() hands to DetectActivity.
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, 0, 0, null);
        path.reset();
        path.moveTo(points[0].x, points[0].y);
        for (int i = 1; i < 4; i++) {
            path.lineTo(points[i].x, points[i].y);
        }
        path.close();
        canvas.drawPath(path, linePaint);
        for (Point p : points) {
            canvas.drawCircle(p.x, p.y, radius, handlePaint);
            canvas.drawCircle(p.x, p.y, radius, linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        int x = Math.max(0, Math.min(bitmap.getWidth(), (int) event.getX()));
        int y = Math.max(0, Math.min(bitmap.getHeight(), (int) event.getY()));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearest corner whose handle holds the touch; none means no drag.
                dragIndex = -1;
                float best = radius * radius;
                for (int i = 0; i < 4; i++) {
                    float dx = points[i].x - event.getX();
                    float dy = points[i].y - event.getY();
                    if (dx * dx + dy * dy <= best) {
                        best = dx * dx + dy * dy;
                        dragIndex = i;
                    }
                }
                return dragIndex >= 0;
            case MotionEvent.ACTION_MOVE:
                if (dragIndex >= 0) {
                    points[dragIndex].set(x, y);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragIndex = -1;
                return true;
            default:
                return true;
        }
    }
}
