/*
 * Lists the user's own answers, one row per QuestionsMyAnswerModel showing the answer content, its
 * date and the title of the answered question. The title line is built as an HTML snippet with two
 * font colours and rendered through Html.fromHtml, so a fixed prefix label in one colour comes
 * before the question title in another. Rows are reused through a holder stored as the view's tag.
 */
package com.iflytek.gansuyun.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.models.QuestionsMyAnswerModel;

import java.util.List;

/**
 * 
 * @Description 互动问答“我的回答”界面适配器
 * @ClassName QuestionsMyAnswersAdapter
 */
public class QuestionsMyAnswersAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater inflater;
	private List<QuestionsMyAnswerModel> questionsMyAnswerList;

	public QuestionsMyAnswersAdapter(Context context,
			List<QuestionsMyAnswerModel> questionsMyAnswerList) {
		this.context = context;
		this.questionsMyAnswerList = questionsMyAnswerList;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return questionsMyAnswerList.size();
	}

	@Override
	public Object getItem(int position) {
		return questionsMyAnswerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.questions_my_answers_item, null);
			holder = new ViewHolder();
			holder.tvContent = (TextView) convertView.findViewById(R.id.questions_my_answer_content);
			holder.tvDate = (TextView) convertView.findViewById(R.id.questions_my_answer_date);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.questions_my_answer_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		QuestionsMyAnswerModel questionsMyAnswer = questionsMyAnswerList.get(position);
		holder.tvContent.setText(questionsMyAnswer.getContent());
		// The prefix label is wrapped in a font tag with colour #1658b4, which Html.fromHtml turns
		// into a coloured span.
		String str = "<font color="+"#1658b4"+">回答问题：</font>";
		// The title goes into the markup as it is, so any markup characters inside it are
		// interpreted by Html.fromHtml rather than shown literally; a null title appears as the
		// text null.
		str = str+ "<font color= "+"#555555"+">" +questionsMyAnswer.getTitle()+"</font>";
		holder.tvTitle.setText(Html.fromHtml(str));
		holder.tvDate.setText(questionsMyAnswer.getDate());
		return convertView;
	}
	
	protected class ViewHolder {
		TextView tvContent;
		TextView tvTitle;
		TextView tvDate;
	}

}
