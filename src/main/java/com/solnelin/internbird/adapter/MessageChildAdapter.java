/*
 * Shows one row per applied Job: setMessageList supplies the jobs, and getView fills a reused row
 * layout through a ViewHolder kept in the row's tag. Each row gets the company avatar, the name, a
 * time line, the city, a label and pay format chosen by channel type, and a status label chosen by
 * status. Rows are reused, so every branch sets both the text and the styling it touches, and no
 * value from the previous job stays behind.
 */
package com.solnelin.internbird.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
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
 * 
 * <p>
 * 类说明: 消息界面查看公司下所有职位的适配器
 * </p>
 *
 */
public class MessageChildAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Must be set through setMessageList before the list asks for a count, because getCount and
	 * getView read it directly.
	 */
	private List<Job> jobs;
	private Context context;

	public MessageChildAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	/**
	 * Stores the caller's list reference as it is. After changing it, the caller has to refresh
	 * the attached list, since nothing here does.
	 */
	public void setMessageList(List<Job> jobs) {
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

	class ViewHolder {
		TextView tvName, tvTime, tvCompany, tvCity, tvWeekDays, tvPay, tvStatus, tvMark;
		ImageView ivImg;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		// First use of a row: inflate it and cache its views in the tag so that later reuses skip
		// findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = inflater.inflate(R.layout.adapter_message_child, null);
			viewHolder.ivImg = (ImageView) convertView.findViewById(R.id.iv_mcImg);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_mcName);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_mcDeadline);
			viewHolder.tvCompany = (TextView) convertView.findViewById(R.id.tv_mcCompany);
			viewHolder.tvCity = (TextView) convertView.findViewById(R.id.tv_mcCity);
			viewHolder.tvWeekDays = (TextView) convertView.findViewById(R.id.tv_mcWeekDays);
			viewHolder.tvPay = (TextView) convertView.findViewById(R.id.tv_mcPay);
			viewHolder.tvStatus = (TextView) convertView.findViewById(R.id.tv_mcStatus);
			viewHolder.tvMark = (TextView) convertView.findViewById(R.id.tv_mark);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Job job = jobs.get(position);
		x.image().bind(viewHolder.ivImg, job.getCompany_avatar(), ImgOptions.getOptions());
		viewHolder.tvName.setText(job.getName());
		// Status 3 shows the interview time after the 面试 prefix, in the pattern MM月dd日 HH:mm.
		// Every other status shows the delivery time as VerifyUtil.timeShow formats it.
		if (job.getStatus() != 3) {
			viewHolder.tvTime.setText(VerifyUtil.timeShow(job.getDelivery_time()));
		} else {
			viewHolder.tvTime.setText("面试：" + VerifyUtil.timeToStr(job.getInterview_time(), "MM月dd日 HH:mm"));
		}
		viewHolder.tvCompany.setText(job.getCompany_name());
		viewHolder.tvCity.setText(job.getCity());
		viewHolder.tvWeekDays.setText(job.getWorkdays() + "天/周");

		// 实习或者校招的职位判断
		if (job.getChannel_type() == 1 || job.getChannel_type() == 2) {
			viewHolder.tvMark.setText("实习");
			viewHolder.tvMark.setBackgroundResource(R.drawable.intern_mark_shape);
			viewHolder.tvWeekDays.setVisibility(View.VISIBLE);
			// A max_payment of 0 means there is no pay range. The row shows 面议 and drops the
			// salary icon that a reused row may still carry.
			if (job.getMax_payment() == 0) {
				viewHolder.tvPay.setText("面议");
				viewHolder.tvPay.setCompoundDrawables(null, null, null, null);
			} else {
				viewHolder.tvPay.setText("  " + job.getMin_payment() + "-" + job.getMax_payment() + "/天");
				Drawable img = context.getResources().getDrawable(R.drawable.iv_salary);
				// setCompoundDrawables draws nothing unless the drawable has bounds, so they are
				// set to its minimum size first.
				img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
				viewHolder.tvPay.setCompoundDrawables(img, null, null, null);
			}
		} else {
			viewHolder.tvMark.setText("校招");
			viewHolder.tvMark.setBackgroundResource(R.drawable.school_mark_shape);
			// Work days per week apply only to internships. The line is hidden here and shown
			// again in the other branch for reused rows.
			viewHolder.tvWeekDays.setVisibility(View.GONE);
			if (job.getMax_payment() == 0) {
				viewHolder.tvPay.setText("面议");
				viewHolder.tvPay.setCompoundDrawables(null, null, null, null);
			} else {
				// Yearly pay is divided by 10000 with integer division, so 80000 and 125000 give
				// 8-12万/年 and the fraction is dropped.
				viewHolder.tvPay.setText("  " + job.getMin_payment() / 10000 + "-" + job.getMax_payment() / 10000 + "万/年");
				Drawable img = context.getResources().getDrawable(R.drawable.iv_salary);
				img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
				viewHolder.tvPay.setCompoundDrawables(img, null, null, null);
			}
		}

		switch (job.getStatus()) {
		case 1:
			viewHolder.tvStatus.setText("【投递成功】");
			viewHolder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.font_green));
			break;
		case 2:
			viewHolder.tvStatus.setText("【待沟通】");
			viewHolder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.font_green));
			break;
		case 3:
			// For a status-3 job the label depends on the clock. An interview time at or before
			// now shows 已面试 in dark text, and a later one shows 通知面试 in green.
			if (job.getInterview_time() <= System.currentTimeMillis()) {
				viewHolder.tvStatus.setText("【已面试】");
				viewHolder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.font_small_black));
			} else {
				viewHolder.tvStatus.setText("【通知面试】");
				viewHolder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.font_green));
			}
			break;
		case 4:
			viewHolder.tvStatus.setText("【不合适】");
			viewHolder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.font_small_black));
			break;
		}

		return convertView;
	}
}
