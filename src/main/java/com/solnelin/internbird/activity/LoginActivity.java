/*
 * Validates a phone number and password on the device, then posts them to /v1/login. A progress
 * dialog covers the request. On status 10000 it stores uid, auth_token, is_login and the account
 * in PreferenceHelper, broadcasts a login action, sets result code 4 and closes. The register and
 * forgot-password links start those screens on top without closing this one.
 */
package com.solnelin.internbird.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.solnelin.internbird.util.PreferenceHelper;
import com.solnelin.internbird.util.ToastUtils;
import com.solnelin.internbird.util.VerifyUtil;
import com.solnelin.internbird.widget.ProgressHttpLocalDialog;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * description:账号密码登录，成功后 setResult(4) 并关闭
 */
public class LoginActivity extends BaseActivity {
	private LinearLayout llBack;
	private TextView tvTitle, tvForgetPwd, tvRegister;
	private EditText etAccount, etPwd;
	private Button btnLogin;
	/**
	 * Stores the session values after a successful login; it is created in initBoot and must exist
	 * before dhLogin's callback runs.
	 */
	private PreferenceHelper helper;
	private ProgressHttpLocalDialog httpLocalDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);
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
		etAccount = (EditText) findView(R.id.et_lAccount);
		etPwd = (EditText) findView(R.id.et_lPwd);
		btnLogin = (Button) findView(R.id.btn_lLogin);
		tvForgetPwd = (TextView) findView(R.id.tv_lForgetPwd);
		tvRegister = (TextView) findView(R.id.tv_lRegister);
	}

	@Override
	public void initData() {
		tvTitle.setText("登录");
	}

	@Override
	public void initEvent() {
		llBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MyActivityManager.getInstance().popOneActivity(LoginActivity.this);
			}
		});
		btnLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String account = etAccount.getText().toString().trim();
				String pwd = etPwd.getText().toString().trim();
				if (TextUtils.isEmpty(account)) {
					ToastUtils.show(LoginActivity.this, "请输入手机号");
				} else if (!VerifyUtil.isMobile(account)) {
					ToastUtils.show(LoginActivity.this, "请输入正确的手机号");
				} else if (TextUtils.isEmpty(pwd)) {
					ToastUtils.show(LoginActivity.this, "请输入密码");
				} else if (pwd.length() < 6 || pwd.length() > 22) {
					ToastUtils.show(LoginActivity.this, "请输入6-22位密码");
				} else if (!VerifyUtil.isPWD(pwd)) {
					ToastUtils.show(LoginActivity.this, "密码长度为6-22位，且只能包含字母、数字、下划线");
				} else {
					// Both values are trimmed, so spaces typed at either end of the password are
					// not sent.
					dhLogin(account, pwd);
				}
			}
		});
		tvRegister.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
			}
		});
		tvForgetPwd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, ForgetPwdActivity.class));
			}
		});
	}

	private void dhLogin(final String account, final String pwd) {
		JSONObject jb = new JSONObject();
		try {
			jb.put("user", account);
			jb.put("password", pwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = HttpHelp.getRequestParams(LoginActivity.this, "/v1/login", "post");
		params.addBodyParameter("option", jb.toString());
		// The dialog is shown before the post. It is hidden in onError and onCancelled, and again
		// in onFinished, which xUtils calls after each outcome.
		httpLocalDialog.visible();
		x.http().post(params, new CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException cancelledException) {
				httpLocalDialog.gone();
			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				httpLocalDialog.gone();
			}

			@Override
			public void onFinished() {
				httpLocalDialog.gone();
			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jb = new JSONObject(result);
					if (jb.getInt("status") == 10000) {
						JSONObject jObject = jb.getJSONObject("data");
						// The session values are written before the broadcast and setResult, so
						// anything reacting to either can already read them.
						helper.setPreferenceLong("uid", jObject.getLong("uid"));
						helper.setPreferenceString("auth_token", jObject.getString("auth_token"));
						helper.setPreferenceBoolean("is_login", true);
						// user_name is the phone number the user typed, not a value from the
						// response.
						helper.setPreferenceString("user_name", account);
						// 通知其他页面更新账户状态
						sendBroadcast(new Intent("com.tutou.internbird.activity.LOGIN_ACTION"));
						// Result code 4 reaches only a caller that used startActivityForResult; a
						// plain startActivity caller ignores it.
						setResult(4);
						MyActivityManager.getInstance().popOneActivity(LoginActivity.this);
					} else {
						ToastUtils.show(LoginActivity.this, jb.getString("desc"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
