/*
 * Lists the sub_type_name values of one group inside a nested JobType list. parentPos picks the
 * JobType, leftPos picks one of its sub_types, and that entry's group_values become the rows.
 * setRightList must run before the adapter is counted or drawn, and it does not notify, so the
 * caller must refresh the list after changing the selection. A tap reports all three indexes.
 */
package com.solnelin.internbird.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.bean.JobType;
import com.solnelin.internbird.bean.SubType;

import java.util.List;

/**
 * description:岗位分类的右边ListView，列出左边分组中的小类
 */
public class JobStyleRightAdapter extends BaseAdapter {
    private List<JobType> list_jobType;
    private LayoutInflater inflater;
    /**
     * Index into list_jobType.
     */
    private int parentPos;
    /**
     * Index into the chosen JobType's sub_types.
     */
    private int leftPos;
    private JobTypeRightCallback jobTypeRightCallback;

    public JobStyleRightAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setRightList(int parentPos, int leftPos, List<JobType> list) {
        this.parentPos = parentPos;
        this.leftPos = leftPos;
        this.list_jobType = list;
    }

    public void setJtRight(JobTypeRightCallback callback) {
        this.jobTypeRightCallback = callback;
    }

    /**
     * The group is looked up fresh on each call, so the count and rows always follow the latest
     * setRightList. Example: parentPos 1 and leftPos 0 list the group_values of the second
     * JobType's first sub type.
     */
    private List<SubType> getRightList() {
        return list_jobType.get(parentPos).getSub_types().get(leftPos).getGroup_values();
    }

    @Override
    public int getCount() {
        return getRightList().size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_right, null);
        }
        TextView tvRight = (TextView) convertView.findViewById(R.id.tv_rRight);
        tvRight.setText(getRightList().get(position).getSub_type_name());
        // Only the text view listens for clicks, not the whole row.
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // parentPos and leftPos are fields read at tap time; position comes from this
                // getView call.
                jobTypeRightCallback.setJtRight(parentPos, leftPos, position);
            }
        });
        return convertView;
    }

    /**
     * Receives the JobType index, the sub-type index and the tapped row index, in that order.
     */
    public interface JobTypeRightCallback {
        void setJtRight(int parent_pos, int leftPos, int rightPos);
    }
}
