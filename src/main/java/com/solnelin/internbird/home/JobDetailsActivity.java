/*
 * Shows a company or job detail page in a WebView and keeps the native title, share button and
 * bottom bar (deliver and collect) in step with the page being shown. The launch extras pick the
 * first page and its id. After that, clicked links, the on-screen back button and the back key
 * each parse the current URL's path and update intent_type, mJid or mCid, and the labels, then
 * query the server for status. The two status queries fill the share fields and button states that
 * the share, deliver and collect handlers read back from fields. The collect, cancel and deliver
 * posts report changes through setResult, and a login broadcast reruns initData so later requests
 * carry the new credentials.
 */
package com.solnelin.internbird.home;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.activity.LoginActivity;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.help.PosInterface;
import com.solnelin.internbird.util.HttpHelp;
import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.util.PreferenceHelper;
import com.solnelin.internbird.util.ToastUtils;
import com.solnelin.internbird.util.VerifyUtil;
import com.solnelin.internbird.widget.PopWindowShare;
import com.solnelin.internbird.widget.ProgressHttpLocalDialog;
import com.solnelin.internbird.widget.ProgressHttpNewDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class JobDetailsActivity extends BaseActivity{

	private LinearLayout llBack;
	private TextView tvTitle;
	private LinearLayout llShare;
	private WebView wvJobDetail;
	private RelativeLayout rlBottom;
	private LinearLayout llJobDetail;
	private LinearLayout llDeliver;
	private ImageView ivDeliver;
	private TextView tvDeliver;
	private LinearLayout llCollect;
	private ImageView ivCollect;
	private TextView tvCollect;
	private PreferenceHelper helper;
	private ProgressHttpNewDialog httpNewDialog;
	private ProgressHttpLocalDialog httpLocalDialog;

	private long uId;
	private String auth_token;
	private JobReceiver jobReceiver;
	
	private boolean is_login;   //是否登录
	private int intent_type;    //请求页面的分类
	private int mCid;           //跳转公司详情页的id
	private int mJid;           //跳转职位详情页的id
	private long job_user_id;
	private String share_address;
	private String share_title;
	private String share_content;
	private String share_icon_url;
	private boolean is_first = true;
	private int isDelivered;
	private boolean is_scheme;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_jobdetails);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initBoot() {
		// helper supplies login state and credentials in initData and is written in onResume.
		// httpNewDialog covers the two status queries and httpLocalDialog covers the collect,
		// cancel and deliver posts.
		helper = new PreferenceHelper(this);
		httpNewDialog = new ProgressHttpNewDialog(this);
		httpLocalDialog = new ProgressHttpLocalDialog(this);
		
		// Registered here and unregistered in onDestroy. On the login action it reruns initData,
		// which rereads is_login, uid and auth_token and reloads the start page.
		jobReceiver = new JobReceiver();
		IntentFilter filter = new IntentFilter("com.tutou.internbird.activity.LOGIN_ACTION");
		registerReceiver(jobReceiver, filter);
		
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void initView() {
		llBack = (LinearLayout) findView(R.id.ll_jdBack);
		tvTitle = (TextView) findView(R.id.tv_jdTitle);
		llShare = (LinearLayout) findView(R.id.ll_jdShare);
		wvJobDetail = (WebView) findView(R.id.wv_job_detail);
		rlBottom = (RelativeLayout) findView(R.id.rl_jbBottom);
		llJobDetail = (LinearLayout) findView(R.id.ll_jbJobDetail);
		llDeliver = (LinearLayout) findView(R.id.ll_jbDeliver);
		ivDeliver = (ImageView) findView(R.id.iv_jbDeliver);
		tvDeliver = (TextView) findView(R.id.tv_jbDeliver);
		llCollect = (LinearLayout) findView(R.id.ll_jbCollect);
		ivCollect = (ImageView) findView(R.id.iv_jbCollect);
		tvCollect = (TextView) findView(R.id.tv_jbCollect);

		// If the package lookup fails, ver stays null and string concatenation appends the text
		// "null" to the user agent.
		String ver = null;
		try {
			ver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		WebSettings settings = wvJobDetail.getSettings();
		String user_agent = settings.getUserAgentString();
		// The marker and version are appended directly to the existing user agent with no
		// separator, so the pages can recognise requests coming from this WebView.
		settings.setUserAgentString(user_agent + "internbird" + ver);
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);

	}

	@Override
	public void initData() {
		// Read here and used only when the activity closes with no WebView history left, in the
		// back button and back key handlers.
		is_scheme = getIntent().getBooleanExtra("is_scheme", false);
		// Missing preferences give false, uid 0 and an empty token. These values are sent as
		// headers on every request below, and is_login gates the deliver and collect buttons.
		is_login = helper.getPreferenceBoolean("is_login", false);
		uId = helper.getPreferenceLong("uid", 0);
		auth_token = helper.getPreferenceString("auth_token", "");
		is_first = true;
		// Only 1 (company) and 2 (job) load a page and start a status query; any other value
		// leaves the WebView empty.
		intent_type = getIntent().getIntExtra("intent_type", 0);
		switch (intent_type) {
		case 1:  // 公司详情界面
			tvTitle.setText("公司详情");
			// A missing extra gives id 0, which is still put into the page URL and the status
			// query.
			mCid = getIntent().getIntExtra("company_id", 0);
			wvJobDetail.loadUrl("http://m.sample-app.example/company/detail/"+mCid);
			share_address = "http://m.sample-app.example/company/detail/"+mCid;
			// Company pages hide the job-only section of the bottom bar; onPageStarted repeats
			// this on every load based on intent_type.
			llJobDetail.setVisibility(View.GONE);
			tvCollect.setText("收藏公司");
			// The response sets the collect button and the share title, text and icon.
			dhCompanyStatus(mCid);
			break;
		case 2: // 职位详情界面
			tvTitle.setText("职位详情");
			mJid = getIntent().getIntExtra("job_id", 0);
			wvJobDetail.loadUrl("http://m.sample-app.example/job/detail/"+mJid);
			share_address = "http://m.sample-app.example/job/detail/"+mJid;
			// Besides the button states, the job status response sets mCid and job_user_id, which
			// dhDelivery sends and later company links without a numeric id fall back to.
			dhJobStatus(mJid);
			break;

		default:
			break;
		}
		
		wvJobDetail.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				share_address = url;
				is_first = false;
				Uri uri = Uri.parse(url);
				// "/job/detail/123" gives the segments ["job", "detail", "123"]. Any first segment
				// other than "job", or none (the site root, an opaque link), is treated as a
				// company page.
				List<String> strs_detail = uri.getPathSegments();
				// A path whose first segment is "job" switches to job mode, which shows the
				// deliver button and gets the job id from the last segment.
				if(!strs_detail.isEmpty() && strs_detail.get(0).equals("job")){
					intent_type = 2;
					tvTitle.setText("职位详情");
					tvCollect.setText("收藏职位");
					llDeliver.setVisibility(View.VISIBLE);
					if (!is_first) {
						// The id is the last path segment, e.g. ".../job/detail/123?from=x" or
						// ".../job/detail/123" gives "123".
						String id = uri.getLastPathSegment();
						// Integer.valueOf throws NumberFormatException when the last segment is
						// not a decimal number.
						mJid = Integer.valueOf(id);
						dhJobStatus(mJid);
					}
				}else{
					intent_type = 1;
					tvTitle.setText("公司详情");
					tvCollect.setText("收藏公司");
					llDeliver.setVisibility(View.GONE);
					// A company link ends in its id; any other link keeps the company from the
					// launch extra or from the last job status response.
					if (VerifyUtil.isInteger(uri.getLastPathSegment())) {
						mCid = Integer.valueOf(uri.getLastPathSegment());
					}
					dhCompanyStatus(mCid);
				}
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
			
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {  //页面开始加载时
				// Runs on each page load and sets the bottom bar from intent_type: 1 hides the job
				// section, 2 shows it, and 3 or 4 hide the whole bar.
				switch (intent_type) {
				case 1:
					llJobDetail.setVisibility(View.GONE);
					break;
				case 2:
					llJobDetail.setVisibility(View.VISIBLE);
					break;
				case 3:
					rlBottom.setVisibility(View.GONE);
					break;
				case 4:
					rlBottom.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
			
		});
		
	}

	@Override
	public void initEvent() {

		// Mirrors the back-key handling in onKeyDown: step back in the WebView if it has history,
		// otherwise close the activity.
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(wvJobDetail.canGoBack()){
					wvJobDetail.goBack();
					// The entry at the current index of the copied history is treated as the page
					// now shown. Its URL drives the same job or company switch as a clicked link
					// and also becomes share_address.
					WebBackForwardList list = wvJobDetail.copyBackForwardList();
					WebHistoryItem item = list.getItemAtIndex(list.getCurrentIndex());
					final String url = item.getUrl();
					share_address = url;
					Uri uri = Uri.parse(url);
					final List<String> strs_detail = uri.getPathSegments();
					if(!strs_detail.isEmpty() && strs_detail.get(0).equals("job")){
						intent_type = 2;
						tvTitle.setText("职位详情");
						tvCollect.setText("收藏职位");
						llDeliver.setVisibility(View.VISIBLE);
						
						// Index 0 is the page opened from the launch extra; every later page is a
						// clicked link whose last path segment is the id.
						if(list.getCurrentIndex()>0){
							String id = uri.getLastPathSegment();
							mJid = Integer.valueOf(id);
							dhJobStatus(mJid);
						}else{
							// At the first history entry the URL came from the launch extra, so
							// the id is read from that extra again rather than parsed.
							mJid = getIntent().getIntExtra("job_id", 0);
							dhJobStatus(mJid);
						}
					}else{
						intent_type = 1;
						tvTitle.setText("公司详情");
						tvCollect.setText("收藏公司");
						llDeliver.setVisibility(View.GONE);
						if (VerifyUtil.isInteger(uri.getLastPathSegment())) {
							mCid = Integer.valueOf(uri.getLastPathSegment());
						}
						dhCompanyStatus(mCid);
					}
				}else {
					// Result code 4 is set before the activity is handed to
					// MyActivityManager.popOneActivity, so the caller receives it.
					if (is_scheme) {
						setResult(4);
					}
					MyActivityManager.getInstance().popOneActivity(JobDetailsActivity.this);
				}
			}
			
		});
		
		llShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// share_icon_url, share_title and share_content are null until a status response
				// has filled them, and after navigation they hold the values from the last
				// response received.
				final UMImage image = new UMImage(JobDetailsActivity.this, share_icon_url);
				
				PopWindowShare popWindowShare = new PopWindowShare(JobDetailsActivity.this);
				// The popup reports the picked row through PosInterface.setPosCallback with a
				// position from 0 to 5.
				popWindowShare.showAtLocation(llShare, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				popWindowShare.setShareCallback(new PosInterface() {
					
					@Override
					public void setPosCallback(int pos) {
						// Positions 0 to 3 send the same title, text, link and icon to different
						// platforms with umShareListener as feedback. Position 4 copies the link,
						// and position 5 hands it to whichever app handles ACTION_VIEW.
						switch (pos) {
						case 0:  //微信
							new ShareAction(JobDetailsActivity.this).setPlatform(SHARE_MEDIA.WEIXIN).withText(share_content)
	                        .withTitle(share_title).withTargetUrl(share_address).withMedia(image).setListenerList(umShareListener).share();
							break;
						case 1:  //朋友圈
							new ShareAction(JobDetailsActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withText(share_content)
	                        .withTitle(share_title).withTargetUrl(share_address).withMedia(image).setListenerList(umShareListener).share();
							break;
						case 2:  //微博
							new ShareAction(JobDetailsActivity.this).setPlatform(SHARE_MEDIA.SINA).withText(share_content)
	                        .withTitle(share_title).withTargetUrl(share_address).withMedia(image).setListenerList(umShareListener).share();
							break;
						case 3:  //QQ
							new ShareAction(JobDetailsActivity.this).setPlatform(SHARE_MEDIA.QQ).withText(share_content)
	                        .withTitle(share_title).withTargetUrl(share_address).withMedia(image).setListenerList(umShareListener).share();
							break;
						case 4:  //复制
							ClipboardManager cmb = (ClipboardManager) JobDetailsActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
							cmb.setPrimaryClip(ClipData.newPlainText(null, share_address));
							ToastUtils.show(JobDetailsActivity.this, "复制成功");
							break;
						case 5:  //浏览器打开
							Uri uri = Uri.parse(share_address);
							Intent intent = new Intent(Intent.ACTION_VIEW,uri);
							JobDetailsActivity.this.startActivity(intent);
							break;

						default:
							break;
						}
					}
				});
			}
		});
		
		llDeliver.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isDelivered is 0 by default and before any status response, 1 once delivered,
				// and takes the job state when the state is above 1. So only 0 posts a delivery, 1
				// warns about a repeat, and any other value reports the job as offline.
				if ( is_login) {
					if (isDelivered == 0) {
						dhDelivery(mJid);
					} else if (isDelivered == 1) {
						ToastUtils.show(JobDetailsActivity.this, "已投递，不可重复投递");
					} else {
						ToastUtils.show(JobDetailsActivity.this, "已下线");
					}

				}else{
					// After login, the login broadcast makes JobReceiver rerun initData, which
					// rereads is_login.
					Intent intent = new Intent(JobDetailsActivity.this, LoginActivity.class);
					startActivity(intent);
				}
				
				
			}
		});
		
		llCollect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(is_login){
					// The label text decides between add and cancel: "已收藏" is set by the status
					// responses and by a successful dhCollect, and any other label means not
					// collected. intent_type picks whether the company or the job id is sent.
					switch (intent_type) {
					case 1:
						if (!tvCollect.getText().toString().equals("已收藏")) {
							dhCollect("company", mCid);
						}else {
							dhFavoriteCancel("company", mCid);
						}
						break;

					case 2:
						if (!tvCollect.getText().toString().equals("已收藏")) {
							dhCollect("job", mJid);
						}else {
							dhFavoriteCancel("job", mJid);
						}
						break;
						
					default:
						break;
					}
				}else{
					Intent intent = new Intent(JobDetailsActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * 友盟分享回调
	 */
	UMShareListener umShareListener = new UMShareListener() {

    	@Override
        public void onResult(SHARE_MEDIA platform) {
			ToastUtils.show(getApplicationContext(), platform + " 分享成功啦");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
        	ToastUtils.show(getApplicationContext(), platform + " 分享失败啦");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        	ToastUtils.show(getApplicationContext(), platform + " 分享取消了");
        }
     
    };
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
		// Forwards activity results to UMShareAPI so the share SDK can complete the shares it
		// launched and call umShareListener.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 用这个事件拦截页面的返回操作。
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key while the WebView can still go back, so the
		// activity stays open and only the page and native state change.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wvJobDetail.canGoBack()) {
			wvJobDetail.goBack();
			WebBackForwardList list = wvJobDetail.copyBackForwardList();
			WebHistoryItem item = list.getItemAtIndex(list.getCurrentIndex());
			final String url = item.getUrl();
			share_address = url;
			Uri uri = Uri.parse(url);
			final List<String> strs_detail = uri.getPathSegments();
			if(!strs_detail.isEmpty() && strs_detail.get(0).equals("job")){
				intent_type = 2;
				tvTitle.setText("职位详情");
				tvCollect.setText("收藏职位");
				llDeliver.setVisibility(View.VISIBLE);
				if(list.getCurrentIndex()>0){
					String id = uri.getLastPathSegment();
					mJid = Integer.valueOf(id);
					dhJobStatus(mJid);
				}else{
					mJid = getIntent().getIntExtra("job_id", 0);
					dhJobStatus(mJid);
				}
			}else{
				intent_type = 1;
				tvTitle.setText("公司详情");
				tvCollect.setText("收藏公司");
				llDeliver.setVisibility(View.GONE);
				if (VerifyUtil.isInteger(uri.getLastPathSegment())) {
					mCid = Integer.valueOf(uri.getLastPathSegment());
				}
				dhCompanyStatus(mCid);
			}
			return true;
		}
		// Back with no more history closes the activity. When it was opened from a scheme link,
		// result code 4 is reported to the caller.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (is_scheme) {
				setResult(4);
			}
			MyActivityManager.getInstance().popOneActivity(
					JobDetailsActivity.this);
		}
		// Even after closing, the key event is still passed to the base class.
		return super.onKeyDown(keyCode, event);
	}
	
	public class JobReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads the start page from the launch extras, resets the WebViewClient and rereads
			// login state and credentials from preferences.
			initData();
		}
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Writes fra_id = 1 to preferences on every resume.
		helper.setPreferenceInt("fra_id", 1);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initBoot.
		unregisterReceiver(jobReceiver);
		wvJobDetail = null;
	}
	/**
	 * 职位状态查询
	 */
	private void dhJobStatus(int jid) {
		// The uid and auth_token headers come from preferences as read by initData. The dialog is
		// hidden in onSuccess and onError.
		RequestParams params = HttpHelp.getRequestParams(this, "/v1/job/status/" + jid, "get");
		params.addHeader("uid", uId + "");
		params.addHeader("auth_token", auth_token);
		httpNewDialog.visible();
		
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException arg0) {
				
			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				httpNewDialog.gone();
			}

			@Override
			public void onFinished() {
				
			}

			@Override
			public void onSuccess(String arg0) {
				httpNewDialog.gone();
				Log.e("job_status:success", arg0);
				try {
					JSONObject jObject = new JSONObject(arg0);
					// Only a status of 10000 is acted on; any other status leaves the fields and
					// buttons unchanged.
					if (jObject.getInt("status") == 10000) {
						JSONObject jb = jObject.getJSONObject("data");
						isDelivered = jb.getInt("isDelivered");
						int isFavorite = jb.getInt("isFavorite");
						JSONObject jb_job = jb.getJSONObject("job");
						// The job's company id goes into mCid, which dhDelivery sends as
						// job_company_id.
						mCid = jb_job.getInt("company_id");
						job_user_id = jb_job.getLong("user_id");
						
						// For name "N" and company_name "C" the title becomes "【N】C|" followed by
						// the fixed tagline.
						share_title = "【" + jb_job.getString("name") + "】" + jb_job.getString("company_name") + "|来自实习鸟，猛戳投递！";
						// remarks holds a JSON string that is parsed again to read attr. A missing
						// key anywhere here throws JSONException, which skips every later step,
						// including the icon and the button updates.
						String remark = new JSONObject(jb_job.getString("remarks")).getString("attr");
						share_content = remark + "|" + jb_job.getString("address");
						share_icon_url = jb_job.getString("company_avatar");
						
						if (isDelivered == 1) {
							tvDeliver.setText("已投递");
							tvDeliver.setTextColor(ContextCompat.getColor(JobDetailsActivity.this, R.color.font_small_black));
							ivDeliver.setImageResource(R.drawable.job_iv_deliver_selected);
						}else{
							tvDeliver.setText("一键投递");
							tvDeliver.setTextColor(ContextCompat.getColor(JobDetailsActivity.this, R.color.font_green));
							ivDeliver.setImageResource(R.drawable.job_iv_deliver_normal);
						}
						
						if(isFavorite == 1){
							ivCollect.setImageResource(R.drawable.job_iv_collect_selected);
							tvCollect.setTextColor(ContextCompat.getColor(JobDetailsActivity.this, R.color.font_small_black));
							tvCollect.setText("已收藏");
						}else{
							ivCollect.setImageResource(R.drawable.job_iv_collect_normal);
							tvCollect.setTextColor(ContextCompat.getColor(JobDetailsActivity.this, R.color.font_blue));
							tvCollect.setText("收藏职位");
						}
						
						// This check runs after the delivered branch, so a state above 1 replaces
						// the delivered label with "已下线". It also copies the state into
						// isDelivered: state 2 gives isDelivered 2, and a deliver click then shows
						// the offline toast.
						int state = jb_job.getInt("state");
						if (state > 1) {
							isDelivered = state;
							tvDeliver.setText("已下线");
							tvDeliver.setTextColor(ContextCompat.getColor(JobDetailsActivity.this, R.color.font_small_black));
							ivDeliver.setImageResource(R.drawable.job_iv_deliver_selected);
							
						}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});		
	}
	
	/**
	 * 公司状态查询
	 */
	private void dhCompanyStatus(int cid) {
		// Same header scheme and dialog handling as dhJobStatus. The response sets only the
		// collect button and the share fields; mCid is unchanged.
		RequestParams params = HttpHelp.getRequestParams(this, "/v1/company/status/" + cid, "get");
		params.addHeader("uid", uId + "");
		params.addHeader("auth_token", auth_token);
		httpNewDialog.visible();
		
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException arg0) {
				
			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				httpNewDialog.gone();
			}

			@Override
			public void onFinished() {
				
			}

			@Override
			public void onSuccess(String arg0) {
				httpNewDialog.gone();
				Log.e("company_status:success", arg0);
				try {
					JSONObject jb = new JSONObject(arg0);
					if (jb.getInt("status") == 10000) {
						JSONObject jObject = jb.getJSONObject("data");
						
						if(jObject.getInt("isFavorite") == 1){
							ivCollect.setImageResource(R.drawable.job_iv_collect_selected);
							tvCollect.setTextColor(ContextCompat.getColor(JobDetailsActivity.this, R.color.font_small_black));
							tvCollect.setText("已收藏");
						}else{
							ivCollect.setImageResource(R.drawable.job_iv_collect_normal);
							tvCollect.setTextColor(ContextCompat.getColor(JobDetailsActivity.this, R.color.font_blue));
							tvCollect.setText("收藏公司");
						}
						
						JSONObject jb_company = jObject.getJSONObject("company");
						share_title = jb_company.getString("name") + "|适合你的职位都在这里，快进来看看吧";
						// For title "T" and job_online_num "5", share_content becomes
						// "T,共有5个在招职位".
						share_content = jb_company.getString("title") + ",共有" + jb_company.getString("job_online_num") + "个在招职位";
						share_icon_url = jb_company.getString("avatar");
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});		
	}
	
	/**
	 * 收藏
	 */
	private void dhCollect(String type, int id) {
		// The type and id go into one JSON object sent as the form field "option"; here id is a
		// number.
		JSONObject jb = new JSONObject();
		try {
			jb.put("type", type);
			jb.put("id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = HttpHelp.getRequestParams(this, "/v1/favorite/add", "post");
		params.addHeader("uid", uId + "");
		params.addHeader("auth_token", auth_token);
		params.addBodyParameter("option", jb.toString());
		httpLocalDialog.visible();
		
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException arg0) {
				
			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				httpLocalDialog.gone();
			}

			@Override
			public void onFinished() {
				
			}

			@Override
			public void onSuccess(String arg0) {
				httpLocalDialog.gone();
				Log.e("success:favorite_add", arg0);
				try {
					JSONObject jb = new JSONObject(arg0);
					// On success the button switches to the collected state, and the caller
					// receives result 32 for a company or 31 for a job, with the cancel flag
					// false.
					if (jb.getInt("status") == 10000) {
						ToastUtils.show(JobDetailsActivity.this, "收藏成功");
						ivCollect.setImageResource(R.drawable.job_iv_collect_selected);
						tvCollect.setTextColor(ContextCompat.getColor(JobDetailsActivity.this, R.color.font_small_black));
						tvCollect.setText("已收藏");
						if(type.equals("company")){
							Intent data = new Intent();
							data.putExtra("is_company_cancel", false);
							setResult(32, data);
						}else{
							Intent data = new Intent();
							data.putExtra("is_job_cancel", false);
							setResult(31, data);
						}
						
					}else {
						// For any other status, the server's desc text is shown as it stands.
						ToastUtils.show(JobDetailsActivity.this, jb.getString("desc"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});		
	}
	/**
	 * 投递
	 */
	private void dhDelivery(int job_id) {
		// job_user_id and mCid come from the last job status response; before one arrives,
		// job_user_id is 0.
		JSONObject jParams = new JSONObject();
		try {
			jParams.put("job_id", job_id);
			jParams.put("job_user_id", job_user_id);
			jParams.put("job_company_id", mCid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = HttpHelp.getRequestParams(this, "/v1/private/resume/delivery", "post");
		params.addHeader("uid", uId + "");
		params.addHeader("auth_token", auth_token);
		params.addBodyParameter("option", jParams.toString());
		httpLocalDialog.visible();
		
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException arg0) {
				
			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				httpLocalDialog.gone();
			}

			@Override
			public void onFinished() {
				
			}

			@Override
			public void onSuccess(String arg0) {
				Log.e("success:delivery", arg0);
				httpLocalDialog.gone();
				try {
					JSONObject jb = new JSONObject(arg0);
					// Setting isDelivered to 1 routes later deliver clicks to the repeat-delivery
					// toast. The DELIVER broadcast tells other receivers that a resume was sent.
					if (jb.getInt("status") == 10000) {
						ToastUtils.show(JobDetailsActivity.this, "简历投递成功");
						isDelivered = 1;
						tvDeliver.setText("已投递");
						ivDeliver.setImageResource(R.drawable.job_iv_deliver_selected);
						tvDeliver.setTextColor(ContextCompat.getColor(JobDetailsActivity.this, R.color.font_small_black));
						Intent intent = new Intent("com.tutou.internbird.message.DELIVER");
						sendBroadcast(intent);
					}else {
						ToastUtils.show(JobDetailsActivity.this, jb.getString("desc"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});		
	}
	/**
	 * 取消收藏
	 */
	private void dhFavoriteCancel(String type, int id) {
		JSONObject jParams = new JSONObject();
		try {
			jParams.put("type", type);
			// Unlike dhCollect, the id is sent as a string.
			jParams.put("id", id+"");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = HttpHelp.getRequestParams(this, "/v1/favorite/cancel", "post");
		params.addHeader("uid", uId + "");
		params.addHeader("auth_token", auth_token);
		params.addBodyParameter("option", jParams.toString());
		httpLocalDialog.visible();
		
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException arg0) {
				// Here the dialog is hidden in every callback, including cancellation and
				// onFinished.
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
				Log.e("favorite_success", arg0);
				try {
					JSONObject jb = new JSONObject(arg0);
					if (jb.getInt("status") == 10000) {
						ToastUtils.show(JobDetailsActivity.this, "取消收藏");
						// The result is chosen by the current intent_type rather than the type
						// argument. It carries the cancelled company or job id so the caller can
						// drop it, with code 32 for a company and 31 for a job.
						switch (intent_type) {
						case 1: //公司
							ivCollect.setImageResource(R.drawable.job_iv_collect_normal);
							tvCollect.setTextColor(ContextCompat.getColor(JobDetailsActivity.this, R.color.font_blue));
							tvCollect.setText("收藏公司");
							Intent data = new Intent();
							data.putExtra("is_company_cancel", true);
							data.putExtra("company_id", mCid);
							setResult(32, data);
							break;
						case 2: //职位
							ivCollect.setImageResource(R.drawable.job_iv_collect_normal);
							tvCollect.setTextColor(ContextCompat.getColor(JobDetailsActivity.this, R.color.font_blue));
							tvCollect.setText("收藏职位");
							Intent job_data = new Intent();
							job_data.putExtra("is_job_cancel", true);
							job_data.putExtra("jid", mJid);
							setResult(31, job_data);
							break;

						default:
							break;
						}
						
					}else {
						ToastUtils.show(JobDetailsActivity.this, jb.getString("desc"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});		
	}

}
