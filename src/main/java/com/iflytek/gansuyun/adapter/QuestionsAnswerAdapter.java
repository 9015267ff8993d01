/*
 * Lists the answers to one question and lets the viewer adopt an answer as the best one or delete
 * an answer. Each row shows author, content, time and a round avatar. The delete and adopt
 * controls are shown only when the model's flags allow them. Tapping either control opens a
 * confirm dialog through DialogUtil; confirming sends a GET request with AsyncHttpClient, and a
 * success status posts a QUESTIONS_REFRESH QuestionsDetailEvents on the default EventBus. The
 * adapter never changes its own list, so a refresh depends on a subscriber reloading the data.
 */
package com.iflytek.gansuyun.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.events.EventsConfig;
import com.iflytek.gansuyun.events.QuestionsEvents;
import com.iflytek.gansuyun.models.QuestionsAnswerModel;
import com.iflytek.utilities.CircleBitmapDisplayer;
import com.iflytek.utilities.DialogUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description 互动问答二级界面回答适配器
 * @ClassName QuestionsAnswerAdapter
 */
public class QuestionsAnswerAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater inflater;
	private List<QuestionsAnswerModel> questionsAnswerList;
	/**
	 * The question id, sent as qid with every adopt request.
	 */
	private String qid;
	/**
	 * The current user's id, sent as uid with adopt requests; delete requests do not include it.
	 */
	private String uid;

	public QuestionsAnswerAdapter(Context context, List<QuestionsAnswerModel> questionsAnswerList, String qid, String uid) {
		this.context = context;
		this.questionsAnswerList = questionsAnswerList;
		this.inflater = LayoutInflater.from(context);
		this.qid = qid;
		this.uid = uid;
	}

	@Override
	public int getCount() {
		return questionsAnswerList.size();
	}

	@Override
	public Object getItem(int position) {
		return questionsAnswerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.questions_answer, null);
			holder = new ViewHolder();
			holder.imgHeader = (ImageView) convertView.findViewById(R.id.questions_answer_header);
			holder.tvAuthor = (TextView) convertView.findViewById(R.id.questions_answer_author);
			holder.tvDelete = (TextView) convertView.findViewById(R.id.questions_answer_delete);
			holder.tvContent = (TextView) convertView.findViewById(R.id.questions_answer_content);
			holder.imgAccept = (ImageView) convertView.findViewById(R.id.questions_answer_accept);
			holder.tvAdopt = (TextView) convertView.findViewById(R.id.questions_answer_accept_text);
			holder.layoutAdopt = (LinearLayout) convertView.findViewById(R.id.questions_answer_adopt);
			holder.tvTime = (TextView) convertView.findViewById(R.id.questions_answer_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Declared final because the click listeners below capture it. New listeners are attached
		// on every bind, so a reused row's controls always act on the answer it shows now.
		final QuestionsAnswerModel questionsAnswer = questionsAnswerList.get(position);
		holder.tvAuthor.setText(questionsAnswer.getAuthor());
		holder.tvContent.setText(questionsAnswer.getContent());
		holder.tvTime.setText(questionsAnswer.getCtime());
		// Both visibility branches are needed because a reused row would otherwise keep the
		// previous item's delete and adopt visibility.
		if(questionsAnswer.isCanDelete()) {
			holder.tvDelete.setVisibility(View.VISIBLE);
		} else {
			holder.tvDelete.setVisibility(View.GONE);
		}
		if(!questionsAnswer.isCanAdopt()) {
			holder.layoutAdopt.setVisibility(View.GONE);
		} else {
			holder.layoutAdopt.setVisibility(View.VISIBLE);
		}
		// The options are rebuilt on every bind; they cache the avatar in memory and on disk and
		// draw it through CircleBitmapDisplayer.
		DisplayImageOptions DisplayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).displayer(new CircleBitmapDisplayer()).build();
		// ImageLoader must have been initialised with a configuration before the first bind, or
		// displayImage throws.
		ImageLoader.getInstance().displayImage(questionsAnswer.getHeaderUrl(), holder.imgHeader, DisplayImageOptions);
		
		//采纳为最佳
		holder.layoutAdopt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first listener only closes the dialog. The second sends the adopt request
				// and then closes the dialog at once, without waiting for the response.
				DialogUtil.showChooseDialog(context, "确定采纳为最佳答案", 
 						"取消", "确定", new View.OnClickListener() {
 							@Override
							public void onClick(View v) {
								DialogUtil.cancleChooseDialog(context);
							}
 						}, new View.OnClickListener() {
 							@Override
 							public void onClick(View v) {
 								// uid and qid come from the adapter's fields; the answer id comes
 								// from the captured model.
 								HttpAdopt(uid, questionsAnswer.getAnswerId(), qid);
 								DialogUtil.cancleChooseDialog(context);
 							}
 						});
			}
		});
		
		//删除
		holder.tvDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtil.showChooseDialog(context, "确定删除！", 
 						"取消", "确定", new View.OnClickListener() {
 							@Override
							public void onClick(View v) {
								DialogUtil.cancleChooseDialog(context);
							}
 						}, new View.OnClickListener() {
 							@Override
 							public void onClick(View v) {
 								// Delete sends only the answer id of the captured model.
 								HttpDelete(questionsAnswer.getAnswerId());
 								DialogUtil.cancleChooseDialog(context);
 							}
 						});
			}
		});
		return convertView;
	}
	
	/**
	 * 采纳
	 * @param uid
	 * @param ansid
	 * @param qid
	 */
	private void HttpAdopt(String uid, String ansid, String qid) {
		// A new client is built on every call, and the request parameters go into the GET query
		// string. The response handler runs later, after the dialog has already been closed.
		RequestParams params = new RequestParams();
		params.put("ansid", ansid);
		params.put("uid", uid);
		params.put("qid", qid);
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.get("http://edu.portal.example:9101/onlineAnswer/adoptAnswer", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// The bytes are decoded with the platform default charset.
					String responseStr = new String(responseBody);
					// A leading U+FEFF byte order mark is dropped, because JSONObject cannot parse
					// text that begins with it.
					if(responseStr.startsWith("\ufeff")) {
						responseStr = responseStr.substring(1);
					}
					Log.e("QUESTIONS_ADOPT", responseStr);
					JSONObject json = new JSONObject(responseStr);
					// Adoption counts as successful only when status is the string 200. A missing
					// status key throws JSONException, which is caught and printed, so no event is
					// posted.
					if(json.getString("status").equals("200")) {
						EventBus.getDefault().post(new QuestionsEvents.QuestionsDetailEvents(EventsConfig.QUESTIONS_REFRESH));
					} 
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Network failures and non-2xx responses end here and produce nothing: no event and no
			// message to the user.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				
			}
		});
	}
	
	/**
	 * 删除
	 * @param ansid
	 */
	private void HttpDelete(String ansid) {
		// The answer id is sent under the key aid here, whereas HttpAdopt sends it as ansid.
		RequestParams params = new RequestParams();
		params.put("aid", ansid);
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.get("http://edu.portal.example:9101/onlineAnswer/deleteAnswerByAid", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] byteString) {
				try {
					String responseStr = new String(byteString);
					if(responseStr.startsWith("\ufeff")) {
						responseStr = responseStr.substring(1);
					}
					Log.e("QUESTIONS_DELETE", responseStr);
					JSONObject json = new JSONObject(responseStr);
					// Deletion counts as successful only when status is the string 1, unlike the
					// 200 checked for adoption; any other value posts nothing.
					if(json.getString("status").equals("1")) {
						EventBus.getDefault().post(new QuestionsEvents.QuestionsDetailEvents(EventsConfig.QUESTIONS_REFRESH));
					} 
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				
			}
		});
	}

	protected class ViewHolder {
		ImageView imgHeader;
		TextView tvAuthor;
		TextView tvDelete;
		TextView tvContent;
		ImageView imgAccept;
		TextView tvAdopt;
		LinearLayout layoutAdopt;
		TextView tvTime;
	}

}
