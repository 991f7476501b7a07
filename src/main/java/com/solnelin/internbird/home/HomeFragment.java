/*
 * Shows a home list that switches between three modes: two job searches ("job" and "school") that
 * differ in the ct value sent, and a company search, with a swipeable ad banner added as the list
 * header. onCreateView builds the view once, and initData requests page 1 of jobs and loads the
 * banner data from a cached file or the network. Tab taps, the city picker result, pull-to-refresh
 * and stopping at the list bottom either reset page to 1 or keep it, then call dhJList or
 * dhCSearch. These calls share page, pages, timestamp_first, showStyle, ct and cid: a page-1
 * answer replaces the list and adapter, and a later page appends to it. page then advances until
 * it equals pages + 1, when the loading footer is removed.
 */
package com.solnelin.internbird.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solnelin.internbird.R;
import com.solnelin.internbird.adapter.CompanyAdapter;
import com.solnelin.internbird.adapter.HomeAdapter;
import com.solnelin.internbird.adapter.HomeVpAdapter;
import com.solnelin.internbird.bean.Ads;
import com.solnelin.internbird.bean.City;
import com.solnelin.internbird.bean.Company;
import com.solnelin.internbird.bean.Job;
import com.solnelin.internbird.constant.Constant;
import com.solnelin.internbird.help.MyXhttpCallback;
import com.solnelin.internbird.util.FileMeUtil;
import com.solnelin.internbird.util.FileUtils;
import com.solnelin.internbird.util.HttpHelp;
import com.solnelin.internbird.util.NetworkUtil;
import com.solnelin.internbird.util.PackageUtil;
import com.solnelin.internbird.util.PreferenceHelper;
import com.solnelin.internbird.util.ToastUtils;
import com.solnelin.internbird.widget.ProgressHttpLocalDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * @description 首页数据显示
 *
 */
public class HomeFragment extends Fragment{
	
	private LinearLayout llSearch,llSubscription;
	private RelativeLayout rlTitle;
	private TextView tvCity,tvIntern,tvSchool,tvComapny,tvCheck,tvNoData,tvFooterContent;
	private ImageView ivSearch;
	private SwipeRefreshLayout srLayout;
	private ListView lvJob;
	private View vFooter;
	private View header;
	/**
	 * Inflated once and kept for the fragment's life, so the init methods run once and fields such
	 * as page survive view recreation.
	 */
	private View mView;
	
	private HomeAdapter jobAdapter;
	private CompanyAdapter companyAdapter;
	
	/**
	 * list_ads and urls are parallel: index i in each describes the same ad.
	 */
	private List<Ads> list_ads;
	private List<String> urls;
	/**
	 * Only the list of the current mode is filled; switching modes clears the other one.
	 */
	private List<Job> jobs;
	private List<Company> list_company;
	
	private PreferenceHelper helper;
	private ProgressHttpLocalDialog httpLocalDialog;
	/**
	 * 是否需要请求
	 */
	private boolean is_ads_refresh=true;
	/**
	 * 默认cid=0
	 */
	private int cid = 0;
	/**
	 * Sent as "ct" by dhJList: "1,2" for the intern tab and "3,4" for the school tab; company
	 * search does not send it.
	 */
	private String ct="1,2";
	private String showStyle = "job";
	/**
	 * Total page count taken from the last page-1 answer; load-more runs only while pages > 1 and
	 * page <= pages.
	 */
	private int pages;
	/**
	 * 当前页数
	 */
	private int page = 1;
	/**
	 * Read from a page-1 answer and sent back in the intern_list_ts header with every later page
	 * request.
	 */
	private long timestamp_first;

	/**
	 * The banner fields stay null until dealAdsData runs, which is why the no-data paths check
	 * vpViewPaper for null.
	 */
	private ViewPager vpViewPaper;
	/**
	 * One dot per ad; the entries are created only when there is more than one ad.
	 */
	private ImageView[] tips;
	private List<ImageView> viewList;
	private ViewGroup ll_group;
	private HomeVpAdapter vpAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		if(mView==null){
			mView = inflater.inflate(R.layout.fragment_home, null);
			initBoot();
			initView();
			initData();
			initEvent();
		}

		// A kept view may still be attached to the container of an earlier call, and Android
		// throws if a view that already has a parent is added to a new one, so it is detached
		// first.
		ViewGroup parent=(ViewGroup)mView.getParent();
		if(parent!=null){
			parent.removeView(mView);
		}
		return mView;
	}


	private void initBoot() {
		// The lists start empty rather than null, so the clear and add calls made by the handlers
		// work before any answer arrives.
		list_ads = new ArrayList<Ads>();
		urls = new ArrayList<String>();
		jobs = new ArrayList<Job>();
		list_company = new ArrayList<Company>();
		helper=new PreferenceHelper(getActivity());
		httpLocalDialog = new ProgressHttpLocalDialog(getActivity());
	}

	private void initView() {
		rlTitle=(RelativeLayout)mView.findViewById(R.id.rl_hTitleBg);
		tvCity=(TextView)mView.findViewById(R.id.tv_hCity);
		llSearch=(LinearLayout)mView.findViewById(R.id.ll_fSearch);
		llSubscription=(LinearLayout)mView.findViewById(R.id.ll_hSubscription);
		ivSearch=(ImageView)mView.findViewById(R.id.iv_hSearch);
		tvIntern=(TextView)mView.findViewById(R.id.tv_intern);
		tvSchool=(TextView)mView.findViewById(R.id.tv_school);
		tvComapny=(TextView)mView.findViewById(R.id.tv_company);
		// The intern tab starts selected, matching the initial ct and showStyle, so a first tap on
		// it only restyles and sends no request.
		tvCheck=tvIntern;
		srLayout=(SwipeRefreshLayout)mView.findViewById(R.id.srl_hHome);
		srLayout.setColorSchemeResources(R.color.font_green);
		
		lvJob=(ListView)mView.findViewById(R.id.lv_hJob);
		tvNoData=(TextView)mView.findViewById(R.id.tv_hNoData);
		
		// A single footer view is inflated and then added and removed as needed; removeFooterView
		// needs this same object.
		vFooter = getActivity().getLayoutInflater().inflate(R.layout.srlayout_footer, null);
		tvFooterContent = (TextView)vFooter.findViewById(R.id.tv_fContent);
		
	}

	/**
	 * Without a network, only a toast is shown and nothing loads.
	 */
	private void initData() {
		tvCity.setText("全国");
		if(NetworkUtil.isNetworkAvailable(getActivity())){
			dhJList();
			// An empty ad cache file means no ads were stored yet, so they are fetched.
			if("".equals(FileMeUtil.fileRead(getActivity(),"file_ads.txt"))){
				dhAdList();
			}else{
				long time=helper.getPreferenceLong("share_city_time",0);
				long now_time=System.currentTimeMillis();
				// The cache lives 2*60*60*1000 = 7,200,000 ms, two hours, counted from the time
				// dhAdList stored after its last successful fetch. Past that, the file and cached
				// images are deleted and the ads are fetched again.
				if(now_time-time>2*60*60*1000){
					getActivity().deleteFile("file_ads.txt");
					FileUtils.clearFiles(Constant.ADS_CACHE_IMAGE);
					dhAdList();
				}else{
					dealAdsData(FileMeUtil.fileRead(getActivity(),"file_ads.txt"));
				}
			}
		}else{
			ToastUtils.show(getActivity(), "木有网络");
		}
	}

	private void initEvent() {
		llSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				startActivity(intent);
				
			}
		});
		
		llSubscription.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SubScriptionActivity.class);
				startActivity(intent);
			}
		});

		tvCity.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CityActivity.class);
				startActivityForResult(intent, 10);
				
			}
		});
		
		tvIntern.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// The footer is dropped before any tab change so the next page-1 answer can add it
				// again without a duplicate.
				if(lvJob.getFooterViewsCount()!=0){
					lvJob.removeFooterView(vFooter);
				}
				ct="1,2";
				showStyle="job";
				// Only a change of tab reloads: the other mode's list is cleared, page goes back
				// to 1, and the dialog shows until the answer hides it.
				if(tvCheck!=tvIntern){
					list_company.clear();
					page=1;
					httpLocalDialog.visible();
					dhJList();
				}
				setTitleBg(tvIntern);
			}
		});
		tvSchool.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(lvJob.getFooterViewsCount()!=0){
					lvJob.removeFooterView(vFooter);
				}
				ct="3,4";
				showStyle="school";
				if(tvCheck!=tvSchool){
					list_company.clear();
					page=1;
					httpLocalDialog.visible();
					dhJList();
				}
				setTitleBg(tvSchool);
			}
		});
		tvComapny.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				if(lvJob.getFooterViewsCount()!=0){
					lvJob.removeFooterView(vFooter);
				}
				// The company tab leaves ct as it was, since dhCSearch sends only cid and page.
				showStyle="company";
				if(tvCheck!=tvComapny){
					jobs.clear();
					page=1;
					httpLocalDialog.visible();
					dhCSearch();
				}
				setTitleBg(tvComapny);
			}
		});
		
		srLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if(is_ads_refresh){//广告只需要请求一次即可
					dhAdList();
				}
				// page is reset to 1 so the answer replaces the list. The footer is dropped when
				// the last page-1 answer had added it.
				page=1;
				if(pages>1){
					lvJob.removeFooterView(vFooter);
				}
				if(!showStyle.equals("company")){
					dhJList();
				}else{
					dhCSearch();
				}
			}
		});
		
		lvJob.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// Load-more is checked only after scrolling stops at the last row.
				case SCROLL_STATE_IDLE:
					// 判断滚动到底部
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						// With pages = 3, page is 2 after page 1 loads; stopping at the bottom
						// requests page 2, then page 3. After page 3, page becomes 4, the footer
						// is removed and no further request is made.
						if (pages > 1 && page <= pages) {
							if (!showStyle.equals("company")) {
								dhJList();
							} else {
								dhCSearch();
							}
						}
					}
					break;
				default:
					break;
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		
		lvJob.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MobclickAgent.onEvent(getActivity(), "event_home_job");
				// The ListView's position includes the ad header once dealAdsData has added it, so
				// list item n is at position n plus the header count.
				int index = position - lvJob.getHeaderViewsCount();
				// Job rows with channel_type 1 or 3 open the details with is_det false, any other
				// value with is_det true. Company rows pass intent_type 1 and the company id
				// instead.
				if(!showStyle.equals("company")){
					if(jobs.get(index).getChannel_type() ==1 || jobs.get(index).getChannel_type() ==3){
						Intent intent = new Intent(getActivity(), JobDetailsActivity.class);
						intent.putExtra("intent_type", 2);
						intent.putExtra("is_det", false);
						intent.putExtra("job_id", jobs.get(index).getJid());
						startActivity(intent);
					}else{
						Intent intent = new Intent(getActivity(), JobDetailsActivity.class);
						intent.putExtra("intent_type", 2);
						intent.putExtra("is_det", true);
						intent.putExtra("job_id", jobs.get(index).getJid());
						startActivity(intent);
					}
				}else{
					Intent intent = new Intent(getActivity(), JobDetailsActivity.class);
					intent.putExtra("intent_type", 1);
					intent.putExtra("company_id", list_company.get(index).getCid());
					startActivity(intent);
				}	
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The reload is keyed on result code 10 from the city picker, and data must then carry a
		// City under "intent_city". A cid of 0 restores the default label.
		if(resultCode==10){
			City city=(City) data.getSerializableExtra("intent_city");
			cid=city.getCity_id();
			if(cid==0){
				tvCity.setText("全国");
			}else{
				tvCity.setText(city.getCity_name());
			}
			page=1;
			if(lvJob.getFooterViewsCount()!=0){
				lvJob.removeFooterView(vFooter);
			}
			httpLocalDialog.visible();
			// The current mode is reloaded from page 1 for the new city, and the other mode's list
			// is emptied.
			if(!showStyle.equals("company")){
				if(list_company.size()!=0){
					list_company.clear();
				}
				dhJList();
			}else{
				if(jobs.size()!=0){
					jobs.clear();
				}
				dhCSearch();
			}	
		}
	}
	
	// 重置首页TitleBackground，并记录当前TextView
	private void setTitleBg(TextView tvTitle) {
		// The old tab is reset before tvCheck is reassigned. Swapping these steps would style the
		// new tab twice and leave the old one highlighted.
		tvCheck.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
		tvCheck.setBackgroundResource(android.R.color.transparent);
		tvCheck =tvTitle;
		tvCheck.setTextColor(ContextCompat.getColor(getActivity(), R.color.font_green));
		tvCheck.setBackgroundResource(R.drawable.home_title_style_bg);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics page start and end are paired by the running activity's name in onResume and
		// onPause.
		MobclickAgent.onPageStart(PackageUtil
				.getRunningActivityName(getActivity()));
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(PackageUtil
				.getRunningActivityName(getActivity()));
	}
	
	/**
	 * 设置选中的tip的背景
	 * @param selectItems
	 */
	private void setImageBackground(int selectItems) {
		// Only index selectItems gets the active dot; callers pass a position already reduced
		// modulo tips.length.
		for (int i = 0; i < tips.length; i++) {
			if (i == selectItems)
				tips[i].setBackgroundResource(R.drawable.iv_dot);
			else
				tips[i].setBackgroundResource(R.drawable.iv_dot_normal);
		}
	}
	
	
	private void dhJList(){
		// cid is sent only when positive, so 0 means no city filter. type is added for any mode
		// other than "job", and the timestamp header only for pages after the first.
		RequestParams params=HttpHelp.getRequestParams(getActivity(), "/v1/b2/j/search", "get");
		if (cid>0)
			params.addBodyParameter("cid",cid+"");
		if (!showStyle.equals("job")){
			params.addBodyParameter("type", "campus ");
		}
		params.addBodyParameter("ct", ct);
		params.addBodyParameter("page",page+"");
		if(page > 1){
			params.addHeader("intern_list_ts", timestamp_first+"");
		}
		// The page this request asks for; an answer for a page no longer awaited is dropped below.
		final int requestedPage = page;
		x.http().get(params,new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String response) {
				// The refresh spinner and dialog are stopped before the stale-page check, so a
				// dropped answer does not leave them running.
				srLayout.setRefreshing(false);
				httpLocalDialog.gone();
				// An answer for a page asked for twice, or left behind by a refresh, is dropped.
				if (requestedPage != page) {
					return;
				}
				try {
					Log.e("onSuccess", response);
					JSONObject jb=new JSONObject(response);
					int status=jb.getInt("status");
					JSONObject jObject = jb.getJSONObject("data");
					// Only status 10000 changes the list; any other status or a JSON error leaves
					// the shown rows and page as they are.
					if(status==10000){
						List<Job> list = JSON.parseArray(jObject.getString("jobs"), Job.class);
						// A later page reuses the adapter made by the page-1 answer and appends to
						// the same jobs list it holds.
						if(page > 1){
							jobs.addAll(list);
							jobAdapter.setJobList(jobs);
							jobAdapter.notifyDataSetChanged();
							page++;					
							
							if(page==pages+1){
								lvJob.removeFooterView(vFooter);
							}
							
						}else{	
							// For an empty page 1, an adapter over the emptied jobs list is set,
							// so the previous rows disappear; pages and timestamp_first keep their
							// old values.
							if(jobs.size() != 0){
								jobs.clear();
							}
							if(list.size()==0){
								// The empty-list message is pushed down by the banner's height so
								// it shows below the ad header; without ads there is no banner.
								int barner_height = vpViewPaper == null ? 0 : vpViewPaper.getHeight();
								tvNoData.setVisibility(View.VISIBLE);
								FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT
										, FrameLayout.LayoutParams.MATCH_PARENT);
								lp.setMargins(0, barner_height, 0, 0);
								tvNoData.setLayoutParams(lp);
								jobAdapter = new HomeAdapter(getActivity(),showStyle);
								jobAdapter.setJobList(jobs);
								lvJob.setAdapter(jobAdapter);
							}else{
								tvNoData.setVisibility(View.GONE);
								// jobs is replaced by a freshly parsed list, and later pages
								// append to that list.
								jobs = JSON.parseArray(jObject.getString("jobs"), Job.class);
								jobAdapter = new HomeAdapter(getActivity(),showStyle);
								jobAdapter.setJobList(jobs);
								pages = jObject.getInt("pages");
								timestamp_first = jObject.getLong("timestamp");
								if(pages>1){
									// The footer is added before setAdapter and is not selectable.
									// Row clicks subtract only the header count, so footer taps
									// never reach them.
									lvJob.addFooterView(vFooter, null, false);
									tvFooterContent.setText("正在加载...");
								}
								lvJob.setAdapter(jobAdapter);
								page++;
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				// page is left unchanged on error, so the next refresh or scroll asks for the same
				// page again.
				srLayout.setRefreshing(false);
				httpLocalDialog.gone();
			}

			@Override
			public void onCancelled(Callback.CancelledException cancelledException) {

			}

			@Override
			public void onFinished() {

			}
		});
		
	}
	
	private void dhCSearch(){
		RequestParams params=HttpHelp.getRequestParams(getActivity(), "/v1/c/search", "get");
		// Unlike dhJList, cid is always sent here, including 0.
		params.addBodyParameter("cid",cid+"");
		params.addBodyParameter("page",page+"");
		if(page > 1){
			params.addHeader("intern_list_ts", timestamp_first+"");
		}
		// The page this request asks for; an answer for a page no longer awaited is dropped below.
		final int requestedPage = page;
		x.http().get(params,new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String s) {
				Log.e("s:c_search",s);
				srLayout.setRefreshing(false);
				httpLocalDialog.gone();
				// An answer for a page asked for twice, or left behind by a refresh, is dropped.
				if (requestedPage != page) {
					return;
				}
				try {
					JSONObject jb=new JSONObject(s);
					int status=jb.getInt("status");
					if(status==10000){
						JSONObject jb_data=jb.getJSONObject("data");
						List<Company> list=JSON.parseArray(jb_data.getString("companies"), Company.class);
						// In the empty page-1 case, list_company is emptied but the previous
						// adapter stays set.
						if(page == 1){
							if(list.size()==0){
								if(list_company.size()!=0){
									list_company.clear();
								}
								tvNoData.setVisibility(View.VISIBLE);
								FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT
										, FrameLayout.LayoutParams.MATCH_PARENT);
								// Without ads there is no banner to sit below.
								lp.setMargins(0, vpViewPaper == null ? 0 : vpViewPaper.getHeight(), 0, 0);
								tvNoData.setLayoutParams(lp);							
							}else{
								tvNoData.setVisibility(View.GONE);
								if(list_company.size()!=0){
									list_company.clear();
								}
								// list_company stays the same object and is filled in place, then
								// handed to a new CompanyAdapter, so later appends show after
								// notifyDataSetChanged.
								list_company.addAll(list);
								companyAdapter = new CompanyAdapter(getActivity());
								companyAdapter.setCompanyList(list_company);
								pages = jb_data.getInt("pages");
								if(pages>1){
									lvJob.addFooterView(vFooter, null, false);
									tvFooterContent.setText("正在加载...");
								}
								lvJob.setAdapter(companyAdapter);
								timestamp_first = jb_data.getLong("timestamp");
								page++;
							}	
						}else{
							list_company.addAll(list);
							companyAdapter.setCompanyList(list_company);
							companyAdapter.notifyDataSetChanged();
							page++;
							// With pages = 2, the page-2 answer moves page to 3 = pages + 1, which
							// removes the footer and ends load-more.
							if(page==pages+1){
								lvJob.removeFooterView(vFooter);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(Throwable throwable, boolean b) {
				srLayout.setRefreshing(false);
				httpLocalDialog.gone();
			}
			
			@Override
			public void onCancelled(Callback.CancelledException e) {

			}
			
			@Override
			public void onFinished() {

			}
		});
	}
	
	private void dhAdList(){
		RequestParams params=HttpHelp.getRequestParams(getActivity(), "/v1/ad/list", "get");
		// On status 10000, the raw data is shown, saved to file_ads.txt and timestamped. Errors
		// are ignored, and is_ads_refresh stays true, so the next pull-to-refresh tries again.
		params.addBodyParameter("category_id","4");
		x.http().get(params,new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String response) {
				Log.e("onSuccess",response);
				try {
					JSONObject jObject=new JSONObject(response);
					int status=jObject.getInt("status");
					if(status==10000){
						dealAdsData(jObject.getString("data"));
						FileMeUtil.fileSave(getActivity(),"file_ads.txt", jObject.getString("data"));
						helper.setPreferenceLong("share_city_time", System.currentTimeMillis());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {

			}

			@Override
			public void onCancelled(Callback.CancelledException cancelledException) {

			}

			@Override
			public void onFinished() {

			}
		});
		
	}
	
	private void dealAdsData(String adsData){
		// Cleared before parsing, so further pull-to-refreshes skip the ad request even if the
		// data below fails to parse.
		is_ads_refresh=false;
		header = getActivity().getLayoutInflater().inflate(R.layout.vp_home_barner, null);
		vpViewPaper=(ViewPager)header.findViewById(R.id.vp_hViewPaper);
		ll_group=(ViewGroup)header.findViewById(R.id.ll_hVPdot);
		lvJob.addHeaderView(header);
		// When the jobs are already shown, the list keeps its first job at the top and the new
		// header would sit above it, out of sight; go back to the top so the banner shows.
		lvJob.setSelection(0);
		// Dragging the banner turns off pull-to-refresh so a sideways swipe is not read as a pull;
		// up or cancel turns it back on. Returning false lets the ViewPager still handle the
		// event.
		vpViewPaper.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					srLayout.setEnabled(true);
					break;
				case MotionEvent.ACTION_MOVE:
					srLayout.setEnabled(false);
					break;
				}
				return false;
			}
		});

		try {
			// Names of the images already cached. Downloads start only when this is empty, so a
			// partly filled cache gets no new downloads until initData clears it on expiry.
			List<String> list_cache_ads = FileUtils.getFileName(Constant.ADS_CACHE_IMAGE);
			JSONObject object_ads = new JSONObject(adsData);
			JSONArray ja = object_ads.getJSONArray("ads");

			// Both parallel lists are emptied first, so parsing again does not duplicate ads.
			if(urls.size()>0){
				urls.clear();
			}
			if(list_ads.size()>0){
				list_ads.clear();
			}
			for(int i=0;i<ja.length();i++){
				JSONObject jb = new JSONObject(ja.get(i).toString());
				Ads ads = new Ads();
				ads.setType_id(jb.getInt("type_id"));
				ads.setTitle(jb.getString("title"));
				ads.setUrl(jb.getString("url"));
				list_ads.add(ads);
				JSONObject jb_image = new JSONObject(jb.get("image").toString());
				urls.add(jb_image.getString("url"));
				// An ad with an empty image URL is still listed and shown, but is never
				// downloaded.
				if((list_cache_ads.size()==0) &&(!TextUtils.isEmpty(jb_image.getString("url")))){
					FileMeUtil.DownLoadFile(jb_image.getString("url"), Constant.ADS_CACHE_IMAGE+Constant.ADS_CACHE_NAME[i]+".png",
							new MyXhttpCallback<File>() {
						@Override
						public void onSuccess(File file) {
						}
					});
				}
			}
			
			// Dots are made only for two or more ads, each 16x16 px with a 10 px left and 8 px
			// bottom margin.
			tips=new ImageView[urls.size()];
			LinearLayout.LayoutParams margin=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT
					, LinearLayout.LayoutParams.WRAP_CONTENT);
			margin.setMargins(10, 0, 0, 8);
			if(tips.length>1){
				for(int i=0;i<tips.length;i++){
					ImageView imageView=new ImageView(getActivity());
					imageView.setLayoutParams(new ViewGroup.LayoutParams(16, 16));
					tips[i]=imageView;
					if (i == 0) {
						tips[i].setBackgroundResource(R.drawable.iv_dot);
					} else {
						tips[i].setBackgroundResource(R.drawable.iv_dot_normal);
					}
					ll_group.addView(imageView, margin);
				}
			}
			viewList=new ArrayList<ImageView>();
			// With two ads the pages on both sides of the shown one map to the same ad, and a view
			// can sit on one page only, so two ads get two views each.
			for(int v=0;v<(urls.size()==2 ? 4 : urls.size());v++){
				// With 2 ads, v runs 0 to 3 and i takes 0, 1, 0, 1; with 3 ads, i equals v. With
				// no ads the loop does not run and the banner has no pages.
				int i = v % urls.size();
				ImageView convertView=new ImageView(getActivity());
				ListView.LayoutParams params=new AbsListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT);
				convertView.setLayoutParams(params);
				convertView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				convertView.setBackgroundResource(android.R.color.white);

				ImageOptions imageOptions = new ImageOptions.Builder()
						.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
						.setLoadingDrawableId(R.drawable.barner_default)
						.setFailureDrawableId(R.drawable.barner_default).build();
				// Each ad's image is cached under its own index; an image whose download did not
				// finish is loaded from its address.
				if (list_cache_ads.contains(Constant.ADS_CACHE_NAME[i] + ".png")) {
					x.image().bind(convertView, Constant.ADS_CACHE_IMAGE + Constant.ADS_CACHE_NAME[i] + ".png", imageOptions);
				} else {
					x.image().bind(convertView, urls.get(i), imageOptions);
				}
				viewList.add(convertView);
			}
			// The adapter gets the page views and the ad list.
			vpAdapter = new HomeVpAdapter(getActivity(),viewList,list_ads);
			vpViewPaper.setAdapter(vpAdapter);
			// The banner starts far from position 0 so it can be swiped left at once. Pages map
			// back to an ad by position % the ad count; with 3 ads, item 300 maps to ad 0.
			vpViewPaper.setCurrentItem(viewList.size() * 100);	
			vpViewPaper.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {				
				@Override
				public void onPageSelected(int position) {
					// A single ad has no dots.
					if (tips.length > 1) {
						// Example with 2 ads: item 401 gives 401 % 2 = 1, so the second dot
						// lights.
						setImageBackground(position % tips.length);
					}
				}
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}
				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
