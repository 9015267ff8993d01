/*
 * Shows saved login names, one per row with a delete icon. A tap on that icon is passed, with the
 * row's position, to the listener set through setDeleteListener.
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
import com.iflytek.gansuyun.models.UserInfo;
import com.iflytek.gansuyun.views.LoginActivity;

import java.util.List;

/**
 * 登录页保存过的账号：每行一个登录名和一个删除按钮
 */
public class LoginUserListAdapter extends BaseAdapter {
	private List<UserInfo> list;
	private LayoutInflater inflater;
	/**
	 * May stay null. It is read at click time, so it can be set after the list is already showing.
	 */
	private LoginActivity.deleteListener deleteListener;

	public LoginUserListAdapter(Context context, List<UserInfo> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	public void setDeleteListener(LoginActivity.deleteListener deleteListener) {
		this.deleteListener = deleteListener;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int i, View convertView, ViewGroup viewGroup) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.login_user_item, viewGroup, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.login_user_name);
		ImageView delete = (ImageView) convertView.findViewById(R.id.login_user_delete);
		name.setText(list.get(i).getLogin());
		// A new listener is attached on every bind, so a recycled row reports the position it now
		// shows rather than the one it was first created for. With no delete listener set, the tap
		// does nothing.
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (deleteListener != null) {
					deleteListener.delete(i);
				}
			}
		});
		return convertView;
	}
}
