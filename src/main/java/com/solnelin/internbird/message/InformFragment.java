/*
 * Shows a paged, pull-to-refresh list of jobs from the getConditionList endpoint, or a login
 * prompt when the stored login flag is false. initBoot registers a receiver for a login broadcast.
 * That broadcast, a result code of 11 and pull to refresh each lead to a reload from page 1; the
 * first two go through initData, which first rereads uid, token and login flag from preferences.
 * dhGetConditionList sends each request, and its success handler replaces the list for page 1,
 * appends for later pages, then advances page. Scrolling to the bottom asks for more while page
 * does not exceed pages.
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

public class InformFragment extends BaseFragment {
    private View mView;
    private boolean is_login;
    private List<Job> jobs;
    private PreferenceHelper preferenceHelper;
    private String auth_token;
    private long uId;
    /**
     * Next page to request, 1-based; reset to 1 for every reload and advanced after each handled
     * response.
     */
    private int page = 1;
    private SwipeRefreshLayout srLayout;
    private ListView lvMessage;
    private LinearLayout llNoLogin, llNoData;
    /**
     * Footer row shown under the list only when there is more than one page; it holds the loading
     * or end text.
     */
    private View vFooter;
    private TextView tvFooterContent;
    private MessageChildAdapter messageChildAdapter;
    /**
     * Total page count, taken only from a page-1 response that has jobs; it stays 0 until then,
     * which keeps the footer and scroll paging off.
     */
    private int pages;
    private InformReceiver informReceiver;
    private TextView tvGoLogin;
    /**
     * Timestamp from the page-1 response, sent as a header with every later page request.
     */
    private long intern_list_ts;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept across view recreation, and super.onCreateView runs
        // only on that first inflation.
        if (mView == null) {

            mView = inflater.inflate(R.layout.fragment_message_child, null);
            super.onCreateView(inflater, container, savedInstanceState);

        }
        // A kept view may still be attached to its old parent, and Android will not add a view
        // that already has a parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeView(mView);
        }
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(PackageUtil.getRunningActivityName(getActivity()));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(PackageUtil.getRunningActivityName(getActivity()));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the receiver registered in initBoot.
        getActivity().unregisterReceiver(informReceiver);
    }

    @Override
    public void initBoot() {
        preferenceHelper = new PreferenceHelper(getActivity());
        informReceiver = new InformReceiver();
        jobs = new ArrayList<>();
        // Only this login action is listened for; each broadcast reruns initData.
        IntentFilter intentFilter = new IntentFilter("com.tutou.internbird.activity.LOGIN_ACTION");
        getActivity().registerReceiver(informReceiver, intentFilter);
    }

    @Override
    public void initView() {
        llNoLogin = (LinearLayout) mView.findViewById(R.id.ll_nologin);
        tvGoLogin = (TextView) mView.findViewById(R.id.tv_nlGoLogin);
        llNoData = (LinearLayout) mView.findViewById(R.id.ll_nodata);
        srLayout = (SwipeRefreshLayout) mView.findViewById(R.id.srl_mcMessage);
        srLayout.setColorSchemeResources(R.color.font_green);
        lvMessage = (ListView) mView.findViewById(R.id.lv_mcMessage);

        vFooter = getActivity().getLayoutInflater().inflate(R.layout.srlayout_footer, null);
        tvFooterContent = (TextView) vFooter.findViewById(R.id.tv_fContent);
    }

    @Override
    public void initData() {
        // Preferences are reread on every call, so a login made since the fragment was created is
        // picked up by the next reload.
        is_login = preferenceHelper.getPreferenceBoolean("is_login", false);
        uId = preferenceHelper.getPreferenceLong("uid", 0);
        auth_token = preferenceHelper.getPreferenceString("auth_token", "");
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
                        // Fires once scrolling stops with the last row, the footer when present,
                        // in view; with pages 3, requests go out for pages 2 and 3, after which
                        // page is 4, 4 <= 3 fails and no further request is sent.
                        if (view.getLastVisiblePosition() == (view.getCount() - 1))
                            if (pages > 1) {
                                if (page <= pages) {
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
                // The footer is added as not selectable and sits after the jobs, so the positions
                // that reach here index jobs directly; Job must be Serializable or Parcelable for
                // putExtra.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 11 reloads the list; the request code is not checked.
        if (resultCode == 11) {
            initData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void dhGetConditionList() {
        RequestParams params = HttpHelp.getRequestParams(getActivity(), "/v1/private/getConditionList", "get");
        params.addHeader("uid", uId + "");
        params.addHeader("auth_token", auth_token);
        params.addBodyParameter("page", page + "");
        // Later pages also send intern_list_ts, taken from the page-1 answer.
        params.addBodyParameter("status", 3 + "");

        if (page > 1) {//后续页附带列表时间戳
            params.addHeader("intern_list_ts", intern_list_ts + "");
        }

        // The page this request asks for; an answer for a page no longer awaited is dropped below.
        final int requestedPage = page;
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("通知面试:onSuccess", result);
                // The spinner is stopped before the stale check, so a dropped answer still ends a
                // refresh.
                srLayout.setRefreshing(false);
                // An answer for a page asked for twice, or left behind by a refresh, is dropped.
                if (requestedPage != page) {
                    return;
                }
                try {
                    JSONObject jb = new JSONObject(result);
                    // Only status 10000 is handled; any other status, or a JSONException, leaves
                    // jobs, page and the views unchanged.
                    if (jb.getInt("status") == 10000) {
                        JSONObject jObject = jb.getJSONObject("data");
                        List<Job> list = JSON.parseArray(jObject.getString("jobs"), Job.class);

                        // Later pages append to the same jobs list and reuse the adapter built for
                        // page 1; pages is not reread from them.
                        if (page > 1) {
                            jobs.addAll(list);
                            messageChildAdapter.setMessageList(jobs);
                            messageChildAdapter.notifyDataSetChanged();
                        } else {

                            if (list.size() != 0) {
                                llNoData.setVisibility(View.GONE);
                                srLayout.setVisibility(View.VISIBLE);
                                if (jobs.size() != 0) {
                                    jobs.clear();
                                }
                                jobs.addAll(list);
                                // A fresh adapter is built on each page-1 load; the footer is
                                // added before setAdapter, which older Android versions require.
                                messageChildAdapter = new MessageChildAdapter(getActivity());
                                messageChildAdapter.setMessageList(jobs);
                                intern_list_ts = jObject.getLong("timestamp");
                                pages = jObject.getInt("pages");
                                if (pages > 1) {
                                    lvMessage.addFooterView(vFooter, null, false);
                                }
                                lvMessage.setAdapter(messageChildAdapter);
                            } else {
                                llNoData.setVisibility(View.VISIBLE);
                                srLayout.setVisibility(View.GONE);
                            }
                        }

                        // With pages 3, handling page 2 leaves the loading text in the footer, and
                        // handling page 3 shows the end text.
                        if (page < pages) {
                            tvFooterContent.setText("正在加载...");
                        } else {
                            tvFooterContent.setText("没有更多了...");
                        }

                        // Advanced only after a handled response, so a failed request leaves page
                        // as it was and the next scroll to the bottom asks for the same page
                        // again.
                        page++;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors only stop the spinner; page is not advanced.
                srLayout.setRefreshing(false);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });

    }

    public class InformReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads from page 1 with freshly read login state, showing the login prompt if the
            // flag is now false.
            initData();
        }
    }
}
