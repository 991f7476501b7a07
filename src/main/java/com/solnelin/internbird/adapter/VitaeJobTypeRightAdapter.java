/*
 * Lists the groups under one left-hand job category, chosen by index left_pos into a shared
 * JobType list, and colors each group name by its own selection flag. setRightData sets the list
 * and index, and setRightLeftPos switches category, after which the caller refreshes the list.
 * Selection is stored on the SubTypes objects, so a flag changed elsewhere in the shared list
 * shows on the next refresh.
 */
package com.solnelin.internbird.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.bean.JobType;
import com.solnelin.internbird.bean.SubTypes;

import java.util.List;

/**
 * description:简历职位类别的右边ListView，列出左边大类的分组，选中的显示为绿色
 */
public class VitaeJobTypeRightAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<JobType> list_job_type;
    /**
     * Index of the category chosen on the left; it must be valid whenever the list is drawn.
     */
    private int left_pos;

    public VitaeJobTypeRightAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setRightData(List<JobType> list, int leftPos) {
        this.list_job_type = list;
        this.left_pos = leftPos;
    }

    public void setRightLeftPos(int leftPos) {
        this.left_pos = leftPos;
    }

    @Override
    public int getCount() {
        // Requires setRightData to have been called first; a category with no groups gives an
        // empty list.
        return list_job_type.get(left_pos).getSub_types().size();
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
            convertView = inflater.inflate(R.layout.adapter_right, null);
        }
        TextView tvRight = (TextView) convertView.findViewById(R.id.tv_rRight);
        SubTypes subTypes = list_job_type.get(left_pos).getSub_types().get(position);
        tvRight.setText(subTypes.getGroup_name());
        // Both colors are set explicitly, so a recycled row doesn't keep the green of a previously
        // selected group.
        tvRight.setTextColor(ContextCompat.getColor(context, subTypes.isIs_group_select() ? R.color.font_green : R.color.font_big_black));
        return convertView;
    }
}
