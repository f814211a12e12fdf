/*
 * Counts down sixty seconds once started, broadcasting the seconds left on every tick and a
 * finished action at the end, then stops itself. Starting it again while it runs cancels the old
 * timer and begins a fresh countdown.
 */
package com.solnero.androidtxtocr.services;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;

/**
 * 获取验证码后的 60 秒倒计时：每秒广播剩余秒数，结束时广播结束
 */
public class CountTimerService extends Service {

    public static final String ACTION_COUNTING = "com.solnero.androidtxtocr.timer.COUNTING";
    public static final String ACTION_FINISHED = "com.solnero.androidtxtocr.timer.FINISHED";
    public static final String EXTRA_SECONDS = "seconds";

    private CountDownTimer timer;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up so the count starts at 60 rather than 59: 59400 ms left gives (59400 +
                // 999) / 1000 = 60.
                send(new Intent(ACTION_COUNTING).putExtra(EXTRA_SECONDS, String.valueOf((millisUntilFinished + 999) / 1000)));
            }

            @Override
            public void onFinish() {
                send(new Intent(ACTION_FINISHED));
                stopSelf();
            }
        }.start();
        // START_NOT_STICKY means the system does not restart a countdown whose process was killed.
        return START_NOT_STICKY;
    }

    private void send(Intent intent) {
        // setPackage limits the broadcast to receivers in this app.
        sendBroadcast(intent.setPackage(getPackageName()));
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only, so it cannot be bound.
        return null;
    }
}
