/*
 * Lists the user's skills passed in by the caller and opens the skill editor to add one. When the
 * intent does not mark this as adding, initData fills the list view from the parcelable list_skill
 * extra. The add row sends the current list to SkillEditActivity with request code 40. A result
 * code 44 replaces the list and adapter and sets is_vitae_resume to true, which initData resets to
 * false on entry.
 */
package com.solnelin.internbird.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.adapter.SkillAdapter;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.bean.Skill;
import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.util.PreferenceHelper;
import com.solnelin.internbird.widget.WithScrollListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的个人技能
 */
public class SkillActivity extends BaseActivity {

	private LinearLayout llBack;
	private TextView tvTitle;
	private WithScrollListView wlvSkill;
	private LinearLayout llSkillAdd;

	private PreferenceHelper helper;
	private SkillAdapter skillAdapter;
	/**
	 * Starts as an empty ArrayList and stays that way when is_skill_add is true, since no adapter
	 * is attached in that case.
	 */
	private List<Skill> list_skill;

	private boolean is_skill_add;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_skill);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initBoot() {
		helper = new PreferenceHelper(this);
		list_skill = new ArrayList<Skill>();
	}

	@Override
	public void initView() {
		llBack = findView(R.id.ll_cBack);
		tvTitle = findView(R.id.tv_cTitle);
		wlvSkill = findView(R.id.wlv_skill);
		llSkillAdd = findView(R.id.ll_sSkillAdd);
	}

	@Override
	public void initData() {

		helper.setPreferenceBoolean("is_vitae_resume", false);

		tvTitle.setText("我的技能");

		is_skill_add = getIntent().getBooleanExtra("is_skill_add", false);
		if (!is_skill_add) {
			list_skill = getIntent().getParcelableArrayListExtra("list_skill");
			skillAdapter = new SkillAdapter(SkillActivity.this, list_skill);
			wlvSkill.setAdapter(skillAdapter);
		}
	}

	@Override
	public void initEvent() {

		llBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyActivityManager.getInstance().popOneActivity(
						SkillActivity.this);
			}
		});
		llSkillAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SkillActivity.this,
						SkillEditActivity.class);
				intent.putExtra("is_skill_add", true);
				// The cast holds because the list is either the ArrayList from initBoot or the one
				// returned by getParcelableArrayListExtra.
				intent.putParcelableArrayListExtra("list_skill",
						(ArrayList<Skill>) list_skill);
				startActivityForResult(intent, 40);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == 44) {
			helper.setPreferenceBoolean("is_vitae_resume", true);
			// The previous list is emptied before the field is pointed at the list returned by the
			// editor, and a new adapter is built around it.
			list_skill.clear();
			list_skill = data.getParcelableArrayListExtra("list_skill");
			skillAdapter = new SkillAdapter(SkillActivity.this, list_skill);
			wlvSkill.setAdapter(skillAdapter);
		}

	}

}
