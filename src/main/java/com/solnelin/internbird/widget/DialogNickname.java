/*
 * A dialog with a text field whose confirm button passes the trimmed nickname to the callback.
 * Cancel and confirm both dismiss the dialog. setNickCB must be called before confirm is tapped
 * with text, because the callback is used without a null check.
 */
package com.solnelin.internbird.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.solnelin.internbird.R;
import com.solnelin.internbird.help.CommonStrInter;

/**
 * 修改昵称，确定后回调新昵称并关闭
 */
public class DialogNickname extends Dialog {
    private CommonStrInter nickCB;

    public DialogNickname(Context context) {
        super(context, R.style.Dialog_Sytle);
    }

    public void setNickCB(CommonStrInter callback) {
        this.nickCB = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_nick_name);
        // Views are looked up in onCreate, so they exist only once the dialog has been shown for
        // the first time.
        final EditText etNickName = (EditText) findViewById(R.id.et_nnNickName);
        findViewById(R.id.btn_nnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btn_nnYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nickname = etNickName.getText().toString().trim();
                // Input made only of spaces trims to empty, so no callback fires, but the dialog
                // still closes.
                if (!TextUtils.isEmpty(nickname)) {
                    nickCB.setStrCallback(nickname);
                }
                dismiss();
            }
        });
    }
}
