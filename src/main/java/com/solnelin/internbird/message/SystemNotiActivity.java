/*
 * Shows the signed-in user's system notices as a list of rows, each with content and time.
 * initBoot creates the preference helper that dhNoticeList later reads for the uid and token
 * headers, so it must run before initData. The list is filled only when the server's reply arrives
 * in the xUtils callback.
 */
package com.solnelin.internbird.message;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.util.HttpHelp;
import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.util.PreferenceHelper;
import com.solnelin.internbird.util.VerifyUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * description:系统通知
 */
public class SystemNotiActivity extends BaseActivity {
    private LinearLayout llBack;
    private TextView tvTitle;
    private ListView lvNoti;
    private PreferenceHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_system_noti);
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
        lvNoti = (ListView) findView(R.id.plv_snNoti);
    }

    @Override
    public void initData() {
        tvTitle.setText("系统通知");
        dhNoticeList();
    }

    @Override
    public void initEvent() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyActivityManager.getInstance().popOneActivity(SystemNotiActivity.this);
            }
        });
    }

    /**
     * Requests the notice list with the stored uid and auth_token as headers. In onSuccess it
     * turns each notice into a row map keyed content and time, then binds all rows to the list
     * with a SimpleAdapter.
     */
    private void dhNoticeList() {
        RequestParams params = HttpHelp.getRequestParams(this, "/v1/private/notice/list", "get");
        // The stored long is converted to text, so with no stored uid the header reads 0.
        params.addHeader("uid", helper.getPreferenceLong("uid", 0) + "");
        params.addHeader("auth_token", helper.getPreferenceString("auth_token", ""));
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jb = new JSONObject(result);
                    // Any status other than 10000 leaves the list as it was.
                    if (jb.getInt("status") == 10000) {
                        JSONArray notices = jb.getJSONObject("data").getJSONArray("notices");
                        List<Map<String, String>> rows = new ArrayList<>();
                        for (int i = 0; i < notices.length(); i++) {
                            Map<String, String> row = new HashMap<>();
                            row.put("content", notices.getJSONObject(i).getString("content"));
                            // The long time value is formatted by VerifyUtil.timeToStr with the
                            // pattern yyyy-MM-dd HH:mm.
                            row.put("time", VerifyUtil.timeToStr(notices.getJSONObject(i).getLong("time"), "yyyy-MM-dd HH:mm"));
                            rows.add(row);
                        }
                        // The keys content and time fill tv_sNews and tv_sNewTime in that order;
                        // the key and id arrays must keep the same length and order. An empty
                        // notices array gives an empty list.
                        lvNoti.setAdapter(new SimpleAdapter(SystemNotiActivity.this, rows, R.layout.adapter_system_noti,
                                new String[]{"content", "time"}, new int[]{R.id.tv_sNews, R.id.tv_sNewTime}));
                    }
                } catch (JSONException e) {
                    // A missing or mistyped field in any notice throws before the adapter is set,
                    // so no rows are shown for that reply.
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

            }
        });
    }
}
