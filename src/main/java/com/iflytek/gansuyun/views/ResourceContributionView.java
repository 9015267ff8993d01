/*
 * Shows per-city resource contribution counts in a list. onCreate sends a parameterless POST, and
 * the response handler wraps the raw body in a RegulationEvents carrying the success code or the
 * failure code. The UI-thread handler parses the success body as a JSON array of city and num
 * pairs. It then appends these to the list that backs the adapter and refreshes it. The failure
 * code has no case there, so the list simply stays empty.
 */
package com.iflytek.gansuyun.views;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.adapter.ResourceStatAdapter;
import com.iflytek.gansuyun.common.BaseActivity;
import com.iflytek.gansuyun.common.EduApplication;
import com.iflytek.gansuyun.events.EventsConfig;
import com.iflytek.gansuyun.events.RegulationEvents;
import com.iflytek.gansuyun.models.RegulationModel;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**   
 *    
 * 项目名称：GanSuYun      
 * 类名称：ResourceContributionView     
 *    
 */
public class ResourceContributionView extends BaseActivity implements
		View.OnClickListener {
	// 标题栏返回按钮
	private TextView rcv_tv_back;

	// 资源贡献listview
	private ListView rcv_lv_contributionList;

	private EduApplication app;
	private AsyncHttpClient client;
	/**
	 * This same instance is handed to the adapter, so it must be changed in place; reassigning it
	 * would leave the adapter showing the old list.
	 */
	private List<RegulationModel> resourceContributionList = new ArrayList<RegulationModel>();
	private ResourceStatAdapter resourceStatAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		app = (EduApplication) getApplicationContext();
		client = app.getClient();
		setContentView(R.layout.resource_contribution_view);
		// Runs before the request so the adapter exists when the success event is handled.
		initView();

		RequestParams params = new RequestParams();
		// Sent with no parameters; the success and failure codes are carried back on the event.
		httpPost(params,
				"http://resources.example:9101/Admin.RRTTrack/index.php?m=Home&c=ResourceRadar&a=getUGCCityData",
				EventsConfig.GET_RESOURCE_CONTRIBUTION_SUCCESS,
				EventsConfig.GET_RESOURCE_CONTRIBUTION_FAILURE);
	}

	private void initView() {
		rcv_tv_back = (TextView) findViewById(R.id.rcv_tv_back);
		rcv_tv_back.setOnClickListener(this);
		rcv_lv_contributionList = (ListView) findViewById(R.id.rcv_lv_contributionList);
		resourceStatAdapter = new ResourceStatAdapter(this,
				resourceContributionList);
		rcv_lv_contributionList.setAdapter(resourceStatAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rcv_tv_back:
			finish();
			break;
		}

	}

	/** 处理网络请求 */
	private void httpPost(RequestParams params, String Url,
			final int successMsg, final int failedMsg) {
		client.post(this, Url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				// The body is decoded with the platform default charset and passed on unparsed;
				// parsing happens on the UI thread.
				String string = new String(response);
				EventBus.getDefault().post(
						new RegulationEvents(successMsg, string));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable error) {
				// The failure event carries a null object.
				EventBus.getDefault().post(new RegulationEvents(failedMsg, null));
			}
		});
	}

	/** 手机返回键退出 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {

		// The back key finishes the activity, and the key event is still passed on to the
		// superclass.
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Every RegulationEvents also reaches this background-thread handler, which only reads the
	 * type.
	 */
	public void onEventAsync(RegulationEvents event) {
		event.getType();
	}

	public void onEventMainThread(RegulationEvents event) {
		// Any RegulationEvents posted while registered comes here, so cases are filtered by type
		// code.
		switch (event.getType()) {
		// 资源贡献
		case EventsConfig.GET_RESOURCE_CONTRIBUTION_SUCCESS:
			String string = (String) event.getObject();
			// Appends rather than replaces; only one request is sent per onCreate.
			resourceContributionList.addAll(getModels(string));
			resourceStatAdapter.notifyDataSetChanged();
			break;

		}
	}

	/**
	 * json转对象
	 * 
	 * @param json
	 */
	private List<RegulationModel> getModels(String json) {
		List<RegulationModel> models = new ArrayList<RegulationModel>();
		try {

			// Expects a top-level array such as [{"city":"A","num":"12"}]; num is kept as a
			// string.
			JSONArray jsonArray = new JSONArray(json);
			for (int i = 0; i < jsonArray.length(); i++) {
				RegulationModel regulationModel = new RegulationModel();
				JSONObject object = jsonArray.getJSONObject(i);
				regulationModel.setCityName(object.getString("city"));
				regulationModel.setNum(object.getString("num"));
				models.add(regulationModel);
			}
		} catch (JSONException e) {
			// Parsing stops at the first bad element but keeps earlier ones, e.g. if the third
			// object lacks "num" the first two are returned; a non-array body yields an empty
			// list.
			e.printStackTrace();
		}
		return models;
	}
}
