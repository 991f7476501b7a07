/*
 * Lists province names and marks the one at index color_pos with its own background.
 * setProvinceList fills the list and sets the mark, and setColorPos moves it. After either call
 * the caller refreshes the list so that getView repaints both the old and the new row.
 */
package com.solnelin.internbird.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.bean.Province;

import java.util.List;

/**
 * description:籍贯选择的省份列表，选中的省份为白底
 */
public class PlaceProvinceAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Province> list_province;
    /**
     * Index of the marked row; a value outside 0 to size-1 marks no row.
     */
    private int color_pos;

    public PlaceProvinceAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setProvinceList(List<Province> list, int colorPos) {
        this.list_province = list;
        this.color_pos = colorPos;
    }

    public void setColorPos(int colorPos) {
        this.color_pos = colorPos;
    }

    @Override
    public int getCount() {
        return list_province.size();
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
            convertView = inflater.inflate(R.layout.adapter_left, null);
        }
        TextView tvLeft = (TextView) convertView.findViewById(R.id.tv_lLeft);
        tvLeft.setText(list_province.get(position).getProvince_name());
        // Both branches set a background, so a recycled row that was marked goes back to plain.
        // For example, with color_pos 2 only row 2 gets bg_write, and rows 0, 1 and 3 get bg_e8.
        tvLeft.setBackgroundResource(position == color_pos ? R.color.bg_write : R.color.bg_e8);
        return convertView;
    }
}
