/*
 * A two-option dialog whose labels and visible options depend on the type string passed in, and
 * which reports the user's choice through CollectCallback. The constructor stores the type;
 * onCreate then inflates the layout, adjusts it for the type and wires the two clicks, in that
 * order, because initData and initEvent use the views that initView looks up.
 */
package com.solnelin.internbird.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.solnelin.internbird.R;

/**
 * 两项选择对话框，按 type 调整显示
 */
public class DialogCollect extends Dialog {
    private Context context;

    private View mView;
    private CollectCallback callback;
    private TextView tvDeliver;
    private View view_collect;
    private TextView tvDelete;

    private String type;

    /**
     * type must not be null, because initData and the click handlers call equals on it; a value
     * that matches no known case leaves the layout text unchanged.
     */
    public DialogCollect(Context context, String type) {
        super(context, R.style.Dialog_Sytle);
        this.context = context;
        this.type = type;
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        initEvent();
    }

    /**
     * Must be called before the user taps either option, since both handlers call the callback
     * without a null check.
     */
    public void setCollectCB(CollectCallback callback) {
        this.callback = callback;
    }

    @SuppressLint("InflateParams")
    private void initView() {
        mView = LayoutInflater.from(context).inflate(R.layout.dialog_collect, null);
        setContentView(mView);
        tvDeliver = (TextView) mView.findViewById(R.id.tv_cDeliver);
        view_collect = mView.findViewById(R.id.view_collect);
        tvDelete = (TextView) mView.findViewById(R.id.tv_cDelete);
    }

    private void initData() {
        // "job" only recolours the first option, "det" keeps the layout defaults, "det_url"
        // relabels the first option, and "camera" relabels both.
        if (type.equals("job")) {
            tvDeliver.setTextColor(ContextCompat.getColor(context, R.color.font_big_black));
        } else if (type.equals("company")) {
            // "company" hides the first option and the view_collect view, leaving only the second
            // option.
            tvDeliver.setVisibility(View.GONE);
            view_collect.setVisibility(View.GONE);
        } else if (type.equals("det")) {

        } else if (type.equals("det_url")) {
            tvDeliver.setText("查看");
        } else if (type.equals("camera")) {
            tvDeliver.setText("相册");
            tvDelete.setText("相机");
        }
    }

    private void initEvent() {
        tvDeliver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check matches initData hiding this option for "company", so a tap there
                // neither reports nor dismisses.
                if (!type.equals("company")) {
                    callback.setDeliverCB();
                    dismiss();
                }
            }
        });

        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second option reports and dismisses for every type.
                callback.setDeleteCB();
                dismiss();
            }
        });
    }

    public interface CollectCallback {
        void setDeliverCB();

        void setDeleteCB();
    }
}
