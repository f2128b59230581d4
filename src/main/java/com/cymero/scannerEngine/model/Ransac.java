package com.cymero.scannerEngine.model;
import android.graphics.Point; import java.util.ArrayList;
public class Ransac { public Ransac(ArrayList<Point> p, int n, int t) { throw new UnsupportedOperationException("skeleton"); } public void findLine() { throw new UnsupportedOperationException("skeleton"); } public Line getBestModel() { throw new UnsupportedOperationException("skeleton"); } }
