/*
 * Collects app feedback as four satisfaction scores, a suggestion and a contact, then posts them
 * as one JSON string to /v1/feedback. initBoot creates the score array, and the slider callback
 * set up in initData writes into it. The confirm handler in initEvent checks that every score and
 * both text fields are filled before it calls dhFeedBack. A progress dialog covers the request,
 * and a success status closes the screen.
 */
package com.solnelin.internbird.my;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.adapter.AdviceSeekBarAdapter;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.help.CommonIntInterface;
import com.solnelin.internbird.util.HttpHelp;
import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.util.PreferenceHelper;
import com.solnelin.internbird.util.ToastUtils;
import com.solnelin.internbird.util.VerifyUtil;
import com.solnelin.internbird.widget.ProgressHttpLocalDialog;
import com.solnelin.internbird.widget.WithScrollListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AdviceActivity extends BaseActivity{
	
	private LinearLayout llBack;
	private TextView tvTitle;
	private WithScrollListView wslvSeekbar;
	private EditText etAdvice;
	private EditText etContact;
	private Button btnConfirm;
	private AdviceSeekBarAdapter seekBarAdapter;
	private PreferenceHelper helper;
	private long uId;
	private ProgressHttpLocalDialog httpLocalDialog;
	private String versionName;
	private boolean is_scheme;
	/**
	 * Four scores from 0 to 5, indexed by slider position; 0 means not yet rated and blocks
	 * submission.
	 */
	private int[] array_seekbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_advice);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void initBoot() {
		httpLocalDialog=new ProgressHttpLocalDialog(this);
		helper=new PreferenceHelper(this);
		array_seekbar=new int[4];
	}

	@Override
	public void initView() {
		llBack=(LinearLayout) findView(R.id.ll_cBack);
		tvTitle=(TextView) findView(R.id.tv_cTitle);
		wslvSeekbar=(WithScrollListView) findView(R.id.wslv_aSeekbar);
		etAdvice=(EditText) findView(R.id.et_aAdvice);
		etContact=(EditText) findView(R.id.et_aContact);
		btnConfirm=(Button) findView(R.id.btn_aConfirm);
	}

	@Override
	public void initData() {
		// When true, leaving through the back row or the back key sets result code 4 for the
		// caller.
		is_scheme=getIntent().getBooleanExtra("is_scheme", false);
		try {
			// If the lookup fails, versionName stays null and device_info then reads
			// "versionName:null".
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		tvTitle.setText("意见反馈");
		// A uid of 0 means nothing is stored, and dhFeedBack then sends no uid header.
		uId = helper.getPreferenceLong("uid",0);
		seekBarAdapter=new AdviceSeekBarAdapter(this);
		seekBarAdapter.setSeekbarCB(new CommonIntInterface() {
			
			@Override
			public void setCommonCallback(int... arg) {
				List<Integer> list=new ArrayList<Integer>();
				for(int i:arg){
					list.add(i);
				}
				// arg[0] is the seekbar index, arg[1] its progress; map progress steps to a 0-5 score
				switch (list.get(1)) {
				case 60:
					array_seekbar[list.get(0)]=1;
					break;
				case 120:
					array_seekbar[list.get(0)]=2;
					break;
				case 180:
					array_seekbar[list.get(0)]=3;
					break;
				case 240:
					array_seekbar[list.get(0)]=4;
					break;
				case 300:
					array_seekbar[list.get(0)]=5;
					break;
				case 0:
					array_seekbar[list.get(0)]=0;
					break;

				// Progress values between the steps, such as 90, match no case and leave that
				// slider's previous score as it was.
				default:
					break;
				}
				
			}
		});
		wslvSeekbar.setAdapter(seekBarAdapter);
	}

	@Override
	public void initEvent() {
		llBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(is_scheme){
					setResult(4);
				}
				MyActivityManager.getInstance().popOneActivity(AdviceActivity.this);
			}
		});
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Any slider still at 0 stops the submit, including one the user moved and then
				// set back to 0.
				for(int i=0;i<array_seekbar.length;i++){
					if(array_seekbar[i]==0){
						ToastUtils.show(AdviceActivity.this, "请将满意度选择完整");
						return;
					}
				}
				// These length checks count the trimmed text, the text that gets sent.
				String content=etAdvice.getText().toString().trim();
				String contact=etContact.getText().toString().trim();
				if(content.length()==0){
					ToastUtils.show(AdviceActivity.this, "请输入您的建议");
					return;
				}else if(contact.length()==0){
					ToastUtils.show(AdviceActivity.this, "请输入您的联系方式");
					return;
				}else if(contact.length()<5){
					ToastUtils.show(AdviceActivity.this, "请输入正确的联系方式");
					return;
				}else{
					dhFeedBack(content,contact);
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(is_scheme){
				setResult(4);
			}
			MyActivityManager.getInstance().popOneActivity(AdviceActivity.this);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	private void dhFeedBack(String content,String contact) {
		JSONObject jParams=new JSONObject();
		try {
			jParams.put("content", content);
			// VerifyUtil.isMobile decides where the contact goes; text it rejects is sent as "qq",
			// so only one of the two keys is present.
			if(VerifyUtil.isMobile(contact)){
				jParams.put("phone", contact);
			}else{
				jParams.put("qq", contact);
			}
			// Slider order fixes the field names: progress 180 on index 2 gives
			// array_seekbar[2]=3, which is sent as "practicability":3.
			jParams.put("visualness", array_seekbar[0]);
			jParams.put("easiness", array_seekbar[1]);
			jParams.put("practicability", array_seekbar[2]);
			jParams.put("service", array_seekbar[3]);
			jParams.put("device_info", "手机品牌："+Build.BRAND+", 手机型号:"+Build.MODEL+",系统版本:"+Build.VERSION.RELEASE+",versionName:"+versionName);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The whole form travels as the single body field "option", holding the JSON text.
		RequestParams params=HttpHelp.getRequestParams(this, "/v1/feedback", "post");
		if(uId!=0){
			params.addHeader("uid", uId+"");
		}
		params.addBodyParameter("option", jParams.toString());
		// Every callback hides the dialog, so it is hidden whether the request succeeds, fails or
		// is cancelled.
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
				httpLocalDialog.gone();
				Log.e("feedback:onSuccess", arg0);
				try {
					JSONObject jb=new JSONObject(arg0);
					// Only status 10000 shows the success toast and closes the screen; any other
					// status leaves the form open with no message.
					if(jb.getInt("status")==10000){
						ToastUtils.show(AdviceActivity.this, "意见反馈成功");
						MyActivityManager.getInstance().popOneActivity(AdviceActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
