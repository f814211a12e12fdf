// Stand-in for MagicIndicator: a line under the selected title, following the scroll.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.List;

public class LinePagerIndicator extends View implements IPagerIndicator {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mode; // 0: as wide as the title view, 1: as wide as its text (inside the paddings)
    private float lineHeight = 6;
    private List<View> titles;
    private int position;
    private float offset;

    public LinePagerIndicator(Context context) { super(context); }

    public void setMode(int mode) { this.mode = mode; }

    /**
     * Only the first color is used; the library blends the given colors as pages scroll.
     */
    public void setColors(Integer... colors) { paint.setColor(colors[0]); }
    public void setLineHeight(float lineHeight) { this.lineHeight = lineHeight; }

    @Override
    public void onPositionDataProvide(List<View> titles) {
        this.titles = titles;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        this.position = position;
        this.offset = offset;
        invalidate();
    }

    @Override public void onPageSelected(int position) { }
    @Override public void onPageScrollStateChanged(int state) { }

    @Override
    protected void onDraw(Canvas canvas) {
        if (titles == null || titles.isEmpty()) return;
        // Any mode other than 1, including the library's exact-width mode 2, is drawn edge to
        // edge.
        int last = titles.size() - 1, m = mode == 1 ? 1 : 0;
        View a = titles.get(Math.min(position, last)), b = titles.get(Math.min(position + 1, last));
        float al = a.getLeft() + m * a.getPaddingLeft(), ar = a.getRight() - m * a.getPaddingRight();
        float bl = b.getLeft() + m * b.getPaddingLeft(), br = b.getRight() - m * b.getPaddingRight();
        canvas.drawRect(al + (bl - al) * offset, getHeight() - lineHeight, ar + (br - ar) * offset, getHeight(), paint);
    }
}
