/*
 * Reuses the base dialog's style and show/hide logic with a different progress layout.
 */
package com.solnelin.internbird.widget;

import android.content.Context;

import com.solnelin.internbird.R;

/**
 * 状态查询时的等待框，visible() 与 gone() 可重复调用
 */
public class ProgressHttpNewDialog extends ProgressHttpLocalDialog {

    public ProgressHttpNewDialog(Context context) {
        super(context, R.layout.dialog_progress_http_new);
    }
}
