/*
 * Hosts the main screen: three tabs (sessions, contacts, settings) built from NAVIGATOR_ICONS in a
 * fragment tab host, under a header whose title, operate button and search bar change with the
 * tab. A local broadcast receiver either marks a reminder dot on a tab other than the current one,
 * with the flags stored through UserConfig, or returns to the first tab. On kick-out it shows a
 * toast and runs the Logout task after a delay; the task's STARTED and FINISHED messages show and
 * dismiss a progress dialog before the activity finishes. Back presses go first to the current
 * DisplayFragment and otherwise send the task to the background.
 */
package com.iflytek.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.im.R;
import com.iflytek.im.config.UserConfig;
import com.iflytek.im.constants.TeamConstant;
import com.iflytek.im.customView.ActionItem;
import com.iflytek.im.customView.MyFragmentTabHost;
import com.iflytek.im.customView.NavigatorInfo;
import com.iflytek.im.customView.QuickAction;
import com.iflytek.im.dialog.ProgressDialog;
import com.iflytek.im.fragment.AddressFragment;
import com.iflytek.im.fragment.DisplayFragment;
import com.iflytek.im.fragment.NaviFragment;
import com.iflytek.im.fragment.SessionFragment;
import com.iflytek.im.fragment.SettingFragment;
import com.iflytek.im.search.UniversalSearcher;
import com.iflytek.im.taskLoader.UnicExecutorPool;
import com.iflytek.im.taskLoader.task.Logout;

public class MainActivity extends KickOutActivity implements TabHost.OnTabChangeListener,View.OnClickListener{
	
	public static final String ACTION_REMIND="com.iflytek.im.remind";
	public static final String ACTION_BACK="com.iflytek.im.chatback";
	
	public static final String EXTRA_REMIND="extra_remind";
	/**
	 * Written by launch(context, tab) and read in initView, where only the value 0 has an effect.
	 */
	private static final String TAB_ID="tab_id";
	
	private static final String TAG=MainActivity.class.getSimpleName();
	
	/**
	 * Order fixes the tab indexes 0 to 2 that configureActionView, RemindReceiver and
	 * refreshRemind rely on; each tab's tag is "tag_" plus its icon resource id.
	 */
	private static final NavigatorInfo[] NAVIGATOR_ICONS=new NavigatorInfo[]{
		new NavigatorInfo(R.string.main_navigator_message,R.drawable.main_navigator_session_selector,SessionFragment.class),
		new NavigatorInfo(R.string.main_navigator_contact,R.drawable.main_navigator_contact_selector,AddressFragment.class),
		new NavigatorInfo(R.string.main_navigator_setting,R.drawable.main_navigator_setting_selector,SettingFragment.class),
	};
	
	public static void launch(Context context){
		Intent intent=new Intent(context, MainActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * CLEAR_TOP removes activities stacked above an existing MainActivity, and NEW_TASK lets a
	 * non-activity context start it.
	 */
	public static void launch(Context conntext,int tab){
		Intent intent=new Intent(conntext,MainActivity.class);
		intent.putExtra(TAB_ID, tab);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
		conntext.startActivity(intent);
	}

	/**提醒广播*/
	private BroadcastReceiver mRemindReceiver;
	/**主界面导航*/
	private MyFragmentTabHost mNavigator;
	/**顶部控件*/
	private View mBackView,mOperateView,mSearchNavi;
	/**标题控件*/
	private TextView mTitleView;
	/**图片控件*/
	private ImageView mIconView;
	/**当前显示标签ID**/
	private String mCurrentTabId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		//创建广播对象
		IntentFilter filter=new IntentFilter();
		filter.addAction(ACTION_REMIND);
		filter.addAction(ACTION_BACK);
		mRemindReceiver=new RemindReceiver();
		//注册广播
		LocalBroadcastManager.getInstance(this).registerReceiver(mRemindReceiver,filter);
		initView();   
	}
	
	@Override
	protected void kickOut() {
		Toast.makeText(this, R.string.login_conflict, Toast.LENGTH_SHORT).show();
		// Logout starts 2000 ms after the conflict toast is shown.
		logout(2000);
	}
	
	/**注销进度对话框**/
	private ProgressDialog mLogoutDialog=null;
	
	public void logout(){
		logout(0);
	}
	
	/**
	 * With a positive delay the submit is posted on mTitleView and runs after the delay; otherwise
	 * the Logout task is submitted to the executor pool at once. Either way, its progress comes
	 * back through the callback below.
	 */
	private void logout(long delay){
		final Handler.Callback callback=new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch(msg.what){
				case Logout.STARTED:
					// The null check keeps a repeated STARTED message from adding a second dialog.
					if(mLogoutDialog==null){
						mLogoutDialog=ProgressDialog.newInstance(R.string.logouting);
						// Committing with state loss allowed avoids the exception a normal commit
						// throws after the activity's state has been saved.
						getSupportFragmentManager().beginTransaction().add(mLogoutDialog, "logouting").commitAllowingStateLoss();
					}
					break;
				case Logout.FINISHED:
					if(mLogoutDialog!=null){
						mLogoutDialog.dismissAllowingStateLoss();
						mLogoutDialog=null;
					}
					// The empty onLogout hook runs before finish so a subclass can add its own
					// logout step.
					onLogout();
					finish();
					break;
				}
				return false;
			}
		};
		if(delay>0){
			mTitleView.postDelayed(new Runnable() {
				@Override
				public void run() {
					UnicExecutorPool.getInstance().submit(new Logout(callback));
				}
			}, delay);
		}else{
			UnicExecutorPool.getInstance().submit(new Logout(callback));
		}
	}
	
	protected void onLogout(){};
	
	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mRemindReceiver);
		mRemindReceiver=null;
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		Fragment fragment=mNavigator.getFragmentByTag(mCurrentTabId);
		// The back press is consumed only when the current fragment is a DisplayFragment whose
		// onBackPressed returns true; otherwise the task moves to the background instead of the
		// activity finishing.
		if(!((fragment instanceof DisplayFragment)&&
			((DisplayFragment)fragment).onBackPressed())
		){
			moveTaskToBack(false);
			return;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Shows a popup anchored at the operate button with two items: one opens the add-friend
	 * search, the other opens the member picker for a group chat, capped at
	 * TeamConstant.MAX_GROUP_USERS.
	 */
	private void buildAction(View v){
		final QuickAction quickAction=new QuickAction(MainActivity.this,1);
		ActionItem addUser=new ActionItem(R.id.action_add_user, getString(R.string.add_user), getResources().getDrawable(R.drawable.main_pop_user));
		ActionItem startGroup=new ActionItem(R.id.action_group_chat, getString(R.string.group_chat), getResources().getDrawable(R.drawable.main_pop_group));
		quickAction.addActionItem(addUser);
		quickAction.addActionItem(startGroup);
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction quickAction, int pos,
					int actionId) {
				if(actionId==R.id.action_add_user){
					BlurFriendActivity.launch(MainActivity.this);
				}else if(actionId==R.id.action_add_pub){}
				else if(actionId==R.id.action_group_chat){
					Intent intent=new Intent(MainActivity.this,PickMemberActivity.class);
					intent.putExtra("extra_max_size", TeamConstant.MAX_GROUP_USERS);
					startActivity(intent);
				}
			}
		});
		quickAction.show(v);
	}
	
	private void registerView(){
		mNavigator=(MyFragmentTabHost)findViewById(R.id.main_navigator);
		mBackView=findViewById(R.id.head_back);
		mTitleView=(TextView)findViewById(R.id.head_content);
		mOperateView=findViewById(R.id.head_operate);
		mIconView=(ImageView)findViewById(R.id.head_operate_img);
		mSearchNavi=findViewById(R.id.main_search_container);
		mOperateView.setOnClickListener(this);
		mSearchNavi.setOnClickListener(this);
	}
	
	private void initView(){
		registerView();
		mBackView.setVisibility(View.GONE);
		// The tab host must be set up with its fragment container before any tab is added.
		mNavigator.setup(this, getSupportFragmentManager(), R.id.group_container);
		mNavigator.getTabWidget().setStripEnabled(false);
		mNavigator.getTabWidget().setDividerDrawable(null);
		LayoutInflater inflater=getLayoutInflater();
		for(NavigatorInfo info :NAVIGATOR_ICONS){
			View container=inflater.inflate(R.layout.item_main_navigator, null);
			TextView btn=(TextView)container.findViewById(R.id.main_navi_txt);
			ImageView img=(ImageView)container.findViewById(R.id.main_navi_img);
			img.setBackgroundResource(info.getIconId());
			btn.setText(info.getNameId());
			mNavigator.addTab(mNavigator.newTabSpec("tag_"+info.getIconId()).setIndicator(container),info.getClazz(), null);
		}
		mNavigator.setOnTabChangedListener(this);
		// Reports the first tab's tag to the tab host after the listener is registered.
		mNavigator.onTabChanged("tag_"+NAVIGATOR_ICONS[0].getIconId());
		// 跳转页面
		int tabId=getIntent().getIntExtra(TAB_ID, -1);
		// Only 0 selects a tab here; the default of -1 leaves the current tab as it is.
		if(tabId==0){
			mNavigator.setCurrentTab(0);
		}
	}
	
	@Override
	public void onClick(View v) {
		int id=v.getId();
		if (id==R.id.head_operate) {
			buildAction(v);
		} else if(id==R.id.main_search_container){
			// The search scope follows the shown fragment; the settings tab hides the search bar,
			// so neither branch runs for it.
			Fragment fragment=mNavigator.getFragmentByTag(mCurrentTabId);
			if(fragment instanceof SessionFragment){
				SearchActivity.launch(MainActivity.this,UniversalSearcher.TOKEN_SESSION_QUERY);
			}else if(fragment instanceof AddressFragment){
				SearchActivity.launch(MainActivity.this,UniversalSearcher.TOKEN_ADDRESS_QUERY);
			}
		}
	}
	
	/**
	 * Because super is not called, the framework's saving of view and fragment state is skipped as
	 * well.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		//不保存状态
	}
	
	@Override
	public void onTabChanged(String tabId) {
		// mCurrentTabId must be set first because configureActionView and the fragment lookup both
		// read it.
		mCurrentTabId=tabId;
		configureActionView();
		Fragment fragment=mNavigator.getFragmentByTag(mCurrentTabId);
		if(fragment instanceof NaviFragment){
			((NaviFragment)fragment).onTabSelected();
		}
	}
	
	
	/**
	 * Sets the header for the shown tab and clears that tab's reminder flag before redrawing the
	 * dots. Any tag other than the first two is treated as the settings tab.
	 */
	private void configureActionView(){
		if(mCurrentTabId.equals("tag_"+NAVIGATOR_ICONS[0].getIconId())){
			mTitleView.setText(R.string.main_navigator_message);
			mOperateView.setVisibility(View.VISIBLE);
			mSearchNavi.setVisibility(View.VISIBLE);
			UserConfig.setRemind("remind_session", false);
		}else if(mCurrentTabId.equals("tag_"+NAVIGATOR_ICONS[1].getIconId())){
			mTitleView.setText(R.string.main_navigator_contact);
			mOperateView.setVisibility(View.VISIBLE);
			mSearchNavi.setVisibility(View.VISIBLE);
			UserConfig.setRemind("remind_contact", false);
		}else{
			mTitleView.setText(R.string.main_navigator_setting);
			mOperateView.setVisibility(View.GONE);
			mSearchNavi.setVisibility(View.GONE);
			UserConfig.setRemind("remind_setting", false);
		}
		refreshRemind();
	}

	/**提醒广播*/
	private class RemindReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			// Works out which reminder key belongs to the current tab and ignores reminders for
			// it. For example, on the contacts tab a "remind_session" reminder sets its flag and
			// shows the dot on tab 0.
			if(ACTION_REMIND.equals(action)){
				String remind=intent.getStringExtra(EXTRA_REMIND);
				String tab="remind_setting";
				if(mCurrentTabId.equals("tag_"+NAVIGATOR_ICONS[0].getIconId())){
					tab="remind_session";
				}else if(mCurrentTabId.equals("tag_"+NAVIGATOR_ICONS[1].getIconId())){
					tab="remind_contact";
				}
				// 发生提醒的不是当前界面，才提醒
				if(!tab.equals(remind)){
					UserConfig.setRemind(remind, true);
					// A contact reminder also sets the friend-request flag.
					if("remind_contact".equals(remind)){
						UserConfig.setRemind("remind_friend",true);//有朋友请求
					}
					refreshRemind();
				}
			}else if(ACTION_BACK.equals(action)){
				mNavigator.setCurrentTab(0);
			}
		}
	}
	
	/**刷新提醒**/
	private void refreshRemind(){
		TabWidget tab=mNavigator.getTabWidget();
		Class<?> clazz=NAVIGATOR_ICONS[0].getClazz();
		if(clazz.isAssignableFrom(SessionFragment.class)){
			ImageView tipView=(ImageView)tab.getChildTabViewAt(0).findViewById(R.id.main_navigator_tip);
			tipView.setVisibility(UserConfig.getRemind("remind_session")?View.VISIBLE:View.GONE);
		}
		clazz=NAVIGATOR_ICONS[1].getClazz();
		if(clazz.isAssignableFrom(AddressFragment.class)){
			ImageView tipView=(ImageView)tab.getChildTabViewAt(1).findViewById(R.id.main_navigator_tip);
			tipView.setVisibility(UserConfig.getRemind("remind_contact")?View.VISIBLE:View.GONE);
		}
		clazz=NAVIGATOR_ICONS[2].getClazz();
		if(clazz.isAssignableFrom(SettingFragment.class)){
			ImageView tipView=(ImageView)tab.getChildTabViewAt(2).findViewById(R.id.main_navigator_tip);
			tipView.setVisibility(UserConfig.getRemind("remind_setting")?View.VISIBLE:View.GONE);
		}
	}
	
}
