package com.cymero.tools;
import android.content.Context; import android.os.Handler;
public abstract class WindowOrientationListener { public WindowOrientationListener(Context c, Handler h) { throw new UnsupportedOperationException("skeleton"); } public WindowOrientationListener(Context c, Handler h, int r) { throw new UnsupportedOperationException("skeleton"); }
public void enable() { throw new UnsupportedOperationException("skeleton"); } public void disable() { throw new UnsupportedOperationException("skeleton"); } public abstract void onProposedRotationChanged(int rotation); }
