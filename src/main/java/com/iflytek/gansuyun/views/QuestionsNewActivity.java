/*
 * Lets the user write a question (title, tag ids, content) and publish it through the
 * application's shared HTTP client. The result comes back as a QuestionsEvents on the EventBus.
 * onCreate registers with the bus, reads the cached user and the client, and builds the views. A
 * publish tap checks the title, asks for confirmation, sends the request and shows a loading
 * dialog. The response handler posts a success or failure event, and onEventMainThread closes the
 * dialog and either finishes or shows an error. The bus registration is paired with the unregister
 * in onDestroy.
 */
package com.iflytek.gansuyun.views;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.callback.OnCancelRequest;
import com.iflytek.gansuyun.common.BaseActivity;
import com.iflytek.gansuyun.common.EduApplication;
import com.iflytek.gansuyun.common.GlobalInfoCache;
import com.iflytek.gansuyun.events.BaseEvents;
import com.iflytek.gansuyun.events.EventsConfig;
import com.iflytek.gansuyun.events.QuestionsEvents;
import com.iflytek.gansuyun.models.UserInfo;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问答区-发帖
 */
public class QuestionsNewActivity extends BaseActivity implements
		View.OnClickListener {

	private EduApplication app;
	private AsyncHttpClient client;
	private TextView tvBack, tvPublish;
	private EditText editTitle, editTag, editContent;
	private UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		this.app = (EduApplication) getApplicationContext();
		// Read once at creation; HttpPostQuestionPublish dereferences it, so a user must be cached
		// before publish is confirmed.
		userInfo = GlobalInfoCache.getInstance().getUserInfo();
		client = app.getClient();
		init();
	}

	private void init() {
		// Must run before the findViewById calls below, which look up views in this layout.
		setContentView(R.layout.questions_new);
		tvBack = (TextView) findViewById(R.id.questions_new_back);
		tvPublish = (TextView) findViewById(R.id.questions_new_publish);
		editTitle = (EditText) findViewById(R.id.questions_new_title);
		editTag = (EditText) findViewById(R.id.questions_new_tag);
		editContent = (EditText) findViewById(R.id.questions_new_content);

		tvBack.setOnClickListener(this);
		tvPublish.setOnClickListener(this);
		editTitle.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Spaces count toward the length: "abcd" disables publish, "abcde" enables it, and
				// so does five spaces, which is why onClick also rejects all-space titles.
				String inputStr = editTitle.getText().toString();
				if (inputStr.length() >= 5) {
					tvPublish.setEnabled(true);
				} else {
					tvPublish.setEnabled(false);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Receives every BaseEvents on a background thread and only reads its type.
	 */
	public void onEventAsync(BaseEvents event) throws IOException {
		event.getType();
	}

	/**
	 * Runs on the UI thread, so it may dismiss dialogs and finish; event types other than the two
	 * publish results are ignored.
	 */
	public void onEventMainThread(QuestionsEvents event) {
		switch (event.getType()) {
		case EventsConfig.QUESTIONS_PUBLISH_SUCESS:
			DialogUtil.cancleLoadingDialog(QuestionsNewActivity.this);
			// Result code 1 goes to the launching activity before the screen closes.
			setResult(1);
			finish();
			break;
		case EventsConfig.QUESTIONS_PUBLISH_FAILED:
			DialogUtil.cancleLoadingDialog(QuestionsNewActivity.this);
			// The screen stays open with its input intact, so the user can publish again.
			ToastUtil.showErrorToast(QuestionsNewActivity.this, "问题发布失败");
			break;

		}
	}

	private void sendRefreshBroadCast() {// 发送刷新广播
		Intent i = new Intent("com.iflytek.jiangxiyun.refresh.questions");
		sendBroadcast(i);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.questions_new_back:
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			finish();
			break;
		case R.id.questions_new_publish:
			// Only ASCII spaces are stripped: "  " becomes "" and is rejected, while " a b "
			// passes. The unstripped title is what gets sent.
			String inputStr = editTitle.getText().toString().replace(" ", "");
			if (inputStr.equals("")) {
				ToastUtil.showNoticeToast(this, "问题不能全为空格");
				return;
			}
			DialogUtil.showChooseDialog(this, "确认发布？", "取消", "确认",
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							DialogUtil.cancleChooseDialog(QuestionsNewActivity.this);
						}
					}, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The response callbacks run later, so the loading dialog is already
							// showing when the result event arrives to close it.
							HttpPostQuestionPublish();
							DialogUtil.cancleChooseDialog(QuestionsNewActivity.this);
							DialogUtil.showLoadingDialog(
									QuestionsNewActivity.this,
									new OnCancelRequest() {

										@Override
										public void cancelRequest() {
											// Cancels every pending request on the shared client,
											// not only this publish request.
											client.cancelAllRequests(true);
										}
									});
						}
					});
			break;

		}
	}

	/**
	 * 发布问题接口
	 */
	public void HttpPostQuestionPublish() {
		// These become query parameters of a GET; tag_ids is the tag field's raw text.
		RequestParams params = new RequestParams();
		params.put("uid", userInfo.getUid());
		params.put("title", editTitle.getText().toString());
		params.put("content", editContent.getText().toString());
		params.put("tag_ids", editTag.getText().toString());

		client.get("http://resources.example:9101/onlineAnswer/publishQuestion",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {

						try {
							String string = new String(response);
							if (string.startsWith("\uFEFF")) {
								string = string.substring(1);
							}
							Log.e("QUESTIONS_PUBLISH", string + "");
							JSONObject json = new JSONObject(string);
							// getString also turns a numeric status into text, so both 200 and
							// "200" count as success; a missing status throws and is treated as
							// failure below.
							if (json.getString("status").equals("200")) {
								EventBus.getDefault().post(
										new QuestionsEvents(EventsConfig.QUESTIONS_PUBLISH_SUCESS));
							} else {
								EventBus.getDefault().post(
										new QuestionsEvents(EventsConfig.QUESTIONS_PUBLISH_FAILED));
							}

						} catch (JSONException e) {
							// A body that does not parse is reported as a failure, so the loading
							// dialog is still dismissed.
							e.printStackTrace();
							EventBus.getDefault().post(
									new QuestionsEvents(EventsConfig.QUESTIONS_PUBLISH_FAILED));
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable error) {
						// Network and HTTP errors produce the same event as a server-reported
						// failure.
						EventBus.getDefault().post(
								new QuestionsEvents(EventsConfig.QUESTIONS_PUBLISH_FAILED));

					}

				});

	}

}
