/*
 * Shows the user's resume in sections and opens an editor for each one. dhGetResume fetches the
 * whole resume, and dealResume rebuilds every section's rows, editor data and add/show visibility
 * from it, and also stores rid. Edits come back two ways. onActivityResult handles result codes
 * 31, 32, 33 and 38, posting basic info, the first education or the intern expectation through
 * dhUpdateResume where needed. A set is_vitae_resume preference, which onResume checks and clears,
 * also triggers a reload. dhUpdateResume posts to a path ending in the current rid, and a
 * successful post triggers a fresh get.
 */
package com.solnelin.internbird.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solnelin.internbird.R;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.bean.BasicInfo;
import com.solnelin.internbird.bean.CommonExp;
import com.solnelin.internbird.bean.Education;
import com.solnelin.internbird.bean.InternExpect;
import com.solnelin.internbird.bean.Skill;
import com.solnelin.internbird.util.HttpHelp;
import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.util.PreferenceHelper;
import com.solnelin.internbird.util.VerifyUtil;
import com.solnelin.internbird.widget.ProgressHttpLocalDialog;
import com.solnelin.internbird.widget.WithScrollListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * description:我的简历：显示简历各部分并打开对应的编辑页面。
 * 简历的 rid 存入 "rid"，rid 为0时没有简历，基本信息、第一条教育经历和实习期望由这里提交，提交时创建简历。
 */
public class VitaeActivity extends BaseActivity {
    private LinearLayout llBack;
    private TextView tvTitle, tvSelfDescContent;
    private WithScrollListView wlvBasic, wlvEdu, wlvInternExpect, wlvSkill;
    /**
     * Lists for project, school and intern experience, in the same index order as EXP_KEYS,
     * EXP_EXTRAS and list_exps.
     */
    private WithScrollListView[] wlvExps;
    /** 项目、校园、实习经历和技能、自我描述：没有内容时显示添加，有内容时显示内容和编辑 */
    private View[] addViews, showViews;

    private PreferenceHelper helper;
    private ProgressHttpLocalDialog httpLocalDialog;
    /**
     * rid comes from the last loaded resume and is 0 until one exists. It forms the update path
     * and decides whether results 31 and 33 post data or only reload.
     */
    private long uId, rid;
    private String auth_token;

    private BasicInfo basicInfo;
    private InternExpect internExpect;
    /**
     * Replaced on every load and handed to the education editors.
     */
    private ArrayList<Education> list_edu = new ArrayList<>();
    /** 项目、校园、实习经历，对应 exp_style 2、3、4 */
    private List<ArrayList<CommonExp>> list_exps = new ArrayList<>();
    private ArrayList<Skill> list_skill = new ArrayList<>();
    private String self_desc;

    /**
     * JSON keys of the three experience arrays. Indexes 0 to 2 match wlvExps, list_exps and parts
     * 0 to 2 of addViews and showViews.
     */
    private static final String[] EXP_KEYS = {"project_exp", "school_exp", "inter_exp"};
    /**
     * Extra names used to pass each experience list to ExperienceActivity, in the same index
     * order.
     */
    private static final String[] EXP_EXTRAS = {"intent_project", "intent_school", "intent_inter"};
    /**
     * Labels paired by index with PAY_VALUES: a stored minimum payment of 100 is at index 3 and
     * shows as 100-200.
     */
    private static final String[] PAYS = {"不限", "0-50", "50-100", "100-200", "200-500", "500以上"};
    private static final int[] PAY_VALUES = {0, 1, 50, 100, 200, 500};
    /**
     * Indexed by days_type minus 1, so days_type values 1 to 5 map to these five labels.
     */
    private static final String[] DAYS = {"1-2天", "3天", "4天", "5天", "6-7天"};
    /**
     * Indexed by dur_type minus 1, for dur_type values 1 to 4.
     */
    private static final String[] MONTHS = {"一个月", "二个月", "三个月", "三个月以上"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_vitae);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initBoot() {
        helper = new PreferenceHelper(this);
        httpLocalDialog = new ProgressHttpLocalDialog(this);
    }

    @Override
    public void initView() {
        llBack = (LinearLayout) findView(R.id.ll_cBack);
        tvTitle = (TextView) findView(R.id.tv_cTitle);
        wlvBasic = (WithScrollListView) findView(R.id.wlv_vBasic);
        wlvEdu = (WithScrollListView) findView(R.id.wlv_vEdu);
        wlvInternExpect = (WithScrollListView) findView(R.id.wlv_vInternExpect);
        wlvSkill = (WithScrollListView) findView(R.id.wlv_vSkillContent);
        wlvExps = new WithScrollListView[]{(WithScrollListView) findView(R.id.wlv_vProjectExpContent),
                (WithScrollListView) findView(R.id.wlv_vSchoolExpContent), (WithScrollListView) findView(R.id.wlv_vInternExpContent)};
        tvSelfDescContent = (TextView) findView(R.id.tv_vSelfDescContent);
        addViews = new View[]{findViewById(R.id.ll_vProjectExpAdd), findViewById(R.id.ll_vSchoolExpAdd),
                findViewById(R.id.ll_vInternExpAdd), findViewById(R.id.ll_vSkillAdd), findViewById(R.id.ll_vSelfDescAdd)};
        showViews = new View[]{findViewById(R.id.rl_vProjectExpShow), findViewById(R.id.rl_vSchoolExpShow),
                findViewById(R.id.rl_vInternExpShow), findViewById(R.id.rl_vSkillShow), findViewById(R.id.rl_vSelfDescShow)};
    }

    @Override
    public void initData() {
        tvTitle.setText("我的简历");
        // Read once here and reused by every request this screen sends.
        uId = helper.getPreferenceLong("uid", 0);
        auth_token = helper.getPreferenceString("auth_token", "");
        // Cleared before this load, so a flag left set earlier does not add a second fetch in
        // onResume.
        helper.setPreferenceBoolean("is_vitae_resume", false);
        dhGetResume();
    }

    @Override
    public void initEvent() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyActivityManager.getInstance().popOneActivity(VitaeActivity.this);
            }
        });
        // One listener serves every edit and add button. editIntent picks the screen from the
        // clicked view's id, and every screen is started with request code 1.
        View.OnClickListener editListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(editIntent(v.getId()), 1);
            }
        };
        // Every id here needs a case in editIntent; an id without one falls to the default and
        // opens the self description editor.
        int[] edits = {R.id.ll_vBasicEdit, R.id.ll_vEduEdit, R.id.ll_vInternExpectEdit, R.id.ll_vSkillAdd, R.id.ll_vSkillEdit,
                R.id.ll_vProjectExpAdd, R.id.ll_vProjectExpEdit, R.id.ll_vSchoolExpAdd, R.id.ll_vSchoolExpEdit,
                R.id.ll_vInternExpAdd, R.id.ll_vInternExpEdit, R.id.ll_vSelfDescAdd, R.id.ll_vSelfDescEdit};
        for (int id : edits) {
            findViewById(id).setOnClickListener(editListener);
        }
    }

    /**
     * 各部分编辑页面及其需要的数据
     */
    private Intent editIntent(int id) {
        // Maps a clicked id to its editor and the current data that editor needs. The lists passed
        // are the ones built by the last dealResume.
        switch (id) {
            case R.id.ll_vBasicEdit:
                return new Intent(this, BasicEditActivity.class).putExtra("intent_basic_info", basicInfo);
            case R.id.ll_vEduEdit:
                //还没有教育经历时直接填写第一条
                if (list_edu.size() == 0) {
                    // With no education yet, the single-entry editor opens directly; otherwise the
                    // list screen opens with exp_style 1.
                    return new Intent(this, EduExpEditActivity.class).putExtra("is_edu_null", true)
                            .putParcelableArrayListExtra("intent_edus", list_edu);
                }
                return new Intent(this, ExperienceActivity.class).putExtra("exp_style", 1)
                        .putParcelableArrayListExtra("intent_edus", list_edu);
            case R.id.ll_vInternExpectEdit:
                return new Intent(this, ExpectInternActivity.class).putExtra("intent_intern", internExpect);
            case R.id.ll_vSkillAdd:
                return new Intent(this, SkillActivity.class).putExtra("is_skill_add", true);
            case R.id.ll_vSkillEdit:
                return new Intent(this, SkillActivity.class).putParcelableArrayListExtra("list_skill", list_skill);
            case R.id.ll_vProjectExpAdd:
            case R.id.ll_vSchoolExpAdd:
            case R.id.ll_vInternExpAdd:
                // Index of the clicked part: project 0, school 1, intern 2. The editor gets add +
                // 2 as its style, so a school add sends 3.
                int add = id == R.id.ll_vProjectExpAdd ? 0 : id == R.id.ll_vSchoolExpAdd ? 1 : 2;
                return new Intent(this, CommonExpEditActivity.class).putExtra("intent_exp", add + 2).putExtra("is_exp_add", true)
                        .putParcelableArrayListExtra("intent_common_exp", list_exps.get(add));
            case R.id.ll_vProjectExpEdit:
            case R.id.ll_vSchoolExpEdit:
            case R.id.ll_vInternExpEdit:
                int edit = id == R.id.ll_vProjectExpEdit ? 0 : id == R.id.ll_vSchoolExpEdit ? 1 : 2;
                // Styles 2 to 4 stand for project, school and intern, the same offset as in the
                // add case. The extra name comes from EXP_EXTRAS at the same index.
                return new Intent(this, ExperienceActivity.class).putExtra("exp_style", edit + 2)
                        .putParcelableArrayListExtra(EXP_EXTRAS[edit], list_exps.get(edit));
            case R.id.ll_vSelfDescAdd:
                return new Intent(this, SelfDescActivity.class).putExtra("is_self_add", true);
            default:
                // Reached by ll_vSelfDescEdit and by any id not matched above.
                return new Intent(this, SelfDescActivity.class).putExtra("intent_self", self_desc);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Dispatches on resultCode; codes other than 31, 32, 33 and 38 do nothing.
            switch (resultCode) {
                case 31: //基本信息，没有简历时由这里提交
                    // With no resume, the edited basic info is serialised with fastjson and posted
                    // as the option. With a resume, the screen only reloads.
                    if (rid == 0) {
                        dhUpdateResume(new JSONObject(JSON.toJSONString(data.getSerializableExtra("intent_basic_info"))));
                    } else {
                        dhGetResume();
                    }
                    break;
                case 32: //第一条教育经历
                    ArrayList<Education> edus = data.getParcelableArrayListExtra("intent_edus");
                    // The edited list is sent as a JSON string under education_detail, not as a
                    // nested array.
                    dhUpdateResume(new JSONObject().put("education_detail", JSON.toJSONString(edus)));
                    break;
                case 33: //实习期望，没有简历时由这里提交
                    if (rid == 0) {
                        InternExpect expect = (InternExpect) data.getSerializableExtra("intent_intern");
                        // With no resume, each expectation field is posted under its
                        // intern_expect_ key, the same keys dealResume reads back.
                        dhUpdateResume(new JSONObject().put("intern_expect_cid", expect.getCity_id())
                                .put("intern_expect_city", expect.getCity()).put("intern_expect_position", expect.getPosition())
                                .put("intern_expect_position_type", expect.getPosition_type())
                                .put("intern_expect_min_payment", expect.getMin_payment())
                                .put("intern_expect_days_type", expect.getDays_type()).put("intern_expect_dur_type", expect.getDur_type()));
                    } else {
                        dhGetResume();
                    }
                    break;
                case 38: //自我描述
                    dhGetResume();
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            // A failed JSON build skips both the post and the reload.
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //经历、技能的编辑页面保存后重新加载
        if (helper.getPreferenceBoolean("is_vitae_resume", false)) {
            helper.setPreferenceBoolean("is_vitae_resume", false);
            dhGetResume();
        }
    }

    /**
     * 获取简历
     */
    private void dhGetResume() {
        // Shows the progress dialog until onFinished, which xUtils runs after success, error or
        // cancel. The data reaches dealResume only on status 10000.
        RequestParams params = HttpHelp.getRequestParams(this, "/v1/private/resume/get", "get");
        params.addHeader("uid", uId + "");
        params.addHeader("auth_token", auth_token);
        httpLocalDialog.visible();
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jb = new JSONObject(result);
                    if (jb.getInt("status") == 10000) {
                        dealResume(jb.getJSONObject("data"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                httpLocalDialog.gone();
            }
        });
    }

    /**
     * 提交简历的一部分，rid 为0时创建简历，成功后重新加载
     */
    private void dhUpdateResume(JSONObject option) {
        // rid is part of the path, so with rid 0 the post goes to update/0. The option body
        // carries only the fields that the caller put into it.
        RequestParams params = HttpHelp.getRequestParams(this, "/v1/private/resume/update/" + rid, "post");
        params.addHeader("uid", uId + "");
        params.addHeader("auth_token", auth_token);
        params.addBodyParameter("option", option.toString());
        httpLocalDialog.visible();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (new JSONObject(result).getInt("status") == 10000) {
                        // On success the resume is fetched again, so rid and every section match
                        // the server.
                        dhGetResume();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                httpLocalDialog.gone();
            }
        });
    }

    private void dealResume(JSONObject data) throws JSONException {
        rid = data.getLong("rid");
        helper.setPreferenceLong("rid", rid);
        String text = data.toString();

        //基本信息
        basicInfo = rid == 0 ? null : JSON.parseObject(text, BasicInfo.class);
        // With rid 0, basicInfo is null and the basic section gets an empty row list.
        List<Map<String, String>> rows = new ArrayList<>();
        if (basicInfo != null) {
            addRow(rows, "姓名", basicInfo.getName());
            // A male value of 1 shows 男; any other value shows 女.
            addRow(rows, "性别", basicInfo.getMale() == 1 ? "男" : "女");
            // A birthday of 0 shows as blank instead of a formatted date.
            addRow(rows, "生日", basicInfo.getBirthday() == 0 ? "" : VerifyUtil.dateChangeStr(basicInfo.getBirthday()));
            addRow(rows, "籍贯", basicInfo.getAddress());
            addRow(rows, "电话", basicInfo.getPhone());
            addRow(rows, "邮箱", basicInfo.getEmail());
        }
        setRows(wlvBasic, rows);

        //教育经历
        list_edu = new ArrayList<>(JSON.parseArray(data.optString("education_detail", "[]"), Education.class));
        rows = new ArrayList<>();
        // Each row is labelled start-end, with school, stage and major joined by two spaces. A
        // missing education_detail parses as an empty array and gives no rows.
        for (Education education : list_edu) {
            addRow(rows, education.getStart_time() + "-" + education.getEnd_time(), education.getSchool() + "  " + education.getStage() + "  " + education.getMajor());
        }
        setRows(wlvEdu, rows);

        //实习期望，每周天数为0时尚未填写
        internExpect = null;
        rows = new ArrayList<>();
        // A days_type that is 0 or absent means the expectation is unset; internExpect then stays
        // null and no rows show.
        if (data.optInt("intern_expect_days_type") != 0) {
            internExpect = new InternExpect();
            internExpect.setPosition(data.optString("intern_expect_position"));
            internExpect.setPosition_type(data.optString("intern_expect_position_type"));
            internExpect.setCity_id(data.optInt("intern_expect_cid"));
            internExpect.setCity(data.optString("intern_expect_city"));
            internExpect.setMin_payment(data.optInt("intern_expect_min_payment"));
            internExpect.setDays_type(data.optInt("intern_expect_days_type"));
            internExpect.setDur_type(data.optInt("intern_expect_dur_type"));
            addRow(rows, "期望职位", internExpect.getPosition());
            addRow(rows, "期望城市", internExpect.getCity());
            // Looks up the label by value; a minimum payment not found in PAY_VALUES adds no pay
            // row.
            for (int i = 0; i < PAY_VALUES.length; i++) {
                if (PAY_VALUES[i] == internExpect.getMin_payment()) {
                    addRow(rows, "期望日薪", PAYS[i]);
                }
            }
            // days_type must be 1 to 5 and dur_type 1 to 4; for example, days_type 3 shows
            // DAYS[2].
            addRow(rows, "每周天数", DAYS[internExpect.getDays_type() - 1]);
            addRow(rows, "实习时长", MONTHS[internExpect.getDur_type() - 1]);
        }
        setRows(wlvInternExpect, rows);

        //项目、校园、实习经历
        list_exps.clear();
        // Rebuilds list_exps in EXP_KEYS order, so index i pairs with wlvExps[i] and showPart(i).
        for (int i = 0; i < EXP_KEYS.length; i++) {
            ArrayList<CommonExp> list = new ArrayList<>(JSON.parseArray(data.optString(EXP_KEYS[i], "[]"), CommonExp.class));
            list_exps.add(list);
            rows = new ArrayList<>();
            for (CommonExp exp : list) {
                // The label is start-end; the content is name and role, then the description on a
                // new line.
                addRow(rows, exp.getStartTime() + "-" + exp.getEndTime(), exp.getName() + "  " + exp.getRole() + "\n" + exp.getContent());
            }
            setRows(wlvExps[i], rows);
            // Parts 0 to 2 are the three experience sections; an empty list shows the add button.
            showPart(i, !list.isEmpty());
        }

        //技能
        list_skill = new ArrayList<>();
        rows = new ArrayList<>();
        JSONArray ja_skill = data.optJSONArray("skill");
        // A missing skill array leaves list_skill empty, so part 3 shows its add button.
        for (int i = 0; ja_skill != null && i < ja_skill.length(); i++) {
            JSONObject jb_skill = ja_skill.getJSONObject(i);
            // Each skill keeps its id for the editor; its row shows only the name, with a blank
            // label.
            list_skill.add(new Skill(jb_skill.getInt("skill_id"), jb_skill.getString("skill")));
            addRow(rows, "", jb_skill.getString("skill"));
        }
        setRows(wlvSkill, rows);
        showPart(3, !list_skill.isEmpty());

        //自我描述
        self_desc = data.optString("self_desc");
        tvSelfDescContent.setText(self_desc);
        // An absent self_desc counts as no content, so part 4 shows its add button.
        showPart(4, !TextUtils.isEmpty(self_desc));
    }

    /**
     * Builds one row map under the keys name and content, which setRows binds to tv_eName and
     * tv_eContent.
     */
    private static void addRow(List<Map<String, String>> rows, String name, String content) {
        Map<String, String> row = new HashMap<>();
        row.put("name", name);
        row.put("content", content);
        rows.add(row);
    }

    /**
     * Replaces the whole adapter on each load; an empty row list shows nothing.
     */
    private void setRows(WithScrollListView list, List<Map<String, String>> rows) {
        list.setAdapter(new SimpleAdapter(this, rows, R.layout.adapter_vitae_common,
                new String[]{"name", "content"}, new int[]{R.id.tv_eName, R.id.tv_eContent}));
    }

    /**
     * 有内容时显示内容和编辑，否则显示添加
     */
    private void showPart(int part, boolean has) {
        // part indexes addViews and showViews: 0 to 2 are the experiences, 3 is skills, 4 is the
        // self description.
        addViews[part].setVisibility(has ? View.GONE : View.VISIBLE);
        showViews[part].setVisibility(has ? View.VISIBLE : View.GONE);
    }
}
