/*
 * Lets the user create, edit or delete one education entry inside a list passed in by the caller,
 * and hands the changed list back as the activity result. initData picks one of three modes from
 * intent extras: first record (is_edu_null), add (is_edu_add), or edit of the "edu" extra. In
 * first-record mode the list returns at once with result code 32. In the other modes the click
 * handlers change the shared list_edu and then call dhUpdateRid. It posts the whole list to the
 * resume update endpoint using the uid, auth_token and rid stored in preferences, and returns the
 * list with code 42 only when the server answers status 10000.
 */
package com.solnelin.internbird.my;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.bean.Education;
import com.solnelin.internbird.util.HttpHelp;
import com.solnelin.internbird.util.ListSort;
import com.solnelin.internbird.util.MonPickerDialog;
import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.util.PreferenceHelper;
import com.solnelin.internbird.util.ToastUtils;
import com.solnelin.internbird.util.VerifyUtil;
import com.solnelin.internbird.widget.PopWindowBottom;
import com.solnelin.internbird.widget.PopWindowSearch;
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

/**
 * @ClassName EduExpEditActivity
 * @Description 教育经历
 */
public class EduExpEditActivity extends BaseActivity {

    /**
     * Supplies uid, auth_token and rid, and receives the is_vitae_resume flag after a successful
     * save.
     */
    private PreferenceHelper helper;
    private LinearLayout llBack,llDelete;
    private TextView tvTitle;
    private Button btnOver;
    /**
     * Stage choices shown in the bottom popup; the popup's callback position indexes straight into
     * this list.
     */
    private List<String> list_et;
    private EditText etName,etMajor;
    private RelativeLayout rlStage,rlStart,rlEnd;
    private TextView tvStage,tvStartTime,tvEndTime;
    /**
     * Replaced in initData by the caller's list; every mode changes this same list and both result
     * paths send it back.
     */
    private List<Education> list_edu;
    /**
     * Read from the intent only when is_edu_null is false, so in first-record mode it stays false.
     */
    private boolean is_edu_add;
    private boolean is_edu_null;// 尚无教育经历
    /**
     * In edit mode, the entry from the "edu" extra whose edu_id locates the matching list entries
     * for both edit and delete; in first-record mode a blank instance that the save handler does
     * not use.
     */
    private Education education;
    // The entry an earlier tap added in add mode, whose save did not go through.
    private Education edu_added;

    private String auth_token;
    /**
     * Both default to 0 when the preference is absent; rid becomes the last segment of the update
     * path.
     */
    private long uId,rid;
    private ProgressHttpLocalDialog httpLocalDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before content is added, so this call
        // must stay ahead of setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_edu_exp_edit);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initBoot() {
        helper= new PreferenceHelper(this);
        httpLocalDialog= new ProgressHttpLocalDialog(this);
        // Only a placeholder; initData overwrites it with the list from the intent.
        list_edu= new ArrayList<>();
        list_et= new ArrayList<>();
        list_et.add("大专");
        list_et.add("本科");
        list_et.add("硕士");
        list_et.add("博士及以上");
        list_et.add("其他");
    }

    @Override
    public void initView() {
        llBack= (LinearLayout) findView(R.id.ll_btnBack);
        tvTitle= (TextView) findView(R.id.tv_btnTitle);
        btnOver= (Button) findView(R.id.btn_btnButton);
        etName= (EditText) findView(R.id.et_eduName);
        rlStage= (RelativeLayout) findView(R.id.rl_eduStage);
        tvStage= (TextView) findView(R.id.tv_eduStage);
        etMajor= (EditText) findView(R.id.et_eduMajor);
        rlStart= (RelativeLayout) findView(R.id.rl_eduStart);
        tvStartTime= (TextView) findView(R.id.tv_eduStartTime);
        rlEnd= (RelativeLayout) findView(R.id.rl_eduEnd);
        tvEndTime= (TextView) findView(R.id.tv_eduEndTime);
        llDelete= (LinearLayout) findView(R.id.ll_eduDelete);
    }

    @Override
    public void initData() {
        tvTitle.setText("教育经历");
        btnOver.setText("完成");

        uId=helper.getPreferenceLong("uid",0);
        auth_token=helper.getPreferenceString("auth_token","");
        rid=helper.getPreferenceLong("rid",0);

        // True when the caller has no education entries yet, which selects the local-only
        // first-record path.
        is_edu_null=getIntent().getBooleanExtra("is_edu_null",false);
        list_edu= getIntent().getParcelableArrayListExtra("intent_edus");

        if(is_edu_null){
            // A new or added entry has nothing to delete, so the delete row is hidden in both of
            // those modes.
            llDelete.setVisibility(View.GONE);
            education= new Education();
        }else{
            is_edu_add=getIntent().getBooleanExtra("is_edu_add",false);
            if(!is_edu_add){
                llDelete.setVisibility(View.VISIBLE);
                education= getIntent().getParcelableExtra("edu");
                // Pre-fills every field from the entry being edited; the dark text color marks a
                // value as filled, the same color the pickers set after a choice.
                etName.setText(education.getSchool());
                tvStage.setText(education.getStage());
                tvStage.setTextColor(ContextCompat.getColor(EduExpEditActivity.this,R.color.font_big_black));
                etMajor.setText(education.getMajor());
                tvStartTime.setText(education.getStart_time());
                tvStartTime.setTextColor(ContextCompat.getColor(EduExpEditActivity.this,R.color.font_big_black));
                tvEndTime.setText(education.getEnd_time());
                tvEndTime.setTextColor(ContextCompat.getColor(EduExpEditActivity.this,R.color.font_big_black));
            }else{
                llDelete.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void initEvent() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without setting a result, so the caller gets no list back and nothing is
                // sent.
                MyActivityManager.getInstance().popOneActivity(EduExpEditActivity.this);
            }
        });

        rlStage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new popup from list_et, and the chosen text replaces tvStage.
                PopWindowBottom pb= new PopWindowBottom(EduExpEditActivity.this,list_et);
                pb.showAtLocation(rlStage, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
                pb.setPopCallback(new PopWindowSearch.PopSearchCallback() {
                    @Override
                    public void setPopPos(int pos) {
                        tvStage.setText(list_et.get(pos));
                        tvStage.setTextColor(ContextCompat.getColor(EduExpEditActivity.this,R.color.font_big_black));
                    }
                });
            }
        });

        rlStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar localCalendar = Calendar.getInstance();
                // Seeds the calendar from the month already shown, so the picker opens on that
                // month rather than today.
                localCalendar.setTime(VerifyUtil.strToDate("yyyy.MM",tvStartTime.getText().toString()));
                new MonPickerDialog(EduExpEditActivity.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Only year and month are taken from the picker.
                        localCalendar.set(Calendar.YEAR, year);
                        // monthOfYear is zero-based like Calendar.MONTH, so picking September
                        // gives 8 and needs no adjustment.
                        localCalendar.set(Calendar.MONTH, monthOfYear);
                        tvStartTime.setText(VerifyUtil.dateToStr("yyyy.MM",localCalendar.getTime()));
                        tvStartTime.setTextColor(ContextCompat.getColor(EduExpEditActivity.this,R.color.font_big_black));
                    }
                }, localCalendar.get(Calendar.YEAR), localCalendar.get(Calendar.MONTH), localCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        rlEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar localCalendar = Calendar.getInstance();
                // Same flow as the start picker, but reads and writes tvEndTime.
                localCalendar.setTime(VerifyUtil.strToDate("yyyy.MM",tvEndTime.getText().toString()));
                new MonPickerDialog(EduExpEditActivity.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        localCalendar.set(Calendar.YEAR, year);
                        localCalendar.set(Calendar.MONTH, monthOfYear);
                        tvEndTime.setText(VerifyUtil.dateToStr("yyyy.MM",localCalendar.getTime()));
                        tvEndTime.setTextColor(ContextCompat.getColor(EduExpEditActivity.this,R.color.font_big_black));
                    }
                }, localCalendar.get(Calendar.YEAR), localCalendar.get(Calendar.MONTH), localCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        btnOver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are checked top to bottom; the first empty one shows its own toast and
                // nothing is saved or sent.
                if(etName.length()==0){
                    ToastUtils.show(EduExpEditActivity.this,"请输入学校名称");
                }else if(tvStage.length()==0){
                    ToastUtils.show(EduExpEditActivity.this,"请输入学历");
                }else if(etMajor.length()==0){
                    ToastUtils.show(EduExpEditActivity.this,"请输入专业名称");
                }else if(tvStartTime.length()==0){
                    ToastUtils.show(EduExpEditActivity.this,"请输入入校时间");
                }else if(tvEndTime.length()==0){
                    ToastUtils.show(EduExpEditActivity.this,"请输入毕业时间");
                }else{
                    if(is_edu_null){// 第一次创建经历
                        Education education= new Education();
                        // The first entry always gets id 1, which later add-mode ids count up
                        // from.
                        education.setEdu_id(1);
                        education.setSchool(etName.getText().toString().trim());
                        education.setStage(tvStage.getText().toString().trim());
                        education.setMajor(etMajor.getText().toString().trim());
                        education.setStart_time(tvStartTime.getText().toString().trim());
                        education.setEnd_time(tvEndTime.getText().toString().trim());
                        // Appended to the list that came from the intent, which is sent back
                        // unchanged apart from this entry.
                        list_edu.add(education);

                        Intent data= new Intent();
                        data.putParcelableArrayListExtra("intent_edus", (ArrayList<? extends Parcelable>) list_edu);
                        // When the first record is created, it goes back to the caller with result
                        // code 32 and no server call. Saves that pass through dhUpdateRid return
                        // 42 instead.
                        setResult(32,data);
                        MyActivityManager.getInstance().popOneActivity(EduExpEditActivity.this);
                    }else{
                        if(is_edu_add){// 添加经历
                            // A tap after a failed save replaces the entry the earlier tap added.
                            list_edu.remove(edu_added);
                            ListSort<Education> listSort= new ListSort<>();
                            // Sorted by getEdu_id so the id of the last element can serve as the
                            // base for the new one.
                            listSort.Sort(list_edu,"getEdu_id","asc");

                            Education education= new Education();
                            // The new id is the last element's edu_id plus one; with ids 1, 2, 5
                            // in that order the new entry gets 6.
                            education.setEdu_id(list_edu.get(list_edu.size()-1).getEdu_id()+1);
                            education.setSchool(etName.getText().toString().trim());
                            education.setStage(tvStage.getText().toString().trim());
                            education.setMajor(etMajor.getText().toString().trim());
                            education.setStart_time(tvStartTime.getText().toString().trim());
                            education.setEnd_time(tvEndTime.getText().toString().trim());
                            list_edu.add(education);
                            // Kept so a retry after a failed save first removes this entry instead
                            // of adding a second copy.
                            edu_added=education;
                        }else{// 编辑经历
                            // Every list entry whose edu_id equals the edited entry's id is
                            // overwritten in place with the trimmed form values.
                            for(int i=0;i<list_edu.size();i++){
                                if(list_edu.get(i).getEdu_id()==education.getEdu_id()){
                                    list_edu.get(i).setSchool(etName.getText().toString().trim());
                                    list_edu.get(i).setStage(tvStage.getText().toString().trim());
                                    list_edu.get(i).setMajor(etMajor.getText().toString().trim());
                                    list_edu.get(i).setStart_time(tvStartTime.getText().toString().trim());
                                    list_edu.get(i).setEnd_time(tvEndTime.getText().toString().trim());
                                }
                            }
                        }
                        // Add and edit both send the whole changed list; the activity closes only
                        // in the success callback.
                        dhUpdateRid();
                    }
                }
            }
        });

        llDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least one entry must remain, so deleting the last one only shows a toast and
                // sends nothing.
                if(list_edu.size()>1) {
                    for (int i = 0; i < list_edu.size(); i++) {
                        if (list_edu.get(i).getEdu_id() == education.getEdu_id()) {
                            list_edu.remove(i);
                        }
                    }
                    // The list sent no longer holds the entry with this id.
                    dhUpdateRid();
                }else{
                    ToastUtils.show(EduExpEditActivity.this,"教育经历为必填项，至少有一条");
                }
            }
        });
    }

    // 更新rid
    private void dhUpdateRid(){
        // The resume to update is chosen by rid in the path; the user is identified by the uid and
        // auth_token headers.
        RequestParams params= HttpHelp.getRequestParams(EduExpEditActivity.this,"/v1/private/resume/update/"+rid,"post");
        params.addHeader("uid", String.valueOf(uId));
        params.addHeader("auth_token", auth_token);

        // Each entry becomes one JSON object; the entire list is always sent, not only the changed
        // entry.
        JSONArray ja= new JSONArray();
        for(int i =0;i<list_edu.size();i++){
            JSONObject jParams = new JSONObject();
            try {
                // edu_id is sent as a string, for example "6" rather than 6.
                jParams.put("edu_id", String.valueOf(list_edu.get(i).getEdu_id()));
                jParams.put("school", list_edu.get(i).getSchool());
                jParams.put("major", list_edu.get(i).getMajor());
                jParams.put("stage", list_edu.get(i).getStage());
                jParams.put("start_time", list_edu.get(i).getStart_time());
                jParams.put("end_time", list_edu.get(i).getEnd_time());
                // Sits after all the puts, so an entry whose put throws is left out of the array.
                ja.put(jParams);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONObject jb= new JSONObject();
        try {
            // The array goes in as a string, so the value is escaped text such as
            // "[{\"edu_id\":\"1\",...}]" rather than a nested array.
            jb.put("education_detail", ja.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The whole object is sent as the form field "option", which adds a second layer of JSON
        // text.
        params.addBodyParameter("option",jb.toString());
        // Shown before the request; every callback hides it, so it closes on success, error and
        // cancel alike.
        httpLocalDialog.visible();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException arg0) {
                httpLocalDialog.gone();
            }
            @Override
            public void onError(Throwable arg0, boolean arg1) {
                httpLocalDialog.gone();
            }
            @Override
            public void onFinished() {
                // xUtils calls onFinished after whichever of success, error or cancel ran, so this
                // hide covers every outcome.
                httpLocalDialog.gone();
            }
            @Override
            public void onSuccess(String arg0) {
                httpLocalDialog.gone();
                Log.e("update_rid:success",arg0);
                try {
                    JSONObject jb= new JSONObject(arg0);
                    // Any other status, or a body without a numeric "status", leaves the activity
                    // open with the list already changed.
                    if(jb.getInt("status")== 10000){
                        // Records that the resume now holds education data; the flag is set only
                        // on a confirmed save.
                        helper.setPreferenceBoolean("is_vitae_resume",true);

                        Intent data= new Intent();
                        data.putParcelableArrayListExtra("intent_edus", (ArrayList<? extends Parcelable>) list_edu);
                        // 42 tells the caller that the server stored the list. The returned list
                        // already includes the add, edit or delete.
                        setResult(42,data);
                        MyActivityManager.getInstance().popOneActivity(EduExpEditActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
