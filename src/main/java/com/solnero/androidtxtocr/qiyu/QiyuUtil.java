/*
 * Opens the Unicorn customer service screen, titled "在线客服", from any Context.
 */
package com.solnero.androidtxtocr.qiyu;

import android.content.Context;

import com.qiyukf.unicorn.api.Unicorn;

/** 七鱼在线客服 */
public class QiyuUtil {

    public static void openServiceWindow(Context context) {
        Unicorn.openServiceActivity(context, "在线客服");
    }
}
