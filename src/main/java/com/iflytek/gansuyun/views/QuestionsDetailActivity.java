/*
 * Shows one question from the online Q&A service with its answers and best answer, and lets the
 * user post an answer. onCreate reads the question id, registers with EventBus and calls
 * HttpGetQuestionsDetail. That request's handler parses the JSON into this activity's fields and
 * answer list, then posts an event, and onEventMainThread reads those same fields to fill the
 * views. Posting an answer runs the same loop: onClick opens the input dialog, the typed text
 * comes back as an event that triggers HttpReply, and its result event reloads the detail. Inline
 * images in the question body are cached on disk by imageGetter, which renders the body again once
 * a download finishes.
 */
package com.iflytek.gansuyun.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.adapter.QuestionsAnswerAdapter;
import com.iflytek.gansuyun.callback.OnCancelRequest;
import com.iflytek.gansuyun.common.BaseActivity;
import com.iflytek.gansuyun.common.EduApplication;
import com.iflytek.gansuyun.common.GlobalInfoCache;
import com.iflytek.gansuyun.common.ListViewForScrollView;
import com.iflytek.gansuyun.common.pulltorefresh.PullToRefreshBase;
import com.iflytek.gansuyun.common.pulltorefresh.PullToRefreshScrollView;
import com.iflytek.gansuyun.events.EventsConfig;
import com.iflytek.gansuyun.events.QuestionsEvents;
import com.iflytek.gansuyun.models.QuestionsAnswerModel;
import com.iflytek.gansuyun.models.UserInfo;
import com.iflytek.gansuyun.utilities.InputDialog;
import com.iflytek.utilities.CircleBitmapDisplayer;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionsDetailActivity extends BaseActivity implements View.OnClickListener {
	
	private static final String TAG="QuestionsDetailActivity";
	
	private EduApplication app;
	
	/**
	 * Taken from the launching intent's "questionId" extra and sent as "qid" in both requests; it
	 * is also handed to the answer adapter.
	 */
	private String questionId;
	private TextView tvBack,tvTitle,tvContent,tvAuthor,tvDate,tvRead,tvReply,tvTags;
	/**
	 * Written by the detail response handler and read only when the success event reaches
	 * onEventMainThread, so they stay null until the first successful load.
	 */
	private String title,content,userName,cTime,viewCount,answerCount,tags,uid;
	private PullToRefreshScrollView scrollView;
	
	private ListViewForScrollView listViewAnswer;
	private List<QuestionsAnswerModel> questionsAnswerList;
	private QuestionsAnswerAdapter adapter;
	private AsyncHttpClient client;
	
	private LinearLayout linearLayoutAnswer;
	private LinearLayout layoutBestAnswer;
	private TextView bestTvAuthor,bestTvTime,bestTvContent;
	private ImageView bestImgHeader;
	
	private InputDialog dialog;
	private static InputMethodManager imm;
	private UserInfo userInfo;
	
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * Reused across reloads: each load with a non-"null" bestanswer overwrites its fields instead
	 * of creating a new model.
	 */
	private QuestionsAnswerModel bestAnswer=new QuestionsAnswerModel();
	private boolean hasBestAnswer=false;
	private boolean status;
	
	/**
	 * Html.fromHtml calls this for each img tag in the question body; a null return leaves that
	 * image out of the current render.
	 */
	final Html.ImageGetter imageGetter=new Html.ImageGetter() {        
		Context context=QuestionsDetailActivity.this;
		
		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = null;   
			// The cache file name is the decimal hashCode of the image URL appended to the
			// download directory, so the same URL always maps to the same file.
			String fileString=getDownloadImagePath(context)+String.valueOf(source.hashCode());
			File file=new File(fileString);
			if(file.exists())
			{
				drawable = Drawable.createFromPath(fileString);
				
				if(drawable!=null)
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			}
			else{
				Log.i("DEBUG", fileString+" Do not eixts");
				FinalHttp fh=new FinalHttp();
				// On a cache miss the image is downloaded to the same path that was just checked.
				// Success renders the body again, so this getter runs once more and now finds the
				// file; failure only logs, and the image stays missing.
				fh.download(source, getDownloadImagePath(context)+String.valueOf(source.hashCode()), false, new AjaxCallBack<File>(){

					@Override
					public void onSuccess(File file) {
						// re-render so the now cached image is picked up
						tvContent.setText(Html.fromHtml(content,imageGetter,null));
					}
					
					@Override
					public void onFailure(Throwable t,int errorNo,String strMsg){
						Log.e(TAG, "Throwable="+t.getMessage());
					}
				});
			}

		    // Null on a cache miss or when the file cannot be decoded.
		    return drawable;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app=(EduApplication) getApplicationContext();
		userInfo=GlobalInfoCache.getInstance().getUserInfo();
		questionId=getIntent().getStringExtra("questionId");
		
		// Registered before any request starts, so the success event from the first load cannot
		// arrive before a subscriber exists.
		EventBus.getDefault().register(this);
		
		init();
		
		client=app.getClient();
		
		// Cancelling the loading dialog cancels every request on the client shared through the
		// application, not only this screen's detail request.
		DialogUtil.showLoadingDialog(this, "正在加载资源,请稍候",new OnCancelRequest() {
			
			@Override
			public void cancelRequest() {
				client.cancelAllRequests(true);
			}
		});
		
		HttpGetQuestionsDetail();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	private void init(){
		setContentView(R.layout.questions_detail);
		
		tvBack=(TextView) findViewById(R.id.questions_detail_back);
		tvTitle=(TextView) findViewById(R.id.questions_detail_title);
		tvContent=(TextView) findViewById(R.id.questions_detail_content);
		tvAuthor=(TextView) findViewById(R.id.questions_detail_author);
		tvRead=(TextView) findViewById(R.id.questions_detail_read);
		tvDate=(TextView) findViewById(R.id.questions_detail_date);
		tvReply=(TextView) findViewById(R.id.questions_detail_answer_times);
		tvTags=(TextView) findViewById(R.id.questions_detail_tags);
		
		listViewAnswer=(ListViewForScrollView) findViewById(R.id.questions_detail_answer_list);
		linearLayoutAnswer=(LinearLayout) findViewById(R.id.questions_detail_answer);
		layoutBestAnswer=(LinearLayout) findViewById(R.id.best_answer);
		bestTvAuthor=(TextView) findViewById(R.id.questions_best_answer_author);
		bestImgHeader=(ImageView) findViewById(R.id.questions_best_answer_header);
		bestTvContent=(TextView) findViewById(R.id.questions_best_answer_content);
		bestTvTime=(TextView) findViewById(R.id.questions_best_answer_time);
		
		scrollView=(PullToRefreshScrollView) findViewById(R.id.questions_detail_layout);
		
		// Built once and reused each time the answer area is tapped.
		dialog=new InputDialog(this,R.style.InputStyle);
		
		imm=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		
		questionsAnswerList=new ArrayList<QuestionsAnswerModel>(); 
		// The adapter keeps a reference to questionsAnswerList, which the response handler clears
		// and refills in place; notifyDataSetChanged then shows the new rows.
		adapter=new QuestionsAnswerAdapter(this, questionsAnswerList,questionId,userInfo.getUid());
		listViewAnswer.setAdapter(adapter);
		
		tvBack.setOnClickListener(this);
		linearLayoutAnswer.setOnClickListener(this);
		
		// Only pull-down is enabled, and it repeats the full detail request; the pull-up callback
		// is empty.
		scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				HttpGetQuestionsDetail();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			}

		});
	}
	
	/**
	 * EventBus delivers these on the main thread, which is why the views can be updated here after
	 * the network handler has filled the fields.
	 */
	public void onEventMainThread(QuestionsEvents.QuestionsDetailEvents event){
		switch(event.getType())
		{
		case EventsConfig.QUESTIONS_GET_DETAIL_SUCCESS:
			scrollView.onRefreshComplete();
			DialogUtil.cancleLoadingDialog(this);
			tvTitle.setText(title);
			// An empty body leaves tvContent unchanged instead of rendering empty HTML.
			if(!content.equals(""))
				tvContent.setText(Html.fromHtml(content,imageGetter,null));
			tvAuthor.setText(userName);
			tvDate.setText(cTime);
			tvRead.setText(viewCount);
			tvReply.setText("（"+answerCount+"）");
			// The tags string comes from joining the tag names; a null or literal "null" value is
			// replaced by a fixed placeholder label.
			if(tags==null||tags.equals("null")){
				tvTags.setText("无标签");
			}else{
				tvTags.setText(tags);
			}
			
			// The answer entry is hidden when the question's uid matches the logged-in user, so
			// people cannot answer their own question.
			if(uid.equals(userInfo.getUid()))
			{
				linearLayoutAnswer.setVisibility(View.GONE);
			}
			else
			{
				linearLayoutAnswer.setVisibility(View.VISIBLE);
			}
			
			// This runs after the uid check and hides the answer entry again once a best answer
			// exists, whoever is viewing.
			if(hasBestAnswer)
			{
				layoutBestAnswer.setVisibility(View.VISIBLE);
				linearLayoutAnswer.setVisibility(View.GONE);
				bestTvAuthor.setText(bestAnswer.getAuthor());
				bestTvContent.setText(bestAnswer.getContent());
				bestTvTime.setText(bestAnswer.getCtime());
				DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new CircleBitmapDisplayer())
				.build();
				ImageLoader.getInstance().displayImage(bestAnswer.getHeaderUrl(), bestImgHeader,options);
			}else{
				layoutBestAnswer.setVisibility(View.GONE);
			}
			
			adapter.notifyDataSetChanged();
			// Posted to the list's queue so the scroll to the top happens after the list has laid
			// out its new rows.
			listViewAnswer.post(new Runnable() {
				
				@Override
				public void run() {
					scrollView.scrollTo(0, 0);
				}
			});
			break;
		// Posted by the detail parser when parsing fails before the question's uid was read; it
		// only ends the pull-refresh animation.
		case 2312:
			scrollView.onRefreshComplete();
			break;
		// The event's object is the text entered in the input dialog, which is sent as the answer
		// content.
		case EventsConfig.QUESTIONS_ANSWER:
			
			HttpReply((String) event.getObject());
			break;
		case EventsConfig.QUESTIONS_ANSWER_SUCCESS:
			ToastUtil.showHookToast(QuestionsDetailActivity.this, "回答成功");
			HttpGetQuestionsDetail();
			break;
		case EventsConfig.QUESTIONS_ANSWER_FAILURE:
			ToastUtil.showNoticeToast(QuestionsDetailActivity.this, "回答失败！");
			break;
		// Reloads this screen and also broadcasts, so other screens that receive the refresh
		// intent update too.
		case EventsConfig.QUESTIONS_REFRESH:
			HttpGetQuestionsDetail();
			sendRefreshBroadCast();
			break;
		}
	}
	
	public void onEventAsync(QuestionsEvents.QuestionsDetailEvents event) throws IOException{
		switch(event.getType()){
		
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.questions_detail_back:
			finish();
			break;
		case R.id.questions_detail_answer:
			dialog.show();
			// Focus is requested right after show, and setKeyboardFocus then simulates a tap so
			// the soft keyboard opens.
			dialog.editText.requestFocus();
			setKeyboardFocus(dialog.editText);
			break;
		}
	}
	
	/**
	 * Sends the answer as query parameters of a GET request, and reports the outcome only through
	 * EventBus events that onEventMainThread handles.
	 */
	public void HttpReply(String content) {
		RequestParams params=new RequestParams();
		params.put("qid", questionId);
		params.put("uid", userInfo.getUid());
		params.put("content", content);
		params.put("uname", userInfo.getUname());

		client.get("http://edu.example:9101/onlineAnswer/answer", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				String result = new String(bytes);
				// A leading byte order mark would make JSONObject reject the text, so it is
				// stripped before parsing.
				if (result.startsWith("\uFEFF")) {
					result = result.substring(1);
				}

				try {
					JSONObject responseObj = new JSONObject(result);
					String status = responseObj.optString("status");
					// optString returns an empty string when "status" is missing, so a missing
					// status counts as failure, and so do a parse error and an HTTP failure.
					if ("200".equals(status)) {
						EventBus.getDefault().post( new QuestionsEvents.QuestionsDetailEvents(EventsConfig.QUESTIONS_ANSWER_SUCCESS));
						sendRefreshBroadCast();
					} else {
						EventBus.getDefault().post(
								new QuestionsEvents.QuestionsDetailEvents(EventsConfig.QUESTIONS_ANSWER_FAILURE));
					}

				} catch (JSONException e) {
					e.printStackTrace();
					EventBus.getDefault().post( new QuestionsEvents.QuestionsDetailEvents(EventsConfig.QUESTIONS_ANSWER_FAILURE));
				}

			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				Log.e("QUESTIONS_REPLY", "Failure");
				EventBus.getDefault().post( new QuestionsEvents.QuestionsDetailEvents(EventsConfig.QUESTIONS_ANSWER_FAILURE));
			}
		});
	}

	/**
	 * The success branch of HttpReply and the QUESTIONS_REFRESH event both call this to notify
	 * listeners of the refresh action.
	 */
	private void sendRefreshBroadCast(){
		Intent intent=new Intent("com.iflytek.jiangxiyun.refresh.questions");
		sendBroadcast(intent);
	}

	/**
	 * 获取问题详情信息
	 */
	public void HttpGetQuestionsDetail(){
		// The current user's uid is sent so the response reflects that user's view of the
		// question.
		RequestParams params=new RequestParams();
		params.put("uid",userInfo.getUid());
		params.put("qid", questionId);
		
		client.get("http://edu.example:9101/onlineAnswer/getQuestionById", params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				try {
					String result = new String(bytes);
					if (result.startsWith("\uFEFF")) {
						result = result.substring(1);
					}
					
					Log.e("QUESTIONS_DETAIL", result);
					
					JSONObject jsonObject=new JSONObject(result);
					title=jsonObject.getString("title");
					content=jsonObject.getString("content");
					userName=jsonObject.getString("uname");
					uid=jsonObject.getString("uid");
					// ctime is in seconds and Date expects milliseconds, hence the factor 1000;
					// for example ctime 86400 gives 86 400 000 ms, which formats as 1970-01-02 in
					// a UTC time zone.
					cTime=sdf.format(new Date(jsonObject.getLong("ctime")*1000));
					viewCount=jsonObject.getString("viewcount");
					answerCount=jsonObject.getString("answer_count");
					JSONArray tagsJSONArray=jsonObject.getJSONArray("tags");
					StringBuilder sb=new StringBuilder();
					// Joins the tag names with commas and no trailing comma: tags named "a" and
					// "b" give "a,b".
					for(int j=0;j<tagsJSONArray.length();j++)
					{
						JSONObject subJsonObject=(JSONObject) tagsJSONArray.get(j);
						String tag=subJsonObject.getString("name");
						sb.append(tag);
						if(j<tagsJSONArray.length()-1)
							sb.append(",");
					}
					tags=sb.toString();
					try{
						// The inner try keeps a malformed bestanswer from aborting the load; the
						// answers list is still parsed and the success event is still posted.
						if(!jsonObject.getString("bestanswer").equals("null"))
						{
							hasBestAnswer=true;
							JSONObject best_answer_jsonObject=jsonObject.getJSONObject("bestanswer");
							bestAnswer.setAnswerId(best_answer_jsonObject.getString("ansid"));
							bestAnswer.setAuthor(best_answer_jsonObject.getString("uname"));
							bestAnswer.setCtime(best_answer_jsonObject.getLong("ctime"));
							bestAnswer.setCanAdopt(false);
							bestAnswer.setSupport(false);
							bestAnswer.setCanDelete(false);
							bestAnswer.setContent(best_answer_jsonObject.getString("content"));
							bestAnswer.setHeaderUrl(best_answer_jsonObject.getString("avatar_middle"));
							bestAnswer.setCommentCount(best_answer_jsonObject.getString("comment_count"));
						}
					}catch(JSONException e){
						e.printStackTrace();
					}
					
					
					// The list is cleared before refilling, so a reload replaces the rows instead
					// of appending duplicates.
					questionsAnswerList.clear();
					if(!jsonObject.getString("answers").equals("null"))
					{
						JSONArray jsonArray=jsonObject.getJSONArray("answers");
						for(int  j=0;j<jsonArray.length();j++)
						{
							QuestionsAnswerModel questionsAnswer=new QuestionsAnswerModel();
							questionsAnswer.setAnswerId(jsonArray.getJSONObject(j).getString("ansid"));
							questionsAnswer.setAuthor(jsonArray.getJSONObject(j).getString("uname"));
							questionsAnswer.setCtime(jsonArray.getJSONObject(j).getLong("ctime"));
							// Adoption is offered only to the asker and only while no best answer
							// exists. If the logged-in uid is "7", the question's uid is "7" and
							// there is no best answer, every row can be adopted.
							if(uid.equals(userInfo.getUid())&&!hasBestAnswer)
								questionsAnswer.setCanAdopt(true);
							else
								questionsAnswer.setCanAdopt(false);
							questionsAnswer.setSupport(true);
							// Deletion is offered only on the viewer's own answers, and only while
							// no best answer exists.
							if(jsonArray.getJSONObject(j).getString("uid").equals(userInfo.getUid())&&!hasBestAnswer)
								questionsAnswer.setCanDelete(true);
							else
								questionsAnswer.setCanDelete(false);
							questionsAnswer.setContent(jsonArray.getJSONObject(j).getString("content"));
							// A missing avatar_middle is tolerated here, unlike the other answer
							// fields, whose absence aborts the whole parse.
							try{
								questionsAnswer.setHeaderUrl(jsonArray.getJSONObject(j).getString("avatar_middle"));
							}catch(JSONException e){
								e.printStackTrace();
							}
							questionsAnswer.setCommentCount(jsonArray.getJSONObject(j).getString("comment_count"));
							questionsAnswerList.add(questionsAnswer);
						}
					}
				
					EventBus.getDefault().post(new QuestionsEvents.QuestionsDetailEvents(EventsConfig.QUESTIONS_GET_DETAIL_SUCCESS));
					
				} catch (JSONException e) {
					e.printStackTrace();
					DialogUtil.cancleLoadingDialog(QuestionsDetailActivity.this);
					// What parsed is shown, unless the question's own fields never arrived.
					EventBus.getDefault().post(new QuestionsEvents.QuestionsDetailEvents(uid == null ? 2312 : 2311));
				}
			}
			
			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				Log.e("QUESTIONS_GET_DETAIL", "onFailure");
				// An HTTP failure only closes the dialog: no event is posted, so a pull-refresh
				// started by the user is not marked complete here.
				DialogUtil.cancleLoadingDialog(QuestionsDetailActivity.this);
			}
		});
	}
	
	// simulates a tap so the soft keyboard opens for the field
	private static void setKeyboardFocus(final EditText primaryTextField) 
	{
	    // The 100 ms delay lets the dialog finish showing before the touch events are dispatched.
	    // The down and up events at (0,0) act as a tap on the field.
	    new Handler().postDelayed (new Runnable() 
	    {
	        public void run() 
	        {
	            primaryTextField.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN , 0, 0, 0));
	            primaryTextField.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP , 0, 0, 0));
	        }
	    }, 100); 
	}
	
	/**
	 * Returns the image cache directory with a trailing slash and creates it if needed;
	 * getDrawable appends the file name to it directly.
	 */
	private String getDownloadImagePath(Context ctx) {
        String strFilePath = "";  
        String pkgName = ctx.getPackageName();  
        // Uses the download/<package>/img folder on external storage when it is mounted, and the
        // app's private files directory otherwise.
        if (Environment.getExternalStorageState().equals(  
                Environment.MEDIA_MOUNTED)) {  
            strFilePath = Environment.getExternalStorageDirectory()  
                    .getAbsolutePath() + "/download/" + pkgName + "/img/";  
        } else {  
            strFilePath = ctx.getFilesDir().getAbsolutePath() + "/";  
        }  
        File file = new File(strFilePath);  
        if (!file.exists()) {  
            file.mkdirs();  
        }  

        return strFilePath;  
    }  
}
