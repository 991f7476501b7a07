/*
 * Shows the fast-hire invitations of one status, fixed by the status argument given to
 * newInstance, with pull-to-refresh. dhFastList fetches the invitations for that status. showFasts
 * turns each JSON item into a row map for a SimpleAdapter whose getView adds per-row actions.
 * Pending rows offer accept or refuse through dhFastDeal, which posts the choice and, on success,
 * asks the hosting FastDemandActivity to reload every tab, because a handled invitation moves to
 * another status. params adds the identity headers that every request here carries.
 */
package com.solnelin.internbird.message;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.solnelin.internbird.R;
import com.solnelin.internbird.base.BaseFragment;
import com.solnelin.internbird.util.HttpHelp;
import com.solnelin.internbird.util.PreferenceHelper;
import com.solnelin.internbird.util.ToastUtils;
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
 * description:一种状态的快招邀请（1-待处理，2-已接受，3-已拒绝，4-已过期），待处理的可接受或拒绝
 */
public class FastCommonFragment extends BaseFragment {
    private View mView;
    private SwipeRefreshLayout srLayout;
    private ListView lvFast;
    private PreferenceHelper helper;
    /**
     * Invitation status this page shows (1 pending, 2 accepted, 3 refused, 4 expired), read from
     * the arguments in initBoot.
     */
    private int status;

    public static FastCommonFragment newInstance(int status) {
        FastCommonFragment fragment = new FastCommonFragment();
        Bundle args = new Bundle();
        args.putInt("status", status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused whenever the fragment's view is recreated, so the
        // base setup runs only on the first inflation.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_fast_common, null);
            super.onCreateView(inflater, container, savedInstanceState);
        }
        ViewGroup parent = (ViewGroup) mView.getParent();
        // A reused view may still be attached to its old container, and a view that has a parent
        // cannot be added again.
        if (parent != null) {
            parent.removeView(mView);
        }
        return mView;
    }

    @Override
    public void initBoot() {
        helper = new PreferenceHelper(getActivity());
        status = getArguments().getInt("status");
    }

    @Override
    public void initView() {
        srLayout = (SwipeRefreshLayout) mView.findViewById(R.id.srl_fcFast);
        srLayout.setColorSchemeResources(R.color.font_green);
        lvFast = (ListView) mView.findViewById(R.id.lv_fcFast);
    }

    @Override
    public void initData() {
        dhFastList();
    }

    @Override
    public void initEvent() {
        srLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                dhFastList();
            }
        });
    }

    private RequestParams params(String path, String method) {
        RequestParams params = HttpHelp.getRequestParams(getActivity(), path, method);
        // Identity headers come from preferences, defaulting to uid 0 and an empty token.
        params.addHeader("uid", helper.getPreferenceLong("uid", 0) + "");
        params.addHeader("auth_token", helper.getPreferenceString("auth_token", ""));
        return params;
    }

    /**
     * 获取快招邀请
     */
    void dhFastList() {
        RequestParams params = params("/v1/private/fast/list", "get");
        // The status parameter limits the list to this page's status.
        params.addBodyParameter("status", status + "");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jb = new JSONObject(result);
                    if (jb.getInt("status") == 10000) {
                        showFasts(jb.getJSONObject("data").getJSONArray("fasts"));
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
                // Stops the spinner whatever the outcome; a non-10000 status keeps the old rows.
                srLayout.setRefreshing(false);
            }
        });
    }

    private void showFasts(JSONArray fasts) throws JSONException {
        final List<Map<String, Object>> rows = new ArrayList<>();
        // Every item needs all the keys read below. A missing key throws JSONException, and no
        // rows are shown for this load.
        for (int i = 0; i < fasts.length(); i++) {
            JSONObject fast = fasts.getJSONObject(i);
            Map<String, Object> row = new HashMap<>();
            // Kept in the map for the click handlers, though not bound to any view.
            row.put("id", fast.getLong("id"));
            row.put("name", fast.getString("name"));
            row.put("time", VerifyUtil.timeShow(fast.getLong("time")));
            row.put("company", fast.getString("company_name"));
            row.put("city", fast.getString("city"));
            row.put("days", fast.getInt("workdays") + "天/周");
            // max_payment 0 shows 面议; otherwise min 100 and max 150 show 100-150/天.
            row.put("pay", fast.getInt("max_payment") == 0 ? "面议" : fast.getInt("min_payment") + "-" + fast.getInt("max_payment") + "/天");
            row.put("contact", fast.getString("contact"));
            rows.add(row);
        }
        lvFast.setAdapter(new SimpleAdapter(getActivity(), rows, R.layout.adapter_fast_common,
                new String[]{"name", "time", "company", "city", "days", "pay", "contact"},
                new int[]{R.id.tv_fcName, R.id.tv_fcTime, R.id.tv_fcCompany, R.id.tv_fcCity, R.id.tv_fcDays, R.id.tv_fcPay, R.id.tv_fcContact}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // The id is captured on each call so the buttons act on this position's
                // invitation.
                final long id = (Long) rows.get(position).get("id");
                //待处理的可接受或拒绝，接受后显示联系方式
                view.findViewById(R.id.ll_fcDealMethod).setVisibility(status == 1 ? View.VISIBLE : View.GONE);
                view.findViewById(R.id.ll_fcContact).setVisibility(status == 2 ? View.VISIBLE : View.GONE);
                // Listeners are set on every call because convertView may still carry ones bound
                // to another row.
                view.findViewById(R.id.tv_fcAccept).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 2 and 3 match the accepted and refused status codes of the other tabs.
                        dhFastDeal(id, 2);
                    }
                });
                view.findViewById(R.id.tv_fcRefuse).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dhFastDeal(id, 3);
                    }
                });
                return view;
            }
        });
    }

    /**
     * 接受（2）或拒绝（3）快招邀请
     */
    private void dhFastDeal(long id, final int deal) {
        RequestParams params = params("/v1/private/fast/deal", "post");
        try {
            // The choice is sent as one JSON string field named option, e.g. {"id":5,"status":2}.
            params.addBodyParameter("option", new JSONObject().put("id", id).put("status", deal).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jb = new JSONObject(result);
                    if (jb.getInt("status") == 10000) {
                        // On success every tab reloads; this needs the host to be a
                        // FastDemandActivity, or the cast fails.
                        ToastUtils.show(getActivity(), deal == 2 ? "已接受邀请" : "已拒绝邀请");
                        ((FastDemandActivity) getActivity()).reload();
                    } else {
                        // On failure the server's desc message is shown.
                        ToastUtils.show(getActivity(), jb.getString("desc"));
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

            }
        });
    }
}
