/*
 * Shows local files of one kind in the same row layout as the plain local file list, with the
 * check mark driven by each item's selected flag. The icon is chosen from the file path: images
 * and videos go through IFileIconHelper, and everything else gets an icon by extension.
 * clearSelectedStatus and setSelectedStatus set the flag on every item at once. Because they
 * change the shared items and do not redraw, the caller must notify the adapter afterwards.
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
import com.iflytek.gansuyun.file.FileSizeUtil;
import com.iflytek.gansuyun.file.IFileIconHelper;
import com.iflytek.gansuyun.file.IFileInfo;
import com.iflytek.gansuyun.file.IFileUtils;
import com.iflytek.utilities.scansdcard.SDCardOperateUtil;

import java.util.List;

public class LocalFileTypeAdapter extends BaseAdapter {

	private Context context;
	private List<IFileInfo> resList;
	private LayoutInflater layoutInflater;

	public LocalFileTypeAdapter(Context _context, List<IFileInfo> _listRes) {
		this.context = _context;
		this.resList = _listRes;
		this.layoutInflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return this.resList.size();
	}

	@Override
	public IFileInfo getItem(int position) {
		return this.resList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.local_file_item_view, null);
			viewHolder.file_img_icon = (ImageView) convertView.findViewById(R.id.file_img_icon);
			viewHolder.file_img_name = (TextView) convertView.findViewById(R.id.file_img_name);
			viewHolder.file_txt_size = (TextView) convertView.findViewById(R.id.file_txt_size);
			viewHolder.file_img_select = (ImageView) convertView.findViewById(R.id.file_img_select);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		IFileInfo fileInfo = this.resList.get(position);
		viewHolder.file_img_name.setText(fileInfo.name);
		if (fileInfo.selected) {
			viewHolder.file_img_select.setImageResource(R.drawable.send_hook_selected);
		} else {
			viewHolder.file_img_select.setImageResource(R.drawable.send_hook_normal);
		}
		
		// The path alone decides which icon source is used. The item's type fields are not
		// consulted.
		if (IFileUtils.checkIsImage(fileInfo.path) || IFileUtils.checkIsVideo(fileInfo.path)) {
			IFileIconHelper.getInstance(context).setIcon(fileInfo, viewHolder.file_img_icon);
		} else {
			SDCardOperateUtil.setResTypeIcon(SDCardOperateUtil.getFileExtension(fileInfo.path),
					viewHolder.file_img_icon);
		}
		
		// Unlike LocalFileAdapter, this adapter has no folder branch: every row shows a size and a
		// visible check mark.
		viewHolder.file_txt_size.setText(FileSizeUtil.formetFileSize(fileInfo.length));
		
		return convertView;
	}
	
	/**
	 * Clears the flag on every item in the shared list, so the caller's own items lose their
	 * selection too. An empty list is a no-op.
	 */
	public void clearSelectedStatus() {
		for(IFileInfo fileInfo : resList) {
			fileInfo.selected = false;
		}
	}
	
	/**
	 * Selects every item by setting its flag. A redraw is still needed before the check marks
	 * change.
	 */
	public void setSelectedStatus() {
		for(IFileInfo fileInfo : resList) {
			fileInfo.selected = true;
		}
	}

	class ViewHolder {
		ImageView file_img_icon;
		TextView file_img_name;
		TextView file_txt_size;
		ImageView file_img_select;
	}

}
