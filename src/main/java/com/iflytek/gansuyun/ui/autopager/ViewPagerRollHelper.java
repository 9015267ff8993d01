/*
 * Advances a ViewPager one page every three seconds, wrapping from the last page to the first. A
 * java.util.Timer picks the next index on its own thread and sends it in a message to a Handler,
 * which applies it with setCurrentItem on the thread that built this helper. autoScroll reads the
 * page count once, so call it after the adapter holds its pages.
 */
package com.iflytek.gansuyun.ui.autopager;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * viewpager的轮播辅助类
 */
public class ViewPagerRollHelper {
    private ViewPager mViewPager = null;
    private PagerAdapter mPagerAdapter = null;
    private boolean isAutoScroll = true;  //是否自动滚动


    private int newPosition; // 新广告索引
    private int maxPosition; // 最大广告数
    private static final int CHANGE_ADS = 0;

    private Timer mTimer = null;
    private ChangePositionTask changePositionTask = null;

    public ViewPagerRollHelper(ViewPager viewPager, PagerAdapter pagerAdapter) {
        mViewPager = viewPager;
        mPagerAdapter = pagerAdapter;
    }


    public void autoScroll() {
        stopTimer();
        newPosition = 0; // 新广告索引
        maxPosition = mPagerAdapter.getCount() - 1;

        // Needs at least two pages: with three pages maxPosition is 2 and the ticks give 1, 2, 0,
        // 1 and so on.
        if (isAutoScroll && maxPosition > 0) {
            mTimer = new Timer();
            changePositionTask = new ChangePositionTask();
            mTimer.schedule(changePositionTask,  3000, 3000);
        }
    }

    public void setAutoScroll(boolean isAutoScroll) {
        this.isAutoScroll = isAutoScroll;
    }

    /**
     * Does nothing when no timer is running; autoScroll calls it first so repeated calls keep a
     * single timer.
     */
    public void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (changePositionTask != null) {
            changePositionTask.cancel();
            changePositionTask = null;
        }
    }

    /**
     * A Handler built with no looper binds to the constructing thread's looper, so this helper
     * must be created on a thread that has one, such as the main thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CHANGE_ADS:
                    newPosition = (int) msg.obj;
                    mViewPager.setCurrentItem(newPosition);
                default:
                    break;
            }
        }
    };

    //	timer定时器，改变广告,用于广告轮播
    class ChangePositionTask extends TimerTask {
        @Override
        public void run() {
            if (newPosition >= 0 && newPosition < maxPosition) {
                newPosition += 1;
            } else if (newPosition == maxPosition) {
                newPosition = 0; //滚动到最后一条时，重置为第一条
            }
            Message message = handler.obtainMessage();
            message.what = CHANGE_ADS;
            message.obj = newPosition;
            handler.sendMessage(message);
        }
    }
}
