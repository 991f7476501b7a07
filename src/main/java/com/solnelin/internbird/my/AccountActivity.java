/*
 * Shows whether the user's phone and email are bound, using stored uid and token headers on a
 * "/v1/user/getInfo" request, with a progress dialog while the request runs. Rows open the
 * phone-binding, email-binding and password screens. The binding screens are started for a result,
 * and a result code of 31 reloads the status. Whether the email row opens its screen depends on
 * the label text that the last successful request wrote.
 */
package com.solnelin.internbird.my;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.util.HttpHelp;
import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.util.PreferenceHelper;
import com.solnelin.internbird.util.ToastUtils;
import com.solnelin.internbird.widget.ProgressHttpNewDialog;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AccountActivity extends BaseActivity {

    private LinearLayout llBack;
    private TextView tvTitle;
    private RelativeLayout rlPhone;
    private TextView tvPhoneBinding;
    private RelativeLayout rlEmail;
    private TextView tvEmailBinding;
    private RelativeLayout rlPwd;
    private PreferenceHelper helper;
    private long uId;
    private String auth_token;
    private ProgressHttpNewDialog httpNewDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_account);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initBoot() {
        helper = new PreferenceHelper(this);
        // The progress dialog is created once and shown or hidden around each info request.
        httpNewDialog = new ProgressHttpNewDialog(this);
    }

    @Override
    public void initView() {
        llBack = findView(R.id.ll_cBack);
        tvTitle = findView(R.id.tv_cTitle);
        rlPhone = findView(R.id.rl_aPhone);
        tvPhoneBinding = findView(R.id.tv_aPhoneBinding);
        rlEmail = findView(R.id.rl_aEmail);
        tvEmailBinding = findView(R.id.tv_aEmailBinding);
        rlPwd = findView(R.id.rl_aPwd);
    }

    @Override
    public void initData() {
        tvTitle.setText("我的账号");
        // Missing preferences give uid 0 and an empty token, and the request is still sent with
        // them.
        uId = helper.getPreferenceLong("uid", 0);
        auth_token = helper.getPreferenceString("auth_token","");
        // Each `initData` call, at start or after result code 31, fetches the binding status
        // again.
        dhUserGetInfo();
    }

    @Override
    public void initEvent() {
        //返回
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyActivityManager.getInstance().popOneActivity(AccountActivity.this);
            }
        });
        //绑定手机
        rlPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountActivity.this, BindingPhoneActivity.class);
                // Both binding screens use request code 1, since `onActivityResult` looks only at
                // the result code.
                startActivityForResult(intent, 1);
            }
        });
        //绑定邮箱
        rlEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check reads the label text, so before the first successful answer the row
                // follows the layout's initial text.
                if (tvEmailBinding.getText().toString().trim().equals("已绑定")) {
                    ToastUtils.show(AccountActivity.this, "邮箱已绑定不可修改");
                } else {
                    Intent intent_e = new Intent(AccountActivity.this, BindingEmailActivity.class);
                    startActivityForResult(intent_e, 1);
                }
            }
        });
        //修改密码
        rlPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_pwd = new Intent(AccountActivity.this, AlterPwdActivity.class);
                startActivity(intent_pwd);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 31 reloads. Any other code, including a cancelled screen, leaves the
        // labels as they are.
        if(resultCode == 31){
            initData();
        }
    }

    /**
     * 获取用户信息
     */
    private void dhUserGetInfo() {
        RequestParams params = HttpHelp.getRequestParams(this, "/v1/user/getInfo", "get");
        params.addHeader("uid", uId + "");
        params.addHeader("auth_token", auth_token);
        // The dialog is hidden in every callback, so it closes whether the request succeeds, fails
        // or is cancelled.
        httpNewDialog.visible();
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {
                httpNewDialog.gone();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                httpNewDialog.gone();
            }

            @Override
            public void onFinished() {
                httpNewDialog.gone();
            }

            @Override
            public void onSuccess(String result) {
                httpNewDialog.gone();
                Log.e("user_get_info:onSuccess", result);
                try {
                    JSONObject jb = new JSONObject(result);
                    int status = jb.getInt("status");
                    // Only status 10000 updates the labels; any other status leaves them
                    // unchanged.
                    if (status == 10000) {
                        JSONObject jobject = jb.getJSONObject("data");
                        JSONObject jb2 = jobject.getJSONObject("user");
                        boolean phone_validated = jb2.getBoolean("phone_validated");
                        boolean email_validated = jb2.getBoolean("email_validated");
                        if (phone_validated) {
                            tvPhoneBinding.setText("已绑定");
                        } else {
                            tvPhoneBinding.setText("未绑定");
                        }
                        if (email_validated) {
                            tvEmailBinding.setText("已绑定");
                            // Once the email is bound, its label's compound drawables are cleared.
                            // The unbound branch does not restore them.
                            tvEmailBinding.setCompoundDrawables(null, null, null, null);
                        } else {
                            tvEmailBinding.setText("未绑定");
                        }
                    }
                } catch (JSONException e1) {
                    // A malformed answer is only logged, and the labels keep their earlier text.
                    e1.printStackTrace();
                }
            }
        });
    }
}
