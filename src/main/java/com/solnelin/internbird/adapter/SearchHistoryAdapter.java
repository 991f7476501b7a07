/*
 * Shows search-history strings, bound by ArrayAdapter, and reports a tap on a row's clear icon
 * through SearchHistoryCallback with that row's position. setHistoryList replaces the contents,
 * and setHistoryPos must register the callback before any clear icon is tapped.
 */
package com.solnelin.internbird.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.solnelin.internbird.R;

import java.util.List;

/**
 * description:搜索历史Adapter，点击删除图标回调该行位置
 */
public class SearchHistoryAdapter extends ArrayAdapter<String> {
    private SearchHistoryCallback historyCallback;

    public SearchHistoryAdapter(Context context) {
        super(context, R.layout.adapter_search_history, R.id.tv_shName);
    }

    public void setHistoryList(List<String> list) {
        // Clearing first makes this a full replace, so calling it twice with the same list doesn't
        // duplicate rows.
        clear();
        addAll(list);
    }

    public void setHistoryPos(SearchHistoryCallback callback) {
        this.historyCallback = callback;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Rebound on each call, so a recycled row reports its current position, not the one it was
        // built for.
        view.findViewById(R.id.iv_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                historyCallback.setHistoryPos(position);
            }
        });
        return view;
    }

    public interface SearchHistoryCallback {
        void setHistoryPos(int pos);
    }
}
