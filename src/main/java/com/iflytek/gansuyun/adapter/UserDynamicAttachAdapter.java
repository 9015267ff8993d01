/*
 * Supplies the image grid for one dynamic item. Each cell loads an attachment URL as a thumbnail
 * through ImageLoader, and tapping it opens DynamicImageActivity with that URL in the "url" extra.
 */
package com.iflytek.gansuyun.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.common.EduApplication;
import com.iflytek.gansuyun.models.UserDynamicAttach;
import com.iflytek.gansuyun.views.DynamicImageActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class UserDynamicAttachAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<UserDynamicAttach> userDynamicAttaches;
    private EduApplication app;

    public UserDynamicAttachAdapter(Context context, ArrayList<UserDynamicAttach> userDynamicAttaches) {
        this.context = context;
        this.userDynamicAttaches = userDynamicAttaches;
        app = (EduApplication) context.getApplicationContext();
    }

    @Override
    public int getCount() {
        // A null attachment list gives an empty grid instead of an exception.
        return userDynamicAttaches == null ? 0 : userDynamicAttaches.size();
    }

    @Override
    public Object getItem(int position) {
        return userDynamicAttaches.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates a new cell on every call, ignoring convertView, so no image or listener carries
        // over between positions.
        View view = LayoutInflater.from(context).inflate(R.layout.dynamic_item_adapter_item, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.dynamic_item_item_image);
        ImageLoader.getInstance().displayImage(userDynamicAttaches.get(position).getAttach_url(), imageView, app.getOptionsForThumb());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(context, DynamicImageActivity.class);
                // The image screen gets only the URL string under the key "url".
                intent.putExtra("url",userDynamicAttaches.get(position).getAttach_url());
                context.startActivity(intent);
            }
        });
        return view;
    }
}
