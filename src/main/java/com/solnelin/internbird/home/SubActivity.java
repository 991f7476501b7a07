/*
 * Shows a single-choice list for one subscription condition and returns the choice to the caller.
 * The caller passes a code in intent_sub and the options in intent_sub_array. The code picks the
 * title, and the tapped row's index comes back with that same code as the result code, so one
 * result handler can tell the conditions apart.
 */
package com.solnelin.internbird.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.util.MyActivityManager;

/**
 * description:订阅条件单选，Intent传入 intent_sub（12-学历，13-日薪，14-每周天数）和选项 intent_sub_array，
 * 选中后以 intent_sub 为结果码带回 intent_pos
 */
public class SubActivity extends BaseActivity {
    private LinearLayout llBack;
    private TextView tvTitle;
    private ListView lvSub;
    /**
     * Condition code from the Intent, reused as the result code.
     */
    private int intent_sub;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sub);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initBoot() {

    }

    @Override
    public void initView() {
        llBack = (LinearLayout) findView(R.id.ll_cBack);
        tvTitle = (TextView) findView(R.id.tv_cTitle);
        lvSub = (ListView) findView(R.id.lv_sub);
    }

    @Override
    public void initData() {
        intent_sub = getIntent().getIntExtra("intent_sub", 0);
        // 12 shows 学历 and 13 shows 日薪; every other value, including the default 0 when the extra
        // is missing, shows 每周天数.
        tvTitle.setText(intent_sub == 12 ? "学历" : intent_sub == 13 ? "日薪" : "每周天数");
        lvSub.setAdapter(new ArrayAdapter<String>(this, R.layout.adapter_sub, getIntent().getStringArrayExtra("intent_sub_array")));
    }

    @Override
    public void initEvent() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyActivityManager.getInstance().popOneActivity(SubActivity.this);
            }
        });
        lvSub.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // Only the index is returned, and the caller maps it back onto the array it passed
                // in; tapping the third row returns 2.
                data.putExtra("intent_pos", position);
                setResult(intent_sub, data);
                MyActivityManager.getInstance().popOneActivity(SubActivity.this);
            }
        });
    }
}
