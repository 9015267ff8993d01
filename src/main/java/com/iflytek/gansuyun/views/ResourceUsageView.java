/*
 * Fetches per-city counts with one POST without parameters at startup, passes the raw response
 * through EventBus as a RegulationEvents, and parses it on the main thread into the list behind
 * ResourceStatAdapter. Registration happens before the request is sent and is undone in onDestroy,
 * so a reply arriving after the screen ends is not delivered here.
 */
package com.iflytek.gansuyun.views;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.adapter.ResourceStatAdapter;
import com.iflytek.gansuyun.common.BaseActivity;
import com.iflytek.gansuyun.common.EduApplication;
import com.iflytek.gansuyun.common.UrlConfig;
import com.iflytek.gansuyun.events.EventsConfig;
import com.iflytek.gansuyun.events.RegulationEvents;
import com.iflytek.gansuyun.models.RegulationModel;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 资源使用统计：各地区的资源下载量排行（getDownCountInArea），504成功，505失败
 */
public class ResourceUsageView extends BaseActivity {
	private List<RegulationModel> resourceUsageList = new ArrayList<RegulationModel>();
	private ResourceStatAdapter resourceStatAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.resource_usage_view);
		findViewById(R.id.ruv_tv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		resourceStatAdapter = new ResourceStatAdapter(this, resourceUsageList);
		((ListView) findViewById(R.id.ruv_lv_usageList)).setAdapter(resourceStatAdapter);
		((EduApplication) getApplicationContext()).getClient().post(this, UrlConfig.RESOURCE_USAGE_URL, null,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] response) {
						// The network callbacks only post events; parsing and the list update
						// happen in onEventMainThread.
						EventBus.getDefault().post(new RegulationEvents(EventsConfig.GET_RESOURCE_USAGE_SUCCESS, new String(response)));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
						// Failure carries a null object; only the success type is handled below,
						// so the list simply stays empty.
						EventBus.getDefault().post(new RegulationEvents(EventsConfig.GET_RESOURCE_USAGE_FAILURE, null));
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(RegulationEvents event) {
		// Other RegulationEvents types reach this method too and are ignored.
		if (event.getType() == EventsConfig.GET_RESOURCE_USAGE_SUCCESS) {
			try {
				// The body must be a JSON array of objects with "city" and "num", both read as
				// strings.
				JSONArray jsonArray = new JSONArray((String) event.getObject());
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					RegulationModel model = new RegulationModel();
					model.setCityName(object.getString("city"));
					model.setNum(object.getString("num"));
					// Rows are appended and never cleared, so every success event adds to what is
					// already shown.
					resourceUsageList.add(model);
				}
			} catch (JSONException e) {
				// On a parse error the rows read so far stay, and the adapter is still refreshed
				// below.
				e.printStackTrace();
			}
			resourceStatAdapter.notifyDataSetChanged();
		}
	}
}
