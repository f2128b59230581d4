// Stand-in for Google Play services' PlusOneButton (Google+ has been shut down): an empty
// FrameLayout with the layout constructors, so layouts that name it still inflate.
package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PlusOneButton extends FrameLayout {
    public PlusOneButton(Context context) {
        super(context);
    }

    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
