/*
 * A progress dialog in a fixed style; the layout is chosen by the constructor, and subclasses pass
 * their own through the protected one.
 */
package com.solnelin.internbird.widget;

import android.app.Dialog;
import android.content.Context;

import com.solnelin.internbird.R;

/**
 * 网络请求时的等待框，visible() 与 gone() 可重复调用
 */
public class ProgressHttpLocalDialog extends Dialog {

    public ProgressHttpLocalDialog(Context context) {
        this(context, R.layout.dialog_progress_http_local);
    }

    protected ProgressHttpLocalDialog(Context context, int layout) {
        super(context, R.style.ACPLDialog);
        setContentView(layout);
    }

    public void visible() {
        // The isShowing checks make a second visible or gone call do nothing.
        if (!isShowing()) {
            show();
        }
    }

    public void gone() {
        if (isShowing()) {
            dismiss();
        }
    }
}
