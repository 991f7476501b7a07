/*
 * Collects a phone number, asks the server to send a verification code, then passes the phone and
 * the typed code to ResetPWDActivity and closes itself. The is_click flag gates the code button.
 * It is cleared when a request starts. It is set again when the request errors or the server
 * answers with a status other than 10000. On success it stays cleared until the countdown
 * finishes. The countdown runs on message 1 of the handler: the success callback posts it once,
 * one second later, and each tick posts the next one until recLen reaches zero.
 */
package com.solnelin.internbird.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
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

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * description:忘记密码，获取验证码后进入设置新密码
 */
public class ForgetPwdActivity extends BaseActivity {
	private LinearLayout llBack;
	private TextView tvTitle;
	private EditText etAccount, etCode;
	private Button btnCode, btnNext;
	/**
	 * Seconds left before the code can be requested again. Each tick subtracts one, and it returns
	 * to 60 when it hits zero, so every new send counts down from 60 again.
	 */
	private int recLen = 60;
	/**
	 * True only when the code button may start a new request; shared by the click listener, the
	 * request callbacks and the countdown handler.
	 */
	private boolean is_click = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_forget_pwd);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initBoot() {

	}

	@Override
	public void initView() {
		llBack = (LinearLayout) findView(R.id.ll_cBack);
		tvTitle = (TextView) findView(R.id.tv_cTitle);
		etAccount = (EditText) findView(R.id.et_fpAccount);
		etCode = (EditText) findView(R.id.et_fpCode);
		btnCode = (Button) findView(R.id.btn_fpCode);
		btnNext = (Button) findView(R.id.btn_fpNext);
	}

	@Override
	public void initData() {
		tvTitle.setText("忘记密码");
	}

	@Override
	public void initEvent() {
		llBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MyActivityManager.getInstance().popOneActivity(ForgetPwdActivity.this);
			}
		});
		btnCode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String phone = etAccount.getText().toString().trim();
				// While a request or countdown is running, the tap is ignored silently, with no
				// toast.
				if (!is_click) {
					return;
				}
				if (TextUtils.isEmpty(phone)) {
					ToastUtils.show(ForgetPwdActivity.this, "请输入手机号");
				} else if (!VerifyUtil.isMobile(phone)) {
					ToastUtils.show(ForgetPwdActivity.this, "请输入正确的手机号");
				} else {
					// A second tap does nothing until the request fails or the countdown ends.
					is_click = false;
					dhSendCode(phone);
				}
			}
		});
		btnNext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The code is not checked here beyond being non-empty; it is forwarded as typed
				// under intent_code for the reset screen to use.
				String phone = etAccount.getText().toString().trim();
				String code = etCode.getText().toString().trim();
				if (TextUtils.isEmpty(phone)) {
					ToastUtils.show(ForgetPwdActivity.this, "请输入手机号");
				} else if (!VerifyUtil.isMobile(phone)) {
					ToastUtils.show(ForgetPwdActivity.this, "请输入正确的手机号");
				} else if (TextUtils.isEmpty(code)) {
					ToastUtils.show(ForgetPwdActivity.this, "请输入验证码");
				} else {
					Intent intent = new Intent(ForgetPwdActivity.this, ResetPWDActivity.class);
					intent.putExtra("intent_account", phone);
					intent.putExtra("intent_code", code);
					startActivity(intent);
					// Handing this screen to MyActivityManager after starting the reset screen
					// keeps it from waiting underneath.
					MyActivityManager.getInstance().popOneActivity(ForgetPwdActivity.this);
				}
			}
		});
	}

	/**
	 * Each message 1 is one countdown tick. For example, the first tick, one second after a
	 * successful send, makes recLen 59 and shows 59s重新发送. The sixtieth tick makes recLen 0,
	 * immediately replaces the text with 获取验证码, re-enables the button and resets recLen to 60.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				recLen--;
				btnCode.setText(recLen + "s重新发送");
				if (recLen > 0) {
					handler.sendMessageDelayed(handler.obtainMessage(1), 1000);
					// Keeps the button locked for the whole countdown, not just for the request.
					is_click = false;
				} else {
					btnCode.setText("获取验证码");
					is_click = true;
					recLen = 60;
				}
			}
			super.handleMessage(msg);
		}
	};

	private void dhSendCode(String phone) {
		JSONObject jb = new JSONObject();
		try {
			jb.put("phone", phone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The phone number travels as a JSON string in the single body field option, posted to the
		// /v1/sendCode path that HttpHelp builds.
		RequestParams params = HttpHelp.getRequestParams(ForgetPwdActivity.this, "/v1/sendCode", "post");
		params.addBodyParameter("option", jb.toString());
		x.http().post(params, new CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException cancelledException) {
			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				// No countdown starts on a network error, so the button is unlocked right away to
				// allow a retry.
				is_click = true;
				ToastUtils.show(ForgetPwdActivity.this, "木有网络");
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jb = new JSONObject(result);
					// Only status 10000 starts the countdown. Any other status shows the server's
					// desc text and unlocks the button.
					if (jb.getInt("status") == 10000) {
						ToastUtils.show(ForgetPwdActivity.this, "验证码下发成功");
						handler.sendMessageDelayed(handler.obtainMessage(1), 1000);
					} else {
						is_click = true;
						ToastUtils.show(ForgetPwdActivity.this, jb.getString("desc"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The countdown stops with the screen.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
