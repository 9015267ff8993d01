/*
 * Binds a list of NetDiskFile entries to rows that each show the entry's name. Rows are recycled
 * through a ViewHolder kept as the view's tag, and getItem returns the NetDiskFile at a given
 * position.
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
import com.iflytek.gansuyun.file.NetDiskFile;

import java.util.List;

public class DirAdapter extends BaseAdapter {
	private Context context;
	private List<NetDiskFile> resList;
	private LayoutInflater layoutInflater;

	public DirAdapter(Context context,List<NetDiskFile> resList) {
		this.context = context;
		this.resList = resList;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return resList.size();
	}

	@Override
	public NetDiskFile getItem(int position) {
		return resList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated and given a holder only when no recycled view is offered;
		// otherwise the holder stored in the tag is reused.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.file_dir_item_view, null);
			viewHolder.file_img_icon = (ImageView) convertView.findViewById(R.id.img_file_dir_icon);
			viewHolder.file_txt_name = (TextView) convertView.findViewById(R.id.txt_file_dir_name);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Only the name is written on each bind, so the icon view keeps whatever the layout
		// defines.
		NetDiskFile fileInfo = resList.get(position);
		viewHolder.file_txt_name.setText(fileInfo.name);
		return convertView;
	}
	
	class ViewHolder {
		ImageView file_img_icon;
		TextView file_txt_name;
	}
}
