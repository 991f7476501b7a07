/*
 * Shows a list of strings with ArrayAdapter's default binding, which writes each item's text into
 * tv_arName of the adapter_recommend row.
 */
package com.solnelin.internbird.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.solnelin.internbird.R;

import java.util.List;

/**
 * description:热门搜索词Adapter
 */
public class RecommendAdapter extends ArrayAdapter<String> {

    public RecommendAdapter(Context context, List<String> list) {
        super(context, R.layout.adapter_recommend, R.id.tv_arName, list);
    }
}
