// Stand-in for Google Play services' PlusOneButton (Google+ has been shut down): a FrameLayout
// with the layout constructors, so layouts that name it still inflate, showing a placeholder:
// one solid red shape with the word "+1". It does nothing when tapped.
package com.google.android.gms.plus;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class PlusOneButton extends FrameLayout {
    public PlusOneButton(Context context) {
        this(context, null);
    }

    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView label = new TextView(context);
        label.setText("+1");
        label.setTextColor(Color.WHITE);
        label.setTextSize(18);
        label.setBackgroundColor(Color.rgb(200, 50, 40));
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        label.setPadding(3 * padding, padding, 3 * padding, padding);
        addView(label);
    }
}
