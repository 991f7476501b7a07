/*
 * Lists the sub types of one entry of a JobType list, marks one row as selected by its background
 * colour, and reports row clicks through an IntVarargs callback. The caller picks the parent entry
 * with setLeftList and the highlighted row with setColor, and decides what a click does.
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
import com.solnelin.internbird.help.IntVarargs;

import java.util.List;

/**
 * description:岗位分类的左边ListView
 */
public class JobStyleLeftAdapter extends BaseAdapter {
    private List<JobType> list_jobType;
    private LayoutInflater inflater;
    private int parentPos;
    private int left_pos;
    private IntVarargs intVarargs;

    public JobStyleLeftAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }
    /**
     * Both the list and parentPos must be set before display, since getCount and getView index the
     * list at parentPos.
     */
    public void setLeftList(int pos, List<JobType> list) {
        this.parentPos = pos;
        this.list_jobType = list;
    }

    /**
     * Only stores the index; the new highlight appears once the rows are drawn again.
     */
    public void setColor(int pos) {
        this.left_pos = pos;
    }

    public void setLeftCallback(IntVarargs varargs) {
        this.intVarargs = varargs;
    }
    @Override
    public int getCount() {
        return list_jobType.get(parentPos).getSub_types().size();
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
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_left, null);
            viewHolder.tvLeft = (TextView) convertView.findViewById(R.id.tv_lLeft);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tvLeft.setText(list_jobType.get(parentPos).getSub_types().get(position).getGroup_name());
        // Both branches set a background, so a recycled row never keeps the highlight of the row
        // it held before.
        if (position != left_pos) {
            viewHolder.tvLeft.setBackgroundResource(R.color.bg_e8);
        } else {
            viewHolder.tvLeft.setBackgroundResource(R.color.bg_write);
        }
        // A fresh listener on each call binds the current position, since a recycled row may now
        // show a different sub type. The callback must be set before any row is clicked.
        viewHolder.tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intVarargs.setInt(position);
            }
        });

        return convertView;
    }

    class ViewHolder {
        TextView tvLeft;
    }
}
