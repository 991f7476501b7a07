/*
 * Shows each JobType's parent_type_name in a grid cell and reports the tapped cell's position
 * through JobTypeCallBack. The caller maps that position back to its own list.
 */
package com.solnelin.internbird.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.bean.JobType;

import java.util.List;

/**
 * description:岗位大类的GridView，点击回调其位置
 */
public class JobStyleAdapter extends ArrayAdapter<JobType> {
    /**
     * Must be set before any cell is tapped, because the click handler calls it without a null
     * check.
     */
    private JobTypeCallBack jobTypeCallBack;

    public JobStyleAdapter(Activity context, List<JobType> list) {
        super(context, R.layout.adapter_job_type, R.id.tv_jtName, list);
    }

    public void setJobTypeCallback(JobTypeCallBack callBack) {
        this.jobTypeCallBack = callBack;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ((TextView) view.findViewById(R.id.tv_jtName)).setText(getItem(position).getParent_type_name());
        // The whole cell is clickable, and the listener is rebuilt on each call so recycled cells
        // report their current position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jobTypeCallBack.setTypePos(position);
            }
        });
        return view;
    }

    /**
     * Receives the index of the tapped cell within the adapter's list.
     */
    public interface JobTypeCallBack {
        void setTypePos(int pos);
    }
}
