/*
 * Lists shared network drives for the cached user and opens NetPanView for the one tapped.
 * onCreate registers with EventBus, shows a cancellable loading dialog and asks NetPanFilesMgr for
 * the list by the user's Cyuid. The result comes back as a ResourceEvents on the main thread and
 * is copied into mResList in place before the adapter is notified. The subscription is removed in
 * onDestroy.
 */
package com.iflytek.gansuyun.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.adapter.ShareNetPanListAdapter;
import com.iflytek.gansuyun.callback.OnCancelRequest;
import com.iflytek.gansuyun.common.BaseActivity;
import com.iflytek.gansuyun.common.EduApplication;
import com.iflytek.gansuyun.common.GlobalInfoCache;
import com.iflytek.gansuyun.events.EventsConfig;
import com.iflytek.gansuyun.events.ResourceEvents;
import com.iflytek.gansuyun.mgr.NetPanFilesMgr;
import com.iflytek.gansuyun.models.ShareNetPanMode;
import com.iflytek.gansuyun.models.UserInfo;
import com.iflytek.utilities.DialogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ShareNetPanListView extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "ShareNetPanListView";

	private TextView mtxtBack;
	private ListView mLvNetPanList;

	private ShareNetPanListAdapter mAdapter;

	private List<ShareNetPanMode> mResList = null;

	private String mUid;

	private TextView mtxtNoResWarming;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registration happens before initDate sends the request, so the result event cannot
		// arrive before this activity is listening.
		EventBus.getDefault().register(this);
		setContentView(R.layout.share_net_pan_list_view);

		// Cancelling the loading dialog cancels the pending request in NetPanFilesMgr.
		DialogUtil.showLoadingDialog(ShareNetPanListView.this, "正在加载资源,请稍候",
				new OnCancelRequest() {

					@Override
					public void cancelRequest() {
						NetPanFilesMgr.getInstance().cancelRequest();
					}
				});

		initView();
		initDate();

		setWidgetListener();
	}

	private void initDate() {

		// Later results change this same list in place and then notify the adapter built on it.
		mResList = new ArrayList<ShareNetPanMode>();
		mAdapter = new ShareNetPanListAdapter(this, mResList);
		mLvNetPanList.setAdapter(mAdapter);

		EduApplication app = (EduApplication) getApplicationContext();

		// 获取缓存中的用户信息
		UserInfo userInfo = GlobalInfoCache.getInstance().getUserInfo();
		mUid = userInfo.getCyuid();

		NetPanFilesMgr.getInstance().httpGetShareNetDiskList(mUid,
				TAG);
	}

	@Override
	public void onBackPressed() {
		doBack();
	}

	private void doBack() {
		this.finish();
	}

	private void initView() {
		mtxtBack = (TextView) findViewById(R.id.txt_back);
		mLvNetPanList = (ListView) findViewById(R.id.lv_net_pan_list);
		mtxtNoResWarming = (TextView) findViewById(R.id.txt_no_res_warming);
	}
	

	private void setWidgetListener() {

		mtxtBack.setOnClickListener(this);
		mLvNetPanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row 0 opens NetPanView with IsShareNetPan false and no drive details; any other
				// row n uses mResList entry n-1, so row 3 passes the Pid, CrtId and PanName of
				// entry 2.
				if (position == 0) {
					Intent intent = new Intent(ShareNetPanListView.this,
							NetPanView.class);
					intent.putExtra("IsShareNetPan", false);
					ShareNetPanListView.this.startActivity(intent);
				} else {
					Intent intent = new Intent(ShareNetPanListView.this,
							NetPanView.class);
					intent.putExtra("IsShareNetPan", true);

					String pid = mResList.get(position - 1).getPid();
					String CrtId = mResList.get(position - 1).getCrtId();
					String PanName = mResList.get(position - 1).getPanName();
					intent.putExtra("Pid", pid);
					intent.putExtra("CrtId", CrtId);
					intent.putExtra("PanName", PanName);

					ShareNetPanListView.this.startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_back:
			doBack();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the register in onCreate, so the bus stops delivering events to a destroyed
		// activity.
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(ResourceEvents event) {
		switch (event.getType()) {
		// 共享网盘列表获取成功
		case EventsConfig.GET_SHARE_NET_PAN_SUCCESS:

			DialogUtil.cancleLoadingDialog(this);

			// The event object is cast unchecked to the list type, and its items replace the
			// current ones.
			List<ShareNetPanMode> listShareNetPanMode = (List<ShareNetPanMode>) event
					.getObject();
			mResList.clear();
			mResList.addAll(listShareNetPanMode);
			mAdapter.notifyDataSetChanged();
			break;
		// 共享网盘列表获取失败
		case EventsConfig.GET_SHARE_NET_PAN_FAILURE:

			DialogUtil.cancleLoadingDialog(this);

			// On failure the list is emptied, so drives from an earlier load no longer show.
			mResList.clear();
			mAdapter.notifyDataSetChanged();
			break;
		}
	}
}
