/*
 * Searches resources by keyword and pages through the results. Two paths share one endpoint and
 * httpGet. A new search, from the icon or the keyboard action, resets page to 1, shows a loading
 * dialog and uses the GET_ codes. A pull from the list end uses the current page and the LOAD_
 * codes. Both results come back as ResourceEvents on the UI thread: a new search replaces the
 * list, a load-more appends to it, and any non-empty page advances page. keywords and page are the
 * state the two paths share.
 */
package com.iflytek.gansuyun.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.adapter.ResourceAdapter;
import com.iflytek.gansuyun.callback.OnCancelRequest;
import com.iflytek.gansuyun.common.BaseActivity;
import com.iflytek.gansuyun.common.EduApplication;
import com.iflytek.gansuyun.common.pulltorefresh.PullToRefreshBase;
import com.iflytek.gansuyun.common.pulltorefresh.PullToRefreshListView;
import com.iflytek.gansuyun.events.BaseEvents;
import com.iflytek.gansuyun.events.EventsConfig;
import com.iflytek.gansuyun.events.ResourceEvents;
import com.iflytek.gansuyun.models.ResourceInfo;
import com.iflytek.gansuyun.utilities.ResourceJsonUtil;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ResourceSearchActivity extends BaseActivity implements
		View.OnClickListener {
	private PullToRefreshListView rsv_lv_resourceList;
	private static final String TAG = "ResourceSearchActivity";
	private ResourceAdapter resourceAdapter;
	private TextView rsv_tv_cancelSearch;
	private EditText rsv_et_search;
	private ImageView rsv_img_search;
	private String keywords;
	private EduApplication app;
	private AsyncHttpClient client;
	/**
	 * The next page to request. Example: a search returns 10 items, so page becomes 2; a pull
	 * returns 3 more, so page becomes 3; a pull returning 0 leaves it at 3.
	 */
	private int page = 1;
	private int limit = 10;
	private List<ResourceInfo> resList = new ArrayList<ResourceInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stays empty until the first search, so pulling before searching only shows a notice.
		keywords = "";
		app = (EduApplication) getApplicationContext();
		EventBus.getDefault().register(this);
		setContentView(R.layout.resource_search_view);
		initView();
		// Assigned after initView; the listeners set there touch client only on later user
		// actions.
		client = app.getClient();
	}

	private void initView() {
		rsv_lv_resourceList = (PullToRefreshListView) findViewById(R.id.rsv_lv_resourceList);
		// Only pulling from the end is enabled, so a refresh always means loading the next page.
		rsv_lv_resourceList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		rsv_lv_resourceList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if ("".equals(keywords)) {
							ToastUtil.showNoticeToast(
									ResourceSearchActivity.this, "请输入关键词搜索资源");
							// Without this the refresh indicator would keep spinning, since no
							// request is sent.
							rsv_lv_resourceList.onRefreshComplete();
							return;
						}
						RequestParams params = new RequestParams();
						params.put("keywords", keywords);
						params.put("page", page);
						params.put("limit", limit);
						// The LOAD_ codes make the handler append instead of replace; no loading
						// dialog is shown for this path.
						httpGet(params,
								"http://resources.example:9101/resorceCenter/keySearch",
								EventsConfig.LOAD_RESOURCES_BY_KEYWORDS_SUCCESS,
								EventsConfig.LOAD_RESOURCES_BY_KEYWORDS_FAILURE);
					}
				});
		resourceAdapter = new ResourceAdapter(this, resList);
		rsv_lv_resourceList.setAdapter(resourceAdapter);
		rsv_lv_resourceList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// List positions are offset by one from resList indices: position 1 maps
						// to resList[0].
						ResourceInfo resourceInfo = resList.get(position - 1);
						Intent intent = new Intent(ResourceSearchActivity.this,
								ResourceDetailActivity.class);
						intent.putExtra("resId",
								resourceInfo.getResId());
						startActivity(intent);
					}
				});
		rsv_tv_cancelSearch = (TextView) findViewById(R.id.rsv_tv_cancelSearch);
		rsv_tv_cancelSearch.setOnClickListener(this);
		rsv_et_search = (EditText) findViewById(R.id.rsv_et_search);
		rsv_img_search = (ImageView) findViewById(R.id.rsv_img_search);
		rsv_img_search.setOnClickListener(this);
		rsv_et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The keyboard action hides the keyboard and then searches; returning true
				// consumes the action.
				InputMethodManager imm = (InputMethodManager) rsv_et_search
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						ResourceSearchActivity.this.getCurrentFocus()
								.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				searchResource();
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rsv_tv_cancelSearch:
			hideSoftInput();
			finish();
			break;
		case R.id.rsv_img_search:
			searchResource();
			break;
		default:
			break;
		}

	}

	private void searchResource() {
		// The text is not trimmed, so a keyword of spaces is still searched.
		keywords = "" + rsv_et_search.getText().toString();
		if ("".equals(keywords)) {
			ToastUtil.showNoticeToast(ResourceSearchActivity.this, "请输入关键词搜索资源");
			return;
		}
		DialogUtil.showLoadingDialog(ResourceSearchActivity.this, "正在加载资源,请稍候",
				new OnCancelRequest() {

					@Override
					public void cancelRequest() {
						// Cancels all pending requests on the shared client.
						client.cancelAllRequests(true);
					}
				});
		RequestParams params = new RequestParams();
		// Reset before it is put into params, so every new search starts at the first page.
		page = 1;
		params.put("keywords", keywords);
		params.put("page", page);
		params.put("limit", limit);
		httpGet(params, "http://resources.example:9101/resorceCenter/keySearch",
				EventsConfig.GET_RESOURCES_BY_KEYWORDS_SUCCESS,
				EventsConfig.GET_RESOURCES_BY_KEYWORDS_FAILURE);
	}

	/** 网络请求 */
	private void httpGet(RequestParams params, String Url,
			final int successMsg, final int failedMsg) {
		client.get(this, Url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				String string = new String(response);
				EventBus.getDefault().post(new ResourceEvents(successMsg, string));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable error) {
				// Failure events carry null; the failure cases never read the object.
				EventBus.getDefault().post(new ResourceEvents(failedMsg, null));
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with the register in onCreate.
		EventBus.getDefault().unregister(this);
	}

	public void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the search field's window token; called before finish when the search is cancelled.
		imm.hideSoftInputFromWindow(rsv_et_search.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void onEventAsync(BaseEvents event) throws IOException {
		event.getType();
	}
	public void onEventMainThread(ResourceEvents event) {
		switch (event.getType()) {
		case EventsConfig.LOAD_RESOURCES_BY_KEYWORDS_SUCCESS:// 上拉加载更多
			rsv_lv_resourceList.onRefreshComplete();
			String jsonSearch = (String) event.getObject();
			List<ResourceInfo> resListSearch = ResourceJsonUtil.getResourceList(jsonSearch);
			// An empty page means no more results; page is not advanced, so the next pull asks for
			// the same page again.
			if (resListSearch.size() == 0) {
				ToastUtil.showNoticeToast(ResourceSearchActivity.this, "已加载全部资源");
			} else {
				page++;
			}
			resList.addAll(resListSearch);
			resourceAdapter.notifyDataSetChanged();
			break;
		case EventsConfig.LOAD_RESOURCES_BY_KEYWORDS_FAILURE:// 上拉加载更多失败
			rsv_lv_resourceList.onRefreshComplete();
			break;

		case EventsConfig.GET_RESOURCES_BY_KEYWORDS_SUCCESS:// 搜索返回
			DialogUtil.cancleLoadingDialog(ResourceSearchActivity.this);
			// 保存搜索到得集合
			String jsonSearch1 = (String) event.getObject();
			List<ResourceInfo> resListSearch1 = ResourceJsonUtil.getResourceList(jsonSearch1);
			if (resListSearch1.size() == 0) {
				ToastUtil.showNoticeToast(this, "暂无此类资源");
			} else {
				page++;
			}
			// Clearing first replaces the previous results; an empty result leaves the list empty.
			resList.clear();
			resList.addAll(resListSearch1);
			resourceAdapter.notifyDataSetChanged();
			break;
		case EventsConfig.GET_RESOURCES_BY_KEYWORDS_FAILURE:
			// Only the dialog is closed; the earlier results and page stay as they were.
			DialogUtil.cancleLoadingDialog(ResourceSearchActivity.this);
			break;

		}
	}
}
