/*
 * Title bar view inflated from XML. It centres its child layout vertically and wires the back icon
 * to finish the hosting activity. Screens call setTitle after looking the bar up, and may replace
 * the back behaviour with setNegativeListener.
 */
package com.solnero.androidtxtocr.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnero.androidtxtocr.R;

/**
 * 标题栏：左侧返回(iv_back，默认关闭所在页面)、标题(title)、右侧文字按钮(tv_right，默认隐藏)
 */
public class CustomTitleBar extends LinearLayout {

    public CustomTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        // Inflates the bar's layout into this view, so the ids used below are found among its
        // children.
        inflate(context, R.layout.view_custom_title_bar, this);
        // The default back action casts the context to Activity, so the bar must be inflated with
        // an Activity context.
        setNegativeListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).finish();
            }
        });
    }

    public void setTitle(String title) {
        ((TextView) findViewById(R.id.title)).setText(title);
    }

    /**
     * Replaces the default finish listener rather than adding to it.
     */
    public void setNegativeListener(OnClickListener listener) {
        findViewById(R.id.iv_back).setOnClickListener(listener);
    }
}
