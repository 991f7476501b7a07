/*
 * A full-screen popup that lists strings at the bottom. Tapping a row reports its index through a
 * PopWindowSearch.PopSearchCallback and closes, while tapping the background only closes. The
 * constructor inflates the views before initData uses them to build the adapter.
 */
package com.solnelin.internbird.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.solnelin.internbird.R;
import com.solnelin.internbird.adapter.SearchPopAdapter;
import com.solnelin.internbird.help.IntVarargs;

import java.util.List;

/**
 * 底部列表Pop
 */
public class PopWindowBottom extends PopupWindow {
    private Context context;
    private android.view.LayoutInflater inflater;
    private List<String> datas;
    private View layoutView;
    private View popBg;
    private ListView lvBottom;
    private SearchPopAdapter adapter;

    /**
     * Reuses the search popup's single-index callback interface; it must be set before a row is
     * tapped, since the row handler calls it without a null check.
     */
    private PopWindowSearch.PopSearchCallback popSearchCallback;

    public PopWindowBottom(Context context, List<String> datas) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.datas = datas;
        initView();
        initData();
        initEvent();
    }

    public void setPopCallback(PopWindowSearch.PopSearchCallback popSearchCallback) {
        this.popSearchCallback = popSearchCallback;
    }

    private void initView() {
        layoutView = inflater.inflate(R.layout.pop_bottom, null);
        setContentView(layoutView);
        popBg = layoutView.findViewById(R.id.view_popBg);
        lvBottom = (ListView) layoutView.findViewById(R.id.lv_pbBottom);
    }

    private void initData() {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable, unlike PopWindowSearch, so the popup takes focus while shown.
        setFocusable(true);
        setOutsideTouchable(false);
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(android.R.style.Animation_Toast);
        adapter = new SearchPopAdapter(context, datas);
        // Example: tapping the third row passes 2 to setPopPos and then dismisses.
        adapter.setSearchCallback(new IntVarargs() {
            @Override
            public void setInt(int pos, int... args) {
                popSearchCallback.setPopPos(pos);
                dismiss();
            }
        });
        lvBottom.setAdapter(adapter);
    }

    private void initEvent() {
        // The background view covers the area around the list, so a tap there closes without
        // reporting a choice.
        popBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
