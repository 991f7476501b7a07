/*
 * Lists the cities of one province, chosen by an index into a province list the caller supplies,
 * and reports a tap as a (province, city) index pair through PlaceCityCallback. setCityList sets
 * the list and starting province, and setProvince switches province, after which the caller
 * refreshes the list. setPlcae must register the callback before any row is tapped.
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
 * description:籍贯选择的城市列表，点击回调省份和城市的位置
 */
public class PlaceCityAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Province> list_province;
    /**
     * Index into list_province whose cities are shown; it must be a valid index whenever the list
     * is drawn.
     */
    private int province;
    private PlaceCityCallback placeCityCallback;

    public PlaceCityAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setCityList(List<Province> list, int province) {
        this.list_province = list;
        this.province = province;
    }

    public void setProvince(int province) {
        this.province = province;
    }

    public void setPlcae(PlaceCityCallback callback) {
        this.placeCityCallback = callback;
    }

    @Override
    public int getCount() {
        // For example, with province 2 the row count is the size of the third province's city
        // list.
        return list_province.get(province).getList_city().size();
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
        tvRight.setText(list_province.get(province).getList_city().get(position).getCity_name());
        // A new listener is set on every bind, so a recycled row reports the position it now
        // shows. province is read when the tap happens, so it is the value setProvince last
        // stored.
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                placeCityCallback.setPlace(province, position);
            }
        });
        return convertView;
    }

    public interface PlaceCityCallback {
        void setPlace(int province, int city);
    }
}
