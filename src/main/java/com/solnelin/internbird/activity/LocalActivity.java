/*
 * Loads one of two HTML files bundled in the app's assets into a WebView and sets the title bar to
 * match. The back bar hands the screen to MyActivityManager.
 */
package com.solnelin.internbird.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.util.MyActivityManager;

/**
 * description:本地协议页，is_hide 为 true 显示隐私政策，否则显示用户协议
 */
public class LocalActivity extends BaseActivity {
	private LinearLayout llBack;
	private TextView tvTitle;
	private WebView wvLocal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_local);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initBoot() {

	}

	@Override
	public void initView() {
		llBack = (LinearLayout) findView(R.id.ll_cBack);
		tvTitle = (TextView) findView(R.id.tv_cTitle);
		wvLocal = (WebView) findView(R.id.wv_local);
	}

	@Override
	public void initData() {
		// If the is_hide extra is missing, it reads as false, so callers that pass nothing get
		// protocol.html.
		if (getIntent().getBooleanExtra("is_hide", false)) {
			tvTitle.setText("隐私政策");
			wvLocal.loadUrl("file:///android_asset/privacy.html");
		} else {
			tvTitle.setText("用户协议");
			wvLocal.loadUrl("file:///android_asset/protocol.html");
		}
	}

	@Override
	public void initEvent() {
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyActivityManager.getInstance().popOneActivity(LocalActivity.this);
			}
		});
	}
}
