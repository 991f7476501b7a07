/*
 * A confirmation dialog whose message names the kind of favourites to clear, picked from the style
 * string. The confirm button calls the callback's setFirst and then dismisses the dialog.
 */
package com.solnelin.internbird.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.help.CommonInterface;

/**
 * 清空收藏的确认框，style 为 job、company 或 det，确定后回调并关闭
 */
public class DialogNotice extends Dialog {
    private String style;
    private CommonInterface noticeCallback;

    public DialogNotice(Context context) {
        super(context, R.style.Dialog_Sytle);
    }

    public void setNoticeStyle(String style) {
        this.style = style;
    }

    public void setNoticeCallback(CommonInterface callback) {
        this.noticeCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_notice);
        // Any style other than company or det, including null, gets the job wording; the text is
        // built in onCreate, so the style must be set before the first show.
        String name = "company".equals(style) ? "公司" : "det".equals(style) ? "数据说明书" : "职位";
        ((TextView) findViewById(R.id.tv_dContent)).setText("确定清空所有" + name + "收藏吗？");
        findViewById(R.id.btn_dCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btn_dConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is called without a null check, so setNoticeCallback must run
                // before confirm is tapped.
                noticeCallback.setFirst();
                dismiss();
            }
        });
    }
}
