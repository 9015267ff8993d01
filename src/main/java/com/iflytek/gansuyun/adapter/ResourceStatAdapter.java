/*
 * Shows a ranked list of cities with a number for each, drawing every row's number as a progress
 * bar measured against the first item. Each row shows the 1-based rank before the city name, the
 * number as text, and a bar whose maximum is the first entry's num and whose progress is this
 * entry's num. The bars show proportions of the top value only if the list is ordered with the
 * largest num first.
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

public class ResourceStatAdapter extends BaseAdapter {

    private Context context;
    private List<RegulationModel> list;
    private LayoutInflater layoutInflater;
    private EduApplication app;

    public ResourceStatAdapter(Context context, List<RegulationModel> list) {
        this.context = context;
        this.list = list;
        this.layoutInflater = LayoutInflater.from(context);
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

    ViewHolder mViewHolder;
    RegulationModel model;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        model = list.get(position);
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.resource_contribution_item_view, null);
            mViewHolder.rsiv_tv_cityName = (TextView) convertView.findViewById(R.id.rsiv_tv_cityName);
            mViewHolder.rsiv_pb_rate = (ProgressBar) convertView.findViewById(R.id.rsiv_pb_rate);
            mViewHolder.rsiv_tv_number = (TextView) convertView.findViewById(R.id.rsiv_tv_downloadNumber);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // position + 1 is added before the strings are joined, so row 0 reads "1", two spaces,
        // then the city name.
        mViewHolder.rsiv_tv_cityName.setText(position+1 +"  " +model.getCityName());
        // num is held as a string and parsed on every bind; a value that is not a plain integer
        // throws NumberFormatException here. For example, a first entry of "200" and this entry's
        // "50" give max 200 and progress 50, a quarter-full bar. Max is set before progress
        // because setProgress clamps to the current max.
        mViewHolder.rsiv_pb_rate.setMax(Integer.parseInt(list.get(0).getNum()));
        mViewHolder.rsiv_pb_rate.setProgress(Integer.parseInt(model.getNum()));
        mViewHolder.rsiv_tv_number.setText("" + model.getNum());


        return convertView;
    }

    class ViewHolder {
        private TextView rsiv_tv_cityName;
        private ProgressBar rsiv_pb_rate;
        private TextView rsiv_tv_number;
    }
}
