/*
 * Lets the user pick images from external storage and hand their paths to the processing screen,
 * with access gated by the account state in PROFILE. Loading starts in initView: once storage is
 * mounted and write permission is granted, ImageModel scans the card through a callback, and the
 * first returned folder is pushed into the adapter on the UI thread. The adapter owns the
 * selection, and both the select-all checkbox and the confirm button read and change it through
 * the adapter. Dialog button presses come back through onClick(Dialog, boolean, int), keyed by
 * view index, and a registered receiver closes the screen when the update action arrives.
 */
package com.solnero.androidtxtocr.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.solnero.androidtxtocr.R;
import com.solnero.androidtxtocr.adapter.ImageAdapter;
import com.solnero.androidtxtocr.bean.Folder;
import com.solnero.androidtxtocr.bean.Image;
import com.solnero.androidtxtocr.constants.PROFILE;
import com.solnero.androidtxtocr.ui.BaseActivity;
import com.solnero.androidtxtocr.ui.view.CommomTipDialogTwo;
import com.solnero.androidtxtocr.ui.view.CustomTitleBar;
import com.solnero.androidtxtocr.util.ImageModel;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

/**
 * Grid picker for images from external storage, three per row. Select-all is allowed only when the
 * grid holds at most maxCount images. The chosen paths go to DisposeimageActivity.
 */
public class SelectimageActivity extends BaseActivity implements View.OnClickListener, CommomTipDialogTwo.OnCloseListener {

    private RecyclerView imageRv;
    private ImageAdapter mAdapter;
    /**
     * Passed to ImageAdapter and also used as the largest grid size for which select-all is
     * accepted; for example, with 6 images select-all is refused.
     */
    private int maxCount = 4;

    private Button sureButton;
    /**
     * Folder currently shown; setFolder compares against it so the same folder is not reloaded.
     */
    private Folder mFolder;
    /**
     * Result of the last scan; only its first folder is displayed.
     */
    private ArrayList<Folder> mFolders;
    private CheckBox allCheck;
    /**
     * When it is non-null after a load, its paths are applied once as the adapter's selection and
     * then cleared.
     */
    private ArrayList<String> mSelectedImages;

    @Override
    protected void initData() {
        // Registered here and unregistered in onDestroy; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        registerBroadcastReceiver();
    }

    @Override
    protected void initView() {
        CustomTitleBar mTitle= findViewById(R.id.titleBar_select);
        mTitle.setTitle("选择图片");
        mTitle.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imageRv= findViewById(R.id.rv_image_select);
        imageRv.setLayoutManager(new GridLayoutManager(this,3));
        mAdapter=new ImageAdapter(this,maxCount);
        imageRv.setAdapter(mAdapter);
        // Loading begins before the checkbox and button lookups below, and its results arrive
        // asynchronously.
        checkPermissionAndLoadImages();
        allCheck = findViewById(R.id.cb_select);
        sureButton = findViewById(R.id.btn_sure_select);
        sureButton.setOnClickListener(this);
        allCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only warn when checking; the reset to unchecked below must not show the dialog again
                if(isChecked && mAdapter.getItemCount() > maxCount){
                    new CommomTipDialogTwo(SelectimageActivity.this,R.style.dialog,SelectimageActivity.this).setViewIndex(1).show();
                    // Unchecking fires this listener again with isChecked false, so the else
                    // branch resets the label and clears the adapter's selection.
                    allCheck.setChecked(false);
                }else {
                    if(isChecked ){
                        buttonView.setText("取消");
                        mAdapter.selectAllImage();
                    }
                    else {
                        buttonView.setText("全选");
                        mAdapter.unSelectAllImage();
                    }
                }
            }
        });

    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_selectimage);
    }

    @Override
    protected String getPageName() {
        return "选择图片";
    }

    private void checkPermissionAndLoadImages() {
        // If storage is not mounted, no permission request or load happens and the grid stays
        // empty.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            requestPermission(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean granted) throws Exception {
                    if(!granted){
                        snackShow(R.string.permission_data_external);
                        // A denied permission closes the screen, because there is nothing to list.
                        finish();
                    }else{
                        loadImageForSDCard();

                    }
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

    }

    private void loadImageForSDCard() {
        ImageModel.loadImageForSDCard(this, new ImageModel.DataCallback() {
            @Override
            public void onSuccess(ArrayList<Folder> folders) {
                mFolders=folders;
                // The adapter and RecyclerView are updated inside runOnUiThread, so the scan
                // callback can be delivered from any thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 初始化，加载所有图片
                        if (mFolders == null || mFolders.isEmpty()) {
                            return;
                        }
                        setFolder(mFolders.get(0));
                        if(mSelectedImages!=null&&mAdapter!=null){
                            mAdapter.setSelectedImages(mSelectedImages);
                            mSelectedImages = null;
                        }
                    }
                });
            }
        });
    }

    private void setFolder(Folder folder) {
        // A null folder or adapter, or the folder already shown, makes this call a no-op.
        if (folder == null || mAdapter == null || folder.equals(mFolder)) {
            return;
        }
        mFolder =folder;
        // 滑动到最初始位置
        imageRv.scrollToPosition(0);
        mAdapter.refresh(folder.getImages());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sure_select:
                // There are three outcomes: authorised users go straight on if at least one image
                // is selected; otherwise isTrial chooses between dialog index 2 (VIP only) and
                // index 3 (VIP or a trial run).
                if (PROFILE.isAuth()) {
                    if(getSelectImages().size()>0){
                        DisposeimageActivity.startDisposeimageActivity(this,getSelectImages());
                        finish();
                    }else{
                        Toast.makeText(this,"请选择图片",Toast.LENGTH_SHORT).show();
                    }

                } else {
                    if(PROFILE.isTrial()){
                        showNoTrialTip();
                    }else{
                        showTrialTip();
                    }
                }
                break;
            default:
                break;
        }
    }

    public void showTrialTip() {
        // The selection is checked before the dialog is shown, so an empty selection only gets a
        // toast.
        if(getSelectImages().size()>0){
            new CommomTipDialogTwo(this,R.style.dialog,this).setViewIndex(3).show();
        }else{
            Toast.makeText(this,"请选择图片",Toast.LENGTH_SHORT).show();
        }

    }

    public void showNoTrialTip() {
        new CommomTipDialogTwo(this,R.style.dialog,this).setViewIndex(2).show();
    }

    private ArrayList<String> getSelectImages() {
        // Builds a fresh path list from the adapter's selection on each call, in the adapter's
        // order; the list is empty when nothing is selected.
        ArrayList<Image> selectImages=mAdapter.getSelectImages();
        ArrayList<String> images=new ArrayList<>();
        for(Image image:selectImages){
            images.add(image.getPath());
        }
        return images;
    }

    /**
     * Sends no extras, so the screen always opens on the first scanned folder.
     */
    public static void startSelectimageActivity(Context context){
        Intent intent=new Intent(context,SelectimageActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy pairs with the registration made in initData.
        unregisterBroadcastReceiver();
        super.onDestroy();
    }

    public void registerBroadcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.hundun.ocr.update.action");
        // 注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }


    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other action delivered to this receiver is ignored.
            if ("com.hundun.ocr.update.action".equals(intent.getAction())) {
                finish();
            }
        }
    };

    public void unregisterBroadcastReceiver() {
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onClick(Dialog dialog, boolean confirm, int viewIndex) {
        // viewIndex matches the value given to setViewIndex when the dialog was built: 1 is the
        // oversize select-all warning, 2 the no-trial tip, and 3 the trial tip.
        switch (viewIndex){
            case 1:
                dialog.dismiss();
                break;
            case 2:
                if(confirm){
                    Intent intent=new Intent(this,VIPActivity.class);
                    startActivity(intent);
                }
                dialog.dismiss();
                break;

            case 3:
                if(confirm){
                    Intent intent=new Intent(this,VIPActivity.class);
                    startActivity(intent);
                }else{
                    if(getSelectImages().size()>0){
                        // Declining VIP in dialog 3 records the trial through
                        // PROFILE.putrial(true) before opening the processing screen, and only
                        // when something is selected.
                        PROFILE.putrial(true);
                        DisposeimageActivity.startDisposeimageActivity(this,getSelectImages());
                        dialog.dismiss();
                        finish();
                    }else{
                        dialog.dismiss();
                        Toast.makeText(this,"请选择图片",Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }
}
