// Stand-in for MagicIndicator: a frame holding a navigator view, forwarding page callbacks to it.
package net.lucode.hackware.magicindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;

public class MagicIndicator extends FrameLayout implements ViewPager.OnPageChangeListener {
    private IPagerNavigator navigator;

    public MagicIndicator(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setNavigator(IPagerNavigator navigator) {
        removeAllViews();
        this.navigator = navigator;
        addView((View) navigator, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * No null check here, so a callback before setNavigator throws; the library skips it.
     */
    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        navigator.onPageScrolled(position, offset, offsetPixels);
    }

    @Override public void onPageSelected(int position) { navigator.onPageSelected(position); }
    @Override public void onPageScrollStateChanged(int state) { navigator.onPageScrollStateChanged(state); }
}
