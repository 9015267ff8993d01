/*
 * Shows news items in a list view, one row per NewsModel, filling in a title and a date. Each row
 * is inflated once from the news_item layout, and a holder of its looked-up child views is stored
 * as the row's tag so that reused rows skip the lookups. The constructor stores the caller's list
 * itself, so later changes to that list appear once notifyDataSetChanged is called on the adapter.
 */
package com.iflytek.gansuyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.models.NewsModel;

import java.util.List;

public class NewsAdapter extends BaseAdapter {

	private List<NewsModel> newsList;
	private Context context;
	private LayoutInflater inflater;

	public NewsAdapter(Context context, List<NewsModel> newsList) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.newsList = newsList;
	}

	public int getCount() {
		return newsList.size();
	}

	public Object getItem(int position) {
		return newsList.get(position);
	}

	public long getItemId(int position) {
		// The row id is just the position, so an item's id changes when items before it are
		// inserted or removed.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		NewsViewholder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.news_item, null);
			holder = new NewsViewholder();
			holder .linearLayout=(LinearLayout) convertView.findViewById(R.id.news_item_layout);
			holder.tv_tittle = (TextView) convertView
					.findViewById(R.id.news_item_tittle);
			holder.tv_date = (TextView) convertView
					.findViewById(R.id.news_item_date);
			holder.img_arrow = (ImageView) convertView
					.findViewById(R.id.news_item_arrow);
			convertView.setTag(holder);

		} else {
			// A reused row always carries a holder, because every row is created in the branch
			// above, which sets the tag.
			holder = (NewsViewholder) convertView.getTag();
		}
		NewsModel model = newsList.get(position);
		holder.tv_tittle.setText(model.getTittle());
		holder.tv_date.setText(model.getDate());
		return convertView;
	}

	public class NewsViewholder {
		LinearLayout linearLayout;
		TextView tv_tittle;
		TextView tv_date;
		ImageView img_arrow;
	}

}
