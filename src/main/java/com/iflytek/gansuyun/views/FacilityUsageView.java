/*
 * Shows usage statistics on two swipeable pages, one covering about the past month and one the
 * past week. onCreate registers with EventBus, builds both pages, then sends two GET requests
 * whose date ranges come from getLastMonth and getLastWeek. Each HTTP callback posts a
 * RegulationEvents carrying the raw body and a lastMonth or lastWeek tag. onEventMainThread parses
 * the JSON and writes five values into the page that matches the tag. The tab buttons and the
 * ViewPager stay in step: a button click moves the pager, and the page listener disables the
 * button of the page being shown.
 */
package com.iflytek.gansuyun.views;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.common.BaseActivity;
import com.iflytek.gansuyun.common.EduApplication;
import com.iflytek.gansuyun.events.EventsConfig;
import com.iflytek.gansuyun.events.RegulationEvents;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FacilityUsageView extends BaseActivity implements View.OnClickListener{
	
	/**
	 * HTTP client obtained from the application object in onCreate; it is null before that.
	 */
	private AsyncHttpClient client;
	private EduApplication app;
    //页面顶部条-返回
	private TextView	  fuv_tv_back;
	//页面顶部tab
	private Button 		  fuv_btn_tab0, fuv_btn_tab1;
    //页面容器
	private ViewPager 	  viewPager;
	/**
	 * Page views in pager order, index 0 the month page and index 1 the week page; the adapter
	 * keeps a reference to this same list.
	 */
	private List<View> 	  views = new ArrayList<View>();
	/**
	 * Index of the page last reported by the pager listener; 0 matches the initial
	 * setCurrentItem(0).
	 */
	private int 		  currIndex = 0;
	
	private View 		  view0, view1;
	/**
	 * Month-page fields, bound by initView0 and written by onEventMainThread when the tag is
	 * lastMonth.
	 */
	private TextView      fuv0_tv_internetNum, fuv0_tv_useNum, fuv0_tv_useFrequency, fuv0_tv_useTime, fuv0_tv_downloadNum;
	/**
	 * Week-page fields, bound by initView1 and written when the tag is lastWeek.
	 */
	private TextView	  fuv1_tv_internetNum, fuv1_tv_useNum, fuv1_tv_useFrequency, fuv1_tv_useTime, fuv1_tv_downloadNum;
	
	/**
	 * Dates as yyyyMMdd strings, newest first, kept after the request has been built from them.
	 */
	private String[] lastMonth;
	private String[] lastWeek;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before the requests below are sent, so their result events have a subscriber;
		// onDestroy unregisters it.
		EventBus.getDefault().register(this);
		
		app = (EduApplication) getApplicationContext();
		client = app.getClient();
		
		setContentView(R.layout.facility_usage_view);
		// initView must run before the data requests so the TextViews that the event handler
		// writes to are already bound.
		initView();
		initMonthData();
		initWeekData();
	}
	
    /**
     * 获取设备使用情况--1个月内
     */
	private void initMonthData() {
		lastMonth = getLastMonth();
		
		RequestParams params = new RequestParams();
		// The array runs newest first, so its last element (28 days before today) is the start of
		// the range and element 0 (today) is the end.
		params.put("timeStart", lastMonth[lastMonth.length-1]);
		params.put("timeEnd", lastMonth[0]);
		String url = "http://stats.example:9101/Admin.RRTTrack/index.php?m=Home&c=Home&a=getpreview&searchType=1&province=安徽省";
		// Both requests share the same success and failure codes; the lastMonth tag travels in the
		// event and selects page 0 in onEventMainThread.
		httpGet(params, url, EventsConfig.GET_DEVICE_USAGE_SUCCESS, EventsConfig.GET_DEVICE_USAGE_FAILURE, "lastMonth");
	}

	
    /**
     * 获取设备使用情况--近1周
     */
	private void initWeekData() {
		lastWeek = getLastWeek();

		RequestParams params = new RequestParams();
		// With 8 entries, the start is seven days before today and the end is today.
		params.put("timeStart", lastWeek[lastWeek.length-1]);
		params.put("timeEnd", lastWeek[0]);
		String url = "http://stats.example:9101/Admin.RRTTrack/index.php?m=Home&c=Home&a=getpreview&searchType=1&province=安徽省";
		// Tagged lastWeek so the result is written to page 1.
		httpGet(params, url, EventsConfig.GET_DEVICE_USAGE_SUCCESS, EventsConfig.GET_DEVICE_USAGE_FAILURE, "lastWeek");
	}
	
	
	/**
	 * Sends one GET and turns its outcome into a RegulationEvents. On success it carries the
	 * success code and the body decoded with the platform default charset; on failure it carries
	 * the failure code and no payload. type is passed through unchanged so receivers can tell the
	 * two requests apart.
	 */
	private void httpGet(final RequestParams params, final String url,
			final int success, final int failure, final String type) {
		client.get(this, url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String result = new String(responseBody);
				EventBus.getDefault().post(new RegulationEvents(success, result, type));
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// This class handles only the success code, so a failed request leaves the page
				// values as they were.
				EventBus.getDefault().post(new RegulationEvents(failure, null, type));
			}
			
		});
	}
	
    /**
     * 初始化标题栏--顶部
     */
	private void initView() {
		LayoutInflater mInflater = getLayoutInflater();
		
		viewPager = (ViewPager) findViewById(R.id.fuv_vp_viewPager);
		
		fuv_btn_tab0 = (Button) findViewById(R.id.fuv_btn_tab0);
		fuv_btn_tab0.setOnClickListener(new MyOnClickListener(0));
		// Page 0 is shown first, so its tab starts disabled; from then on the page listener
		// toggles both buttons.
		fuv_btn_tab0.setEnabled(false);
		
		fuv_btn_tab1 = (Button) findViewById(R.id.fuv_btn_tab1);
		fuv_btn_tab1.setOnClickListener(new MyOnClickListener(1));
		
		// Inflated without a parent; the adapter attaches each page to the pager when it is
		// instantiated.
		view0   = mInflater.inflate(R.layout.facility_usage_view_0, null);
		initView0();
		view1	= mInflater.inflate(R.layout.facility_usage_view_1, null);
		initView1();
		
		views.add(view0);
		views.add(view1);
		
		MyViewPagerAdapter myViewPagerAdapter = new MyViewPagerAdapter(views);
		viewPager.setAdapter(myViewPagerAdapter);
		// Keeps the tab buttons in step with swipes as well as with button clicks.
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		viewPager.setCurrentItem(0);
		
		fuv_tv_back = (TextView) findViewById(R.id.fuv_tv_back);
		fuv_tv_back.setOnClickListener(this);
	}
	
    /**
     * 初始化1月内--数据
     */
	private void initView0() {
    	fuv0_tv_internetNum  = (TextView) view0.findViewById(R.id.fuv0_tv_internetNum);
    	fuv0_tv_useNum       = (TextView) view0.findViewById(R.id.fuv0_tv_useNum);
    	fuv0_tv_useFrequency = (TextView) view0.findViewById(R.id.fuv0_tv_useFrequency);
    	fuv0_tv_useTime      = (TextView) view0.findViewById(R.id.fuv0_tv_useTime);
    	fuv0_tv_downloadNum  = (TextView) view0.findViewById(R.id.fuv0_tv_downloadNum);
	}
	
    /**
     * 初始化1周内--数据
     */
	private void initView1() {
    	fuv1_tv_internetNum  = (TextView) view1.findViewById(R.id.fuv1_tv_internetNum);
    	fuv1_tv_useNum       = (TextView) view1.findViewById(R.id.fuv1_tv_useNum);
    	fuv1_tv_useFrequency = (TextView) view1.findViewById(R.id.fuv1_tv_useFrequency);
    	fuv1_tv_useTime      = (TextView) view1.findViewById(R.id.fuv1_tv_useTime);
    	fuv1_tv_downloadNum  = (TextView) view1.findViewById(R.id.fuv1_tv_downloadNum);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.fuv_tv_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back closes the screen, and the key is still passed on to the superclass.
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate so no further events reach this instance.
		EventBus.getDefault().unregister(this);
	}
	

    /**
     * 标题点击事件监听
     */
	private class MyOnClickListener implements View.OnClickListener {
		/**
		 * Pager index this button selects: 0 for the month page, 1 for the week page.
		 */
		private int index = 0;
		public MyOnClickListener(int i) {
			index = i;
		}
		public void onClick(View v) {
			// Moving the pager fires onPageSelected, which updates the enabled state of both
			// buttons.
			viewPager.setCurrentItem(index);
		}
	}


    /**
     *
     * 主要实现功能：页面容器的适配器
     * （1）{@link #MyViewPagerAdapter(List)}               构造方法
     *
     */
	public class MyViewPagerAdapter extends PagerAdapter {
		/**
		 * The same list object as views; it is not copied.
		 */
		private List<View> mListViews;
		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same view instance that instantiateItem added, so the view can be
			// attached again later.
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Adds the page at child index 0 and returns the view itself as the page key, which
			// isViewFromObject then matches by identity.
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}
	

    /**
     *
     * 主要实现功能：页面切换的监听器
     * （1）{@link #onPageSelected(int)}               消息处理函数
     *
     */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageSelected(int arg0) {
			// The button for the shown page is disabled and the other one enabled; any index other
			// than 0 or 1 leaves both buttons untouched.
			currIndex = arg0;
			switch (currIndex) {
			case 0:
				fuv_btn_tab0.setEnabled(false);
				fuv_btn_tab1.setEnabled(true);
				break;
			case 1:
				fuv_btn_tab0.setEnabled(true);
				fuv_btn_tab1.setEnabled(false);
				break;
			default:
				break;
			}
		}
	}
    
	/**
	 * Builds 29 yyyyMMdd strings stepping back from today one day at a time, so index 0 is today
	 * and index 28 is 28 days earlier. Calendar.add carries across month and year boundaries, and
	 * the calendar uses the default time zone.
	 */
	public String[] getLastMonth() {
		Calendar currentDate = Calendar.getInstance();

		String[] mItems = new String[29];
		StringBuilder mStringBuilder = new StringBuilder();
		for (int i=0; i<29; i++) {
			mStringBuilder.delete(0, mStringBuilder.length());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			Date cur = new Date(currentDate.getTimeInMillis());
			mStringBuilder.append(sdf.format(cur));
			
			mItems[i] = mStringBuilder.toString();
			currentDate.add(Calendar.DAY_OF_MONTH, -1);
		}
		
		return mItems;
	}
	
	/**
	 * Works like getLastMonth but with 8 entries, so index 7 is seven days before today; adding -1
	 * to DAY_OF_WEEK through Calendar.add also steps back one calendar day.
	 */
	public String[] getLastWeek() {
		Calendar currentDate = Calendar.getInstance();

		String[] mItems = new String[8];
		StringBuilder mStringBuilder = new StringBuilder();
		for (int i=0; i<8; i++) {
			mStringBuilder.delete(0, mStringBuilder.length());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			Date cur = new Date(currentDate.getTimeInMillis());
			mStringBuilder.append(sdf.format(cur));
			
			mItems[i] = mStringBuilder.toString();
			currentDate.add(Calendar.DAY_OF_WEEK, -1);
		}
		
		return mItems;
	}
	
	/**
	 * Delivered on an EventBus background thread; no case here changes any state.
	 */
	public void onEventAsync(RegulationEvents event){
		int type = event.getType();
		
		switch (type) {
		case EventsConfig.GET_DEVICE_USAGE_SUCCESS:
			break;

		default:
			break;
		}
	}
	
	/**
	 * Delivered on the main thread, which is required because it writes to TextViews. The catalog
	 * tag picks the page, and any other tag writes nothing.
	 */
	public void onEventMainThread(RegulationEvents event){
		int type = event.getType();
		
		switch (type) {
		case EventsConfig.GET_DEVICE_USAGE_SUCCESS:
			String catalogType = event.getCatalogType();
			String result      = (String) event.getObject();
			int deviceOnlineCount = 0;
			int teachUseTimes     = 0;
			String teachUseRate   = "";
			String avgTotalTimeData = "";
			int resourceUseDownload = 0;
			
			// If the body is not valid JSON, the exception is printed and the defaults above (0
			// and empty string) are displayed; optInt and optString fall back to the same defaults
			// for missing keys.
			try {
				JSONObject json = new JSONObject(result);
				deviceOnlineCount   = json.optInt("deviceOnlineCount");
				teachUseTimes       = json.optInt("teachUseTimes");
				teachUseRate        = json.optString("teachUseRate");
				avgTotalTimeData    = json.optString("avgTotalTimeData");
				resourceUseDownload = json.optInt("resourceUseDownload");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if ("lastMonth".equals(catalogType)) {
				fuv0_tv_internetNum.setText(String.valueOf(deviceOnlineCount));
				fuv0_tv_useNum.setText(String.valueOf(teachUseTimes));
				fuv0_tv_useFrequency.setText(String.valueOf(teachUseRate));
				fuv0_tv_useTime.setText(String.valueOf(avgTotalTimeData));
				fuv0_tv_downloadNum.setText(String.valueOf(resourceUseDownload));
			} else if("lastWeek".equals(catalogType)) {
				fuv1_tv_internetNum.setText(String.valueOf(deviceOnlineCount));
				fuv1_tv_useNum.setText(String.valueOf(teachUseTimes));
				fuv1_tv_useFrequency.setText(String.valueOf(teachUseRate));
				fuv1_tv_useTime.setText(String.valueOf(avgTotalTimeData));
				fuv1_tv_downloadNum.setText(String.valueOf(resourceUseDownload));
			}
			
			break;

		default:
			break;
		}
	}
}
