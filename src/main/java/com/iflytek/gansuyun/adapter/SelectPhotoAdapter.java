/*
 * Shows a grid of photos to pick from, reading each cell from a list of SelectPhotoModel entries
 * supplied by the caller. An entry whose type is "from_camera" becomes a camera tile with no tick
 * mark. Every other entry loads its file through the shared ImageLoader and shows a tick that
 * reflects the model's select flag. Tapping the tick flips that flag on the model and swaps the
 * tick image in place, so the selection lives in the models rather than in the views.
 */
package com.iflytek.gansuyun.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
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

/**
 *功能描述：选择照片
 */
public class SelectPhotoAdapter extends BaseAdapter {
    private Context context;
    
    /**
     * Kept by reference, so the select flags set on click change the same model objects the caller
     * handed in.
     */
    private ArrayList<SelectPhotoModel> selectPhotoModels;
    
    /**
     * The application context must be an EduApplication or the constructor throws
     * ClassCastException; it supplies the thumbnail display options.
     */
    private EduApplication app;
    
    public SelectPhotoAdapter(Context context, ArrayList<SelectPhotoModel> selectPhotoModels){
        this.context = context;
        this.selectPhotoModels = selectPhotoModels;
        app = (EduApplication) context.getApplicationContext();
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
        // A new cell is inflated only when there is no recycled one, and its holder is stored as
        // the tag so recycled cells skip the findViewById lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.select_cammera_item, null);
            
            viewHolder.image = (ImageView) convertView.findViewById(R.id.select_camera_item_image);
            viewHolder.select = (ImageView) convertView.findViewById(R.id.select_camera_item_select_image);
            
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The type is checked on every bind because a recycled cell may have last shown the other
        // kind of entry.
        if ("from_camera".equals(selectPhotoModels.get(position).getType())) {
            // 相机
            viewHolder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.camera));
            viewHolder.image.setScaleType(ImageView.ScaleType.FIT_XY);
            // 隐藏选择ImageView
            viewHolder.select.setVisibility(View.GONE);
        }else{
            // 显示选择ImageVIew，
            viewHolder.select.setVisibility(View.VISIBLE);
            // The scale type is reset here because a recycled cell may still carry the camera
            // tile's FIT_XY.
            viewHolder.image.setScaleType(ImageView.ScaleType.MATRIX);
            if (!selectPhotoModels.get(position).isSelect()) {                
                viewHolder.select.setImageDrawable(context.getResources().getDrawable(R.drawable.tick_void));
            }else{
                viewHolder.select.setImageDrawable(context.getResources().getDrawable(R.drawable.tick_blue));
            }
            // 图片
            try {
                String filePath=URLDecoder.decode(Uri.fromFile(new File(selectPhotoModels.get(position).getPath())).toString(), "utf-8");
                //filePath已经有了file前缀
                ImageLoader.getInstance().displayImage(filePath, viewHolder.image,
                        app.getLocalOptionsForThumb());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        // The listener is attached again on each bind because it captures this position, and a
        // recycled cell now stands for a different entry.
        viewHolder.select.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ImageView iv = (ImageView) v;
                // This flips the model's flag and updates the icon directly, without notifying the
                // adapter, so the next bind of this position reads the same state.
                if (!selectPhotoModels.get(position).isSelect()) {
                    iv.setImageDrawable(context.getResources().getDrawable(R.drawable.tick_blue));
                    selectPhotoModels.get(position).setSelect(true);
                }else{
                    iv.setImageDrawable(context.getResources().getDrawable(R.drawable.tick_void));                    
                    selectPhotoModels.get(position).setSelect(false);
                }
            }
        });
        return convertView;
    }
    
    class ViewHolder{
        ImageView image;
        
        ImageView select;
    }

}
