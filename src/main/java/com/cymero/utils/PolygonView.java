package com.cymero.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.cymero.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * PolygonView: four draggable corner handles joined by lines. Points are kept in the scaled
 * bitmap's pixels (keys 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right); the view is the
 * bitmap plus scanPadding on each side, so they are drawn shifted by the padding.
 */
public class PolygonView extends FrameLayout {

    private Map<Integer, PointF> points = new HashMap<>();
    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float padding;
    private float radius;
    private int dragged = -1;

    public PolygonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        padding = getResources().getDimension(R.dimen.scanPadding);
        radius = padding * 0.75f;
        linePaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        linePaint.setStrokeWidth(padding / 5);
        handlePaint.setColor(Color.WHITE);
        handlePaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Sorts the points by where they lie against their centroid. Two points in one quadrant leave
     * a key out, which isValidShape rejects.
     */
    public Map<Integer, PointF> getOrderedPoints(List<PointF> list) {
        float cx = 0, cy = 0;
        for (PointF p : list) {
            cx += p.x / list.size();
            cy += p.y / list.size();
        }
        Map<Integer, PointF> ordered = new HashMap<>();
        for (PointF p : list) {
            ordered.put((p.y < cy ? 0 : 2) + (p.x < cx ? 0 : 1), p);
        }
        return ordered;
    }

    public boolean isValidShape(Map<Integer, PointF> map) {
        return map.size() == 4 && map.get(0).x < map.get(1).x && map.get(2).x < map.get(3).x
                && map.get(0).y < map.get(2).y && map.get(1).y < map.get(3).y;
    }

    public void setPoints(Map<Integer, PointF> map) {
        points.clear();
        for (Map.Entry<Integer, PointF> e : map.entrySet()) {
            points.put(e.getKey(), new PointF(e.getValue().x, e.getValue().y));
        }
        invalidate();
    }

    public Map<Integer, PointF> getPoints() {
        Map<Integer, PointF> copy = new HashMap<>();
        for (Map.Entry<Integer, PointF> e : points.entrySet()) {
            copy.put(e.getKey(), new PointF(e.getValue().x, e.getValue().y));
        }
        return copy;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (points.size() != 4) {
            return;
        }
        canvas.save();
        canvas.translate(padding, padding);
        // Outline order: top-left, top-right, bottom-right, bottom-left.
        int[] ring = {0, 1, 3, 2};
        for (int i = 0; i < 4; i++) {
            PointF a = points.get(ring[i]);
            PointF b = points.get(ring[(i + 1) % 4]);
            canvas.drawLine(a.x, a.y, b.x, b.y, linePaint);
        }
        for (PointF p : points.values()) {
            canvas.drawCircle(p.x, p.y, radius, linePaint);
            canvas.drawCircle(p.x, p.y, radius * 0.6f, handlePaint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX() - padding;
        float y = event.getY() - padding;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearest handle within twice its radius is picked up.
                dragged = -1;
                float best = radius * 2;
                for (Map.Entry<Integer, PointF> e : points.entrySet()) {
                    float d = (float) Math.hypot(e.getValue().x - x, e.getValue().y - y);
                    if (d < best) {
                        best = d;
                        dragged = e.getKey();
                    }
                }
                return dragged != -1;
            case MotionEvent.ACTION_MOVE:
                if (dragged != -1) {
                    // Kept on the bitmap, so the handle stays reachable.
                    points.get(dragged).set(Math.max(0, Math.min(x, getWidth() - 2 * padding)),
                            Math.max(0, Math.min(y, getHeight() - 2 * padding)));
                    invalidate();
                }
                return true;
            default:
                dragged = -1;
                return true;
        }
    }
}
