// Stand-in for SuperSlidingPaneLayout: a SlidingPaneLayout with a stored mode.
package com.king.view.superslidingpanelayout;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;

public class SuperSlidingPaneLayout extends SlidingPaneLayout {
    public enum Mode { DEFAULT }

    private Mode mode;

    public SuperSlidingPaneLayout(Context context) { super(context); }
    public SuperSlidingPaneLayout(Context context, AttributeSet attrs) { super(context, attrs); }
    public SuperSlidingPaneLayout(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public void setMode(Mode mode) { this.mode = mode; }
}
