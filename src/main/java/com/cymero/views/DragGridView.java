package com.cymero.views;
import android.content.Context; import android.util.AttributeSet; import android.widget.GridView;
public class DragGridView extends GridView { public DragGridView(Context c, AttributeSet a) { super(c, a); } }
