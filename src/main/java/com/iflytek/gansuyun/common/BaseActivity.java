/*
 * Records every live instance of its subclasses in one static list, adding in onCreate and
 * removing in onDestroy, so killAllActivity can finish each of them.
 */
package com.iflytek.gansuyun.common;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * @功能：Activity的基类，进行统一父处理
 */
public class BaseActivity extends FragmentActivity {
    private EduApplication app;
    /**
     * Static, so a single list is shared by every activity that extends this class.
     */
    public static List<Activity> activityList = new ArrayList<Activity>();// 当前Activity的栈

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (EduApplication) getApplicationContext();
        activityList.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityList.remove(this);
    }

    public EduApplication getApp() {
        return app;
    }

    /**
     * @功能：应用程序结束时，杀死所有Activity
     */
    public void killAllActivity() {
        for (Activity activity : activityList) {
            activity.finish();
        }
    }

    /**
     * 获取正在运行的Activity栈
     */
    public List<Activity> getAllActivity() {
        // Returns the live list itself, so changes made through it also change what
        // killAllActivity finishes.
        return activityList;
    }
}
