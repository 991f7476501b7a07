/*
 * Changes the signed-in user's password. initData reads the uid and auth_token from preferences,
 * and the confirm handler checks both password fields in order before it calls dhUpdatePass. That
 * method posts the old and new passwords to /v1/account/updatePass with those two values as
 * headers. On status 10000 it clears the stored session, sends a login broadcast and finishes
 * every activity. Any other status shows the server's message.
 */
package com.solnelin.internbird.my;

import android.content.Intent;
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

public class AlterPwdActivity extends BaseActivity{
	
	private LinearLayout llBack;
	private TextView tvTitle;
	private Button btnConfirm;
	private EditText etPwd;
	private EditText etNewPwd;
	private PreferenceHelper helper;
	private long uId;
	private String auth_token;
	private ProgressHttpLocalDialog httpLocalDialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_alter_pwd);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void initBoot() {
		helper=new PreferenceHelper(this);
		httpLocalDialog=new ProgressHttpLocalDialog(this);
	}

	@Override
	public void initView() {
		llBack=(LinearLayout) findView(R.id.ll_cBack);
		tvTitle=(TextView) findView(R.id.tv_cTitle);
		etPwd=(EditText) findView(R.id.et_apPwd);
		etNewPwd=(EditText) findView(R.id.et_apNewPwd);
		btnConfirm=(Button) findView(R.id.btn_apConfirm);
	}

	@Override
	public void initData() {
		tvTitle.setText("密码修改");
		uId=helper.getPreferenceLong("uid", 0);
		// Read once here; dhUpdatePass sends these values as headers, so they must be loaded
		// before the confirm button is used.
		auth_token=helper.getPreferenceString("auth_token", "");
	}

	@Override
	public void initEvent() {
		llBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyActivityManager.getInstance().popOneActivity(AlterPwdActivity.this);
			}
		});
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both values are trimmed, so surrounding spaces are neither checked nor sent.
				String pwd=etPwd.getText().toString().trim();
				String newPwd=etNewPwd.getText().toString().trim();
				
				// Each field passes three checks in turn: not empty, 6-22 characters, then
				// VerifyUtil.isPWD. The first failure shows a toast and stops, so "abc12" (5
				// chars) gets the length message before isPWD runs.
				if(TextUtils.isEmpty(pwd)){
					ToastUtils.show(AlterPwdActivity.this, "请输入原密码");
					return;
				}else if(pwd.length()<6||pwd.length()>22){
					ToastUtils.show(AlterPwdActivity.this, "请输入6-22位密码");
					return;
				}else if(!VerifyUtil.isPWD(pwd)){
					ToastUtils.show(AlterPwdActivity.this, "密码长度为6-22位，且只能包含字母、数字、下划线");
					return;
				}
				
				// The old password is fully checked before the new one, so only one message
				// appears per tap.
				if(TextUtils.isEmpty(newPwd)){
					ToastUtils.show(AlterPwdActivity.this, "请输入新密码");
					return;
				}else if(newPwd.length()<6||newPwd.length()>22){
					ToastUtils.show(AlterPwdActivity.this, "请输入6-22位密码");
					return;
				}else if(!VerifyUtil.isPWD(newPwd)){
					ToastUtils.show(AlterPwdActivity.this, "密码长度为6-22位，且只能包含字母、数字、下划线");
					return;
				}
				
				dhUpdatePass(pwd,newPwd);
			}
		});
	}
	/**
	 *	修改密码
	 * @param pwd
	 * @param newPwd
	 */
	private void dhUpdatePass(String pwd, String newPwd) {
		JSONObject jParams=new JSONObject();
		try {
			// Both passwords are sent as JSON in the single body field "option".
			jParams.put("old_pass", pwd);
			jParams.put("new_pass", newPwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params=HttpHelp.getRequestParams(this, "/v1/account/updatePass", "post");
		// Unlike the feedback request, the uid header is always added here, even when the stored
		// uid is 0.
		params.addHeader("uid", uId+"");
		params.addHeader("auth_token", auth_token);
		params.addBodyParameter("option", jParams.toString());
		
		httpLocalDialog.visible();
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException arg0) {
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
			public void onSuccess(String arg0) {
				Log.e("updatePass:onSuccess", arg0);
				httpLocalDialog.gone();
				try {
					JSONObject jb=new JSONObject(arg0);
					if(jb.getInt("status")==10000){
						ToastUtils.show(AlterPwdActivity.this, "密码修改成功，请重新登录");
						// Resets the login flag, token, uid and saved password to the same
						// defaults initData falls back on, so later reads find no session.
						helper.setPreferenceBoolean("is_login", false);
						helper.setPreferenceString("auth_token", "");
						helper.setPreferenceLong("uid", 0);
						helper.setPreferenceString("password", "");

						// Announces the login action by its action string, so any receiver
						// registered for it can respond to the logout.
						Intent intnet=new Intent("com.tutou.internbird.activity.LOGIN_ACTION");
						sendBroadcast(intnet);
						// This screen is removed first, then finishAllActivity closes the rest of
						// the tracked stack.
						MyActivityManager.getInstance().popOneActivity(AlterPwdActivity.this);
						MyActivityManager.getInstance().finishAllActivity();
					}else{
						// Any status other than 10000 shows the server's "desc" text and leaves
						// the user on this screen.
						ToastUtils.show(AlterPwdActivity.this, jb.getString("desc"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
