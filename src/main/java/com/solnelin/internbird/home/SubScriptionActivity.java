/*
 * Shows the signed-in user's job subscription as one of two things: a form of five filters to
 * save, or the list of jobs that match the saved filters, loaded page by page as the user scrolls.
 * On startup, login state is read from preferences. When the user is logged in, dhGetInfo asks the
 * server whether a subscription exists and, if so, turns its stored filters into a call to
 * dhJSearch, which fills or extends the list. Picker results come back through onActivityResult
 * into the m-prefixed fields, and Finish sends them with dhSubSetting, whose success runs
 * dhGetInfo again. The fields page, pages and intern_list_ts carry paging state between the
 * refresh, scroll and search callbacks, and a broadcast receiver reruns initData while the
 * activity exists.
 */
package com.solnelin.internbird.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solnelin.internbird.R;
import com.solnelin.internbird.activity.LoginActivity;
import com.solnelin.internbird.adapter.JobAdapter;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.bean.City;
import com.solnelin.internbird.bean.Job;
import com.solnelin.internbird.util.HttpHelp;
import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.util.PreferenceHelper;
import com.solnelin.internbird.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SubScriptionActivity extends BaseActivity {

    /**
     * Registered in initBoot and unregistered in onDestroy; each broadcast it receives reruns
     * initData.
     */
    private SubReceiver subReceiver;

    // 缓存
    private PreferenceHelper helper;
    /**
     * True when the starting intent carries is_scheme; then leaving by the back row or the back
     * key sets result code 4 before the activity is popped.
     */
    private boolean is_scheme;

    // 头部控件
    private LinearLayout llBack;
    private TextView tvTitle;
    private Button btnButton;
    // 未登录提示
    private LinearLayout llNoLogin;
    private TextView tvNotice, tvGoLogin;
    // 订阅设置区域
    private LinearLayout llSubSelect;
    private RelativeLayout rlJobStyle, rlCity, rlEdu, rlDayPay, rlWeekDays;
    private TextView tvJobStyle, tvCity, tvEdu, tvDayPay, tvWeekDays;
    private LinearLayout llFinish;

    // 页面SwipeRefreshLayout控件
    private SwipeRefreshLayout srLayout;
    private ListView lvSub;
    private View vFooter;
    private TextView tvFooterContent;

    // 数据处理
    private boolean is_login;
    private long uId;
    private String auth_token;

    // 数据为空
    private LinearLayout llNoData;
    private TextView tvNoDataNotice;

    // 订阅设置类型对应的选项内容
    private String[] array_edu;
    /**
     * Filled in initBoot along with array_edu. A picker's returned position indexes these arrays
     * directly, so index 0 is always 不限, and for day pay that same index is what dhSubSetting
     * turns into min_payment.
     */
    private String[] array_daypay;
    private String[] array_weekdays;

    // 职位以及分页
    private List<Job> list_job;
    private JobAdapter jobAdapter;
    /**
     * The next page to request. It is reset to 1 before every fresh load and raised by one after
     * each successful search, so after page 1 of 3 has loaded it holds 2.
     */
    private int page = 1;
    /**
     * Total page count, read from a non-empty page-1 answer; it starts at 0, so scrolling asks for
     * nothing before the first load.
     */
    private int pages;
    /**
     * Timestamp from the page-1 answer, repeated as the intern_list_ts header on every later page.
     */
    private long intern_list_ts;

    // 职位列表查询参数
    private int mJT, mCid;
    /**
     * Set only in onActivityResult, never from the loaded subscription. mCid and mCity come from
     * the picked City, and mET, mPT and mWK are positions in the arrays above.
     */
    private String mK, mCity;
    private int mET, mPT, mWK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_subscription);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initBoot() {
        // list_job is created once and then only cleared and refilled, so the adapter and the
        // callbacks keep working with the same list object.
        helper = new PreferenceHelper(this);
        list_job = new ArrayList<Job>();

        subReceiver = new SubReceiver();
        // The receiver stays registered until onDestroy, so any broadcast with this action that
        // arrives while the activity exists reruns initData.
        IntentFilter filter_init = new IntentFilter("com.tutou.internbird.activity.LOGIN_ACTION");
        registerReceiver(subReceiver, filter_init);

        array_edu = new String[] {"不限", "大专", "本科", "硕士", "博士及以上"};
        array_daypay = new String[] {"不限", "0-50", "50-100", "100-200", "200-500", "500以上"};
        array_weekdays = new String[] {"不限", "1天", "2天", "3天", "4天", "5天", "6天", "7天"};
    }

    @Override
    public void initView() {
        llBack      = (LinearLayout) findView(R.id.ll_btnBack);
        tvTitle     = (TextView) findView(R.id.tv_btnTitle);
        btnButton   = (Button) findView(R.id.btn_btnButton);
        // Hidden until a subscription is on screen; dhGetInfo, Finish and a successful search make
        // it visible.
        btnButton.setVisibility(View.GONE);

        llNoLogin = (LinearLayout) findView(R.id.ll_nologin);
        tvNotice = (TextView) findView(R.id.tv_nlNotice);
        tvGoLogin = (TextView) findView(R.id.tv_nlGoLogin);

        llSubSelect = (LinearLayout) findView(R.id.ll_sSubSelect);
        rlJobStyle = (RelativeLayout) findView(R.id.rl_sJobStyle);
        tvJobStyle = (TextView) findView(R.id.tv_sJobStyle);
        rlCity = (RelativeLayout) findView(R.id.rl_sCity);
        tvCity = (TextView) findView(R.id.tv_sCity);
        rlEdu = (RelativeLayout) findView(R.id.rl_sEdu);
        tvEdu = (TextView) findView(R.id.tv_sEdu);
        rlDayPay = (RelativeLayout) findView(R.id.rl_sDayPay);
        tvDayPay = (TextView) findView(R.id.tv_sDayPay);
        rlWeekDays = (RelativeLayout) findView(R.id.rl_sWeekDays);
        tvWeekDays = (TextView) findView(R.id.tv_sWeekDays);
        llFinish = (LinearLayout) findView(R.id.ll_sFinish);

        srLayout = (SwipeRefreshLayout) findView(R.id.srl_sSub);
        srLayout.setColorSchemeResources(R.color.font_green);
        lvSub = (ListView) findView(R.id.lv_sSubContent);
        // Inflated once and reused. dhJSearch adds it to the list only when there is more than one
        // page, and refresh and Finish remove it under the same condition before reloading, so it
        // is never added twice.
        vFooter = getLayoutInflater().inflate(R.layout.srlayout_footer, null);
        tvFooterContent = (TextView) vFooter.findViewById(R.id.tv_fContent);

        llNoData = (LinearLayout) findView(R.id.ll_nodata);
        llNoData.setVisibility(View.GONE);
        tvNoDataNotice = (TextView) findView(R.id.tv_ndNotice);
        tvNoDataNotice.setText("暂无相关订阅职位");
    }

    @Override
    public void initData() {

        is_scheme = getIntent().getBooleanExtra("is_scheme", false);

        tvTitle.setText("我的订阅");
        btnButton.setText("重新订阅");

        // Rereads login state, user id and token every time this runs, including when SubReceiver
        // calls it. The id and token become the uid and auth_token headers in dhGetInfo and
        // dhSubSetting.
        is_login = helper.getPreferenceBoolean("is_login", false);
        uId = helper.getPreferenceLong("uid", 0L);
        auth_token = helper.getPreferenceString("auth_token", "");

        // Logged out: only the login prompt shows and no request is made; the re-subscribe button
        // stays hidden as initView left it.
        if (!is_login) {
            llNoLogin.setVisibility(View.VISIBLE);
            llSubSelect.setVisibility(View.GONE);
            srLayout.setVisibility(View.GONE);
            tvNotice.setText("查看我的订阅需要先");
        }
        else {
            llNoLogin.setVisibility(View.GONE);
            // 判断是否已订阅
            page = 1;
            // page is reset first so that the search started from dhGetInfo asks for page 1 and
            // replaces the list.
            dhGetInfo();
        }
    }

    @Override
    public void initEvent() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same exit path as onKeyDown: result 4 is set only when the activity was opened
                // with is_scheme.
                if (is_scheme) {
                    setResult(4);
                }
                MyActivityManager.getInstance().popOneActivity(SubScriptionActivity.this);
            }
        });

        // 下拉刷新
        srLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Starts over at page 1. The footer is removed only when pages > 1, because that
                // is the only case in which dhJSearch added it.
                page = 1;
                if (pages > 1) {
                    lvSub.removeFooterView(vFooter);
                }
                dhGetInfo();
            }
        });

        // listView滚动到最后一个item时自动加载下一页面
        lvSub.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        // getCount includes the footer, so the last visible position equals count
                        // - 1 once the footer is on screen. page <= pages ends paging: with pages
                        // = 3, loading pages 2 and 3 raises page to 4, and further scrolling
                        // requests nothing.
                        if (view.getLastVisiblePosition() == (view.getCount() - 1) &&
                                pages > 1 && page <= pages) {
                            dhGetInfo();
                        }
                        break;
                    case SCROLL_STATE_FLING:
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
        });

        // item点击事件
        lvSub.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes list_job directly. The footer is added as not selectable, so
                // tapping it does not land here. Every channel type opens JobDetailsActivity with
                // intent_type 2.
                Intent intent = new Intent(SubScriptionActivity.this, JobDetailsActivity.class);
                intent.putExtra("intent_type", 2);
                intent.putExtra("job_id", list_job.get(position).getJid());
                startActivity(intent);
            }
        });

        // 未登录文本点击事件
        tvGoLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SubScriptionActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });

        // Every picker is started with request code 1, so onActivityResult tells them apart by
        // result code alone.
        rlJobStyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SubScriptionActivity.this, JobStyleActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        rlCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SubScriptionActivity.this, CityActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        rlEdu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SubScriptionActivity.this, SubActivity.class);
                // intent_sub values 12, 13 and 14 match the result codes onActivityResult reads
                // for education, day pay and work days.
                intent.putExtra("intent_sub", 12);
                intent.putExtra("intent_sub_array", array_edu);
                startActivityForResult(intent, 1);
            }
        });

        rlDayPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SubScriptionActivity.this, SubActivity.class);
                intent.putExtra("intent_sub", 13);
                intent.putExtra("intent_sub_array", array_daypay);
                startActivityForResult(intent, 1);
            }
        });

        rlWeekDays.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SubScriptionActivity.this, SubActivity.class);
                intent.putExtra("intent_sub", 14);
                intent.putExtra("intent_sub_array", array_weekdays);
                startActivityForResult(intent, 1);
            }
        });

        llFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is trimmed so the two spaces onActivityResult appends do not affect
                // the check. Finish goes ahead only once the label no longer reads 不限.
                if (tvJobStyle.getText().toString().trim().equals("不限")) {
                    ToastUtils.show(SubScriptionActivity.this, "请选择职位类别");
                }
                else {
                    // The list is shown before the save completes; dhSubSetting then reruns
                    // dhGetInfo, which sets these views again from the server's answer.
                    llSubSelect.setVisibility(View.GONE);
                    srLayout.setVisibility(View.VISIBLE);
                    btnButton.setVisibility(View.VISIBLE);

                    page = 1;
                    if (pages > 1) {
                        lvSub.removeFooterView(vFooter);
                    }
                    // Sends the form's current values. mCity and the numeric fields keep their
                    // defaults, null and 0, if their picker was never used.
                    dhSubSetting(mK, mCity, mCid, mET, mPT, mWK);
                }
            }
        });

        btnButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 重新订阅
            llSubSelect.setVisibility(View.VISIBLE);
            srLayout.setVisibility(View.GONE);
            btnButton.setVisibility(View.GONE);
        }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        helper.setPreferenceInt("fra_id", 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initBoot.
        unregisterReceiver(subReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code that matches no branch, such as that of a cancelled picker, changes
        // nothing.
        if (resultCode == 11) {
            mJT = data.getIntExtra("sub_type_id", 0);
            // mK takes the job type's name; dhSubSetting saves it as key, and dhGetInfo later
            // passes it back to dhJSearch as the search keyword.
            mK = data.getStringExtra("sub_type_name");
            String name = data.getStringExtra("sub_type_name");
            tvJobStyle.setText(name + "  ");
            // Finish turns green once a job type has been chosen.
            llFinish.setBackgroundResource(R.drawable.common_btn_green);
        }
        else if (resultCode == 10) {
            // The picked City supplies both the id sent as city_id and the name sent as city.
            City city = (City) data.getSerializableExtra("intent_city");
            mCid = city.getCity_id();
            mCity = city.getCity_name();
            tvCity.setText(city.getCity_name() + "  ");
        }
        else if (resultCode == 12) {
            mET = data.getIntExtra("intent_pos", 0);
            // The returned position indexes array_edu directly, and dhSubSetting sends that same
            // number as education.
            tvEdu.setText(array_edu[mET] + "  ");
        }
        else if (resultCode == 13) {
            mPT = data.getIntExtra("intent_pos", 0);
            // Day pay position 0–5; dhSubSetting turns it into min_payment, so for example 3 is
            // sent as "100".
            tvDayPay.setText(array_daypay[mPT] + "  ");
        }
        else if (resultCode == 14) {
            mWK = data.getIntExtra("intent_pos", 0);
            tvWeekDays.setText(array_weekdays[mWK] + "  ");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Pops the activity and then still passes the key on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (is_scheme) {
                setResult(4);
            }
            MyActivityManager.getInstance().popOneActivity(SubScriptionActivity.this);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks the server for the user's subscription, sending uid and auth_token headers. If not
     * subscribed, the form shows. If subscribed, the form hides, the list and re-subscribe button
     * show, and the stored filters go to dhJSearch with job type 0; dhJSearch then also ends any
     * pull-down refresh.
     */
    private void dhGetInfo() {
        RequestParams params = HttpHelp.getRequestParams(this, "/v1/sub/getInfo", "get");
        params.addHeader("uid", uId + "");
        params.addHeader("auth_token", auth_token);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("getInfo:onSuccess", result);
                try {
                    JSONObject jb = new JSONObject(result);
                    // Status 10000 counts as success. Any other status, or a network error, leaves
                    // the views as they were and stops a pull-down refresh.
                    if (jb.getInt("status") == 10000) {
                        JSONObject jb1 = jb.getJSONObject("data");
                        boolean is_sub = jb1.getBoolean("isSub");
                        if (!is_sub) {
                            // 未订阅
                            llSubSelect.setVisibility(View.VISIBLE);
                            srLayout.setVisibility(View.GONE);
                            btnButton.setVisibility(View.GONE);
                        }
                        else {
                            // 已订阅
                            llSubSelect.setVisibility(View.GONE);
                            srLayout.setVisibility(View.VISIBLE);
                            btnButton.setVisibility(View.VISIBLE);

                            JSONObject jb2 = jb1.getJSONObject("sub");
                            // key, city_id, education and workdays come back as dhSubSetting saved
                            // them, so education and workdays are again positions in array_edu and
                            // array_weekdays.
                            String k = jb2.getString("key");
                            int cid = jb2.getInt("city_id");
                            int et = jb2.getInt("education");
                            int wk = jb2.getInt("workdays");
                            // Maps the stored min_payment back to the picker index that dhSubSetting
                            // saved it from: 1→1, 50→2, 100→3, 200→4, 500→5. Any other amount,
                            // "0" included, stays at 0 (不限).
                            int pt = 0;
                            int payment = jb2.getInt("min_payment");
                            switch (payment) {
                                case 1:
                                    pt = 1;
                                    break;
                                case 50:
                                    pt = 2;
                                    break;
                                case 100:
                                    pt = 3;
                                    break;
                                case 200:
                                    pt = 4;
                                    break;
                                case 500:
                                    pt = 5;
                                    break;
                            }
                            // 查询相关职位信息
                            dhJSearch(k, 0, cid, et, pt, wk);
                        }

                    } else {
                        srLayout.setRefreshing(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                srLayout.setRefreshing(false);
                // Besides the toast, a failed request leaves the visible views unchanged.
                ToastUtils.show(SubScriptionActivity.this, "木有网络");
            }

            @Override
            public void onCancelled(CancelledException e) { }

            @Override
            public void onFinished() { }
        });
    }

    /**
     * Fetches one page of jobs for the given filters, always at the current value of page. Page 1
     * replaces the list, builds a new adapter and records pages and the timestamp. Later pages
     * append to list_job and reuse that adapter, so they depend on an earlier page-1 load having
     * succeeded.
     */
    private void dhJSearch(final String k, final int jt, final int cid, final int et, final int pt, final int wk) {
        RequestParams params = HttpHelp.getRequestParams(this, "/v1/b2/j/search", "get");
        params.addBodyParameter("k", k);// 搜索关键字
        params.addBodyParameter("jt", jt + "");// 职位类别
        params.addBodyParameter("cid", cid + "");// 选择城市
        params.addBodyParameter("et", et + "");// 学历要求
        params.addBodyParameter("pt", pt + "");// 日薪
        params.addBodyParameter("wk", wk + "");// 最低工作天数
        params.addBodyParameter("page", page + "");// 当前页数
        if (page > 1) {
            // Later pages repeat the timestamp that page 1 returned.
            params.addHeader("intern_list_ts", intern_list_ts + "");
        }
        // The page this request asks for; an answer for a page no longer awaited is dropped below.
        final int requestedPage = page;
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // 页面刷新完成
                srLayout.setRefreshing(false);
                // An answer for a page asked for twice, or left behind by a refresh, is dropped.
                if (requestedPage != page) {
                    // For example, two idle scroll events before the first answer both ask for
                    // page 2. The first answer raises page to 3, so the second finds 2 != 3 and
                    // returns here.
                    return;
                }
                Log.e("jsearch:onSuccess", result);
                try {
                    JSONObject jb = new JSONObject(result);
                    if (jb.getInt("status") == 10000) {
                        // Any answer with status 10000 brings back the re-subscribe button, even
                        // an empty one.
                        btnButton.setVisibility(View.VISIBLE);

                        JSONObject jb1 = jb.getJSONObject("data");
                        String stringJson = jb1.getString("jobs");
                        List<Job> list = JSON.parseArray(stringJson, Job.class);

                        // A later page that comes back empty still raises page, which moves paging
                        // on toward pages.
                        if (page > 1) {
                            llNoData.setVisibility(View.GONE);
                            srLayout.setVisibility(View.VISIBLE);
                            list_job.addAll(list);

                            jobAdapter.setJobList(list_job);
                            jobAdapter.notifyDataSetChanged();
                        }
                        else {
                            if (list.size() != 0) {

                                llNoData.setVisibility(View.GONE);
                                srLayout.setVisibility(View.VISIBLE);

                                // Cleared so that a refresh or a new subscription does not leave
                                // the old jobs in front of the new page 1.
                                if (list_job.size() != 0) {
                                    list_job.clear();
                                }
                                list_job.addAll(list);
                                jobAdapter = new JobAdapter(SubScriptionActivity.this);
                                jobAdapter.setJobList(list_job);

                                // 设置footerView
                                pages = jb1.getInt("pages");
                                if (pages > 1) {
                                    // Added as not selectable, so taps on the footer never reach
                                    // the item listener. It is added before setAdapter, which
                                    // older Android versions require for footers.
                                    lvSub.addFooterView(vFooter, null, false);
                                }

                                lvSub.setAdapter(jobAdapter);
                                // 获取时间戳
                                intern_list_ts = jb1.getLong("timestamp");
                            }
                            else {
                                // 如果没有数据则隐藏listView显示无数据提示
                                llNoData.setVisibility(View.VISIBLE);
                                srLayout.setVisibility(View.GONE);
                            }
                        }
                        // 如果页数小于总页数则显示正在加载...
                        if (page < pages) {
                            tvFooterContent.setText("正在加载...");
                        }
                        else {
                            tvFooterContent.setText("没有更多了...");
                        }
                        // 每请求完成一页page+1
                        page++;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // 页面刷新完成
                srLayout.setRefreshing(false);
            }

            @Override
            public void onCancelled(CancelledException e) { }

            @Override
            public void onFinished() { }
        });
    }

    /**
     * Saves the form as the user's subscription. The filters go as one JSON string in the option
     * body field, with every number sent as text, alongside the uid and auth_token headers. Status
     * 10000 runs dhGetInfo, which reloads the subscription and its jobs; any other status or a
     * network error leaves the screen as it is.
     */
    private void dhSubSetting(final String key, final String city, final int cId, final int et, final int pt, final int wk) {
        JSONObject jParams = new JSONObject();
        try {
            jParams.put("key", key);
            jParams.put("city", city);
            jParams.put("city_id", cId + "");
            jParams.put("education", et + "");
            jParams.put("workdays", wk + "");
            // Turns the day-pay position into the amount sent as min_payment, and dhGetInfo maps
            // these amounts back, so 4 is sent as "200" and read back as 4. A pt outside 0–5
            // leaves min_payment out of the JSON.
            switch (pt) {
                case 0:
                    jParams.put("min_payment", "0");//不限
                    break;
                case 1:
                    jParams.put("min_payment", "1");//0-50
                    break;
                case 2:
                    jParams.put("min_payment", "50");//50
                    break;
                case 3:
                    jParams.put("min_payment", "100");//100
                    break;
                case 4:
                    jParams.put("min_payment", "200");//200
                    break;
                case 5:
                    jParams.put("min_payment", "500");//500
                    break;
            }
        } catch (JSONException e) {
            // A failed put only prints a trace; the request below is still sent with whatever keys
            // were already added.
            e.printStackTrace();
        }
        RequestParams params = HttpHelp.getRequestParams(this, "/v1/sub/setting", "post");
        params.addHeader("uid", uId + "");
        params.addHeader("auth_token", auth_token);
        // The whole filter set travels as text in this one field rather than as separate
        // parameters.
        params.addBodyParameter("option", jParams.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("sub_setting:onSuccess", result);
                try {
                    JSONObject jb = new JSONObject(result);
                    if (jb.getInt("status") == 10000) {
                        dhGetInfo();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) { }

            @Override
            public void onCancelled(CancelledException e) { }

            @Override
            public void onFinished() { }
        });
    }

    /**
     * An inner class, so onReceive can call the activity's own initData.
     */
    public class SubReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Rereads login state and, when logged in, fetches the subscription again starting
            // from page 1.
            initData();
        }
    }
}
