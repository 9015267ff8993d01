/*
 * Lists the comments on a resource, showing avatar, author, time and content for each
 * ResCommentModel in rows built from the resource_comment_item layout. Avatar and author each fall
 * back when the preferred value is unusable. A missing avatar URL gives the me_normal drawable,
 * and a missing login name gives the login value instead. Unusable means null, empty or the
 * literal text null. The current model and holder are kept in fields that every getView call
 * overwrites.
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
import com.iflytek.gansuyun.common.EduApplication;
import com.iflytek.gansuyun.models.ResCommentModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ResourceCommentAdapter extends BaseAdapter {
    private Context context;

    private List<ResCommentModel> commentList;
    private LayoutInflater layoutInflater;
    private EduApplication app;

    public ResourceCommentAdapter(Context context,List<ResCommentModel> commentList){
        this.context = context;
        this.commentList = commentList;
        this.layoutInflater = LayoutInflater.from(context);
        app = (EduApplication) context.getApplicationContext();
    }

    @Override
    public int getCount() {
        return commentList.size();
    }

    @Override
    public ResCommentModel getItem(int position) {
        return commentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    ViewHolder mViewHolder;
    /**
     * Assigned at the top of each getView call, before the row is touched, so the bind below
     * always reads the item at the current position.
     */
    ResCommentModel model;
    @Override
    public View getView(int position,View convertView, ViewGroup parent) {
        model = commentList.get(position);
        if(convertView == null){
            mViewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.resource_comment_item,null);
            mViewHolder.rci_img_avatar = (ImageView) convertView.findViewById(R.id.rci_img_avatar);
            mViewHolder.rci_tv_commentAuthor =(TextView) convertView.findViewById(R.id.rci_tv_commentAuthor);
            mViewHolder.rci_tv_commentTime =(TextView) convertView.findViewById(R.id.rci_tv_commentTime);
            mViewHolder.rci_tv_commentContent = (TextView) convertView.findViewById(R.id.rci_tv_commentContent);
            convertView.setTag(mViewHolder);
        }else{
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // ImageLoader fetches the avatar only when the URL passes all three checks. Otherwise the
        // default drawable is set, which also replaces the avatar left in a reused row.
        if(model.getAvatar() != null && !"".equals(model.getAvatar()) && !"null".equals(model.getAvatar())){
            ImageLoader.getInstance().displayImage(model.getAvatar(), mViewHolder.rci_img_avatar);
        }else{
            mViewHolder.rci_img_avatar.setImageResource(R.drawable.me_normal);
        }
        // The same three checks apply here. For example, a login name of "null" falls back to
        // getLogin, whose value shows as the text null if it is itself null, because of the
        // empty-string prefix.
        if(model.getLoginName() != null && !"".equals(model.getLoginName()) && !"null".equals(model.getLoginName())){
            mViewHolder.rci_tv_commentAuthor.setText(""+model.getLoginName());
        }else{
            mViewHolder.rci_tv_commentAuthor.setText(""+model.getLogin());
        }

        // The empty-string prefix turns a value of any type, including null, into text.
        mViewHolder.rci_tv_commentTime.setText(""+model.getCommentTime());
        mViewHolder.rci_tv_commentContent.setText(""+model.getCommentContent());

        return convertView;
    }

    class ViewHolder{
        private ImageView rci_img_avatar;
        private TextView rci_tv_commentAuthor;
        private TextView rci_tv_commentTime;
        private TextView rci_tv_commentContent;
    }
}
