/*
 * Lets a signed-in user submit an email address to bind. The confirm button checks that the
 * trimmed text is non-empty and then that VerifyUtil.isEmail accepts it, and only then calls
 * dhSendEmail. That method posts the address with the uid and auth_token that initData read from
 * preferences. On status 10000 it shows a toast and closes every activity through
 * MyActivityManager; for any other status it shows the server's desc.
 */
package com.solnelin.internbird.my;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.util.HttpHelp;
import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.util.PreferenceHelper;
import com.solnelin.internbird.util.ToastUtils;
import com.solnelin.internbird.util.VerifyUtil;
import com.solnelin.internbird.widget.ProgressHttpLocalDialog;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 绑定邮箱页面
 */
public class BindingEmailActivity extends BaseActivity {

    /**
     * The Ll back.
     */
    private LinearLayout llBack;
    /**
     * The Tv title.
     */
    private TextView tvTitle;
    /**
     * The Et email.
     */
    private EditText etEmail;
    /**
     * The Btn confirm.
     */
    private Button btnConfirm;

    private PreferenceHelper helper;
    private ProgressHttpLocalDialog httpLocalDialog;
    /**
     * Both values are loaded in initData and sent as headers by dhSendEmail.
     */
    private long uId;
    private String auth_token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so BaseActivity's onCreate already finds this
        // screen's views.
        setContentView(R.layout.activity_binding_email);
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
        etEmail = (EditText) findView(R.id.et_beEmail);
        btnConfirm = (Button) findView(R.id.btn_beConfirm);
    }

    @Override
    public void initData() {
        tvTitle.setText("绑定邮箱");
        uId = helper.getPreferenceLong("uid", 0);
        auth_token = helper.getPreferenceString("auth_token", "");
    }

    @Override
    public void initEvent() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyActivityManager.getInstance().popOneActivity(BindingEmailActivity.this);
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check uses trimmed text; dhSendEmail reads and trims the field again rather
                // than receiving this value.
                String email = etEmail.getText().toString().trim();
                if (TextUtils.isEmpty(email)) {
                    ToastUtils.show(BindingEmailActivity.this, "请输入邮箱");
                } else if (!VerifyUtil.isEmail(email)) {
                    ToastUtils.show(BindingEmailActivity.this, "错误的邮箱格式");
                } else {
                    dhSendEmail();
                }
            }
        });
    }

    private void dhSendEmail() {
        // The body is a JSON object with the single key address, sent as the string form parameter
        // "option".
        JSONObject jParams = new JSONObject();
        try {
            jParams.put("address", etEmail.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams params = HttpHelp.getRequestParams(this, "/v1/sendEmail", "post");
        params.addHeader("uid", String.valueOf(uId));
        params.addHeader("auth_token", auth_token);
        params.addBodyParameter("option", jParams.toString());
        // The overlay is hidden only by onSuccess and onError.
        httpLocalDialog.visible();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                httpLocalDialog.gone();
                Log.e("success:send_email", result);
                try {
                    JSONObject jb = new JSONObject(result);
                    int status = jb.getInt("status");
                    if (status == 10000) {
                        ToastUtils.show(BindingEmailActivity.this,"邮箱验证发送成功，请稍后查看");
                        // finishAllActivity closes the whole activity stack, not only this screen.
                        MyActivityManager.getInstance().finishAllActivity();
                    } else {
                        // Other statuses show the server's desc; if desc is missing the
                        // JSONException is caught and only logged, and no message appears.
                        ToastUtils.show(BindingEmailActivity.this,jb.getString("desc"));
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

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
