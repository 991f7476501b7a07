/*
 * A full-screen province and city picker with two side-by-side lists. Both adapters start at
 * province 0. Tapping a province highlights it and reloads the city list for that index, and
 * tapping a city reports the province and city indexes through PlaceCallback. Tapping the
 * background closes the popup.
 */
package com.solnelin.internbird.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.solnelin.internbird.R;
import com.solnelin.internbird.adapter.PlaceCityAdapter;
import com.solnelin.internbird.adapter.PlaceProvinceAdapter;
import com.solnelin.internbird.bean.Province;

import java.util.List;

/**
 * 地点Pop
 */
public class PopWindowPlace extends PopupWindow {
    private Context context;

    private android.view.LayoutInflater inflater;

    private View mView;
    private View popBg;
    private ListView lvProvince;
    private ListView lvCity;

    private List<Province> list_province;
    private PlaceProvinceAdapter provinceAdapter;
    private PlaceCityAdapter cityAdapter;

    private PlaceCallback callback;


    public PopWindowPlace(Context context, List<Province> list_province) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.list_province = list_province;
        initView();
        initData();
        initEvent();
    }

    /**
     * Must be set before a city is tapped, since the city handler calls it without a null check.
     */
    public void setCallback(PlaceCallback callback) {
        this.callback = callback;
    }

    private void initView() {
        mView = inflater.inflate(R.layout.pop_place, null);
        setContentView(mView);
        popBg = mView.findViewById(R.id.view_ppBg);
        lvProvince = (ListView) mView.findViewById(R.id.lv_ppProvince);
        lvCity = (ListView) mView.findViewById(R.id.lv_ppCity);
    }

    private void initData() {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(false);
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(android.R.style.Animation_Toast);

        provinceAdapter = new PlaceProvinceAdapter(context);
        cityAdapter = new PlaceCityAdapter(context);

        // Both lists start on province index 0, so the first province is highlighted and its
        // cities are shown when the popup first appears.
        provinceAdapter.setProvinceList(list_province, 0);
        lvProvince.setAdapter(provinceAdapter);

        cityAdapter.setCityList(list_province, 0);
        lvCity.setAdapter(cityAdapter);

        // A city pick is reported but does not dismiss the popup; closing is left to the caller or
        // a background tap.
        cityAdapter.setPlcae(new PlaceCityAdapter.PlaceCityCallback() {
            @Override
            public void setPlace(int province, int city) {
                callback.setProAndCity(province, city);
            }
        });
    }

    private void initEvent() {
        popBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Example: tapping province 4 highlights row 4 and switches the city list to province 4's
        // cities; notifyDataSetChanged makes both lists redraw with the new state.
        lvProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                provinceAdapter.setColorPos(i);
                provinceAdapter.notifyDataSetChanged();
                cityAdapter.setProvince(i);
                cityAdapter.notifyDataSetChanged();
            }
        });
    }

    public interface PlaceCallback {
        void setProAndCity(int province, int city);
    }

}
