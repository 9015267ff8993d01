/*
 * Edits one text field of the profile, chosen by the "from" extra: the studio name, the position
 * or the title. Saving sends that field to the server. The network callback does not touch the UI;
 * it posts a success or failure BaseEvents on EventBus, and onEventMainThread handles it. On
 * success the cached UserInfo is updated and the screen closes; on failure a message is shown.
 * Registration in onCreate must stay paired with the unregister in onDestroy so that no destroyed
 * instance keeps receiving events.
 */
package com.iflytek.gansuyun.views.setting;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.callback.OnCancelRequest;
import com.iflytek.gansuyun.common.BaseActivity;
import com.iflytek.gansuyun.common.EduApplication;
import com.iflytek.gansuyun.common.GlobalInfoCache;
import com.iflytek.gansuyun.events.BaseEvents;
import com.iflytek.gansuyun.events.EventsConfig;
import com.iflytek.gansuyun.models.UserInfo;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基本信息，包括工作室名称、职位、职称
 */
public class StdioActivity extends BaseActivity{
	
	private UserInfo userInfo;
	private AsyncHttpClient client;
	private EduApplication app;
	
	private EditText editText;
	private Button btnSave;
	private TextView title;
	private TextView tvNote;
	/**
	 * 1 means space_name, 2 user_position and 3 user_title; the default is 1 when the extra is
	 * absent. Any other value sets no title and sends no request.
	 */
	private int from;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.stdio_layout);
		
		// Registration lets onEventMainThread receive the events that ModifyInfo's callback posts.
		EventBus.getDefault().register(this);
		
		app=(EduApplication) getApplicationContext();
		userInfo=GlobalInfoCache.getInstance().getUserInfo();
		client=app.getClient();
		
		from=this.getIntent().getIntExtra("from", 1);
		editText=(EditText) findViewById(R.id.edit_stdio);
		btnSave=(Button) findViewById(R.id.save);
		title=(TextView) findViewById(R.id.layout_title);
		tvNote=(TextView) findViewById(R.id.note);
		
		String string=this.getIntent().getStringExtra("string");
		editText.setText(string);
		// Places the cursor after the prefilled text so typing appends to it.
		editText.setSelection(string.length());
		switch (from) {
		case 1:
			title.setText("工作室名称");
			tvNote.setVisibility(View.VISIBLE);
			break;

		case 2:
			title.setText("职位");
			tvNote.setVisibility(View.GONE);
			break;
		case 3:
			title.setText("职称");
			tvNote.setVisibility(View.GONE);
			break;
		}
		
		
		//返回按钮
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StdioActivity.this.finish();
			}
		});
		
		//保存按钮
		btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only an empty field is rejected; the text is not trimmed, so whitespace alone
				// passes.
				if (editText.getText().toString().length()>0) {
					DialogUtil.showLoadingDialog(StdioActivity.this, new OnCancelRequest(){
						@Override
						public void cancelRequest() {
							client.cancelAllRequests(true);
						}
					});
					// Maps from to the server parameter name; the same mapping is repeated in
					// onEventMainThread for the local update.
					switch (from) {
					
					case 1:
						ModifyInfo("space_name");
						break;

					case 2:
						ModifyInfo("user_position");
						break;

					case 3:
						ModifyInfo("user_title");
						break;

					}
					
				}
				else
				{
					ToastUtil.showNoticeToast(StdioActivity.this, "请输入内容");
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
	 * EventBus delivers these on the main thread. On success the edit text is read again at that
	 * moment, not taken from the request, and written into the cached UserInfo.
	 */
	public void onEventMainThread(BaseEvents events)
	{
		switch (events.getType()) {
		// modify succeeded
		case EventsConfig.SETTING_MODIFY_STDIO_SUCCESS:
			switch (from) {
			
			case 1:
				userInfo.setSpace_name(editText.getText().toString());
				break;

			case 2:
				userInfo.setUser_position(editText.getText().toString());
				break;

			case 3:
				userInfo.setUser_title(editText.getText().toString());
				break;

			}
			DialogUtil.cancleLoadingDialog(this);
			StdioActivity.this.finish();
			break;
		// modify failed
		case EventsConfig.SETTING_MODIFY_STDIO_FAILURE:
			DialogUtil.cancleLoadingDialog(this);
			// This is the server's "msg", the fallback text, or whatever data the HTTP failure
			// event carries.
			String failMsg=(String) events.getData();
			ToastUtil.showNoticeToast(StdioActivity.this, failMsg);
			break;
		}
	}
	
	
	private void ModifyInfo(String what)
	{
		String url="http://server.example:9101/EduSNS/doSaveProfile";
		RequestParams params=new RequestParams();
		
		params.put("uid", userInfo.getUid());
		// The field key changes with from, while uid always goes along with the current edit text.
		params.put(what, editText.getText().toString());
		
		client.get(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result=new String(responseBody);
				if (result.startsWith("\ufeff")) {
					result=result.substring(1);
				}
				Log.e("MODIFY_INFO", result);
				try {
					JSONObject json=new JSONObject(result);
					// optString and optBoolean do not throw, so a missing status reads as false
					// and counts as a failure. An empty or missing msg is replaced with the
					// default text below.
					String msg=json.optString("msg", "");
					boolean status=json.optBoolean("status");
					if (status) {
						EventBus.getDefault().post(new BaseEvents(EventsConfig.SETTING_MODIFY_STDIO_SUCCESS));
						
					}
					else
					{
						if ("".equals(msg)) {
							msg="保存失败!";
						}
						EventBus.getDefault().post(new BaseEvents(EventsConfig.SETTING_MODIFY_STDIO_FAILURE,msg));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					EventBus.getDefault().post(new BaseEvents(EventsConfig.SETTING_MODIFY_STDIO_FAILURE,"保存失败!"));
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// The failure event posted here carries no message data.
				EventBus.getDefault().post(new BaseEvents(EventsConfig.SETTING_MODIFY_STDIO_FAILURE));
			}
		});
	}
}
