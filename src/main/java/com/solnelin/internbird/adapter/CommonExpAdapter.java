/*
 * Shows experience entries as rows with a time range, name, role and HTML-rendered content. Each
 * row's edit area starts CommonExpEditActivity for result with request code 40. It passes the
 * experience type, the tapped entry and the whole list, so the result arrives in the hosting
 * Activity's onActivityResult.
 */
package com.solnelin.internbird.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.bean.CommonExp;
import com.solnelin.internbird.my.CommonExpEditActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * description:项目、校园、实习经历Adapter，expType 为 2、3、4，点击编辑打开 CommonExpEditActivity
 */
public class CommonExpAdapter extends ArrayAdapter<CommonExp> {
    /**
     * The same list instance the ArrayAdapter displays, so the whole list sent for editing matches
     * what is on screen.
     */
    private List<CommonExp> list_exp;
    private int expType;

    public CommonExpAdapter(Context context, List<CommonExp> list, int expType) {
        super(context, R.layout.adapter_common_exp, R.id.tv_ceName, list);
        this.list_exp = list;
        this.expType = expType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView handles inflating and recycling and fills tv_ceName from the item's
        // toString; that text is replaced just below.
        View view = super.getView(position, convertView, parent);
        final CommonExp exp = getItem(position);
        ((TextView) view.findViewById(R.id.tv_ceTime)).setText(exp.getStartTime() + "-" + exp.getEndTime());
        ((TextView) view.findViewById(R.id.tv_ceName)).setText(exp.getName());
        ((TextView) view.findViewById(R.id.tv_cePosition)).setText(exp.getRole());
        ((TextView) view.findViewById(R.id.tv_ceContent)).setText(Html.fromHtml(exp.getContent()));
        view.findViewById(R.id.ll_ceEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context given to the constructor must be an Activity, because the click
                // casts it to start the editor for a result.
                Intent intent = new Intent(getContext(), CommonExpEditActivity.class);
                intent.putExtra("intent_exp", expType);
                intent.putExtra("is_exp_add", false);
                intent.putExtra("common_exp", exp);
                // The list passed to the constructor must be an ArrayList, or this cast throws
                // ClassCastException when the user taps.
                intent.putParcelableArrayListExtra("intent_common_exp", (ArrayList<? extends Parcelable>) list_exp);
                ((Activity) getContext()).startActivityForResult(intent, 40);
            }
        });
        return view;
    }
}
