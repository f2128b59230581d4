package com.cymero.scannerEngine.utils;

/**
 * Settings of the corner finder, for the 250-pixel-wide copy that BitmapTools.resizeImage makes.
 */
public class Constant {
    /**
     * Pixels averaged on the outer side of a candidate edge.
     */
    public static int n1 = 3;
    /**
     * Pixels skipped between the two sides, where the edge itself may be blurred.
     */
    public static int n2 = 2;
    /**
     * Pixels averaged on the inner side of a candidate edge.
     */
    public static int n3 = 3;
    /**
     * Brightness difference (0..255) between the two sides that makes an edge.
     */
    public static int k = 40;
    /**
     * Distance in pixels within which a point counts as lying on a line.
     */
    public static int thresholdForRansac = 2;
    /**
     * Lines walked in from each side of the image.
     */
    public static int numberPoint = 30;
}
