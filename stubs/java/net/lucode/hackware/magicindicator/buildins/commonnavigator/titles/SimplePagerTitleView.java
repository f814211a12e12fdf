// Stand-in for MagicIndicator: a tab title whose text color follows selection.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class SimplePagerTitleView extends TextView implements IPagerTitleView {
    private int normalColor, selectedColor;

    public SimplePagerTitleView(Context context) {
        super(context);
        // Unlike the library's title view, this sets no side padding and no end ellipsizing.
        setGravity(Gravity.CENTER);
        setSingleLine();
    }

    public void setNormalColor(int color) {
        normalColor = color;
        setTextColor(color);
    }

    public void setSelectedColor(int color) { selectedColor = color; }

    @Override public void onSelected(int index, int totalCount) { setTextColor(selectedColor); }
    @Override public void onDeselected(int index, int totalCount) { setTextColor(normalColor); }
}
