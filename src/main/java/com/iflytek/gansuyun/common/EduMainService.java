/*
 * Service with no binding that keeps the application object, plus a static helper that stops a
 * service selected by an action string.
 */
package com.iflytek.gansuyun.common;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * @功能：教育云客户端主服务，可用于退出程序时和判断程序是否正在运行
 */
public class EduMainService extends Service {
    private EduApplication app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = (EduApplication) this.getApplicationContext();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind to this service.
        return null;
    }

    /**
     * @功能：退出整个应用程序
     */
    public static void exitApp(Context context) {
        // The intent names its target only by this action string, and stopService stops the
        // running service that matches it.
        Intent it = new Intent("com.iflytek.EducationCloudClient.common.EduMainService");
        context.stopService(it);
    }

}
