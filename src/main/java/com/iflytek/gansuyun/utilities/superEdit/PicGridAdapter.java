/*
 * Turns a list of PicModel entries into grid cells, each inflated from picgrid_item and showing
 * the entry's bitmap. getCount and getItem read the list the constructor received, held by
 * reference, so later changes the caller makes to it show up here. getView reuses a recycled cell
 * when given one and tags each cell with its position.
 */
package com.iflytek.gansuyun.utilities.superEdit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.iflytek.gansuyun.R;

import java.util.ArrayList;

public class PicGridAdapter extends BaseAdapter {
	private Context curContext;// 上下文

	private LayoutInflater layoutInflater;

	private LinearLayout linearLayout;// 图片项的布局

	// 图片list
	private ArrayList<PicModel> piclist = new ArrayList<PicModel>();

	public PicGridAdapter(Context context, ArrayList<PicModel> piclist) {
		this.curContext = context;
		this.piclist = piclist;

		// 获得LayoutInflater对象(用于实例化布局文件)
		layoutInflater = (LayoutInflater) curContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return piclist.size();
	}

	@Override
	public PicModel getItem(int position) {
		return piclist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 实例化布局
		if (convertView == null) {
			linearLayout = (LinearLayout) layoutInflater.inflate(
					R.layout.picgrid_item, null);
		} else {
			linearLayout = (LinearLayout) convertView;
		}

		// 最多显示9张图片
		if (position >= 9) {
			linearLayout.setVisibility(View.GONE);
		} else {
			linearLayout.setVisibility(View.VISIBLE);
		}

		// 获得图片控件
		ImageView image = (ImageView) linearLayout.findViewById(R.id.pic);

		image.setImageBitmap(piclist.get(position).getPic());

		linearLayout.setTag(position);

		return linearLayout;
	}
}
