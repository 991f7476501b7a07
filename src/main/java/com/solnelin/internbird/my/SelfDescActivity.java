/*
 * Edits the resume's self-description text and saves it to the server. initData reads the user id,
 * token and resume id from preferences and, unless the intent marks this as a new entry, prefills
 * the editor with the passed text. Pressing the finish button sends the trimmed text in a POST to
 * the resume update endpoint while a progress dialog is shown. On status 10000 the text is handed
 * back to the caller with result code 38 and the screen closes. A separate header row toggles a
 * notice panel open and closed.
 */
package com.solnelin.internbird.my;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.base.BaseActivity;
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
 * 自我描述页面
 */
public class SelfDescActivity extends BaseActivity {

	private LinearLayout llBack;
	private TextView tvTitle;
	private Button btnOver;
	private EditText etSelfDesc;
	private LinearLayout llNotice;
	private LinearLayout llShowNotice;
	private ImageView ivShowNotice;

	/**
	 * Tracks whether the notice panel is expanded; it starts false, so the first tap shows the
	 * panel.
	 */
	private boolean is_show;

	/**
	 * True when the caller opens this screen for a new entry, in which case the editor starts
	 * empty instead of being prefilled from intent_self.
	 */
	private boolean is_self_add;
	private PreferenceHelper helper;
	private String auth_token;
	private long uId;
	/**
	 * Resume id appended to the update path; it is read from preferences with 0 as the fallback.
	 */
	private long rid;
	private ProgressHttpLocalDialog httpLocalDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is attached before super.onCreate runs, so it is already in place when the
		// base class's setup executes.
		setContentView(R.layout.activity_self_desc);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initBoot() {
		helper = new PreferenceHelper(this);
		httpLocalDialog = new ProgressHttpLocalDialog(this);
	}

	@Override
	public void initView() {
		llBack = findView(R.id.ll_btnBack);
		tvTitle = findView(R.id.tv_btnTitle);
		btnOver = findView(R.id.btn_btnButton);
		etSelfDesc = findView(R.id.et_self_desc);
		llNotice = findView(R.id.ll_seNotice);
		llShowNotice = findView(R.id.ll_seShowNotice);
		ivShowNotice = findView(R.id.iv_seShowNotice);
	}

	@Override
	public void initData() {
		tvTitle.setText("自我描述");
		btnOver.setText("完成");

		uId = helper.getPreferenceLong("uid", 0);
		auth_token = helper.getPreferenceString("auth_token", "");
		rid = helper.getPreferenceLong("rid", 0);

		is_self_add = getIntent().getBooleanExtra("is_self_add", false);
		if (!is_self_add) {
			String self_content = getIntent().getStringExtra("intent_self");
			etSelfDesc.setText(self_content);
		}
	}

	@Override
	public void initEvent() {

		llBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyActivityManager.getInstance().popOneActivity(
						SelfDescActivity.this);
			}
		});

		btnOver.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String self_desc = etSelfDesc.getText().toString().trim();
				// Trimming first means whitespace-only input such as "   " counts as empty and
				// only shows a toast, with no request sent.
				if (self_desc.length() == 0) {
					ToastUtils.show(SelfDescActivity.this, "请输入自我描述");
				} else {
					dhUpdataRid(self_desc);
				}

			}

		});

		llShowNotice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap switches between hidden with a down arrow and visible with an up arrow,
				// then inverts the flag below.
				if (is_show) {
					llNotice.setVisibility(View.GONE);
					ivShowNotice.setImageResource(R.drawable.vitae_iv_notice_down);
				} else {
					llNotice.setVisibility(View.VISIBLE);
					ivShowNotice.setImageResource(R.drawable.vitae_iv_notice_up);
				}
				is_show = is_show ? false : true;
			}
		});
	}

	private void dhUpdataRid(final String self_desc) {
		JSONObject jParams = new JSONObject();
		try {
			jParams.put("self_desc", self_desc);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// With rid 12 the path becomes /v1/private/resume/update/12; the text travels as a JSON
		// string under the form field option, for example {"self_desc":"..."}.
		RequestParams params = HttpHelp
				.getRequestParams(SelfDescActivity.this, "/v1/private/resume/update/"
						+ rid, "post");
		// The id and token loaded in initData identify the user in headers; uid 0 and an empty
		// token are sent if preferences hold none.
		params.addHeader("uid", "" + uId);
		params.addHeader("auth_token", auth_token);
		params.addBodyParameter("option", jParams.toString());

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
				Log.e("update_rid:success", result);
				try {
					JSONObject jObj = new JSONObject(result);
					// Only status 10000 produces a result and closes the screen; any other status
					// or an unparsable body leaves the screen open with no message.
					if(jObj.getInt("status") == 10000){
						
						Intent intent = new Intent();
						// The returned text is re-read and trimmed from the editor when the
						// response arrives, not taken from the self_desc argument.
						intent.putExtra("self_desc", etSelfDesc.getText().toString().trim());
						setResult(38, intent);
						MyActivityManager.getInstance().popOneActivity(SelfDescActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}

}
