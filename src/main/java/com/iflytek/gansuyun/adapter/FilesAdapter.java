/*
 * Shows a list of cloud-drive entries, each with an icon, name, size, and modified date and time.
 * Two flags change what every row shows: editing mode adds a selection mark drawn from a list of
 * selected positions, and shared-drive mode adds the uploader's name. The list and both flags can
 * be replaced at any time. Only notifyDataSetChanged(List) also triggers a redraw.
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
import com.iflytek.utilities.scansdcard.SDCardOperateUtil;

import java.util.List;

public class FilesAdapter extends BaseAdapter {

	private Context context;
	private List<NetDiskFile> resList;
	private LayoutInflater layoutInflater;
	
	/**
	 * Selection is stored as row positions, not IDs, so it stays correct only while the list order
	 * is unchanged. A null list means no row is selected.
	 */
	private List<Integer> listSelectedPos = null;
	private boolean isShareNetPan = false;
	private boolean isEditor = false;

	public FilesAdapter(Context context, List<NetDiskFile> _list) {
		this.context = context;
		this.resList = _list;
		this.layoutInflater = LayoutInflater.from(context);
	}
	
	public FilesAdapter(Context context, List<NetDiskFile> _list, boolean isShareNetPan) {
		this(context, _list);
		this.isShareNetPan = isShareNetPan;
	}
	
	/**
	 * The caller's list is stored by reference, and the rows are not redrawn here.
	 */
	public void setListSelectedPos(List<Integer> mlistSelectedPos)  {
		this.listSelectedPos = mlistSelectedPos;
	}
	
	public void setEditor(boolean isEditor) {
		this.isEditor = isEditor;
	}
	
	public boolean isEditor() {
		return this.isEditor;
	}
	
	/**
	 * This swaps the data but does not refresh the view; notifyDataSetChanged(List) does both.
	 */
	public void setListNetDiskFile(List<NetDiskFile> resList) {
		this.resList = resList;
	}
	
	@Override
	public int getCount() {
		return this.resList.size();
	}

	@Override
	public NetDiskFile getItem(int position) {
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
					R.layout.file_item_view, null);
			viewHolder.file_img_icon = (ImageView) convertView.findViewById(R.id.file_img_icon);
			viewHolder.file_img_name = (TextView) convertView.findViewById(R.id.file_img_name);
			viewHolder.file_txt_size = (TextView) convertView.findViewById(R.id.file_txt_size);
			viewHolder.file_modified_date = (TextView) convertView.findViewById(R.id.file_txt_modified_date);
			viewHolder.file_txt_user = (TextView) convertView.findViewById(R.id.file_txt_user);
			viewHolder.file_img_select = (ImageView) convertView.findViewById(R.id.file_img_select);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		NetDiskFile fileInfo = this.resList.get(position);
		
		boolean isDir = fileInfo.isDir;
		// Folders get a fixed folder icon and hide the size. Files get an icon chosen by their
		// extension.
		if (isDir)  {
			viewHolder.file_img_icon.setImageResource(R.drawable.icon_folder);
			viewHolder.file_txt_size.setVisibility(View.GONE);
		} else {
			SDCardOperateUtil.setResTypeIcon(fileInfo.extension, viewHolder.file_img_icon);
			viewHolder.file_txt_size.setVisibility(View.VISIBLE);
		}
		
		viewHolder.file_img_name.setText(fileInfo.name);
		// The size text is set even for folders. It stays hidden there because of the visibility
		// chosen above.
		viewHolder.file_txt_size.setText(fileInfo.size);
		viewHolder.file_modified_date.setText(fileInfo.date + "  " + fileInfo.time);
		
		if (isEditor) {
			viewHolder.file_img_select.setVisibility(View.VISIBLE);
			// The null check lets editing mode run before any selection list has been supplied;
			// every row then shows as unselected.
			if (listSelectedPos != null && listSelectedPos.contains(position)) {
				viewHolder.file_img_select.setImageResource(R.drawable.send_hook_selected);
			} else {
				viewHolder.file_img_select.setImageResource(R.drawable.send_hook_normal);
			}
		} else {
			viewHolder.file_img_select.setVisibility(View.GONE);
		}
		
		// The uploader name is shown only in shared-drive mode, set by the three-argument
		// constructor.
		if (isShareNetPan) {
			viewHolder.file_txt_user.setVisibility(View.VISIBLE);
			viewHolder.file_txt_user.setText(fileInfo.uploaderName);
		} else {
			viewHolder.file_txt_user.setVisibility(View.GONE);
		}

		return convertView;
	}
	
	/**
	 * Replaces the data and then asks the base adapter to notify observers, so the list redraws
	 * with the new items.
	 */
	public void notifyDataSetChanged(List<NetDiskFile> _list) {
		this.resList = _list;
		super.notifyDataSetChanged();
	}

	class ViewHolder {
		ImageView file_img_icon;
		TextView file_img_name;
		TextView file_txt_size;
		TextView file_modified_date;
		TextView file_txt_user;
		ImageView file_img_select;
	}

}
