/*
 * Lets the user edit basic resume details (name, sex, birthday, native place, phone, email),
 * prefilled from a BasicInfo passed as the intent extra "intent_basic_info". initData fills the
 * views and starts the province download that the place picker depends on. Sex, birthday and place
 * are picked through a popup, a date dialog and a place popup and are held as view text, with sex
 * also kept as an index in male. On submit the fields are checked in a fixed order and copied into
 * info. When the stored rid is 0, info is returned at once with result code 31; otherwise it is
 * posted to the resume update endpoint first and returned with the same code only if the server
 * answers status 10000.
 */
package com.solnelin.internbird.my;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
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
import com.solnelin.internbird.bean.BasicInfo;
import com.solnelin.internbird.bean.City;
import com.solnelin.internbird.bean.Province;
import com.solnelin.internbird.util.HttpHelp;
import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.util.PreferenceHelper;
import com.solnelin.internbird.util.ToastUtils;
import com.solnelin.internbird.util.VerifyUtil;
import com.solnelin.internbird.widget.PopWindowBottom;
import com.solnelin.internbird.widget.PopWindowPlace;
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
 * The type Basic edit activity.
 */
public class BasicEditActivity extends BaseActivity {

    /**
     * The Ll back.
     */
    private LinearLayout llBack;
    /**
     * The Tv title.
     */
    private TextView tvTitle;
    /**
     * The Btn over.
     */
    private Button btnOver;
    /**
     * The Et name.
     */
    private EditText etName;
    /**
     * The Rl sex.
     */
    private RelativeLayout rlSex;
    /**
     * The Tv sex.
     */
    private TextView tvSex;
    /**
     * The Rl birthday.
     */
    private RelativeLayout rlBirthday;
    /**
     * The Tv birthday.
     */
    private TextView tvBirthday;
    /**
     * The Rl place.
     */
    private RelativeLayout rlPlace;
    /**
     * The Tv place.
     */
    private TextView tvPlace;
    /**
     * The Et phone.
     */
    private EditText etPhone;
    /**
     * The Et email.
     */
    private EditText etEmail;

    /**
     * The List sex.
     */
    private List<String> list_sex;
    /**
     * The List province.
     */
    private List<Province> list_province;
    /**
     * The Info.
     */
    private BasicInfo info;
    /**
     * The Male.
     */
    private int male;

    /**
     * The U id and the resume id.
     */
    private long uId, rid;
    /**
     * The Auth token.
     */
    private String auth_token;

    /**
     * Source of uid, auth_token and rid; created in initBoot and read in initData.
     */
    private PreferenceHelper helper;
    /**
     * Progress overlay shown while dhUpdateRid's request is in flight; every callback of that
     * request hides it.
     */
    private ProgressHttpLocalDialog httpLocalDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call has to precede
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_basic_edit);
        // The layout is inflated before super.onCreate, so whatever BaseActivity's onCreate does
        // already finds the views of activity_basic_edit.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initBoot() {
        helper = new PreferenceHelper(this);
        httpLocalDialog = new ProgressHttpLocalDialog(this);
        list_province = new ArrayList<>();
        // The list order is significant: the popup position is stored directly in male, so index 0
        // and 1 must match the codes 0 and 1 that initData maps to these same two labels.
        list_sex = new ArrayList<>();
        list_sex.add("女");
        list_sex.add("男");
    }

    @Override
    public void initView() {
        llBack = (LinearLayout) findView(R.id.ll_btnBack);
        tvTitle = (TextView) findView(R.id.tv_btnTitle);
        btnOver = (Button) findView(R.id.btn_btnButton);
        etName = (EditText) findView(R.id.et_beName);
        rlSex = (RelativeLayout) findView(R.id.rl_beSex);
        tvSex = (TextView) findView(R.id.tv_beSex);
        rlBirthday = (RelativeLayout) findView(R.id.rl_beBirthday);
        tvBirthday = (TextView) findView(R.id.tv_beBirthday);
        rlPlace = (RelativeLayout) findView(R.id.rl_bePlace);
        tvPlace = (TextView) findView(R.id.tv_bePlace);
        etPhone = (EditText) findView(R.id.et_bePhone);
        etEmail = (EditText) findView(R.id.et_beEmail);
    }

    @Override
    public void initData() {
        tvTitle.setText("基本信息");
        btnOver.setText("完成");
        // uid and rid fall back to 0 when not stored; rid 0 later selects the path that returns
        // without any server call.
        uId = helper.getPreferenceLong("uid", 0);
        auth_token = helper.getPreferenceString("auth_token", "");
        rid = helper.getPreferenceLong("rid", 0);
        info = (BasicInfo) getIntent().getSerializableExtra("intent_basic_info");
        // Without an incoming BasicInfo a fresh one is created, so the submit handler can always
        // call its setters; male then stays at its default 0.
        if (info != null) {
            etName.setText(info.getName());
            // male is seeded from info so an unchanged sex is sent back as is; codes other than 0
            // or 1 leave tvSex untouched and empty.
            male = info.getMale();
            if (info.getMale() == 0) {
                tvSex.setText("女");
                tvSex.setTextColor(ContextCompat.getColor(BasicEditActivity.this, R.color
                        .font_big_black));
            } else if (info.getMale() == 1) {
                tvSex.setText("男");
                tvSex.setTextColor(ContextCompat.getColor(BasicEditActivity.this, R.color
                        .font_big_black));
            }
            // A birthday of 0 counts as unset and keeps the layout's initial text; any other value
            // is formatted by VerifyUtil.dateChangeStr.
            if (info.getBirthday() != 0) {
                tvBirthday.setText(VerifyUtil.dateChangeStr(info.getBirthday()));
                tvBirthday.setTextColor(ContextCompat.getColor(BasicEditActivity.this, R.color
                        .font_big_black));
            }
            if (!TextUtils.isEmpty(info.getAddress())) {
                tvPlace.setText(info.getAddress());
                tvPlace.setTextColor(ContextCompat.getColor(BasicEditActivity.this, R.color
                        .font_big_black));
            }
            etPhone.setText(info.getPhone());
            etEmail.setText(info.getEmail());
        } else {
            info = new BasicInfo();
        }
        // The province list is fetched on every open; until it arrives the place row ignores taps.
        dhGetCity();
    }

    @Override
    public void initEvent() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without calling setResult, so the caller receives none of the edits.
                MyActivityManager.getInstance().popOneActivity(BasicEditActivity.this);
            }
        });

        //设置性别
        rlSex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on each tap; choosing a row writes its position into male
                // and its label into tvSex.
                final PopWindowBottom pb = new PopWindowBottom(BasicEditActivity.this, list_sex);
                pb.showAtLocation(rlSex, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                pb.setPopCallback(new PopWindowSearch.PopSearchCallback() {
                    @Override
                    public void setPopPos(int pos) {
                        male = pos;
                        tvSex.setText(list_sex.get(pos));
                        tvSex.setTextColor(ContextCompat.getColor(BasicEditActivity.this, R.color
                                .font_big_black));
                        pb.dismiss();
                    }
                });
            }
        });

        //设置生日
        rlBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The calendar is seeded by parsing the current birthday text as yyyy-MM-dd, so
                // the dialog opens on the date already shown; the same calendar is then updated in
                // onDateSet.
                final Calendar localCalendar = Calendar.getInstance();
                localCalendar.setTime(VerifyUtil.strToDate("yyyy-MM-dd", tvBirthday.getText()
                        .toString()));
                DatePickerDialog dpd = new DatePickerDialog(BasicEditActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int
                            dayOfMonth) {
                        localCalendar.set(Calendar.YEAR, year);
                        // monthOfYear is zero-based, like Calendar.MONTH, so it is passed through
                        // unchanged; March arrives as 2 and is stored as 2.
                        localCalendar.set(Calendar.MONTH, monthOfYear);
                        localCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        // Written back in the same yyyy-MM-dd pattern that the next tap parses.
                        tvBirthday.setText(VerifyUtil.dateToStr("yyyy-MM-dd", localCalendar
                                .getTime()));
                        tvBirthday.setTextColor(ContextCompat.getColor
                                (BasicEditActivity.this, R.color.font_big_black));
                    }
                }, localCalendar.get(Calendar.YEAR), localCalendar.get(Calendar.MONTH),
                        localCalendar.get(Calendar.DAY_OF_MONTH));
                dpd.show();
            }
        });

        //设置籍贯
        rlPlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While list_province is empty, that is before dhGetCity succeeds or after it
                // fails, the tap does nothing.
                if (list_province.size() != 0) {
                    final PopWindowPlace place = new PopWindowPlace(BasicEditActivity.this,
                            list_province);
                    place.showAtLocation(rlPlace, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    place.setCallback(new PopWindowPlace.PlaceCallback() {
                        @Override
                        public void setProAndCity(int province, int city) {
                            // The text is the province name, a hyphen and the city name, looked up
                            // by the two indices the popup returns; for positions (2, 0) it joins
                            // the third province with its first city. Only this text is kept, not
                            // the ids.
                            tvPlace.setText(list_province.get(province).getProvince_name() + "-"
                                    + list_province.get(province).getList_city().get(city)
                                    .getCity_name());
                            tvPlace.setTextColor(ContextCompat.getColor(BasicEditActivity.this,
                                    R.color.font_big_black));
                            place.dismiss();
                        }
                    });
                }
            }
        });

        btnOver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks stop at the first failure and show a single toast; phone and email
                // are checked for emptiness first, then their trimmed text is checked for format.
                if (etName.length() == 0) {
                    ToastUtils.show(BasicEditActivity.this, "请输入姓名");
                } else if (tvSex.length() == 0) {
                    ToastUtils.show(BasicEditActivity.this, "请选择性别");
                } else if (tvBirthday.length() == 0) {
                    ToastUtils.show(BasicEditActivity.this, "请选择出生日期");
                } else if (tvPlace.length() == 0) {
                    ToastUtils.show(BasicEditActivity.this, "请选择籍贯");
                } else if (etPhone.length() == 0) {
                    ToastUtils.show(BasicEditActivity.this, "请输入电话号码");
                } else if (!VerifyUtil.isMobile(etPhone.getText().toString().trim())) {
                    ToastUtils.show(BasicEditActivity.this, "电话号码格式错误");
                } else if (etEmail.length() == 0) {
                    ToastUtils.show(BasicEditActivity.this, "请输入邮箱");
                } else if (!VerifyUtil.isEmail(etEmail.getText().toString().trim())) {
                    ToastUtils.show(BasicEditActivity.this, "邮箱格式错误");
                } else {
                    // info is updated before the branch, so both the local return and the server
                    // path hand back the same edited object.
                    info.setName(etName.getText().toString().trim());
                    info.setMale(male);
                    // The displayed birthday text is converted back to the numeric form that
                    // BasicInfo holds.
                    info.setBirthday(VerifyUtil.strToTime(tvBirthday.getText().toString()));
                    info.setAddress(tvPlace.getText().toString());
                    info.setPhone(etPhone.getText().toString().trim());
                    info.setEmail(etEmail.getText().toString().trim());

                    // With no resume id the edited info is handed straight back with result code
                    // 31 and the screen is closed.
                    if (rid == 0) {  //没有简历，带着基本信息返回
                        Intent intent = new Intent();
                        intent.putExtra("intent_basic_info", info);
                        setResult(31, intent);
                        MyActivityManager.getInstance().popOneActivity(BasicEditActivity.this);
                    } else {  //更新简历基本信息
                        // With a resume id the result is set only after the server accepts the
                        // update.
                        dhUpdateRid();
                    }
                }
            }
        });
    }

    /**
     * Posts the edited fields to the update path with the resume id appended, so rid 42 gives
     * /v1/private/resume/update/42, authenticated by the uid and auth_token headers. The values
     * are read again from the views, trimmed the same way as in the submit handler, so they match
     * what info was just given.
     */
    private void dhUpdateRid() {
        RequestParams params = HttpHelp.getRequestParams(this, "/v1/private/resume/update/" +
                rid, "post");
        params.addHeader("uid", String.valueOf(uId));
        params.addHeader("auth_token", auth_token);
        JSONObject jb = new JSONObject();
        try {
            jb.put("name", etName.getText().toString().trim());
            jb.put("male", male);
            jb.put("birthday", VerifyUtil.strToTime(tvBirthday.getText().toString()));
            jb.put("address", tvPlace.getText().toString());
            jb.put("phone", etPhone.getText().toString().trim());
            jb.put("email", etEmail.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The whole JSON object travels as a string in the single body parameter "option".
        params.addBodyParameter("option", jb.toString());
        httpLocalDialog.visible();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                httpLocalDialog.gone();
                Log.e("update_rid:success", result);
                try {
                    JSONObject jb = new JSONObject(result);
                    int status = jb.getInt("status");
                    // Only status 10000 sets result 31 and closes the screen; any other status,
                    // error or cancellation leaves the user on the form with no message.
                    if (status == 10000) {
                        Intent intent = new Intent();
                        intent.putExtra("intent_basic_info", info);
                        setResult(31, intent);

                        MyActivityManager.getInstance().popOneActivity(BasicEditActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                httpLocalDialog.gone();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                httpLocalDialog.gone();
            }

            @Override
            public void onFinished() {
                // Hiding again here covers completion paths where onSuccess did not run.
                httpLocalDialog.gone();
            }
        });
    }

    /**
     * Loads the province and city tree used by the place popup. The response's data.city array
     * holds provinces, each with an id, a name and a nested city array of ids and names; these
     * become Province objects that each carry their list of City objects.
     */
    private void dhGetCity() {
        RequestParams params = HttpHelp.getRequestParams(this, "/v1/getCity", "get");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("getCity:success", result);
                try {
                    JSONObject jObject = new JSONObject(result);
                    int status = jObject.getInt("status");
                    if (status == 10000) {

                        JSONArray ja1 = jObject.getJSONObject("data").getJSONArray("city");
                        // Clearing first keeps a repeated load from duplicating provinces.
                        if (list_province.size() != 0) {
                            list_province.clear();
                        }
                        for (int i = 0; i < ja1.length(); i++) {
                            JSONObject jb1 = ja1.getJSONObject(i);
                            Province province = new Province();
                            province.setProvince_id(jb1.getInt("province_id"));
                            province.setProvince_name(jb1.getString("province_name"));

                            JSONArray ja2 = jb1.getJSONArray("city");
                            List<City> list_city = new ArrayList<>();

                            for (int j = 0; j < ja2.length(); j++) {
                                JSONObject jb2 = ja2.getJSONObject(j);
                                City city = new City();
                                city.setCity_id(jb2.getInt("city_id"));
                                city.setCity_name(jb2.getString("city_name"));
                                list_city.add(city);
                            }
                            province.setList_city(list_city);
                            // A province is added only after all its cities parse; a malformed
                            // entry stops the loop and keeps only the provinces added before it.
                            list_province.add(province);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failures are ignored, so list_province stays empty and the place row does nothing.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
