/*
 * A GridView that measures to the full height of all its rows.
 */
package com.solnelin.internbird.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 嵌套在 ScrollView 中的 GridView，显示全部行
 */
public class WithScrollGridView extends GridView {

    public WithScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST spec with a huge size makes the grid measure every row; shifting MAX_VALUE
        // right by 2 keeps the size inside MeasureSpec's 30 size bits.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
