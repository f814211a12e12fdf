package com.solnero.androidtxtocr.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solnero.androidtxtocr.ui.BaseActivity;

/**
 * 微信H5支付页：weixin:// 链接交给微信，关闭时通知 VIPActivity 查询支付结果
 */
public class WeChatWebPay extends BaseActivity {

    private WebView webView;

    @Override
    protected void setContentView() {
        // The WebView is built in code and kept in a field, so initView and initData, which run
        // next, can configure and load it.
        webView = new WebView(this);
        setContentView(webView);
    }

    @Override
    protected void initView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith("weixin://")) {
                    // Returning false lets the WebView load ordinary links itself.
                    return false;
                }
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
        });
    }

    @Override
    protected void initData() {
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected String getPageName() {
        return "微信支付";
    }

    @Override
    protected void onDestroy() {
        sendBroadcast(new Intent(VIPActivity.ACTION_WX_PAY_BACK));
        super.onDestroy();
    }
}
