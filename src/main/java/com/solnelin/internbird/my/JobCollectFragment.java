/*
 * Shows the user's favorited jobs in a paged, pull-to-refresh list loaded from the server, and
 * lets the user open a job, cancel a favorite or post a résumé delivery for it. dhFavoriteList is
 * the single loader: page 1 replaces the list and records the page count and a timestamp, and
 * later pages append; both advance the shared page counter that the refresh and scroll listeners
 * read. A long press opens DialogCollect, whose two callbacks call dhDelivery or dhFavoriteCancel.
 * initData needs helper from initBoot and the views from initView, because it starts the first
 * request.
 */
package com.solnelin.internbird.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solnelin.internbird.R;
import com.solnelin.internbird.adapter.JobCollectAdapter;
import com.solnelin.internbird.base.BaseFragment;
import com.solnelin.internbird.bean.Job;
import com.solnelin.internbird.home.JobDetailsActivity;
import com.solnelin.internbird.util.HttpHelp;
import com.solnelin.internbird.util.PreferenceHelper;
import com.solnelin.internbird.util.ToastUtils;
import com.solnelin.internbird.widget.DialogCollect;
import com.solnelin.internbird.widget.ProgressHttpLocalDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class JobCollectFragment extends BaseFragment {
	
	/**
	 * Inflated once and kept, so a recreated fragment view reuses the same hierarchy and loaded
	 * list.
	 */
	private View mView;
	private SwipeRefreshLayout srLayout;
	private ListView lvJob;
	private JobCollectAdapter jobAdapter;
	private View vFooter;
	private TextView tvFooterContent;
	private LinearLayout llNoData;
	private TextView tvNotice;
	
	/**
	 * Backs the adapter. List positions equal indices here because no header is added and the
	 * footer is not selectable.
	 */
	private List<Job> list_job;
	/** 收藏类型，DetCollectFragment 为 det */
	String type = "job";
	/** 没有收藏时的提示 */
	String notice = "您还没有职位收藏";
	/**
	 * Next page to request. It stays 1 until the first page arrives, and becomes pages + 1 once
	 * every page is loaded.
	 */
	private int page = 1; // 当前页
	private int pages; // 总页数
	private PreferenceHelper helper;
	/**
	 * intern_list_ts is taken from the page-1 response and sent with every later page request.
	 */
	private long uId, intern_list_ts;
	private String auth_token;
	private ProgressHttpLocalDialog httpLocalDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the first call inflates and runs the base setup. Later calls return the cached
		// view.
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_job_collect, null);
			super.onCreateView(inflater, container, savedInstanceState);
		}
		// A view can have only one parent, so the cached view is detached from the old container
		// before it is returned again.
		ViewGroup parent = (ViewGroup) mView.getParent();
		if (parent != null) {
			parent.removeView(mView);
		}
		
		return mView;
	}
	
	@Override
	public void initBoot() {
		helper = new PreferenceHelper(getActivity());
		httpLocalDialog = new ProgressHttpLocalDialog(getActivity());
		list_job = new ArrayList<Job>();
	}
	
	@Override
	public void initView() {
		srLayout = (SwipeRefreshLayout) mView.findViewById(R.id.srl_job);
		srLayout.setColorSchemeResources(R.color.font_green);
		lvJob = (ListView) mView.findViewById(R.id.lv_job);
		
		// Inflated once and added or removed as paging requires, so its text view stays valid.
		vFooter = getActivity().getLayoutInflater().inflate(R.layout.srlayout_footer, null);
		tvFooterContent = (TextView) vFooter.findViewById(R.id.tv_fContent);
		
		llNoData = (LinearLayout) mView.findViewById(R.id.ll_nodata);
		tvNotice = (TextView) mView.findViewById(R.id.tv_ndNotice);
		tvNotice.setText(notice);
	}
	
	@Override
	public void initData() {
		uId = helper.getPreferenceLong("uid", 0L);
		auth_token = helper.getPreferenceString("auth_token", "");
		jobAdapter = new JobCollectAdapter(getActivity());
				
		dhFavoriteList();
	}
	
	@Override
	public void initEvent() {
		srLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Resetting to page 1 makes the next response replace the list. The footer is
				// removed first because the page-1 branch adds it again when pages > 1, which
				// would otherwise attach it twice.
				page = 1;
				if (lvJob.getFooterViewsCount() != 0) {
					lvJob.removeFooterView(vFooter);
				}
				dhFavoriteList();
			}
		});
		
		lvJob.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						// 滚动到底部时加载下一页
						if (view.getLastVisiblePosition() == view.getCount() - 1) {
							// The count includes the footer, so this fires when the footer row is
							// reached. Example with pages = 3: after page 1, page = 2, so pages 2
							// and 3 load; then page = 4 > 3 and loading stops.
							if (pages > 1 && page <= pages) {
								dhFavoriteList();
							}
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
		
		lvJob.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					                    int position, long id) {
				// The position indexes list_job directly; the footer cannot be clicked because it
				// was added as not selectable.
				Intent intent = new Intent(getActivity(), JobDetailsActivity.class);
				intent.putExtra("intent_type", 2);
				intent.putExtra("is_det", false);
				intent.putExtra("job_id", list_job.get(position).getJid());
				startActivityForResult(intent, 0);
			}
		});

		lvJob.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
							long id) {
				// The job and position are captured now, and the dialog callbacks use them when
				// the user picks an action.
				final Job job = list_job.get(position);
				DialogCollect collect = new DialogCollect(getActivity(), type);
				collect.show();
				collect.setCollectCB(new DialogCollect.CollectCallback() {
					@Override
					public void setDeliverCB() {
						dhDelivery(job.getJid(), job.getUser_id(), job.getCompany_id());
					}
					@Override
					public void setDeleteCB() {
						dhFavoriteCancel(job.getJid(), position);
					}
				});
				return true;
			}
		});
	}
	
	/**
	 * Clears the list, pushes the empty list to the adapter and shows the no-data notice.
	 */
	void getJobEmpty() {
		list_job.clear();
		jobAdapter.setJobList(list_job);
		jobAdapter.notifyDataSetChanged();
		llNoData.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 31 is handled; the request code is not checked.
		switch (resultCode) {
			case 31 :
			boolean is_cancel = data.getBooleanExtra("is_job_cancel", false);
			if (is_cancel) {
				int jid = data.getIntExtra("jid", 0);
				// Removes every entry whose jid matches the cancelled job, then refreshes the
				// adapter only when a cancel was reported.
				for (int i = 0; i < list_job.size(); i++) {
					if (jid == list_job.get(i).getJid()) {
						list_job.remove(i);
					}
				}
					jobAdapter.setJobList(list_job);
					jobAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
		}
	}

	// 收藏列表
	private void dhFavoriteList() {
		RequestParams params = HttpHelp.getRequestParams(getActivity(), "/v1/favorite/list",
				                                                "get");
		params.addHeader("uid", "" + uId);
		params.addHeader("auth_token", auth_token);
		// Pages after the first send the timestamp from the page-1 response along with the page
		// number.
		if (page > 1) {
			params.addHeader("intern_list_ts", "" + intern_list_ts);
		}
		params.addBodyParameter("page", "" + page);
		params.addBodyParameter("type", type);
		// The page this request asks for; an answer for a page no longer awaited is dropped below.
		final int requestedPage = page;
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException cex) {}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				// Page is left unchanged, so the next stop at the bottom asks for the same page
				// again.
				srLayout.setRefreshing(false);
			}

			@Override
			public void onFinished() {}

			@Override
			public void onSuccess(String result) {
				srLayout.setRefreshing(false);
				// An answer for a page asked for twice, or left behind by a refresh, is dropped.
				if (requestedPage != page) {
					return;
				}
				Log.e("s:favorite_list_job", result);
				try {
					JSONObject jObject = new JSONObject(result);
					// Only a status of 10000 is treated as success. Any other status leaves the
					// list untouched.
					if (jObject.getInt("status") == 10000) {
						JSONObject jb = jObject.getJSONObject("data");
						List<Job> list = JSON.parseArray(jb.getString("favorites"), Job.class);
						// Later pages append and advance the counter. Example with pages = 2:
						// after page 2 arrives, page becomes 3, equal to pages + 1, so the footer
						// is removed.
						if (page > 1) {
							list_job.addAll(list);
							jobAdapter.setJobList(list_job);
							jobAdapter.notifyDataSetChanged();
							page++;
							if (page == pages + 1) {
								lvJob.removeFooterView(vFooter);
							}
						} else {
							// An empty first page shows the no-data notice instead of a list.
							if (list.size() != 0) {
								llNoData.setVisibility(View.GONE);
								if (list_job.size() != 0) {
									list_job.clear();
								}
								list_job.addAll(list);
								jobAdapter.setJobList(list_job);
								// The timestamp and page count are read only from page 1 and
								// reused by later requests and by the scroll check.
								intern_list_ts = jb.getLong("timestamp");
								pages = jb.getInt("pages");
								if (pages > 1) {
									lvJob.addFooterView(vFooter, null, false);
									tvFooterContent.setText("正在加载...");
								}
								// The adapter is set after the footer may have been added, so the
								// list is built with the footer in place.
								lvJob.setAdapter(jobAdapter);
								page++;
							} else {
								getJobEmpty();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// delete
	private void dhFavoriteCancel(int id, final int pos) {
		// The favorite id is sent as a string inside a JSON object passed as the option body
		// parameter.
		JSONObject jParams = new JSONObject();
		try {
			jParams.put("type", type);
			jParams.put("id", "" + id);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = HttpHelp.getRequestParams(getActivity(), "/v1/favorite/cancel",
				                                                "post");
		params.addHeader("uid", "" + uId);
		params.addHeader("auth_token", auth_token);
		params.addBodyParameter("option", jParams.toString());
		// The progress dialog is hidden again on cancel, error, success and finish.
		httpLocalDialog.visible();
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException cex) {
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
				Log.e("favorite_success", result);
				try {
					JSONObject jb = new JSONObject(result);
					if (jb.getInt("status") == 10000) {
						// Uses the position captured at long-press time. Removing the last
						// remaining item switches to the no-data state.
						list_job.remove(pos);
						if (list_job.size() != 0) {
							llNoData.setVisibility(View.GONE);
							jobAdapter.setJobList(list_job);
							jobAdapter.notifyDataSetChanged();
						} else {
							getJobEmpty();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 简历投递
	private void dhDelivery(int job_id, long job_user_id, int job_company_id) {
		// Unlike the cancel request, these ids are put into the JSON as numbers.
		JSONObject jParams = new JSONObject();
		try {
			jParams.put("job_id", job_id);
			jParams.put("job_user_id", job_user_id);
			jParams.put("job_company_id", job_company_id);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// The dialog is hidden on error and success; the cancelled and finished callbacks leave it
		// as is.
		RequestParams params = HttpHelp.getRequestParams(getActivity(),
				                                                "/v1/private/resume/delivery",
				                                                "post");
		params.addHeader("uid", "" + uId);
		params.addHeader("auth_token", auth_token);
		params.addBodyParameter("option", jParams.toString());
		httpLocalDialog.visible();
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException cex) {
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
				Log.e("success:delivery", result);
				httpLocalDialog.gone();
				try {
					JSONObject jb = new JSONObject(result);
					// A success status shows a fixed message; any other status shows the server's
					// desc text.
					if (jb.getInt("status") == 10000) {
						ToastUtils.show(getActivity(), "简历投递成功");
					} 
					else {
						ToastUtils.show(getActivity(), jb.getString("desc"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
