/*
 * Result screen for one recognition run. It receives matching lists of recognised texts and image
 * paths and shows each pair in a list. On first creation it also saves every pair to OCRHistory
 * and broadcasts an update intent. When recreated after a configuration change it only rebuilds
 * the list, so history entries are not duplicated.
 */
package com.solnero.androidtxtocr.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.solnero.androidtxtocr.R;
import com.solnero.androidtxtocr.ui.BaseActivity;
import com.solnero.androidtxtocr.ui.view.CustomTitleBar;
import com.solnero.androidtxtocr.util.OCRHistory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 识别结果：显示每张图片及其文字，存入识别历史并发送更新广播
 */
public class ScanerResultActivity extends BaseActivity {

    /** 旋转等重建时结果已保存过 */
    private boolean restored;

    /**
     * results and imgPaths must be in the same order, so that entry i of each describes the same
     * image.
     */
    public static void startScanerResultActivity(Context context, int type, ArrayList<String> results, ArrayList<String> imgPaths) {
        Intent intent = new Intent(context, ScanerResultActivity.class);
        intent.putStringArrayListExtra("results", results);
        intent.putStringArrayListExtra("imgPaths", imgPaths);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, because BaseActivity.onCreate calls initData, which reads
        // this flag.
        restored = savedInstanceState != null;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_scaner_result);
    }

    @Override
    protected void initView() {
        ((CustomTitleBar) findViewById(R.id.titleBar_result)).setTitle("识别结果");
    }

    @Override
    protected void initData() {
        ArrayList<String> results = getIntent().getStringArrayListExtra("results");
        ArrayList<String> imgPaths = getIntent().getStringArrayListExtra("imgPaths");
        List<Map<String, String>> items = new ArrayList<>();
        // Loops over results and reads imgPaths at the same index, so imgPaths needs at least as
        // many entries as results.
        for (int i = 0; i < results.size(); i++) {
            items.add(OCRHistory.item(imgPaths.get(i), results.get(i)));
            if (!restored) {
                OCRHistory.save(this, imgPaths.get(i), results.get(i));
            }
        }
        ((ListView) findViewById(R.id.lv_result)).setAdapter(OCRHistory.adapter(this, items));
        // Sent once per run, after all pairs are saved, so receivers that reload history see the
        // full set.
        if (!restored) {
            sendBroadcast(new Intent("com.hundun.ocr.update.action"));
        }
    }

    @Override
    protected String getPageName() {
        return "识别结果";
    }
}
