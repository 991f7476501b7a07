/*
 * Shows five fixed rows. Each row's label and icon come from the static arrays at the same index,
 * and its unread dot, time and preview text come from the Msg at that position. The caller passes
 * the Msg list through setMessageNum before the list is first drawn. The adapter keeps that list
 * by reference, so later changes to it appear once the list is refreshed.
 */
package com.solnelin.internbird.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.bean.Msg;
import com.solnelin.internbird.util.VerifyUtil;

import java.util.List;

/**
 * description:消息首页的五行：职位申请、快招邀请、谁看过我、系统通知、外部投递
 */
public class MessageAdapter extends BaseAdapter {
    /**
     * NAMES and ICONS are indexed by row position, so the Msg list may hold at most as many
     * entries as these arrays (five). A sixth entry would throw in getView.
     */
    private static final String[] NAMES = {"职位申请", "快招邀请", "谁看过我", "系统通知", "外部投递"};
    private static final int[] ICONS = {R.drawable.message_iv_job, R.drawable.message_iv_fast, R.drawable.message_iv_visit,
            R.drawable.message_iv_system_icon, R.drawable.message_iv_out};
    private LayoutInflater inflater;
    private List<Msg> list_msg;

    public MessageAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setMessageNum(List<Msg> list) {
        this.list_msg = list;
    }

    @Override
    public int getCount() {
        // Requires setMessageNum to have been called; with a null list there is no count to
        // return.
        return list_msg.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_message, null);
        }
        // convertView may be a recycled row, so every view below is set on every call, including
        // the empty-time and no-message cases. That way a reused row never keeps another row's dot
        // or text.
        Msg msg = list_msg.get(position);
        ((ImageView) convertView.findViewById(R.id.iv_mIcon)).setImageResource(ICONS[position]);
        // The dot shows only for a positive count; zero hides it with GONE, so it takes no space.
        convertView.findViewById(R.id.iv_mDot).setVisibility(msg.getCount() > 0 ? View.VISIBLE : View.GONE);
        ((TextView) convertView.findViewById(R.id.tv_mName)).setText(NAMES[position]);
        ((TextView) convertView.findViewById(R.id.tv_mTime)).setText(msg.getTime() == 0 ? "" : VerifyUtil.timeShow(msg.getTime()));
        ((TextView) convertView.findViewById(R.id.tv_mContent)).setText(TextUtils.isEmpty(msg.getMsg()) ? "暂无新消息" : msg.getMsg());
        return convertView;
    }
}
