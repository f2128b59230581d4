package com.cymero.utils;
import android.content.Context; import android.graphics.PointF; import android.util.AttributeSet; import android.widget.FrameLayout; import java.util.List; import java.util.Map;
public class PolygonView extends FrameLayout { public PolygonView(Context c, AttributeSet a) { super(c, a); }
public Map<Integer, PointF> getOrderedPoints(List<PointF> p) { throw new UnsupportedOperationException("skeleton"); } public boolean isValidShape(Map<Integer, PointF> p) { throw new UnsupportedOperationException("skeleton"); }
public void setPoints(Map<Integer, PointF> p) { throw new UnsupportedOperationException("skeleton"); } public Map<Integer, PointF> getPoints() { throw new UnsupportedOperationException("skeleton"); } }
