/*
 * Runs a phone-number sign-up screen with an alternative third-party sign-in. The click handlers
 * check the form fields, and a valid form posts to /v1/sendCode or /v1/register. A successful
 * registration then posts the same phone and password to /v1/login, which saves uid, auth_token
 * and login flags through PreferenceHelper, sends a login broadcast and finishes every activity.
 * The social icons start OAuth through UMShareAPI; its listener keeps the token and id in fields
 * that dhOauthLogin then posts. The code-send button is gated by is_click and a one-second Handler
 * countdown that shares recLen with it.
 */
package com.solnelin.internbird.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.solnelin.internbird.R;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.util.HttpHelp;
import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.util.PreferenceHelper;
import com.solnelin.internbird.util.ToastUtils;
import com.solnelin.internbird.util.VerifyUtil;
import com.solnelin.internbird.widget.ProgressHttpLocalDialog;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RegisterActivity extends BaseActivity {
	private ImageView ivBack;
	private EditText etPhone, etCode, etPwd;
	private Button btnCodeSend, btnRegister;
	private TextView tvHide, tvProtocol;
	private PreferenceHelper helper;
	private ProgressHttpLocalDialog httpLocalDialog;
	/**
	 * Seconds left on the code-send countdown. handleMessage decrements it before showing it, so
	 * the first label after a send reads 59s, and it goes back to 60 once it reaches 0.
	 */
	private int recLen = 60;
	/**
	 * Gate for the code-send button: true lets a tap validate and send. It is cleared on send and
	 * set again after a network error, a non-success status, or the end of the countdown.
	 */
	private boolean is_click = true;
	/**
	 * Read from the launching intent; when true, leaving through the back icon or the Back key
	 * sets result code 4 for the caller.
	 */
	private boolean is_scheme;

	private UMShareAPI mShareAPI;
	private ImageView ivQQ, ivSina, ivWeiXin;
	/**
	 * login_type is set by the platform icon clicks and the other three by the OAuth listener;
	 * dhOauthLogin reads them, sending uid only for weibo and openid otherwise.
	 */
	private String login_type, access_token, openid, uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_register);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initBoot() {
		helper = new PreferenceHelper(this);
		httpLocalDialog = new ProgressHttpLocalDialog(this);
		mShareAPI = UMShareAPI.get(this);
	}

	@Override
	public void initView() {
		ivBack = (ImageView) findView(R.id.iv_back);
		etPhone = (EditText) findView(R.id.et_rPhone);
		etCode = (EditText) findView(R.id.et_rCode);
		btnCodeSend = (Button) findView(R.id.btn_rCode);
		etPwd = (EditText) findView(R.id.et_rPwd);
		btnRegister = (Button) findView(R.id.btn_rRegister);
		tvHide = (TextView) findView(R.id.tv_rHide);
		tvProtocol = (TextView) findView(R.id.tv_rProtocol);
		ivQQ = (ImageView) findView(R.id.iv_qq);
		ivSina = (ImageView) findView(R.id.iv_sina);
		ivWeiXin = (ImageView) findView(R.id.iv_weixin);
	}

	@Override
	public void initData() {
		// Defaults to false when the launching intent has no is_scheme extra.
		is_scheme = getIntent().getBooleanExtra("is_scheme", false);
	}

	@Override
	public void initEvent() {
		ivBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Result code 4 is set only in the is_scheme case, before this activity is popped.
				if (is_scheme) {
					setResult(4);
				}
				MyActivityManager.getInstance().popOneActivity(RegisterActivity.this);
			}
		});
		btnCodeSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (is_click) {
					String phone = etPhone.getText().toString().trim();
					String pwd = etPwd.getText().toString().trim();
					if (TextUtils.isEmpty(phone)) {
						ToastUtils.show(RegisterActivity.this, "请输入手机号");
					} else if (!VerifyUtil.isMobile(phone)) {
						ToastUtils.show(RegisterActivity.this, "请输入正确的手机号");
					} else if (TextUtils.isEmpty(pwd)) {
						ToastUtils.show(RegisterActivity.this, "请输入密码");
					} else if (pwd.length() < 6 || pwd.length() > 22) {
						ToastUtils.show(RegisterActivity.this, "请输入6-22位密码");
					} else {
						if (!VerifyUtil.isPWD(pwd)) {
							ToastUtils.show(RegisterActivity.this, "密码长度为6-22位，且只能包含字母、数字、下划线");
						} else {
							// A second tap does nothing until the request fails or the countdown ends.
							is_click = false;
							dhSendCode(phone);
						}
					}
				}
			}
		});
		btnRegister.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same phone and password checks as the send-code button run again here, and
				// then the code must be non-empty before dhRegister is called.
				final String phone = etPhone.getText().toString().trim();
				String code = etCode.getText().toString().trim();
				final String pwd = etPwd.getText().toString().trim();
				if (TextUtils.isEmpty(phone)) {
					ToastUtils.show(RegisterActivity.this, "请输入手机号");
				} else if (!VerifyUtil.isMobile(phone)) {
					ToastUtils.show(RegisterActivity.this, "请输入正确的手机号");
				} else if (TextUtils.isEmpty(pwd)) {
					ToastUtils.show(RegisterActivity.this, "请输入密码");
				} else if (pwd.length() < 6 || pwd.length() > 22) {
					ToastUtils.show(RegisterActivity.this, "请输入6-22位密码");
				} else {
					if (!VerifyUtil.isPWD(pwd)) {
						ToastUtils.show(RegisterActivity.this, "密码长度为6-22位，且只能包含字母、数字、下划线");
					} else if (TextUtils.isEmpty(code)) {
						ToastUtils.show(RegisterActivity.this, "请输入验证码");
					} else {
						dhRegister(phone, code, pwd);
					}
				}
			}
		});
		tvHide.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both text links open LocalActivity and differ only in the is_hide extra: true
				// here, false for the protocol link.
				Intent intent = new Intent(RegisterActivity.this, LocalActivity.class);
				intent.putExtra("is_hide", true);
				startActivity(intent);
			}
		});
		tvProtocol.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterActivity.this, LocalActivity.class);
				intent.putExtra("is_hide", false);
				startActivity(intent);
			}
		});
		ivQQ.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// login_type is set before doOauthVerify because the shared umAuthListener and
				// dhOauthLogin both branch on it. If the platform app is not installed, no OAuth
				// starts and only a toast is shown.
				if (mShareAPI.isInstall(RegisterActivity.this, SHARE_MEDIA.QQ)) {
					login_type = "qq";
					mShareAPI.doOauthVerify(RegisterActivity.this, SHARE_MEDIA.QQ, umAuthListener);
				} else {
					ToastUtils.show(RegisterActivity.this, "您还未安装QQ");
				}
			}
		});
		ivSina.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mShareAPI.isInstall(RegisterActivity.this, SHARE_MEDIA.SINA)) {
					login_type = "weibo";
					mShareAPI.doOauthVerify(RegisterActivity.this, SHARE_MEDIA.SINA, umAuthListener);
				} else {
					ToastUtils.show(RegisterActivity.this, "您还未安装新浪微博");
				}
			}
		});
		ivWeiXin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mShareAPI.isInstall(RegisterActivity.this, SHARE_MEDIA.WEIXIN)) {
					login_type = "wechat";
					mShareAPI.doOauthVerify(RegisterActivity.this, SHARE_MEDIA.WEIXIN, umAuthListener);
				} else {
					ToastUtils.show(RegisterActivity.this, "您还未安装微信");
				}
			}
		});
	}

	/**
	 * One listener serves all three platforms. On completion it stores the token and either uid
	 * (weibo) or openid (qq, wechat) in fields, and dhOauthLogin posts them. Errors and
	 * cancellations only show a toast.
	 */
	private UMAuthListener umAuthListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			access_token = data.get("access_token");
			if (login_type.equals("weibo")) {
				uid = data.get("uid");
			} else {
				openid = data.get("openid");
			}
			dhOauthLogin();
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			Toast.makeText(getApplicationContext(), "Authorize fail", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			Toast.makeText(getApplicationContext(), "Authorize cancel", Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to UMShareAPI so the OAuth flow started by doOauthVerify can deliver
		// its outcome to umAuthListener.
		mShareAPI.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// The countdown stops with the screen.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the back icon: it sets result 4 when is_scheme is true and pops this activity,
		// then still passes the key on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (is_scheme) {
				setResult(4);
			}
			MyActivityManager.getInstance().popOneActivity(RegisterActivity.this);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Parameters travel as one JSON string in the option body field, as in the other requests
	 * here. The progress dialog is shown before posting and hidden in onSuccess, onError and
	 * onCancelled; onFinished leaves it alone.
	 */
	private void dhRegister(final String phone, String code, final String pwd) {
		JSONObject jb = new JSONObject();
		try {
			jb.put("phone", phone);
			jb.put("code", code);
			jb.put("password", pwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final RequestParams params = HttpHelp.getRequestParams(RegisterActivity.this, "/v1/register", "post");
		params.addBodyParameter("option", jb.toString());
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
			}

			@Override
			public void onSuccess(String result) {
				httpLocalDialog.gone();
				Log.e("register:onSuccess", result);
				try {
					JSONObject jb = new JSONObject(result);
					// Status 10000 is the success value every request here checks; any other
					// status shows the server's desc text.
					if (jb.getInt("status") == 10000) {
						ToastUtils.show(RegisterActivity.this, "注册成功");
						// Success leads straight into dhLogin with the same phone and password, so
						// the user is signed in without typing them again.
						dhLogin(phone, pwd);
					} else {
						ToastUtils.show(RegisterActivity.this, jb.getString("desc"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Countdown driver. Each what==1 message decrements recLen, updates the button label and,
	 * while recLen is above 0, posts itself again one second later. Starting from 60 it runs 60
	 * ticks showing 59s down to 1s; on the tick that reaches 0 the label is reset and is_click
	 * reopens.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				recLen--;
				btnCodeSend.setText(recLen + "s重新发送");
				if (recLen > 0) {
					Message message = handler.obtainMessage(1);
					handler.sendMessageDelayed(message, 1000);
					is_click = false;
				} else {
					btnCodeSend.setText("获取验证码");
					is_click = true;
					// restart the countdown from the full length next time
					recLen = 60;
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Only the phone is sent; the password checked before this call is not part of this request.
	 */
	private void dhSendCode(String phone) {
		JSONObject jb = new JSONObject();
		try {
			jb.put("phone", phone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final RequestParams params = HttpHelp.getRequestParams(RegisterActivity.this, "/v1/sendCode", "post");
		params.addBodyParameter("option", jb.toString());
		x.http().post(params, new CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException cancelledException) {
			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				// A network error reopens the button so the user can try again; no countdown
				// starts.
				is_click = true;
				ToastUtils.show(RegisterActivity.this, "木有网络");
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				Log.e("sendCode:onSuccess", result);
				try {
					JSONObject jb = new JSONObject(result);
					if (jb.getInt("status") == 10000) {
						ToastUtils.show(RegisterActivity.this, "验证码下发成功");
						// The countdown starts only after the server accepts the send, and its
						// first tick arrives one second later.
						Message message = handler.obtainMessage(1);
						handler.sendMessageDelayed(message, 1000);
					} else {
						is_click = true;
						ToastUtils.show(RegisterActivity.this, jb.getString("desc"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Logs in with the registration phone as user. On success it saves uid, auth_token, the
	 * is_login flag and user_name, sends a broadcast to other screens, and finishAllActivity
	 * closes the whole stack.
	 */
	private void dhLogin(final String account, final String pwd) {
		JSONObject jb = new JSONObject();
		try {
			jb.put("user", account);
			jb.put("password", pwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final RequestParams params = HttpHelp.getRequestParams(RegisterActivity.this, "/v1/login", "post");
		params.addBodyParameter("option", jb.toString());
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
				httpLocalDialog.gone();
				try {
					JSONObject jb = new JSONObject(result);
					if (jb.getInt("status") == 10000) {
						JSONObject jObject = jb.getJSONObject("data");
						// uid is read as a long and stored with setPreferenceLong. A missing uid
						// or auth_token throws JSONException before anything is saved.
						long uid = jObject.getLong("uid");
						String auth_token = jObject.getString("auth_token");
						helper.setPreferenceLong("uid", uid);
						helper.setPreferenceString("auth_token", auth_token);
						helper.setPreferenceBoolean("is_login", true);
						helper.setPreferenceString("user_name", account);
						// 通知其他页面更新账户状态
						Intent intent = new Intent("com.tutou.internbird.activity.LOGIN_ACTION");
						sendBroadcast(intent);
						MyActivityManager.getInstance().finishAllActivity();
					} else {
						ToastUtils.show(RegisterActivity.this, jb.getString("desc"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 第三方登录
	 */
	private void dhOauthLogin() {
		JSONObject jb = new JSONObject();
		try {
			jb.put("access_token", access_token);
			if (login_type.equals("weibo")) {
				jb.put("uid", uid);
			} else {
				jb.put("openid", openid);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The endpoint path embeds login_type; for example, qq gives /v1/oauth/qq/login.
		final RequestParams params = HttpHelp.getRequestParams(RegisterActivity.this, "/v1/oauth/" + login_type + "/login", "post");
		params.addBodyParameter("option", jb.toString());
		x.http().post(params, new CommonCallback<String>() {

			@Override
			public void onSuccess(String s) {
				try {
					JSONObject jb = new JSONObject(s);
					if (jb.getInt("status") == 10000) {
						JSONObject jb_data = jb.getJSONObject("data");
						// For new_account 0 the response carries uid and auth_token, which are
						// saved as in dhLogin. Any other value opens OauthBindActivity with the
						// server's token, avatar and nick_name together with login_type.
						int new_account = jb_data.getInt("new_account");
						if (new_account == 0) {
							long uid = jb_data.getLong("uid");
							String auth_token = jb_data.getString("auth_token");
							// Unlike dhLogin, this path also binds the uid as a push alias and
							// does not store user_name.
							PushManager.getInstance().bindAlias(getApplicationContext(), uid + "");// 个推绑定别名
							helper.setPreferenceLong("uid", uid);
							helper.setPreferenceString("auth_token", auth_token);
							helper.setPreferenceBoolean("is_login", true);
							// 通知其他页面更新账户状态
							Intent intent = new Intent("com.tutou.internbird.activity.LOGIN_ACTION");
							sendBroadcast(intent);

							// Result 4 is set here whatever is_scheme holds, before the whole
							// activity stack is finished.
							setResult(4);
							MyActivityManager.getInstance().finishAllActivity();
						} else {
							String avatar = jb_data.getString("avatar");
							String nick_name = jb_data.getString("nick_name");
							String token = jb_data.getString("token");
							Intent intent = new Intent(RegisterActivity.this, OauthBindActivity.class);
							intent.putExtra("login_type", login_type);
							intent.putExtra("token", token);
							intent.putExtra("avatar", avatar);
							intent.putExtra("nick_name", nick_name);
							startActivity(intent);
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable throwable, boolean b) {
			}

			@Override
			public void onCancelled(CancelledException e) {
			}

			@Override
			public void onFinished() {
			}
		});
	}
}
