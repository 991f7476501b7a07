/*
 * Shows education entries as rows: start and end time, school, stage and major, placed in the same
 * row layout used for experiences. Each row's edit area starts EduExpEditActivity for result with
 * request code 40. It passes is_edu_add as false, the tapped entry and the whole list.
 */
package com.solnelin.internbird.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.bean.Education;
import com.solnelin.internbird.my.EduExpEditActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * description:教育经历Adapter，点击编辑打开 EduExpEditActivity，结果回到列表所在的页面
 */
public class EducationAdapter extends ArrayAdapter<Education> {
    /**
     * The same list instance the ArrayAdapter displays; kept so the whole list can go to the
     * editor.
     */
    private List<Education> list_edu;

    public EducationAdapter(Context context, List<Education> list) {
        super(context, R.layout.adapter_common_exp, R.id.tv_ceName, list);
        this.list_edu = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView handles inflating and recycling and sets tv_ceName from toString; the
        // school name replaces that text below.
        View view = super.getView(position, convertView, parent);
        final Education education = getItem(position);
        ((TextView) view.findViewById(R.id.tv_ceTime)).setText(education.getStart_time() + "-" + education.getEnd_time());
        ((TextView) view.findViewById(R.id.tv_ceName)).setText(education.getSchool());
        ((TextView) view.findViewById(R.id.tv_cePosition)).setText(education.getStage());
        ((TextView) view.findViewById(R.id.tv_ceContent)).setText(education.getMajor());
        view.findViewById(R.id.ll_ceEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor's context must be an Activity, because the click casts it to
                // start the editor for a result.
                Intent intent = new Intent(getContext(), EduExpEditActivity.class);
                intent.putExtra("is_edu_add", false);
                intent.putExtra("edu", education);
                // The constructor's list must be an ArrayList, or this cast fails at tap time.
                intent.putParcelableArrayListExtra("intent_edus", (ArrayList<? extends Parcelable>) list_edu);
                ((Activity) getContext()).startActivityForResult(intent, 40);
            }
        });
        return view;
    }
}
