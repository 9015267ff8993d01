/*
 * Lists teaching subjects fetched from the server and shows the user's current subject and grade
 * as text. A single response carries both subjects and grades. Subject names and codes fill this
 * screen's list, and grade names and codes go to GradeActivity through its static setListGrade.
 * Tapping a subject highlights it and opens GradeActivity with that subject's name and code. The
 * static intance field and kill() let other code close this screen.
 */
package com.iflytek.gansuyun.views.setting;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.adapter.SubjectAdapter;
import com.iflytek.gansuyun.common.BaseActivity;
import com.iflytek.gansuyun.common.EduApplication;
import com.iflytek.gansuyun.common.GlobalInfoCache;
import com.iflytek.gansuyun.models.UserInfo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择学科
 */
public class SubjectActivity extends BaseActivity{

	private ListView listView;
	private TextView tvCurrent;
	private SubjectAdapter adapter;
	private EduApplication app;
	private AsyncHttpClient client;
	private UserInfo userInfo;
	
	/**
	 * These are parallel lists: index i in a name list matches index i in its code list.
	 * HttpGetSubject is the only place that fills them.
	 */
	private List<String> listSubject;
	private List<String> listSubjectCode;
	private List<String> listGrade;
	private List<String> listGradeCode;
	/**
	 * Set in onCreate, so kill() finishes the most recently created instance.
	 */
	public static SubjectActivity intance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.subject_layout);
		
		app=(EduApplication) getApplicationContext();
		userInfo=GlobalInfoCache.getInstance().getUserInfo();
		client=app.getClient();
		intance=this;
		init();
		
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		//获取学科列表
		HttpGetSubject();
	}
	
	private void init() {
		listView=(ListView) findViewById(R.id.subject_list);
		tvCurrent=(TextView) findViewById(R.id.subject_current);
		tvCurrent.setText(userInfo.getSubject()+"-"+userInfo.getGrade());
		listSubject=new ArrayList<String>();
		listSubjectCode=new ArrayList<String>();
		listGrade=new ArrayList<String>();
		listGradeCode=new ArrayList<String>();
		// The list is still empty here, so indexOf gives -1 and no row is highlighted until the
		// data arrives.
		adapter=new SubjectAdapter(this, listSubject,listSubject.indexOf(userInfo.getSubject()));
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes both listSubject and listSubjectCode, which relies on their
				// parallel order.
				adapter.setCurrent(position);
				adapter.notifyDataSetChanged();
				Intent intent=new Intent(SubjectActivity.this,GradeActivity.class);
				intent.putExtra("subject", listSubject.get(position));
				intent.putExtra("subjectcode", listSubjectCode.get(position));
				startActivity(intent);
			}
		});
		
	}
	
	public static void kill()
	{
		intance.finish();
	}
	
	
	/**请求学科列表
	 * */
	private void HttpGetSubject()
	{
		String url="http://server.example:9101/EduSNS/getGradeSubjectList";
		client.get(url, null, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result=new String(responseBody);
				// A loop rather than a single check, so any number of leading byte order marks is
				// removed.
				while (result.startsWith("\ufeff")) {
					result=result.substring(1);
				}
				Log.e("SUBJECT_GRADE", result);
				
				try {
					JSONObject json=new JSONObject(result);
					// Both arrays are read before any list is filled, so a missing key adds
					// nothing. A row without name or code stops the loops partway.
					JSONArray array=json.getJSONArray("subjects");
					JSONArray arrayGrade=json.getJSONArray("grades");
					for (int i = 0; i < array.length(); i++) {
						listSubject.add(array.getJSONObject(i).getString("name"));
						listSubjectCode.add(array.getJSONObject(i).getString("code"));
					}
					
					for (int i = 0; i < arrayGrade.length(); i++) {
						listGrade.add(arrayGrade.getJSONObject(i).getString("name"));
						listGradeCode.add(arrayGrade.getJSONObject(i).getString("code"));
					}
					// When the cached subject is not in the list, indexOf returns -1 and that is
					// passed to the adapter.
					adapter.setCurrent(listSubject.indexOf(userInfo.getSubject()));
					adapter.notifyDataSetChanged();
					// The grade lists are handed over only after a successful parse, in the same
					// callback that fills the subject rows.
					GradeActivity.setListGrade(listGrade,listGradeCode);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			// On failure nothing is added, so the list stays empty.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
			}
		});
	}
}
