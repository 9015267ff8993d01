/*
 * Main screen with a five-tab bottom bar, where each tab is backed by a fragment in one shared
 * container. setTabSelection re-enables every tab and hides every existing fragment. It then
 * disables the chosen tab and shows its fragment, creating and adding it under a fixed tag the
 * first time. On restore, the fragments are looked up by those tags before tab 0 is selected, so
 * the existing instances are reused. The activity also handles an avatar-refresh event, a local
 * kick-out broadcast that sends the user to the login screen, and a double back-press that leaves
 * the app.
 */
package com.iflytek.gansuyun.views;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.common.BaseActivity;
import com.iflytek.gansuyun.common.EduApplication;
import com.iflytek.gansuyun.common.GlobalInfoCache;
import com.iflytek.gansuyun.events.BaseEvents;
import com.iflytek.gansuyun.events.EventsConfig;
import com.iflytek.gansuyun.fragments.ApplicationFragment;
import com.iflytek.gansuyun.fragments.DynamicFragment;
import com.iflytek.gansuyun.fragments.IMFragment;
import com.iflytek.gansuyun.fragments.MeFragment;
import com.iflytek.gansuyun.fragments.ResourcesFragment;
import com.iflytek.gansuyun.models.UserInfo;
import com.iflytek.im.taskLoader.UnicExecutorPool;
import com.iflytek.im.taskLoader.task.Logout;
import com.iflytek.utilities.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.IOException;

public class HomepageView extends BaseActivity
{
	private static String TAG = HomepageView.class.getSimpleName();
	
	/**********动态frame *******/
	private LinearLayout tab0; 					// tab0 装载tab0的布局

	private ImageView tab0img; 					// tab0的图片显示

	private TextView tab0text; 					// tab0的文字显示

	/**********即时通讯frame*******/
	private LinearLayout tab1;

	private ImageView tab1img;

	private TextView tab1text;

	/**********资源frame*******/
	private LinearLayout tab2;

	private ImageView tab2img;

	private TextView tab2text;

	/**********应用*******/
	private LinearLayout tab3;

	private ImageView tab3img;

	private TextView tab3text;

	/**********个人相关信息*******/
	private LinearLayout tab4;					// tab4 装载tab4的布局

	private ImageView tab4img;
	
	private TextView tab4text;

	private FrameLayout framelayout; 			// 展示界面
	
	/**
	 * Index of the tab last passed to setTabSelection, from 0 to 4.
	 */
	private int fragmentIndex = 0; 				// 当前的tab的id
	
	private FragmentManager fragmentManager;

	private ResourcesFragment resourcesFragment = null;

	private MeFragment meFragment = null;

	private ApplicationFragment applicationFragment = null;

	private DynamicFragment dynamicFragment = null;

	/**
	 * Static, so it is shared across instances of this activity; it is true from a first back
	 * press until mHandler clears it.
	 */
	private static boolean isExit = false;

	/**
	 * Clears isExit when the delayed message sent by exit arrives, which closes the double-press
	 * window.
	 */
	private static Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			isExit = false;
		}
	};

	/**
	 * Read from the global cache in onCreate and passed to the dynamic and me fragments as a
	 * Serializable argument.
	 */
	private UserInfo userInfo;

	private EduApplication app;

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.homepage_view);

		app = (EduApplication) getApplicationContext();
		userInfo = GlobalInfoCache.getInstance().getUserInfo();
		initUI();
		tab0.setOnClickListener(buttonClickListener);
		tab1.setOnClickListener(buttonClickListener);
		tab2.setOnClickListener(buttonClickListener);
		tab3.setOnClickListener(buttonClickListener);
		tab4.setOnClickListener(buttonClickListener);
		fragmentManager = getSupportFragmentManager();
		// After a restore the fragment manager has already re-added the fragments, so they are
		// fetched by tag. Without this the fields would be null, setTabSelection would add second
		// copies, and the old copies would never be hidden.
		if (savedInstanceState != null)
		{
			dynamicFragment = (DynamicFragment) fragmentManager.findFragmentByTag("dynamic");
			imFragment = (IMFragment) fragmentManager.findFragmentByTag("im");
			resourcesFragment = (ResourcesFragment) fragmentManager.findFragmentByTag("resources");
			applicationFragment = (ApplicationFragment) fragmentManager.findFragmentByTag("application");
			meFragment = (MeFragment) fragmentManager.findFragmentByTag("me");
		}
		setTabSelection(0);

		//登录状态改变广播
		IntentFilter intentFilter = new IntentFilter();
		// The receiver is registered through LocalBroadcastManager, so only broadcasts sent within
		// this app with this action reach it.
		intentFilter.addAction("com.iflytek.im.kickout");
		LocalBroadcastManager.getInstance(this).registerReceiver(kickOutReceiver, intentFilter);
	}

	/**
	 * Maps each tab layout id to its index 0 to 4; clicks from any other view are ignored.
	 */
	private View.OnClickListener buttonClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.tab0:
				setTabSelection(0);
				break;
			case R.id.tab1:
				setTabSelection(1);
				break;
			case R.id.tab2:
				setTabSelection(2);
				break;
			case R.id.tab3:
				setTabSelection(3);
				break;
			case R.id.tab4:
				setTabSelection(4);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 初始化界面
	 */
	public void initUI(){
		tab0 = (LinearLayout) findViewById(R.id.tab0);
		tab1 = (LinearLayout) findViewById(R.id.tab1);
		tab2 = (LinearLayout) findViewById(R.id.tab2);
		tab3 = (LinearLayout) findViewById(R.id.tab3);
		tab4 = (LinearLayout) findViewById(R.id.tab4);

		tab0img = (ImageView) findViewById(R.id.tab0img);
		tab1img = (ImageView) findViewById(R.id.tab1img);
		tab2img = (ImageView) findViewById(R.id.tab2img);
		tab3img = (ImageView) findViewById(R.id.tab3img);
		tab4img = (ImageView) findViewById(R.id.tab4img);

		tab0text = (TextView) findViewById(R.id.tab0text);
		tab1text = (TextView) findViewById(R.id.tab1text);
		tab2text = (TextView) findViewById(R.id.tab2text);
		tab3text = (TextView) findViewById(R.id.tab3text);
		tab4text = (TextView) findViewById(R.id.tab4text);
	}

	@Override
	protected void onDestroy()
	{
		EventBus.getDefault().unregister(this);
		super.onDestroy();

		//注销登录广播
		LocalBroadcastManager.getInstance(this).unregisterReceiver(kickOutReceiver);
	}

	public void onEventAsync(BaseEvents events) throws IOException {
		int type = events.getType();

		switch (type){

			default:
				break;
		}
	}

	public void onEventMainThread(BaseEvents events){
		int type = events.getType();

		switch (type){
			case EventsConfig.REFRESH_AVATAR:
				// Relies on meFragment having been created, which happens the first time tab 4 is
				// selected.
				meFragment.refreshAvatar();
				break;

			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is always consumed and routed to exit; all other keys go to the superclass.
		boolean ret = true;

		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			exit();
		}
		else
		{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * 退出应用
	 */
	private void exit()
	{
		// The first press sets isExit and schedules its reset in 2000 ms, and a second press
		// before then moves the task to the background and closes all activities. For example,
		// presses 1.5 s apart leave the app, while presses 3 s apart only arm the flag again.
		if (!isExit)
		{
			isExit = true;
			mHandler.sendEmptyMessageDelayed(0, 2000);
		}
		else
		{
			moveTaskToBack(false);
			killAllActivity();
		}
	}

	/**
	 * 设置被选择的tab
	 * 
	 * @param index
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setTabSelection(int index)
	{
		// 把所有的状态都清除

		clearSelection();
		// Re-enabling every tab and hiding every fragment first means that, for an index from 0 to
		// 4, exactly one tab is disabled and one fragment is visible after the commit.
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		hideFragments(transaction);
		fragmentIndex = index;

		switch (index)
		{
		case 0:
			// The selected tab's layout, image and text are disabled; a disabled view does not run
			// click listeners, so tapping the current tab again does nothing.
			tab0.setEnabled(false);
			tab0img.setEnabled(false);
			tab0text.setEnabled(false);
			// Created lazily on first selection and added under the tag dynamic, which onCreate
			// uses to find it again after a restore.
			if (dynamicFragment == null)
			{
				dynamicFragment = new DynamicFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("userInfo", userInfo);
				dynamicFragment.setArguments(bundle);
				transaction.add(R.id.framelayout, dynamicFragment, "dynamic");
			}
			else
			{
				transaction.show(dynamicFragment);
			}
			break;
		case 1:
			tab1.setEnabled(false);
			tab1img.setEnabled(false);
			tab1text.setEnabled(false);
			if (imFragment == null)
			{
				imFragment = new IMFragment();
				transaction.add(R.id.framelayout, imFragment, "im");
			}
			else
			{
				transaction.show(imFragment);
			}
			break;
		case 2:
			tab2.setEnabled(false);
			tab2img.setEnabled(false);
			tab2text.setEnabled(false);
			if (resourcesFragment == null)
			{
				resourcesFragment = new ResourcesFragment();
				transaction.add(R.id.framelayout, resourcesFragment, "resources");
			}
			else
			{
				transaction.show(resourcesFragment);
			}
			break;
		case 3:
			tab3.setEnabled(false);
			tab3img.setEnabled(false);
			tab3text.setEnabled(false);
			if (applicationFragment == null)
			{
				applicationFragment = new ApplicationFragment();
				transaction.add(R.id.framelayout, applicationFragment, "application");
			}
			else
			{
				transaction.show(applicationFragment);
			}
			break;
		case 4:
			tab4.setEnabled(false);
			tab4img.setEnabled(false);
			tab4text.setEnabled(false);
			if (meFragment == null)
			{
				meFragment = new MeFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("userInfo", userInfo);
				meFragment.setArguments(bundle);
				transaction.add(R.id.framelayout, meFragment, "me");
			}
			else
			{
				transaction.show(meFragment);
			}
			break;
		default:
			break;
		}
		// Unlike commit, this does not throw if the activity state has already been saved, but the
		// change may then be missing after a restore.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Looked up by the tag im on restore and created on the first selection of tab 1.
	 */
	private IMFragment imFragment;

	/**
	 * 将所有的Fragment都置为隐藏状态。
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction)
	{

		// Hides whichever of the five fragments exist and skips those not yet created.
		if (imFragment != null)
		{
			transaction.hide(imFragment);
		}
		if (resourcesFragment != null)
		{
			transaction.hide(resourcesFragment);
		}
		if (meFragment != null)
		{
			transaction.hide(meFragment);
		}
		if (applicationFragment != null)
		{
			transaction.hide(applicationFragment);
		}
		if (dynamicFragment != null)
		{
			transaction.hide(dynamicFragment);
		}
	}

	/**
	 * Re-enables every tab's layout, image and text so that only the newly selected tab ends up
	 * disabled.
	 */
	private void clearSelection()
	{
		tab0.setEnabled(true);
		tab1.setEnabled(true);
		tab2.setEnabled(true);
		tab3.setEnabled(true);
		tab4.setEnabled(true);

		tab0img.setEnabled(true);
		tab0text.setEnabled(true);
		tab1img.setEnabled(true);
		tab1text.setEnabled(true);
		tab2img.setEnabled(true);
		tab2text.setEnabled(true);
		tab3img.setEnabled(true);
		tab3text.setEnabled(true);
		tab4img.setEnabled(true);
		tab4text.setEnabled(true);

	}

	//kick out logic
	private BroadcastReceiver kickOutReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Another login for this account ends the session: all activities are closed, the
			// login screen opens (no auto-login on the next start), and a logout task runs in the background.
			ToastUtil.showNoticeToast(HomepageView.this, "用户在另一个终端登录");
			getSharedPreferences("userinfo", MODE_PRIVATE).edit().putBoolean("IsLogined", false).commit();
			Intent intentLogout = new Intent(HomepageView.this, LoginActivity.class);
			killAllActivity();
			startActivity(intentLogout);

			UnicExecutorPool.getInstance().submit(new Logout(null));
		}
	};

}
