package com.cymero.scannerEngine.engine;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

import java.util.ArrayList;

/**
 * Finds points of one edge of a document: it walks evenly spaced lines in from one side of the
 * image and keeps, on each, the first place where the brightness changes enough.
 */
public class Engine {
    public static final int TOP = 1;
    public static final int BOTTOM = 2;
    public static final int RIGHT = 3;
    public static final int LEFT = 4;

    private final int leadingLength;
    private final int gapLength;
    private final int trailingLength;
    private final int deviationFactor;
    private final int direction;
    private final int width;
    private final int height;

    /**
     * leadingLength pixels behind and trailingLength pixels ahead, gapLength pixels apart, are
     * averaged; they must differ by more than deviationFactor. direction is the side walked from:
     * 1 top, 2 bottom, 3 right, 4 left.
     */
    public Engine(int leadingLength, int gapLength, int trailingLength, int deviationFactor,
                  int direction, int width, int height) {
        this.leadingLength = leadingLength;
        this.gapLength = gapLength;
        this.trailingLength = trailingLength;
        this.deviationFactor = deviationFactor;
        this.direction = direction;
        this.width = width;
        this.height = height;
    }

    /**
     * One point per walked line at most: where the edge starts, at the first step whose
     * brightness difference exceeds the deviation, moved on while the difference still grows.
     */
    public ArrayList<Point> findAllPointOfEgde(int numberPoint, Bitmap bitmap) {
        // The bitmap must be at least width x height; pixels are read row-major with stride width.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        boolean alongColumns = direction == TOP || direction == BOTTOM;
        int lines = alongColumns ? width : height;
        int length = alongColumns ? height : width;
        int[] brightness = new int[length];
        ArrayList<Point> points = new ArrayList<Point>();
        for (int i = 1; i <= numberPoint; i++) {
            int line = lines * i / (numberPoint + 1);
            for (int step = 0; step < length; step++) {
                brightness[step] = luminance(pixels[index(line, step)]);
            }
            int found = -1;
            // These bounds keep both windows inside the line. A line shorter than leadingLength +
            // gapLength + trailingLength yields no point.
            for (int step = leadingLength; step + gapLength + trailingLength <= length; step++) {
                int difference = difference(brightness, step);
                // The first step over the deviation starts a run; the run moves on while the
                // difference strictly grows. A tie or a drop ends it.
                if (found < 0 && difference > deviationFactor) {
                    found = step;
                } else if (found >= 0 && difference > difference(brightness, found)) {
                    found = step;
                } else if (found >= 0) {
                    break;
                }
            }
            if (found >= 0) {
                // The reported point is where the trailing window starts, gapLength past the step
                // found.
                int[] xy = position(line, found + gapLength);
                points.add(new Point(xy[0], xy[1]));
            }
        }
        return points;
    }

    private int difference(int[] brightness, int step) {
        return Math.abs(mean(brightness, step - leadingLength, leadingLength)
                - mean(brightness, step + gapLength, trailingLength));
    }

    private static int mean(int[] values, int from, int count) {
        int sum = 0;
        for (int i = from; i < from + count; i++) {
            sum += values[i];
        }
        // count must be at least 1, so leadingLength and trailingLength must both be positive.
        return sum / count;
    }

    private static int luminance(int color) {
        // Weights are given in thousandths and sum to 1000, so the result stays within 0 to 255;
        // white gives 255.
        return (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
    }

    private int index(int line, int step) {
        int[] xy = position(line, step);
        return xy[1] * width + xy[0];
    }

    /**
     * The pixel step steps in from this engine's side on the given line.
     */
    private int[] position(int line, int step) {
        switch (direction) {
            case TOP:
                return new int[]{line, step};
            case BOTTOM:
                return new int[]{line, height - 1 - step};
            case RIGHT:
                return new int[]{width - 1 - step, line};
            // Covers LEFT and any other direction value.
            default:
                return new int[]{step, line};
        }
    }
}
