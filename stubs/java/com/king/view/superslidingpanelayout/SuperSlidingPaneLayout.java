// Stand-in for SuperSlidingPaneLayout: a SlidingPaneLayout; DEFAULT is its own behaviour.
package com.king.view.superslidingpanelayout;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;

public class SuperSlidingPaneLayout extends SlidingPaneLayout {
    public enum Mode { DEFAULT }

    public SuperSlidingPaneLayout(Context context, AttributeSet attrs) { super(context, attrs); }

    /**
     * Ignored here, while the library changes its sliding effect by mode.
     */
    public void setMode(Mode mode) { }
}
