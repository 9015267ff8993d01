/*
 * Shows the signed-in user's profile page: name, avatar, follower, following and credit counts,
 * and an unread-message badge, plus rows that open related screens. On view creation it reads the
 * cached user, shows a cancellable loading dialog and requests the user's space data. Network
 * callbacks and background events never touch views directly; they post Handler messages whose
 * codes are shared with EventBus event types, and handleMessage on the main thread parses the
 * response and fills the views. userInfo must be set before any request method runs, since each
 * one reads its ids.
 */
package com.iflytek.gansuyun.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.adapter.UserDynamicAdapter;
import com.iflytek.gansuyun.callback.OnCancelRequest;
import com.iflytek.gansuyun.common.EduApplication;
import com.iflytek.gansuyun.common.GlobalInfoCache;
import com.iflytek.gansuyun.events.BaseEvents;
import com.iflytek.gansuyun.events.DynamicEvents;
import com.iflytek.gansuyun.events.EventsConfig;
import com.iflytek.gansuyun.models.UserDynamicInfo;
import com.iflytek.gansuyun.models.UserInfo;
import com.iflytek.gansuyun.models.UserSpaceInfo;
import com.iflytek.gansuyun.views.MyDynamicActivity;
import com.iflytek.gansuyun.views.SettingActivity;
import com.iflytek.gansuyun.views.UserFollowActivity;
import com.iflytek.gansuyun.views.setting.AboutActivity;
import com.iflytek.gansuyun.views.setting.InfoActivity;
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

/**
 * @ClassName: MeFragment
 * @Description: 我的模块
 *
 */
public class MeFragment extends Fragment implements Handler.Callback, View.OnClickListener {

	/**
	 * Application object that supplies the shared HTTP client and the circular-avatar image
	 * options.
	 */
	private EduApplication app;
	private static String TAG = "DynamicFragment";
	private Context context;
	private View fragmentview;
	/**
	 * Shared client from the application; the loading dialog's cancel cancels every request on it,
	 * not only this fragment's.
	 */
	private AsyncHttpClient client;
	private RelativeLayout followingLayout;		// 关注
	private RelativeLayout followerLayout;		// 粉丝
	private RelativeLayout userCreditLayout;	// 积分
	private RelativeLayout myDynamiclayout;		// 我的动态
	private RelativeLayout myFanslayout;		// 粉丝
	private RelativeLayout myInfolayout;		// 我的资料
	private RelativeLayout settingsLayout;		// 系统设置
	private RelativeLayout aboutLayout;		// 关于
	private RelativeLayout loginoutLayout;
	/**
	 * Parsed response of the user-info request; stays null until the first successful
	 * GET_USER_SPACE message.
	 */
	private UserSpaceInfo userSpaceInfo;
	/**
	 * Cached signed-in user, read once per view creation; the request methods and every click
	 * target depend on it.
	 */
	private UserInfo userInfo;
	private ImageView headerImage;
	private TextView nameText;
	private TextView followerText;
	private TextView followingText;
	private TextView userCreditText;
	/** 消息计数 */
	private TextView messageCount;
	private ImageView messageRedBg;
	/**
	 * Message codes read by handleMessage; GET__FALSE is sent for every failed request, whichever
	 * request failed.
	 */
	public static final int GET_DYNAMIC_SUCESS = 1;
	public static final int GET__FALSE = 2;
	public static final int COMMENT_LIST_DISPLAY = 5;
	private static final int GET_USER_SPACE = 3;
	private static final int ON_UP_FRESH = 4;
	/**
	 * Used both as an EventBus event type and as a Handler message code, so an async event can
	 * trigger a reload on the main thread.
	 */
	public static final int REFRESH_USERSPACE = 2721;
	private Handler handler;
	/**
	 * Page size sent as "limit" with the feed request.
	 */
	private static final int LIST_LIMIT = 10;
	/*动态*/
	private ArrayList<UserDynamicInfo> userDynamicInfoArrayList = null;
	private UserDynamicAdapter userDynamicAdapter = null;
	/**
	 * Feed page number; the refresh events reset it to 1.
	 */
	private int page=1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		fragmentview = inflater.inflate(R.layout.me_fragment, container, false);
		// The Handler is built before any request starts, so response callbacks always have a
		// target; it routes messages to handleMessage on this thread.
		handler = new Handler(this);
		context = inflater.getContext();
		app = (EduApplication) context.getApplicationContext();
		client = app.getClient();
		// Read before init, because init fills the name label from it.
		userInfo = GlobalInfoCache.getInstance().getUserInfo();
		// Guarded because onCreateView can run again on the same instance when its view is
		// rebuilt, while onDestroy unregisters only once.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		init(fragmentview, inflater);
		// 获取用户信息
		if (userInfo != null) {
			// The dialog stays open until handleMessage gets either GET_USER_SPACE or GET__FALSE;
			// cancelling it aborts all pending client requests.
			DialogUtil.showLoadingDialog(context, new OnCancelRequest() {
				
				@Override
				public void cancelRequest() {
					client.cancelAllRequests(true);
					
				}
			});
			getUserSpaceInfo();
		}
		return fragmentview;
	}
	
	/**
	 * Copies the cached user's middle-size avatar into the space data and redraws it; it does
	 * nothing before the view exists and expects a space response to have been parsed already,
	 * since it writes into userSpaceInfo.
	 */
	public void refreshAvatar(){
		if(headerImage != null){
			userSpaceInfo.getAvatar().setAvatar_middle(userInfo.getAvatar_middle());
			ImageLoader.getInstance().displayImage(userSpaceInfo.getAvatar()
					.getAvatar_middle(), headerImage, app.getOptionsForCircleAvatar());
		}
	}

	/**
	 * Binds every label and clickable row and hides the unread badge until a space response says
	 * there are unread items.
	 */
	public void init(View v, LayoutInflater inflater) {
		headerImage = (ImageView) v.findViewById(R.id.dynamic_head_image);
		nameText = (TextView) v.findViewById(R.id.fragment_dynamic_name);
		followerText = (TextView) v.findViewById(R.id.fragment_dynamic_follower);
		followingText = (TextView) v.findViewById(R.id.fragment_dynamic_following);
		userCreditText = (TextView) v.findViewById(R.id.fragment_dynamic_usercredit);
		messageCount = (TextView) v.findViewById(R.id.fragment_dynamic_message_textcount);
		messageRedBg = (ImageView) v.findViewById(R.id.fragment_dynamic_message_redbg);
		followingLayout = (RelativeLayout) v
				.findViewById(R.id.fragment_layout_following);
		followingLayout.setOnClickListener(this);
		followerLayout = (RelativeLayout) v
				.findViewById(R.id.fragment_layout_follower);
		followerLayout.setOnClickListener(this);
		userCreditLayout = (RelativeLayout) v
				.findViewById(R.id.fragment_layout_usercredit);
		userCreditLayout.setOnClickListener(this);
		myDynamiclayout = (RelativeLayout) v.findViewById(R.id.my_dynamic);// 我的动态
		myDynamiclayout.setOnClickListener(this);
		myFanslayout = (RelativeLayout) v.findViewById(R.id.my_fans);
		myFanslayout.setOnClickListener(this);
		myInfolayout = (RelativeLayout) v.findViewById(R.id.my_info);//我的信息
		myInfolayout.setOnClickListener(this);
		settingsLayout = (RelativeLayout) v.findViewById(R.id.settings);//设置
		settingsLayout.setOnClickListener(this);
		aboutLayout = (RelativeLayout) v.findViewById(R.id.about);//关于
		aboutLayout.setOnClickListener(this);

		messageRedBg.setVisibility(View.GONE);
		messageCount.setVisibility(View.GONE);
		// The name is shown only when the cached user is present.
		if (userInfo != null) {
			nameText.setText(userInfo.getUname());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Fetches the profile and counts for the current uid; the body comes back to handleMessage as
	 * a GET_USER_SPACE message.
	 */
	private void getUserSpaceInfo() {
		RequestParams params = new RequestParams();
		params.put("uid", userInfo.getUid());
		httpGet(params, "http://edu.example:9101/EduSNS/getUserInfo", GET_USER_SPACE);
	}

	/**获取自己的动态*/
	private void getUserDynamic(int i){
		RequestParams params = new RequestParams();
		params.put("cyUid", userInfo.getCyuid());
		params.put("limit", LIST_LIMIT);
		params.put("page", page);
		httpGet(params, "http://edu.example:9101/EduSNS/getFeedList", i);// 请求获取所有微博
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops event delivery after the fragment is destroyed, pairing the registration made in
		// onCreateView.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus calls this off the main thread, so it only forwards REFRESH_USERSPACE to the
	 * Handler, where the reload runs on the main thread.
	 */
	public void onEventAsync(BaseEvents msg) throws IOException {
		System.out.println("onEventAsync");
		switch (msg.getType()) {
		case REFRESH_USERSPACE:
			handler.sendEmptyMessage(REFRESH_USERSPACE);
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on the main thread; both handled types end by reloading the space data with the feed
	 * page reset to 1, without showing the loading dialog.
	 */
	public void onEventMainThread(DynamicEvents msg) {
		System.out.println("onEventMainThread");
		switch (msg.getType()) {
		case 3333:
			if (userDynamicAdapter != null) {
				userDynamicAdapter.notifyDataSetChanged();
			}
			// falls through to reload the user space
		case EventsConfig.DYNAMIC_REFRESH:
			page = 1;
			getUserSpaceInfo();
			break;
		default:
			break;
		}
	}

	/**转发*/
	private void HttpShareFeed(RequestParams params) {
		params.put("mid", userInfo.getUid());
		client.get("http://edu.example:9101/EduSNS/shareFeed", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String result = new String(responseBody);
						// Strips any leading byte-order marks, which would otherwise make the JSON
						// parser reject the body.
						while (result.startsWith("\uFEFF")) {
							result = result.substring(1);
						}
						try {
							JSONObject json = new JSONObject(result);
							int status = json.getInt("status");
							if (status == 1) {
								ToastUtil.showHookToast(context, "转发成功");
							} else {
								ToastUtil.showErrorToast(context, "转发失败");
							}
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
	 * Common GET helper: success posts the body as a String with code msg, and failure posts
	 * GET__FALSE whatever msg was, so a failure cannot be traced to its request.
	 */
	private void httpGet(RequestParams params, String url, final int msg) {
		// Passing the context ties the request to it in the client.
		client.get(context, url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Message message = new Message();
				message.what = msg;
				message.obj = new String(responseBody);
				handler.sendMessage(message);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,Throwable error) {
				handler.sendEmptyMessage(GET__FALSE);
			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case GET__FALSE:
			Toast.makeText(context, "获取失败", Toast.LENGTH_SHORT).show();
			DialogUtil.cancleLoadingDialog(context);
			break;
		case GET_USER_SPACE:
			DialogUtil.cancleLoadingDialog(context);
			// A null parse result leaves the previous values on screen; the dialog is closed
			// either way.
			userSpaceInfo = JsonUtil.getUserSpaceinfo((String) msg.obj);
			if (userSpaceInfo != null) {
				setUserSpaceInfo();
			}
			break;
		case REFRESH_USERSPACE:
			getUserSpaceInfo();
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Fills the header from the cached user's name and the space data's avatar and counts.
	 */
	private void setUserSpaceInfo() {
		nameText.setText(userInfo.getUname());
		ImageLoader.getInstance().displayImage(
				userSpaceInfo.getAvatar().getAvatar_middle(), headerImage, app.getOptionsForCircleAvatar());
		followerText.setText(userSpaceInfo.getFollower_count());
		followingText.setText(userSpaceInfo.getFollowing_count());
		userCreditText.setText(userSpaceInfo.getUserCredit());
		// The badge is hidden only for the exact string "0"; any other value, for example "3",
		// shows the red dot with that text.
		if ("0".equals(userSpaceInfo.getUnread_information_total())) {
			messageRedBg.setVisibility(View.GONE);
			messageCount.setVisibility(View.GONE);
		} else {
			messageRedBg.setVisibility(View.VISIBLE);
			messageCount.setVisibility(View.VISIBLE);
			messageCount.setText(userSpaceInfo
					.getUnread_information_total());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_layout_following:
			Intent intent = new Intent(context, UserFollowActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("userInfo", userInfo);
			intent.putExtras(bundle);
			intent.putExtra("type", "following");
			context.startActivity(intent);
			break;
		case R.id.fragment_layout_follower:
			Intent intent1 = new Intent(context, UserFollowActivity.class);
			Bundle bundle1 = new Bundle();
			bundle1.putSerializable("userInfo", userInfo);
			intent1.putExtra("type", "follower");
			intent1.putExtras(bundle1);
			context.startActivity(intent1);
			break;
		case R.id.my_dynamic://我的动态
			Intent intentMyDynamic = new Intent(context, MyDynamicActivity.class);
			Bundle bundle0 = new Bundle();
			bundle0.putSerializable("userInfo", userInfo);
			intentMyDynamic.putExtras(bundle0);
			intentMyDynamic.putExtra("type", "me");
			context.startActivity(intentMyDynamic);
			break;
		case R.id.my_fans:
			Intent intent2 = new Intent(context, UserFollowActivity.class);
			Bundle bundle2 = new Bundle();
			bundle2.putSerializable("userInfo", userInfo);
			intent2.putExtras(bundle2);
			intent2.putExtra("type", "follower");
			context.startActivity(intent2);
			break;
		case R.id.my_info://我的信息
			// This case and the about case start through the fragment with getActivity() instead
			// of through the stored context.
			Intent intentInfo=new Intent(getActivity(), InfoActivity.class);
			Bundle bundle3 = new Bundle();
			bundle3.putSerializable("userInfo", userInfo);
			intentInfo.putExtras(bundle3);
			startActivity(intentInfo);
			break;
		case R.id.settings://系统设置
			Intent intent3 = new Intent(context, SettingActivity.class);
			Bundle bundle4 = new Bundle();
			bundle4.putSerializable("userInfo", userInfo);
			intent3.putExtras(bundle4);
			context.startActivity(intent3);
			break;
		case R.id.about://关于
			Intent intent4 = new Intent(getActivity(), AboutActivity.class);
			startActivity(intent4);
			break;

		default:
			break;
		}
	}
}
