/*
 * Renders image messages in a bubble image view loaded through the shared image loader, and opens
 * the image browser for the conversation when tapped. Received images load from the remote file
 * URI. Sent images prefer the local path in the description and fall back to the remote URI.
 */
package com.iflytek.im.adapter.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.im.R;
import com.iflytek.im.activity.ImageBrowserActivity;
import com.iflytek.im.core.bean.MessageBean;
import com.iflytek.im.core.constants.MessageConstant;
import com.iflytek.im.core.util.NonTextUtils;
import com.iflytek.im.customView.BubbleImageView;
import com.iflytek.im.utils.ImageLoadOptions;
import com.iflytek.im.vo.GroupMemberVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

/**
 * 图片消息界面UI实现
 * 
 *
 */
public class Image extends ChatUI {
	
	/**
	 * Display options are fetched once from ImageLoadOptions and passed to each load.
	 */
	private DisplayImageOptions mDisplayOptions = null;
	
	public Image(Context context) {
		super(context);
		mDisplayOptions = ImageLoadOptions.getOptions();
	}
	
	@Override
	protected int getLayoutResouceId() {
		return R.layout.item_img;
	}
	
	@Override
	public Object holdView(View view) {
		ViewHolder holder = new ViewHolder();
		holder.myselfView = (ImageView) view.findViewById(R.id.chat_txt_me_avatar);
		holder.otherView = (ImageView) view.findViewById(R.id.chat_txt_other_avatar);
		holder.threadView = (BubbleImageView) view.findViewById(R.id.chat_txt_content);
		holder.otherNameView = (TextView) view.findViewById(R.id.chat_name_content);
		holder.timeView = (TextView) view.findViewById(R.id.chat_txt_time);
		holder.statusView = (ImageView) view.findViewById(R.id.chat_txt_error);
		view.setTag(holder);
		return holder;
	}

	@Override
	public void renderView(int position, Object obj, final MessageBean bean, Map<String, GroupMemberVO> maps) {
		ViewHolder holder = (ViewHolder) obj;
		
		int status = bean.getStatus();
		if (MessageConstant.isMessageRecv(status)) {
			updateBaseRecv(holder, bean, maps);
			// renderImg
			holder.threadView.setOrientation(1);
			holder.threadView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The browser gets the participant, message id and type rather than the image
					// itself.
					ImageBrowserActivity.launch(mContext, bean.getParticipantId(), bean.getMsgId(), bean.getMsgType());
				}
			});
			
			ImageLoader.getInstance().displayImage(NonTextUtils.requestFileUri(bean.getContent()),
					holder.threadView, mDisplayOptions);
			
		} else {
			updateBaseSend(holder, bean, maps);
		}
	}
	
	@Override
	void updateBaseSend(ChatUI.AbsHolder absHolder, final MessageBean bean, Map<String, GroupMemberVO> maps) {
		super.updateBaseSend(absHolder, bean, maps);
		
		if (absHolder instanceof ViewHolder) {
			ViewHolder holder = (ViewHolder) absHolder;
			holder.threadView.setOrientation(0);
			holder.threadView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ImageBrowserActivity.launch(mContext, bean.getParticipantId(), bean.getMsgId(), bean.getMsgType());
				}
			});
			
			// The description carries a local file path when one is set, so the sender's own copy
			// is shown. An empty path falls back to the content's remote URI.
			String localPath = bean.getDescription();
			if (!TextUtils.isEmpty(localPath)) {
				ImageLoader.getInstance().displayImage(NonTextUtils.requestLocalUri(localPath),
						holder.threadView, mDisplayOptions);
			} else {
				ImageLoader.getInstance().displayImage(NonTextUtils.requestFileUri(bean.getContent()),
						holder.threadView, mDisplayOptions);
			}
			
		}
	}
	
	private static class ViewHolder extends ChatUI.AbsHolder {
		BubbleImageView threadView;
	}

}
