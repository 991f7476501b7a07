/*
 * Runs a job search screen in which a text box with server suggestions, a grid of hot words and a
 * saved history list all lead to dhJSearch, which sends the keyword, the chosen city and four
 * filter values to the server and fills a paged result list. The filter bar is a header view on
 * that list; each of its four pop-ups stores a choice in mJt, mPt, mWk or mEt, resets paging and
 * reruns the search. setState keeps at most one pop-up open by swapping the shared popWindow,
 * tvColor and ivUpOrDown references to the tapped column. Hot words and job types are cached in
 * files with a timestamp preference and fetched again after two hours. The search history is one
 * comma-joined preference string that each search path rewrites with the new term first.
 */
package com.solnelin.internbird.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solnelin.internbird.R;
import com.solnelin.internbird.adapter.AutoCompleteSearchAdapter;
import com.solnelin.internbird.adapter.JobAdapter;
import com.solnelin.internbird.adapter.RecommendAdapter;
import com.solnelin.internbird.adapter.SearchHistoryAdapter;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.bean.City;
import com.solnelin.internbird.bean.Job;
import com.solnelin.internbird.bean.JobType;
import com.solnelin.internbird.bean.SubType;
import com.solnelin.internbird.bean.SubTypes;
import com.solnelin.internbird.util.FileMeUtil;
import com.solnelin.internbird.util.HttpHelp;
import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.util.PreferenceHelper;
import com.solnelin.internbird.util.ToastUtils;
import com.solnelin.internbird.widget.PopJobStyle;
import com.solnelin.internbird.widget.PopWindowSearch;
import com.solnelin.internbird.widget.WithScrollGridView;
import com.solnelin.internbird.widget.WithScrollListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 搜索页面
 */
public class SearchActivity extends BaseActivity {

	// 选择城市
	private TextView tvCity;
	// 搜索框
	private AutoCompleteTextView actvSearch;
	/**
	 * Suggestion adapter for the text box; its list is replaced by each successful dhSearchSuggest
	 * answer.
	 */
	private AutoCompleteSearchAdapter autoAdapter;
	// 取消
	private TextView tvCancel;
	// 相互嵌套 滚动
	private ScrollView scrollView;
	// 推荐
	private WithScrollGridView gvRecommend;
	/**
	 * Hot words shown in the recommend grid, filled by dealHotWord.
	 */
	private List<String> list_recommend;
	private RecommendAdapter recommendAdapter;
	// 推荐区域，搜索后隐藏
	private LinearLayout llJobRecommend;
	// 搜索历史
	private WithScrollListView lvHistory;
	/**
	 * Created only when a saved history exists at start-up, so it stays null when the history was
	 * empty then.
	 */
	private SearchHistoryAdapter historyAdapter;
	// 清除历史
	private Button btnClear;
	// 下拉刷新
	private SwipeRefreshLayout srLayout;
	/**
	 * Result list; its first row is the filter header, and vFooter is attached only while the last
	 * search reported more than one page.
	 */
	private ListView lvSearch;
	/**
	 * Rows of lvSearch sit one position after their index here because of the header row.
	 */
	private List<Job> list_job;
	private JobAdapter jobAdapter;
	private View header;

	// 搜索历史记录
	private List<String> list_history;
	// 分页加载
	private int page = 1;
	/**
	 * Timestamp from the first page's answer, sent back as a header with every later page request.
	 */
	private long intern_list_ts;
	/**
	 * Total page count from the last first-page answer; it also tells whether vFooter is attached,
	 * so each reset removes the footer only when this is above one.
	 */
	private int pages;
	// 底部
	private View vFooter;
	private TextView tvFooterContent;

	// 变色的 TextView
	private TextView tvColor;
	/**
	 * With tvColor, the filter column setState last opened and resets before marking a new one;
	 * both start as the job-type column.
	 */
	private ImageView ivUpOrDown;

	// 工作类别
	private LinearLayout llJobStyle;
	private TextView tvStyle;
	private ImageView ivStyle;
	// 岗位的属性
	private List<JobType> list_jobType;
	/**
	 * Group id of the chosen job type, or 0 when none is chosen, in which case no jt parameter is
	 * sent.
	 */
	private int mJt;
	private PopJobStyle popJobStyle;

	// 日薪
	private LinearLayout llDayPay;
	private TextView tvPay;
	private ImageView ivPay;
	// 一周几天
	private LinearLayout llWeekDays;
	private TextView tvDays;
	private ImageView ivDays;
	// 学历
	private LinearLayout llEducation;
	private TextView tvEdu;
	private ImageView ivEdu;
	/**
	 * One list pop-up each for daily pay, days per week and education, built over list_pt, list_wk
	 * and list_et.
	 */
	private PopWindowSearch popWindowPT, popWindowWK, popWindowET;
	private List<String> list_pt, list_wk, list_et;
	/**
	 * Positions in list_pt, list_wk and list_et; position 0 is the "不限" entry and sends nothing,
	 * so choosing "100-200" gives mPt = 3 and a request parameter pt=3.
	 */
	private int mPt, mWk, mEt;
	// popWindow显示在其下方
	private View viewLine;
	private PopupWindow popWindow;

	private City search_city;

	// 缓存
	private PreferenceHelper helper;

	// 标识：从方案进入的
	private boolean is_scheme;

	/**
	 * The content view is set before calling the superclass, so the layout is in place by the time
	 * super.onCreate runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_search);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initBoot() {
		helper = new PreferenceHelper(this);
		// 推荐
		list_recommend = new ArrayList<String>();
		// 搜索历史
		list_history = new ArrayList<String>();
		list_job = new ArrayList<Job>();
		list_jobType = new ArrayList<JobType>();
		// 日薪
		list_pt = new ArrayList<String>();
		// The order of these entries matters: the position of the chosen one is sent to the server
		// as pt.
		list_pt.add("不限");
		list_pt.add("0-50");
		list_pt.add("50-100");
		list_pt.add("100-200");
		list_pt.add("200—500");
		list_pt.add("500以上");
		// 一周几天
		list_wk = new ArrayList<String>();
		// Position here is sent as wk, so "3天" goes out as 3.
		list_wk.add("不限");
		list_wk.add("1天");
		list_wk.add("2天");
		list_wk.add("3天");
		list_wk.add("4天");
		list_wk.add("5天");
		list_wk.add("6天");
		list_wk.add("7天");
		// 学历
		list_et = new ArrayList<String>();
		// Position here is sent as et, so "本科" goes out as 2.
		list_et.add("不限");
		list_et.add("大专");
		list_et.add("本科");
		list_et.add("硕士");
		list_et.add("博士及以上");
		// Empty placeholder so the first setState call has a pop-up to dismiss before any filter
		// column was opened.
		popWindow = new PopupWindow();
	}

	@SuppressLint("InflateParams")
	@Override
	public void initView() {
		// Looks up every view; the result area starts hidden and only appears once a search is
		// made.
		tvCity = (TextView) findView(R.id.tv_sCity);
		actvSearch = (AutoCompleteTextView) findView(R.id.actv_sSearch);
		tvCancel = (TextView) findView(R.id.tv_sCancel);
		scrollView = (ScrollView) findView(R.id.scrollview);
		gvRecommend = (WithScrollGridView) findView(R.id.gv_sRecommend);
		llJobRecommend = (LinearLayout) findView(R.id.ll_sJobRecommend);
		lvHistory = (WithScrollListView) findView(R.id.wslv_sHistory);
		btnClear = (Button) findView(R.id.btn_sClear);
		srLayout = (SwipeRefreshLayout) findView(R.id.srl_search);
		srLayout.setColorSchemeResources(R.color.font_green);
		srLayout.setVisibility(View.GONE);
		lvSearch = (ListView) findView(R.id.lv_search);
		// Inflated once and reused; dhJSearch attaches it only when the answer has more than one
		// page.
		vFooter = getLayoutInflater().inflate(R.layout.srlayout_footer, null);
		tvFooterContent = (TextView) vFooter.findViewById(R.id.tv_fContent);

		// Inflated without a parent because it is added to lvSearch as a header rather than to a
		// layout.
		header = LayoutInflater.from(this).inflate(
				R.layout.search_filter_condition, null);
		llJobStyle = (LinearLayout) header.findViewById(R.id.ll_sJobStyle);
		tvStyle = (TextView) header.findViewById(R.id.tv_sStyle);
		ivStyle = (ImageView) header.findViewById(R.id.iv_sStyle);
		ivStyle.setImageResource(R.drawable.search_paixu);
		llDayPay = (LinearLayout) header.findViewById(R.id.ll_sDayPay);
		tvPay = (TextView) header.findViewById(R.id.tv_sPay);
		ivPay = (ImageView) header.findViewById(R.id.iv_sPay);
		ivPay.setImageResource(R.drawable.search_paixu);
		llWeekDays = (LinearLayout) header.findViewById(R.id.ll_sWeekDays);
		tvDays = (TextView) header.findViewById(R.id.tv_sDays);
		ivDays = (ImageView) header.findViewById(R.id.iv_sDays);
		ivDays.setImageResource(R.drawable.search_paixu);
		llEducation = (LinearLayout) header.findViewById(R.id.ll_sEducation);
		tvEdu = (TextView) header.findViewById(R.id.tv_sEdu);
		ivEdu = (ImageView) header.findViewById(R.id.iv_sEdu);
		ivEdu.setImageResource(R.drawable.search_paixu);
		viewLine = header.findViewById(R.id.view_sLine);
		// From here on every position lvSearch reports counts the header as row 0.
		lvSearch.addHeaderView(header);
	}

	/**
	 * Reads the launch flag, loads hot words from cache or network, builds the four filter pop-ups
	 * with their callbacks and restores the saved search history.
	 */
	@Override
	public void initData() {
		// 方案进入的
		is_scheme = getIntent().getBooleanExtra("is_scheme", false);

		/** 热词 */
		if ("".equals(FileMeUtil.fileRead(this, "file_hot_word"))) {
			dhGetHotWords();
		} else {
			// An empty cache file means no cache; otherwise the cache is used while younger than 2
			// * 60 * 60 * 1000 = 7,200,000 ms, so a list saved three hours ago is fetched again.
			long time = helper.getPreferenceLong("share_hot_word_time", 0);
			long now_time = System.currentTimeMillis();
			if (now_time - time > 2 * 60 * 60 * 1000) {
				dhGetHotWords();
			} else {
				dealHotWord(FileMeUtil.fileRead(this, "file_hot_word"));
			}
		}

		// 变色的 view
		tvColor = tvStyle;
		ivUpOrDown = ivStyle;
		// 岗位标签
		popJobStyle = new PopJobStyle(this);
		// 岗位标签 回调
		popJobStyle.setPopJSCallback(new PopJobStyle.PopJobTypeCallback() {

			@Override
			public void setPopJTCallback(int parentPos, int leftPos, int rightPos) {
				// Position 0 is the "不限" entry that dealJobType always puts first with no sub
				// types, so it clears the filter and the keyword; otherwise the left group's id
				// becomes the filter and the right item's name becomes the search text.
				if (parentPos != 0) {
					mJt = list_jobType.get(parentPos).getSub_types()
							.get(leftPos).getGroup_id();
					tvStyle.setText(list_jobType.get(parentPos).getSub_types()
							.get(leftPos).getGroup_name());
					// Setting the text fires the TextWatcher in initEvent, which also sends a
					// suggestion request.
					actvSearch.setText(list_jobType.get(parentPos)
							.getSub_types().get(leftPos).getGroup_values()
							.get(rightPos).getSub_type_name());
				} else {
					mJt = 0;
					tvStyle.setText("职位类别");
					actvSearch.setText("");
				}

				tvStyle.setTextColor(ContextCompat.getColor(SearchActivity.this,
						R.color.font_big_black));
				ivStyle.setImageResource(R.drawable.search_paixu);
				// Every new search resets to page 1 and drops the footer if it was attached;
				// dhJSearch adds it back when the new answer has more than one page.
				page = 1;
				if (pages > 1) {
					lvSearch.removeFooterView(vFooter);
				}
				dhJSearch(mJt, mPt, mWk, mEt);
			}
		});

		// 日薪
		popWindowPT = new PopWindowSearch(this, list_pt);
		popWindowPT.setPopCallback(new PopWindowSearch.PopSearchCallback() {

			@Override
			public void setPopPos(int pos) {
				// The pay callback keeps the other three filters and reruns the search with the
				// new pay position.
				mPt = pos;
				tvPay.setText(list_pt.get(pos));
				tvPay.setTextColor(ContextCompat.getColor(SearchActivity.this,
						R.color.font_big_black));

				ivPay.setImageResource(R.drawable.search_paixu);
				page = 1;
				if (pages > 1) {
					lvSearch.removeFooterView(vFooter);
				}
				dhJSearch(mJt, mPt, mWk, mEt);
			}
		});
		// 一周
		popWindowWK = new PopWindowSearch(this, list_wk);
		popWindowWK.setPopCallback(new PopWindowSearch.PopSearchCallback() {

			@Override
			public void setPopPos(int pos) {
				// The days callback works like the pay one, replacing only mWk.
				mWk = pos;
				tvDays.setText(list_wk.get(pos));
				tvDays.setTextColor(ContextCompat.getColor(SearchActivity.this,
						R.color.font_big_black));

				ivDays.setImageResource(R.drawable.search_paixu);
				page = 1;
				if (pages > 1) {
					lvSearch.removeFooterView(vFooter);
				}
				dhJSearch(mJt, mPt, mWk, mEt);
			}
		});
		// 学历
		popWindowET = new PopWindowSearch(this, list_et);
		popWindowET.setPopCallback(new PopWindowSearch.PopSearchCallback() {

			@Override
			public void setPopPos(int pos) {
				// The education callback works like the pay one, replacing only mEt.
				mEt = pos;
				tvEdu.setText(list_et.get(pos));
				tvEdu.setTextColor(ContextCompat.getColor(SearchActivity.this,
						R.color.font_big_black));

				ivEdu.setImageResource(R.drawable.search_paixu);
				page = 1;
				if (pages > 1) {
					lvSearch.removeFooterView(vFooter);
				}
				dhJSearch(mJt, mPt, mWk, mEt);
			}
		});

		// 搜索历史 1.获取历史记录
		String history = helper.getPreferenceString("search_history", "");
		if (!"".equals(history)) {
			lvHistory.setVisibility(View.VISIBLE);
			btnClear.setVisibility(View.VISIBLE);
			// String.split drops trailing empty strings, so a stored "java,设计," gives two entries
			// and not a third empty one.
			String[] history_array = history.split(",");
			for (int i = 0; i < history_array.length; i++) {
				list_history.add(history_array[i]);
			}

			historyAdapter = new SearchHistoryAdapter(this);
			historyAdapter.setHistoryList(list_history);
			lvHistory.setAdapter(historyAdapter);
			historyAdapter
					.setHistoryPos(new SearchHistoryAdapter.SearchHistoryCallback() {

						@Override
						public void setHistoryPos(int pos) {
							// Rebuilds the stored string without the entry shown at pos; a search
							// made since may have reordered the stored entries. When nothing
							// remains, the preference is set to empty and both the list and the
							// clear button are hidden.
							String[] text_array = helper.getPreferenceString(
									"search_history", "").split(",");
							StringBuffer sb = new StringBuffer();
							for (int i = 0; i < text_array.length; i++) {
								// Compares stored entries with the text shown at pos, so every
								// entry equal to that text is removed, not just one.
								if (!text_array[i].equals(list_history.get(pos))) {
									sb.append(text_array[i] + ",");
								}
							}
							helper.setPreferenceString("search_history",
									sb.toString());

							String his_Data = sb.toString();
							if (!TextUtils.isEmpty(his_Data)) {
								String[] his_array = his_Data.split(",");
								if (list_history.size() != 0) {
									list_history.clear();
								}
								for (int i = 0; i < his_array.length; i++) {
									list_history.add(his_array[i]);
								}
								historyAdapter.setHistoryList(list_history);
								lvHistory.setAdapter(historyAdapter);
								historyAdapter.notifyDataSetChanged();
							} else {
								helper.setPreferenceString("search_history",
										"");
								lvHistory.setVisibility(View.GONE);
								btnClear.setVisibility(View.GONE);
							}
						}
					});
		} else {
			lvHistory.setVisibility(View.GONE);
			btnClear.setVisibility(View.GONE);
		}

		// Its list starts empty and is filled only by suggestion answers.
		autoAdapter = new AutoCompleteSearchAdapter(this);
		actvSearch.setAdapter(autoAdapter);
	}

	@Override
	public void initEvent() {
		// Opening the city picker first closes any filter pop-up; the chosen city comes back
		// through onActivityResult.
		tvCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setInit();
				Intent intent = new Intent(SearchActivity.this,
						CityActivity.class);
				startActivityForResult(intent, 2);
			}
		});

		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Result code 4 is set only when the screen was opened with the is_scheme extra.
				if (is_scheme) {
					setResult(4);
				}
				MyActivityManager.getInstance().popOneActivity(
						SearchActivity.this);
			}
		});

		// Picking a history entry searches for it with no filters and moves it to the front of the
		// stored history.
		lvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 显示下拉刷新
				srLayout.setVisibility(View.VISIBLE);
				scrollView.setVisibility(View.GONE);
				// 隐藏推荐
				llJobRecommend.setVisibility(View.GONE);
				String search = list_history.get(position);
				actvSearch.setText(search);
				// 存入历史缓存，并先移除，再添加在第一条
				String[] text_array = helper.getPreferenceString(
						"search_history", "").split(",");
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < text_array.length; i++) {
					if (!text_array[i].equals(search)) {
						sb.append(text_array[i] + ",");
					}
				}
				// The entry is taken out wherever it was and put first, so "a,b,c," with "b"
				// picked becomes "a,c," and then "b,a,c,", keeping the count unchanged.
				sb.insert(0, search + ",");
				helper.setPreferenceString("search_history", sb.toString());
				page = 1;
				if (pages > 1) {
					lvSearch.removeFooterView(vFooter);
				}
				// Zero filters are sent, but mJt, mPt, mWk and mEt keep their values, so later
				// refreshes and page loads still send them.
				dhJSearch(0, 0, 0, 0);
			}
		});

		// Picking a hot word puts it in the text box, records it in the history and searches with
		// no filters.
		gvRecommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// EditText显示热词
				String search = list_recommend.get(position);
				actvSearch.setText(search);
				// 存入历史缓存，并先移除，再添加在第一条
				String old_text = helper.getPreferenceString(
						"search_history", "");
				String[] text_array = old_text.split(",");
				// With three or more stored entries, a new term keeps only the first two old ones,
				// so "a,b,c," plus "d" becomes "d,a,b,"; a term already present is moved to the
				// front instead.
				if (text_array.length >= 3) {
					// Adding a leading comma makes the test match whole entries: ",ab,c," does not
					// contain ",b,", so "b" counts as new.
					if (!("," + old_text).contains("," + search + ",")) {
						StringBuffer sb2 = new StringBuffer();
						for (int i = 0; i < text_array.length; i++) {
							if (i < 2) {
								sb2.append(text_array[i] + ",");
							}
						}
						sb2.insert(0, search + ",");
						helper.setPreferenceString("search_history",
								sb2.toString());
					} else {
						StringBuffer sb3 = new StringBuffer();
						for (int i = 0; i < text_array.length; i++) {
							if (!text_array[i].equals(search)) {
								sb3.append(text_array[i] + ",");
							}
						}
						sb3.insert(0, search + ",");
						helper.setPreferenceString("search_history",
								sb3.toString());
					}
				} else {
					// Under three entries a new term is simply put first; an empty history splits
					// to one empty entry, lands here and becomes "d,".
					if (!("," + old_text).contains("," + search + ",")) {
						StringBuffer sb = new StringBuffer(old_text);
						sb.insert(0, search + ",");
						helper.setPreferenceString("search_history",
								sb.toString());
					} else {
						StringBuffer sb1 = new StringBuffer();
						for (int i = 0; i < text_array.length; i++) {
							if (!text_array[i].equals(search)) {
								sb1.append(text_array[i] + ",");
							}
						}
						sb1.insert(0, search + ",");
						helper.setPreferenceString("search_history",
								sb1.toString());
					}
				}

				// 搜索
				srLayout.setVisibility(View.VISIBLE);
				llJobRecommend.setVisibility(View.GONE);
				page = 1;
				if (pages > 1) {
					lvSearch.removeFooterView(vFooter);
				}
				dhJSearch(0, 0, 0, 0);
			}
		});

		// Both gaining and losing focus close the filter pop-ups and reset their column styles.
		actvSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				setInit();
			}
		});
		// 点击时候，筛选部分进行初始化
		actvSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setInit();
			}
		});

		// The picked suggestion is already in the text box when this runs, so the search uses it;
		// this path does not touch the stored history.
		actvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				srLayout.setVisibility(View.VISIBLE);
				scrollView.setVisibility(View.GONE);
				page = 1;
				if (pages > 1) {
					lvSearch.removeFooterView(vFooter);
				}
				dhJSearch(0, 0, 0, 0);
			}
		});

		actvSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Each change leaving non-blank text sends one suggestion request with the trimmed
			// text, including changes made by setText elsewhere.
			@Override
			public void afterTextChanged(Editable s) {
				if (!s.toString().trim().equals("")) {
					dhSearchSuggest(s.toString().trim());
				}
			}
		});

		actvSearch
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only the keyboard's search action is handled and consumed; any other
						// action returns false and keeps its default handling.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							String search = actvSearch.getText().toString()
									.trim();
							if (!search.equals("")) {
								srLayout.setVisibility(View.VISIBLE);
								llJobRecommend.setVisibility(View.GONE);
								// The keyboard is hidden before searching so the results are not
								// covered.
								InputMethodManager imm = (InputMethodManager) actvSearch
										.getContext().getSystemService(
												Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(
										getCurrentFocus().getWindowToken(),
										InputMethodManager.HIDE_NOT_ALWAYS);

								// 存入历史缓存，并先移除，再添加在第一条
								String old_text = helper.getPreferenceString(
										"search_history", "");
								String[] text_array = old_text.split(",");
								// Same history rule as a hot word pick: at three or more entries a
								// new term replaces the oldest, an old term moves to the front.
								if (text_array.length >= 3) {
									if (!("," + old_text).contains("," + search + ",")) {
										StringBuffer sb2 = new StringBuffer();
										for (int i = 0; i < text_array.length; i++) {
											if (i < 2) {
												sb2.append(text_array[i] + ",");
											}
										}
										sb2.insert(0, search + ",");
										helper.setPreferenceString(
												"search_history",
												sb2.toString());
									} else {
										StringBuffer sb3 = new StringBuffer();
										for (int i = 0; i < text_array.length; i++) {
											if (!text_array[i].equals(search)) {
												sb3.append(text_array[i] + ",");
											}
										}
										sb3.insert(0, search + ",");
										helper.setPreferenceString(
												"search_history",
												sb3.toString());
									}
								} else {
									if (!("," + old_text).contains("," + search + ",")) {
										StringBuffer sb = new StringBuffer(
												old_text);
										sb.insert(0, search + ",");
										helper.setPreferenceString(
												"search_history",
												sb.toString());
									} else {
										StringBuffer sb1 = new StringBuffer();
										for (int i = 0; i < text_array.length; i++) {
											if (!text_array[i].equals(search)) {
												sb1.append(text_array[i] + ",");
											}
										}
										sb1.insert(0, search + ",");
										helper.setPreferenceString(
												"search_history",
												sb1.toString());
									}
								}

								page = 1;
								if (pages > 1) {
									lvSearch.removeFooterView(vFooter);
								}
								dhJSearch(0, 0, 0, 0);
							} else {
								// Blank input shows a toast and starts no search, but the action
								// is still consumed.
								ToastUtils.show(SearchActivity.this, "请输入搜索内容");
							}
							return true;
						}
						return false;
					}
				});

		// 清除搜索历史
		btnClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 清除搜索历史缓存
				helper.setPreferenceString("search_history", "");
				lvHistory.setVisibility(View.GONE);
				btnClear.setVisibility(View.GONE);
			}
		});

		// Toggles the job-type pop-up; the type list is loaded on the first tap, from the cache
		// file when younger than two hours and from the network otherwise.
		llJobStyle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!popJobStyle.isShowing()) {
					setState(tvStyle, ivStyle, popJobStyle);
					if (list_jobType.size() > 0) {
						// setInitStyle is called only once types are loaded, so the first tap
						// opens the pop-up before its list has been set.
						popJobStyle.setInitStyle();
					}
				} else {
					popJobStyle.dismiss();
					tvStyle.setTextColor(ContextCompat.getColor(SearchActivity.this,
							R.color.font_big_black));
					ivStyle.setImageResource(R.drawable.search_paixu);
				}

				if (list_jobType.size() == 0) {
					if ("".equals(FileMeUtil.fileRead(SearchActivity.this,
							"file_job_style.txt"))) {
						dhGetJobType();
					} else {
						long time = helper.getPreferenceLong(
								"share_job_type_time", 0);
						long now_time = System.currentTimeMillis();
						if (now_time - time > 2 * 60 * 60 * 1000) {
							dhGetJobType();
						} else {
							dealJobType(FileMeUtil.fileRead(SearchActivity.this,
									"file_job_style.txt"));
						}
					}
				}
			}
		});

		// Toggles the pay pop-up; opening goes through setState so any other open pop-up closes
		// first.
		llDayPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!popWindowPT.isShowing()) {
					setState(tvPay, ivPay, popWindowPT);
				} else {
					popWindowPT.dismiss();
					tvPay.setTextColor(ContextCompat.getColor(SearchActivity.this,
							R.color.font_big_black));
					ivPay.setImageResource(R.drawable.search_paixu);
				}
			}
		});

		llWeekDays.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!popWindowWK.isShowing()) {
					setState(tvDays, ivDays, popWindowWK);
				} else {
					popWindowWK.dismiss();
					tvDays.setTextColor(ContextCompat.getColor(SearchActivity.this,
							R.color.font_big_black));
					ivDays.setImageResource(R.drawable.search_paixu);
				}
			}
		});

		llEducation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!popWindowET.isShowing()) {
					setState(tvEdu, ivEdu, popWindowET);
				} else {
					popWindowET.dismiss();
					tvEdu.setTextColor(ContextCompat.getColor(SearchActivity.this,
							R.color.font_big_black));
					ivEdu.setImageResource(R.drawable.search_paixu);
				}
			}
		});

		// Pull-to-refresh reloads page 1 with the current keyword, city and all four filters.
		srLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				page = 1;
				if (pages > 1) {
					lvSearch.removeFooterView(vFooter);
				}
				dhJSearch(mJt, mPt, mWk, mEt);
			}
		});

		// 监听最后一屏
		lvSearch.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case SCROLL_STATE_IDLE:
					// Loads the next page when scrolling stops on the last row, whose count
					// includes the header and footer; with pages = 3 the first answer leaves page
					// = 2, bottoms then load 2 and 3, and page = 4 ends loading.
					if (view.getLastVisiblePosition() == view.getCount() - 1
							&& pages > 1 && page <= pages) {
						dhJSearch(mJt, mPt, mWk, mEt);
					}
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				Intent intent = new Intent(SearchActivity.this,
						JobDetailsActivity.class);
				intent.putExtra("intent_type", 2);
				// Subtracts one for the header row; the footer was added as not selectable.
				intent.putExtra("job_id", list_job.get(arg2 - 1).getJid());
				startActivity(intent);
			}
		});
	}

	// 选择城市的回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 10 is handled, carrying the picked City under "intern_city"; a city id
		// of 0 shows "全国" and dhJSearch then sends no cid.
		if (resultCode == 10) {
			search_city = (City) data.getSerializableExtra("intent_city");
			int id = search_city.getCity_id();
			if (id == 0) {
				tvCity.setText("全国");
			} else {
				tvCity.setText(search_city.getCity_name());
			}
			// 刷新页面
			srLayout.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.GONE);
			page = 1;
			if (pages > 1) {
				lvSearch.removeFooterView(vFooter);
			}
			dhJSearch(mJt, mPt, mWk, mEt);
		}
	}

	/** 设置popWindow的状态 popWindow(类型) */
	private void setState(TextView tv, ImageView iv, PopupWindow pop) {
		tvColor.setTextColor(ContextCompat.getColor(this, R.color.font_big_black));
		tvColor = tv;
		tvColor.setTextColor(ContextCompat.getColor(this, R.color.font_big_black));
		ivUpOrDown.setImageResource(R.drawable.search_paixu);
		ivUpOrDown = iv;
		ivUpOrDown.setImageResource(R.drawable.search_paixuclick);
		popWindow.dismiss();
		popWindow = pop;
		popWindow.showAsDropDown(viewLine);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Stores 1 under "fra_id" each time this screen comes to the front.
		helper.setPreferenceInt("fra_id", 1);
	}

	// 改变activity的退出方式
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back pops the screen through MyActivityManager and still passes the key to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (is_scheme) {
				setResult(4);
			}
			MyActivityManager.getInstance().popOneActivity(SearchActivity.this);
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 设置初始化 */
	private void setInit() {
		// 先隐藏popView
		popJobStyle.dismiss();
		popWindowPT.dismiss();
		popWindowET.dismiss();
		popWindowWK.dismiss();
		// 恢复默认状态
		tvStyle.setTextColor(ContextCompat.getColor(this, R.color.font_big_black));
		tvPay.setTextColor(ContextCompat.getColor(this, R.color.font_big_black));
		tvDays.setTextColor(ContextCompat.getColor(this, R.color.font_big_black));
		tvEdu.setTextColor(ContextCompat.getColor(this, R.color.font_big_black));
		ivStyle.setImageResource(R.drawable.search_paixu);
		ivPay.setImageResource(R.drawable.search_paixu);
		ivDays.setImageResource(R.drawable.search_paixu);
		ivEdu.setImageResource(R.drawable.search_paixu);
	}

	/** 获取岗位 */
	private void dhJSearch(int jt, int pt, int wk, int et) {
		String api = "/v1/b2/j/search";
		RequestParams params = HttpHelp.getRequestParams(this, api, "get");
		if (search_city != null && search_city.getCity_id() > 0) {
			params.addBodyParameter("cid", search_city.getCity_id() + "");
		}
		if (!TextUtils.isEmpty(actvSearch.getText().toString().trim())) {
			params.addBodyParameter("k", actvSearch.getText().toString().trim());
		}
		if (jt != 0) {
			params.addBodyParameter("jt", jt + "");
		}
		if (pt != 0) {
			params.addBodyParameter("pt", pt + "");
		}
		if (wk != 0) {
			params.addBodyParameter("wk", wk + "");
		}
		if (et != 0) {
			params.addBodyParameter("et", et + "");
		}
		params.addBodyParameter("page", page + "");
		if (page > 1) {
			params.addHeader("intern_list_ts", intern_list_ts + "");
		}
		// The page this request asks for; an answer for a page no longer awaited is dropped below.
		final int requestedPage = page;
		// Page 1 answers replace the rows, adapter, page count, footer and timestamp; later pages
		// append rows, and every handled answer advances page to the next one to ask for.
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String arg0) {
				srLayout.setRefreshing(false);
				// An answer for a page asked for twice, or left behind by a refresh, is dropped.
				if (requestedPage != page) {
					return;
				}
				Log.e("j_search:onSuccess", arg0);
				try {
					JSONObject jObject = new JSONObject(arg0);
					// Only a status of 10000 is handled; any other status leaves the list and page
					// unchanged.
					if (jObject.getInt("status") == 10000) {
						JSONObject jb = new JSONObject(jObject.getString("data"));
						List<Job> list = JSON.parseArray(
								jb.getString("jobs"), Job.class);
						if (page > 1) {
							list_job.addAll(list);
							jobAdapter.setJobList(list_job);
							jobAdapter.notifyDataSetChanged();
						} else {
							// An empty first page still replaces the rows, clearing results from
							// the previous search.
							if (list.size() == 0) {
								ToastUtils.show(SearchActivity.this, "没有相关职位");
							}

							if (list_job.size() != 0) {
								list_job.clear();
							}
							list_job.addAll(list);
							// A new adapter is made for each first page and set after the footer
							// is added.
							jobAdapter = new JobAdapter(SearchActivity.this);
							jobAdapter.setJobList(list_job);
							pages = jb.getInt("pages");
							if (pages > 1) {
								lvSearch.addFooterView(vFooter, null, false);
							}
							lvSearch.setAdapter(jobAdapter);
							intern_list_ts = jb.getLong("timestamp");
						}

						// The footer text tells whether more pages remain after the one just
						// loaded.
						if (page < pages) {
							tvFooterContent.setText("正在加载...");
						} else {
							tvFooterContent.setText("没有更多了...");
						}

						page++;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				// On failure only the spinner stops and a toast shows; page is not advanced, so
				// the next scroll to the bottom asks for the same page.
				srLayout.setRefreshing(false);
				ToastUtils.show(SearchActivity.this, "木有网络");
			}

			@Override
			public void onCancelled(Callback.CancelledException arg0) {
			}

			@Override
			public void onFinished() {
			}

		});
	}

	/** 获取热词 */
	private void dhGetHotWords() {
		// Fetches hot words; failures are ignored, leaving the grid as it was.
		String api = "/v1/getHotWords";
		RequestParams params = HttpHelp.getRequestParams(this, api, "get");
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String arg0) {
				Log.e("get_hot_words:onSuccess", arg0);
				try {
					JSONObject jb = new JSONObject(arg0);
					if (jb.getInt("status") == 10000) {
						// The grid is filled first, then the raw data string and the current time
						// are saved for the two-hour cache.
						dealHotWord(jb.getString("data"));

						// 2小时刷新一次，存入缓存
						FileMeUtil.fileSave(SearchActivity.this,
								"file_hot_word", jb.getString("data"));
						helper.setPreferenceLong("share_hot_word_time",
								System.currentTimeMillis());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
			}

			@Override
			public void onCancelled(Callback.CancelledException arg0) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	/** 处理热词 */
	private void dealHotWord(String hot_word_data) {
		// Expects an object whose "hotWords" is an array of strings; entries are appended to
		// list_recommend and a new adapter is set on the grid.
		try {
			JSONObject jb = new JSONObject(hot_word_data);
			JSONArray ja = new JSONArray(jb.getString("hotWords"));
			for (int i = 0; i < ja.length(); i++) {
				list_recommend.add(ja.getString(i));
			}
			recommendAdapter = new RecommendAdapter(this, list_recommend);
			gvRecommend.setAdapter(recommendAdapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 获取岗位类别 */
	private void dhGetJobType() {
		// Fetches job types; failures are ignored, so list_jobType stays empty and the next tap on
		// the column tries again.
		String api = "/v1/getJobType";
		RequestParams params = HttpHelp.getRequestParams(this, api, "get");
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String arg0) {
				Log.e("get_job_type:onSuccess", arg0);
				try {
					JSONObject jObject = new JSONObject(arg0);
					if (jObject.getInt("status") == 10000) {
						// The tree is built first, then the raw data string and time are saved for
						// the two-hour cache.
						dealJobType(jObject.getString("data"));

						// 存入缓存
						FileMeUtil.fileSave(SearchActivity.this,
								"file_job_style.txt", jObject.getString("data"));
						helper.setPreferenceLong("share_job_type_time",
								System.currentTimeMillis());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
			}

			@Override
			public void onCancelled(Callback.CancelledException arg0) {
			}

			@Override
			public void onFinished() {
			}

		});
	}

	/** 处理岗位类别 */
	private void dealJobType(String jobTypeData) {
		// Rebuilds a three-level tree: each JobType holds SubTypes groups, each holding SubType
		// items; the first entry is always the synthetic "不限" with id 0 and no sub types, which
		// the pop-up callback reads as position 0.
		if (list_jobType.size() != 0) {
			list_jobType.clear();
		}
		// 不限
		JobType jobtype = new JobType();
		jobtype.setParent_type_id(0);
		jobtype.setParent_type_name("不限");
		list_jobType.add(jobtype);

		try {
			JSONObject jb = new JSONObject(jobTypeData);
			JSONArray ja = jb.getJSONArray("job_type");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jb1 = ja.getJSONObject(i);

				JobType jobType = new JobType();
				jobType.setParent_type_id(jb1.getInt("parent_type_id"));
				jobType.setParent_type_name(jb1.getString("parent_type_name"));

				List<SubTypes> list_subTypes = new ArrayList<SubTypes>();
				JSONArray ja1 = jb1.getJSONArray("sub_types");
				for (int j = 0; j < ja1.length(); j++) {
					JSONObject jb2 = ja1.getJSONObject(j);

					SubTypes subTypes = new SubTypes();
					subTypes.setGroup_id(jb2.getInt("group_id"));
					subTypes.setGroup_name(jb2.getString("group_name"));

					List<SubType> list_type = new ArrayList<SubType>();
					JSONArray ja2 = jb2.getJSONArray("group_values");
					for (int k = 0; k < ja2.length(); k++) {
						JSONObject jb3 = ja2.getJSONObject(k);

						SubType subType = new SubType();
						subType.setSub_type_id(jb3.getInt("sub_type_id"));
						subType.setSub_type_name(jb3.getString("sub_type_name"));
						list_type.add(subType);
					}
					subTypes.setGroup_values(list_type);
					list_subTypes.add(subTypes);
				}
				jobType.setSub_types(list_subTypes);
				list_jobType.add(jobType);
			}
			// The synthetic first entry makes the list non-empty here, so the pop-up gets the list
			// whenever parsing succeeds.
			if (list_jobType.size() != 0) {
				popJobStyle.setList(list_jobType);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 搜索建议 */
	private void dhSearchSuggest(String key) {
		// Sends the typed text as "key"; a successful answer replaces the adapter's whole list and
		// failures are ignored.
		String api = "/v1/j/search/suggest";
		RequestParams params = HttpHelp.getRequestParams(this, api, "get");
		params.addBodyParameter("key", key);
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String arg0) {
				Log.e("s:search_suggest", arg0);
				try {
					JSONObject jb = new JSONObject(arg0);
					if (jb.getInt("status") == 10000) {
						JSONArray ja = jb.getJSONObject("data").getJSONArray(
								"suggestion");
						List<String> list = new ArrayList<String>();
						for (int i = 0; i < ja.length(); i++) {
							list.add(ja.getString(i));
						}
						autoAdapter.setAutoList(list);
						autoAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {

			}

			@Override
			public void onCancelled(Callback.CancelledException arg0) {

			}

			@Override
			public void onFinished() {

			}
		});
	}
}
