/*
 * Shows server suggestions exactly as given. setAutoList replaces the contents without notifying.
 * The custom filter keeps every item and ignores the typed text, and its publishResults triggers
 * the refresh when the AutoCompleteTextView runs a filtering pass.
 */
package com.solnelin.internbird.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.solnelin.internbird.R;

import java.util.List;

/**
 * description:搜索建议Adapter，显示服务器返回的建议，不再本地过滤
 */
public class AutoCompleteSearchAdapter extends ArrayAdapter<String> {

    public AutoCompleteSearchAdapter(Context context) {
        super(context, R.layout.adapter_auto_complete_search, R.id.tv_content);
    }

    public void setAutoList(List<String> list) {
        // ArrayAdapter turns notify-on-change back on after each notifyDataSetChanged, so it is
        // switched off again on every call. That keeps clear and addAll from each firing a
        // refresh.
        setNotifyOnChange(false);
        clear();
        addAll(list);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // The count is the whole list and the constraint is never read, so nothing is
                // filtered out.
                results.count = getCount();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                notifyDataSetChanged();
            }
        };
    }
}
