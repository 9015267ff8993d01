/*
 * Backs a grid of photos picked for a new post, drawing each SelectPhotoModel either as an add
 * tile or as a thumbnail with a delete badge. The constructor keeps the caller's list itself
 * rather than a copy, so a deletion here also changes the caller's list. Tapping the add tile only
 * posts message 1 to the caller's Handler, and whoever handles that message does the actual photo
 * picking.
 */
package com.iflytek.gansuyun.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.common.EduApplication;
import com.iflytek.gansuyun.models.SelectPhotoModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;

public class AddDynamicImageAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<SelectPhotoModel> selectPhotoModels;
	/**
	 * Receives message 1 when the add tile is tapped and is used for nothing else.
	 */
	private Handler handler;
	private EduApplication app;

	public AddDynamicImageAdapter(Context context ,ArrayList<SelectPhotoModel> selectPhotoModels,Handler handler) {
		this.selectPhotoModels = selectPhotoModels;
		this.context = context;
		app = (EduApplication) context.getApplicationContext();
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return selectPhotoModels.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			viewHolder =new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.add_dynamic_add_image_item, null);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.add_dynamic_item_image);
			viewHolder.add = (ImageView) convertView.findViewById(R.id.select_camera_item_addimage);
			viewHolder.del = (ImageView) convertView.findViewById(R.id.add_dynamic_item_del);
			convertView.setTag(viewHolder);
		}else{
			viewHolder =(ViewHolder) convertView.getTag();
		}
		// An entry whose type is "from_camera" is the add tile: only the add button shows, and its
		// path is never read.
		if("from_camera".equals(selectPhotoModels.get(position).getType())){
			viewHolder.add.setVisibility(View.VISIBLE);
			viewHolder.del.setVisibility(View.GONE);
			viewHolder.image.setVisibility(View.GONE);
			// Listeners are set on every bind, not only at inflation, because a recycled row may
			// last have shown a different position.
			viewHolder.add.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					handler.sendEmptyMessage(1);
				}
			});
		}else{
			viewHolder.add.setVisibility(View.GONE);
			viewHolder.del.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Removes by the position captured at bind time, and notifyDataSetChanged then
					// rebinds every row so the later tiles pick up their shifted positions.
					selectPhotoModels.remove(position);
					notifyDataSetChanged();
				}
			});
			viewHolder.del.setVisibility(View.VISIBLE);
			viewHolder.image.setVisibility(View.VISIBLE);
			try {
				// Uri.fromFile percent-encodes the path, for example a space becomes %20, and
				// URL-decoding turns it back into a readable file URI before ImageLoader gets it.
				String filePath = URLDecoder.decode(Uri.fromFile(new File(selectPhotoModels.get(position).getPath())).toString(), "utf-8");
				ImageLoader.getInstance().displayImage(filePath, viewHolder.image, app.getLocalOptionsForThumb());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}
	class ViewHolder {
		ImageView image,add,del;
	}

}
