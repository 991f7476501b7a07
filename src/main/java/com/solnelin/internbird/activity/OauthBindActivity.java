/*
 * Shows the nick_name and avatar extras from the launching intent under a fixed title. The avatar
 * image is loaded through the xUtils image loader using ImgOptions, and the back bar closes the
 * screen through MyActivityManager.
 */
package com.solnelin.internbird.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.widget.ImgOptions;

import org.xutils.x;

/**
 * description:第三方登录的新账号，显示传入的头像 avatar 和昵称 nick_name
 */
public class OauthBindActivity extends BaseActivity {
	private LinearLayout llBack;
	private TextView tvTitle, tvName;
	private ImageView ivHead;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_oauth_bind);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initBoot() {

	}

	@Override
	public void initView() {
		llBack = (LinearLayout) findView(R.id.ll_cBack);
		tvTitle = (TextView) findView(R.id.tv_cTitle);
		ivHead = (ImageView) findView(R.id.iv_head);
		tvName = (TextView) findView(R.id.tv_name);
	}

	@Override
	public void initData() {
		tvTitle.setText("绑定账号");
		tvName.setText(getIntent().getStringExtra("nick_name"));
		// x.image().bind fetches the URL and fills ivHead asynchronously, so the view may stay
		// empty until the download finishes.
		x.image().bind(ivHead, getIntent().getStringExtra("avatar"), ImgOptions.getOptions());
	}

	@Override
	public void initEvent() {
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyActivityManager.getInstance().popOneActivity(OauthBindActivity.this);
			}
		});
	}
}
