/*
 * Renders Job objects as ListView rows with logo, title, refresh time, company, city, weekly
 * workdays and pay. The pay text depends on channel_type: channels 1 and 2 show a daily range, and
 * every other channel shows a yearly range in units of ten thousand. A zero max_payment shows the
 * negotiable label without the salary icon.
 */
package com.solnelin.internbird.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.bean.Job;
import com.solnelin.internbird.util.VerifyUtil;
import com.solnelin.internbird.widget.ImgOptions;

import java.util.List;

import org.xutils.x;

/**
 * description:岗位Adapter
 */
public class JobAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Job> jobs;
    private Context context;

    public JobAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Stores the reference only. getCount reads it directly, so it must be set before the adapter
     * is attached, and the view is not refreshed here.
     */
    public void setJobList(List<Job> jobs) {
        this.jobs = jobs;
    }

    @Override
    public int getCount() {
        return jobs.size();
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
        ViewHoler viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHoler();
            convertView = inflater.inflate(R.layout.adapter_job, null);
            viewHolder.ivPic = (ImageView) convertView.findViewById(R.id.iv_ahPic);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_ahName);
            viewHolder.tvDeadline = (TextView) convertView.findViewById(R.id.tv_ahDeadline);
            viewHolder.tvCompanyName = (TextView) convertView.findViewById(R.id.tv_ahCompanyName);
            viewHolder.tvCity = (TextView) convertView.findViewById(R.id.tv_ahCity);
            viewHolder.tvWorkdays = (TextView) convertView.findViewById(R.id.tv_ahWorkdays);
            viewHolder.tvPayment = (TextView) convertView.findViewById(R.id.tv_ahPayment);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHoler) convertView.getTag();
        }
        // Each field is rewritten on every call so a recycled row never shows the previous job's
        // data.
        Job job = jobs.get(position);
        viewHolder.tvName.setText(job.getName());
        viewHolder.tvDeadline.setText(VerifyUtil.timeShow(job.getRefresh_time()));
        viewHolder.tvCompanyName.setText(job.getCompany_name());
        viewHolder.tvCity.setText("  " + job.getCity());
        viewHolder.tvWorkdays.setText("  " + job.getWorkdays() + "天/周");
        // Example: channel 1 with min 100 and max 200 shows "  100-200/天". On any other channel,
        // min 100000 and max 200000 are divided by 10000 to give 10 and 20 before the 万/年 suffix.
        if (job.getChannel_type() == 1 || job.getChannel_type() == 2) {
            if (job.getMax_payment() == 0) {
                viewHolder.tvPayment.setText("面议");
                // Clearing the drawable matters because a recycled row may still carry the salary
                // icon from a paid job.
                viewHolder.tvPayment.setCompoundDrawables(null, null, null, null);
            } else {
                viewHolder.tvPayment.setText("  " + job.getMin_payment() + "-" + job.getMax_payment() + "/天");
                Drawable drawable = context.getResources().getDrawable(R.drawable.iv_salary);
                // setCompoundDrawables draws with the drawable's own bounds, so they are set to
                // its minimum size first; with empty bounds the icon would not show.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                viewHolder.tvPayment.setCompoundDrawables(drawable, null, null, null);
            }
        } else {
            if (job.getMax_payment() == 0) {
                viewHolder.tvPayment.setText("面议");
                viewHolder.tvPayment.setCompoundDrawables(null, null, null, null);
            } else {
                viewHolder.tvPayment.setText("  " + (job.getMin_payment() / 10000) + "-" + (job.getMax_payment() / 10000) + "万/年");
                Drawable drawable = context.getResources().getDrawable(R.drawable.iv_salary);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                viewHolder.tvPayment.setCompoundDrawables(drawable, null, null, null);
            }
        }
        x.image().bind(viewHolder.ivPic, job.getCompany_avatar(), ImgOptions.getOptions());
        return convertView;
    }

    /**
     * Holds one row's child views so findViewById runs only when a row is first inflated.
     */
    class ViewHoler {
        ImageView ivPic;
        TextView tvName;
        TextView tvDeadline;
        TextView tvCompanyName;
        TextView tvCity;
        TextView tvWorkdays;
        TextView tvPayment;
    }
}
