/*
 * Provides an online Q&A screen with two lists that share one ListView, switched by the mine flag.
 * Each load picks the list, adapter and URL that match the flag and disables the button of the tab
 * being shown. The request is sent with the user's ID, and the matching model list is refilled
 * from the "data" array. A load is triggered at startup, by either tab button, by the refresh
 * broadcast and by a result code of 1 from the new-question screen. Tapping a row opens the
 * question detail with the ID from whichever list is shown.
 */
package com.iflytek.gansuyun.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.adapter.QuestionsAdapter;
import com.iflytek.gansuyun.adapter.QuestionsMyAnswersAdapter;
import com.iflytek.gansuyun.common.BaseActivity;
import com.iflytek.gansuyun.common.GlobalInfoCache;
import com.iflytek.gansuyun.common.UrlConfig;
import com.iflytek.gansuyun.models.QuestionsModel;
import com.iflytek.gansuyun.models.QuestionsMyAnswerModel;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 在线答疑：全部问题和我的回答两个列表，点一项打开问题详情，"提问"发布新问题
 */
public class OnlineAnswerActivity extends BaseActivity {
	/**
	 * Shared by every load to format "ctime" values.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private List<QuestionsModel> questionsList = new ArrayList<QuestionsModel>();
	private List<QuestionsMyAnswerModel> myAnswerList = new ArrayList<QuestionsMyAnswerModel>();
	private QuestionsAdapter questionsAdapter;
	private QuestionsMyAnswersAdapter myAnswersAdapter;
	private ListView listView;
	/**
	 * False at start, so the all-questions tab loads first.
	 */
	private boolean mine;

	/**
	 * Reloads whichever tab is current when the refresh broadcast arrives. It stays registered
	 * from onCreate until onDestroy.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			load();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_answer);
		questionsAdapter = new QuestionsAdapter(this, questionsList);
		myAnswersAdapter = new QuestionsMyAnswersAdapter(this, myAnswerList);
		listView = (ListView) findViewById(R.id.oaa_lv_questions);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(OnlineAnswerActivity.this, QuestionsDetailActivity.class);
				// The position indexes the list that matches mine. This holds because load always
				// sets the adapter for the same flag.
				intent.putExtra("questionId", mine ? myAnswerList.get(position).getQuestionId()
						: questionsList.get(position).getId());
				startActivity(intent);
			}
		});
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.oaa_tv_back:
					finish();
					break;
				case R.id.oaa_tv_ask:
					startActivityForResult(new Intent(OnlineAnswerActivity.this, QuestionsNewActivity.class), 1);
					break;
				default:
					// Only the all and mine buttons reach this branch, because the loop below
					// registers just four IDs. The flag becomes true only for the mine button.
					mine = v.getId() == R.id.oaa_btn_mine;
					load();
				}
			}
		};
		for (int id : new int[] { R.id.oaa_tv_back, R.id.oaa_tv_ask, R.id.oaa_btn_all, R.id.oaa_btn_mine }) {
			findViewById(id).setOnClickListener(click);
		}
		registerReceiver(refreshReceiver, new IntentFilter("com.iflytek.jiangxiyun.refresh.questions"));
		load();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads on result code 1 whatever the request code is, so a newly posted question
		// appears.
		if (resultCode == 1) {
			load();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}

	private void load() {
		// The shown tab's button is disabled and the other is enabled. For example, mine=true
		// enables the all button and disables the mine button.
		findViewById(R.id.oaa_btn_all).setEnabled(mine);
		findViewById(R.id.oaa_btn_mine).setEnabled(!mine);
		listView.setAdapter(mine ? myAnswersAdapter : questionsAdapter);
		RequestParams params = new RequestParams();
		params.put("uid", GlobalInfoCache.getInstance().getUserInfo().getUid());
		// The flag is captured here, so a reply is parsed as the tab it was requested for even if
		// the user switches tabs before it arrives.
		final boolean forMine = mine;
		getApp().getClient().get(this, forMine ? UrlConfig.QUESTIONS_MY_QUESTIONS : UrlConfig.QUESTIONS_GET_LIST,
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] response) {
						try {
							JSONArray data = new JSONObject(new String(response)).getJSONArray("data");
							// Both lists are emptied, so the tab not being shown also loses its
							// rows. A JSONException partway through keeps the items parsed before
							// it. For example, a bad third item leaves two rows.
							questionsList.clear();
							myAnswerList.clear();
							for (int i = 0; i < data.length(); i++) {
								JSONObject item = data.getJSONObject(i);
								// "ctime" is in seconds and is multiplied by 1000 before
								// formatting.
								String date = sdf.format(new Date(item.getLong("ctime") * 1000));
								if (forMine) {
									QuestionsMyAnswerModel model = new QuestionsMyAnswerModel();
									model.setQuestionId(item.getString("qid"));
									model.setTitle(item.getString("title"));
									model.setContent(item.getString("content"));
									model.setDate(date);
									myAnswerList.add(model);
								} else {
									QuestionsModel model = new QuestionsModel();
									model.setId(item.getString("qid"));
									model.setTitle(item.getString("title"));
									model.setNumber(item.getInt("answer_count"));
									// Only a "solved" value of 1 marks the question solved. Any
									// other integer means unsolved.
									model.setState(item.getInt("solved") == 1);
									model.setTime(date);
									questionsList.add(model);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Both adapters are refreshed whether or not parsing succeeded, so the
						// cleared or partly filled list is always shown.
						questionsAdapter.notifyDataSetChanged();
						myAnswersAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
					}
				});
	}
}
