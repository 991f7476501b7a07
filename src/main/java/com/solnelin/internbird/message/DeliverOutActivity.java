package com.solnelin.internbird.message;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solnelin.internbird.R;
import com.solnelin.internbird.adapter.MessageChildAdapter;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.bean.Job;
import com.solnelin.internbird.util.HttpHelp;
import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.util.PreferenceHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.List;

/**
 * description:外部投递：投递到外部渠道职位的记录，下拉刷新
 */
public class DeliverOutActivity extends BaseActivity {
    private LinearLayout llBack;
    private TextView tvTitle;
    private SwipeRefreshLayout srLayout;
    private ListView lvDeliverOut;
    private PreferenceHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_deliver_out);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initBoot() {
        helper = new PreferenceHelper(this);
    }

    @Override
    public void initView() {
        llBack = (LinearLayout) findView(R.id.ll_cBack);
        tvTitle = (TextView) findView(R.id.tv_cTitle);
        srLayout = (SwipeRefreshLayout) findView(R.id.srl_deliver_out);
        srLayout.setColorSchemeResources(R.color.font_green);
        lvDeliverOut = (ListView) findView(R.id.lv_deliver_out);
    }

    @Override
    public void initData() {
        tvTitle.setText("外部投递");
        dhOutList();
    }

    @Override
    public void initEvent() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyActivityManager.getInstance().popOneActivity(DeliverOutActivity.this);
            }
        });
        srLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                dhOutList();
            }
        });
    }

    private void dhOutList() {
        RequestParams params = HttpHelp.getRequestParams(this, "/v1/private/getOutList", "get");
        params.addHeader("uid", helper.getPreferenceLong("uid", 0) + "");
        params.addHeader("auth_token", helper.getPreferenceString("auth_token", ""));
        params.addBodyParameter("page", "1");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jb = new JSONObject(result);
                    if (jb.getInt("status") == 10000) {
                        List<Job> jobs = JSON.parseArray(jb.getJSONObject("data").getString("jobs"), Job.class);
                        MessageChildAdapter adapter = new MessageChildAdapter(DeliverOutActivity.this);
                        adapter.setMessageList(jobs);
                        lvDeliverOut.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                srLayout.setRefreshing(false);
            }
        });
    }
}
