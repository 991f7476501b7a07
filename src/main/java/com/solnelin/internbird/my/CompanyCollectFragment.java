/*
 * Shows the favorited companies of the user whose uid and auth_token are stored in preferences, as
 * a paged, pull-to-refresh list in which each company can be opened or un-favorited.
 * dhFavoriteList requests the page held in page. A first-page answer replaces list_company,
 * records the page count and timestamp, and attaches the adapter. Later pages are appended as the
 * list is scrolled to its end. list_company is the one list read by the adapter, the click
 * handlers and both removal paths, so each change to it is followed by setCompanyList and
 * notifyDataSetChanged.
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
import com.solnelin.internbird.adapter.CollectCompanyAdapter;
import com.solnelin.internbird.base.BaseFragment;
import com.solnelin.internbird.bean.Company;
import com.solnelin.internbird.home.JobDetailsActivity;
import com.solnelin.internbird.util.HttpHelp;
import com.solnelin.internbird.util.PreferenceHelper;
import com.solnelin.internbird.widget.DialogCollect;
import com.solnelin.internbird.widget.ProgressHttpLocalDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CompanyCollectFragment extends BaseFragment {
	private View mView;
	private SwipeRefreshLayout srLayout;
	private ListView lvCompany;
	private View vFooter;
	private TextView tvFooterContent;
	private LinearLayout llNoData;
	private TextView tvNotice;
	private PreferenceHelper helper;
	private ProgressHttpLocalDialog httpLocalDialog;
	/**
	 * Read from preferences in initData with defaults 0 and an empty string; both are sent as
	 * headers on every request.
	 */
	private long uId;
	private String auth_token;

	/**
	 * Timestamp from the first page's answer, sent as a header with every request for page 2
	 * onward; only a first-page answer replaces it.
	 */
	private long intern_list_ts;
	/**
	 * Next page to request, starting at 1; each accepted answer advances it, so after page n loads
	 * it holds n + 1.
	 */
	private int page = 1;
	/**
	 * Total page count, read only from a first-page answer; it stays 0 until one arrives, which
	 * keeps the scroll listener from loading more.
	 */
	private int pages;
	private CollectCompanyAdapter companyAdapter;
	private List<Company> list_company;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across calls so the list keeps its state; on later calls it is
		// detached from its old parent first, since a view that has a parent cannot be attached
		// again.
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_company_collect, null);
			super.onCreateView(inflater, container, savedInstanceState);
		}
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
		list_company = new ArrayList<Company>();
	}

	@Override
	public void initView() {
		srLayout = (SwipeRefreshLayout) mView.findViewById(R.id.srl_company);
		srLayout.setColorSchemeResources(R.color.font_green);
		lvCompany = (ListView) mView.findViewById(R.id.lv_company);
		// Inflated here but added to the list only when a first page reports more than one page.
		vFooter = getActivity().getLayoutInflater().inflate(
				R.layout.srlayout_footer, null);
		tvFooterContent = (TextView) vFooter.findViewById(R.id.tv_fContent);

		llNoData = (LinearLayout) mView.findViewById(R.id.ll_nodata);
		tvNotice = (TextView) mView.findViewById(R.id.tv_ndNotice);
		tvNotice.setText("您还没有公司收藏");
		
	}

	@Override
	public void initData() {
		uId = helper.getPreferenceLong("uid", 0L);
		auth_token = helper.getPreferenceString("auth_token", "");
		companyAdapter = new CollectCompanyAdapter(getActivity());
		dhFavoriteList();
	}

	@Override
	public void initEvent() {
		srLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Resetting page and dropping the footer makes the next answer take the first-page
				// branch, which replaces the list; a later-page answer arriving while page is 1 is
				// dropped by the requestedPage check.
				page = 1;
				if (lvCompany.getFooterViewsCount() != 0) {
					lvCompany.removeFooterView(vFooter);
				}
				dhFavoriteList();
			}
		});

		lvCompany.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// With pages = 3, reaching the end while page is 2 or 3 sends a request; once page
				// is 4 the condition fails and nothing is sent.
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// load the next page once the list is scrolled to its end
					if (view.getLastVisiblePosition() == (view.getCount() - 1)
							&& pages > 1 && page <= pages) {
						dhFavoriteList();
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		lvCompany.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes list_company directly; the footer is added as not selectable,
				// so only company rows reach this handler.
				Intent intent = new Intent(getActivity(), JobDetailsActivity.class);
				intent.putExtra("intent_type", 1);
				intent.putExtra("company_id", list_company.get(position)
						.getCid());
				startActivityForResult(intent, 0);
			}
		});

		lvCompany.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// A new dialog is made for each long press; its delete callback uses the cid and
				// index of the pressed row, and its deliver callback does nothing here.
				final DialogCollect collect = new DialogCollect(getActivity(),
						"company");
				collect.show();
				collect.setCollectCB(new DialogCollect.CollectCallback() {

					@Override
					public void setDeliverCB() {

					}

					@Override
					public void setDeleteCB() {
						dhFavoriteCancel(list_company.get(position).getCid(),
								position);
					}
				});

				// Returning true consumes the long press so no item click follows it.
				return true;
			}
		});
	}

	/**
	 * Used by the first-page load and by the cancel handler when no favorites remain.
	 */
	void getCompanyEmpty() {
		list_company.clear();
		companyAdapter.setCompanyList(list_company);
		companyAdapter.notifyDataSetChanged();
		llNoData.setVisibility(View.VISIBLE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Chooses on resultCode, not requestCode; any other code leaves the list untouched.
		switch (resultCode) {
		case 32:
			// the company was un-favorited on the detail page
			boolean is_company_cancel = data.getBooleanExtra(
					"is_company_cancel", false);
			if (is_company_cancel) {
				// An absent extra reads as 0; each entry whose cid equals the id is removed.
				int cid = data.getIntExtra("company_id", 0);
				for (int i = 0; i < list_company.size(); i++) {
					if (cid == list_company.get(i).getCid()) {
						list_company.remove(i);
					}
				}
				companyAdapter.setCompanyList(list_company);
				companyAdapter.notifyDataSetChanged();
			}
			break; 

		default:
			break;
		}
	}

	/**
	 * Loads the current page of favorited companies.
	 */
	private void dhFavoriteList() {
		RequestParams params = HttpHelp.getRequestParams(getActivity(),
				"/v1/favorite/list", "get");
		params.addHeader("uid", uId + "");
		params.addHeader("auth_token", auth_token);

		if (page > 1) {
			params.addHeader("intern_list_ts", intern_list_ts + "");
		}

		params.addBodyParameter("page", page + "");
		params.addBodyParameter("type", "company");

		// The page this request asks for; an answer for a page no longer awaited is dropped below.
		final int requestedPage = page;
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException arg0) {
			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				srLayout.setRefreshing(false);
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				Log.e("s:favorite_list_company", result);
				// The spinner is stopped before the stale check, so a dropped answer still ends
				// the refresh animation.
				srLayout.setRefreshing(false);
				// An answer for a page asked for twice, or left behind by a refresh, is dropped.
				if (requestedPage != page) {
					return;
				}

				JSONObject jObject;
				try {
					jObject = new JSONObject(result);
					int jStatus = jObject.getInt("status");
					// Any other status leaves the list and page unchanged.
					if (jStatus == 10000) {
						JSONObject jb = jObject.getJSONObject("data");
						List<Company> list = JSON.parseArray(
								jb.getString("favorites"), Company.class);

						// Later pages append to the list. With pages = 3, loading page 3 moves
						// page from 3 to 4, which equals pages + 1, so the footer is removed.
						if (page > 1) {
							list_company.addAll(list);
							companyAdapter.setCompanyList(list_company);
							companyAdapter.notifyDataSetChanged();
							page++;
							if (page == pages + 1) {
								lvCompany.removeFooterView(vFooter);
							}
						} else {
							// An empty first page empties the list and shows the no-data view.
							if (list.size() != 0) {
								llNoData.setVisibility(View.GONE);

								// A refresh arrives here with the old entries still present, so
								// they are cleared before the new page is added.
								if (list_company.size() != 0) {
									list_company.clear();
								}

								list_company.addAll(list);

								companyAdapter.setCompanyList(list_company);

								// Timestamp and page count are read only here, so later pages
								// reuse the first page's values.
								intern_list_ts = jb.getLong("timestamp");
								pages = jb.getInt("pages");
								if (pages > 1) {
									lvCompany.addFooterView(vFooter, null,
											false);
									tvFooterContent.setText("正在加载...");
								}
								// The footer is added before setAdapter, an order older Android
								// versions require for footers.
								lvCompany.setAdapter(companyAdapter);
								page++;
							} else {
								getCompanyEmpty();
							}
						}
						
						// page already points at the next page to request.
						if(page <= pages){
							tvFooterContent.setText("正在加载...");
						}else{
							tvFooterContent.setText("没有更多了...");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Removes the company with the given id from the favorites and drops
	 * the list entry at pos on success.
	 */
	private void dhFavoriteCancel(int id, final int pos) {
		// The option parameter is a JSON string holding the type and the id as text.
		JSONObject jParams = new JSONObject();
		try {
			jParams.put("type", "company");
			jParams.put("id", id + "");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		RequestParams params = HttpHelp.getRequestParams(getActivity(),
				"/v1/favorite/cancel", "post");
		params.addHeader("uid", uId + "");
		params.addHeader("auth_token", auth_token);

		params.addBodyParameter("option", jParams.toString());

		// The dialog is hidden from every callback, so it closes however the request ends.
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
			public void onSuccess(String result) {
				httpLocalDialog.gone();
				Log.e("favorite_success", result);
				JSONObject jObject;
				try {
					jObject = new JSONObject(result);
					int jStatus = jObject.getInt("status");
					if (jStatus == 10000) {
						// pos is the row index taken at long-press time; the entry is removed only
						// after a status of 10000 comes back.
						list_company.remove(pos);
						// If rows remain, the no-data view is hidden and the adapter refreshed;
						// removing the last row goes through getCompanyEmpty instead.
						if (list_company.size() != 0) {
							llNoData.setVisibility(View.GONE);
							companyAdapter.setCompanyList(list_company);
							companyAdapter.notifyDataSetChanged();
						} else {
							getCompanyEmpty();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
