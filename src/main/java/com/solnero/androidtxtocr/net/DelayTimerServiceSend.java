/*
 * Sleeps one second on the thread that runs it, then posts an empty message carrying what to the
 * given Handler. run blocks for the whole second, so it must run off the main thread, for example
 * through ThreadPoolWrapper.executeThread.
 */
package com.solnero.androidtxtocr.net;

import android.os.Handler;
import android.os.SystemClock;

/** 等待约一秒后向 Handler 发送 what，用于轮询 */
public class DelayTimerServiceSend implements Runnable {

    private final Handler handler;
    private final int what;

    public DelayTimerServiceSend(Handler handler, int what) {
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void run() {
        SystemClock.sleep(1000);
        handler.sendEmptyMessage(what);
    }
}
