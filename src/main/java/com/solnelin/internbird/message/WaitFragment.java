/*
 * Shows the logged-in user's job applications fetched from "/v1/private/getConditionList" with
 * status 2, one page at a time, in a list with pull-to-refresh and load-on-scroll. If no login is
 * stored, a prompt to log in is shown instead of the list. The first page's answer rebuilds the
 * adapter and records the total page count and a list timestamp. Later pages reuse that timestamp
 * and append to the same jobs list. `page`, `pages` and the footer are shared by the refresh
 * listener, the scroll listener and the login broadcast, and all three go through
 * `dhGetConditionList`.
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

public class WaitFragment extends BaseFragment{

    private View mView;
    private LinearLayout llNoLogin;
    private TextView tvGoLogin;
    private LinearLayout llNoData;
    private SwipeRefreshLayout srLayout;
    private ListView lvMessage;
    private PreferenceHelper preferenceHelper;
    private boolean is_login;
    /**
     * Next page to request, starting at 1; it is reset to 1 on refresh or reload and advanced only
     * after a successful answer.
     */
    private int page = 1;
    private WaitReceiver waitReceiver;
    private long uId;
    private String auth_token;
    private View vFooter;
    private TextView tvFooterContent;
    /**
     * Total page count taken from the first page's answer; while it is 0 or 1, scrolling never
     * asks for more and no footer is shown.
     */
    private int pages;
    private List<Job> jobs;
    private MessageChildAdapter messageChildAdapter;
    /**
     * Set only from the first page's answer and sent as a header with every later page request.
     */
    private long intern_list_ts;//投递时间戳
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept, so returning to this fragment reuses the same list
        // and state.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_message_child, null);
            super.onCreateView(inflater, container, savedInstanceState);
        }
        // A kept view may still belong to an earlier container; Android rejects adding a view that
        // already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeView(mView);
        }
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(PackageUtil.getRunningActivityName(getActivity()));  //统计页面
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(PackageUtil.getRunningActivityName(getActivity()));
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in `initBoot`; without it the activity would keep delivering
        // login broadcasts to a destroyed fragment.
        getActivity().unregisterReceiver(waitReceiver);
    }

    @Override
    public void initBoot() {
        preferenceHelper = new PreferenceHelper(getActivity());
        waitReceiver = new WaitReceiver();
        jobs = new ArrayList<>();
        // Any broadcast with this action reruns `initData`, so the list appears right after a
        // login elsewhere in the app.
        IntentFilter filter = new IntentFilter("com.tutou.internbird.activity.LOGIN_ACTION");
        getActivity().registerReceiver(waitReceiver, filter);
    }

    @Override
    public void initView() {
        llNoLogin = (LinearLayout) mView.findViewById(R.id.ll_nologin);
        tvGoLogin = (TextView) mView.findViewById(R.id.tv_nlGoLogin);
        llNoData = (LinearLayout) mView.findViewById(R.id.ll_nodata);
        srLayout = (SwipeRefreshLayout) mView.findViewById(R.id.srl_mcMessage);
        srLayout.setColorSchemeResources(R.color.font_green);
        lvMessage = (ListView) mView.findViewById(R.id.lv_mcMessage);
        // One footer view is kept and added or removed as the page count changes, so its label can
        // be updated in place.
        vFooter = getActivity().getLayoutInflater().inflate(R.layout.srlayout_footer, null);
        tvFooterContent = (TextView) vFooter.findViewById(R.id.tv_fContent);
    }

    @Override
    public void initData() {
        // Missing preferences read as logged out, uid 0 and an empty token.
        is_login = preferenceHelper.getPreferenceBoolean("is_login", false);
        uId = preferenceHelper.getPreferenceLong("uid", 0);
        auth_token = preferenceHelper.getPreferenceString("auth_token", "");
        if(!is_login){
            llNoLogin.setVisibility(View.VISIBLE);
            llNoData.setVisibility(View.GONE);
            srLayout.setVisibility(View.GONE);
        }else {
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
                page = 1;
                // The footer is only added when `pages > 1`, so it is only removed in that case
                // before the first page reloads and decides again.
                if(pages>1){
                    lvMessage.removeFooterView(vFooter);
                }
                dhGetConditionList();
            }
        });
        lvMessage.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //滑动到底部
                switch (scrollState) {
                    //滚动停止时检查是否到达底部
                    case SCROLL_STATE_IDLE:
                        // The count includes the footer when it is present. For example, with 10
                        // jobs plus a footer the count is 11, and loading starts when position 10,
                        // the footer, is visible.
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            // With `pages` = 3, the first answer leaves `page` at 2. Pages 2 and 3
                            // then load, after which `page` becomes 4 and loading stops.
                            if (pages > 1 && page <= pages) {
                                dhGetConditionList();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        lvMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), DeliverDetailActivity.class);
                // Positions match `jobs` indexes because the only extra row is the footer, which
                // is added as not selectable and so is never clicked.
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

    /**
     * 获取待沟通的投递列表
     */
    private void dhGetConditionList() {
        RequestParams params = HttpHelp.getRequestParams(getActivity(), "/v1/private/getConditionList", "get");
        params.addHeader("uid", uId + "");
        params.addHeader("auth_token", auth_token);
        params.addBodyParameter("page", page + "");
        params.addBodyParameter("status", "2");
        // Page 1 requests carry no timestamp, since the first page's answer is what sets it.
        if (page > 1) {
            params.addHeader("intern_list_ts", intern_list_ts + "");
        }
        // The page this request asks for; an answer for a page no longer awaited is dropped below.
        final int requestedPage = page;
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // `page` is not advanced on error, so the next scroll or refresh asks for the same
                // page again.
                srLayout.setRefreshing(false);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String result) {
                Log.e("待沟通:onSuccess", result);
                srLayout.setRefreshing(false);
                // An answer for a page asked for twice, or left behind by a refresh, is dropped.
                if (requestedPage != page) {
                    return;
                }
                try {
                    JSONObject jb = new JSONObject(result);
                    int status = jb.getInt("status");
                    // Only status 10000 is handled; any other status leaves the list and `page`
                    // unchanged.
                    if (status == 10000) {
                        JSONObject jObject = jb.getJSONObject("data");
                        List<Job> list = JSON.parseArray(jObject.getString("jobs"), Job.class);
                        // A later page is appended to the shared list and the existing adapter is
                        // refreshed.
                        if (page > 1) {
                            jobs.addAll(list);
                            messageChildAdapter.setMessageList(jobs);
                            messageChildAdapter.notifyDataSetChanged();
                        } else {
                            // A non-empty first page replaces the list contents, builds a new
                            // adapter, and reads the timestamp and page count again.
                            if (list.size() != 0) {
                                llNoData.setVisibility(View.GONE);
                                srLayout.setVisibility(View.VISIBLE);
                                if(jobs.size()!=0){
                                    jobs.clear();
                                }
                                jobs.addAll(list);
                                messageChildAdapter = new MessageChildAdapter(getActivity());
                                messageChildAdapter.setMessageList(jobs);
                                intern_list_ts = jObject.getLong("timestamp");
                                pages = jObject.getInt("pages");
                                if (pages > 1) {
                                    // The footer is added before `setAdapter`, which older Android
                                    // versions require for a ListView footer to appear.
                                    lvMessage.addFooterView(vFooter, null, false);
                                }
                                lvMessage.setAdapter(messageChildAdapter);
                            } else {
                                // An empty first page shows the no-data view. `pages` keeps its
                                // earlier value, and `page` still advances to 2.
                                llNoData.setVisibility(View.VISIBLE);
                                srLayout.setVisibility(View.GONE);
                            }
                        }
                        // Whether more pages remain is judged before the increment. With `page` =
                        // 3 and `pages` = 3 the footer reads "no more".
                        if (page < pages) {
                            tvFooterContent.setText("正在加载...");
                        } else {
                            tvFooterContent.setText("没有更多了...");
                        }
                        page++;
                    }
                } catch (JSONException e1) {
                    // A malformed answer is only logged, and `page` stays where it was.
                    e1.printStackTrace();
                }

            }
        });
    }
    /**
     * 登陆的广播
     */
    public class WaitReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloading reads the login state again and restarts at page 1.
            initData();
        }
    }
}
