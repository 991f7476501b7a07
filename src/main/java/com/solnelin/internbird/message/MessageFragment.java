/*
 * Shows a fixed five-row message overview, each row opening its own activity, plus a login prompt
 * when the stored login flag is false. initBoot fills five placeholder rows. Rows 0 to 3 are
 * overwritten from preferences with a count, text and time per category on every resume and every
 * broadcast, while row 4 keeps a fixed text. The receiver handles the login action and a second
 * message action and rebuilds the adapter through initData before refreshing the rows. Row
 * positions in list_msg must match the positions mapped to activities in the item click handler.
 */
package com.solnelin.internbird.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.activity.LoginActivity;
import com.solnelin.internbird.adapter.MessageAdapter;
import com.solnelin.internbird.bean.Msg;
import com.solnelin.internbird.util.PackageUtil;
import com.solnelin.internbird.util.PreferenceHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends Fragment {

    /**
     * Holds exactly five rows indexed by list position; later updates use set, so the size stays
     * five.
     */
    private List<Msg> list_msg;
    private ListView lvMessage;
    private MessageAdapter messageAdapter;
    private View mView;
    private LinearLayout llNoLogin;
    private PreferenceHelper helper;
    private boolean is_login;
    private MessageReceiver messageReceiver;
    private TextView tvGoLogin;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs only on the first inflation; later calls reuse the view, the list and the
        // adapter.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_message, null);
            initBoot();
            initView();
            initData();
            initEvent();
        }
        // A kept view may still be attached to its old parent, and Android will not add a view
        // that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeView(mView);
        }

        return mView;
    }

    private void initBoot() {
        list_msg = new ArrayList<>();
        // Five rows are created so that later set calls on indices 0 to 4 have entries to replace;
        // only the last row gets the fixed text, the others a placeholder.
        for (int i = 0; i < 5; i++) {
            Msg msg = new Msg();
            msg.setCount(0);
            if (i == 4) {
                msg.setMsg("来自互联网的职位");
            } else {
                msg.setMsg("暂无新消息");
            }

            msg.setTime(0);
            list_msg.add(msg);
        }
        helper = new PreferenceHelper(getActivity());
        messageReceiver = new MessageReceiver();
        IntentFilter intentFilter = new IntentFilter("com.tutou.internbird.activity.LOGIN_ACTION");
        // The receiver listens for both the login action and this message action.
        intentFilter.addAction("com.solnelin.internbird.message.GETUI");
        getActivity().registerReceiver(messageReceiver, intentFilter);
    }

    private void initView() {
        llNoLogin = (LinearLayout) mView.findViewById(R.id.ll_nologin);
        tvGoLogin = (TextView) mView.findViewById(R.id.tv_nlGoLogin);
        lvMessage = (ListView) mView.findViewById(R.id.lv_message);
    }

    private void initData() {
        is_login = helper.getPreferenceBoolean("is_login", false);
        if (is_login) {
            llNoLogin.setVisibility(View.GONE);
        } else {
            llNoLogin.setVisibility(View.VISIBLE);
        }
        // A new adapter is created on each call and given the same list_msg.
        messageAdapter = new MessageAdapter(getActivity());
        messageAdapter.setMessageNum(list_msg);
        lvMessage.setAdapter(messageAdapter);
    }

    private void initEvent() {
        lvMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = null;
                // Positions 0 to 4 match the five rows built in initBoot and refreshed in onResume
                // and the receiver.
                switch (position) {
                    case 0:
                        intent = new Intent(getActivity(), JobApplyActivity.class);
                        break;
                    case 1:
                        intent = new Intent(getActivity(), FastDemandActivity.class);
                        break;
                    case 2:
                        intent = new Intent(getActivity(), VisitRecordActivity.class);
                        break;
                    case 3:
                        intent = new Intent(getActivity(), SystemNotiActivity.class);
                        break;
                    case 4:
                        intent = new Intent(getActivity(), DeliverOutActivity.class);
                        break;
                }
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
    public void onResume() {
        super.onResume();
        // Stores 2 under fra_id on every resume of this fragment.
        helper.setPreferenceInt("fra_id", 2);
        MobclickAgent.onPageStart(PackageUtil.getRunningActivityName(getActivity()));

        // onResume follows onCreateView, so messageAdapter already exists here; each of rows 0 to
        // 3 reads three preferences with the same key prefix, and missing keys give a count of 0,
        // empty text and time 0.
        Msg msg = new Msg();
        msg.setCount(helper.getPreferenceInt("share_message_job", 0));
        msg.setMsg(helper.getPreferenceString("share_message_job_content", ""));
        msg.setTime(helper.getPreferenceLong("share_message_job_time", 0));
        list_msg.set(0, msg);

        Msg msg1 = new Msg();
        msg1.setCount(helper.getPreferenceInt("share_message_fast", 0));
        msg1.setMsg(helper.getPreferenceString("share_message_fast_content", ""));
        msg1.setTime(helper.getPreferenceLong("share_message_fast_time", 0));
        list_msg.set(1, msg1);

        Msg msg2 = new Msg();
        msg2.setCount(helper.getPreferenceInt("share_message_visit", 0));
        msg2.setMsg(helper.getPreferenceString("share_message_visit_content", ""));
        msg2.setTime(helper.getPreferenceLong("share_message_visit_time", 0));
        list_msg.set(2, msg2);

        Msg msg3 = new Msg();
        msg3.setCount(helper.getPreferenceInt("share_message_system", 0));
        msg3.setMsg(helper.getPreferenceString("share_message_system_content", ""));
        msg3.setTime(helper.getPreferenceLong("share_message_system_time", 0));
        list_msg.set(3, msg3);

        // The adapter gets the same list again and is told to redraw the updated rows.
        messageAdapter.setMessageNum(list_msg);
        messageAdapter.notifyDataSetChanged();


    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(PackageUtil.getRunningActivityName(getActivity()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // messageReceiver is set only in initBoot, which runs from the first onCreateView; the
        // check covers a fragment destroyed before that happened.
        if (messageReceiver != null) {
            getActivity().unregisterReceiver(messageReceiver);
        }


    }


    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // initData rereads the login flag and sets a new adapter before the rows are
            // refreshed; unlike onResume, this path also resets row 4 to its fixed text.
            initData();
            Msg msg = new Msg();
            msg.setCount(helper.getPreferenceInt("share_message_job", 0));
            msg.setMsg(helper.getPreferenceString("share_message_job_content", ""));
            msg.setTime(helper.getPreferenceLong("share_message_job_time", 0));
            list_msg.set(0, msg);

            Msg msg1 = new Msg();
            msg1.setCount(helper.getPreferenceInt("share_message_fast", 0));
            msg1.setMsg(helper.getPreferenceString("share_message_fast_content", ""));
            msg1.setTime(helper.getPreferenceLong("share_message_fast_time", 0));
            list_msg.set(1, msg1);

            Msg msg2 = new Msg();
            msg2.setCount(helper.getPreferenceInt("share_message_visit", 0));
            msg2.setMsg(helper.getPreferenceString("share_message_visit_content", ""));
            msg2.setTime(helper.getPreferenceLong("share_message_visit_time", 0));
            list_msg.set(2, msg2);

            Msg msg3 = new Msg();
            msg3.setCount(helper.getPreferenceInt("share_message_system", 0));
            msg3.setMsg(helper.getPreferenceString("share_message_system_content", ""));
            msg3.setTime(helper.getPreferenceLong("share_message_system_time", 0));
            list_msg.set(3, msg3);

            Msg msg4 = new Msg();
            msg4.setCount(0);
            msg4.setMsg("来自互联网的职位");
            msg4.setTime(0);
            list_msg.set(4, msg4);

            messageAdapter.setMessageNum(list_msg);
            messageAdapter.notifyDataSetChanged();

        }
    }


}
