/*
 * Binds DynamicCommentModel entries to detail rows: a circle avatar from the middle-size address,
 * then the name, time and content. Each getView call resets all four views, so recycled rows carry
 * nothing over.
 */
package com.iflytek.gansuyun.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.common.EduApplication;
import com.iflytek.gansuyun.models.DynamicCommentModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 动态详情的评论：头像、名字、时间、内容
 */
public class DynamicCommentDetailAdapter extends BaseAdapter {
	private Context context;
	private List<DynamicCommentModel> list;

	public DynamicCommentDetailAdapter(Context context, List<DynamicCommentModel> list) {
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.dynamic_comment_detail_item, parent, false);
		}
		// Name and time are set as plain text, while the content goes through Html.fromHtml.
		// String.valueOf makes a null content render as the word null instead of failing.
		DynamicCommentModel model = list.get(position);
		// Requires the application to be an EduApplication. An empty avatar address falls back to
		// the placeholder in the circle-avatar options.
		ImageLoader.getInstance().displayImage(model.getAvatar_middle(),
				(ImageView) convertView.findViewById(R.id.dcdi_img_avatar),
				((EduApplication) context.getApplicationContext()).getOptionsForCircleAvatar());
		((TextView) convertView.findViewById(R.id.dcdi_tv_name)).setText(model.getUname());
		((TextView) convertView.findViewById(R.id.dcdi_tv_time)).setText(model.getCtime());
		((TextView) convertView.findViewById(R.id.dcdi_tv_content)).setText(Html.fromHtml(String.valueOf(model.getContent())));
		return convertView;
	}
}
