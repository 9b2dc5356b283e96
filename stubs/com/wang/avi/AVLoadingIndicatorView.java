/*
 * Stand-in for com.wang.avi's AVLoadingIndicatorView, which no registry reachable here serves. It
 * is a plain indeterminate ProgressBar (a spinner).
 */
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AVLoadingIndicatorView extends ProgressBar {
    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
