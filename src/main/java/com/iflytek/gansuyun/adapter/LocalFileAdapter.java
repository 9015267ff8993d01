/*
 * Lists local files and folders for picking. Each item's own selected flag controls its check
 * mark, so selection state lives in the shared item objects rather than in the adapter. Folders
 * get a small folder icon, no size, and a hidden check mark. Files get an icon from
 * IFileIconHelper and a formatted size taken from their length.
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

import java.util.List;

public class LocalFileAdapter extends BaseAdapter {

	private Context context;
	private List<IFileInfo> resList;
	private LayoutInflater layoutInflater;

	public LocalFileAdapter(Context _context, List<IFileInfo> _listRes) {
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
		// The check mark image follows the item's selected field. Whoever toggles that field must
		// then redraw the list.
		if (fileInfo.selected) {
			viewHolder.file_img_select.setImageResource(R.drawable.send_hook_selected);
		} else {
			viewHolder.file_img_select.setImageResource(R.drawable.send_hook_normal);
		}
		
		// INVISIBLE keeps the check mark's space in the layout while stopping it from being seen
		// for folders. The size is cleared so text from a recycled file row does not remain.
		if (fileInfo.isDir) {
			viewHolder.file_img_icon.setImageResource(R.drawable.icon_small_folder);
			viewHolder.file_img_select.setVisibility(View.INVISIBLE);
			viewHolder.file_txt_size.setText("");
		} else {
			// Files show the check mark and a size formatted from their length in bytes.
			IFileIconHelper.getInstance(context).setIcon(fileInfo, viewHolder.file_img_icon);
			viewHolder.file_img_select.setVisibility(View.VISIBLE);
			viewHolder.file_txt_size.setText(FileSizeUtil.formetFileSize(fileInfo.length));
		}
		
		return convertView;
	}

	class ViewHolder {
		ImageView file_img_icon;
		TextView file_img_name;
		TextView file_txt_size;
		ImageView file_img_select;
	}

}
