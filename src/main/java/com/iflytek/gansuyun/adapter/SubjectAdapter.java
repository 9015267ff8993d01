/*
 * Lists subject names and marks the one at index current as chosen: its text is disabled and its
 * arrow image is set to the pressed drawable. Callers change the choice with setCurrent and then
 * have the list rebind its rows. Every getView inflates a fresh row.
 */
package com.iflytek.gansuyun.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.gansuyun.R;

import java.util.List;

public class SubjectAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;

	private Context context;
	
	private List<String> list;
	
	/**
	 * Index of the chosen subject. A value outside the list's range simply matches no row.
	 */
	private int current;
	
	
	public SubjectAdapter(Context context,List<String> list, int current) {
		super();
		this.context = context;
		this.list = list;
		this.current = current;
		this.inflater = LayoutInflater.from(context);
	}
	
	
	
	
	
	public int getCurrent() {
		return current;
	}





	public void setCurrent(int current) {
		this.current = current;
	}





	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 用于类似textView的显示，可以将相应的小四边形信息放入
	public class SubjectViewHolder {
		TextView tv;
		ImageView img;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// No convert view is reused; each call inflates a new row and holder.
		SubjectViewHolder holder = new SubjectViewHolder();
		convertView = inflater.inflate(R.layout.subject_item, null);
		holder.tv = (TextView) convertView.findViewById(R.id.subject_tv);
		holder.img = (ImageView)convertView.findViewById(R.id.subject_img);
		holder.tv.setText(list.get(position));
		// Only an exact index match counts, so the chosen row follows current and not the row's
		// text.
		if(current ==position){
			holder.tv.setEnabled(false);
			Drawable drawable = context.getResources().getDrawable(R.drawable.arrow_pressed);
			holder.img.setImageDrawable(drawable);
		}else{
			holder.tv.setEnabled(true);
		}

		return convertView;
	}

}
