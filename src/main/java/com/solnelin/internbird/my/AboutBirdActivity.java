/*
 * Shows the about screen: a fixed title, the installed version name, and rows for going back,
 * rating the app through a market intent, and opening the contact screen. Each handler is set up
 * in `initEvent`, and the only data read is the package's version.
 */
package com.solnelin.internbird.my;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.util.MarketUtil;
import com.solnelin.internbird.util.MyActivityManager;

public class AboutBirdActivity extends BaseActivity {

    private RelativeLayout rlTitle;
    private LinearLayout llBack;
    private TextView tvTitle;
    private TextView tvVersion;
    private RelativeLayout rlGrade;
    private RelativeLayout rlRelationUs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_aboutbird);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initBoot() {

    }

    @Override
    public void initView() {
        // Alpha 255 draws the title bar background fully opaque.
        rlTitle = findView(R.id.rl_cgTitleBg);rlTitle.getBackground().setAlpha(255);
        llBack = findView(R.id.ll_cgBack);
        tvTitle = findView(R.id.tv_cgTitle);
        tvVersion = findView(R.id.tv_abVersion);
        rlGrade = findView(R.id.rl_abGrade);
        rlRelationUs = findView(R.id.rl_abRelationUs);
    }

    @Override
    public void initData() {
        tvTitle.setText("关于实习鸟");
        //版本信息
        try {
            PackageManager pm = getPackageManager();
            // The installed package info supplies `versionName`, shown with a "v" prefix, so "1.2"
            // appears as "v1.2".
            PackageInfo pi = pm.getPackageInfo(getPackageName(),PackageManager.GET_CONFIGURATIONS);
            String versionName = pi.versionName;
            tvVersion.setText("v"+versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initEvent() {
        // 返回按钮
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving goes through `MyActivityManager` rather than a plain `finish`.
                MyActivityManager.getInstance().popOneActivity(AboutBirdActivity.this);
            }
        });
        //打分
        rlGrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The market intent is started only when `MarketUtil.judge` returns false for it.
                Intent i = MarketUtil.getIntent(AboutBirdActivity.this);
                if (!MarketUtil.judge(AboutBirdActivity.this, i)) {
                    startActivity(i);
                }
            }
        });
        //与我们联系
        rlRelationUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutBirdActivity.this,RelationUsActivity.class);
                startActivity(intent);
            }
        });
    }
}
