/*
 * Tip dialog with a message and two buttons whose texts depend on the variant chosen through
 * setViewIndex. Both buttons report to one OnCloseListener with the dialog, whether confirm was
 * tapped, and the variant, so a single callback can handle every case. The dialog does not dismiss
 * itself; the listener decides.
 */
package com.solnero.androidtxtocr.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.solnero.androidtxtocr.R;

/**
 * 提示框：1 最多选择4张图片；2 今日试用已用完，只能开通VIP；3 开通VIP或免费试用一次
 */
public class CommomTipDialogTwo extends Dialog implements View.OnClickListener {

    public interface OnCloseListener {
        /**
         * confirm is true only for the confirm button. viewIndex is the value last passed to
         * setViewIndex, or 0 if it was never called.
         */
        void onClick(Dialog dialog, boolean confirm, int viewIndex);
    }

    private final OnCloseListener listener;
    private int viewIndex;

    public CommomTipDialogTwo(Context context, int theme, OnCloseListener listener) {
        super(context, theme);
        this.listener = listener;
        setContentView(R.layout.dialog_commom_tip_two);
        findViewById(R.id.btn_tip_cancel).setOnClickListener(this);
        findViewById(R.id.btn_tip_confirm).setOnClickListener(this);
    }

    /**
     * Must be called after the constructor, which sets the layout these views come from. It
     * returns this so it can be chained before show.
     */
    public CommomTipDialogTwo setViewIndex(int viewIndex) {
        this.viewIndex = viewIndex;
        TextView msg = findViewById(R.id.txt_tip_msg);
        TextView cancel = findViewById(R.id.btn_tip_cancel);
        TextView confirm = findViewById(R.id.btn_tip_confirm);
        // Default label for variants 2 and 3; variant 1 overwrites it.
        confirm.setText("开通VIP");
        if (viewIndex == 1) {
            msg.setText("最多只能选择4张图片");
            cancel.setVisibility(View.GONE);
            confirm.setText("确定");
        } else if (viewIndex == 2) {
            msg.setText("今日免费试用次数已用完，开通VIP即可无限次识别");
            cancel.setText("取消");
        } else {
            msg.setText("开通VIP可无限次识别，非VIP用户每天可免费试用一次");
            cancel.setText("免费试用");
        }
        return this;
    }

    @Override
    public void onClick(View v) {
        listener.onClick(this, v.getId() == R.id.btn_tip_confirm, viewIndex);
    }
}
