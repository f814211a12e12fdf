// Stand-in for the Qiyu service SDK: opening the chat shows an "unavailable" dialog.
package com.qiyukf.unicorn.api;

import android.app.AlertDialog;
import android.content.Context;

public class Unicorn {
    public static void openServiceActivity(Context context, String title) {
        new AlertDialog.Builder(context).setTitle(title).setMessage("在线客服窗口（替身：客服服务不可用）")
                .setPositiveButton("关闭", null).show();
    }
}
