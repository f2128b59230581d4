package com.cymero.scannerEngine.model;

import android.graphics.Point;

/**
 * A straight line a*x + b*y = c, with (a, b) of length 1, so that |a*x + b*y - c| is a point's
 * distance from it.
 */
public class Line {
    final double a;
    final double b;
    final double c;

    /**
     * The line through (x, y) along the direction (dx, dy).
     */
    Line(double x, double y, double dx, double dy) {
        double length = Math.hypot(dx, dy);
        // (a, b) is the unit normal (-dy, dx). For example, dx = 3, dy = 4 gives a = -0.8, b =
        // 0.6. A zero direction makes all three values NaN.
        a = -dy / length;
        b = dx / length;
        c = a * x + b * y;
    }

    double distance(Point p) {
        return Math.abs(a * p.x + b * p.y - c);
    }

    /**
     * The crossing point, rounded to whole pixels; parallel lines give (0, 0).
     */
    public Point intersectWith(Line line) {
        double det = a * line.b - b * line.a;
        // Only exactly parallel lines are caught here; nearly parallel ones give very large
        // coordinates.
        if (det == 0) {
            return new Point();
        }
        return new Point((int) Math.round((c * line.b - b * line.c) / det),
                (int) Math.round((a * line.c - c * line.a) / det));
    }
}
