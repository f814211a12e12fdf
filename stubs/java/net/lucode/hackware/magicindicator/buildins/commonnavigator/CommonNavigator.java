// Stand-in for MagicIndicator: a row of tab titles with an indicator view over it.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.*;

import java.util.ArrayList;
import java.util.List;

public class CommonNavigator extends FrameLayout implements IPagerNavigator {
    private final LinearLayout row;
    private IPagerIndicator indicator;

    public CommonNavigator(Context context) {
        super(context);
        row = new LinearLayout(context);
    }

    /**
     * Builds the views immediately and never clears them, so a second call stacks another row and
     * indicator; the library builds them when the navigator is attached or its data changes.
     */
    public void setAdapter(CommonNavigatorAdapter adapter) {
        List<View> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add((View) adapter.getTitleView(getContext(), i));
            row.addView(titles.get(i), LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        // Row and indicator both sit at 0,0 here, so the titles' bounds are the indicator's coordinates.
        addView(row, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        indicator = adapter.getIndicator(getContext());
        addView((View) indicator, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        indicator.onPositionDataProvide(titles);
    }

    private void selectTitle(int index) {
        int n = row.getChildCount();
        for (int i = 0; i < n; i++) {
            IPagerTitleView t = (IPagerTitleView) row.getChildAt(i);
            if (i == index) t.onSelected(i, n); else t.onDeselected(i, n);
        }
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        indicator.onPageScrolled(position, offset, offsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        selectTitle(position);
        indicator.onPageSelected(position);
    }

    @Override public void onPageScrollStateChanged(int state) { indicator.onPageScrollStateChanged(state); }
}
