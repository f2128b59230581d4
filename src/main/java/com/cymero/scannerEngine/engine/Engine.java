package com.cymero.scannerEngine.engine;
import android.graphics.Bitmap; import android.graphics.Point; import java.util.ArrayList;
public class Engine { public Engine(int a, int b, int c, int d, int e, int f, int g) { throw new UnsupportedOperationException("skeleton"); } public ArrayList<Point> findAllPointOfEgde(int n, Bitmap b) { throw new UnsupportedOperationException("skeleton"); } }
