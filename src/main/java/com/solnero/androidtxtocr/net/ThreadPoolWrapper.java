/*
 * Sends plain OkHttp requests to the backend on a shared cached thread pool. Each response body
 * comes back as the obj of a Message carrying the caller's what, delivered to the caller's
 * Handler.Callback on the main looper. The three execute methods only build a request; request
 * does the sending and the reply, and executeThread lets other code run blocking work on the same
 * pool. A single instance is shared through getInstance.
 */
package com.solnero.androidtxtocr.net;

import android.os.Handler;
import android.os.Looper;

import com.solnero.androidtxtocr.bean.ImageParams;
import com.solnero.androidtxtocr.bean.UploadImageParams;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 在线程池里请求后端，把返回内容作为 Message(what, body) 交给主线程的 Handler.Callback；
 * 请求失败时 body 为 null
 */
public class ThreadPoolWrapper {

    private static ThreadPoolWrapper instance;
    /**
     * A cached pool starts a new thread whenever all threads are busy and reuses idle ones, so
     * requests sent at the same time never queue behind each other.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public static synchronized ThreadPoolWrapper getInstance() {
        if (instance == null) {
            instance = new ThreadPoolWrapper();
        }
        return instance;
    }

    public void executeThread(Runnable runnable) {
        pool.execute(runnable);
    }

    /** 服务器时间 */
    public void executeGetTimeUrl(Handler.Callback callback, int what) {
        // The trailing slash of BASE_URL makes this address end in "/time".
        request(callback, what, new Request.Builder().url(NetWorks.BASE_URL + "time").build());
    }

    /** 申请识别任务 */
    public void executeImageParamsAction(Handler.Callback callback, ImageParams params, int what) {
        FormBody body = new FormBody.Builder()
                .add("filename", params.getFilename())
                .add("filesize", params.getFilesize())
                .add("deviceid", params.getDeviceid())
                .add("timestamp", params.getTimestamp())
                .build();
        request(callback, what, new Request.Builder().url(NetWorks.BASE_URL + "ocr/params").post(body).build());
    }

    /** 上传图片 */
    public void executeImageAction(Handler.Callback callback, UploadImageParams params, int what) {
        // HttpUrl.get throws IllegalArgumentException if the address does not parse; the builder
        // percent-encodes each query value.
        HttpUrl url = HttpUrl.get(NetWorks.BASE_URL + "ocr/upload").newBuilder()
                .addQueryParameter("tasktag", params.getTasktag())
                .addQueryParameter("tasktoken", params.getTasktoken())
                .addQueryParameter("timestamp", params.getTimestamp())
                .addQueryParameter("chunk", params.getChunk())
                .addQueryParameter("chunks", params.getChunks())
                .addQueryParameter("fileindex", params.getFileindex())
                .build();
        // The file is read only when the request is written, so a missing or unreadable file shows
        // up as an IOException inside request and a null body.
        RequestBody body = RequestBody.create(MediaType.get("application/octet-stream"), new File(params.getPath()));
        request(callback, what, new Request.Builder().url(url).post(body).build());
    }

    private void request(Handler.Callback callback, final int what, final Request request) {
        // Bound to the main looper whatever thread calls this, so the callback's handleMessage
        // always runs on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper(), callback);
        pool.execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                try (Response response = NetWorks.CLIENT.newCall(request).execute()) {
                    // OkHttp does not throw on HTTP error statuses, so their bodies are passed on
                    // like successful ones; only transport failures give null.
                    body = response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Sent in both outcomes, so the callback hears back exactly once per request and
                // must check msg.obj for null.
                handler.obtainMessage(what, body).sendToTarget();
            }
        });
    }
}
