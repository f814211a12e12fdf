// Stand-in for material-menu: a 24dp burger or back-arrow icon.
package com.balysv.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class MaterialMenuDrawable extends Drawable {
    public enum Stroke { THIN }
    public enum IconState { BURGER, ARROW }

    private static final float[] BURGER = {3, 6, 21, 6, 3, 12, 21, 12, 3, 18, 21, 18};
    private static final float[] ARROW = {4, 12, 20, 12, 4, 12, 11, 5, 4, 12, 11, 19};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private IconState state = IconState.BURGER;

    public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
        float dp = context.getResources().getDisplayMetrics().density;
        size = Math.round(24 * dp);
        paint.setColor(color);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(2 * dp); // THIN
    }

    /**
     * Switches the icon at once, unlike material-menu, which animates between states.
     */
    public void animateIconState(IconState state) {
        this.state = state;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float u = Math.min(b.width(), b.height()) / 24f; // lines are given on a 24x24 grid
        float x = b.exactCenterX() - 12 * u, y = b.exactCenterY() - 12 * u;
        float[] l = state == IconState.ARROW ? ARROW : BURGER;
        for (int i = 0; i < l.length; i += 4) {
            canvas.drawLine(x + l[i] * u, y + l[i + 1] * u, x + l[i + 2] * u, y + l[i + 3] * u, paint);
        }
    }

    @Override public int getIntrinsicWidth() { return size; }
    @Override public int getIntrinsicHeight() { return size; }
    @Override public void setAlpha(int alpha) { paint.setAlpha(alpha); }
    @Override public void setColorFilter(ColorFilter filter) { paint.setColorFilter(filter); }
    @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
}
