/*
 * Shows filter options and reports a tap on a whole row through IntVarargs, passing only the row
 * position with no extra ints. setSearchCallback must be called before any row is tapped.
 */
package com.solnelin.internbird.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.solnelin.internbird.R;
import com.solnelin.internbird.help.IntVarargs;

import java.util.List;

/**
 * description:筛选条件Adapter，点击一行回调其位置
 */
public class SearchPopAdapter extends ArrayAdapter<String> {
    private IntVarargs intVarargs;

    public SearchPopAdapter(Context context, List<String> list) {
        super(context, R.layout.adapter_pop_search, R.id.tv_psName, list);
    }

    public void setSearchCallback(IntVarargs varargs) {
        this.intVarargs = varargs;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // The listener sits on the whole row and is replaced on each bind, so a recycled row sends
        // the position it now shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intVarargs.setInt(position);
            }
        });
        return view;
    }
}
