/*
 * Shows a swipeable pager of one participant's image messages, opening on the message whose id
 * came in the launch intent. A cursor loader queries the chat message table or the conversation
 * table, depending on the msgFrom value, and feeds ImagePagerAdapter, which picks a local or
 * remote URI for each row and loads it with Universal Image Loader. Each time a page is selected,
 * the row's status, description and extra columns decide whether the view-original button shows.
 * Tapping that button stores an HD URI as the row's extra. Every direct cursor read saves and
 * restores the cursor position so the adapter's position is left as it was.
 */
package com.iflytek.im.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.iflytek.im.R;
import com.iflytek.im.adapter.CursorPagerAdapter;
import com.iflytek.im.core.db.ChatHelper;
import com.iflytek.im.core.db.UserDataMeta;
import com.iflytek.im.core.util.NonTextUtils;
import com.iflytek.im.customView.MyViewPager;
import com.iflytek.im.utils.ImageLoadOptions;
import com.iflytek.im.utils.MyXMPPStringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageBrowserActivity extends KickOutActivity implements LoaderManager.LoaderCallbacks<Cursor>,ViewPager.OnPageChangeListener,View.OnClickListener{
	
	private static final String PHOTO_PARTICIPANT="extra_participant";
	private static final String PHOTO_MSGID="extra_msgid";
	private static final String PHOTO_FROM="extra_msg_from";
	/**
	 * msgFrom becomes mMsgType and picks the table to query: 1 reads the chat message table, 2
	 * reads the conversation table.
	 */
	public static void launch(Context context,String participant,String msgId,int msgFrom){
		Intent intent=new Intent(context, ImageBrowserActivity.class);
		intent.putExtra(PHOTO_PARTICIPANT, participant);
		intent.putExtra(PHOTO_MSGID, msgId);
		intent.putExtra(PHOTO_FROM, msgFrom);
		context.startActivity(intent);
	}
	
	/**
	 * Column indexes into PROJ_MULTI and PROJ_SOLO; both arrays must keep this order or every
	 * cursor read picks the wrong column.
	 */
	private static final int _ID=0;
	private static final int MSGID=1;
	private static final int CONTENT=2;
	private static final int EXTRA=3;
	private static final int DESC=4;
	private static final int STATUS=5;
	private static final String[] PROJ_MULTI=new String[]{
		"_id",
		"msgid",
		"content",
		"extra",
		"description",
		"status"
	};
	private static final String[] PROJ_SOLO=new String[]{
		"_id",
		"msgid",
		"content",
		"extra",
		"description",
		"status"
	};
	private int mMsgType;
	private String mParticipant;
	/**
	 * Builds one page per cursor row and keeps the activity so that a tap on an image can trigger
	 * its back press.
	 */
	private static class ImagePagerAdapter extends CursorPagerAdapter{

		private Activity mContext;
		public ImagePagerAdapter(Activity context) {
			super(context, null, 0);
			mContext=context;
		}
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return LayoutInflater.from(context).inflate(R.layout.item_show_picture, parent,false);
		}
		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the pager drop and rebuild every page on a data
			// change, so a new cursor refreshes pages already on screen.
			return POSITION_NONE;
		}
		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view==obj;
		}
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// The holder is created and stored in the view tag only the first time a recycled page
			// view is bound.
			ViewHolder holder=(ViewHolder)view.getTag();
			if (holder==null){
				holder=new ViewHolder();
				holder.photoView=(ImageView)view.findViewById(R.id.photoview);
				holder.progressView=(ProgressBar)view.findViewById(R.id.progress);
				view.setTag(holder);
			}
			holder.photoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mContext.onBackPressed();
				}
			});
			String showUrl=showPicture(cursor);
			final ViewHolder myHolder=holder;
			// The progress bar shows while loading and is hidden on completion, failure or
			// cancellation, so it never stays visible after a load ends.
			ImageLoader.getInstance().displayImage(showUrl, holder.photoView,ImageLoadOptions.getOptions(), new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					myHolder.progressView.setVisibility(View.VISIBLE);
				}
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					myHolder.progressView.setVisibility(View.GONE);
				}
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					myHolder.progressView.setVisibility(View.GONE);
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					myHolder.progressView.setVisibility(View.GONE);
				}
			});
		}
		
		/**
		 * Status 1 always uses the remote URL. Any other status prefers the local path in the
		 * description column and falls back to the remote URL when that is empty; for example,
		 * status 0 with a non-empty description yields requestLocalUri(description).
		 */
		private String showPicture(Cursor cursor){
			String showUrl=null;
			int status=cursor.getInt(STATUS);
			switch(status){
			case 1:
				showUrl=getRemoteUrl(cursor);
				break;
			default:
				String url=cursor.getString(DESC);
				if(!TextUtils.isEmpty(url)){
					showUrl=NonTextUtils.requestLocalUri(cursor.getString(DESC));
				}else{
					showUrl=getRemoteUrl(cursor);
				}
			}
			return showUrl;
		}
		
		/**
		 * The extra column, which the view-original button fills with an HD URI, wins over the MD
		 * URI parsed from content; either one is then passed through requestFileUri.
		 */
		private String getRemoteUrl(Cursor cursor){
			String url=cursor.getString(EXTRA);
			if(TextUtils.isEmpty(url)){
				url = NonTextUtils.parseMDUri(cursor.getString(CONTENT));
			}
			return NonTextUtils.requestFileUri(url);
		}
		
		private static final class ViewHolder{
			ImageView photoView;
			ProgressBar progressView;
		}
		
	}
	
	/**
	 * Set by onPageSelected and read by onClick, so the button acts on the page currently shown.
	 */
	private int mCurrentPosition=0;
	private MyViewPager mPager;
	private View mOriginalView;
	/**
	 * Limits the jump to the launch message to the first loader delivery; later deliveries only
	 * swap the cursor and keep the current page.
	 */
	private boolean mFirstLoad=true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showpicture);
		initView();
	}
	
	@Override
	protected void onDestroy() {
		// Uses the same loader id as initLoader in initView, so the loader started there is the
		// one destroyed.
		getSupportLoaderManager().destroyLoader(0x4d);
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		// Moves to the shown page's row, stores the HD URI parsed from its content as that
		// message's extra, hides the button, then restores the cursor to where the adapter left
		// it.
		int id=v.getId();
		if(id==R.id.viewbutton){
			Cursor cursor=mPagerAdapter.getCursor();
			int originalPos=cursor.getPosition();
			cursor.moveToPosition(mCurrentPosition);
			String content=cursor.getString(CONTENT);
			String msgId=cursor.getString(MSGID);
			ChatHelper.getInstance().updateExtra(msgId, mMsgType, NonTextUtils.parseHDUri(content));
			v.setVisibility(View.GONE);
			cursor.moveToPosition(originalPos);
		}
	}
	
	
	private void initView(){
		mPager=(MyViewPager)findViewById(R.id.pagerview);
		mOriginalView=findViewById(R.id.viewbutton);
		mOriginalView.setOnClickListener(this);
		mFirstLoad=true;
		mParticipant=getIntent().getStringExtra(PHOTO_PARTICIPANT);
		mMsgType=getIntent().getIntExtra(PHOTO_FROM, -1);
		mPagerAdapter=new ImagePagerAdapter(ImageBrowserActivity.this);
		mPager.addOnPageChangeListener(this);
		// Starts or reconnects the loader; onCreateLoader builds the query and onLoadFinished
		// receives the rows.
		getSupportLoaderManager().initLoader(0x4d, null, this);
	}
	private ImagePagerAdapter mPagerAdapter;
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		Loader<Cursor> loader=null;
		// Both queries match the participant's localpart and mimetype 1, sorted by ascending
		// timestamp, so page order is chronological.
		if(mMsgType==1){
			loader=new CursorLoader(this,UserDataMeta.ChatMsgTable.CONTENT_URI,PROJ_SOLO,"participantid=? and mimetype=1",
									new String[]{MyXMPPStringUtils.parseLocalpart(mParticipant)},"timestamp ASC");
		}else if(mMsgType==2){
			loader=new CursorLoader(this,UserDataMeta.ConversationTable.CONTENT_URI,PROJ_MULTI,"participantid=? and mimetype=1",
									new String[]{MyXMPPStringUtils.parseLocalpart(mParticipant)},"timestamp ASC");
		}
		return loader;
	}
	
	/**
	 * Scans the rows in order and returns the index of the first row whose msgid matches, for
	 * example ids [a, b, c] with msgId c gives 2. It returns 0 when there is no match or the
	 * cursor is null, and it restores the cursor position afterwards.
	 */
	private int getPosition(String msgId,Cursor cursor){
		int position=0;
		if(cursor!=null){
			int peek=cursor.getPosition();
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				if(cursor.getString(MSGID).equals(msgId)){
					position=cursor.getPosition();
					break;
				}
				cursor.moveToNext();
			}
			cursor.moveToPosition(peek);
		}
		return position;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		mPagerAdapter.changeCursor(cursor);
		if(mFirstLoad){
			int position=getPosition(getIntent().getStringExtra(PHOTO_MSGID), cursor);
			// When the target is the first row, onPageSelected is called here directly, after
			// changeCursor has set the cursor, so mCurrentPosition and the button are set for page
			// 0.
			if(position==0) {
				onPageSelected(0);
			}
			mPager.setAdapter(mPagerAdapter, position);
			mFirstLoad=false;
		}
	}
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's cursor so pages stop reading from a cursor the loader is releasing.
		mPagerAdapter.changeCursor(null);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {}
	@Override
	public void onPageSelected(int position) {
		mCurrentPosition=position;
		Cursor cursor=mPagerAdapter.getCursor();
		int peek=cursor.getPosition();
		cursor.moveToPosition(position);
		int status=cursor.getInt(STATUS);
		switch(status){
		case 1:
			mOriginalView.setVisibility(TextUtils.isEmpty(cursor.getString(EXTRA))?View.VISIBLE:View.GONE);
			break;
		default:
			String desc=cursor.getString(DESC);
			if(!TextUtils.isEmpty(desc)){
				mOriginalView.setVisibility(View.GONE);
			}else{
				mOriginalView.setVisibility(TextUtils.isEmpty(cursor.getString(EXTRA))?View.VISIBLE:View.GONE);
			}
		}
		cursor.moveToPosition(peek);
	}
	@Override
	public void onPageScrollStateChanged(int position) {}
	
}
