/*
 * Shows the top three entries in four ranking categories for the last 30 days. onCreate registers
 * with EventBus, takes the shared HTTP client from the application, binds the labels and then
 * starts one GET request for the date range. httpGet turns the reply into a RegulationEvents,
 * carrying the success code and body text or the failure code and null. onEventMainThread receives
 * that event on the UI thread and handles only the success code: setModels parses four JSON arrays
 * into the four lists, then setText fills up to three labels per category. Delivery depends on
 * registration in onCreate and unregistration in onDestroy.
 */
package com.iflytek.gansuyun.views;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.common.BaseActivity;
import com.iflytek.gansuyun.common.EduApplication;
import com.iflytek.gansuyun.events.BaseEvents;
import com.iflytek.gansuyun.events.EventsConfig;
import com.iflytek.gansuyun.events.RegulationEvents;
import com.iflytek.gansuyun.models.RegulationModel;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教学通告页面
 */

public class TeachingNotificationView extends BaseActivity implements View.OnClickListener {
	private TextView tnv_tv_back;
	private EduApplication app;
	private AsyncHttpClient client;
	private TextView tnv_tv_contributionNo1, tnv_tv_contributionNo2, tnv_tv_contributionNo3;// 资源贡献排名
	private TextView tnv_tv_usageNo1, tnv_tv_usageNo2, tnv_tv_usageNo3;// 资源使用排名
	private TextView tnv_tv_establishNo1, tnv_tv_establishNo2, tnv_tv_establishNo3;// 课件开设
	private TextView tnv_tv_facilityNo1, tnv_tv_facilityNo2, tnv_tv_facilityNo3;// 设备使用
	/**
	 * Filled by setModels and read by setText; index 0 is shown as NO.1, index 1 as NO.2 and index
	 * 2 as NO.3.
	 */
	private List<RegulationModel> zygxModels = new ArrayList<RegulationModel>();// 资源贡献集合
	private List<RegulationModel> zysyModels = new ArrayList<RegulationModel>();// 资源使用集合
	private List<RegulationModel> kjksModels = new ArrayList<RegulationModel>();// 课件开设集合
	private List<RegulationModel> sbsyModels = new ArrayList<RegulationModel>();// 设备使用集合
	/**
	 * Thirty yyyyMMdd strings from getLastMonth, newest first: index 0 is today and index 29 is 29
	 * days earlier.
	 */
	private String[] lastMonth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration happens before the request is sent, so the event posted from the response
		// handler reaches onEventMainThread.
		EventBus.getDefault().register(this);
		app = (EduApplication) getApplicationContext();
		client = app.getClient();
		setContentView(R.layout.teaching_notification_view);
		// Labels are bound before the request starts, so setText finds them set whenever the
		// asynchronous reply arrives.
		initView();
		initMonthData();
		
	}
	private void initView() {
		tnv_tv_back = (TextView) findViewById(R.id.tnv_tv_back);
		tnv_tv_back.setOnClickListener(this);
		tnv_tv_contributionNo1 = (TextView) findViewById(R.id.tnv_tv_contributionNo1);
		tnv_tv_contributionNo2 = (TextView) findViewById(R.id.tnv_tv_contributionNo2);
		tnv_tv_contributionNo3 = (TextView) findViewById(R.id.tnv_tv_contributionNo3);
		tnv_tv_usageNo1 = (TextView) findViewById(R.id.tnv_tv_usageNo1);
		tnv_tv_usageNo2 = (TextView) findViewById(R.id.tnv_tv_usageNo2);
		tnv_tv_usageNo3 = (TextView) findViewById(R.id.tnv_tv_usageNo3);
		tnv_tv_establishNo1 = (TextView) findViewById(R.id.tnv_tv_establishNo1);
		tnv_tv_establishNo2 = (TextView) findViewById(R.id.tnv_tv_establishNo2);
		tnv_tv_establishNo3 = (TextView) findViewById(R.id.tnv_tv_establishNo3);
		tnv_tv_facilityNo1 = (TextView) findViewById(R.id.tnv_tv_facilityNo1);
		tnv_tv_facilityNo2 = (TextView) findViewById(R.id.tnv_tv_facilityNo2);
		tnv_tv_facilityNo3 = (TextView) findViewById(R.id.tnv_tv_facilityNo3);
	}
	/**
	 * 一个月的数据
	 */
	private void initMonthData(){
		lastMonth = getLastMonth();
		RequestParams params = new RequestParams();
		// The range runs oldest to newest: with today as day D, timeStart is D-29 (the last
		// element) and timeEnd is D (index 0).
		params.put("timeStart", lastMonth[lastMonth.length-1]);
		params.put("timeEnd", lastMonth[0]);
		//请求网络
		httpGet(params, "http://stats.example:9101/track/index.php?m=Home&c=ResourceRadar&a=topList",
				EventsConfig.GET_TEACHING_NOTIFICATION_SUCCESS, EventsConfig.GET_TEACHING_NOTIFICATION_FAILURE);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tnv_tv_back:
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * 从服务器获取数据
	 * @param params
	 * @param url
	 * @param success 成功返回码
	 * @param failure 失败返回码
	 */
	private void httpGet(RequestParams params, String url,final int success, final int failure){
		client.get(TeachingNotificationView.this, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// new String(byte[]) decodes the body with the platform default charset.
				String responseString = new String(responseBody);
				// The UI is not touched here; the result goes through EventBus and is handled in
				// onEventMainThread on the main thread.
				EventBus.getDefault().post(new RegulationEvents(success, responseString));
				
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// The failure event carries no payload, and onEventMainThread ignores this type,
				// so on failure the labels keep their layout text.
				EventBus.getDefault().post(new RegulationEvents(failure, null));
				
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	public void onEventAsync(BaseEvents event) throws IOException {
		event.getType();
	}
	public void onEventMainThread(RegulationEvents event) {
		int type = event.getType();
		// Only the success code is acted on; any other RegulationEvents falls through to default.
		switch (type) {
		case EventsConfig.GET_TEACHING_NOTIFICATION_SUCCESS:
			String responseString = (String) event.getObject();
			// Parsing must finish before setText, because setText only reads the four lists.
			setModels(responseString);
			setText();
			break;

		default:
			break;
		}
	}
	private void setText() {
		//设置Top3排名信息
		if (zygxModels.size()>=3) {
			tnv_tv_contributionNo1.setText("NO.1"+" "+zygxModels.get(0).getCityName());
			tnv_tv_contributionNo2.setText("NO.2"+" "+zygxModels.get(1).getCityName());
			tnv_tv_contributionNo3.setText("NO.3"+" "+zygxModels.get(2).getCityName());
		}else if (zygxModels.size()==2) {
			tnv_tv_contributionNo1.setText("NO.1"+" "+zygxModels.get(0).getCityName());
			tnv_tv_contributionNo2.setText("NO.2"+" "+zygxModels.get(1).getCityName());
		}else if (zygxModels.size()==1) {
			tnv_tv_contributionNo1.setText("NO.1"+" "+zygxModels.get(0).getCityName());
		}
		if (zysyModels.size()>=3) {
			tnv_tv_usageNo1.setText("NO.1"+" "+zysyModels.get(0).getCityName());
			tnv_tv_usageNo2.setText("NO.2"+" "+zysyModels.get(1).getCityName());
			tnv_tv_usageNo3.setText("NO.3"+" "+zysyModels.get(2).getCityName());
		}else if (zysyModels.size()==2) {
			tnv_tv_usageNo1.setText("NO.1"+" "+zysyModels.get(0).getCityName());
			tnv_tv_usageNo2.setText("NO.2"+" "+zysyModels.get(1).getCityName());
		}else if (zysyModels.size()==1) {
			tnv_tv_usageNo1.setText("NO.1"+" "+zysyModels.get(0).getCityName());
		}
		if (kjksModels.size()>=3) {
			tnv_tv_establishNo1.setText("NO.1"+" "+kjksModels.get(0).getCityName());
			tnv_tv_establishNo2.setText("NO.2"+" "+kjksModels.get(1).getCityName());
			tnv_tv_establishNo3.setText("NO.3"+" "+kjksModels.get(2).getCityName());
		}else if (kjksModels.size()==2) {
			tnv_tv_establishNo1.setText("NO.1"+" "+kjksModels.get(0).getCityName());
			tnv_tv_establishNo2.setText("NO.2"+" "+kjksModels.get(1).getCityName());
		}else if (kjksModels.size()==1) {
			tnv_tv_establishNo1.setText("NO.1"+" "+kjksModels.get(0).getCityName());
		}
		if (sbsyModels.size()>=3) {
			tnv_tv_facilityNo1.setText("NO.1"+" "+sbsyModels.get(0).getCityName());
			tnv_tv_facilityNo2.setText("NO.2"+" "+sbsyModels.get(1).getCityName());
			tnv_tv_facilityNo3.setText("NO.3"+" "+sbsyModels.get(2).getCityName());
		}else if (sbsyModels.size()==2) {
			tnv_tv_facilityNo1.setText("NO.1"+" "+sbsyModels.get(0).getCityName());
			tnv_tv_facilityNo2.setText("NO.2"+" "+sbsyModels.get(1).getCityName());
		}else if (sbsyModels.size()==1) {
			tnv_tv_facilityNo1.setText("NO.1"+" "+sbsyModels.get(0).getCityName());
		}
	}

	private void setModels(String responseString) {
		try {
            // All four arrays are parsed inside one try block, in the order zygx, kjks, zysy,
            // sbsy. If a key is missing, getJSONArray throws there and stops the loop, so lists
            // parsed earlier stay filled and later ones stay empty.
            JSONObject resp = new JSONObject(responseString);
            //依次把拿到的数据装入
            JSONArray array1 = resp.getJSONArray("zygx");
            for (int i = 0; i < array1.length(); i++) {
                RegulationModel model = new RegulationModel();
                // Entries here are objects whose "city" field becomes the label text; optString
                // gives an empty string when the field is absent.
                model.setCityName(array1.optJSONObject(i).optString("city"));
                zygxModels.add(model);
            }
            
            JSONArray array2 = resp.getJSONArray("kjks");
            for (int i = 0; i < array2.length(); i++) {
                RegulationModel model = new RegulationModel();
                // kjks holds plain strings rather than objects, so each element is read directly
                // with optString(i).
                model.setCityName(array2.optString(i));
                kjksModels.add(model);
            }
            
            JSONArray array3 = resp.getJSONArray("zysy");
            for (int i = 0; i < array3.length(); i++) {
                RegulationModel model = new RegulationModel();
                // For this category the "subject" field is stored through setCityName, and that is
                // what setText shows.
                model.setCityName(array3.optJSONObject(i).optString("subject"));
                zysyModels.add(model);
            }
            
            JSONArray array4 = resp.getJSONArray("sbsy");
            for (int i = 0; i < array4.length(); i++) {
                RegulationModel model = new RegulationModel();
                // Device usage entries supply their "type" field as the displayed text.
                model.setCityName(array4.optJSONObject(i).optString("type"));
                sbsyModels.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}
	/**
     * 取到从当天开始一月的日期
     * @return
     */
    public String[] getLastMonth() {
        // Starts from the current time in the default time zone.
        Calendar c = Calendar.getInstance();
        String[] timeStamp = new String[30];
        for (int i = 0; i < timeStamp.length; i++) {
            timeStamp[i] = new SimpleDateFormat("yyyyMMdd").format(new Date(c.getTimeInMillis()));
            // Calendar.add steps back one day and handles month and year boundaries, so index 1 is
            // yesterday even on the first of a month.
            c.add(Calendar.DATE, -1);
        }
        return timeStamp;
    }

}
