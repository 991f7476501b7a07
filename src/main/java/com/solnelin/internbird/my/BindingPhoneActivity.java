/*
 * Binds a new phone number to the logged-in user in two steps: a verification code is requested
 * for the entered number, then the number and code are posted together with the stored user id and
 * token. initData reads uid and auth_token from preferences, and dhUpdatePhone sends them as
 * request headers. The send-code button is gated by is_click, which the dhSendCode callback and
 * the Handler countdown both set. A successful send starts a one-second tick chain that counts
 * recLen down from 60 and reopens the button at zero. A successful update returns result code 31
 * and closes the screen through MyActivityManager.
 */
package com.solnelin.internbird.my;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class BindingPhoneActivity extends BaseActivity {
    private LinearLayout llBack;//返回
    private PreferenceHelper helper;
    private TextView tvTitle;//标题
    private EditText etPhone;//手机号输入框
    private EditText etCode;//验证码输入框
    private Button btnSendCode;//发送验证码
    private Button btnConfirm;//确定

    private long uid;//用户id
    private String auth_token;//用户口令码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_binding_phone);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initBoot() {
        helper = new PreferenceHelper(this);
    }

    @Override
    public void initView() {
        llBack = (LinearLayout) findView(R.id.ll_cBack);
        tvTitle = (TextView) findView(R.id.tv_cTitle);
        etPhone = (EditText) findView(R.id.et_bpPhone);
        etCode = (EditText) findView(R.id.et_bpCode);
        btnSendCode = (Button) findView(R.id.btn_bpSendCode);
        btnConfirm = (Button) findView(R.id.btn_bpConfirm);
    }

    @Override
    public void initData() {
        tvTitle.setText("绑定手机");
        // When nothing is stored, the defaults 0 and an empty token are kept and sent as-is in the
        // update headers.
        uid = helper.getPreferenceLong("uid", 0);//用户id
        auth_token = helper.getPreferenceString("auth_token", "");//用户口令码
    }

    @Override
    public void initEvent() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyActivityManager.getInstance().popOneActivity(BindingPhoneActivity.this);
            }
        });
        btnSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // is_click is cleared when a code is requested, so taps are ignored while the
                // request and the countdown run, and accepted again once it fails or resets.
                if (is_click) {
                    // Trimming keeps stray spaces from failing the mobile-number check.
                    String phone = etPhone.getText().toString().trim();
                    if (TextUtils.isEmpty(phone)) {
                        ToastUtils.show(BindingPhoneActivity.this, "请输入手机号");
                    } else if (!VerifyUtil.isMobile(phone)) {
                        ToastUtils.show(BindingPhoneActivity.this, "请输入正确的手机号");
                    } else {
                        //发送验证码
                        is_click = false;
                        dhSendCode(phone);
                    }
                }
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is checked again here because it can be edited after a code was sent;
                // the code itself is only checked for being non-empty.
                String phone = etPhone.getText().toString().trim();
                String code = etCode.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.show(BindingPhoneActivity.this, "请输入手机号");
                } else if (!VerifyUtil.isMobile(phone)) {
                    ToastUtils.show(BindingPhoneActivity.this, "请输入正确的手机号");
                } else if (TextUtils.isEmpty(code)) {
                    ToastUtils.show(BindingPhoneActivity.this, "请输入验证码");
                } else {
                    //修改手机号
                    dhUpdatePhone(phone, code);
                }
            }
        });
    }


    /**
     * Seconds left in the resend countdown; it is restored to 60 when a countdown ends, so the
     * next one starts from full.
     */
    private int recLen = 60;
    /**
     * Shared by the send-code click handler, the request callbacks and the countdown Handler, all
     * of which run on the main thread.
     */
    private boolean is_click = true;
    //验证码倒计时
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        // Each what=1 message is one tick. For example, the first tick after a successful send
        // turns 60 into 59 and shows "59s重新发送". The tick that reaches 0 briefly sets "0s重新发送",
        // then replaces it with "获取验证码" and reopens the button, about 60 seconds after the send.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    recLen--;
                    btnSendCode.setText(recLen + "s重新发送");
                    if (recLen > 0) {
                        // Re-posting from inside the handler keeps the chain going one second at a
                        // time until recLen reaches 0.
                        Message message = handler.obtainMessage(1);
                        handler.sendMessageDelayed(message, 1000);
                        is_click = false;
                    } else {
                        btnSendCode.setText("获取验证码");
                        is_click = true;
                        recLen = 60;
                    }
                    break;
            }
            super.handleMessage(msg);
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A countdown still running stops here, so no tick reaches the closed screen.
        handler.removeCallbacksAndMessages(null);
    }

    //获取验证码
    private void dhSendCode(String phone) {
        // The phone is wrapped in JSON and sent as the single form field "option".
        JSONObject jb = new JSONObject();
        try {
            jb.put("phone", phone);//用户手机号
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = HttpHelp.getRequestParams(this, "/v1/sendCode", "post");
        params.addBodyParameter("option", jb.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("sendCode:onSuccess", result);
                try {
                    JSONObject jb = new JSONObject(result);
                    // Only status 10000 starts the countdown. The first tick comes one second
                    // later, so the button text stays unchanged for that first second.
                    if (jb.getInt("status") == 10000) {
                        ToastUtils.show(BindingPhoneActivity.this, "验证码下发成功");
                        Message message = handler.obtainMessage(1);
                        handler.sendMessageDelayed(message, 1000);
                    } else {
                        // Any other status reopens the button at once and shows the server's desc
                        // text.
                        is_click = true;
                        ToastUtils.show(BindingPhoneActivity.this, jb.getString("desc"));
                    }
                } catch (JSONException e) {
                    is_click = true;
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request reopens the button so the user can try again, but no message is
                // shown.
                is_click = true;
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //修改手机号
    private void dhUpdatePhone(String phone, String code) {
        JSONObject jParams = new JSONObject();
        try {
            jParams.put("phone", phone);//用户手机号
            jParams.put("code", code);//验证码
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = HttpHelp.getRequestParams(this, "/v1/user/updatePhone", "post");
        // The numeric uid is turned into a string by concatenation so that it can be sent as a
        // header value.
        params.addHeader("uid", uid + "");
        params.addHeader("auth_token", auth_token);
        params.addBodyParameter("option", jParams.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("updatePhone:onSuccess", result);
                try {
                    JSONObject jb = new JSONObject(result);
                    if (jb.getInt("status") == 10000) {
                        ToastUtils.show(BindingPhoneActivity.this, "手机号绑定成功");
                        // Result code 31 is set before the screen is popped, so the caller
                        // receives it when this activity finishes.
                        setResult(31);
                        MyActivityManager.getInstance().popOneActivity(BindingPhoneActivity.this);
                    } else {
                        ToastUtils.show(BindingPhoneActivity.this, jb.getString("desc"));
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

            }
        });
    }


}
