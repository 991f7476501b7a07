/*
 * Lets the user fill in or edit an internship expectation (position, job type, city, daily pay,
 * days per week and months) and return it to the calling screen. The uid, auth_token and rid come
 * from preferences, and when rid is nonzero an InternExpect passed under "intent_intern" prefills
 * the form. The picker popups and child screens write into the shared internExpect object and the
 * matching text views. On "完成" the displayed text is checked; with a nonzero rid the data is
 * posted to the server first, otherwise it goes straight back as result code 33 under the same
 * extra key.
 */
package com.solnelin.internbird.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.bean.City;
import com.solnelin.internbird.bean.InternExpect;
import com.solnelin.internbird.home.CityActivity;
import com.solnelin.internbird.util.HttpHelp;
import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.util.PreferenceHelper;
import com.solnelin.internbird.util.ToastUtils;
import com.solnelin.internbird.widget.PopWindowBottom;
import com.solnelin.internbird.widget.PopWindowSearch;
import com.solnelin.internbird.widget.ProgressHttpLocalDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 期望实习Activity
 */
public class ExpectInternActivity extends BaseActivity {
	private LinearLayout llBack;
	private TextView tvTitle;
	private Button btnOver;

	private EditText etJob;
	private RelativeLayout rlJobType;
	private TextView tvJobType;

	private RelativeLayout rlAddress;
	private TextView tvAddress;

	private RelativeLayout rlDayPay;
	private TextView tvPay;

	private RelativeLayout rlWeekDays,RlMonths;
	private TextView tvDays, tvMonths;
	/**期望实习对象*/
	private InternExpect internExpect;
	
	private PreferenceHelper helper;
	/**期望实习的类型*/
	private String position_type;
	/**城市的id*/
	private int city_id;
	/**城市的名称*/
	private String city_name;
	/**uid*/
	private long uId;
	/**auth_token*/
	private String auth_token;
	/**rid*/
	private long rid;
	private ProgressHttpLocalDialog httpLocalDialog;

	private List<String> list_pay; // 日薪列表,期望实习时使用
	private List<String> list_days; // 每周天数
	private List<String> list_months; // 实习月数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base onCreate runs, so it is already in place when the base
		// class starts.
		setContentView(R.layout.activity_expect_intern);
		super.onCreate(savedInstanceState);
	}

	/**
	 * 初始化引导数据
	 */
	@Override
	public void initBoot() {
		helper = new PreferenceHelper(this);
		httpLocalDialog = new ProgressHttpLocalDialog(this);

		// The index order matters because the pay picker maps index 0..5 to min_payment 0, 1, 50,
		// 100, 200 and 500, and initData maps those stored values back to these labels.
		list_pay = new ArrayList<String>();
		list_pay.add("不限");
		list_pay.add("0-50");
		list_pay.add("50-100");
		list_pay.add("100-200");
		list_pay.add("200-500");
		list_pay.add("500以上");

		// days_type is stored as index + 1, so "3天" at index 1 is saved as 2, and initData reads
		// it back with get(days_type - 1).
		list_days = new ArrayList<String>();
		list_days.add("1-2天");
		list_days.add("3天");
		list_days.add("4天");
		list_days.add("5天");
		list_days.add("6-7天");

		// dur_type uses the same index + 1 rule, for example "三个月" at index 2 is stored as 3.
		list_months = new ArrayList<String>();
		list_months.add("一个月");
		list_months.add("二个月");
		list_months.add("三个月");
		list_months.add("三个月以上");

	}

	/**
	 * 初始化控件
	 */
	@Override
	public void initView() {
		llBack = (LinearLayout) findView(R.id.ll_btnBack);
		tvTitle = (TextView) findView(R.id.tv_btnTitle);
		btnOver = (Button) findView(R.id.btn_btnButton);

		etJob = (EditText) findView(R.id.et_eiJob);
		
		rlJobType = (RelativeLayout) findView(R.id.rl_eiJobType);
		tvJobType = (TextView) findView(R.id.tv_eiJobType);

		rlAddress = (RelativeLayout) findView(R.id.rl_eiAddress);
		tvAddress = (TextView) findView(R.id.tv_eiAddress);

		rlDayPay = (RelativeLayout) findView(R.id.rl_eiDayPay);
		tvPay = (TextView) findView(R.id.tv_eiPay);

		rlWeekDays = (RelativeLayout) findView(R.id.rl_eiWeekDays);
		tvDays = (TextView) findView(R.id.tv_eiDays);

		RlMonths = (RelativeLayout) findView(R.id.rl_eiMonths);
		tvMonths= (TextView) findView(R.id.tv_eiMonths);

	}

	/**
	 * 初始化数据
	 */
	@SuppressWarnings("static-access")
	@Override
	public void initData() {
		tvTitle.setText("期望实习");
		btnOver.setText("完成");

		// uid and auth_token become request headers in dhUpdataRid, and rid decides whether "完成"
		// posts to the server or only returns the data.
		uId = helper.getPreferenceLong("uid", 0);
		auth_token = helper.getPreferenceString("auth_token", "");
		rid = helper.getPreferenceLong("rid", 0);
		// With no rid a blank InternExpect is used and nothing is prefilled.
		if (rid == 0) {
			internExpect = new InternExpect();
		} else {
			// 如果rid存在
			internExpect = (InternExpect) this.getIntent().getSerializableExtra("intent_intern");
			// A missing intent extra also falls back to a blank InternExpect.
			if(internExpect!=null){
				etJob.setText(internExpect.getPosition());
				// The job type name is shown when present; when it is empty, the raw position_type
				// value is shown instead.
				if(!TextUtils.isEmpty(internExpect.getPosition_name())){
					tvJobType.setText(internExpect.getPosition_name());
					tvJobType.setTextColor(ContextCompat.getColor(ExpectInternActivity.this, R.color.font_big_black));
				}else{
					tvJobType.setText(internExpect.getPosition_type());
					tvJobType.setTextColor(ContextCompat.getColor(ExpectInternActivity.this, R.color.font_big_black));
				}
				
				
				tvAddress.setText(internExpect.getCity());
				tvAddress.setTextColor(ContextCompat.getColor(ExpectInternActivity.this, R.color.font_big_black));
				
				// Only the six stored minimums are recognised, for example 50 shows "50-100"; any
				// other value leaves tvPay as it is.
				switch (internExpect.getMin_payment()) {
				case 0:
					tvPay.setText("不限");
					tvPay.setTextColor(ContextCompat.getColor(ExpectInternActivity.this, R.color.font_big_black));
					break;
				case 1:
					tvPay.setText("0-50");
					tvPay.setTextColor(ContextCompat.getColor(ExpectInternActivity.this, R.color.font_big_black));
					break;
				case 50:
					tvPay.setText("50-100");
					tvPay.setTextColor(ContextCompat.getColor(ExpectInternActivity.this, R.color.font_big_black));
					break;
				case 100:
					tvPay.setText("100-200");
					tvPay.setTextColor(ContextCompat.getColor(ExpectInternActivity.this, R.color.font_big_black));
					break;
				case 200:
					tvPay.setText("200-500");
					tvPay.setTextColor(ContextCompat.getColor(ExpectInternActivity.this, R.color.font_big_black));
					break;
				case 500:
					tvPay.setText("500以上");
					tvPay.setTextColor(ContextCompat.getColor(ExpectInternActivity.this, R.color.font_big_black));
					break;
				default:
					break;
				}
				// This expects days_type 1..5 and dur_type 1..4 as written by the pickers, for
				// example dur_type 4 shows "三个月以上".
				tvDays.setText(list_days.get(internExpect.getDays_type() - 1));
				tvDays.setTextColor(ContextCompat.getColor(ExpectInternActivity.this, R.color.font_big_black));
				tvMonths.setText(list_months.get(internExpect.getDur_type() - 1));
				tvMonths.setTextColor(ContextCompat.getColor(ExpectInternActivity.this, R.color.font_big_black));
				// city_id and city_name feed the update request, so they are copied here in case
				// the user does not pick the city again.
				city_id = internExpect.getCity_id();
				city_name = internExpect.getCity();
			}else{
				internExpect = new InternExpect();
			}
		}

	}

	/**
	 * 初始化事件
	 */
	@Override
	public void initEvent() {
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyActivityManager.getInstance().popOneActivity(ExpectInternActivity.this);
			}
		});

		// 职位类型
		rlJobType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ExpectInternActivity.this, VitaeJobTypeActivity.class);
				// The answer is handled in onActivityResult by result code 43, not by this request
				// code.
				startActivityForResult(intent, 30);
			}
		});

		// 城市
		rlAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ExpectInternActivity.this, CityActivity.class);
				// The picked city is handled in onActivityResult by result code 10.
				startActivityForResult(intent, 10);
			}
		});

		// 日薪
		rlDayPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopWindowBottom pb = new PopWindowBottom(ExpectInternActivity.this, list_pay);
				// The view passed to showAtLocation supplies the window, and the popup sits at the
				// bottom centre of the screen.
				pb.showAtLocation(rlDayPay, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				pb.setPopCallback(new PopWindowSearch.PopSearchCallback() {
					@Override
					public void setPopPos(int pos) {
						tvPay.setText(list_pay.get(pos));
						tvPay.setTextColor(ContextCompat.getColor(ExpectInternActivity.this, R.color.font_big_black));
						// pos 1 ("0-50") stores 1, which keeps it apart from pos 0 ("不限", stored
						// as 0) when initData maps the value back.
						switch (pos) {
						case 0:
							internExpect.setMin_payment(0);
							break;
						case 1:
							internExpect.setMin_payment(1);
							break;
						case 2:
							internExpect.setMin_payment(50);
							break;
						case 3:
							internExpect.setMin_payment(100);
							break;
						case 4:
							internExpect.setMin_payment(200);
							break;
						case 5:
							internExpect.setMin_payment(500);
							break;
						default:
							break;
						}
					}
				});
			}
		});

		// 每周天数
		rlWeekDays.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopWindowBottom pb = new PopWindowBottom(ExpectInternActivity.this, list_days);
				pb.showAtLocation(rlDayPay, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				pb.setPopCallback(new PopWindowSearch.PopSearchCallback() {
					@Override
					public void setPopPos(int pos) {
						tvDays.setText(list_days.get(pos) + "/周");
						tvDays.setTextColor(ContextCompat.getColor(ExpectInternActivity.this, R.color.font_big_black));
						// The index is stored plus one, so picking "1-2天" at pos 0 saves days_type
						// 1.
						internExpect.setDays_type(pos + 1);
					}
				});
			}
		});

		// 实习月数
		RlMonths.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopWindowBottom pb = new PopWindowBottom(ExpectInternActivity.this, list_months);
				pb.showAtLocation(rlDayPay, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				pb.setPopCallback(new PopWindowSearch.PopSearchCallback() {
					@Override
					public void setPopPos(int pos) {
						tvMonths.setText(list_months.get(pos));
						tvMonths.setTextColor(ContextCompat.getColor(ExpectInternActivity.this, R.color.font_big_black));
						// As with days, for example "一个月" at pos 0 saves dur_type 1.
						internExpect.setDur_type(pos + 1);
					}
				});
			}
		});

		btnOver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks follow screen order and stop at the first empty field, so only one
				// message shows; the job type is not checked.
				if(etJob.length()==0){
					ToastUtils.show(ExpectInternActivity.this, "请输入期望实习职位");
				}else if(tvAddress.length()==0){
					ToastUtils.show(ExpectInternActivity.this, "请输入期望实习城市");
				}else if(tvPay.length()==0){
					ToastUtils.show(ExpectInternActivity.this, "请选择期望日薪");
				}else if(tvDays.length()==0){
					ToastUtils.show(ExpectInternActivity.this, "请选择期望每周实习天数");
				}else if(tvMonths.length()==0){
					ToastUtils.show(ExpectInternActivity.this, "请选择期望实习月数");
				}else{
					// The trimmed position is stored before either branch, so both the server path
					// and the direct return carry it.
					internExpect.setPosition(etJob.getText().toString().trim());
					// With a saved resume the caller gets the data only after the server accepts
					// it; otherwise it is returned at once.
					if (rid != 0) {
						// 提交
						dhUpdataRid();
					} else {
						Intent data = new Intent();
						data.putExtra("intent_intern", internExpect);
						// Result code 33 is the code the calling screen receives in both branches.
						ExpectInternActivity.this.setResult(33, data);
						MyActivityManager.getInstance().popOneActivity(ExpectInternActivity.this);
					}
				}
				
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This branches on the result code only and ignores the request code: 10 carries a City
		// under "intent_city", and 43 carries a job type name and id.
		if (resultCode == 10) {
			// 获取实习期望的城市
			City city = (City) data.getSerializableExtra("intent_city");
			tvAddress.setText(city.getCity_name());
			tvAddress.setTextColor(ContextCompat.getColor(ExpectInternActivity.this, R.color.font_big_black));
			// The city is kept both in the fields used by dhUpdataRid and in internExpect, which
			// is handed back to the caller.
			city_id = city.getCity_id();
			city_name = city.getCity_name();
			internExpect.setCity(city.getCity_name());
			internExpect.setCity_id(city.getCity_id());
		}else if (resultCode == 43) {
			String name = data.getStringExtra("job_type_name");
			tvJobType.setText(name);
			tvJobType.setTextColor(ContextCompat.getColor(ExpectInternActivity.this, R.color.font_big_black));
			// 职位类型id
			position_type = data.getStringExtra("job_type_id");
			internExpect.setPosition_type(position_type);
			internExpect.setPosition_name(name);
		}
	}

	/**
	 * 更新实习期望信息
	 */
	private void dhUpdataRid(){
		// The server takes all fields as one JSON string in the "option" body parameter; a
		// JSONException is only printed, which can leave the object partly filled.
		JSONObject jParams = new JSONObject();
		try {
			// city_id and city_name come from the fields, which initData and onActivityResult keep
			// in step with internExpect.
			jParams.put("intern_expect_cid",city_id );
			jParams.put("intern_expect_city", city_name);
			jParams.put("intern_expect_position", etJob.getText().toString().trim());
			jParams.put("intern_expect_position_type", internExpect.getPosition_type());
			jParams.put("intern_expect_min_payment", internExpect.getMin_payment());
			jParams.put("intern_expect_days_type", internExpect.getDays_type());
			jParams.put("intern_expect_dur_type", internExpect.getDur_type());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The resume id is part of the path, and the user is identified by the uid and auth_token
		// headers added below.
		RequestParams params = HttpHelp.getRequestParams(ExpectInternActivity.this, "/v1/private/resume/update/"+rid, "post");
		params.addHeader("uid", "" + uId);
		params.addHeader("auth_token", auth_token);

		params.addBodyParameter("option", jParams.toString());
		
		// The dialog stays visible until one of the callbacks below hides it.
		httpLocalDialog.visible();
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException arg0) {
				httpLocalDialog.gone();
			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				httpLocalDialog.gone();
				// Every error, not only a lost connection, shows this same no-network toast.
				ToastUtils.show(ExpectInternActivity.this, "木有网络");
			}

			@Override
			public void onFinished() {
				// xUtils calls onFinished after the other callbacks, so the dialog is hidden again
				// here.
				httpLocalDialog.gone();
			}

			@Override
			public void onSuccess(String arg0) {
				httpLocalDialog.gone();
				Log.e("update_rid:success", arg0);
				JSONObject json;
				int status;
				try {
					json = new JSONObject(arg0);
					status = json.getInt("status");
					// Only status 10000 closes the screen with result 33; any other status leaves
					// the screen open with no message.
					if (status == 10000) {
						// With no job type chosen the type is null, and Log takes no null message.
						Log.e("type", "" + internExpect.getPosition_type());
						Intent data = new Intent();
						data.putExtra("intent_intern", internExpect);
						ExpectInternActivity.this.setResult(33, data);
						MyActivityManager.getInstance().popOneActivity(ExpectInternActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

}
