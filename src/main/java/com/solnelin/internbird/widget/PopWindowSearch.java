/*
 * A full-screen popup that lists search conditions as strings. Tapping a row reports its index
 * through PopSearchCallback and closes, while tapping the background only closes. initView runs
 * first so that initData can attach the adapter and its row callback to the list.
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
 * 搜索条件—PopWindow
 */
public class PopWindowSearch extends PopupWindow {
    private Context context;
    private android.view.LayoutInflater inflater;
    private List<String> datas;
    private SearchPopAdapter adapter;

    private PopSearchCallback popSearchCallback;

    private View layoutView;
    private View popBg;
    private ListView lvCondition;

    public PopWindowSearch(Context context, List<String> datas) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.datas = datas;
        initView();
        initData();
        initEvent();
    }

    /**
     * Must be set before a row is tapped, since the row handler calls it without a null check.
     */
    public void setPopCallback(PopSearchCallback popSearchCallback) {
        this.popSearchCallback = popSearchCallback;
    }

    private void initView() {
        layoutView = inflater.inflate(R.layout.pop_search, null);
        setContentView(layoutView);
        popBg = layoutView.findViewById(R.id.view_popBg);
        lvCondition = (ListView) layoutView.findViewById(R.id.lv_psCondition);
    }

    private void initData() {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(false);
        // Not focusable, unlike PopWindowBottom, so the window underneath keeps input focus while
        // this popup is shown.
        setFocusable(false);
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(android.R.style.Animation_Toast);
        adapter = new SearchPopAdapter(context, datas);
        // Example: tapping the first row passes 0 to setPopPos and then dismisses.
        adapter.setSearchCallback(new IntVarargs() {
            @Override
            public void setInt(int pos, int... args) {
                popSearchCallback.setPopPos(pos);
                dismiss();
            }
        });
        lvCondition.setAdapter(adapter);
    }

    private void initEvent() {
        // The background tap closes without calling the callback, so no choice is reported.
        popBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Single-index selection callback, shared with PopWindowBottom.
     */
    public interface PopSearchCallback {
        void setPopPos(int pos);
    }

}
