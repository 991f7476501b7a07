/*
 * Shows the contact-us screen: it puts the title text in the shared title bar and sends back taps
 * to MyActivityManager's popOneActivity with this activity.
 */
package com.solnelin.internbird.my;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.util.MyActivityManager;

public class RelationUsActivity extends BaseActivity {
    private RelativeLayout rlTitle;
    private LinearLayout llBack;
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_relation_us);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initBoot() {

    }

    @Override
    public void initView() {
        rlTitle = (RelativeLayout) findView(R.id.rl_cgTitleBg);
        // Drawable.setAlpha takes values from 0 to 255, so this makes the title bar background
        // fully opaque.
        rlTitle.getBackground().setAlpha(255);
        llBack = (LinearLayout) findView(R.id.ll_cgBack);
        tvTitle = (TextView) findView(R.id.tv_cgTitle);

    }

    @Override
    public void initData() {
        tvTitle.setText("联系我们");
    }

    @Override
    public void initEvent() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyActivityManager.getInstance().popOneActivity(RelationUsActivity.this);
            }
        });
    }
}
