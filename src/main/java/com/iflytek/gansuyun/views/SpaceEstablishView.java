/*
 * Fetches per-city space-opening and activity rates from a server and shows them in a list.
 * onCreate registers with EventBus, binds the adapter to spaceEstablishModels in initView, and
 * then calls httpGet. The HTTP callbacks post a RegulationEvents carrying the success or failure
 * code. onEventMainThread parses the success body with getModels, appends the rows to the shared
 * list and refreshes the adapter. Registration comes before the request so the result event has a
 * subscriber, and onDestroy unregisters.
 */
package com.iflytek.gansuyun.views;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.adapter.SpaceEstablishAdapter;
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
import org.json.JSONObject;

/**
 * 空间开通情况界面
 */
public class SpaceEstablishView extends BaseActivity implements View.OnClickListener {
	
	private EduApplication app;
	private AsyncHttpClient client;
	
	private TextView sev_tv_back;
	private ListView sev_lv_cityList;
	
	/**
	 * The adapter is given this same instance; it is only appended to, never replaced, so
	 * notifyDataSetChanged picks up the new rows.
	 */
	private List<RegulationModel> spaceEstablishModels = new ArrayList<RegulationModel>();//空间开通情况列表数据源
	
	private SpaceEstablishAdapter spaceEstablishAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must precede httpGet, or the response event could be posted with no subscriber; balanced
		// by unregister in onDestroy.
		EventBus.getDefault().register(this);
		app = (EduApplication) getApplicationContext();
		client = app.getClient();
		
		setContentView(R.layout.space_establish_view);
		
		initView();//初始化界面
		// Null params send the URL unchanged; only the success code is acted on in
		// onEventMainThread.
		httpGet(null, "http://school.example:9101/Admin.RRTTrack/index.php?m=Home&c=Space&a=getMTeacher", EventsConfig.GET_SPACE_ESTABLISH_SUCCESS, EventsConfig.GET_SPACE_ESTABLISH_FAILURE);
	}

	//初始化界面
	private void initView(){
		sev_tv_back = (TextView) findViewById(R.id.sev_tv_back);
		sev_tv_back.setOnClickListener(this);
		
		sev_lv_cityList = (ListView) findViewById(R.id.sev_lv_cityList);
		spaceEstablishAdapter = new SpaceEstablishAdapter(this,spaceEstablishModels);
		sev_lv_cityList.setAdapter(spaceEstablishAdapter);
	}
	
	//启动httpget请求
	private void httpGet(RequestParams params,String url,final int success,final int failure){
		client.get(this,url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int i, Header[] head, byte[] bt) {
				
				// The body is decoded with the platform default charset.
				String result= new String(bt);
				// The callback only posts an event; the view update happens in onEventMainThread,
				// on the main thread.
				EventBus.getDefault().post(new RegulationEvents(success, result));
			}
			
			@Override
			public void onFailure(int i, Header[] head, byte[] bt, Throwable thr) {
				// The failure event carries no body, and onEventMainThread has no case for it, so
				// the list simply stays empty.
				EventBus.getDefault().post(new RegulationEvents(failure,null));
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sev_tv_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	};
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	//EventBus异步回调
	public void onEventAsync(RegulationEvents event){
		int type = event.getType();
	}
	
	//EVentBus主线程回调
	public void onEventMainThread(RegulationEvents event) {
		switch (event.getType()) {
		case EventsConfig.GET_SPACE_ESTABLISH_SUCCESS:
			String data =(String) event.getObject();
			// addAll appends, so a second success event would add the same cities again.
			spaceEstablishModels.addAll(getModels(data));
			spaceEstablishAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}
	
	//将解析完的API数据封装进列表数据源
	private List<RegulationModel> getModels(String spaceEstablishData){
		// If the body is not JSON or lacks any of the three keys, the exception is caught and the
		// rows built so far are returned, possibly none.
		List<RegulationModel> models = new ArrayList<RegulationModel>();
		try {
			JSONObject obj = new JSONObject(spaceEstablishData);
			
			JSONArray catArray = obj.getJSONArray("cat");
			JSONArray dataArray =obj.getJSONArray("data");
			JSONArray onlineArray = obj.getJSONArray("online");
			
			// The "cat" names decide the row count; "data" and "online" are matched by index, and
			// a shorter array gives 0.0 for the missing rows. Example: 3 names and 2 data values
			// make the third city's establish rate 0.0.
			for(int i=0;i<catArray.length();i++){
				RegulationModel model = new RegulationModel();
				model.setCityName(catArray.getString(i));
				if(dataArray.length()>i){
					model.setEstablishRate(dataArray.getDouble(i));
				}else{
					model.setEstablishRate(0.0);
				}
				if(onlineArray.length()>i){
					model.setActiveRate(onlineArray.getDouble(i));
				}else{
					model.setActiveRate(0.0);
				}
				models.add(model);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return models;
	}
	
}
