/*
 * Feeds an album picker grid from a list of LocalFileModel entries, where position 0 is always
 * drawn as a camera tile and every other position as a thumbnail with a selection hook and mask.
 * The hosting Context must be an AlbumView: the constructor resets its selection with
 * itemSelectedChanged(-1, null), a thumbnail tap reports its position and view back to it, and the
 * camera tile calls callCamera. Selection lives in each model's isSelect flag, which this adapter
 * only reads.
 */
package com.iflytek.gansuyun.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.common.EduApplication;
import com.iflytek.gansuyun.views.AlbumView;
import com.iflytek.utilities.scansdcard.LocalFileModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;

public class AlbumAdapter extends BaseAdapter {
	/**
	 * Two view types let the grid recycle camera and thumbnail cells separately, so a recycled
	 * convertView always carries the holder class that matches its type.
	 */
	final int VIEW_TYPE = 2;
	final int TYPE_NORMAL = 0;
	final int TYPE_CAMERA = 1;
	private ArrayList<LocalFileModel> list;
	private Context context;
	private LayoutInflater mInflater;
	private EduApplication app;
	/**
	 * The context is cast to AlbumView here and in both listeners, so any other kind of Context
	 * fails at construction with a ClassCastException.
	 */
	public AlbumAdapter(ArrayList<LocalFileModel> list,
			Context context){
		this.list = list;
		mInflater = LayoutInflater.from(context);
		this.context = context;
		app=(EduApplication) context.getApplicationContext();
		((AlbumView) context).itemSelectedChanged(-1, null);
	}
	class ViewHolder {
		ImageView image;
		ImageView select;
		ImageView mask;
		RelativeLayout layout;
	}
	
	class ViewHolderCam {
		ImageView image;
		ImageView select;
		ImageView mask;
		RelativeLayout layout;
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
	public int getItemViewType(int position) {
		// The list's entry at index 0 is still counted by getCount, but its file is never loaded,
		// because that cell is the camera tile.
		if(position == 0) return TYPE_CAMERA;
		else return TYPE_NORMAL;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int type = getItemViewType(position);
		ViewHolder holder = null;
		ViewHolderCam holdercam = null;
		if (convertView == null) {
			switch (type) {
			case TYPE_NORMAL:
				holder =new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.album_grid_item, null);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.select = (ImageView) convertView.findViewById(R.id.select);
				holder.mask = (ImageView) convertView.findViewById(R.id.mask);
				convertView.setTag(holder);
				break;
			case TYPE_CAMERA:
				holdercam = new ViewHolderCam();
				convertView = mInflater.inflate(
						R.layout.album_grid_item, null);
				holdercam.image = (ImageView) convertView.findViewById(R.id.image);
				holdercam.select = (ImageView) convertView.findViewById(R.id.select);
				holdercam.mask = (ImageView) convertView.findViewById(R.id.mask);
				// The camera tile hides the hook and shows a fixed camera drawable. This is set
				// once at inflation because camera cells are only ever recycled back into position
				// 0.
				holdercam.select.setVisibility(View.GONE);
				holdercam.image.setBackgroundResource(R.drawable.send_image_cam);
				convertView.setTag(holdercam);
				break;
			}
		}else {
			switch (type) {
				case TYPE_NORMAL:
					holder =(ViewHolder) convertView.getTag();
					break;
				case TYPE_CAMERA:
					holdercam =(ViewHolderCam) convertView.getTag();
					break;
				default:
					break;
			}
		}
		
		switch (type) {
		// Cases 0 and 1 are the values of TYPE_NORMAL and TYPE_CAMERA.
		case 0:
			String filePath = "";
			try {
				filePath = URLDecoder.decode( Uri.fromFile(new File(list.get(position).getFilePath())).toString(),"utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			} 
			ImageLoader.getInstance().displayImage(filePath, holder.image, app.getLocalOptionsForThumb());
			// A selected entry gets the selected hook and the mask overlay. Both are reset in the
			// else branch, since a recycled cell may still show an earlier entry's state.
			if(list.get(position).isSelect()){
				holder.select.setBackgroundResource(R.drawable.send_hook_selected); 
				holder.mask.setVisibility(View.VISIBLE);
			}else{
				holder.select.setBackgroundResource(R.drawable.send_hook_normal); 
				holder.mask.setVisibility(View.GONE);
			}
			// The position is stored on the image so that one shared listener can tell which
			// thumbnail was tapped.
			holder.image.setTag(position);
			holder.image.setOnClickListener(imageClickListener);
			break;
		case 1:
			holdercam.image.setOnClickListener(cameraClickListener);
			break;
		}
		
		
		return convertView;
	}
	
	private  OnClickListener imageClickListener = new OnClickListener() {
		@Override 
		public void onClick(View v) { 
			int position = (Integer)v.getTag();
			((AlbumView)context).itemSelectedChanged(position,v);
		} 
	};
	private  OnClickListener cameraClickListener = new OnClickListener() {
		@Override 
		public void onClick(View v) { 
			((AlbumView)context).callCamera();
		} 
	};
}
