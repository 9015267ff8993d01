/*
 * Shows upload records from three lists in a fixed order: uploading, then failed, then uploaded. A
 * single flat position is mapped onto the three lists by subtracting the earlier list sizes. Each
 * list's first element is shown as a header row: three positions use a count layout and all the
 * others use a record layout. Selection flags live on the IFileInfo objects, and entries with a
 * null path are never selected or counted. Edit mode and the all-select flag are adapter state
 * that callers set before the list rebinds.
 */
package com.iflytek.gansuyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.androidsdk.util.TimeUtil;
import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.file.FileSizeUtil;
import com.iflytek.gansuyun.file.IFileIconHelper;
import com.iflytek.gansuyun.file.IFileInfo;
import com.iflytek.gansuyun.ui.CircleProgress;

import java.util.Date;
import java.util.List;

/**
 * 上传文件Adapter
 */
public class UploadFilesAdapter extends BaseAdapter {

	/**
	 * Index 0 of each list is drawn as that group's header, so only the elements after it are
	 * counted as records.
	 */
	private List<IFileInfo> uploadingList = null;     //正在上传Item
	private List<IFileInfo> uploadedList = null; 	//已上传Item
	private List<IFileInfo> uploadFailureList = null;//上传失败Item

    private boolean isEditStatus = false;

	private Context context;

	private LayoutInflater layoutInflater;

	/**
	 * The view type values must stay in the range 0 to getViewTypeCount()-1, which is 0 to 1.
	 */
	private static final int LAYOUT_RECORD = 0;
	private static final int LAYOUT_COUNT = 1;

	private boolean isAllSelect = false;

	public UploadFilesAdapter(Context context, List<IFileInfo> uploadingList, List<IFileInfo> uploadedList, List<IFileInfo> uploadFailureList) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.uploadingList = uploadingList;
        this.uploadedList = uploadedList;
        this.uploadFailureList = uploadFailureList;
	}

	@Override
	public int getCount() {
            // The total includes the three header elements. For example, lists of 3, 4 and 1
            // elements give 8 rows.
            int recordSize = uploadingList.size()+uploadedList.size()+uploadFailureList.size();
            return recordSize;
	}

	@Override
	public IFileInfo getItem(int position) {

      // The failed list is checked before the uploaded list, which matches the display order. With
      // 3 uploading, 1 failed and 4 uploaded, position 3 gives the failed header, position 4 gives
      // uploadedList.get(0), and position 7 gives uploadedList.get(3).
      if (position < uploadingList.size()) {
    	  //显示正在上传
          return uploadingList.get(position);
      } else if (position < uploadingList.size() + uploadFailureList.size()) {
          //显示上传失败
    	  return uploadFailureList.get(position-uploadingList.size());
      } else {

		 //显示已上传
		 return uploadedList.get(position-uploadingList.size()
						- uploadFailureList.size());
      }
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
    public synchronized int getItemViewType(int position) {
        // The three headers sit at 0, at the uploading size, and at the uploading plus failed
        // size. With sizes 3 and 1, those are positions 0, 3 and 4.
        if (position == 0 || position == uploadingList.size() || position == uploadingList.size() + uploadFailureList.size()) {
            return LAYOUT_COUNT;
        } else {
            return LAYOUT_RECORD;
        }
     
    }
 
    @Override
    public int getViewTypeCount() {
        return 2;
    }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The item is fetched for every position, including headers, but only record rows read it.
		final IFileInfo fileInfo = getItem(position);
		if (null == convertView) {
			switch (getItemViewType(position)) {
					case LAYOUT_COUNT: {
						ViewHolderCount viewHolderCount = new ViewHolderCount();
						convertView = layoutInflater.inflate(R.layout.upload_file_count_item_view, null);
						viewHolderCount.item = (RelativeLayout) convertView.findViewById(R.id.item);
						viewHolderCount.txtCount = (TextView) convertView.findViewById(R.id.txt_count);

						convertView.setTag(viewHolderCount);

						// The count row is filled by position, because its text depends on which
						// of the three headers it is.
						setViewHolderCountData(position, viewHolderCount);
						break;
					}
					case LAYOUT_RECORD: {
						/**初始化正在上传UI*/
						final ViewHolder viewHolder = new ViewHolder();
						convertView = layoutInflater.inflate(R.layout.upload_file_item_view, null);
						viewHolder.item = (RelativeLayout) convertView.findViewById(R.id.item);
						viewHolder.file_img_icon = (ImageView) convertView.findViewById(R.id.file_img_icon);
						viewHolder.file_img_name = (TextView) convertView.findViewById(R.id.file_img_name);
						viewHolder.file_txt_size = (TextView) convertView.findViewById(R.id.file_txt_size);
						viewHolder.file_modified_date = (TextView) convertView.findViewById(R.id.file_txt_modified_date);
						viewHolder.file_txt_status = (TextView) convertView.findViewById(R.id.file_txt_status);
						viewHolder.img_record_edit = (ImageView) convertView.findViewById(R.id.img_record_edit);
						viewHolder.file_progress_upload = (CircleProgress) convertView.findViewById(R.id.file_progress_upload);

						convertView.setTag(viewHolder);

						setViewHolderData(fileInfo,viewHolder);
						break;
					}
			}

		} else {

			switch (getItemViewType(position)) {
				case LAYOUT_COUNT: {
					ViewHolderCount viewHolderCount;
					// If the recycled view carries the other holder type, the cast throws
					// ClassCastException, and a fresh count row is inflated in its place.
					try {
						viewHolderCount = (ViewHolderCount)convertView.getTag();
					}catch (Exception e){
						/**初始化统计上传UI*/
						viewHolderCount = new ViewHolderCount();
						convertView = layoutInflater.inflate(R.layout.upload_file_count_item_view, null);
						viewHolderCount.item = (RelativeLayout) convertView.findViewById(R.id.item);
						viewHolderCount.txtCount = (TextView) convertView.findViewById(R.id.txt_count);
						convertView.setTag(viewHolderCount);

					}
					setViewHolderCountData(position, viewHolderCount);
					break;
				}
				case LAYOUT_RECORD: {
					ViewHolder viewHolder;
					// Same recovery as for count rows, but for record rows whose recycled view
					// holds a ViewHolderCount tag.
					try {
						viewHolder = (ViewHolder)convertView.getTag();
					}catch (Exception e){
						viewHolder = new ViewHolder();
						/**初始化正在上传UI*/
						convertView = layoutInflater.inflate(R.layout.upload_file_item_view, null);
						viewHolder.item = (RelativeLayout) convertView.findViewById(R.id.item);
						viewHolder.file_img_icon = (ImageView) convertView.findViewById(R.id.file_img_icon);
						viewHolder.file_img_name = (TextView) convertView.findViewById(R.id.file_img_name);
						viewHolder.file_txt_size = (TextView) convertView.findViewById(R.id.file_txt_size);
						viewHolder.file_modified_date = (TextView) convertView.findViewById(R.id.file_txt_modified_date);
						viewHolder.file_txt_status = (TextView) convertView.findViewById(R.id.file_txt_status);
						viewHolder.img_record_edit = (ImageView) convertView.findViewById(R.id.img_record_edit);
						viewHolder.file_progress_upload = (CircleProgress) convertView.findViewById(R.id.file_progress_upload);
						convertView.setTag(viewHolder);

					}
					setViewHolderData(fileInfo,viewHolder);
					break;
				}
			}

		}
		return convertView;
	}
    /**
     * 设置编辑状态
     * @param isEditStatus
     */
    public void setEditStatus(boolean isEditStatus) {  
        this.isEditStatus = isEditStatus;  
    }
    /**
     * 设置是否全选状态
     * @param isAllSelect
     */
    public void setAllSelect(boolean isAllSelect) {
        this.isAllSelect = isAllSelect;
    }
    /**
     * 获取当前状态 是否在编辑模式下
     * @return
     */
    public boolean isEditStatus() {
    	return isEditStatus;
    }

    private void setViewHolderData(IFileInfo fileInfo,ViewHolder viewHolder){
		/**是否显示进度条*/
		switch (fileInfo.uploadStatus){
			case 0:{
				viewHolder.file_progress_upload.setMainProgress(0);
				viewHolder.file_progress_upload.setVisibility(View.VISIBLE);
				break;
			}
			case 1:{
				viewHolder.file_progress_upload.setMainProgress(fileInfo.uploadProgress);
				viewHolder.file_progress_upload.setVisibility(View.VISIBLE);
				break;
			}
			case 2:{
				viewHolder.file_progress_upload.setVisibility(View.GONE);
				break;
			}
			case 3:{
				viewHolder.file_progress_upload.setVisibility(View.GONE);
				break;
			}
		}
		IFileIconHelper.getInstance(context).setIcon(fileInfo, viewHolder.file_img_icon);
		viewHolder.file_img_name.setText(fileInfo.name);
		viewHolder.file_txt_size.setText(FileSizeUtil.formetFileSize(fileInfo.length));
		// The date must be a decimal string of epoch milliseconds; anything else makes
		// Long.parseLong throw.
		viewHolder.file_modified_date.setText(TimeUtil.format(new Date(Long.parseLong(fileInfo.date)), "yyyy-MM-dd HH:mm:ss"));

        if (fileInfo.selected) {
            viewHolder.img_record_edit.setImageResource(R.drawable.send_hook_selected);
        } else {
            viewHolder.img_record_edit.setImageResource(R.drawable.send_hook_normal);
        }

        // Edit mode shows the selection hook and hides the progress ring whatever the status, so
        // setEditStatus only takes effect after the list is refreshed.
        if (isEditStatus) {

            viewHolder.img_record_edit.setVisibility(View.VISIBLE);
            viewHolder.file_progress_upload.setVisibility(View.GONE);
        } else {
            viewHolder.img_record_edit.setVisibility(View.GONE);
        }
	}
	
	private void setViewHolderCountData(int position,ViewHolderCount viewHolderCount){
		/**设置统计UI*/
		if (position == 0) {
			/**正在上传*/
			if (uploadingList.size() <= 1) {
				viewHolderCount.item.setVisibility(View.GONE);
			} else {
				viewHolderCount.item.setVisibility(View.VISIBLE);
			}
			viewHolderCount.txtCount.setText("正在上传(" + (uploadingList.size()-1) + ")");
		} else if(position == uploadingList.size()) {
			/**上传失败*/
			if (uploadFailureList.size() <= 1) {
				viewHolderCount.item.setVisibility(View.GONE);
			} else {
				viewHolderCount.item.setVisibility(View.VISIBLE);
			}
			viewHolderCount.txtCount.setText("上传失败(" + (uploadFailureList.size()-1) + ")");
		} else {
			/**已上传*/
			if (uploadedList.size() <= 1) {
				viewHolderCount.item.setVisibility(View.GONE);
			} else {
				viewHolderCount.item.setVisibility(View.VISIBLE);
			}
			viewHolderCount.txtCount.setText("已上传(" + (uploadedList.size()-1) + ")");
		}
	}

    /**
     * 获取已选中的数量
     * @return
     */
    public int getSelectedCount() {
        int selectedCount = 0;
        for (IFileInfo fileInfo : uploadingList) {
        	if(fileInfo != null && fileInfo.path != null) {
        		if (fileInfo.selected) {
	                selectedCount++;
	            }
        	}
        }
        for (IFileInfo fileInfo : uploadFailureList) {
        	if(fileInfo != null && fileInfo.path != null) {
        		if (fileInfo.selected) {
        			selectedCount++;
        		}
        	}
        }
        for (IFileInfo fileInfo : uploadedList) {
        	if(fileInfo != null && fileInfo.path != null) {
        		if (fileInfo.selected) {
	                selectedCount++;
	            }
        	}
        }
        // The subtraction takes the three header rows out of the total. For example, 8 rows with 5
        // selected records sets isAllSelect to true. The all-select flag is refreshed as a side
        // effect of counting.
        if (selectedCount == getCount()-3) {
            isAllSelect = true;
        } else {
            isAllSelect = false;
        }
        return selectedCount;
    }
    
    
    /**
     * Flips between select-all and clear-all using the flag left by the last setAllSelect,
     * setAllSelectStatus or getSelectedCount call.
     */
    public void allSelectedOrUnSelected() {
        setAllSelectStatus(!isAllSelect);
    }

    /**
     * Unlike getSelectedCount, these loops do not check for null elements, so a null entry throws
     * NullPointerException. Entries with a null path keep their flag unchanged.
     */
    public void setAllSelectStatus(boolean status) {

        for (IFileInfo fileInfo : uploadingList) {
        	if(fileInfo.path != null) {
        		 fileInfo.selected = status;
        	}
        }
        for (IFileInfo fileInfo : uploadFailureList) {
        	if(fileInfo.path != null) {
        		fileInfo.selected = status;
        	}
        }
        for (IFileInfo fileInfo : uploadedList) {
        	if(fileInfo.path != null) {
        		fileInfo.selected = status;
        	}
        }
        isAllSelect = status;
    }
    

	class ViewHolder {
		RelativeLayout item;
		ImageView file_img_icon;
		TextView file_img_name;
		TextView file_txt_size;
		TextView file_modified_date;
		TextView file_txt_status;
		ImageView img_record_edit;
		CircleProgress file_progress_upload;

	}

	class ViewHolderCount {
		RelativeLayout item;
		TextView txtCount;
	}

}
