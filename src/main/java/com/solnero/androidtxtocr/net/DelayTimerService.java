/*
 * Gives the same one-second delayed signal as DelayTimerServiceSend, but builds the Handler on the
 * main looper so the callback always runs on the main thread.
 */
package com.solnero.androidtxtocr.net;

import android.os.Handler;
import android.os.Looper;

/** 等待约一秒后在主线程把 what 交给 Handler.Callback */
public class DelayTimerService extends DelayTimerServiceSend {

    public DelayTimerService(Handler.Callback callback, int what) {
        super(new Handler(Looper.getMainLooper(), callback), what);
    }
}
