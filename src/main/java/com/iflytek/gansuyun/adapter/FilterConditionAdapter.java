/*
 * Lists filter conditions as text rows and copies each model's selected flag onto the row's text
 * view. To move the highlight, callers change the flags in the shared list and call
 * notifyDataSetChanged.
 */
package com.iflytek.gansuyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.models.ResFilterModel;

import java.util.List;

/**
 * 资源筛选框中的一列条件（学段、学科或年级），选中的一项高亮
 */
public class FilterConditionAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ResFilterModel> filterList;

	public FilterConditionAdapter(Context context, List<ResFilterModel> filterList) {
		this.inflater = LayoutInflater.from(context);
		this.filterList = filterList;
	}

	@Override
	public int getCount() {
		return filterList.size();
	}

	/**
	 * Returns the model type rather than Object, so callers get a ResFilterModel without casting.
	 */
	@Override
	public ResFilterModel getItem(int position) {
		return filterList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.filter_condition_item, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.fci_tv_filterName);
		ResFilterModel model = filterList.get(position);
		name.setText(model.getFilterName());
		// Only the selected state is set here, not a color, so any highlight look has to come from
		// resources in the row layout that react to that state.
		name.setSelected(model.isSelected());
		return convertView;
	}
}
