/*
 * Lets a user set a new password after an earlier step has passed an account and a code through
 * the launching Intent. initData reads those two extras. The finish button runs a chain of local
 * checks on the two fields, and only input that passes every check reaches dhReset. dhReset posts
 * the account, code and password to the reset endpoint. A progress dialog created in initBoot is
 * shown while the request runs; a success status closes this screen through the activity manager,
 * and any other status shows the server's message.
 */
package com.solnelin.internbird.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.util.HttpHelp;
import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.util.ToastUtils;
import com.solnelin.internbird.util.VerifyUtil;
import com.solnelin.internbird.widget.ProgressHttpLocalDialog;
import com.umeng.socialize.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * description:设置新密码
 */
public class ResetPWDActivity extends BaseActivity {
    private TextView tvTitle;
    private LinearLayout llBack;
    private EditText etSetting,etConfirm;
    private Button btnOver;
    private ProgressHttpLocalDialog httpLocalDialog;

    //Intent传输数据
    private String account;
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_reset_pwd);
        super.onCreate(savedInstanceState);
    }
    @Override
    public void initBoot() {
        httpLocalDialog = new ProgressHttpLocalDialog(this);
    }

    @Override
    public void initView() {
        llBack = (LinearLayout) findView(R.id.ll_cBack);
        tvTitle = (TextView) findView(R.id.tv_cTitle);
        etSetting = (EditText) findView(R.id.et_rpSetting);
        etConfirm= (EditText) findView(R.id.et_rpConfirm);
        btnOver = (Button) findView(R.id.btn_rpOver);
    }

    @Override
    public void initData() {
        tvTitle.setText("重置密码");
        // Either field stays null if the launching Intent lacks that extra.
        account = getIntent().getStringExtra("intent_account");
        code = getIntent().getStringExtra("intent_code");
    }

    @Override
    public void initEvent() {
        //返回事件
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyActivityManager.getInstance().popOneActivity(ResetPWDActivity.this);
            }
        });

        //完成事件
        btnOver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed first, so outer spaces never count toward the length: "
                // abc123 " becomes "abc123", six characters, and passes the length check.
                String settingPwd = etSetting.getText().toString().trim();
                String confirmPwd = etConfirm.getText().toString().trim();
                // The checks run in order and only the first failing one is reported; the
                // confirmation field is looked at only after the first password is fully valid.
                if (TextUtils.isEmpty(settingPwd)) {
                    ToastUtils.show(ResetPWDActivity.this, "请输入密码");
                } else if (settingPwd.length() < 6 || settingPwd.length() > 22) {
                    ToastUtils.show(ResetPWDActivity.this, "请输入6-22位密码");
                } else if (!VerifyUtil.isPWD(settingPwd)) {
                    ToastUtils.show(ResetPWDActivity.this, "密码长度为6-22位，且只能包含字母、数字、下划线");
                } else if (TextUtils.isEmpty(confirmPwd)) {
                    ToastUtils.show(ResetPWDActivity.this, "请再次输入密码");
                } else if (!settingPwd.equals(confirmPwd)) {
                    ToastUtils.show(ResetPWDActivity.this, "两次输入的密码不一致");
                } else {
                    dhReset(settingPwd);
                }
            }
        });
    }

    /**
     * description:设置新密码
     * @param pwd:密码
     */
    private void dhReset(String pwd){
        JSONObject jb = new JSONObject();
        try {
            // With org.json, putting a null value adds no key, so a missing extra means that field
            // is simply absent from the request body.
            jb.put("account_name",account);
            jb.put("code",code);
            jb.put("password",pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams params = HttpHelp.getRequestParams(this, "/v1/pwd/reset", "post");
        // The whole JSON object travels as one string in the "option" body parameter, not as
        // separate form fields.
        params.addBodyParameter("option",jb.toString());
        // The dialog is shown here and hidden again in both onSuccess and onError.
        httpLocalDialog.visible();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("success:pwd_reset", result);
                httpLocalDialog.gone();
                try {
                    JSONObject jb = new JSONObject(result);
                    // 10000 is the only status treated as success. A reply without a status or
                    // desc field raises JSONException, which is only printed, so the user then
                    // sees no message.
                    if (jb.getInt("status") == 10000) {
                        ToastUtils.show(ResetPWDActivity.this,"密码重置成功，请重新登录");
                        // The screen is left only once the reset is accepted; on any other status
                        // it stays open so the user can correct input and retry.
                        MyActivityManager.getInstance().popOneActivity(ResetPWDActivity.this);
                    }else {
                        ToastUtils.show(ResetPWDActivity.this,jb.getString("desc"));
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
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
