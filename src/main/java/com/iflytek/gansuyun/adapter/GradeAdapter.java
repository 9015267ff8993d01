/*
 * Shows a list of grade labels in which the row at the current index is marked: its text is
 * disabled and its check image is shown. The current index is set in the constructor and by
 * setCurrent, and the view does not change until the list is redrawn.
 */
package com.iflytek.gansuyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.gansuyun.R;

import java.util.List;

public class GradeAdapter extends BaseAdapter{
	private Context context;
	private List<String> list;
	/**
	 * Index of the marked row. A value that matches no position, such as -1, marks no row.
	 */
	private int current;
	private LayoutInflater inflater;

	public GradeAdapter(Context context, List<String> list, int current) {
		this.context = context;
		this.list = list;
		this.current = current;
		inflater = LayoutInflater.from(context);
	}

	public int getCurrent() {
		return current;
	}

	/**
	 * Only stores the index; notifyDataSetChanged is needed before the mark moves.
	 */
	public void setCurrent(int current) {
		this.current = current;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		// Every call inflates a new row and ignores the recycled view. The holder is local and is
		// never stored as a tag.
		SubjectViewHolder viewHolder = new SubjectViewHolder();
		View convertView = inflater.inflate(R.layout.grade_item, null);
		viewHolder.tv = (TextView) convertView.findViewById(R.id.grade_tv);
		viewHolder.img = (ImageView) convertView.findViewById(R.id.grade_img);
		viewHolder.tv.setText(list.get(i));
		// Every row is set explicitly in one of the two branches, so the enabled state and image
		// visibility never carry over from an earlier row.
		if(current == i){
			viewHolder.tv.setEnabled(false);
			viewHolder.img.setVisibility(View.VISIBLE);
		}else {
			viewHolder.tv.setEnabled(true);
			viewHolder.img.setVisibility(View.GONE);
		}
		return convertView;
	}

	public class SubjectViewHolder {
		TextView tv;
		ImageView img;
	}
}
