/*
 * Edits one entry of a résumé experience list, or adds a new one; the kind of list comes from the
 * intent_exp extra (2 project, 3 school, 4 internship). initData reads the login values from
 * preferences and the whole list from the starting intent. initEvent wires the buttons: finish
 * validates the fields and adds or updates an entry in that list, delete removes one, and both
 * then call dhUpdateRid, which posts the full list to the server. Only a reply with status 10000
 * hands the changed list back to the caller, with a result code per kind, and closes the screen;
 * any other outcome leaves the screen open for another try.
 */
package com.solnelin.internbird.my;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.bean.CommonExp;
import com.solnelin.internbird.util.HttpHelp;
import com.solnelin.internbird.util.ListSort;
import com.solnelin.internbird.util.MonPickerDialog;
import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.util.PreferenceHelper;
import com.solnelin.internbird.util.ToastUtils;
import com.solnelin.internbird.util.VerifyUtil;
import com.solnelin.internbird.widget.ProgressHttpLocalDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CommonExpEditActivity extends BaseActivity {

    private LinearLayout llBack, llCommonNotice, llProjectNotice, llSchoolNotice, llInternNotice,
            llShow;
    private LinearLayout llDelete;
    private TextView tvTitle, tvStart, tvEnd;
    private Button btnOver;
    private EditText etName, etRole, etContent;
    private ImageView ivShow;
    private RelativeLayout rlStartTime, rlEndTime;

    /**
     * uId and rid come from preferences with default 0; uId goes into a request header and rid
     * into the update URL path.
     */
    private long uId, rid;
    private String auth_token;
    /**
     * Kind of experience from intent_exp: 2, 3 or 4 choose the title, hints, notice panel, JSON
     * key and result code. Any other value keeps the layout defaults, posts an empty option object
     * and sets no result.
     */
    private int int_exp;
    /**
     * is_notice_show starts true, so the first tap on llShow hides the common notice. is_exp_add
     * selects add mode instead of edit mode.
     */
    private boolean is_notice_show = true, is_exp_add;

    private PreferenceHelper helper;
    private ProgressHttpLocalDialog httpLocalDialog;
    /**
     * Holds every entry of the current kind. initData replaces it with the caller's list, and each
     * save or delete posts this whole list rather than only the changed entry.
     */
    private List<CommonExp> list_common_exp;
    /**
     * The entry being edited. After the fields are filled, only its id is used, to find the
     * matching entry in the list.
     */
    private CommonExp common_exp;
    // The entry an earlier tap added in add mode, whose save did not go through.
    private CommonExp exp_added;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before any content is set, so this call
        // must come before setContentView.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(R.layout.activity_common_exp_edit);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initBoot() {
        helper = new PreferenceHelper(this);
        httpLocalDialog = new ProgressHttpLocalDialog(this);
        list_common_exp = new ArrayList<>();
    }

    @Override
    public void initView() {
        llBack = (LinearLayout) super.findView(R.id.ll_btnBack);
        tvTitle = (TextView) super.findView(R.id.tv_btnTitle);
        btnOver = (Button) super.findView(R.id.btn_btnButton);

        // 通用经历
        etName = (EditText) super.findView(R.id.et_eeName);
        etRole = (EditText) super.findView(R.id.et_eeRole);
        rlStartTime = (RelativeLayout) super.findView(R.id.rl_eeStartTime);
        tvStart = (TextView) super.findView(R.id.tv_eeStart);
        rlEndTime = (RelativeLayout) super.findView(R.id.rl_eeEndTime);
        tvEnd = (TextView) super.findView(R.id.et_eeEnd);
        etContent = (EditText) super.findView(R.id.et_eeContent);

        llCommonNotice = (LinearLayout) super.findView(R.id.ll_ceeCommonNotice);
        llProjectNotice = (LinearLayout) super.findView(R.id.ll_ceeProject);
        llSchoolNotice = (LinearLayout) super.findView(R.id.ll_ceeSchool);
        llInternNotice = (LinearLayout) super.findView(R.id.ll_ceeIntern);
        // 注意事项展开/收起
        llShow = (LinearLayout) super.findView(R.id.ll_ceeShow);
        ivShow = (ImageView) super.findView(R.id.iv_ceeShowNotice);

        llDelete = (LinearLayout) super.findView(R.id.ll_eeDelete);
    }

    @Override
    public void initData() {
        uId = helper.getPreferenceLong("uid", 0);
        auth_token = helper.getPreferenceString("auth_token", "");
        rid = helper.getPreferenceLong("rid", 0);

        btnOver.setText("完成");

        is_exp_add = super.getIntent().getBooleanExtra("is_exp_add", false);
        // The caller is expected to pass this list in both modes, because save and delete work on
        // it directly. getParcelableArrayListExtra returns null when the extra is absent.
        list_common_exp = super.getIntent()
                .getParcelableArrayListExtra("intent_common_exp");
        // Edit mode shows delete and fills the fields. The month texts are turned black, the same
        // colour a picked month gets.
        if (!is_exp_add) {
            llDelete.setVisibility(View.VISIBLE);
            common_exp = super.getIntent().getParcelableExtra("common_exp");
            if (common_exp != null) {
                etName.setText(common_exp.getName());
                etRole.setText(common_exp.getRole());
                tvStart.setText(common_exp.getStartTime());
                tvStart.setTextColor(ContextCompat.getColor(CommonExpEditActivity.this,
                        R.color.font_big_black));
                tvEnd.setText(common_exp.getEndTime());
                tvEnd.setTextColor(ContextCompat.getColor(CommonExpEditActivity.this,
                        R.color.font_big_black));
                // The content is plain text, shown and saved back as it is.
                etContent.setText(common_exp.getContent());
            } else {
                // With no entry extra, a blank CommonExp is used so that the id comparisons in
                // save and delete still have an object to read.
                common_exp = new CommonExp();
            }
        } else {
            llDelete.setVisibility(View.GONE);
        }

        int_exp = super.getIntent().getIntExtra("intent_exp", 0);
        // Each kind sets its own title, hints and notice panel. The hints matter later, because
        // validation shows the hint of the first empty field.
        switch (int_exp) {
            case 2:
                tvTitle.setText("项目经历");
                etName.setHint("项目名称");
                etRole.setHint("经历角色");
                etContent.setHint("项目中自己的负责的事或取得的成就，500字以内");
                llProjectNotice.setVisibility(View.VISIBLE);
                llSchoolNotice.setVisibility(View.GONE);
                llInternNotice.setVisibility(View.GONE);
                break;
            case 3:
                tvTitle.setText("校园经历");
                etName.setHint("经历名称");
                etRole.setHint("经历角色");
                etContent.setHint("此段经历具体做过的事情和取得的成就，500字以内");
                llProjectNotice.setVisibility(View.GONE);
                llSchoolNotice.setVisibility(View.VISIBLE);
                llInternNotice.setVisibility(View.GONE);
                break;
            case 4:
                tvTitle.setText("实习经历");
                etName.setHint("实习公司");
                etRole.setHint("实习职位");
                etContent.setHint("实习过程中主要做过的的事或取得的成就，500字以内");
                llProjectNotice.setVisibility(View.GONE);
                llSchoolNotice.setVisibility(View.GONE);
                llInternNotice.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void initEvent() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes without calling setResult, so the caller keeps its own list and any
                // local changes are dropped.
                MyActivityManager.getInstance().popOneActivity(
                        CommonExpEditActivity.this);
            }
        });

        rlStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar localCalendar = Calendar.getInstance();
                // Parses the shown text with the same yyyy.MM pattern used for display, so the
                // picker opens on the month already chosen.
                localCalendar.setTime(VerifyUtil.strToDate("yyyy.MM",
                        tvStart.getText().toString()));
                new MonPickerDialog(CommonExpEditActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // MONTH is zero-based, like the picker's monthOfYear. The day
                                // parsed above is passed to the picker but never changed.
                                localCalendar.set(Calendar.YEAR, year);
                                localCalendar.set(Calendar.MONTH, monthOfYear);
                                // Formats back with yyyy.MM, so a picked monthOfYear of 0 shows as
                                // month 01 of the chosen year.
                                tvStart.setText(VerifyUtil.dateToStr("yyyy.MM",
                                        localCalendar.getTime()));
                                tvStart.setTextColor(ContextCompat.getColor(CommonExpEditActivity.this,
                                        R.color.font_big_black));
                            }
                        }, localCalendar.get(Calendar.YEAR), localCalendar.get(Calendar.MONTH),
                        localCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        rlEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar localCalendar = Calendar.getInstance();
                // Mirrors the start picker and writes to tvEnd.
                localCalendar.setTime(VerifyUtil.strToDate("yyyy.MM",
                        tvEnd.getText().toString()));
                new MonPickerDialog(CommonExpEditActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                localCalendar.set(Calendar.YEAR, year);
                                localCalendar.set(Calendar.MONTH, monthOfYear);
                                tvEnd.setText(VerifyUtil.dateToStr("yyyy.MM",
                                        localCalendar.getTime()));
                                tvEnd.setTextColor(ContextCompat.getColor(CommonExpEditActivity.this,
                                        R.color.font_big_black));
                            }
                        }, localCalendar.get(Calendar.YEAR), localCalendar.get(Calendar.MONTH),
                        localCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        btnOver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in screen order and stop at the first empty field, whose hint becomes
                // the toast. For kind 2 an empty name shows 项目名称; the start and end hints come
                // from the layout.
                if (etName.length() == 0) {
                    ToastUtils.show(CommonExpEditActivity.this, etName.getHint());
                } else if (etRole.length() == 0) {
                    ToastUtils.show(CommonExpEditActivity.this, etRole.getHint());
                } else if (tvStart.length() == 0) {
                    ToastUtils.show(CommonExpEditActivity.this, tvStart.getHint());
                } else if (tvEnd.length() == 0) {
                    ToastUtils.show(CommonExpEditActivity.this, tvEnd.getHint());
                } else if (etContent.length() == 0) {
                    ToastUtils.show(CommonExpEditActivity.this, "请输入内容");
                } else {
                    if (is_exp_add) {
                        // A tap after a failed save replaces the entry the earlier tap added.
                        list_common_exp.remove(exp_added);
                        // Builds the new entry from the trimmed field texts. Its id is one more
                        // than the largest id in the list.
                        if (list_common_exp.size() > 0) {
                            ListSort<CommonExp> listSort = new ListSort<>();
                            // After the ascending sort on getId, the last entry has the largest
                            // id. For example, ids 1, 4, 2 sort to 1, 2, 4 and the new entry gets
                            // 5. The sort also changes the order in which entries are posted.
                            listSort.Sort(list_common_exp, "getId", "asc");
                            CommonExp commonExp = new CommonExp();
                            commonExp.setId(list_common_exp.get(list_common_exp.size()
                                    - 1).getId() + 1);
                            commonExp.setName(etName.getText().toString().trim());
                            commonExp.setRole(etRole.getText().toString().trim());
                            commonExp.setStartTime(tvStart.getText().toString().trim());
                            commonExp.setEndTime(tvEnd.getText().toString().trim());
                            commonExp.setContent(etContent.getText().toString().trim());
                            list_common_exp.add(commonExp);
                        } else {
                            CommonExp commonExp = new CommonExp();
                            // An empty list starts numbering at 1.
                            commonExp.setId(1);
                            commonExp.setName(etName.getText().toString().trim());
                            commonExp.setRole(etRole.getText().toString().trim());
                            commonExp.setStartTime(tvStart.getText().toString().trim());
                            commonExp.setEndTime(tvEnd.getText().toString().trim());
                            commonExp.setContent(etContent.getText().toString().trim());
                            list_common_exp.add(commonExp);
                        }
                        // Remembers the entry just added, so that a retry after a failed post
                        // removes it before adding again.
                        exp_added = list_common_exp.get(list_common_exp.size() - 1);
                    } else {
                        // Edit mode updates the list entry in place, matched by id. Any entry with
                        // that id gets the new texts.
                        for (int i = 0; i < list_common_exp.size(); i++) {
                            if (list_common_exp.get(i).getId() == common_exp.getId()) {
                                list_common_exp.get(i).setName(etName.getText().toString().trim());
                                list_common_exp.get(i).setRole(etRole.getText().toString().trim());
                                list_common_exp.get(i).setStartTime(tvStart.getText().toString().
                                        trim());
                                list_common_exp.get(i).setEndTime(tvEnd.getText().toString().trim());
                                list_common_exp.get(i).setContent(etContent.getText().toString().
                                        trim());
                            }
                        }
                    }
                    // 更新通用经历
                    dhUpdateRid();
                }
            }
        });

        llDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the entry whose id matches the one being edited, then posts what is
                // left. Deleting the last entry posts an empty array.
                for (int i = 0; i < list_common_exp.size(); i++) {
                    if (list_common_exp.get(i).getId() == common_exp.getId()) {
                        list_common_exp.remove(i);
                    }
                }
                // 更新通用经历
                dhUpdateRid();
            }
        });

        llShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows or hides only the common notice panel and swaps the arrow icon; the
                // kind-specific panels stay as initData set them.
                if (is_notice_show) {
                    llCommonNotice.setVisibility(View.GONE);
                    ivShow.setImageResource(R.drawable.vitae_iv_notice_down);
                } else {
                    llCommonNotice.setVisibility(View.VISIBLE);
                    ivShow.setImageResource(R.drawable.vitae_iv_notice_up);
                }
                is_notice_show = !is_notice_show;
            }
        });
    }

    /**
     * Posts the whole current list as the new value of one experience field of the résumé with id
     * rid. The uid and auth_token headers carry the login read in initData.
     */
    private void dhUpdateRid() {
        RequestParams requestParams = HttpHelp.getRequestParams(CommonExpEditActivity.this,
                "/v1/private/resume/update/" + rid, "post");
        requestParams.addHeader("uid", uId + "");
        requestParams.addHeader("auth_token", auth_token);

        // One JSON object per entry. The ja.put comes last in the try, so an entry whose fields
        // fail to serialise is left out of the array.
        JSONArray ja = new JSONArray();
        for (int i = 0; i < list_common_exp.size(); i++) {
            JSONObject jParams = new JSONObject();
            try {
                jParams.put("id", list_common_exp.get(i).getId());
                jParams.put("name", list_common_exp.get(i).getName());
                jParams.put("role", list_common_exp.get(i).getRole());
                jParams.put("startTime", list_common_exp.get(i).getStartTime());
                jParams.put("endTime", list_common_exp.get(i).getEndTime());
                jParams.put("content", list_common_exp.get(i).getContent());
                ja.put(jParams);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONObject jb = new JSONObject();
        try {
            switch (int_exp) {
                case 2:
                    // The array goes in as a string, so the option parameter holds JSON text whose
                    // experience value is itself JSON text, not a nested array.
                    jb.put("project_exp", ja.toString());
                    break;
                case 3:
                    jb.put("school_exp", ja.toString());
                    break;
                case 4:
                    jb.put("inter_exp", ja.toString());
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The server receives a single form field, option, containing the JSON object text.
        requestParams.addBodyParameter("option", jb.toString());
        // The progress dialog is shown before the request. xUtils calls onFinished after success,
        // error or cancel, so the dialog is hidden whatever the outcome.
        httpLocalDialog.visible();
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException cancelledException) {
                httpLocalDialog.gone();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                httpLocalDialog.gone();
                // Every request error shows the same no-network toast. The local list keeps the
                // changes, so tapping finish again resends them.
                ToastUtils.show(CommonExpEditActivity.this, "木有网络");
            }

            @Override
            public void onFinished() {
                httpLocalDialog.gone();
            }

            @Override
            public void onSuccess(String s) {
                httpLocalDialog.gone();
                Log.e("update_rid:success", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Only status 10000 counts as success. Any other status, or a body that is not
                    // JSON, leaves the screen open with the list already changed locally.
                    if (jsonObject.getInt("status") == 10000) {

                        // Records in preferences that the résumé now has content.
                        helper.setPreferenceBoolean("is_vitae_resume", true);

                        Intent intent = new Intent();
                        intent.putParcelableArrayListExtra("intent_common_exp",
                                (ArrayList<? extends Parcelable>) list_common_exp);
                        switch (int_exp) {
                            case 2:
                                // Result codes 45, 46 and 47 tell the caller which kind of list
                                // came back; kinds other than 2, 3 or 4 set no result before
                                // closing.
                                CommonExpEditActivity.this.setResult(45, intent);
                                break;
                            case 3:
                                CommonExpEditActivity.this.setResult(46, intent);
                                break;
                            case 4:
                                CommonExpEditActivity.this.setResult(47, intent);
                                break;
                        }
                        // Closes only after setResult, so the caller receives the updated list.
                        MyActivityManager.getInstance().popOneActivity(
                                CommonExpEditActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
