/*
 * Loads one page of feed entries for a user into a list, with an empty view when there are none or
 * the request fails. The user comes from the intent: a serialized UserInfo supplies its cyuid,
 * otherwise the account string is sent as login and the title is changed.
 */
package com.iflytek.gansuyun.views;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.adapter.UserDynamicAdapter;
import com.iflytek.gansuyun.common.BaseActivity;
import com.iflytek.gansuyun.models.UserDynamicInfo;
import com.iflytek.gansuyun.models.UserInfo;
import com.iflytek.utilities.JsonUtil;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 某个用户的动态：我的动态（extra userInfo、type="me"），或IM中联系人的动态（extra key_user_account）
 */
public class MyDynamicActivity extends BaseActivity {
	/**
	 * Same object the adapter holds, so whatever the parser puts here shows after
	 * notifyDataSetChanged.
	 */
	private ArrayList<UserDynamicInfo> list = new ArrayList<UserDynamicInfo>();
	private UserDynamicAdapter adapter;
	private View emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_dynamic_layout);
		emptyView = findViewById(R.id.my_dynamic_empty);
		adapter = new UserDynamicAdapter(this, list);
		((ListView) findViewById(R.id.my_dynamic_list)).setAdapter(adapter);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		RequestParams params = new RequestParams();
		UserInfo userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
		if (userInfo != null) {
			params.put("cyUid", userInfo.getCyuid());
		} else {
			params.put("login", getIntent().getStringExtra("key_user_account"));
			((TextView) findViewById(R.id.layout_title)).setText("TA的动态");
		}
		// Only the first page of 10 entries is requested; this screen has no paging.
		params.put("limit", 10);
		params.put("page", 1);
		getApp().getClient().get(this, "http://edu.example:9101/EduSNS/getFeedList", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The body is parsed straight into list; the empty view then shows only if the
				// list is still empty.
				JsonUtil.getDynamicInfo(new String(responseBody), list);
				adapter.notifyDataSetChanged();
				emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// On failure the empty view and an error toast are shown and the list is left as
				// it was.
				emptyView.setVisibility(View.VISIBLE);
				ToastUtil.showErrorToast(MyDynamicActivity.this, "获取失败");
			}
		});
	}
}
