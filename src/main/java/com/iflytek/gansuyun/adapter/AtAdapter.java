/*
 * Feeds a list of AtModel entries to a list view, one row per entry showing the head image and the
 * name. The adapter keeps the caller's list itself, not a copy, so changes to that list show after
 * notifyDataSetChanged.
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
import com.iflytek.gansuyun.common.EduApplication;
import com.iflytek.gansuyun.models.AtModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * @ 选人列表：头像和名字
 */
public class AtAdapter extends BaseAdapter {
	private Context context;
	private List<AtModel> list;

	public AtAdapter(Context context, List<AtModel> list) {
		this.context = context;
		this.list = list;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is. Both the image and the name are set again below, so
		// nothing from an earlier entry stays.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.at_item, parent, false);
		}
		AtModel model = list.get(position);
		// The application context must be an EduApplication for this cast to work. An empty head
		// address shows the placeholder from the circle-avatar options.
		ImageLoader.getInstance().displayImage(model.getHead(), (ImageView) convertView.findViewById(R.id.ai_img_head),
				((EduApplication) context.getApplicationContext()).getOptionsForCircleAvatar());
		((TextView) convertView.findViewById(R.id.ai_tv_name)).setText(model.getName());
		return convertView;
	}
}
