/*
 * Shows skills, one per row. Tapping a row's edit area opens SkillEditActivity in edit mode with
 * that skill and the full list. The result comes back to the hosting Activity under request code
 * 40. The adapter's context must be an Activity for that launch to work.
 */
package com.solnelin.internbird.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.bean.Skill;
import com.solnelin.internbird.my.SkillEditActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * description:技能Adapter，点击编辑打开 SkillEditActivity
 */
public class SkillAdapter extends ArrayAdapter<Skill> {
    private List<Skill> list_skill;

    public SkillAdapter(Context context, List<Skill> list) {
        super(context, R.layout.adapter_skill, R.id.tv_sName, list);
        // Kept so the whole list, not just the tapped skill, can be sent to the edit screen.
        this.list_skill = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // The text is set from getSkill, because ArrayAdapter alone would show the Skill's
        // toString.
        final Skill skill = getItem(position);
        ((TextView) view.findViewById(R.id.tv_sName)).setText(skill.getSkill());
        view.findViewById(R.id.ll_sEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // is_skill_add false tells the edit screen it is changing an existing skill. The
                // cast below needs list_skill to be an ArrayList at runtime, or it throws
                // ClassCastException.
                Intent intent = new Intent(getContext(), SkillEditActivity.class);
                intent.putExtra("is_skill_add", false);
                intent.putExtra("skill", skill);
                intent.putParcelableArrayListExtra("list_skill", (ArrayList<Skill>) list_skill);
                ((Activity) getContext()).startActivityForResult(intent, 40);
            }
        });
        return view;
    }
}
