/*
 * Lists network drives, with a fixed first row labelled "个人网盘" followed by one row per
 * ShareNetPanMode in the given list. The adapter position and the list index are offset by one
 * throughout: position 0 is the fixed row and position n shows list element n-1. Rows reuse views
 * through a tagged ViewHolder, and shared rows show the drive name and its creation date.
 */
package com.iflytek.gansuyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.androidsdk.ui.TextViewMarqueeNoFocus;
import com.iflytek.androidsdk.util.TimeUtil;
import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.models.ShareNetPanMode;

import java.util.List;

public class ShareNetPanListAdapter extends BaseAdapter {

    /**
     * Read by reference on every call, so changes made to the caller's list appear once the
     * adapter is refreshed.
     */
    private List<ShareNetPanMode> resList;

    private Context context;

    private LayoutInflater layoutInflater;

    public ShareNetPanListAdapter(Context context, List<ShareNetPanMode> resList) {

        this.context = context;
        this.resList = resList;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // One more than the list size, to make room for the fixed row at position 0; an empty list
        // still gives one row.
        return resList.size() + 1;
    }

    @Override
    public ShareNetPanMode getItem(int position) {
        // The fixed row has no model behind it, so callers get null for position 0 and must check
        // for it. For example, position 3 returns resList.get(2).
        return position == 0 ? null : resList.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it shifts whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.share_net_pan_item_view,
                    null);

            viewHolder.imgShareNetPanIcon = (ImageView) convertView
                    .findViewById(R.id.img_share_net_pan_icon);
            viewHolder.txtShareNetPanName = (TextViewMarqueeNoFocus) convertView
                    .findViewById(R.id.txt_share_net_pan_name);
            viewHolder.txtShareNetPanTime = (TextView) convertView
                    .findViewById(R.id.txt_share_net_pan_time);

            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) convertView.getTag();

        }

        // The fixed row sets the name and clears the time. Shared rows show the creation time formatted as
        // yyyy-MM-dd, which drops the time of day.
        if (position == 0) {
            viewHolder.txtShareNetPanName.setText("个人网盘");
            viewHolder.txtShareNetPanTime.setText("");
        } else {
            // Same offset as in getItem: position 1 shows the first element of the list.
            ShareNetPanMode shareNetPanMode = resList.get(position - 1);
            viewHolder.txtShareNetPanName.setText(shareNetPanMode.getPanName());

            viewHolder.txtShareNetPanTime
                    .setText(TimeUtil.formatTime("yyyy-MM-dd",
                            shareNetPanMode.getCrtTime()));
        }

        return convertView;

    }

    /**
     * 优化ListView (ViewHolder)
     */
    class ViewHolder {
        ImageView imgShareNetPanIcon;
        TextViewMarqueeNoFocus txtShareNetPanName;
        TextView txtShareNetPanTime;
    }

}
