/*
 * Shows a paged, filterable list of resources and a six-digit total count. All data comes from one
 * AsyncHttpClient, and each reply is posted back as a ResourceEvents on the EventBus. httpGet tags
 * each request with a success event type, a failure event type and a catalog tag.
 * onEventMainThread switches on these to update the count boxes, the resource list, or the phase,
 * subject and grade lists in the filter dialog. The phase, subject and grade filters are restored
 * from shared preferences when the view is built, added to list requests by encapsulationParams,
 * replaced when the dialog is confirmed, and saved again in onDestroy. page is reset to 1 for a
 * fresh list and advances only when a reply brings items.
 */
package com.iflytek.gansuyun.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.adapter.FilterConditionAdapter;
import com.iflytek.gansuyun.adapter.ResourceAdapter;
import com.iflytek.gansuyun.callback.OnCancelRequest;
import com.iflytek.gansuyun.common.EduApplication;
import com.iflytek.gansuyun.common.pulltorefresh.PullToRefreshBase;
import com.iflytek.gansuyun.common.pulltorefresh.PullToRefreshBase.Mode;
import com.iflytek.gansuyun.common.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.iflytek.gansuyun.common.pulltorefresh.PullToRefreshScrollView;
import com.iflytek.gansuyun.events.BaseEvents;
import com.iflytek.gansuyun.events.EventsConfig;
import com.iflytek.gansuyun.events.ResourceEvents;
import com.iflytek.gansuyun.models.ResFilterModel;
import com.iflytek.gansuyun.models.ResourceInfo;
import com.iflytek.gansuyun.utilities.ResourceJsonUtil;
import com.iflytek.gansuyun.utilities.SetListViewHeight;
import com.iflytek.gansuyun.views.ResourceDetailActivity;
import com.iflytek.gansuyun.views.ResourceSearchActivity;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class ResourcesFragment extends Fragment implements OnClickListener{

	private static String TAG = "ResourcesFragment";

	private Context context;
	private EduApplication app;
	private AsyncHttpClient client;
	private View fragmentview;
	private RelativeLayout fr_rl_search;
	private PullToRefreshScrollView fr_scroll_view;
	private ListView fr_lv_resourceList;
	private TextView fs_tv_num1, fs_tv_num2, fs_tv_num3, fs_tv_num4, fs_tv_num5,
			fs_tv_num6, fr_tv_select, fr_tv_selectCondition;
	private ResourceAdapter mResourceAdapter;
	/**
	 * Backing list shared by reference with mResourceAdapter, so it is only ever cleared and
	 * refilled in place; assigning a new list would leave the adapter showing the old one.
	 */
	private List<ResourceInfo> resList = new ArrayList<ResourceInfo>();
	/**
	 * Page size sent as the limit parameter on every list request.
	 */
	private int limit = 10;
	/**
	 * Page number sent with the next list request; onEventMainThread increments it after each
	 * non-empty reply.
	 */
	private int page = 1;

	// 筛选部分控件
	private Button rfv_btn_confirm, rfv_btn_cancel;
	private Dialog filterDialog;
	private ListView rfv_lv_gradeFilter, rfv_lv_subjectFilter,
			rfv_lv_publisherFilter;
	/**
	 * Each of these four lists is handed to a FilterConditionAdapter in initFilterDialog
	 * (subjectList's adapter included), and phaseList, subjectList and gradeList are refilled in
	 * place for the same reason as resList. Each item carries a selected flag, and getFilterModel
	 * reads the choice back from that flag.
	 */
	private List<ResFilterModel> phaseList = new ArrayList<ResFilterModel>();
	private List<ResFilterModel> subjectList = new ArrayList<ResFilterModel>();
	private List<ResFilterModel> publisherList = new ArrayList<ResFilterModel>();
	private List<ResFilterModel> gradeList = new ArrayList<ResFilterModel>();
	private FilterConditionAdapter phaseFilterConditionAdapter;
	private FilterConditionAdapter subjectFilterConditionAdapter;
	private FilterConditionAdapter publisherFilterConditionAdapter;
	/**
	 * The applied filters: restored by initFilter, overwritten on confirm, and written back by
	 * cacheFilter; their positions index the phase, subject and grade lists when selections are
	 * restored.
	 */
	private ResFilterModel currentPhase = null;
	private ResFilterModel currentSubject = null;
	private ResFilterModel currentPublisher = null;
	private ResFilterModel currentGrade = null;

	/**
	 * Preferences file "resourceFilter" holds the code, name and position of each of the three
	 * filters.
	 */
	private SharedPreferences mSharedPreferences;
	private Editor mEditor;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		fragmentview = inflater.inflate(R.layout.fragment_resources, container,
				false);
		context = inflater.getContext();
		app = (EduApplication) context.getApplicationContext();
		// Registered here and unregistered in onDestroyView, so events for this fragment arrive
		// while its view exists.
		EventBus.getDefault().register(this);

		// Preferences and editor must exist before initFilter reads the saved filters below.
		mSharedPreferences = context.getSharedPreferences("resourceFilter",
				Context.MODE_PRIVATE);
		mEditor = mSharedPreferences.edit();

		// init must run before initFilter, because initFilter writes into fr_tv_selectCondition.
		// initFilter must run before the list request and initFilterDialog, because both read
		// currentPhase and the other restored filters.
		init(fragmentview);
		initFilter();
		client = app.getClient();

		// Cancelling this dialog cancels every pending request on the shared client, including the
		// count request; the list reply handlers close it.
		DialogUtil.showLoadingDialog(context, "正在加载，请稍候",
				new OnCancelRequest() {
					@Override
					public void cancelRequest() {
						client.cancelAllRequests(true);
					}
				});

		// 获取资源数目
		httpGet(null, "http://resources.example:9101/resorceCenter/getResourceCount",
				EventsConfig.GET_RESOURCE_COUNT_SUCCESS, EventsConfig.GET_RESOURCE_COUNT_FAILURE, "");

		// 初始化资源列表的数据
		httpGet(encapsulationParams(page, limit),
				"http://resources.example:9101/resorceCenter/keySearch",
				EventsConfig.GET_RESOURCE_LIST_SUCEESS, EventsConfig.GET_RESOURCE_LIST_FAILURE, "");

		// 初始化筛选条件弹出框
		initFilterDialog();

		return fragmentview;
	}

	/**
	 * Binds the header, the pull-to-refresh scroll view and the count boxes, and wires the
	 * resource list to its adapter.
	 */
	public void init(View v) {
		fr_rl_search = (RelativeLayout) v.findViewById(R.id.fr_rl_search);
		fr_rl_search.setOnClickListener(this);

		fr_scroll_view = (PullToRefreshScrollView) v
				.findViewById(R.id.fr_scroll_view);
		// BOTH enables pull-down (restart from page 1) and pull-up (fetch the page in the page
		// field and append).
		fr_scroll_view.setMode(Mode.BOTH);
		fr_scroll_view
				.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// The refresh indicator is closed at once; the list handlers call
						// onRefreshComplete again when the reply arrives.
						fr_scroll_view.onRefreshComplete();
						// Reset before the request, so the reply's handler clears the list and
						// then moves page to 2 if items came back.
						page = 1;
						// 获取资源列表
						httpGet(encapsulationParams(page, limit),
								"http://resources.example:9101/resorceCenter/keySearch",
								EventsConfig.GET_RESOURCE_LIST_SUCEESS, EventsConfig.GET_RESOURCE_LIST_FAILURE, "");
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// page is not changed here: it already holds the next page. Example: after
						// a first reply it is 2, so page 2 is requested and, if non-empty, page
						// becomes 3.
						fr_scroll_view.onRefreshComplete();
						// 获取资源列表
						httpGet(encapsulationParams(page, limit),
								"http://resources.example:9101/resorceCenter/keySearch",
								EventsConfig.LOAD_MORE_RESOURCE_SUCCESS, EventsConfig.LOAD_MORE_RESOURCE_FAILURE, "");
					}
				});

		fr_lv_resourceList = (ListView) v.findViewById(R.id.fr_lv_resourceList);
		fs_tv_num1 = (TextView) v.findViewById(R.id.fs_tv_num1);
		fs_tv_num2 = (TextView) v.findViewById(R.id.fs_tv_num2);
		fs_tv_num3 = (TextView) v.findViewById(R.id.fs_tv_num3);
		fs_tv_num4 = (TextView) v.findViewById(R.id.fs_tv_num4);
		fs_tv_num5 = (TextView) v.findViewById(R.id.fs_tv_num5);
		fs_tv_num6 = (TextView) v.findViewById(R.id.fs_tv_num6);
		mResourceAdapter = new ResourceAdapter(context, resList);
		fr_lv_resourceList.setAdapter(mResourceAdapter);
		fr_lv_resourceList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				// The click position indexes resList directly; the ListView has no header rows, so
				// positions match the adapter's list.
				ResourceInfo info = resList.get(i);
				Intent intent = new Intent(context,
						ResourceDetailActivity.class);
				intent.putExtra("resId", info.getResId());
				context.startActivity(intent);
			}
		});
		fr_tv_select = (TextView) v.findViewById(R.id.fr_tv_select);
		fr_tv_select.setOnClickListener(this);
		fr_tv_selectCondition = (TextView) v
				.findViewById(R.id.fr_tv_selectCondition);
	}

	/**
	 * The search bar opens the search screen; the filter label opens the dialog, once
	 * initFilterDialog has built it.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fr_rl_search:
			Intent intent = new Intent(context, ResourceSearchActivity.class);
			startActivity(intent);
			break;
		case R.id.fr_tv_select:
			if (filterDialog != null) {
				filterDialog.show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		// The filters chosen during this fragment's life are saved here, after the view is gone.
		super.onDestroy();
		// 缓存筛选条件
		cacheFilter();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Builds the filter dialog, starts loading its catalog and grade lists, and wires item clicks
	 * and the buttons. The catalog request carries the empty tag, so its reply rebuilds both the
	 * phase and subject lists.
	 */
	private void initFilterDialog() {
		filterDialog = new Dialog(context, R.style.TANCStyle);
		filterDialog.setContentView(R.layout.resource_filter_view);

		rfv_lv_gradeFilter = (ListView) filterDialog
				.findViewById(R.id.rfv_lv_gradeFilter);
		rfv_lv_subjectFilter = (ListView) filterDialog
				.findViewById(R.id.rfv_lv_subjectFilter);
		rfv_lv_publisherFilter = (ListView) filterDialog
				.findViewById(R.id.rfv_lv_publisherFilter);

		phaseFilterConditionAdapter = new FilterConditionAdapter(context,
				phaseList);
		rfv_lv_gradeFilter.setAdapter(phaseFilterConditionAdapter);
		subjectFilterConditionAdapter = new FilterConditionAdapter(context,
				subjectList);
		rfv_lv_subjectFilter.setAdapter(subjectFilterConditionAdapter);

		// 年级列表显示在机构筛选控件中
		publisherFilterConditionAdapter = new FilterConditionAdapter(context,
				gradeList);
		rfv_lv_publisherFilter.setAdapter(publisherFilterConditionAdapter);

		// 获取学段，科目等目录列表
		httpGet(null, "http://resources.example:9101/resorceCenter/initNavs",
				EventsConfig.GET_RESOURCES_CATALOG_SUCCESS, EventsConfig.GET_RESOURCES_CATALOG_FAILURE, "");
		// 获取年级树列表
		RequestParams params = new RequestParams();
		// A grade tree is fetched only for a concrete restored phase. A phase code of "0000" sends
		// no phase parameter anywhere else either, and in that case an event of type 431 tagged
		// "grade" is posted directly instead.
		if (currentPhase != null
				&& !"0000".equals(currentPhase.getFilterCode())) {
			params.put("phase", currentPhase.getFilterCode());
			httpGet(params, "http://resources.example:9101/resorceCenter/getGradeTreeList",
					EventsConfig.GET_GRADELIST_SUCCESS, EventsConfig.GET_GRADELIST_FAILURE, "grade");
		} else {
			EventBus.getDefault().post(
					new ResourceEvents(431, null, "grade"));
		}

		rfv_lv_gradeFilter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long l) {
				// Single choice: every flag is cleared and only the tapped phase is marked.
				for (int i = 0; i < phaseList.size(); i++) {
					phaseList.get(i).setSelected(false);
				}
				phaseList.get(position).setSelected(true);
				ResFilterModel model = phaseList.get(position);

				RequestParams params = new RequestParams();
				// The "phase" tag makes the catalog handler replace only the subject list, keeping
				// the phase list and its new selection.
				params.put("ph", model.getFilterCode());
				// 获取学段对应的科目列表
				httpGet(params, "http://resources.example:9101/resorceCenter/initNavs",
						EventsConfig.GET_RESOURCES_CATALOG_SUCCESS, EventsConfig.GET_RESOURCES_CATALOG_FAILURE, "phase");

				// 获取年级树列表
				RequestParams gradeParams = new RequestParams();
				gradeParams.put("phase", model.getFilterCode());
				httpGet(gradeParams, "http://resources.example:9101/resorceCenter/getGradeTreeList",
						EventsConfig.GET_GRADELIST_SUCCESS, EventsConfig.GET_GRADELIST_FAILURE, "grade");

				// currentPhase is not changed here; it is updated only on a subject tap or on
				// confirm.
				phaseFilterConditionAdapter.notifyDataSetChanged();
				// 切换学段后清空当前科目
				currentSubject = null;
			}
		});

		rfv_lv_subjectFilter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long l) {
				// Subjects and grades can only be picked after a phase is flagged in phaseList.
				if (getFilterModel(phaseList) == null) {
					ToastUtil.showNoticeToast(context, "请选择学段");
				} else {
					for (int i = 0; i < subjectList.size(); i++) {
						subjectList.get(i).setSelected(false);
					}
					subjectList.get(position).setSelected(true);
					ResFilterModel model = subjectList.get(position);

					RequestParams params = new RequestParams();
					if (getFilterModel(phaseList) != null) {
						// The flagged phase is adopted as currentPhase here so the subject query
						// is scoped to it; "0000" sends no ph parameter.
						currentPhase = getFilterModel(phaseList);
						if (!"0000".equals(currentPhase
								.getFilterCode())) {
							params.put("ph", currentPhase.getFilterCode());
						}
					}
					// The reply is tagged "subject", a type the catalog handler takes without
					// changing any list.
					params.put("s", model.getFilterCode());
					// 按学段和科目获取目录
					httpGet(params, "http://resources.example:9101/resorceCenter/initNavs",
							EventsConfig.GET_RESOURCES_CATALOG_SUCCESS, EventsConfig.GET_RESOURCES_CATALOG_FAILURE, "subject");

					subjectFilterConditionAdapter.notifyDataSetChanged();
					// 切换科目后清空当前机构
					currentPublisher = null;
				}
			}
		});

		rfv_lv_publisherFilter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long l) {
				// Although it is named for publishers, this list shows gradeList; a tap only moves
				// the selected flag, and the grade is read on confirm.
				if (getFilterModel(phaseList) == null) {
					ToastUtil.showNoticeToast(context, "请选择学段");
				} else {
					for (int i = 0; i < gradeList.size(); i++) {
						gradeList.get(i).setSelected(false);
					}
					gradeList.get(position).setSelected(true);
					publisherFilterConditionAdapter.notifyDataSetChanged();
				}
			}
		});

		// 确定
		rfv_btn_confirm = (Button) filterDialog
				.findViewById(R.id.rfv_btn_confirm);
		// Builds the same parameters as encapsulationParams, but from the flags in the dialog
		// lists, updating currentPhase, currentSubject and currentGrade along the way. A "0000"
		// code adds no parameter, though its name is still shown in the label.
		rfv_btn_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				filterDialog.dismiss();
				page = 1;
				// 获取过滤条件后的资源列表
				RequestParams params = new RequestParams();
				params.put("page", page);
				params.put("limit", limit);
				params.put("keywords", "");
				if (getFilterModel(phaseList) != null) {
					currentPhase = getFilterModel(phaseList);
					if (!"0000".equals(currentPhase
							.getFilterCode())) {
						params.put("phase", currentPhase.getFilterCode());
					}
					// setText starts the label afresh and the later appends add "、name". Example:
					// phase A, subject B and grade C give "A、B、C".
					fr_tv_selectCondition.setText(currentPhase.getFilterName());
				}
				if (getFilterModel(subjectList) != null) {
					currentSubject = getFilterModel(subjectList);
					if (!"0000".equals(currentSubject
							.getFilterCode())) {
						params.put("subject", currentSubject.getFilterCode());
					}
					fr_tv_selectCondition.append("、"
							+ currentSubject.getFilterName());
				}

				// 年级过滤
				if (getFilterModel(gradeList) != null) {
					// A list without any flag leaves the matching current filter and the label
					// part unchanged.
					currentGrade = getFilterModel(gradeList);
					if (!"0000".equals(currentGrade
							.getFilterCode())) {
						params.put("grade", currentGrade.getFilterCode());
					}
					fr_tv_selectCondition.append("、"
							+ currentGrade.getFilterName());
				}

				DialogUtil.showLoadingDialog(context, "正在加载，请稍候",
						new OnCancelRequest() {
							@Override
							public void cancelRequest() {
								client.cancelAllRequests(true);
							}
						});

				httpGet(params, "http://resources.example:9101/resorceCenter/keySearch",
						EventsConfig.GET_RESOURCE_LIST_SUCEESS, EventsConfig.GET_RESOURCE_LIST_FAILURE, "");

			}
		});

		rfv_btn_cancel = (Button) filterDialog.findViewById(R.id.rfv_btn_cancel);
		rfv_btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				filterDialog.dismiss();
			}
		});
	}

	/**
	 * Issues a GET on the shared client and turns the outcome into a ResourceEvents. catalogType
	 * is passed through unchanged so one event type can be told apart by the request that caused
	 * it.
	 */
	private void httpGet(RequestParams params, String url, final int success,
			final int failure, final String catalogType) {
		client.get(context, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				// The body is decoded with the platform default charset.
				String json = new String(bytes);
				EventBus.getDefault().post(
						new ResourceEvents(success, json, catalogType));
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes,
					Throwable throwable) {
				// Failure events carry a null object; the handlers for the failure types never
				// read it.
				EventBus.getDefault().post(
						new ResourceEvents(failure, null, catalogType));
			}
		});
	}

	/**
	 * EventBus calls onEventAsync on a background thread; this body only reads the event's type.
	 */
	public void onEventAsync(BaseEvents e) throws IOException {
		e.getType();
	}

	/**
	 * EventBus runs this on the main thread, so every branch may update views and adapters
	 * directly.
	 */
	public void onEventMainThread(ResourceEvents e) {
		switch (e.getType()) {
		case EventsConfig.GET_RESOURCE_COUNT_SUCCESS:
			// The count is spread one character per box, so it must have at least six characters;
			// only the first six are shown.
			String count = ResourceJsonUtil.getResourceCount((String) e
					.getObject());
			fs_tv_num1.setText(count.substring(0, 1));
			fs_tv_num2.setText(count.substring(1, 2));
			fs_tv_num3.setText(count.substring(2, 3));
			fs_tv_num4.setText(count.substring(3, 4));
			fs_tv_num5.setText(count.substring(4, 5));
			fs_tv_num6.setText(count.substring(5, 6));
			break;
		case EventsConfig.GET_RESOURCE_LIST_SUCEESS:
			DialogUtil.cancleLoadingDialog(context);
			fr_scroll_view.onRefreshComplete();
			// A fresh list replaces the old contents. page moves on only when items arrived, so an
			// empty reply leaves page at 1 for the next pull-up.
			resList.clear();
			List<ResourceInfo> kslist = ResourceJsonUtil
					.getResourceList((String) e.getObject());
			if ((kslist.size() != 0)) {
				resList.addAll(kslist);
				page++;
			}
			mResourceAdapter.notifyDataSetChanged();
			// The list sits inside a ScrollView, so its height is recomputed from its children
			// after each change to show every row.
			SetListViewHeight.setListViewHeightBasedOnChildren(fr_lv_resourceList);
			break;
		case EventsConfig.GET_RESOURCE_LIST_FAILURE:
			DialogUtil.cancleLoadingDialog(context);
			break;
		case EventsConfig.LOAD_MORE_RESOURCE_SUCCESS:
			fr_scroll_view.onRefreshComplete();
			List<ResourceInfo> lmList = ResourceJsonUtil
					.getResourceList((String) e.getObject());
			// An empty page leaves the list and page unchanged and tells the user there are no
			// more resources.
			if (lmList.size() == 0) {
				ToastUtil.showNoticeToast(context, "无更多资源");
			} else {
				resList.addAll(lmList);
				page++;
			}
			mResourceAdapter.notifyDataSetChanged();
			SetListViewHeight.setListViewHeightBasedOnChildren(fr_lv_resourceList);
			break;
		case EventsConfig.GET_RESOURCES_CATALOG_SUCCESS:
			Map<String, List<ResFilterModel>> map = ResourceJsonUtil
					.getResCatalog((String) e.getObject());
			String catalogType = e.getCatalogType();

			// The tag decides what a catalog reply replaces: "phase" replaces subjects only,
			// "publisher" only redraws the grade list, "subject" changes nothing, and any other
			// tag (the empty one from the first load) rebuilds phases and subjects.
			if (("phase").equals(catalogType)) {
				initSubjectData(map);
			} else if (("publisher").equals(catalogType)) {
				publisherFilterConditionAdapter.notifyDataSetChanged();
			} else if (!("subject").equals(catalogType)) {
				initPhaseData(map);
				initSubjectData(map);
				// Saved positions index the freshly loaded lists. The size check skips a position
				// past the end, for example a saved position 3 against a two-item list.
				if (currentPhase != null && phaseList.size() > currentPhase.getPosition()) {
					phaseList.get(currentPhase.getPosition()).setSelected(true);
					phaseFilterConditionAdapter.notifyDataSetChanged();
				}
				if (currentSubject != null && subjectList.size() > currentSubject.getPosition()) {
					subjectList.get(currentSubject.getPosition()).setSelected(true);
					subjectFilterConditionAdapter.notifyDataSetChanged();
				}
			}
			break;
		case EventsConfig.GET_GRADELIST_SUCCESS:
			String gradeJson = (String) e.getObject();
			List<ResFilterModel> grades = ResourceJsonUtil
					.getGradeList(gradeJson);
			initGradeData(grades);
			// Positions count the leading all-grades entry added by initGradeData, so a saved
			// position of 0 reselects that entry.
			if (currentGrade != null && gradeList.size() > currentGrade.getPosition()) {
				gradeList.get(currentGrade.getPosition()).setSelected(true);
			}
			publisherFilterConditionAdapter.notifyDataSetChanged();
			break;
		case EventsConfig.GET_GRADELIST_FAILURE:
			// On failure the grade list still gets its all-grades entry, so the dialog always has
			// one grade to pick.
			initGradeData(null);
			publisherFilterConditionAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	/**
	 * Copies the "phases" entry of a parsed catalog into phaseList in place and redraws the phase
	 * list.
	 */
	private void initPhaseData(
			Map<String, List<ResFilterModel>> resCatalogMap) {
		List<ResFilterModel> phases = resCatalogMap.get("phases");
		phaseList.clear();
		phaseList.addAll(phases);
		phaseFilterConditionAdapter.notifyDataSetChanged();
	}

	/**
	 * Copies the "subjects" entry into subjectList in place and redraws; phase and subject replies
	 * both go through here.
	 */
	private void initSubjectData(
			Map<String, List<ResFilterModel>> resCatalogMap) {
		List<ResFilterModel> subjects = resCatalogMap.get("subjects");
		subjectList.clear();
		subjectList.addAll(subjects);
		subjectFilterConditionAdapter.notifyDataSetChanged();
	}

	/**
	 * Rebuilds gradeList with an all-grades entry (code "0000", position 0) first and the given
	 * grades after it, numbered from 1. Example: three server grades give four entries at
	 * positions 0 to 3. A null input leaves only the first entry.
	 */
	private void initGradeData(List<ResFilterModel> grades) {
		gradeList.clear();
		ResFilterModel gradeModel = new ResFilterModel();
		gradeModel.setFilterName("全部年级");
		gradeModel.setFilterCode("0000");
		gradeModel.setPosition(0);
		gradeList.add(gradeModel);
		if (grades != null) {
			for (int i = 0; i < grades.size(); i++) {
				ResFilterModel mode = grades.get(i);
				mode.setPosition(i + 1);
				gradeList.add(mode);
			}
		}
	}

	/**
	 * Rebuilds the three current filters from preferences, defaulting to code "0000", position 0
	 * and an all-items name. It also sets the filter label to their names joined by "、".
	 */
	private void initFilter() {
		currentPhase = new ResFilterModel();
		currentPhase.setFilterCode(mSharedPreferences.getString("phaseCode",
				"0000"));
		currentPhase.setFilterName(mSharedPreferences.getString("phaseName",
				"全部学段"));
		currentPhase.setPosition(mSharedPreferences.getInt("phasePosition", 0));
		fr_tv_selectCondition.setText(currentPhase.getFilterName());

		currentSubject = new ResFilterModel();
		currentSubject.setFilterCode(mSharedPreferences.getString(
				"subjectCode", "0000"));
		currentSubject.setFilterName(mSharedPreferences.getString(
				"subjectName", "全部学科"));
		currentSubject.setPosition(mSharedPreferences.getInt("subjectPosition",
				0));
		fr_tv_selectCondition.append("、" + currentSubject.getFilterName());

		currentGrade = new ResFilterModel();
		currentGrade.setFilterCode(mSharedPreferences.getString("gradeCode",
				"0000"));
		currentGrade.setFilterName(mSharedPreferences.getString("gradeName",
				"全部年级"));
		currentGrade.setPosition(mSharedPreferences.getInt("gradePosition", 0));
		fr_tv_selectCondition.append("、" + currentGrade.getFilterName());
	}

	/**
	 * Nothing is written unless a phase exists, and nothing is committed unless a subject does
	 * too. The grade is saved only inside both checks.
	 */
	private void cacheFilter() {
		if (currentPhase != null) {
			mEditor.putString("phaseCode", currentPhase.getFilterCode());
			mEditor.putString("phaseName", currentPhase.getFilterName());
			mEditor.putInt("phasePosition", currentPhase.getPosition());

			if (currentSubject != null) {
				mEditor.putString("subjectCode", currentSubject.getFilterCode());
				mEditor.putString("subjectName", currentSubject.getFilterName());
				mEditor.putInt("subjectPosition", currentSubject.getPosition());

				if (currentGrade != null) {
					mEditor.putString("gradeCode", currentGrade.getFilterCode());
					mEditor.putString("gradeName", currentGrade.getFilterName());
					mEditor.putInt("gradePosition", currentGrade.getPosition());
				}
				mEditor.commit();
			}
		}
	}

	/**
	 * Parameters for a list request: page, limit and an empty keywords value, plus phase, subject
	 * and grade for each current filter that is set and not "0000".
	 */
	private RequestParams encapsulationParams(int page, int limit) {
		RequestParams params = new RequestParams();
		params.put("page", page);
		params.put("limit", limit);
		params.put("keywords", "");
		if (currentPhase != null
				&& !"0000".equals(currentPhase.getFilterCode())) {
			params.put("phase", currentPhase.getFilterCode());
		}
		if (currentSubject != null
				&& !"0000".equals(currentSubject
						.getFilterCode())) {
			params.put("subject", currentSubject.getFilterCode());
		}

		if (currentGrade != null
				&& !"0000".equals(currentGrade.getFilterCode())) {
			params.put("grade", currentGrade.getFilterCode());
		}
		return params;
	}

	/**
	 * Returns the first item whose selected flag is set, or null for an empty list or when nothing
	 * is flagged.
	 */
	private ResFilterModel getFilterModel(List<ResFilterModel> filterList) {
		ResFilterModel resModel = null;
		for (ResFilterModel f : filterList) {
			if (f.isSelected()) {
				resModel = f;
				break;
			}
		}
		return resModel;
	}
}
