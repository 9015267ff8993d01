/*
 * Holds one shared renderer per message kind and hands it out by mime type, so every list row of a
 * kind is built and bound by the same object. The text renderer is made in the constructor, and
 * the others are created on first request under a shared lock. Lifecycle calls from the host are
 * passed on to every renderer made so far. onDestroy releases the renderers and the context, so no
 * renderer should be requested after it.
 */
package com.iflytek.im.adapter.chat;

import android.content.Context;

/**
 * 聊天界面渲染具体实现管理类
 *
 */
public class ChatRender {
	
	private Context mContext = null;
	/**
	 * Guards lazy creation so that concurrent callers of getProperHandler make at most one
	 * renderer of each kind. The null check is repeated inside the lock because another thread may
	 * have created the renderer while this one waited.
	 */
	private Object mLocker = new Object();
	
	private Text mTextRender = null;
	private Info mInfoRender = null;
	private Image mImageRender = null;
	private Voice mVoiceRender = null;
	private Simple mSimpleRender = null;
	private File mFileRender = null;
	
	public ChatRender(Context context) {
		mContext = context;
		// Text is the only renderer made up front; the rest wait until a row of their type is
		// first requested.
		mTextRender = new Text(context);
	}
	
	/**
	 * Does nothing until a voice row has been requested, since the voice renderer is created
	 * lazily.
	 */
	public void stopVoice() {
		if (mVoiceRender != null) {
			mVoiceRender.stopVoice();
		}
	}
		
	/**
	 * Maps a mime type to a renderer shared by every row of that type: 0 text, -1 info, 1
	 * image, 2 voice, 3 file. Any other value falls back to Simple. After onDestroy this returns
	 * null for type 0.
	 */
	public IChatUI getProperHandler(int mimeType) {
		
		IChatUI targetUI = null;
		switch (mimeType) {
		case 0:
			targetUI = mTextRender;
			break;
		case -1:
			if (mInfoRender == null) {
				synchronized (mLocker) {
					if (mInfoRender == null) {
						mInfoRender = new Info(mContext);
					}
				}
			}
			targetUI = mInfoRender;
			break;
		case 1:
			if (mImageRender == null) {
				synchronized (mLocker) {
					if (mImageRender == null) {
						mImageRender = new Image(mContext);
					}
				}
			}
			targetUI = mImageRender;
			break;
		case 2:
			if (mVoiceRender == null) {
				synchronized (mLocker) {
					if (mVoiceRender == null) {
						mVoiceRender = new Voice(mContext);
					}
				}
			}
			targetUI = mVoiceRender;
			break;
			
		case 3:
			if(mFileRender == null){
				synchronized (mLocker) {
					if (mFileRender == null) {
						mFileRender = new File(mContext);
					}
				}
			}
			targetUI = mFileRender;
			break;
		default:
			if (mSimpleRender == null) {
				synchronized (mLocker) {
					if (mSimpleRender == null) {
						mSimpleRender = new Simple(mContext);
					}
				}
			}
			targetUI = mSimpleRender;
			break;
		}
		
		return targetUI;
	}
	
	/**
	 * Renderers that were never requested are still null and are skipped here, in onPause and in
	 * onDestroy.
	 */
	public void onResume() {
		if (mTextRender != null) {
			mTextRender.onResume();
		}
		if (mInfoRender != null) {
			mInfoRender.onResume();
		}
		if (mImageRender != null) {
			mImageRender.onResume();
		}
		if (mSimpleRender != null) {
			mSimpleRender.onResume();
		}
		if (mVoiceRender != null) {
			mVoiceRender.onResume();
		}
		if (mFileRender != null) {
			mFileRender.onResume();
		}
	}
	
	public void onPause() {
		if (mTextRender != null) {
			mTextRender.onPause();
		}
		if (mInfoRender != null) {
			mInfoRender.onPause();
		}
		if (mImageRender != null) {
			mImageRender.onPause();
		}
		if (mSimpleRender != null) {
			mSimpleRender.onPause();
		}
		if (mVoiceRender != null) {
			mVoiceRender.onPause();
		}
		if (mFileRender != null) {
			mFileRender.onPause();
		}
	}
	
	public void onDestroy() {
		if (mTextRender != null) {
			mTextRender.onDestroy();
			mTextRender = null;
		}
		if (mInfoRender != null) {
			mInfoRender.onDestroy();
			mInfoRender = null;
		}
		if (mImageRender != null) {
			mImageRender.onDestroy();
			mImageRender = null;
		}
		if (mSimpleRender != null) {
			mSimpleRender.onDestroy();
			mSimpleRender = null;
		}
		if (mVoiceRender != null) {
			mVoiceRender.onDestroy();
			mVoiceRender = null;
		}
		if (mFileRender != null) {
			mFileRender.onDestroy();
			mFileRender = null;
		}
		// Every field is now null, so this object holds neither a renderer nor the context after
		// destruction.
		mContext = null;
	}
	
}
