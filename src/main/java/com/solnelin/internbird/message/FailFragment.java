/*
 * Shows a paged, pull-to-refresh list of Job entries that getConditionList returns for status "4",
 * or a login prompt when no login is stored. The base class's init hooks set up views and
 * listeners, read the stored login and fetch the first page through dhGetConditionList. Refresh,
 * scroll paging and FailReceiver all go through that request, sharing page, pages, intern_list_ts
 * and jobs with its callback, which alone moves page forward. The receiver listens only for the
 * login action and answers it by re-running initData.
 */
package com.solnelin.internbird.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solnelin.internbird.R;
import com.solnelin.internbird.activity.LoginActivity;
import com.solnelin.internbird.adapter.MessageChildAdapter;
import com.solnelin.internbird.base.BaseFragment;
import com.solnelin.internbird.bean.Job;
import com.solnelin.internbird.util.HttpHelp;
import com.solnelin.internbird.util.PackageUtil;
import com.solnelin.internbird.util.PreferenceHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 不合适
 */
public class FailFragment extends BaseFragment {

    /**
     * Kept between onCreateView calls so a recreated view reuses the inflated layout and its
     * loaded rows.
     */
    private View mView;
    private LinearLayout llNoLogin;
    private TextView tvGoLogin;
    private LinearLayout llNoData;
    private SwipeRefreshLayout srLayout;
    private ListView lvMessage;
    private View vFooter;
    private TextView tvFooterContent;

    private PreferenceHelper preferenceHelper;
    /**
     * Refreshed from preferences in every initData, so requests after a login broadcast carry the
     * current uid and token.
     */
    private boolean is_login;
    private long uId;
    private String auth_token;
    private MessageChildAdapter messageChildAdapter;
    /**
     * The rows behind the adapter. Item clicks read it by position, so it must match the list
     * order exactly.
     */
    private List<Job> jobs;
    /**
     * Next page to ask for. Refresh and initData set it to 1, and only a handled answer increments
     * it, so a failed page is requested again.
     */
    private int page = 1;
    /**
     * Page total from the latest non-empty first-page answer. At 0 or 1, footer removal and
     * load-more are skipped.
     */
    private int pages;
    /**
     * Sent as a header on requests after page 1. It is set from the first-page answer.
     */
    private long intern_list_ts;
    private FailReceiver failReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_message_child, null);
            super.onCreateView(inflater, container, savedInstanceState);
        }

        // The cached view may still sit in an earlier container. Removing it first avoids the
        // exception Android raises when a view with a parent is added again.
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeView(mView);
        }
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(PackageUtil
                .getRunningActivityName(getActivity()));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(PackageUtil
                .getRunningActivityName(getActivity()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(failReceiver);
    }

    @Override
    public void initBoot() {
        preferenceHelper = new PreferenceHelper(getActivity());
        failReceiver = new FailReceiver();
        jobs = new ArrayList<Job>();
        // Only the login action is registered here, so other broadcasts never reload this list.
        // onDestroy unregisters from the same activity.
        IntentFilter filter = new IntentFilter("com.tutou.internbird.activity.LOGIN_ACTION");
        getActivity().registerReceiver(failReceiver, filter);
    }

    @Override
    public void initView() {
        llNoLogin = (LinearLayout) mView.findViewById(R.id.ll_nologin);
        tvGoLogin = (TextView) mView.findViewById(R.id.tv_nlGoLogin);
        llNoData = (LinearLayout) mView.findViewById(R.id.ll_nodata);
        srLayout = (SwipeRefreshLayout) mView.findViewById(R.id.srl_mcMessage);
        srLayout.setColorSchemeResources(R.color.font_green);
        lvMessage = (ListView) mView.findViewById(R.id.lv_mcMessage);
        // One footer instance is inflated and reused for every add and remove.
        vFooter = getActivity().getLayoutInflater().inflate(
                R.layout.srlayout_footer, null);
        tvFooterContent = (TextView) vFooter.findViewById(R.id.tv_fContent);

    }

    @Override
    public void initData() {
        // Missing preferences fall back to false, 0 and "", which leads to the login prompt below.
        is_login = preferenceHelper.getPreferenceBoolean("is_login", false);
        uId = preferenceHelper.getPreferenceLong("uid", 0L);
        auth_token = preferenceHelper
                .getPreferenceString("auth_token", "");

        // Without a login, the no-data view and the list are hidden and nothing is fetched.
        if (!is_login) {
            llNoLogin.setVisibility(View.VISIBLE);
            llNoData.setVisibility(View.GONE);
            srLayout.setVisibility(View.GONE);
        } else {
            llNoLogin.setVisibility(View.GONE);
            page = 1;
            // A reload from a broadcast removes the footer first, as pull to refresh does.
            if (pages > 1) {
                lvMessage.removeFooterView(vFooter);
            }
            dhGetConditionList();
        }
    }

    @Override
    public void initEvent() {
        srLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Going back to page 1 makes the answer rebuild jobs and the adapter. The footer
                // is removed so that answer can add it once more.
                page = 1;
                if (pages > 1) {
                    lvMessage.removeFooterView(vFooter);
                }
                dhGetConditionList();
            }
        });

        lvMessage.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        // Paging fires when the list comes to rest showing its last row, footer
                        // counted, and page is within pages. With pages = 2, one extra request
                        // goes out for page 2, then page becomes 3 and the test fails.
                        if (view.getLastVisiblePosition() == view.getCount() - 1
                                && pages > 1 && page <= pages) {
                            // 加载更多
                            dhGetConditionList();
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        lvMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(getActivity(),
                        DeliverDetailActivity.class);
                // The position maps straight onto jobs because the list has no headers and the
                // footer is placed after all jobs.
                intent.putExtra("job", jobs.get(position));
                startActivity(intent);
            }
        });

        tvGoLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
        });
    }

    private void dhGetConditionList() {
        // 不合适
        RequestParams params = HttpHelp.getRequestParams(getActivity(),
                "/v1/private/getConditionList", "get");
        // Both headers use the values read by the last initData. Status "4" is the only thing that
        // sets this request apart from AllFragment's, which sends "1".
        params.addHeader("uid", uId + "");
        params.addHeader("auth_token", auth_token);
        params.addBodyParameter("page", page + "");
        params.addBodyParameter("status", "4");

        // Pages after the first send the saved first-page timestamp.
        if (page > 1) {
            params.addHeader("intern_list_ts", intern_list_ts + "");
        }

        // The page this request asks for; an answer for a page no longer awaited is dropped below.
        final int requestedPage = page;
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(Callback.CancelledException arg0) {
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                // A failed request just stops the spinner. page stays the same, so the same page
                // is retried on the next trigger.
                srLayout.setRefreshing(false);
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String result) {
                Log.e("不合适:onSuccess", result);
                // The spinner stops even when the page check below drops the answer.
                srLayout.setRefreshing(false);
                // An answer for a page asked for twice, or left behind by a refresh, is dropped.
                if (requestedPage != page) {
                    return;
                }
                try {
                    JSONObject jb = new JSONObject(result);
                    int status = jb.getInt("status");
                    // Any status other than 10000, or malformed JSON, returns without touching
                    // jobs, page or visibility.
                    if (status == 10000) {
                        JSONObject jObject = jb.getJSONObject("data");
                        List<Job> list = JSON.parseArray(
                                jObject.getString("jobs"), Job.class);

                        // Later pages are added to jobs, and the existing adapter is told to
                        // redraw.
                        if (page > 1) {
                            jobs.addAll(list);
                            messageChildAdapter.setMessageList(jobs);
                            messageChildAdapter.notifyDataSetChanged();
                        } else {
                            // With no rows on page 1, the no-data view replaces the list, and
                            // pages and the timestamp keep their earlier values.
                            if (list.size() != 0) {
                                llNoData.setVisibility(View.GONE);
                                srLayout.setVisibility(View.VISIBLE);

                                // Clearing jobs in place keeps it the same list the new adapter
                                // and the click listener share.
                                if (jobs.size() != 0) {
                                    jobs.clear();
                                }
                                jobs.addAll(list);

                                messageChildAdapter = new MessageChildAdapter(
                                        getActivity());
                                messageChildAdapter.setMessageList(jobs);
                                intern_list_ts = jObject.getLong("timestamp");
                                pages = jObject.getInt("pages");

                                // The footer is added before setAdapter, as older ListView
                                // versions require, and only if more than one page exists. The
                                // same pages > 1 test guards its removal on reload.
                                if (pages > 1) {
                                    lvMessage.addFooterView(vFooter, null,
                                            false);
                                }

                                lvMessage.setAdapter(messageChildAdapter);
                            } else {
                                llNoData.setVisibility(View.VISIBLE);
                                srLayout.setVisibility(View.GONE);
                            }

                        }

                        // With pages = 2, the page 1 answer shows the loading text and the page 2
                        // answer shows the no-more text.
                        if (page < pages) {
                            tvFooterContent.setText("正在加载...");
                        } else {
                            tvFooterContent.setText("没有更多了...");
                        }
                        // This is the only place page grows. The stale-answer check and the scroll
                        // condition both depend on it.
                        page++;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    public class FailReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A login broadcast rereads preferences and either reloads from page one or shows the
            // login prompt.
            initData();
        }

    }
}
