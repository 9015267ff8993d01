/*
 * Provides a keyword search screen over a network disk. onCreate reads the intent extras, finds
 * the views, and adds a NetDiskFileFragment, then wires the listeners. Both the fragment and each
 * search request are tagged with the same module name. A search begins from the keyboard action or
 * the search button. It shows a cancellable loading dialog and asks the shared NetPanFilesMgr to
 * search for the typed keyword with the caller's user, disk and sort settings. The back key leaves
 * the fragment's edit mode before it closes the screen.
 */
package com.iflytek.gansuyun.views;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.androidsdk.util.StringUtil;
import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.callback.OnCancelRequest;
import com.iflytek.gansuyun.common.BaseActivity;
import com.iflytek.gansuyun.events.BaseEvents;
import com.iflytek.gansuyun.file.NetDiskFile;
import com.iflytek.gansuyun.fragments.NetDiskFileFragment;
import com.iflytek.gansuyun.mgr.NetPanFilesMgr;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NetDiskFileSearchActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String MODULE_NAME = "NetDiskFileSearchActivity";

	private RelativeLayout rlayout_top;
	private RelativeLayout rlayout_search;
	
	private EditText rsv_et_search; 
	private TextView rsv_tv_cancelSearch;
	private TextView rsv_tv_search;
	private ImageView mImgDelete;
	
	private NetDiskFileFragment	fragment;
	
	/**
	 * Holds the text of the most recent search attempt. It is overwritten on every call to
	 * startSearch, including an empty one.
	 */
	private String	keywords = "";
	
	private boolean mbIsShareNetPan = false;
	private int mSortType = 1;
	private String mUid = "";
	private String mPid = null;
	private String mRoorDirId = null;
	private String mCurDirId = null;
	
	/**
	 * Empty list handed to the fragment at construction. This activity never adds to it itself.
	 */
	private List<NetDiskFile> mResList = new ArrayList<NetDiskFile>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.net_disk_file_search_layout);

		// Must run before initView, because initView calls addFragment, which reads the fields
		// filled here.
		initData();
		initView();
		setWidgetListener();
	}
	
	private void setWidgetListener() {
		mImgDelete.setOnClickListener(this);
		rsv_tv_search.setOnClickListener(this);
		rsv_et_search.setOnEditorActionListener(
		    new TextView.OnEditorActionListener() {				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					InputMethodManager imm = (InputMethodManager)rsv_et_search.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// Hides the keyboard using the focused view's window token and then searches.
					// Returning true consumes every editor action, so any action key triggers a
					// search.
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					startSearch();
					return true;
				}
		});
		
		rsv_et_search.addTextChangedListener(
				new TextWatcher() {					
					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
						// The clear icon is visible only while the box holds at least one
						// character.
						if(s.length() > 0)
							mImgDelete.setVisibility(View.VISIBLE);
						else
							mImgDelete.setVisibility(View.GONE);
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {						
					}
					
					@Override
					public void afterTextChanged(Editable s) {						
					}
		});
	}
	
	@Override
	public void onBackPressed() {
		// While the fragment is in edit mode, the first back press only leaves edit mode. A later
		// press closes the screen.
		if(fragment.isEditor())
			fragment.cancelEditor();
		else
			finish();
	}
	
	private void initData() {

		mbIsShareNetPan = getIntent().getBooleanExtra("IsShareNetPan", false);
		
		mUid = getIntent().getStringExtra("Uid");
		mPid =getIntent().getStringExtra("Pid");
		mSortType = getIntent().getIntExtra("SortType", 1);
		
		mCurDirId = getIntent().getStringExtra("DirId");
		mRoorDirId = getIntent().getStringExtra("RoorDirId");
	}
	
	private void initView() {
		rlayout_top = (RelativeLayout)findViewById(R.id.rlayout_top);
		rlayout_search = (RelativeLayout)findViewById(R.id.rlayout_search);
		
		rsv_tv_cancelSearch = (TextView)findViewById(R.id.rsv_tv_cancelSearch);
		rsv_tv_cancelSearch.setOnClickListener(this);
		rsv_et_search = (EditText)findViewById(R.id.rsv_et_search);
		rsv_tv_search = (TextView)findViewById(R.id.rsv_tv_search);
		mImgDelete = (ImageView)findViewById(R.id.img_del);
		
		addFragment();
	}
	
	private void addFragment() {
		FragmentManager fm = getFragmentManager(); 
		FragmentTransaction transaction = fm.beginTransaction();
		fragment = new NetDiskFileFragment(mResList, mbIsShareNetPan,
				rlayout_top, MODULE_NAME); 
		Bundle bundle = new Bundle();
		bundle.putString("Uid", mUid);
		bundle.putString("Pid", mPid);
		// CrtId is copied straight from the launching intent, because this activity keeps no field
		// for it.
		bundle.putString("CrtId", getIntent().getStringExtra("CrtId"));
		bundle.putString("DirId", mCurDirId);
		bundle.putString("RoorDirId",mRoorDirId);
		bundle.putInt("SortType", mSortType);

		fragment.setArguments(bundle);
		
		transaction.add(R.id.content_lv, fragment);
		transaction.commit();				
	}
	
	private void startSearch() {
		keywords = ""+rsv_et_search.getText().toString();
		// Empty input only shows a prompt toast. No dialog appears and no request is sent.
		if(StringUtil.isEmptyString(keywords)) {
			ToastUtil.showNoticeToast(NetDiskFileSearchActivity.this, "请输入关键词搜索资源");
		}
		else {
			// The dialog goes up before the request. Cancelling it tells the shared manager
			// singleton to cancel its pending request.
			DialogUtil.showLoadingDialog(this, "正在加载资源,请稍候", new OnCancelRequest() {
				@Override
				public void cancelRequest() {
					NetPanFilesMgr.getInstance().cancelRequest();
				}});
			
			// Only user, disk, keyword and sort type go into the request. The directory IDs read
			// in initData reach only the fragment's arguments.
			NetPanFilesMgr.getInstance().httpSearchFile(mUid, mPid, keywords,
					mSortType, MODULE_NAME);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rsv_tv_cancelSearch:
			finish();
			break;

		case R.id.rsv_tv_search:
			// A tap on the search button is ignored while the fragment is in edit mode. The
			// keyboard action path above has no such check.
			if( !fragment.isEditor() )
			  startSearch();			
			break;
			
		case R.id.img_del:
			// Setting empty text fires the TextWatcher, which hides the clear icon again.
			rsv_et_search.setText("");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager)
		getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the search box's own window token, so it works even when another view has focus.
		imm.hideSoftInputFromWindow(rsv_et_search.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * No event type has a case here, so every event falls to default and is ignored.
	 */
	public void onEventAsync(BaseEvents event) throws IOException {	

		switch (event.getType()) {
		default:
			break;
		}
	}

}
