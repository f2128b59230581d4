package com.cymero.scannerEngine.model;
import android.graphics.Point;
public class Line { public Point intersectWith(Line l) { throw new UnsupportedOperationException("skeleton"); } }
