/*
 * Shows the logged-in user's profile header (name, avatar, counts, credit, unread badge) above a
 * pull-to-refresh list of that user's feed entries. When a cached user exists, onCreateView builds
 * the views, registers on the EventBus and starts two GET requests. httpGet turns every response
 * into a Handler message whose code comes from the caller, and handleMessage parses it on the main
 * thread. The page field is shared by pull-down (reset to 1), pull-up (incremented, then rolled
 * back on failure or an empty page), and event- or share-driven reloads.
 */
package com.iflytek.gansuyun.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.adapter.UserDynamicAdapter;
import com.iflytek.gansuyun.callback.OnCancelRequest;
import com.iflytek.gansuyun.common.EduApplication;
import com.iflytek.gansuyun.common.GlobalInfoCache;
import com.iflytek.gansuyun.common.pulltorefresh.PullToRefreshBase;
import com.iflytek.gansuyun.common.pulltorefresh.PullToRefreshListView;
import com.iflytek.gansuyun.events.BaseEvents;
import com.iflytek.gansuyun.events.DynamicEvents;
import com.iflytek.gansuyun.events.EventsConfig;
import com.iflytek.gansuyun.models.UserDynamicInfo;
import com.iflytek.gansuyun.models.UserInfo;
import com.iflytek.gansuyun.models.UserSpaceInfo;
import com.iflytek.gansuyun.views.AddDynamicActivity;
import com.iflytek.gansuyun.views.SettingActivity;
import com.iflytek.gansuyun.views.UserFollowActivity;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.JsonUtil;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicFragment extends Fragment implements Handler.Callback,
		View.OnClickListener {

	private static String TAG = "DynamicFragment";

	private View fragmentview;
	private ImageView setting;
	private Button addDynamic;
	private Context context;
	private EduApplication app;
	private ImageView headerImage;
	private Handler handler;
	private TextView nameText;
	private TextView dynamicText;
	private TextView followingText;
	private TextView followerText;

	private TextView messageCount;
	private ImageView messageRedBg;

	private UserInfo userInfo;
	private UserSpaceInfo userSpaceInfo;

	/**
	 * Shared client taken from the application; the loading dialog's cancel action cancels every
	 * pending request on it.
	 */
	private AsyncHttpClient client;

	// 列表页
	private PullToRefreshListView listViewDynamic;
	/**
	 * Stays null until the first page-1 result parses. Each page-1 load replaces it, and each
	 * pull-up appends to it.
	 */
	private ArrayList<UserDynamicInfo> userDynamicInfoArrayList = null;
	private UserDynamicAdapter userDynamicAdapter = null;
	// 列表加载消息标识
	public static final int GET_DYNAMIC_SUCESS = 1;
	/**
	 * Sent for any failed request, whichever request it was, so a failed header request also shows
	 * the failure toast and ends the refresh.
	 */
	public static final int GET__FALSE = 2;
	private static final int GET_USER_SPACE = 3;
	private static final int ON_UP_FRESH = 4;
	public static final int COMMENT_LIST_DISPLAY = 5;
	/**
	 * Used both as an incoming event type and as a Handler message code.
	 */
	public static final int REFRESH_USERSPACE = 2721;
	/* 每页显示的动态个数 */
	private final static int LIST_LIMIT = 10;
	/* 列表数据的页数 */
	private int page = 1;

	// 用户个人信息布局
	private RelativeLayout dynamiclayout;
	private RelativeLayout followingLayout;
	private RelativeLayout followerLayout;
	private RelativeLayout userCreditLayout;
	private TextView userCreditText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		fragmentview = inflater.inflate(R.layout.fragment_dynamic, container,
				false);
		// Created with this fragment as its callback, so every posted message reaches
		// handleMessage on the thread that runs onCreateView.
		handler = new Handler(this);
		context = inflater.getContext();
		app = (EduApplication) context.getApplicationContext();
		client = app.getClient();
		userInfo = GlobalInfoCache.getInstance().getUserInfo();

		// onCreateView can run again for the same instance, which stays registered until
		// onDestroy, so the check avoids registering twice.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		// 初始化View
		init(fragmentview, inflater);

		// 登录过，就获取个人动态
		if (userInfo != null) {
			DialogUtil.showLoadingDialog(context, new OnCancelRequest() {
				@Override
				public void cancelRequest() {
					client.cancelAllRequests(true);
				}
			});
			// Both requests run in parallel. Only the feed result or a failure dismisses the
			// dialog; the header result does not.
			getUserSpaceInfo();
			getUserDynamic(GET_DYNAMIC_SUCESS);
		}

		return fragmentview;
	}

	/**
	 * The name is set only when userInfo is set. initHeadView must run
	 * first, since the badge and name lines use the fields it assigns.
	 */
	public void init(View v, LayoutInflater inflater) {
		// 动态列表，和头部view
		View headview = inflater.inflate(R.layout.dynamic_head_view, null);
		// initHeadView runs before the list is set up, because the badge and name lines below use
		// the fields it assigns.
		initHeadView(headview);

		listViewDynamic = (PullToRefreshListView) v.findViewById(R.id.fragment_dynamic_listview);
		// The header is attached before any adapter is set in handleMessage, so it stays at the
		// top of every later list.
		listViewDynamic.getRefreshableView().addHeaderView(headview);
		// The unread badge stays hidden until setUserSpaceInfo sees a count other than "0".
		messageRedBg.setVisibility(View.GONE);
		messageCount.setVisibility(View.GONE);

		listViewDynamic.setMode(PullToRefreshBase.Mode.BOTH);
		// 添加动态刷新监听
		listViewDynamic.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page is reset before the request is built, so getUserDynamic sends page 1
				// and the result replaces the list.
				page = 1;
				getUserSpaceInfo();
				getUserDynamic(GET_DYNAMIC_SUCESS);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page is incremented before the request. httpGet's failure path and
				// handleMessage's size check undo it: for example, page 3 becomes 4, nothing new
				// arrives, and it goes back to 3.
				page++;
				getUserDynamic(ON_UP_FRESH);
			}
		});

		// 设置名字
		if (userInfo != null) {
			nameText.setText(userInfo.getUname());
		}

		setting = (ImageView) v.findViewById(R.id.fragment_dynamic_setting);
		setting.setOnClickListener(this);
		addDynamic = (Button) v.findViewById(R.id.fragment_add_dynamic);
		addDynamic.setOnClickListener(this);
	}

	private void initHeadView(View v) {
		headerImage = (ImageView) v.findViewById(R.id.dynamic_head_image);

		nameText = (TextView) v.findViewById(R.id.fragment_dynamic_name);
		dynamicText = (TextView) v.findViewById(R.id.fragment_dynamic_dynamic);
		followerText = (TextView) v.findViewById(R.id.fragment_dynamic_follower);
		followingText = (TextView) v.findViewById(R.id.fragment_dynamic_following);
		userCreditText = (TextView) v.findViewById(R.id.fragment_dynamic_usercredit);

		messageCount = (TextView) v.findViewById(R.id.fragment_dynamic_message_textcount);
		messageRedBg = (ImageView) v.findViewById(R.id.fragment_dynamic_message_redbg);

		dynamiclayout = (RelativeLayout) v.findViewById(R.id.fragment_layout_dynamic);
		dynamiclayout.setOnClickListener(this);
		followingLayout = (RelativeLayout) v.findViewById(R.id.fragment_layout_following);
		followingLayout.setOnClickListener(this);
		followerLayout = (RelativeLayout) v.findViewById(R.id.fragment_layout_follower);
		followerLayout.setOnClickListener(this);
		userCreditLayout = (RelativeLayout) v.findViewById(R.id.fragment_layout_usercredit);
		userCreditLayout.setOnClickListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 获取个人头部信息
	 */
	private void getUserSpaceInfo() {
		RequestParams mParams = new RequestParams();
		// Requires userInfo to be set; this reads the cached user's uid.
		mParams.put("uid", userInfo.getUid());
		httpGet(mParams, "http://edu.example:9101/EduSNS/getUserInfo", GET_USER_SPACE);
	}

	/**
	 * 获取个人动态
	 */
	private void getUserDynamic(int msg) {
		RequestParams mParams = new RequestParams();
		mParams.put("cyUid", userInfo.getCyuid());
		mParams.put("limit", LIST_LIMIT);
		mParams.put("page", page);
		// The caller's message code decides what handleMessage does with the result:
		// GET_DYNAMIC_SUCESS replaces the list, ON_UP_FRESH appends to it.
		httpGet(mParams, "http://edu.example:9101/EduSNS/getFeedList", msg);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering in onDestroy rather than onDestroyView keeps events flowing for the
		// fragment's whole life, even while its view is gone.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus delivers this on a background thread, so it only posts a message; the header
	 * request then starts from handleMessage on the main thread.
	 */
	public void onEventAsync(BaseEvents event) throws IOException {
		System.out.println("onEventAsync");
		switch (event.getType()) {
		case REFRESH_USERSPACE:
			handler.sendEmptyMessage(REFRESH_USERSPACE);
			break;
		}
	}

	public void onEventMainThread(DynamicEvents event) {
		System.out.println("onEventMainThread");
		switch (event.getType()) {
		case EventsConfig.DYNAMIC_SHARE:
			RequestParams params = (RequestParams) event.getObject();
			// 执行转发操作
			HttpShareFeed(params);
			break;

		// No break here, so after redrawing the list this falls into DYNAMIC_REFRESH and also
		// reloads page 1 and the header.
		case 3333:
			// 更新某条动态的评论和点赞信息，随后刷新
			userDynamicAdapter.notifyDataSetChanged();
		case EventsConfig.DYNAMIC_REFRESH:
			// 刷新个人动态的数据
			page = 1;
			getUserSpaceInfo();
			getUserDynamic(GET_DYNAMIC_SUCESS);
			break;
		}
	}

	private void HttpShareFeed(RequestParams params) {
		// 转发分享消息
		params.put("mid", userInfo.getUid());
		client.get("http://edu.example:9101/EduSNS/shareFeed", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String json = new String(responseBody);
				// Leading byte-order marks are stripped because JSONObject would reject text that
				// starts with them.
				while (json.startsWith("\uFEFF")) {
					json = json.substring(1);
				}

				try {
					JSONObject result = new JSONObject(json);
					int flag = result.getInt("status");
					// A status of 1 counts as success; any other value, or a missing or
					// non-numeric status, shows the failure toast.
					if (flag == 1) {
						// Resets to page 1 and reloads, replacing the list, like event 3334.
						page = 1;
						getUserDynamic(GET_DYNAMIC_SUCESS);
						ToastUtil.showHookToast(context, "转发成功");
					} else
						ToastUtil.showErrorToast(context, "转发失败");
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showErrorToast(context, "转发失败");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				ToastUtil.showErrorToast(context, "转发失败");
			}
		});
	}

	/**
	 * 网络请求方法
	 * 
	 * @param mParams
	 *            请求参数
	 * @param url
	 *            请求地址
	 * @param msg
	 *            返回处理消息
	 */
	private void httpGet(RequestParams mParams, String url, final int msg) {
		Log.d("httpGet", "url=" + url);
		client.get(context, url, mParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				Message message = new Message();
				message.what = msg;
				// The raw body is decoded with the platform default charset and passed on as text;
				// all parsing happens in handleMessage.
				message.obj = new String(responseBody);
				handler.sendMessage(message);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Only a pull-up rolls back its page increment, so the next pull-up asks for the
				// same page again.
				if (msg == ON_UP_FRESH) {
					page--;
				}
				handler.sendEmptyMessage(GET__FALSE);
			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {

		switch (msg.what) {
		case GET_DYNAMIC_SUCESS:
			DialogUtil.cancleLoadingDialog(context);
			// With null as the second argument, the parsed result becomes a new list. With a list,
			// entries are added to it, which the size check under ON_UP_FRESH depends on.
			userDynamicInfoArrayList = JsonUtil.getDynamicInfo(msg.obj.toString(), null);
			// If parsing returns null, the previous list and adapter stay on screen.
			if (userDynamicInfoArrayList != null) {
				userDynamicAdapter = new UserDynamicAdapter(context, userDynamicInfoArrayList);
				listViewDynamic.setAdapter(userDynamicAdapter);
			}
			listViewDynamic.onRefreshComplete();
			// Restores BOTH, since a tap on the feed-count layout narrows the mode to
			// PULL_FROM_START.
			listViewDynamic.setMode(PullToRefreshBase.Mode.BOTH);
			if (userDynamicAdapter != null) {
				userDynamicAdapter.notifyDataSetChanged();
			}
			break;

		case GET__FALSE:
			Toast.makeText(context, "获取失败", Toast.LENGTH_SHORT).show();
			DialogUtil.cancleLoadingDialog(context);
			listViewDynamic.onRefreshComplete();
			listViewDynamic.setMode(PullToRefreshBase.Mode.BOTH);
			break;

		case GET_USER_SPACE:
			userSpaceInfo = JsonUtil.getUserSpaceinfo((String) msg.obj);
			if (userSpaceInfo != null) {
				setUserSpaceInfo();
			}
			break;

		case ON_UP_FRESH:
			if (userDynamicInfoArrayList != null) {
				int oldSize = userDynamicInfoArrayList.size();
				JsonUtil.getDynamicInfo(msg.obj.toString(), userDynamicInfoArrayList);
				int newSize = userDynamicInfoArrayList.size();
				// No growth means the page held nothing new. For example, with 10 entries, page 2
				// adds none, the size stays 10, and page returns to 1.
				if (newSize <= oldSize) {
					page--;
				} else {
					userDynamicAdapter.notifyDataSetChanged();
				}
			}
			listViewDynamic.onRefreshComplete();
			listViewDynamic.setMode(PullToRefreshBase.Mode.BOTH);
			break;

		case REFRESH_USERSPACE:
			getUserSpaceInfo();
			break;
		}
		// Returning false lets the Handler also run its own handleMessage, which does nothing
		// because it is not overridden.
		return false;
	}

	/**
	 * 设置头部的个人信息消息
	 */
	private void setUserSpaceInfo() {
		nameText.setText(userInfo.getUname());
		ImageLoader.getInstance().displayImage(
				userSpaceInfo.getAvatar().getAvatar_middle(), headerImage,
				app.getOptionsForCircleAvatar());

		dynamicText.setText(userSpaceInfo.getFeed_count());
		followerText.setText(userSpaceInfo.getFollower_count());
		followingText.setText(userSpaceInfo.getFollowing_count());

		userCreditText.setText(userSpaceInfo.getUserCredit());

		// Any value other than the string "0", including null, shows the badge with that value as
		// its text.
		if ("0".equals(userSpaceInfo.getUnread_information_total())) {
			messageRedBg.setVisibility(View.GONE);
			messageCount.setVisibility(View.GONE);
		} else {
			messageRedBg.setVisibility(View.VISIBLE);
			messageCount.setVisibility(View.VISIBLE);
			messageCount.setText(userSpaceInfo.getUnread_information_total());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_layout_dynamic:
			// Narrows the mode to pull-from-start before showing the refresh state; handleMessage
			// sets it back to BOTH once a result or failure arrives.
			listViewDynamic.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			listViewDynamic.setRefreshing();
			break;

		case R.id.fragment_layout_following:
			Intent intent = new Intent(context, UserFollowActivity.class);
			Bundle bundle = new Bundle();
			// The cached user travels as a serializable extra so the follow screen knows whose
			// lists to show; "type" picks the following or follower list.
			bundle.putSerializable("userInfo", userInfo);
			intent.putExtras(bundle);
			intent.putExtra("type", "following");
			context.startActivity(intent);
			break;

		case R.id.fragment_layout_follower:
			intent = new Intent(context, UserFollowActivity.class);
			bundle = new Bundle();
			bundle.putSerializable("userInfo", userInfo);
			intent.putExtra("type", "follower");
			intent.putExtras(bundle);
			context.startActivity(intent);
			break;

		case R.id.fragment_dynamic_setting:
			intent = new Intent(context, SettingActivity.class);
			bundle = new Bundle();
			bundle.putSerializable("userInfo", userInfo);
			intent.putExtras(bundle);
			context.startActivity(intent);
			break;

		case R.id.fragment_add_dynamic:
			intent = new Intent(context, AddDynamicActivity.class);
			context.startActivity(intent);

			break;

		}
	}

}
