/*
 * Lists app entries from AppInfoModel, each row showing an icon and a scrolling name, and prepares
 * a download folder on external storage when the adapter is built. Two app names, matched exactly,
 * get icons decoded from bundled drawables. Every other entry loads its icon from getIconURL
 * through the shared ImageLoader with the application's thumbnail options.
 */
package com.iflytek.gansuyun.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.common.EduApplication;
import com.iflytek.gansuyun.models.AppInfoModel;
import com.iflytek.utilities.MarqueeTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

public class AppAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater layoutInflater;
	private List<AppInfoModel> appinfolist;
	private EduApplication app;
	public AppAdapter(Context context ,List<AppInfoModel> appinfolist) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.appinfolist = appinfolist;
		app=(EduApplication) context.getApplicationContext();
		//创建根目录
		File rootFile = new File(Environment.getExternalStorageDirectory(),"/iflytek");
		// The three folders are created parent first, because mkdir makes only one level and fails
		// when the parent is missing. Its return value is ignored.
		if(!rootFile.exists()&&!rootFile.isDirectory()){
			rootFile.mkdir();
		}
		File rootFile2 = new File(Environment.getExternalStorageDirectory(),"/iflytek/EduCloud");
		if(!rootFile2.exists()&&!rootFile2.isDirectory()){
			rootFile2.mkdir();
		}
		File rootFile3 = new File(Environment.getExternalStorageDirectory(),"/iflytek/EduCloud/DownloadApks");
		if(!rootFile3.exists()&&!rootFile3.isDirectory()){
			rootFile3.mkdir();
		}
		// An empty .nomedia file tells the Android media scanner to skip the folder, keeping its
		// files out of media listings.
		File nomedia = new File(Environment.getExternalStorageDirectory(),"/iflytek/EduCloud/DownloadApks/.nomedia");
		if(!nomedia.exists()){
			try {
				// Any failure here, such as storage being unavailable, is swallowed, so
				// construction still succeeds.
				nomedia.createNewFile();
			} catch (Exception e) {
			}
		}
	}
	@Override
	public int getCount() {
		return appinfolist.size();
	}

	@Override
	public AppInfoModel getItem(int position) {
		return appinfolist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) 
		{
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.settings_app_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.text = (MarqueeTextView) convertView.findViewById(R.id.text);
			holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
			
			convertView.setTag(holder);
		}
		else 
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// Every branch sets the name, and only the icon source differs. Bundled icons are decoded
		// into a new Bitmap on each bind.
		if("在线网盘".equals(appinfolist.get(position).getAppName())){
			holder.icon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_zxwp));
			holder.text.setText(appinfolist.get(position).getAppName());
		}else if("教研管理".equals(appinfolist.get(position).getAppName())){
			holder.icon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_jygl));
			holder.text.setText(appinfolist.get(position).getAppName());
		}else{
			// Remote icons go through ImageLoader, which loads them asynchronously into the
			// possibly recycled ImageView.
			ImageLoader.getInstance().displayImage(appinfolist.get(position).getIconURL(), holder.icon, app.getOptionsForThumb());
			holder.text.setText(appinfolist.get(position).getAppName());
		}
		
		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		MarqueeTextView text;
		ProgressBar progress;
	}

}
