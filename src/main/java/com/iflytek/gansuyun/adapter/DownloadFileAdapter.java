/*
 * Turns a flat list of download records into a grouped list view: the records are sorted by
 * download status, and a header row is inserted before each of three groups (in progress,
 * downloaded, failed). getNewListNetDiskFile builds that grouped list and fills the per-group
 * counts, and getView reads those counts back when drawing each header. The constructor and
 * setListNetDiskFile both rebuild the grouped list. The editing flag and the selected-ID list
 * change only how file rows are drawn. The adapter does not redraw itself, so callers must call
 * notifyDataSetChanged after changing anything.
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
import com.iflytek.gansuyun.file.NetDiskFile;
import com.iflytek.gansuyun.ui.CircleProgress;
import com.iflytek.utilities.scansdcard.SDCardOperateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DownloadFileAdapter extends BaseAdapter {

	/**
	 * These values are returned by getItemViewType, and ListView uses them to choose a recycle
	 * pool. They must stay below the 2 returned by getViewTypeCount.
	 */
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_FILE = 1;
	
	private LayoutInflater layoutInflater;
	private Context context;
	private List<NetDiskFile> listNetDiskFile = null;
	/**
	 * Only getNewListNetDiskFile adds to these counts. Index 0 is any status below 3, index 1 is
	 * status 3, and index 2 is every other status.
	 */
	private int[] count = new int[]{0,0,0};//下载中  已下载  下载失败的数量
	/**
	 * While editing, each file's fid is looked up in this list. setListSelectedFileID stores the
	 * caller's list itself, so the caller's later edits appear on the next redraw.
	 */
	private List<String> listSelectedFileID = new ArrayList<String>();//当前被选的文件ID
	private boolean isEditing;

	public DownloadFileAdapter(Context _context, List<NetDiskFile> _listRes) {
		this(_context, _listRes, false);
	}

	/**
	 * The passed list is sorted in place and then replaced by a new list that includes header
	 * rows. From then on, positions and getCount include the headers.
	 */
	public DownloadFileAdapter(Context _context, List<NetDiskFile> _listRes, boolean isEditing) {
		this.context = _context;
		this.isEditing = isEditing;
		this.layoutInflater = LayoutInflater.from(this.context);
		this.listNetDiskFile = _listRes;
		this.listNetDiskFile = getNewListNetDiskFile();
	}
	
	public void setListNetDiskFile(List<NetDiskFile> _listNetDiskFile) {
		// The counts are zeroed first because getNewListNetDiskFile only adds to them. Without
		// this reset they would keep growing on every refresh.
		count[0] = 0;count[1] = 0;count[2] = 0;
		this.listNetDiskFile = _listNetDiskFile;
		this.listNetDiskFile = getNewListNetDiskFile();
	}
	
	public void setEditing(boolean isEditing) {
		this.isEditing = isEditing;
	}
	
	public boolean isEditing() {
		return this.isEditing;
	}
	
	public void setListSelectedFileID(List<String> listSelectedFileID) {
		this.listSelectedFileID = listSelectedFileID;
	}
	
	//未下载完成  已下载  下载失败
	private List<NetDiskFile> getNewListNetDiskFile() {
		// The list is sorted by ascending status so each group is contiguous, and one pass then
		// adds a header before the first file of each group. For example, statuses 3,0,4,1 sort to
		// 0,1,3,4 and give header0, 0, 1, header1, 3, header2, 4, with counts {2,1,1}.
		Collections.sort(listNetDiskFile, new Comparator<NetDiskFile>() {
			@Override
			public int compare(NetDiskFile first, NetDiskFile second) {
				// Only the sign of the difference is returned. Collections.sort is stable, so
				// files with the same status keep their incoming order.
				int value = first.downloadStatus - second.downloadStatus;
				
				if (value > 0) {
					return 1;
				} else  if(value < 0) {
					return -1;
				} else {
					return 0;
				}
			}
		});
		
		boolean downloadingHeaderAdded = false;
		boolean downloadedHeaderAdded = false;
		boolean failedHeaderAdded = false;
		// This local list shadows the field. Inside the loop, this.listNetDiskFile is the sorted
		// input, and this local is the result being built.
		List<NetDiskFile> listNetDiskFile = new ArrayList<NetDiskFile>();
		NetDiskFile netDiskFile;
		NetDiskFile file;
		for (int i=0; i<this.listNetDiskFile.size(); i++) {
			file = this.listNetDiskFile.get(i);
			//0 正在下载
			if (file.downloadStatus < 3 && downloadingHeaderAdded == false) {
				netDiskFile = new NetDiskFile();
				netDiskFile.isFileHead = true;
				netDiskFile.headType = 0;
				listNetDiskFile.add(netDiskFile);
				downloadingHeaderAdded = true;
			}
			//已下载
			if (file.downloadStatus == 3 && downloadedHeaderAdded == false) {
				netDiskFile = new NetDiskFile();
				netDiskFile.isFileHead = true;
				netDiskFile.headType = 1;
				listNetDiskFile.add(netDiskFile);
				downloadedHeaderAdded = true;
			}
			//下载失败
			if (file.downloadStatus == 4 && failedHeaderAdded == false) {
				netDiskFile = new NetDiskFile();
				netDiskFile.isFileHead = true;
				netDiskFile.headType = 2;
				listNetDiskFile.add(netDiskFile);
				failedHeaderAdded = true;
			}
			// The flag is forced to false so that getItemViewType always treats a real record as a
			// file row.
			file.isFileHead = false;
			listNetDiskFile.add(file);
			
			// Negative statuses are counted as in progress, and any status above 3 is counted as
			// failed.
			if (file.downloadStatus < 3) {
				count[0]++;
			} else if (file.downloadStatus == 3) {
				count[1]++;
			} else {
				count[2]++;
			}
		}
		
		return listNetDiskFile;
	}

	@Override
	public int getCount() {
		return this.listNetDiskFile.size();
	}

	@Override
	public NetDiskFile getItem(int position) {
		return this.listNetDiskFile.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
    public int getItemViewType(int position) {
		NetDiskFile file = this.listNetDiskFile.get(position);
        // Header rows are the synthetic records created in getNewListNetDiskFile, the only ones
        // with isFileHead set to true.
        return file.isFileHead ? TYPE_HEADER : TYPE_FILE;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		ViewHolderCount viewHolderCount = null;
		int itemType = getItemViewType(position);
		// ListView passes back only a view of the same type. That keeps the tag casts in the else
		// branch matched to the holder created here.
		if (convertView == null) {
			if (itemType == TYPE_FILE) {
				viewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(
						R.layout.download_file_item_view, null);
				viewHolder.file_img_icon = (ImageView) convertView.findViewById(R.id.file_img_icon);
				viewHolder.file_img_name = (TextView) convertView.findViewById(R.id.file_img_name);
				viewHolder.file_txt_size = (TextView) convertView.findViewById(R.id.file_txt_size);
				viewHolder.file_txt_modified_date = (TextView) convertView.findViewById(R.id.file_txt_modified_date);
				viewHolder.file_txt_download_speed = (TextView) convertView.findViewById(R.id.file_txt_download_speed);
				viewHolder.file_txt_status = (TextView) convertView.findViewById(R.id.file_txt_status);
				viewHolder.file_progress_download = (CircleProgress) convertView.findViewById(R.id.file_progress_download);
				viewHolder.file_img_selected = (ImageView) convertView.findViewById(R.id.file_img_select);
				convertView.setTag(viewHolder);
			} else {
				viewHolderCount = new ViewHolderCount();
				convertView = layoutInflater.inflate(
						R.layout.download_file_count_item_view, null);
				viewHolderCount.txtCount = (TextView) convertView.findViewById(R.id.txt_count);
				convertView.setTag(viewHolderCount);
			}
		} else {
			if (itemType == TYPE_FILE) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				viewHolderCount = (ViewHolderCount) convertView.getTag();
			}
		}
		
		NetDiskFile fileInfo = this.listNetDiskFile.get(position);
		
		if (itemType == TYPE_FILE) {
			String downloadStatus = "";
			String strSize = null;
			int idownloadStatus = fileInfo.downloadStatus;
			String id = fileInfo.fid;
			
			//是否正在下载等情况的实时更新状态
			//下载状态 0 正在下载 1 等待下载 3 下载完成 4下载失败
			switch(idownloadStatus) {
			case 0:
				// Progress is computed in float and truncated, so 512 of 2048 gives 25. If
				// totalSize is 0, the float division yields NaN or infinity, which cast to 0 or
				// Integer.MAX_VALUE.
				int downloadProgress = (int) ((float) fileInfo.currentSize / (float) fileInfo.totalSize * 100);
				String strDownloadSpeed = FileSizeUtil.formatNetSpeed(fileInfo.downloadSpeed);
				viewHolder.file_txt_download_speed.setVisibility(View.VISIBLE);
				viewHolder.file_txt_modified_date.setVisibility(View.GONE);
				viewHolder.file_txt_download_speed.setText(strDownloadSpeed);
				strSize = FileSizeUtil.formetFileSize(fileInfo.currentSize) + "/"
						+ FileSizeUtil.formetFileSize(fileInfo.totalSize);
				viewHolder.file_progress_download.setVisibility(View.VISIBLE);
				viewHolder.file_progress_download.setMainProgress(downloadProgress);
				break;
			// A waiting file shows an empty progress ring, the waiting text in the speed slot, and
			// a size of zero over the total.
			case 1:
				downloadStatus = "正在等待...";
				viewHolder.file_progress_download.setMainProgress(0);
				viewHolder.file_progress_download.setVisibility(View.VISIBLE);
				viewHolder.file_txt_download_speed.setVisibility(View.VISIBLE);
				viewHolder.file_txt_download_speed.setText(downloadStatus);
				viewHolder.file_txt_modified_date.setVisibility(View.GONE);
				strSize = FileSizeUtil.formetFileSize(0) + "/"
						+ FileSizeUtil.formetFileSize(fileInfo.totalSize);
				break;
			case 2:
				break;
			// A finished file swaps the speed for its date and time and shows the full size on
			// both sides of the slash.
			case 3:
				downloadStatus = "已下载";
				viewHolder.file_txt_download_speed.setVisibility(View.GONE);
				viewHolder.file_txt_modified_date.setVisibility(View.VISIBLE);
				viewHolder.file_txt_modified_date.setText(fileInfo.date + "  " + fileInfo.time);
				strSize = FileSizeUtil.formetFileSize(fileInfo.totalSize) + "/"
						+ FileSizeUtil.formetFileSize(fileInfo.totalSize);
				viewHolder.file_progress_download.setVisibility(View.GONE);
				break;
			case 4:
				downloadStatus = "下载失败";
				viewHolder.file_progress_download.setVisibility(View.GONE);
				viewHolder.file_txt_download_speed.setVisibility(View.GONE);
				viewHolder.file_txt_modified_date.setVisibility(View.VISIBLE);
				viewHolder.file_txt_modified_date.setText(fileInfo.date + "  " + fileInfo.time);
				strSize = FileSizeUtil.formetFileSize(0) + "/"
						+ FileSizeUtil.formetFileSize(fileInfo.totalSize);
				break;
			}
			
			// This runs after the switch, so editing mode overrides whatever progress visibility
			// the status chose.
			if (isEditing) {
				viewHolder.file_progress_download.setVisibility(View.GONE);//编辑时  下载进度总是不显示
				viewHolder.file_txt_status.setVisibility(View.GONE);
				viewHolder.file_img_selected.setVisibility(View.VISIBLE);
				// Selection is matched by file ID rather than position, so it survives the
				// re-sorting and header insertion.
				if (listSelectedFileID.contains(id)) {
					viewHolder.file_img_selected.setImageResource(R.drawable.send_hook_selected);
				} else {
					viewHolder.file_img_selected.setImageResource(R.drawable.send_hook_normal);
				}
			} else {
				viewHolder.file_img_selected.setVisibility(View.GONE);
			}
			
			viewHolder.file_txt_status.setText(downloadStatus);
			SDCardOperateUtil.setResTypeIcon(fileInfo.extension, viewHolder.file_img_icon);
			viewHolder.file_img_name.setText(fileInfo.name);
			viewHolder.file_txt_size.setText(strSize);
			viewHolder.file_progress_download.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
		} else {
			// headType picks the count to show. With count {2,1,1}, a header of type 0 shows 2 in
			// its parentheses.
			if (fileInfo.headType == 0) {
				viewHolderCount.txtCount.setText("正在下载(" + count[0] + ")");
			} else if (fileInfo.headType == 1) {
				viewHolderCount.txtCount.setText("已下载(" + count[1] + ")");
			} else {
				viewHolderCount.txtCount.setText("下载失败(" + count[2] + ")");
			}
		}

		return convertView;
	}

	class ViewHolder {
		ImageView file_img_icon;
		TextView file_img_name;
		TextView file_txt_status;
		TextView file_txt_size;
		CircleProgress file_progress_download;
		TextView file_txt_download_speed;
		TextView file_txt_modified_date;
		ImageView file_img_selected;
	}
	
	class ViewHolderCount {
		TextView txtCount;
	}
}
