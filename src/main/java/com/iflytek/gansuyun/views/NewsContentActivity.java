/*
 * Shows one news article whose ID arrives as the "newsId" intent extra. onCreate registers with
 * EventBus, builds the views and sends a GET request. The success callback parses the JSON into
 * fields and then posts a success or failure event. onEventMainThread copies those fields into the
 * text views and renders the body as HTML in a WebView. The two inner classes form an
 * Html.ImageGetter that returns an empty drawable at once and fills it when ImageLoader finishes.
 */
package com.iflytek.gansuyun.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.common.BaseActivity;
import com.iflytek.gansuyun.common.EduApplication;
import com.iflytek.gansuyun.events.EventsConfig;
import com.iflytek.gansuyun.events.NewsEvents;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsContentActivity extends BaseActivity implements
		View.OnClickListener {

	private EduApplication app;
	private AsyncHttpClient client;

	private TextView tvTitle;
	private TextView tvView;
	private TextView tvAuthor;
	private TextView tvDate;
	private WebView webContent;
	
	private String newsId;

	private String title;
	private String author;
	private String date;
	private String count;
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration happens before the request is sent, so the result event cannot arrive
		// before this activity is subscribed.
		EventBus.getDefault().register(this);
		app = (EduApplication) getApplicationContext();
		client = app.getClient();
		newsId = getIntent().getStringExtra("newsId");
		init();
		HttpGetNewsDetail();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void init(){
		setContentView(R.layout.news_content);
		tvAuthor = (TextView)findViewById(R.id.news_content_author);
		tvDate = (TextView)findViewById(R.id.news_content_date);
		tvTitle = (TextView)findViewById(R.id.news_content_tittle);
		tvView = (TextView)findViewById(R.id.news_content_count);
		webContent = (WebView)findViewById(R.id.news_content_detail);
		webContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// The article body is rendered with JavaScript disabled.
		webContent.getSettings().setJavaScriptEnabled(false);
		findViewById(R.id.news_content_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.news_content_back:
			finish();
			break;
		}
	}

	private void HttpGetNewsDetail() {
		RequestParams params = new RequestParams();
		params.put("newsId", newsId);
		client.get("http://news.example:9101/EResourceCloud/getNewsById", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] bytes) {
						try {
							// Decodes the body with the platform default charset.
							String result = new String(bytes);
							JSONObject jsonObject = new JSONObject(result)
									.getJSONObject("newsContent");
							title = jsonObject.getString("news_title");
							author = jsonObject.getString("author");
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd");
							date = sdf.format(new Date(jsonObject
									.getLong("created") * 1000));
							count = jsonObject.getString("hits");
							content = jsonObject.getString("news_content");
							// The fields are filled before the event is posted, so the main-thread
							// handler reads complete values. Any missing key throws JSONException,
							// which posts the failure event instead.
							EventBus.getDefault().post(new NewsEvents(EventsConfig.NEWS_DETAIL_GET_SUCCESS));
						} catch (JSONException e) {
							e.printStackTrace();
							EventBus.getDefault().post(new NewsEvents(EventsConfig.NEWS_DETAIL_GET_FAILURE));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] bytes, Throwable throwable) {

					}
				});

	}
	
	public void onEventAsync(NewsEvents event) throws IOException {
		switch (event.getType()) {
			
		}
	}
	
	/**
	 * Runs on the main thread, so views can be updated directly with the values stored by the HTTP
	 * callback.
	 */
	public void onEventMainThread(NewsEvents event) {
		switch (event.getType()) {
		case EventsConfig.NEWS_DETAIL_GET_SUCCESS:
			tvTitle.setText(title);
			tvView.setText("浏览量  " + count);
			tvDate.setText(date);
			tvAuthor.setText(author);
			// The HTML body is loaded with no base URL, so relative links in it do not resolve
			// against any site.
			webContent.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
			break;
			
		case EventsConfig.NEWS_DETAIL_GET_FAILURE:
			ToastUtil.showNoticeToast(this, "获取信息失败！请检查网络");
			break;	
			
		default:			
			break;
		}
	}
	
	/**
	 * Draws nothing until the loader assigns a bitmap, which makes it an empty placeholder in the
	 * meantime.
	 */
	class URLDrawable extends BitmapDrawable {
		Bitmap bitmap;

		@Override
		public void draw(Canvas canvas) {
			if (bitmap != null)
				canvas.drawBitmap(bitmap, 0, 0, getPaint());
		}
	}

	class URLImageParser implements Html.ImageGetter {
		TextView mTextView;

		public URLImageParser(TextView t) {
			mTextView = t;
		}

		@Override
		public Drawable getDrawable(String source) {
			// The placeholder is returned at once with zero bounds. When loading completes, it
			// gets the bitmap and bounds equal to the image size. Then the TextView is invalidated
			// and its text is set again, so the layout is measured anew with the image in place.
			final URLDrawable urlDrawable = new URLDrawable();
			ImageLoader.getInstance().loadImage(source,
					new SimpleImageLoadingListener() {

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							urlDrawable.bitmap = loadedImage;
							urlDrawable.setBounds(0, 0, loadedImage.getWidth(),
									loadedImage.getHeight());
							mTextView.invalidate();
							mTextView.setText(mTextView.getText());
						}
					});
			return urlDrawable;
		}

	}
}
