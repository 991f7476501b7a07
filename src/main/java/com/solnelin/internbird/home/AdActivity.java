/*
 * Shows a web page inside the app under a title; both come from the url and banner_title extras of
 * the starting Intent. initView looks up the views and initData uses them, so initView must run
 * first. The back arrow pops the screen through MyActivityManager. The hardware back key first
 * steps back through the page history and closes the screen only when no history is left.
 */
package com.solnelin.internbird.home;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.util.MyActivityManager;

/**
 * description:广告网页，Intent传入 url 和标题 banner_title
 */
public class AdActivity extends BaseActivity {
    private LinearLayout llBack;
    private TextView tvTitle;
    private WebView wvAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ad);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initBoot() {

    }

    @Override
    public void initView() {
        llBack = (LinearLayout) findView(R.id.ll_cBack);
        tvTitle = (TextView) findView(R.id.tv_cTitle);
        wvAd = (WebView) findView(R.id.wv_aAd);
    }

    @Override
    public void initData() {
        tvTitle.setText(getIntent().getStringExtra("banner_title"));
        // JavaScript is turned on so pages that depend on scripts can run.
        wvAd.getSettings().setJavaScriptEnabled(true);
        //在本页面内打开链接
        wvAd.setWebViewClient(new WebViewClient());
        wvAd.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void initEvent() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyActivityManager.getInstance().popOneActivity(AdActivity.this);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //网页可后退时先后退
        if (keyCode == KeyEvent.KEYCODE_BACK && wvAd.canGoBack()) {
            wvAd.goBack();
            return true;
        }
        // Other keys, and back when the page has no history, get the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
