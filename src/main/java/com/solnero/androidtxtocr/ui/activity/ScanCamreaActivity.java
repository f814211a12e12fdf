/*
 * Takes a photo with the system camera, previews it, and sends it through a chain of network steps
 * that ends by opening ScanerResultActivity with the returned text. openCamera saves the previous
 * path and onActivityResult fixes the rotation, then keeps the new path or restores the old one.
 * The confirm button checks authorization or the trial before startScan runs. handleMessage moves
 * the chain along by code: the parameter check (100005) supplies tasktag, tasktoken and timestamp
 * for the upload (100001), and a successful upload starts status polling (100004) through
 * checkImageProgress and dealWithCheckAction. The steps share ocrImagePath, the task values,
 * message and one dialog reference, so they must run in this order.
 */
package com.solnero.androidtxtocr.ui.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.solnero.androidtxtocr.BaseApplication;
import com.solnero.androidtxtocr.R;
import com.solnero.androidtxtocr.bean.ImageDoListenerBean;
import com.solnero.androidtxtocr.bean.ImageParams;
import com.solnero.androidtxtocr.bean.UploadImageParams;
import com.solnero.androidtxtocr.constants.PROFILE;
import com.solnero.androidtxtocr.net.DelayTimerService;
import com.solnero.androidtxtocr.net.NetWorks;
import com.solnero.androidtxtocr.net.ThreadPoolWrapper;
import com.solnero.androidtxtocr.ui.BaseActivity;
import com.solnero.androidtxtocr.ui.view.CommomTipDialogTwo;
import com.solnero.androidtxtocr.ui.view.CustomTitleBar;
import com.solnero.androidtxtocr.util.FileUtils;
import com.solnero.androidtxtocr.util.JsonUtils;
import com.solnero.androidtxtocr.util.NetUtils;
import com.solnero.androidtxtocr.util.ParamsFactory;
import com.solnero.androidtxtocr.util.PhotoBitmapUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * Description:相机选择图片
 */

public class ScanCamreaActivity extends BaseActivity implements View.OnClickListener,Handler.Callback,
        CommomTipDialogTwo.OnCloseListener{

    // 拍照RequestCode
    public static final int TAKE_PHOTO = 10;
    private ImageView imgCamera;
    // 缓冲保存的相机拍照保存的路径
    private String tempCachePath;
    // 拍照保存的图片路径
    private String ocrImagePath;
    /**
     * One shared reference: each ProgressDialog.show overwrites it, so dissProDialog can only
     * dismiss the most recent dialog.
     */
    private ProgressDialog dialog;
    // 调用系统相机保存的文件
    private File cameraFile;
    private Uri imageUri;

    /**
     * Reused for each launch of the result page; getResultUrl clears both lists first, so each
     * holds exactly one entry, the text and the image it came from.
     */
    ArrayList<String> results = new ArrayList<>();
    ArrayList<String> imgPaths = new ArrayList<>();

    // 翻译相关
    private String tasktag;
    /**
     * Filled by parseImageParamsResult and sent with the upload; tasktag also identifies the task
     * that checkImageProgress polls.
     */
    private String tasktoken;
    private String timestamp;
    /**
     * Latest server message from either parse method, shown as the failure toast in handleMessage;
     * it keeps its earlier value if parsing throws before it is assigned.
     */
    private String message;

    @Override
    protected void initData() {

        registerBroadcastReceiver();
    }

    @Override
    protected void initView() {

        // The capture starts as soon as the view is built; imgCamera is assigned later in this
        // method, but onActivityResult cannot be delivered before initView returns, so the preview
        // view exists by then.
        openCamera();
        CustomTitleBar titleBar = findViewById(R.id.titleBar_camrea);
        titleBar.setTitle("选择图片");
        titleBar.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imgCamera = findViewById(R.id.img_camrea);
        Button btDispose = findViewById(R.id.btn_sure_camrea);
        btDispose.setOnClickListener(this);
        TextView txtRemake = findViewById(R.id.txt_remake_camrea);
        txtRemake.setOnClickListener(this);
    }

    @Override
    protected void setContentView() {

        setContentView(R.layout.activity_scancamrea);
    }

    @Override
    protected String getPageName() {

        return "选择图片";
    }

    public static void startScanCamreaActivity(Context context){

        Intent intent = new Intent(context,ScanCamreaActivity.class);
        context.startActivity(intent);
    }

    private void openCamera(){

        // Remembers the current photo so that onActivityResult and startScan can fall back to it
        // when a retake fails.
        if (!TextUtils.isEmpty(ocrImagePath)){

            tempCachePath = ocrImagePath;
        }

        // A millisecond timestamp names the file, so each capture gets a new file and a retake
        // never overwrites the photo kept in tempCachePath.
        cameraFile = FileUtils.getCacheFile(new File(FileUtils.getDiskCacheDir(BaseApplication.getInstance())),
                String.valueOf(System.currentTimeMillis()).concat(".jpg"));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            imageUri = Uri.fromFile(cameraFile);
        } else {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // FileProvider.getUriForFile needs a provider registered under this exact authority
            // whose paths cover the disk cache directory.
            imageUri = FileProvider.getUriForFile(this,
                    "com.solnero.androidtxtocr.fileprovider", cameraFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, TAKE_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so a cancelled capture also reaches this block; it is caught
        // only by the file size test below.
        if (requestCode == TAKE_PHOTO && cameraFile != null) {

            // 判断相机拍摄图片角度并处理，不需要删除原始图片
            if (PhotoBitmapUtils.readPictureDegree(cameraFile.getPath()) == 0){
                ocrImagePath = cameraFile.getPath();
            }else{
                ocrImagePath = PhotoBitmapUtils.amendRotatePhoto(cameraFile.getPath(), this);
            }
            // Example: photo A was taken, the user retakes and cancels, and the new file has no
            // content; ocrImagePath then returns to A through tempCachePath and the preview still
            // shows A.
            if (FileUtils.getFileSize(ocrImagePath) > 0) {
                Glide.with(this)
                        .load(new File(ocrImagePath))
                        .into(imgCamera);
            } else {

                ocrImagePath = tempCachePath;
                Toast.makeText(this, "拍照失败，请重试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.btn_sure_camrea:

                // Authorized users scan directly; otherwise the trial state picks the tip dialog
                // (view index 2 or 3), and the onClick(Dialog, ...) handler decides what happens
                // next.
                if (PROFILE.isAuth()){

                    startScan();
                }else{

                    if (PROFILE.isTCamreaTrial()){

                        showNoTrialTip();
                    }else{

                        showTrialTip();
                    }
                }
                break;

            case R.id.txt_remake_camrea:

                openCamera();
                break;
        }
    }

    private void startScan(){

        if (!NetUtils.isNetworkAvailable(this)){

            showToast("网络错误，请检查网络！");
        }else {

            // If ocrImagePath is empty, the remembered photo from before the last retake is used
            // instead.
            if (TextUtils.isEmpty(ocrImagePath)){

                ocrImagePath = tempCachePath;
            }

            if (TextUtils.isEmpty(ocrImagePath)){

                showToast("请先拍照");
            }else{

                if (FileUtils.getFileSize(ocrImagePath) > 0){

                    if (!PROFILE.isAuth()) {
                        // The trial flag is written only after the network, path and size checks
                        // have all passed.
                        PROFILE.putCemrearial(true);
                    }
                    // The dialog stays up until handleMessage dismisses it for code 100005, or
                    // until compression fails.
                    dialog = ProgressDialog.show(this, "提示", "数据正在校验，请稍后...");
                    uploadImageCheckParams();
                }else{

                    showToast("请先拍照");
                }
            }
        }
    }

    private void uploadImageCheckParams(){

        // 超过2MB的图片先压缩
        if (FileUtils.getFileSize(ocrImagePath) > 2097152L){

            File refPictureFile = FileUtils.getCacheFile(new File(FileUtils.getDiskCacheDir(this)),
                    String.valueOf(System.currentTimeMillis()).concat(".jpg"));
            String compressPath = refPictureFile.getPath();
            if (ParamsFactory.compressBitmap(ocrImagePath, 1024, compressPath)){
                // From here on, the upload and the result page use the compressed file instead of
                // the camera file.
                ocrImagePath = compressPath;
                ImageParams imageParams = ParamsFactory.getImageParams(this, ocrImagePath);
                ThreadPoolWrapper.getInstance().executeImageParamsAction(this, imageParams, 100005);
            }else{
                showToast("图片压缩失败");
                // Without this dismiss the check dialog would stay open, because no 100005 reply
                // arrives to close it.
                dissProDialog();
            }
        }else {

            ImageParams imageParams = ParamsFactory.getImageParams(this, ocrImagePath);
            ThreadPoolWrapper.getInstance().executeImageParamsAction(this, imageParams, 100005);
        }
    }

    /**
     * 上传图片长传数据
     */
    private void uploadImageAction(){

        // This dialog replaces the one that handleMessage just dismissed for 100005; the 100001
        // case dismisses it in turn.
        dialog = ProgressDialog.show(this, "提示", "图片正在上传...");
        UploadImageParams uploadParams = new UploadImageParams();
        // The chunk values 0 and 1 and file index 0 are fixed. The tasktag, tasktoken and
        // timestamp come from the parameter check, so the upload needs a successful 100005 reply
        // first.
        uploadParams.setChunk("0");
        uploadParams.setChunks("1");
        uploadParams.setFileindex("0");
        uploadParams.setPath(ocrImagePath);
        uploadParams.setTasktag(tasktag);
        uploadParams.setTasktoken(tasktoken);
        uploadParams.setTimestamp(timestamp);
        ThreadPoolWrapper.getInstance().executeImageAction(this, uploadParams, 100001);
    }

    private void checkImageProgress(){

        // A status query sent for each polling round, keyed only by tasktag; limituse is "1" and
        // loginkey and phonenumber are empty.
        ImageDoListenerBean doListenerBean = new ImageDoListenerBean();
        doListenerBean.setLimituse("1");
        doListenerBean.setLoginkey("");
        doListenerBean.setPhonenumber("");
        doListenerBean.setTasktag(tasktag);
        NetWorks.imageProgressPost(doListenerBean, new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onError(Throwable e) {
                // A network error ends polling without retrying and closes the dialog.
                dissProDialog();
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    StringBuffer strBuf = new StringBuffer();
                    String line = "";
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(responseBody.byteStream()));
                    // The whole body is read line by line and joined with newlines; the JSON
                    // parser accepts the extra whitespace.
                    while ((line = reader.readLine()) != null) {
                        strBuf.append(line).append(
                                "\n");
                    }
                    String res = strBuf.toString();
                    dealWithCheckAction(res);
                    reader.close();
                } catch (Exception e) {
                    dissProDialog();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 轮巡状态结果
     * @param result
     */
    private void dealWithCheckAction(String result){

        try{

            JSONObject jsonObject = new JSONObject(result);
            String message = JsonUtils.getJsonValue(jsonObject, "message");
            // "处理成功", "部分成功" and "部分失败" are handled the same way: non-empty txtconent opens the
            // result page, and empty txtconent ends with the "无翻译结果" toast.
            if("处理成功".equals(message))
            {
                String txtconent = JsonUtils.getJsonValue(jsonObject, "txtconent");
                if(!TextUtils.isEmpty(txtconent)){

                    getResultUrl(txtconent);
                }else{

                    dissProDialog();
                    Toast.makeText(this, "无翻译结果", Toast.LENGTH_SHORT).show();
                }
            }
            else if("部分成功".equals(message))
            {
                String txtconent = JsonUtils.getJsonValue(jsonObject, "txtconent");
                if(!TextUtils.isEmpty(txtconent)){

                    getResultUrl(txtconent);
                }else{

                    dissProDialog();
                    Toast.makeText(this, "无翻译结果", Toast.LENGTH_SHORT).show();
                }
            }else if ("部分失败".equals(message)){

                String txtconent = JsonUtils.getJsonValue(jsonObject, "txtconent");
                if (!TextUtils.isEmpty(txtconent)){

                    getResultUrl(txtconent);
                }else{

                    dissProDialog();
                    Toast.makeText(this, "无翻译结果", Toast.LENGTH_SHORT).show();
                }
            }else if("正在处理".equals(message)){
                // While the task is still pending, the dialog stays open and another round is
                // scheduled. Polling repeats for as long as the status stays "正在处理" or "未处理".
                reGetTime();
            }
            else if("未处理".equals(message))
            {
                reGetTime();
            }
            else if("处理失败".equals(message))
            {
                // This toast shows the server's own failure message.
                dissProDialog();
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
            else
            {
                // Any other status, including a missing message, stops polling with a generic
                // toast.
                dissProDialog();
                Toast.makeText(this, "请求失败", Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){

            dissProDialog();
            e.printStackTrace();
        }
    }

    private void getResultUrl(String restStr){

        // The only place where polling ends with a result; the lists are rebuilt so the result
        // page gets this text and image only.
        dissProDialog();
        results.clear();
        imgPaths.clear();
        results.add(restStr);
        imgPaths.add(ocrImagePath);
        ScanerResultActivity.startScanerResultActivity(this, 17, results, imgPaths);
    }

    /**
     * 轮询任务状态
     */
    private void reGetTime(){

        // DelayTimerService is given code 100004, the case in handleMessage that sends the next
        // status query.
        ThreadPoolWrapper.getInstance().executeThread(new DelayTimerService(this, 100004));
    }

    /**
     * 关闭加载框
     */
    private void dissProDialog(){

        // dialog is null until the first ProgressDialog.show.
        if (dialog != null){

            dialog.dismiss();
        }
    }

    private int parseImageParamsResult(String msg){

        // Only 10000 counts as success in handleMessage, so the default of 0 sends a parse failure
        // to the failure branch.
        int code = 0;
        try{

            JSONObject jsonObject = new JSONObject(msg);
            tasktag = JsonUtils.getJsonValue(jsonObject, "tasktag");
            tasktoken = JsonUtils.getJsonValue(jsonObject, "tasktoken");
            timestamp = JsonUtils.getJsonValue(jsonObject, "timestamp");
            message = JsonUtils.getJsonValue(jsonObject, "message");
            code = JsonUtils.getJsonIntValue(jsonObject, "code");

        }catch (Exception e){

            e.printStackTrace();
        }
        return code;
    }

    private int parseUploadResult(String msg){

        int code = 0;
        try{

            JSONObject jsonObject = new JSONObject(msg);
            code = JsonUtils.getJsonIntValue(jsonObject, "code");
            message = JsonUtils.getJsonValue(jsonObject, "message");
        }catch (Exception e){

            e.printStackTrace();
        }
        return code;
    }

    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what){

            // Result of the parameter check: the check dialog is closed, and on code 10000 the
            // upload starts using the parsed task values.
            case 100005:
                dissProDialog();
                String imageParamsResult = (String) msg.obj;
                int paramsCode = parseImageParamsResult(imageParamsResult);
                if (paramsCode == 10000) {

                    uploadImageAction();
                }else{

                    showToast(message);
                }
                break;

            case 100001:

                dissProDialog();
                String result = (String) msg.obj;
                int code = parseUploadResult(result);
                if (code == 10000){
                    // Every ProgressDialog.show replaces the single dialog field, so the previous
                    // one is dismissed first. Otherwise it could no longer be closed. This one
                    // stays up across all polling rounds until dealWithCheckAction reaches a final
                    // state.
                    dialog = ProgressDialog.show(this, "提示", "识别处理中...");
                    checkImageProgress();
                }else{

                    showToast(message);
                }
                break;

            case 100004:

                // A polling round scheduled by reGetTime; the dialog from the 100001 case is still
                // showing.
                checkImageProgress();
                break;
        }
        // Returning false lets the Handler run its own handleMessage after this callback.
        return false;
    }

    private void showTrialTip(){

        // View index 3 lets a decline run the scan, and view index 2 only offers VIPActivity.
        new CommomTipDialogTwo(this, R.style.dialog, this)
                .setViewIndex(3)
                .show();
    }

    private void showNoTrialTip(){

        new CommomTipDialogTwo(this, R.style.dialog, this)
                .setViewIndex(2)
                .show();
    }

    @Override
    public void onDestroy() {

        // registerBroadcastReceiver must have run in initData first, because unregistering a
        // receiver that was never registered throws IllegalArgumentException.
        unregisterBroadcastReceiver();
        super.onDestroy();
    }

    // 收到更新广播时关闭页面
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // The action string must match the one added in registerBroadcastReceiver.
            if ("com.hundun.ocr.update.action".equals(action)) {

                // The page closes whenever this update broadcast arrives, even in the middle of
                // polling.
                finish();
            }
        }
    };

    public void registerBroadcastReceiver(){

        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.hundun.ocr.update.action");
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    // 注销广播
    public void unregisterBroadcastReceiver(){

        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onClick(Dialog dialog, boolean confirm, int viewIndex) {

        switch (viewIndex){

            // Index 1 only closes the dialog, whichever button was pressed.
            case 1:
                dialog.dismiss();
                break;
            case 2:
                if(confirm){

                    Intent intent = new Intent(this, VIPActivity.class);
                    startActivity(intent);
                }

                dialog.dismiss();
                break;
            case 3:
                if(confirm){

                    Intent intent = new Intent(this, VIPActivity.class);
                    startActivity(intent);
                }else{

                    // Declining on view index 3 runs the scan; startScan uses today's camera trial
                    // once the photo is sent.
                    startScan();
                }
                dialog.dismiss();
                break;
        }
    }
}
