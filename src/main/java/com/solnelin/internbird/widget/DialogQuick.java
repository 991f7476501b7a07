/*
 * A dialog with a fixed layout whose confirm button calls the callback passed to setDialog.
 */
package com.solnelin.internbird.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.solnelin.internbird.R;

/**
 * 开通快招的说明，确定后回调
 */
public class DialogQuick extends Dialog {
    private DialogCallback dialogCallback;

    public DialogQuick(Context context) {
        super(context, R.style.Dialog_Sytle);
    }

    public void setDialog(DialogCallback callback) {
        this.dialogCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_quick);
        findViewById(R.id.btn_qConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other dialogs, confirm does not dismiss this one, so the callback
                // must close it if needed; the callback must be set before the tap.
                dialogCallback.setConfirmCB();
            }
        });
    }

    public interface DialogCallback {
        void setConfirmCB();
    }
}
