/*
 * Helpers for two AlertDialog shapes: a confirm dialog with 取消 and 确定 buttons, and a builder for a
 * one-button notice. Both route their single active button through call, which turns the
 * platform's click callback into onNegativeListener.onNegative with the dialog cast to
 * AlertDialog.
 */
package com.solnero.androidtxtocr.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class IDialog {

    public interface onNegativeListener {
        void onNegative(AlertDialog dialog);
    }

    /**
     * The cast holds because both callers attach this listener only to dialogs built with
     * AlertDialog.Builder.
     */
    private static DialogInterface.OnClickListener call(final onNegativeListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onNegative((AlertDialog) dialog);
            }
        };
    }

    /** 确认对话框：取消关闭，确定回调 listener */
    public static void showWarningDialog(Context context, String msg, String title, onNegativeListener listener) {
        // A null title falls back to 提示. The 取消 button has no listener and only closes the dialog,
        // while 确定 calls the listener's onNegative.
        new AlertDialog.Builder(context)
                .setTitle(title == null ? "提示" : title)
                .setMessage(msg)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", call(listener))
                .show();
    }

    /** 只有一个按钮的提示框 */
    public static class Builder {
        private final Context context;
        private String msg;
        private String buttonText;
        private onNegativeListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMsg(String msg) {
            this.msg = msg;
            return this;
        }

        /**
         * Only stores the values; despite the method's name, show puts this text on the dialog's
         * positive button.
         */
        public Builder setNegativeButton(String text, onNegativeListener listener) {
            this.buttonText = text;
            this.listener = listener;
            return this;
        }

        /**
         * Builds a new dialog on each call, titled 提示; msg and the button text are passed to
         * AlertDialog as they are, null included.
         */
        public AlertDialog show() {
            return new AlertDialog.Builder(context)
                    .setTitle("提示")
                    .setMessage(msg)
                    .setPositiveButton(buttonText, call(listener))
                    .show();
        }
    }
}
