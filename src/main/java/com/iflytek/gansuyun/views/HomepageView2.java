/*
 * Hosts the app's home screen: five bottom tabs, each tied to a fragment that fills one shared
 * frame layout. onCreate binds the tab views, recovers any fragments already held by the fragment
 * manager under their tags, and opens tab 0. Each tap goes through setTabSelection, which first
 * resets every tab's highlight and hides every known fragment, then creates or shows the chosen
 * one in a single transaction. The back key is intercepted: a second press within two seconds
 * sends the task to the background.
 */
package com.iflytek.gansuyun.views;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
import com.iflytek.gansuyun.fragments.ApplicationFragment;
import com.iflytek.gansuyun.fragments.DynamicFragment;
import com.iflytek.gansuyun.fragments.IMFragment;
import com.iflytek.gansuyun.fragments.MeFragment;
import com.iflytek.gansuyun.fragments.ResourcesFragment;
import com.iflytek.gansuyun.models.UserInfo;

import de.greenrobot.event.EventBus;

import java.io.IOException;

public class HomepageView2 extends BaseActivity
{
	private static String TAG = "HomepageView";

	/** ui start **/
	private EduApplication app;
	/**
	 * Index n in each of these three groups belongs to the same bottom tab; setTabSelection and
	 * clearSelection always switch a tab's layout, image and text together.
	 */
	private LinearLayout tab0, tab1, tab2, tab3, tab4;
	private ImageView tab0img, tab1img, tab2img, tab3img, tab4img;
	private TextView tab0text, tab1text, tab2text, tab3text, tab4text;
	private FragmentManager fragmentManager;// 用于对Fragment进行管理
	/**
	 * Holds the last index passed to setTabSelection.
	 */
	private int fragmentIndex = 0;
	private IMFragment imFragment;// 消息界面Fragment对象
	private ResourcesFragment resourcesFragment = null;// 资源界面Fragment对象
	private MeFragment meFragment = null;// 个人设置界面Fragment对象
	private ApplicationFragment applicationFragment = null;// 应用Fragment对象
	private DynamicFragment dynamicFragment = null;// 动态Fragment对象
	private FrameLayout framelayout;
	/** ui end **/
	private UserInfo userInfo;

	@TargetApi(11)
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Registration lets EventBus call onEventAsync and onEventMainThread; it is undone in
		// onDestroy.
		EventBus.getDefault().register(this);
		setContentView(R.layout.homepage_view);
		app = (EduApplication) getApplicationContext();
		// Read once from the global cache; only the dynamic fragment receives it, through its
		// arguments bundle.
		userInfo = GlobalInfoCache.getInstance().getUserInfo();
		initUI();
		tab0.setOnClickListener(buttonClickListener);
		tab1.setOnClickListener(buttonClickListener);
		tab2.setOnClickListener(buttonClickListener);
		tab3.setOnClickListener(buttonClickListener);
		tab4.setOnClickListener(buttonClickListener);
		fragmentManager = getSupportFragmentManager();
		// After the activity is recreated, the fragment manager may still hold fragments under
		// these tags; recovering them here, before setTabSelection(0), means they are shown again
		// rather than added a second time on top of the old ones.
		dynamicFragment = (DynamicFragment) fragmentManager.findFragmentByTag("dynamic");
		imFragment = (IMFragment) fragmentManager.findFragmentByTag("im");
		resourcesFragment = (ResourcesFragment) fragmentManager.findFragmentByTag("resources");
		applicationFragment = (ApplicationFragment) fragmentManager.findFragmentByTag("application");
		meFragment = (MeFragment) fragmentManager.findFragmentByTag("me");
		setTabSelection(0);
	}

	public void initUI()
	{
		tab0 = (LinearLayout) this.findViewById(R.id.tab0);
		tab1 = (LinearLayout) this.findViewById(R.id.tab1);
		// The message tab is hidden, so no tap can select index 1, although setTabSelection still
		// handles it.
		tab1.setVisibility(View.GONE);
		tab2 = (LinearLayout) this.findViewById(R.id.tab2);
		tab3 = (LinearLayout) this.findViewById(R.id.tab3);
		tab4 = (LinearLayout) this.findViewById(R.id.tab4);
		tab0img = (ImageView) this.findViewById(R.id.tab0img);
		tab1img = (ImageView) this.findViewById(R.id.tab1img);
		tab2img = (ImageView) this.findViewById(R.id.tab2img);
		tab3img = (ImageView) this.findViewById(R.id.tab3img);
		tab4img = (ImageView) this.findViewById(R.id.tab4img);
		tab0text = (TextView) this.findViewById(R.id.tab0text);
		tab1text = (TextView) this.findViewById(R.id.tab1text);
		tab2text = (TextView) this.findViewById(R.id.tab2text);
		tab3text = (TextView) this.findViewById(R.id.tab3text);
		tab4text = (TextView) this.findViewById(R.id.tab4text);
	}

	// 底部菜单单击事件
	private View.OnClickListener buttonClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Each tab id maps to the index of the same position; any other id is ignored.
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
			}
		}
	};
	@Override
	protected void onDestroy()
	{
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	public void onEventAsync(BaseEvents e) throws IOException
	{
		switch (e.getType())
		{
		}
	}

	public void onEventMainThread(BaseEvents e)
	{
		switch (e.getType())
		{
		}
	}

	/**
	 * Static, so shared by every instance: it stays true for two seconds after a first back press.
	 */
	private static boolean isExit = false;

	/**
	 * The delayed message posted by exit() lands here and clears the flag, ending the two-second
	 * window.
	 */
	private static Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			isExit = false;
		}
	};

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key is consumed here, so it never reaches the default handling that would
		// finish the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Example: a press at 0 s sets isExit and queues a reset at 2 s; a second press at 1.5 s moves
	 * the task back, while one at 2.5 s starts a new window.
	 */
	private void exit()
	{
		if (!isExit)
		{
			isExit = true;
			mHandler.sendEmptyMessageDelayed(0, 2000);
		}
		else
		{
			// Sends the task to the background instead of finishing the activity; with false it
			// takes effect only when this activity is the root of its task.
			moveTaskToBack(false);
		}
	}

	/**
	 * 根据传入的index参数来设置选中的tab页。
	 * 
	 * @param index
	 *            每个tab页对应的下标。0表示动态，1表示消息，2表示资源，3表示
	 *            应用，4表示我。
	 */
	@TargetApi(11)
	private void setTabSelection(int index)
	{
		// 每次选中之前先清除掉上次的选中状态
		clearSelection();
		// 开启一个Fragment事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
		hideFragments(transaction);
		fragmentIndex = index;
		switch (index)
		{
		case 0:
			// 当点击了动态tab时，改变控件的图片和文字颜色
			tab0.setEnabled(false);
			tab0img.setEnabled(false);
			tab0text.setEnabled(false);
			// Created lazily on first selection; the tag "dynamic" matches the lookup in onCreate
			// so a recreated activity finds it again.
			if (dynamicFragment == null)
			{
				dynamicFragment = new DynamicFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("userInfo", userInfo);
				dynamicFragment.setArguments(bundle);
				// All five fragments share R.id.framelayout; because hideFragments ran first in
				// this transaction, only the one added or shown here stays visible.
				transaction.add(R.id.framelayout, dynamicFragment, "dynamic");
			}
			else
			{
				transaction.show(dynamicFragment);
			}
			break;
		case 1:
			// 当点击了消息tab时，改变控件的图片和文字颜色
			tab1.setEnabled(false);
			tab1img.setEnabled(false);
			tab1text.setEnabled(false);
			if (imFragment == null)
			{
				// 如果IMFragment为空，则创建一个并添加到界面上
				imFragment = new IMFragment();
				transaction.add(R.id.framelayout, imFragment, "im");
			}
			else
			{
				// 如果IMFragment不为空，则直接将它显示出来
				transaction.show(imFragment);
			}
			break;
		case 2:
			// 当点击了资源tab时，改变控件的图片和文字颜色
			tab2.setEnabled(false);
			tab2img.setEnabled(false);
			tab2text.setEnabled(false);

			if (resourcesFragment == null)
			{
				// 如果ResourcesFragment为空，则创建一个并添加到界面上
				resourcesFragment = new ResourcesFragment();
				transaction.add(R.id.framelayout, resourcesFragment, "resources");
			}
			else
			{
				// 如果ResourcesFragment不为空，则直接将它显示出来
				transaction.show(resourcesFragment);
			}
			break;
		case 3:
			// 当点击了应用tab时，改变控件的图片和文字颜色
			tab3.setEnabled(false);
			tab3img.setEnabled(false);
			tab3text.setEnabled(false);
			if (applicationFragment == null)
			{
				// 如果ApplicationFragment为空，则创建一个并添加到界面上
				applicationFragment = new ApplicationFragment();
				transaction.add(R.id.framelayout, applicationFragment, "application");
			}
			else
			{
				// 如果ApplicationFragment不为空，则直接将它显示出来
				transaction.show(applicationFragment);
			}
			break;
		case 4:
			// 当点击了我tab时，改变控件的图片和文字颜色
			tab4.setEnabled(false);
			tab4img.setEnabled(false);
			tab4text.setEnabled(false);
			if (meFragment == null)
			{
				// 如果MeFragment为空，则创建一个并添加到界面上
				meFragment = new MeFragment();
				transaction.add(R.id.framelayout, meFragment, "me");
			}
			else
			{
				// 如果MeFragment不为空，则直接将它显示出来
				transaction.show(meFragment);
			}
			break;
		}
		// Unlike commit(), this does not throw if the activity's state has already been saved, at
		// the cost of the change possibly not being restored.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * 清除掉所有的选中状态。
	 */
	private void clearSelection()
	{
		// Re-enables every tab; setTabSelection then disables only the chosen one, which also
		// stops the current tab from receiving clicks.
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

	/**
	 * 将所有的Fragment都置为隐藏状态。
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction)
	{
		// Only fragments created so far are hidden; tabs never opened are still null and are
		// skipped.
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
}
