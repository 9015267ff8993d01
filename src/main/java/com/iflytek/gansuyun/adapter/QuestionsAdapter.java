/*
 * Lists questions for the interactive Q&A screen, binding each QuestionsModel's number, title,
 * time and solved state into a row built from the questions_item layout. Rows are reused through a
 * holder kept as the view's tag. Because of that reuse, every field is set again on each call,
 * including the state text and its enabled flag, so nothing from the previously shown item is left
 * behind.
 */
package com.iflytek.gansuyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.models.QuestionsModel;

import java.util.List;

/**
 * 
 * @Description 互动问答一级界面Adapter
 * @ClassName QuestionsAdapter
 */
public class QuestionsAdapter extends BaseAdapter {
	
	private List<QuestionsModel> questionsList;
	private Context context;
	private LayoutInflater inflater;

	public QuestionsAdapter(Context context, List<QuestionsModel> questionsList) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.questionsList = questionsList;
	}
	
	@Override
	public int getCount() {
		return questionsList.size();
	}

	@Override
	public Object getItem(int position) {
		return questionsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QuestionsViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.questions_item, null);
			holder = new QuestionsViewHolder();
			holder.tv_number = (TextView) convertView.findViewById(R.id.questions_item_number);
			holder.tv_state = (TextView) convertView.findViewById(R.id.questions_item_state);
			holder.tv_time = (TextView) convertView.findViewById(R.id.questions_item_time);
			holder.tv_title = (TextView) convertView.findViewById(R.id.questions_item_title);
			convertView.setTag(holder);
		} else {
			holder = (QuestionsViewHolder) convertView.getTag();
		}
		QuestionsModel model = questionsList.get(position);
		// Concatenating with an empty string turns the number into a String, so the text overload
		// of setText is the one called.
		holder.tv_number.setText(model.getNumber()+"");
		holder.tv_title.setText(model.getTitle());
		holder.tv_time.setText(model.getTime());
		// A solved question gets the resolved label with the state view enabled, and an unsolved
		// one the unresolved label with it disabled. Both branches set both the text and the flag,
		// so a reused row never keeps the previous item's state.
		if(model.isState()) {
			holder.tv_state.setText("已解决");
			holder.tv_state.setEnabled(true);
		} else {
			holder.tv_state.setText("未解决");
			holder.tv_state.setEnabled(false);
		}
		return convertView;
	}
	
	public class QuestionsViewHolder {
		TextView tv_number;
		TextView tv_title;
		TextView tv_time;
		TextView tv_state;
	}

}
