/*
 * Shows who viewed the user: today's and total view counts, plus one row per visiting company with
 * its view count and last time. initBoot must create the preference helper before initData sends
 * the request, since dhVisitList reads the uid and token from it. The counters and list change
 * only when the reply arrives in the xUtils callback.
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
 * description:谁看过我：今日和全部访问次数，以及来访的公司
 */
public class VisitRecordActivity extends BaseActivity {
    private LinearLayout llBack;
    private TextView tvTitle, tvTodayCount, tvAllCount;
    private ListView lvRecord;
    private PreferenceHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_visit_record);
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
        tvTodayCount = (TextView) findView(R.id.tv_vrTodayCount);
        tvAllCount = (TextView) findView(R.id.tv_vrAllCount);
        lvRecord = (ListView) findView(R.id.lv_vrRecord);
    }

    @Override
    public void initData() {
        tvTitle.setText("谁看过我");
        dhVisitList();
    }

    @Override
    public void initEvent() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyActivityManager.getInstance().popOneActivity(VisitRecordActivity.this);
            }
        });
    }

    /**
     * Fetches the visit list with the stored uid and auth_token as headers. On status 10000 it
     * sets both counters first, then builds one row map per visit and binds the rows with a
     * SimpleAdapter; any other status leaves the screen as it was.
     */
    private void dhVisitList() {
        RequestParams params = HttpHelp.getRequestParams(this, "/v1/private/visit/list", "get");
        params.addHeader("uid", helper.getPreferenceLong("uid", 0) + "");
        params.addHeader("auth_token", helper.getPreferenceString("auth_token", ""));
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jb = new JSONObject(result);
                    if (jb.getInt("status") == 10000) {
                        JSONObject data = jb.getJSONObject("data");
                        // Counts are ints turned into text, so a today_count of 3 shows as 3.
                        tvTodayCount.setText(data.getInt("today_count") + "");
                        tvAllCount.setText(data.getInt("all_count") + "");
                        JSONArray visits = data.getJSONArray("visits");
                        List<Map<String, String>> rows = new ArrayList<>();
                        for (int i = 0; i < visits.length(); i++) {
                            JSONObject visit = visits.getJSONObject(i);
                            Map<String, String> row = new HashMap<>();
                            row.put("name", visit.getString("company_name"));
                            // The count is wrapped in a label, so a count of 2 shows as 查看2次.
                            row.put("count", "查看" + visit.getInt("count") + "次");
                            // The time is rendered by VerifyUtil.timeShow, not by a fixed date
                            // pattern.
                            row.put("time", VerifyUtil.timeShow(visit.getLong("time")));
                            rows.add(row);
                        }
                        // The keys name, count and time fill tv_vrName, tv_vrCount and tv_vrTime
                        // in that order. The key and id arrays must keep the same length and
                        // order. An empty visits array gives an empty list.
                        lvRecord.setAdapter(new SimpleAdapter(VisitRecordActivity.this, rows, R.layout.adapter_visit_record,
                                new String[]{"name", "count", "time"}, new int[]{R.id.tv_vrName, R.id.tv_vrCount, R.id.tv_vrTime}));
                    }
                } catch (JSONException e) {
                    // If a field is missing inside a visit, the counters have already been set but
                    // the list has not, so new counts can show beside the old list.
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
