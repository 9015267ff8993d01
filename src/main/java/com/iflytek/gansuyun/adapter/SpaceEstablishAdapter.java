/*
 * Shows one row per RegulationModel, with the city name and two progress bars for the establish
 * and active rates. Each row view is inflated once and its holder is stored in the tag so recycled
 * views are rebound without lookups. The list passed in is used directly, with no copy, for the
 * count, the items and the binding.
 */
package com.iflytek.gansuyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.common.EduApplication;
import com.iflytek.gansuyun.models.RegulationModel;

import java.util.List;

/** 
 * 功能描述：空间建设适配器
 */

public class SpaceEstablishAdapter extends BaseAdapter {

	private List<RegulationModel> list;

	private LayoutInflater layoutInflater;

	private EduApplication app;

	private Context context;

	public SpaceEstablishAdapter(Context context, List<RegulationModel> list) {
		this.context = context;
		this.list = list;
		layoutInflater = LayoutInflater.from(context);
		// The application context must be an EduApplication or this cast throws; the field is not
		// read anywhere else in this class.
		app = (EduApplication) context.getApplicationContext();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public RegulationModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The model is fetched before the view is recycled or created, so a position outside the
		// list throws here.
		RegulationModel model = list.get(position);
		ViewHolder mViewHolder;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.space_establish_item_view, null);
			mViewHolder.seiv_tv_cityName = (TextView) convertView
					.findViewById(R.id.seiv_tv_cityName);
			mViewHolder.seiv_pb_establishRate = (ProgressBar) convertView
					.findViewById(R.id.seiv_pb_establishRate);
			mViewHolder.seiv_pb_activeRate = (ProgressBar) convertView
					.findViewById(R.id.seiv_pb_activeRate);

			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		mViewHolder.seiv_tv_cityName.setText(model.getCityName());
		// The rate is multiplied by 10 and the int cast cuts off the rest, so 45.67 becomes 456
		// and 0.05 becomes 0. How that fills the bar depends on the bar's max, which is set in the
		// layout.
		mViewHolder.seiv_pb_establishRate
				.setProgress((int) (model.getEstablishRate() * 10));
		// The active rate is scaled the same way as the establish rate.
		mViewHolder.seiv_pb_activeRate.setProgress((int) (model.getActiveRate() * 10));

		return convertView;
	}

	class ViewHolder {
		TextView seiv_tv_cityName;
		ProgressBar seiv_pb_establishRate;
		ProgressBar seiv_pb_activeRate;
	}
}
