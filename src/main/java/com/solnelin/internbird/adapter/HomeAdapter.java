/*
 * Takes JobAdapter's rows unchanged except for whether the workdays field is shown, which depends
 * on showStyle.
 */
package com.solnelin.internbird.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.solnelin.internbird.R;

/**
 * description:首页岗位Adapter，showStyle 为 "job"（实习）或 "school"（校招），校招不显示每周天数
 */
public class HomeAdapter extends JobAdapter {
    private String showStyle;

    public HomeAdapter(Context context, String showStyle) {
        super(context);
        this.showStyle = showStyle;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Visibility is set both ways on every call, so a recycled row never keeps a stale GONE.
        // Any value other than "school", including null, shows the field.
        view.findViewById(R.id.tv_ahWorkdays).setVisibility("school".equals(showStyle) ? View.GONE : View.VISIBLE);
        return view;
    }
}
