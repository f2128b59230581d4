package com.cymero.scannerEngine.model;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * Fits one line to edge points that may hold outliers: every pair of points proposes a line, the
 * one with the most points within the threshold wins, and it is refitted to those points.
 */
public class Ransac {
    private final ArrayList<Point> points;
    private final int size;
    private final int threshold;
    private Line bestModel;

    public Ransac(ArrayList<Point> points, int size, int threshold) {
        this.points = points;
        this.size = size;
        this.threshold = threshold;
    }

    /**
     * A line needs at least a third of the points, and never fewer than two.
     */
    public void findLine() {
        List<Point> bestInliers = new ArrayList<Point>();
        for (int i = 0; i < size; i++) {
            for (int j = i + 1; j < size; j++) {
                Point p = points.get(i);
                Point q = points.get(j);
                if (p.equals(q)) {
                    continue;
                }
                List<Point> inliers = inliers(new Line(p.x, p.y, q.x - p.x, q.y - p.y));
                if (inliers.size() > bestInliers.size()) {
                    bestInliers = inliers;
                }
            }
        }
        bestModel = bestInliers.size() >= Math.max(2, size / 3) ? fit(bestInliers) : null;
    }

    private List<Point> inliers(Line line) {
        List<Point> inliers = new ArrayList<Point>();
        for (int i = 0; i < size; i++) {
            if (line.distance(points.get(i)) <= threshold) {
                inliers.add(points.get(i));
            }
        }
        return inliers;
    }

    /**
     * The line through the points' centre along their main direction (least squares measured
     * across the line).
     */
    private static Line fit(List<Point> inliers) {
        double mx = 0, my = 0;
        for (Point p : inliers) {
            mx += p.x;
            my += p.y;
        }
        mx /= inliers.size();
        my /= inliers.size();
        double sxx = 0, syy = 0, sxy = 0;
        for (Point p : inliers) {
            sxx += (p.x - mx) * (p.x - mx);
            syy += (p.y - my) * (p.y - my);
            sxy += (p.x - mx) * (p.y - my);
        }
        double angle = 0.5 * Math.atan2(2 * sxy, sxx - syy);
        return new Line(mx, my, Math.cos(angle), Math.sin(angle));
    }

    /**
     * The fitted line, or null when no line holds enough of the points.
     */
    public Line getBestModel() {
        return bestModel;
    }
}
