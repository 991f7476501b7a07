/*
 * Shows one of four resume experience lists (education, project, school or internship), chosen by
 * the "exp_style" extra 1 to 4, and opens an editor to add an entry. The list arrives as a
 * parcelable array extra whose key depends on the type. The add button passes the current list to
 * EduExpEditActivity or CommonExpEditActivity, and the editor's result replaces the list and
 * rebuilds the adapter. int_exp carries the type between initData, the click handler and
 * onActivityResult, and the common adapter gets 2, 3 or 4 as its kind.
 */
package com.solnelin.internbird.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.adapter.CommonExpAdapter;
import com.solnelin.internbird.adapter.EducationAdapter;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.bean.CommonExp;
import com.solnelin.internbird.bean.Education;
import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.util.PreferenceHelper;
import com.solnelin.internbird.widget.WithScrollListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 经历Activity
 */
public class ExperienceActivity extends BaseActivity{
	private LinearLayout llBack, llExpAdd;
	private TextView tvTitle;
	
	private WithScrollListView wlvExperience;
	
	/**
	 * This is 0 when the extra is missing; then no adapter is set and the add button does nothing.
	 */
	private int int_exp;
	
	/**教育经历Adapter*/
	private EducationAdapter eduAdapter;
	/**项目经历，学校经历，实习经历Adapter*/
	private CommonExpAdapter commonExpAdapter;
	
	/**教育集合*/
	private List<Education> list_edu;
	/**项目集合*/
	private List<CommonExp> list_project;
	/**学校经历集合*/
	private List<CommonExp> list_school;
	/**实习集合*/
	private List<CommonExp> list_inter;
	private PreferenceHelper helper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_experience);
		super.onCreate(savedInstanceState);
	}

	/**
	 * 初始化引导数据
	 */
	@Override
	public void initBoot() {
		helper  = new PreferenceHelper(this);
		
		// Empty lists are the starting values, and initData swaps in the one matching the type.
		list_edu = new ArrayList<Education>();
		list_project = new ArrayList<CommonExp>();
		list_school = new ArrayList<CommonExp>();
		list_inter = new ArrayList<CommonExp>();
		
	}

	/**
	 * 初始化控件
	 */
	@Override
	public void initView() {
		llBack = (LinearLayout) findView(R.id.ll_cBack);
		tvTitle = (TextView) findView(R.id.tv_cTitle);
		wlvExperience = (WithScrollListView) findView(R.id.wlv_experience);
		
		llExpAdd = (LinearLayout) findView(R.id.ll_eExpAdd);
		
	}

	/**
	 * 初始化数据
	 */
	@Override
	public void initData() {
		// The "is_vitae_resume" flag is cleared every time this screen sets up its data.
		helper.setPreferenceBoolean("is_vitae_resume", false);
		int_exp = getIntent().getIntExtra("exp_style", 0);
		switch (int_exp) {
		case 1:
			// 教育
			tvTitle.setText("教育经历");
			// Each type reads its own extra key: "intent_edus", "intent_project", "intent_school"
			// or "intent_inter".
			list_edu = getIntent().getParcelableArrayListExtra("intent_edus");
			eduAdapter = new EducationAdapter(ExperienceActivity.this, list_edu);
			wlvExperience.setAdapter(eduAdapter);

			break;
		case 2:
			// 项目
			tvTitle.setText("项目经历");
			list_project = getIntent().getParcelableArrayListExtra("intent_project");
			commonExpAdapter = new CommonExpAdapter(ExperienceActivity.this, list_project, 2);
			wlvExperience.setAdapter(commonExpAdapter);
			break;
		case 3:
			// 校园
			tvTitle.setText("校园经历");
			list_school = getIntent().getParcelableArrayListExtra("intent_school");
			commonExpAdapter = new CommonExpAdapter(ExperienceActivity.this, list_school, 3);
			wlvExperience.setAdapter(commonExpAdapter);
			break;
		case 4:
			// 实习
			tvTitle.setText("实习经历");
			list_inter = getIntent().getParcelableArrayListExtra("intent_inter");
			commonExpAdapter = new CommonExpAdapter(ExperienceActivity.this, list_inter, 4);
			wlvExperience.setAdapter(commonExpAdapter);
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化事件
	 */
	@Override
	public void initEvent() {
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyActivityManager.getInstance().popOneActivity(ExperienceActivity.this);
			}
		});
		
		llExpAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (int_exp) {
				case 1:
					Intent intent = new Intent(ExperienceActivity.this, EduExpEditActivity.class);
					intent.putExtra("is_edu_add", true);
					// The cast needs an ArrayList, which holds for lists built in initBoot and for
					// those returned by getParcelableArrayListExtra.
					intent.putParcelableArrayListExtra("intent_edus",(ArrayList<? extends Parcelable>) list_edu);
					// Every add path uses request code 40, and the editors tell the results apart
					// by result code.
					startActivityForResult(intent, 40);
					break;
				case 2:
					Intent intent2 = new Intent(ExperienceActivity.this, CommonExpEditActivity.class);
					intent2.putExtra("intent_exp", 2);
					intent2.putExtra("is_exp_add", true);
					intent2.putParcelableArrayListExtra("intent_common_exp",(ArrayList<? extends Parcelable>) list_project);
					startActivityForResult(intent2, 40);
					break;
				case 3:
					Intent intent3 = new Intent(ExperienceActivity.this, CommonExpEditActivity.class);
					intent3.putExtra("intent_exp", 3);
					intent3.putExtra("is_exp_add", true);
					intent3.putParcelableArrayListExtra("intent_common_exp",(ArrayList<? extends Parcelable>) list_school);
					startActivityForResult(intent3, 40);
					break;
				case 4:
					Intent intent4 = new Intent(ExperienceActivity.this, CommonExpEditActivity.class);
					intent4.putExtra("intent_exp", 4);
					intent4.putExtra("is_exp_add", true);
					intent4.putParcelableArrayListExtra("intent_common_exp",(ArrayList<? extends Parcelable>) list_inter);
					startActivityForResult(intent4, 40);
					break;
				default:
					break;
				}
				
			}
		});
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result codes 42, 45, 46 and 47 belong to education, project, school and internship; a
		// new adapter is built over each returned list instead of updating the old one.
		switch (resultCode) {
		case 42:
			list_edu = data.getParcelableArrayListExtra("intent_edus");
			eduAdapter = new EducationAdapter(ExperienceActivity.this, list_edu);
			wlvExperience.setAdapter(eduAdapter);
			break;
		case 45:
			list_project.clear();
			list_project = data.getParcelableArrayListExtra("intent_common_exp");
			commonExpAdapter = new CommonExpAdapter(ExperienceActivity.this, list_project, 2);
			wlvExperience.setAdapter(commonExpAdapter);
			break;
		case 46:
			list_school.clear();
			list_school = data.getParcelableArrayListExtra("intent_common_exp");
			commonExpAdapter = new CommonExpAdapter(ExperienceActivity.this, list_school, 3);
			wlvExperience.setAdapter(commonExpAdapter);
			break;
		case 47:
			list_inter.clear();
			list_inter = data.getParcelableArrayListExtra("intent_common_exp");
			commonExpAdapter = new CommonExpAdapter(ExperienceActivity.this, list_inter, 4);
			wlvExperience.setAdapter(commonExpAdapter);
			break;
		default:
			break;
		}
	}
	
	
}
