/*
 * Edits a resume's skill list one entry at a time: it adds a new skill, or rewrites or deletes the
 * entry passed in, then posts the whole list to the server. initData reads the mode, the list and
 * (in edit mode) the chosen entry from the launching Intent. The confirm and delete handlers
 * change list_skill in place and then call dhUpdateRid. dhUpdateRid turns every entry into JSON
 * and posts it under the "option" body field. Only a reply with status 10000 returns the updated
 * list to the caller with result code 44 and closes the screen; otherwise the screen stays open
 * with the in-memory changes kept.
 */
package com.solnelin.internbird.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.bean.Skill;
import com.solnelin.internbird.util.HttpHelp;
import com.solnelin.internbird.util.ListSort;
import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.util.PreferenceHelper;
import com.solnelin.internbird.util.ToastUtils;
import com.solnelin.internbird.widget.ProgressHttpLocalDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 简历—技能编辑
 */
public class SkillEditActivity extends BaseActivity {

    private LinearLayout llBack;
    private TextView tvTitle;
    private Button btnConfirm;
    private EditText etContent;
    private LinearLayout llDelete;

    private LinearLayout llNotice;
    private LinearLayout llShowNotice;
    private ImageView ivShowNotice;
    /**
     * True while the notice panel is expanded; each tap on llShowNotice flips it along with the
     * panel and arrow icon.
     */
    private boolean is_show = true;

    /**
     * True when the screen was opened to add a skill rather than to edit one; it decides both the
     * confirm logic and whether the delete row is shown.
     */
    private boolean is_skill_add;
    /**
     * The caller's full skill list, edited in place and both sent to the server and returned to
     * the caller as a whole.
     */
    private List<Skill> list_skill;
    /**
     * The entry under edit, set only in edit mode; the delete handler relies on it, which is why
     * the delete row is hidden in add mode.
     */
    private Skill skill;
    // The skill an earlier tap added in add mode, whose save did not go through.
    private Skill skill_added;

    private PreferenceHelper helper;
    private ProgressHttpLocalDialog httpLocalDialog;
    /**
     * Login id, token and resume id come from preferences, defaulting to 0 or an empty string when
     * absent.
     */
    private long uId;
    private String auth_token;
    private long rid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_skill_edit);
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initBoot() {
        helper = new PreferenceHelper(this);
        httpLocalDialog = new ProgressHttpLocalDialog(this);
        list_skill = new ArrayList<>();
    }

    @Override
    public void initView() {
        llBack = (LinearLayout) findView(R.id.ll_btnBack);
        tvTitle = (TextView) findView(R.id.tv_btnTitle);
        btnConfirm = (Button) findView(R.id.btn_btnButton);
        etContent = (EditText) findView(R.id.et_seContent);
        llDelete = (LinearLayout) findView(R.id.ll_seDelete);
        llNotice = (LinearLayout) findView(R.id.ll_seNotice);
        llShowNotice = (LinearLayout) findView(R.id.ll_seShowNotice);
        ivShowNotice = (ImageView) findView(R.id.iv_seShowNotice);
    }

    @Override
    public void initData() {
        uId = helper.getPreferenceLong("uid", 0);
        auth_token = helper.getPreferenceString("auth_token", "");
        rid = helper.getPreferenceLong("rid", 0);
        tvTitle.setText("我的技能");
        btnConfirm.setText("完成");
        is_skill_add = getIntent().getBooleanExtra("is_skill_add", false);
        // Replaces the empty list made in initBoot with the caller's list;
        // getParcelableArrayListExtra returns null when the extra is absent.
        list_skill = getIntent().getParcelableArrayListExtra("list_skill");
        if (!is_skill_add) {
            skill = getIntent().getParcelableExtra("skill");
            etContent.setText(skill.getSkill());
            llDelete.setVisibility(View.VISIBLE);
        } else {
            llDelete.setVisibility(View.GONE);
        }
    }

    @Override
    public void initEvent() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyActivityManager.getInstance().popOneActivity(SkillEditActivity.this);
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // length() counts raw characters, so text made only of spaces passes this check
                // and is then stored trimmed.
                if (etContent.length() == 0) {
                    ToastUtils.show(SkillEditActivity.this, "请输入您的技能");
                } else {
                    if (is_skill_add) {
                        // A tap after a failed save replaces the skill the earlier tap added.
                        list_skill.remove(skill_added);
                        // An empty list starts numbering at id 1.
                        if (list_skill.size() == 0) {
                            Skill skill = new Skill(1, etContent.getText().toString().trim());
                            list_skill.add(skill);
                        } else {
                            ListSort<Skill> sort = new ListSort<>();
                            // After the ascending sort on "getSkill_id", the last entry's skill id
                            // plus one becomes the new id. For example, if the last entry has skill
                            // id 5, the new skill gets 6.
                            sort.Sort(list_skill, "getSkill_id", "asc");
                            Skill skill = new Skill(list_skill.get(list_skill.size() - 1).getSkill_id() + 1, etContent.getText().toString().trim());
                            list_skill.add(skill);
                        }
                        // add appends, so the last element is the skill just created, kept so a
                        // retry can remove it.
                        skill_added = list_skill.get(list_skill.size() - 1);
                    } else {
                        // Edit mode matches on skill id, so every entry sharing the edited entry's
                        // id receives the new text.
                        for (int i = 0; i < list_skill.size(); i++) {
                            if (list_skill.get(i).getSkill_id() == skill.getSkill_id()) {
                                list_skill.get(i).setSkill(etContent.getText().toString().trim());
                            }
                        }
                    }
                    // Both modes send the entire list, not just the changed entry.
                    dhUpdateRid();
                }
            }
        });
        llDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion is by skill id and only changes the local list; the server learns of it
                // from the full list posted next.
                for (int i = 0; i < list_skill.size(); i++) {
                    if (list_skill.get(i).getSkill_id() == skill.getSkill_id()) {
                        list_skill.remove(i);
                    }
                }
                dhUpdateRid();
            }
        });
        llShowNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (is_show) {
                    llNotice.setVisibility(View.GONE);
                    ivShowNotice.setImageResource(R.drawable.vitae_iv_notice_down);
                } else {
                    llNotice.setVisibility(View.VISIBLE);
                    ivShowNotice.setImageResource(R.drawable.vitae_iv_notice_up);
                }
                is_show = !is_show;
            }
        });

    }

    private void dhUpdateRid() {
        // The resume id is part of the URL path, and the login id and token travel as headers.
        RequestParams params = HttpHelp.getRequestParams(this, "/v1/private/resume/update/" + rid, "post");
        params.addHeader("uid", uId + "");
        params.addHeader("auth_token", auth_token);
        JSONArray ja = new JSONArray();
        for (int i = 0; i < list_skill.size(); i++) {
            JSONObject jParams = new JSONObject();
            try {
                // The id is sent as a string, built by concatenation.
                jParams.put("skill_id", list_skill.get(i).getSkill_id() + "");
                jParams.put("skill", list_skill.get(i).getSkill());
                ja.put(jParams);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONObject jb = new JSONObject();
        try {
            // The array is stored as a string, so the body carries JSON text nested inside a JSON
            // string value.
            jb.put("skill", ja.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.addBodyParameter("option", jb.toString());
        httpLocalDialog.visible();
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(CancelledException cancelledException) {
                httpLocalDialog.gone();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                httpLocalDialog.gone();
                ToastUtils.show(SkillEditActivity.this, "木有网络");
            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancel, so the dialog is hidden
                // here as well as in each of those callbacks.
                httpLocalDialog.gone();
            }

            @Override
            public void onSuccess(String result) {
                httpLocalDialog.gone();
                Log.e("update_rid:success", result);
                try {
                    JSONObject jObject = new JSONObject(result);
                    // Any status other than 10000 is ignored without a message, leaving the screen
                    // open.
                    if (jObject.getInt("status") == 10000) {
                        helper.setPreferenceBoolean("is_vitae_resume", true);
                        Intent data = new Intent();
                        // The cast relies on list_skill being the ArrayList returned by
                        // getParcelableArrayListExtra.
                        data.putParcelableArrayListExtra("list_skill", (ArrayList<? extends Parcelable>) list_skill);
                        // The caller tells this result apart from other screens' results by code
                        // 44.
                        setResult(44, data);
                        MyActivityManager.getInstance().popOneActivity(SkillEditActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
