/*
 * Shows a paged, pull-to-refresh list of Job entries that getConditionList returns for status "1",
 * or a login prompt when no login is stored. The base class's init hooks build the views and
 * listeners, read the stored login and load the first page through dhGetConditionList. Pull to
 * refresh, scroll-to-end paging and AllReceiver all call that same request. They share the fields
 * page, pages, intern_list_ts and jobs, and the success callback is the only place that advances
 * page. Broadcasts for login or for the DELIVER action re-run initData, which reloads from page
 * one.
 */
package com.solnelin.internbird.message;

import android.annotation.SuppressLint;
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
 * 全部
 */
public class AllFragment extends BaseFragment {

    /**
     * Cached across onCreateView calls, so the same inflated layout, with its list and loaded
     * rows, is returned when the fragment's view is recreated.
     */
    private View mView;
    private LinearLayout llNoLogin;
    private TextView tvGoLogin;
    private LinearLayout llNoData;
    private SwipeRefreshLayout srLayout;
    private ListView lvMessage;
    private View vFooter;
    private TextView tvFooterContent;

    private PreferenceHelper helper;
    /**
     * These three values are reread from preferences on every initData, so a login broadcast picks
     * up the new uid and token before the next request.
     */
    private boolean is_login;
    private long uId;
    private String auth_token;
    private MessageChildAdapter messageChildAdapter;
    /**
     * Backs the adapter and is indexed by row position on click, so it has to hold exactly the
     * rows the list shows, in the same order.
     */
    private List<Job> jobs;
    /**
     * Next page to request. It starts at 1, is reset to 1 by refresh or initData, and grows only
     * after a successful answer, so a failed request leaves it to be asked again.
     */
    private int page = 1;
    /**
     * Total page count taken from a first-page answer. While it is 0 or 1, footer removal and
     * scroll paging both stay off.
     */
    private int pages;
    /**
     * Timestamp from the first-page answer, sent back as a header with every later page request.
     */
    private long intern_list_ts;
    private AllReceiver allReceiver;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_message_child, null);
            super.onCreateView(inflater, container, savedInstanceState);
        }

        // A view can have only one parent. Detaching the cached view from its old container lets
        // the new container add it without an IllegalStateException.
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeView(mView);
        }
        return mView;
    }

    @Override
    public void initBoot() {
        helper = new PreferenceHelper(getActivity());
        allReceiver = new AllReceiver();
        jobs = new ArrayList<Job>();
        // The receiver is registered on the activity for two actions, and each one runs initData.
        // onDestroy unregisters it from the same activity.
        IntentFilter filter = new IntentFilter("com.tutou.internbird.activity.LOGIN_ACTION");
        filter.addAction("com.tutou.internbird.message.DELIVER");
        getActivity().registerReceiver(allReceiver, filter);
    }

    @Override
    public void initView() {
        llNoLogin = (LinearLayout) mView.findViewById(R.id.ll_nologin);
        tvGoLogin = (TextView) mView.findViewById(R.id.tv_nlGoLogin);
        llNoData = (LinearLayout) mView.findViewById(R.id.ll_nodata);
        srLayout = (SwipeRefreshLayout) mView.findViewById(R.id.srl_mcMessage);
        srLayout.setColorSchemeResources(R.color.font_green);
        lvMessage = (ListView) mView.findViewById(R.id.lv_mcMessage);
        // The footer is inflated once and reused, so addFooterView and removeFooterView always act
        // on the same instance.
        vFooter = getActivity().getLayoutInflater().inflate(
                R.layout.srlayout_footer, null);
        tvFooterContent = (TextView) vFooter.findViewById(R.id.tv_fContent);
    }

    @Override
    public void initData() {
        // With nothing stored, the defaults give false, 0 and "", so the login prompt is shown.
        is_login = helper.getPreferenceBoolean("is_login", false);
        uId = helper.getPreferenceLong("uid", 0L);
        auth_token = helper.getPreferenceString("auth_token", "");

        // Not logged in: only the login prompt stays visible and no request is sent.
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
                // Restarting at page 1 makes the answer replace jobs and build a new adapter.
                // Removing the footer first lets that answer add it back without stacking a second
                // one.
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
                        // Loads the next page only when scrolling stops with the last row visible
                        // (getCount includes the footer), the list has several pages and page has
                        // not passed pages. With pages = 3, requests go out for pages 2 and 3,
                        // after which page is 4 and scrolling sends nothing.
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
                // The row position is used directly as an index into jobs. This holds because no
                // header views are added and the footer comes after the last job.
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
        //全部
        RequestParams params = HttpHelp.getRequestParams(getActivity(),
                "/v1/private/getConditionList", "get");
        // The uid and token headers come from the last initData. Status "1" is the only thing that
        // sets this list apart from FailFragment's, which sends "4".
        params.addHeader("uid", uId + "");
        params.addHeader("auth_token", auth_token);
        params.addBodyParameter("page", page + "");
        params.addBodyParameter("status", "1");

        // Only later pages carry the first page's timestamp.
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
                // On error only the spinner stops. page is unchanged, so the next scroll or
                // refresh asks for the same page again.
                srLayout.setRefreshing(false);
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String result) {
                Log.e("全部:onSuccess", result);
                // The spinner is stopped before the page check, so even a dropped answer ends the
                // refresh indicator.
                srLayout.setRefreshing(false);
                // An answer for a page asked for twice, or left behind by a refresh, is dropped.
                if (requestedPage != page) {
                    return;
                }
                try {
                    JSONObject jb = new JSONObject(result);
                    int status = jb.getInt("status");
                    // Only status 10000 is handled. Any other status, or a JSONException, leaves
                    // jobs, page and the views as they were.
                    if (status == 10000) {
                        JSONObject jObject = jb.getJSONObject("data");
                        List<Job> list = JSON.parseArray(
                                jObject.getString("jobs"), Job.class);

                        // A later page appends to the shared list and redraws through the adapter
                        // that the first page created.
                        if (page > 1) {
                            jobs.addAll(list);
                            messageChildAdapter.setMessageList(jobs);
                            messageChildAdapter.notifyDataSetChanged();
                        } else {
                            // An empty first page shows the no-data view and hides the list. pages
                            // and intern_list_ts are not updated in that case.
                            if (list.size() != 0) {
                                llNoData.setVisibility(View.GONE);
                                srLayout.setVisibility(View.VISIBLE);

                                // jobs is cleared in place, not replaced, so the item-click
                                // lookups keep reading the list the adapter holds.
                                if (jobs.size() != 0) {
                                    jobs.clear();
                                }
                                jobs.addAll(list);

                                messageChildAdapter = new MessageChildAdapter(
                                        getActivity());
                                messageChildAdapter.setMessageList(jobs);
                                intern_list_ts = jObject.getLong("timestamp");
                                pages = jObject.getInt("pages");

                                // The footer is added only when more pages exist, and before
                                // setAdapter, which older ListView versions require for footers.
                                // Refresh and initData remove it under the same pages > 1 test
                                // before reloading.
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

                        // With pages = 3, answers for pages 1 and 2 show the loading text and the
                        // answer for page 3 shows the no-more text.
                        if (page < pages) {
                            tvFooterContent.setText("正在加载...");
                        } else {
                            tvFooterContent.setText("没有更多了...");
                        }
                        // page advances only here, after a handled answer. That is what the stale
                        // check and the scroll test rely on.
                        page++;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page analytics are keyed by the running activity's name, and onPause ends the same page.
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
        getActivity().unregisterReceiver(allReceiver);
    }

    public class AllReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any registered broadcast rereads the login state and reloads from page one, or shows
            // the login prompt if the user is now logged out.
            initData();
        }
    }
}
