/*
 * Settings screen that shows account state, clears local caches, switches push notifications and
 * logs the user in or out. initData reads the login state, credentials and stored push preference.
 * It runs again when a login screen returns result code 4, so the exit button label and the
 * account click follow the new state. Logging out posts to the quit endpoint and, on status 10000,
 * unbinds the push alias, wipes the stored credentials, broadcasts a login-state action and closes
 * the screen. onResume writes fra_id 3 to preferences every time this screen comes to the front.
 */
package com.solnelin.internbird.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.igexin.sdk.PushManager;
import com.solnelin.internbird.R;
import com.solnelin.internbird.activity.LoginActivity;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.constant.Constant;
import com.solnelin.internbird.util.FileUtils;
import com.solnelin.internbird.util.HttpHelp;
import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.util.PreferenceHelper;
import com.solnelin.internbird.util.ToastUtils;
import com.solnelin.internbird.widget.ProgressHttpLocalDialog;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 设置页
 */
public class SettingActivity extends BaseActivity {

	private LinearLayout llBack;
	private TextView tvTitle;
	private TextView tvAccount;
	private TextView tvNotice;
	private RelativeLayout rlClear;
	private TextView tvCache;
	private ToggleButton tbTuiSong;
	private TextView tvAbout;
	private Button btnExit;

	/**
	 * Mirrors the TuiSong preference, which is true when push is switched off; the default false
	 * means push is on.
	 */
	private boolean is_close = false;

	private PreferenceHelper helper;
	private ProgressHttpLocalDialog httpLocalDialog;
	private String auth_token;
	private long uId;
	/**
	 * Loaded only in initData, so after a login it is refreshed only through onActivityResult.
	 */
	private boolean is_login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setting);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initBoot() {
		helper = new PreferenceHelper(this);
		httpLocalDialog = new ProgressHttpLocalDialog(this);

	}

	@Override
	public void initView() {
		llBack = findView(R.id.ll_cBack);
		tvTitle = findView(R.id.tv_cTitle);
		tvAccount = findView(R.id.tv_sAccount);
		tvNotice = findView(R.id.tv_sNotice);
		rlClear = findView(R.id.rl_sClear);
		tvCache = findView(R.id.tv_sCache);
		tbTuiSong = findView(R.id.tb_sTuiSong);
		// Checked is the default here; initData then sets the real state from the stored
		// preference.
		tbTuiSong.setChecked(true);
		tvAbout = findView(R.id.tv_sAbout);
		btnExit = findView(R.id.btn_sExit);
	}

	@Override
	public void initData() {
		tvTitle.setText("设置");

		is_login = helper.getPreferenceBoolean("is_login", false);
		uId = helper.getPreferenceLong("uid", 0);
		auth_token = helper.getPreferenceString("auth_token", "");

		is_close = helper.getPreferenceBoolean("TuiSong", false);

		if (is_login) {
			btnExit.setText("退出账号");
		} else {
			btnExit.setText("登录");
		}
		// The toggle shows the inverse of the stored flag: a stored true leaves it unchecked.
		if(is_close){
			tbTuiSong.setChecked(false);
		}else{
			tbTuiSong.setChecked(true);
		}
	}

	@Override
	public void initEvent() {

		llBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyActivityManager.getInstance().popOneActivity(
						SettingActivity.this);
			}
		});

		tvAccount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logged-in users go to account management; otherwise login is started for a
				// result so this screen can refresh its state afterwards.
				if (is_login) {
					Intent intent = new Intent(SettingActivity.this,
							AccountActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(SettingActivity.this,
							LoginActivity.class);
					startActivityForResult(intent, 4);
				}

			}
		});

		rlClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				httpLocalDialog.visible();
				// The cleanup runs on this thread's Handler after a 1000 ms delay, keeping the
				// progress dialog visible at least that long before the success toast.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						// Deletes four files from the app's private storage by name, then empties
						// the two cache directories named in Constant.
						deleteFile("file_ads.txt");
						deleteFile("file_city.txt");
						deleteFile("file_hot_word");
						deleteFile("file_job_style.txt");

						FileUtils.clearFiles(Constant.ADS_CACHE_IMAGE);
						FileUtils.clearFiles(Constant.OPEN_SCREEN);

						httpLocalDialog.gone();
						ToastUtils.show(SettingActivity.this, "缓存清除成功");
					}
				}, 1000);
			}
		});

		tbTuiSong.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isChecked already holds the new state when the click fires, so checked turns
				// push on and stores false, while unchecked turns it off and stores true.
				if (tbTuiSong.isChecked()) {
					PushManager.getInstance().turnOnPush(SettingActivity.this);
					helper.setPreferenceBoolean("TuiSong", false);
					ToastUtils.show(SettingActivity.this, "推送开启");
				} else {
					PushManager.getInstance().turnOffPush(SettingActivity.this);
					helper.setPreferenceBoolean("TuiSong", true);
					ToastUtils.show(SettingActivity.this, "推送关闭");
				}

			}

		});

		tvAbout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						AboutBirdActivity.class);
				startActivity(intent);
			}
		});
		btnExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (is_login) {
					dhQuitLogin();
				} else {
					Intent intent = new Intent(SettingActivity.this,
							LoginActivity.class);
					startActivityForResult(intent, 4);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		helper.setPreferenceInt("fra_id", 3);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 4 triggers the reload; requestCode is not checked, so any screen
		// launched from here that returns 4 has the same effect.
		if (resultCode == 4) {
			initData();
		}
	}

	/**
	 * 退出登录
	 */
	private void dhQuitLogin() {
		RequestParams params = HttpHelp.getRequestParams(
				SettingActivity.this, "/v1/quitLogin", "post");
		params.addHeader("uid", "" + uId);
		params.addHeader("auth_token", auth_token);

		httpLocalDialog.visible();
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				httpLocalDialog.gone();
			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				httpLocalDialog.gone();
			}

			@Override
			public void onFinished() {
				httpLocalDialog.gone();
			}

			@Override
			public void onSuccess(String result) {
				httpLocalDialog.gone();
				Log.e("onSuccess:quit_login", result);
				try {
					JSONObject jObj = new JSONObject(result);
					if (jObj.getInt("status") == 10000) {
						// The alias is the stored uid as text, read before the uid preference is
						// reset to 0 below; reordering these steps would unbind alias "0" instead.
						PushManager.getInstance().unBindAlias(
								getApplicationContext(),
								helper.getPreferenceLong("uid", 0) + "", true);
						helper.setPreferenceBoolean("is_login", false);
						helper.setPreferenceString("auth_token", "");
						helper.setPreferenceLong("uid", 0);
						// Clearing the flag, token, uid and password makes later code reading
						// these preferences see a logged-out user.
						helper.setPreferenceString("password", "");

						// Receivers registered for this action string are notified that the login
						// state changed.
						Intent intnet = new Intent(
								"com.tutou.internbird.activity.LOGIN_ACTION");
						sendBroadcast(intnet);

						MyActivityManager.getInstance().popOneActivity(
								SettingActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

}
