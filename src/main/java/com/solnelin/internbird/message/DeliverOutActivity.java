/*
 * Lists the user's deliveries to outside channels, paged from the server, with pull-to-refresh and
 * load-more at the bottom. dhOutList is the only loader. page holds the next page to fetch, pages
 * and intern_list_ts come from the page-1 response, and each accepted response advances page by
 * one. A page-1 response rebuilds the list and adapter and adds the footer when more pages exist;
 * later pages append to jobs. The refresh and scroll listeners only reset or test page before
 * calling dhOutList, and a response whose page no longer matches page is dropped.
 */
package com.solnelin.internbird.message;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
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

import java.util.ArrayList;
import java.util.List;

/**
 * description:外部投递：投递到外部渠道职位的记录，下拉刷新，滑到底部加载更多
 */
public class DeliverOutActivity extends BaseActivity {
    private LinearLayout llBack;
    private TextView tvTitle;
    private SwipeRefreshLayout srLayout;
    private ListView lvDeliverOut;
    private View vFooter;
    private TextView tvFooterContent;
    private PreferenceHelper helper;
    private MessageChildAdapter adapter;
    /**
     * Backing list shared with the adapter; it is cleared on page 1 and appended to on later
     * pages.
     */
    private List<Job> jobs = new ArrayList<Job>();
    /**
     * Next page to request, starting at 1.
     */
    private int page = 1;
    /**
     * Total page count from the last page-1 response. It is 0 until then, which keeps load-more
     * from firing.
     */
    private int pages;
    /**
     * Server timestamp from page 1, sent back as a header with later pages.
     */
    private long intern_list_ts;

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
        vFooter = getLayoutInflater().inflate(R.layout.srlayout_footer, null);
        tvFooterContent = (TextView) vFooter.findViewById(R.id.tv_fContent);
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
                // 第一页成功后 pages > 1 时会再加 footer，这里先去掉
                page = 1;
                // pages still holds the previous count here, which tells whether the footer was
                // added.
                if (pages > 1) {
                    lvDeliverOut.removeFooterView(vFooter);
                }
                dhOutList();
            }
        });
        lvDeliverOut.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 滑到底部且还有下一页时加载更多，page 为下一次要取的页
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1
                        && pages > 1 && page <= pages) {
                    // With pages 3, after two loads page is 3, so one more request goes out; after
                    // that page is 4 and scrolling no longer loads.
                    dhOutList();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private void dhOutList() {
        RequestParams params = HttpHelp.getRequestParams(this, "/v1/private/getOutList", "get");
        // Identity headers come from preferences, defaulting to uid 0 and an empty token.
        params.addHeader("uid", helper.getPreferenceLong("uid", 0) + "");
        params.addHeader("auth_token", helper.getPreferenceString("auth_token", ""));
        params.addBodyParameter("page", page + "");
        // 第一页返回的时间戳随后面每一页带回
        if (page > 1) {
            params.addHeader("intern_list_ts", intern_list_ts + "");
        }
        // 本次请求的页；不再等待的页的应答在下面丢弃
        final int requestedPage = page;
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // 应答到达前又滚到底请求了同一页，或下拉刷新回到了第 1 页
                if (requestedPage != page) {
                    return;
                }
                try {
                    JSONObject jb = new JSONObject(result);
                    if (jb.getInt("status") == 10000) {
                        JSONObject data = jb.getJSONObject("data");
                        List<Job> list = JSON.parseArray(data.getString("jobs"), Job.class);
                        // page still equals the page requested here, because it is only advanced
                        // below.
                        if (page > 1) {
                            jobs.addAll(list);
                            adapter.notifyDataSetChanged();
                        } else {
                            jobs.clear();
                            jobs.addAll(list);
                            // A new adapter on each page-1 load is bound to the freshly refilled
                            // jobs list.
                            adapter = new MessageChildAdapter(DeliverOutActivity.this);
                            adapter.setMessageList(jobs);
                            intern_list_ts = data.getLong("timestamp");
                            pages = data.getInt("pages");
                            if (pages > 1) {
                                // The footer is added before setAdapter, as older platform
                                // versions require, and it is not selectable.
                                lvDeliverOut.addFooterView(vFooter, null, false);
                            }
                            lvDeliverOut.setAdapter(adapter);
                        }
                        // With pages 3, the footer reads loading after page 1 or 2 and no more
                        // after page 3.
                        if (page < pages) {
                            tvFooterContent.setText("正在加载...");
                        } else {
                            tvFooterContent.setText("没有更多了...");
                        }
                        // Advanced only on the success status, so a failed page is requested again
                        // on the next scroll to the bottom.
                        page++;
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
                // Runs after success, error or cancel, so the refresh spinner always stops.
                srLayout.setRefreshing(false);
            }
        });
    }
}
