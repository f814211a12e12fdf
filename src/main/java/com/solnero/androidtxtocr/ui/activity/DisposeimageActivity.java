/*
 * Runs the chosen images through a three-step OCR exchange, one image at a time: request a task
 * (100005), upload the file (100001), then poll progress (100004) until a final status arrives.
 * The fields index, path and tasktag carry the current image between the asynchronous steps, so
 * only one image may be in flight. Every success or failure ends by calling disposeNext, which
 * moves on to the next path. Successful texts and their image paths are collected in two parallel
 * lists and handed to ScanerResultActivity once all paths are done. Thread-pool responses return
 * through handleMessage, and polling results through an RxJava Observer.
 */
package com.solnero.androidtxtocr.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import com.solnero.androidtxtocr.R;
import com.solnero.androidtxtocr.bean.ImageDoListenerBean;
import com.solnero.androidtxtocr.bean.UploadImageParams;
import com.solnero.androidtxtocr.net.DelayTimerService;
import com.solnero.androidtxtocr.net.NetWorks;
import com.solnero.androidtxtocr.net.ThreadPoolWrapper;
import com.solnero.androidtxtocr.ui.BaseActivity;
import com.solnero.androidtxtocr.ui.view.CustomTitleBar;
import com.solnero.androidtxtocr.util.FileUtils;
import com.solnero.androidtxtocr.util.JsonUtils;
import com.solnero.androidtxtocr.util.ParamsFactory;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * 逐张识别选中的图片（申请任务 100005 → 上传 100001 → 轮询进度 100004），完成后显示全部结果
 */
public class DisposeimageActivity extends BaseActivity implements Handler.Callback {

    private ArrayList<String> paths;
    /**
     * results and imgPaths grow together in checkImageProgress, so entry i of one always matches
     * entry i of the other.
     */
    private final ArrayList<String> results = new ArrayList<>();
    private final ArrayList<String> imgPaths = new ArrayList<>();
    /**
     * Points at the next path to process. It is incremented as soon as a path is taken, so it
     * equals the 1-based number of the image in flight.
     */
    private int index;
    private String path;
    private String tasktag;
    private ProgressDialog dialog;
    private TextView txtDispose;

    public static void startDisposeimageActivity(Context context, ArrayList<String> paths) {
        Intent intent = new Intent(context, DisposeimageActivity.class);
        intent.putStringArrayListExtra("paths", paths);
        context.startActivity(intent);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_disposeimage);
    }

    @Override
    protected void initView() {
        ((CustomTitleBar) findViewById(R.id.titleBar_dispose)).setTitle("图片识别");
        txtDispose = findViewById(R.id.txt_dispose);
    }

    @Override
    protected void initData() {
        paths = getIntent().getStringArrayListExtra("paths");
        dialog = ProgressDialog.show(this, "提示", "识别处理中...");
        // Starts the chain; each later step calls disposeNext again when the current image
        // finishes.
        disposeNext();
    }

    @Override
    protected String getPageName() {
        return "图片识别";
    }

    private void disposeNext() {
        // When all paths are used, the dialog closes and results open only if at least one image
        // succeeded. The screen finishes in either case.
        if (index >= paths.size()) {
            dialog.dismiss();
            if (!results.isEmpty()) {
                ScanerResultActivity.startScanerResultActivity(this, 17, results, imgPaths);
            }
            finish();
            return;
        }
        path = paths.get(index++);
        // With three paths, the first call reads paths[0], leaves index at 1 and shows "1/3".
        txtDispose.setText("正在识别第" + index + "/" + paths.size() + "张图片");
        // 超过2MB的图片先压缩
        if (FileUtils.getFileSize(path) > 2097152L) {
            // The compressed copy goes into the disk cache directory under a millisecond-timestamp
            // name. path is then switched to it, so both the upload and the stored result use the
            // compressed file.
            String compressPath = FileUtils.getCacheFile(new File(FileUtils.getDiskCacheDir(this)),
                    String.valueOf(System.currentTimeMillis()).concat(".jpg")).getPath();
            if (!ParamsFactory.compressBitmap(path, 1024, compressPath)) {
                fail("图片压缩失败");
                return;
            }
            path = compressPath;
        }
        // Asks the server for a task for this image; the reply returns to handleMessage with what
        // set to 100005.
        ThreadPoolWrapper.getInstance().executeImageParamsAction(this, ParamsFactory.getImageParams(this, path), 100005);
    }

    /** 当前图片失败：提示后继续下一张 */
    private void fail(String message) {
        showToast(message);
        // A failure skips the image instead of retrying, so the chain always advances and
        // eventually ends.
        disposeNext();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // 100004 is the delay tick scheduled in checkImageProgress. It carries no JSON, so it goes
        // straight to another poll.
        if (msg.what == 100004) {
            checkImageProgress();
            return false;
        }
        try {
            JSONObject json = new JSONObject((String) msg.obj);
            // Any response code other than 10000 skips this image and shows the server's message.
            if (JsonUtils.getJsonIntValue(json, "code") != 10000) {
                fail(JsonUtils.getJsonValue(json, "message"));
            } else if (msg.what == 100005) {
                tasktag = JsonUtils.getJsonValue(json, "tasktag");
                // The whole file is sent as a single chunk (chunk 0 of 1, at file index 0),
                // identified by the tasktag, tasktoken and timestamp just returned.
                UploadImageParams uploadParams = new UploadImageParams();
                uploadParams.setChunk("0");
                uploadParams.setChunks("1");
                uploadParams.setFileindex("0");
                uploadParams.setPath(path);
                uploadParams.setTasktag(tasktag);
                uploadParams.setTasktoken(JsonUtils.getJsonValue(json, "tasktoken"));
                uploadParams.setTimestamp(JsonUtils.getJsonValue(json, "timestamp"));
                ThreadPoolWrapper.getInstance().executeImageAction(this, uploadParams, 100001);
            } else {
                // The remaining case is the upload reply (100001), after which progress is polled.
                checkImageProgress();
            }
        } catch (Exception e) {
            // Also covers an msg.obj that is not a JSON string.
            fail("请求失败");
        }
        return false;
    }

    private void checkImageProgress() {
        ImageDoListenerBean doListenerBean = new ImageDoListenerBean();
        doListenerBean.setLimituse("1");
        doListenerBean.setLoginkey("");
        doListenerBean.setPhonenumber("");
        // The poll is keyed only by the tasktag saved from the 100005 reply.
        doListenerBean.setTasktag(tasktag);
        NetWorks.imageProgressPost(doListenerBean, new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResponseBody body) {
                JSONObject json;
                try {
                    json = new JSONObject(body.string());
                } catch (Exception e) {
                    fail("请求失败");
                    return;
                }
                String message = JsonUtils.getJsonValue(json, "message");
                String txtconent = JsonUtils.getJsonValue(json, "txtconent");
                // The task is still pending: wait through DelayTimerService, whose 100004 message
                // makes handleMessage poll again.
                if ("正在处理".equals(message) || "未处理".equals(message)) {
                    ThreadPoolWrapper.getInstance().executeThread(new DelayTimerService(DisposeimageActivity.this, 100004));
                } else if ("处理失败".equals(message)) {
                    fail(message);
                } else if (!"处理成功".equals(message) && !"部分成功".equals(message) && !"部分失败".equals(message)) {
                    fail("请求失败");
                } else if (TextUtils.isEmpty(txtconent)) {
                    fail("无翻译结果");
                } else {
                    // Both lists are appended before disposeNext runs, so the pairing holds even
                    // if the next image fails.
                    results.add(txtconent);
                    imgPaths.add(path);
                    disposeNext();
                }
            }

            @Override
            public void onError(Throwable e) {
                fail("请求失败");
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
