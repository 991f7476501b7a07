/*
 * Lists the parent job types as one text row each, for the left column of the job-type picker. The
 * caller supplies the list with setLeftData and marks one row with setLeftBgColor. getView paints
 * the marked row with bg_write and the others with common_bg, and colors the text green for types
 * whose parent-select flag is set.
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

import java.util.List;

/**
 * 
 * <p>
 * 类说明： 选择职位类型时左侧一级类型列表的适配器
 * </p>
 *
 */
public class VitaeJobTypeLeftAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<JobType> list_job_type;
	/**
	 * Index of the highlighted row. It starts at 0, so the first row is highlighted until
	 * setLeftBgColor is called.
	 */
	private int bg_pos;
	private Context context;

	public VitaeJobTypeLeftAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public void setLeftData(List<JobType> list_left) {
		this.list_job_type = list_left;
	}

	/**
	 * Only stores the index. The caller must refresh the list before the new highlight appears.
	 */
	public void setLeftBgColor(int pos) {
		this.bg_pos = pos;
	}

	@Override
	public int getCount() {
		return list_job_type.size();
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
		TextView tvName;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = inflater.inflate(R.layout.adapter_left, null);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_lLeft);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}

		viewHolder.tvName.setText(list_job_type.get(position).getParent_type_name());
		// Both the background and the text color are set on every call, because a reused row may
		// hold the styling of the previous row.
		if (bg_pos == position) {
			viewHolder.tvName.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_write));
		} else {
			viewHolder.tvName.setBackgroundColor(ContextCompat.getColor(context, R.color.common_bg));
		}

		if (list_job_type.get(position).isIs_parent_select()) {
			viewHolder.tvName.setTextColor(ContextCompat.getColor(context, R.color.font_green));// 选中状态
		} else {
			viewHolder.tvName.setTextColor(ContextCompat.getColor(context, R.color.font_big_black));// 未选中

		}

		return convertView;
	}

}
