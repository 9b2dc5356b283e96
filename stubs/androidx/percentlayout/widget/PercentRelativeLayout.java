/*
 * Stand-in for androidx.percentlayout's PercentRelativeLayout, which no registry reachable here
 * serves. It is a plain RelativeLayout: the layouts use no percent attributes.
 */
package androidx.percentlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PercentRelativeLayout extends RelativeLayout {
    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
