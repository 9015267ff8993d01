/*
 * Shows the apps tab: a grid of recommended apps plus shortcut icons, and downloads APKs and hands
 * them to the system installer. onCreateView inflates the layout, registers with EventBus, reads
 * the cached user's role to decide which shortcuts show, and calls getAppInfo, whose HTTP callback
 * fills appinfolist (the list shared with AppAdapter) and posts an event that makes
 * onEventMainThread refresh the grid. Tapping a grid cell opens an in-app screen, launches an
 * installed package, or calls downloadApp, which after confirmation dialogs starts a myThread
 * worker. The worker and mHandler share ondown, nowSize, url and fileName: the worker streams the
 * file and posts numbered messages, and the handler updates the cell's text and progress bar and,
 * on completion, calls alert to open the installer.
 */
package com.iflytek.gansuyun.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.androidsdk.util.StringUtil;
import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.adapter.AppAdapter;
import com.iflytek.gansuyun.common.EduApplication;
import com.iflytek.gansuyun.common.GlobalInfoCache;
import com.iflytek.gansuyun.events.BaseEvents;
import com.iflytek.gansuyun.events.EventsConfig;
import com.iflytek.gansuyun.models.AppInfoModel;
import com.iflytek.gansuyun.models.UserInfo;
import com.iflytek.gansuyun.views.NetPanView;
import com.iflytek.gansuyun.views.RegulationStatView;
import com.iflytek.gansuyun.views.ShareNetPanListView;
import com.iflytek.gansuyun.views.TeachingNotificationView;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.MyGridView;
import com.iflytek.utilities.ToastUtil;
import com.iflytek.utilities.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ApplicationFragment extends Fragment {

    /**
     * Shared with AppAdapter by reference, so getAppInfo changes it in place and then only needs
     * to notify the adapter through an event.
     */
    private ArrayList<AppInfoModel> appinfolist = new ArrayList<AppInfoModel>();

    private AppAdapter appAdapter;
    private MyGridView grid;

    private Context context;

    private View fragmentview;
    private ImageView fragment_app_jgtj;
    private ImageView fragment_app_jytg;
    private ImageView fragment_app_share_net_pan;
    private ImageView fragment_app_my_net_pan;
    private TextView grid_hint;
    private LinearLayout ll_container;
    private RelativeLayout fragment_app_line;
    private EduApplication app;
    private AsyncHttpClient client;
    private UserInfo userInfo;

    private ProgressBar app_bar;
    private TextView app_text;
    /**
     * Bytes received so far for the current download; grown by mHandler when the length is known
     * and by myThread when it is not, and reset to 0 after completion, cancel or failure.
     */
    private int nowSize;
    /**
     * Progress bar maximum, taken from arg1 of each handler message; for progress messages that is
     * the reported content length.
     */
    private int max;
    /**
     * Grid position of the item being downloaded, or -1 when idle. downloadApp uses it to allow
     * one download at a time, and myThread's read loops stop as soon as it returns to -1, which is
     * how cancelling works.
     */
    private int ondown = -1;
    /**
     * URL and target file name of the current download, written in downloadApp just before a
     * myThread starts and read by that thread.
     */
    private String url = "";
    private String fileName = "";
    /**
     * Label the cell showed before downloading; restored after an unknown-length download
     * finishes, since that path overwrites the label with the size.
     */
    private String itemtitle;
    private ConnectivityManager conMan;

    /**
     * 0, 1 or 2 as set from the user's role string in onCreateView; stays 0 when there is no
     * cached user or the role matches none of the three strings, so that case gets the role-0
     * layout and filtering.
     */
    private int role = 0;

    private static String TAG = ApplicationFragment.class.getSimpleName();
    /**
     * versionCode of the hard-coded package as last seen by isAvilible; -1 until then.
     */
    private int eclassVersionCode = -1;

    public ApplicationFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment host adds the returned view itself.
        fragmentview = inflater.inflate(R.layout.fragment_application,
                container, false);
        context = inflater.getContext();
        app = (EduApplication) context.getApplicationContext();
        // Guarded because onCreateView can run again for the same instance while registration
        // lasts until onDestroy, and EventBus rejects a second register of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // May be null; then all views keep their layout defaults and role stays 0.
        userInfo = GlobalInfoCache.getInstance().getUserInfo();
        init(fragmentview);
        client = app.getClient();
        conMan = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Role 0 reveals the jgtj icon; roles 1 and 2 hide the line and the shortcut container.
        // The role number also drives filtering in getAppInfo's callback, so it is set before the
        // request below.
        if (userInfo != null) {
            if ("教研员".equals(userInfo.getRole())) {
                fragment_app_jgtj.setVisibility(View.VISIBLE);
                role = 0;
            } else if ("老师".equals(userInfo.getRole())) {
                fragment_app_line.setVisibility(View.GONE);
                ll_container.setVisibility(View.GONE);
                role = 1;
            } else if ("学生".equals(userInfo.getRole())) {
                fragment_app_line.setVisibility(View.GONE);
                ll_container.setVisibility(View.GONE);
                role = 2;
            }

        }
        // Requested on every view creation; the result arrives asynchronously, so the grid starts
        // with whatever appinfolist already holds.
        getAppInfo();

        return fragmentview;
    }

    /**
     * Must run before the role check in onCreateView, which reads the views bound here. The
     * adapter is bound to appinfolist once, so later changes only need notifyDataSetChanged.
     */
    public void init(View fragment) {
        grid = (MyGridView) fragment.findViewById(R.id.grid);

        appAdapter = new AppAdapter(context, appinfolist);
        grid.setAdapter(appAdapter);

        grid.setOnItemClickListener(gridItemClickListener);

        fragment_app_jgtj = (ImageView) fragment
                .findViewById(R.id.fragment_app_jgtj);
        fragment_app_jgtj.setOnClickListener(buttonClick);

        fragment_app_share_net_pan = (ImageView) fragment
                .findViewById(R.id.fragment_app_share_net_pan);
        fragment_app_share_net_pan.setOnClickListener(buttonClick);

        fragment_app_my_net_pan = (ImageView) fragment
                .findViewById(R.id.fragment_app_my_net_pan);
        fragment_app_my_net_pan.setOnClickListener(buttonClick);

        ll_container = (LinearLayout) fragment.findViewById(R.id.ll_container);
        fragment_app_jytg = (ImageView) fragment.findViewById(R.id.fragment_app_jytg);
        fragment_app_jytg.setOnClickListener(buttonClick);

        fragment_app_line = (RelativeLayout) fragment.findViewById(R.id.fragment_app_line);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreateView; while registered, events still reach the
        // fragment even if its view is gone.
        EventBus.getDefault().unregister(this);
    }

    public void onEventAsync(BaseEvents event) throws IOException {
        event.getType();
    }

    /**
     * Called by EventBus on the main thread for events posted by getAppInfo's callbacks; both
     * outcomes only refresh the grid, since appinfolist has already been updated or left as it
     * was.
     */
    public void onEventMainThread(BaseEvents event) {
        int whichone = event.getType();
        switch (whichone) {
            case EventsConfig.GET_APP_SUCCESS: {
                appAdapter.notifyDataSetChanged();
                break;
            }
            case EventsConfig.GET_APP_FAIL: {
                appAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Does nothing without a network. On success the JSON array response is mapped into
     * AppInfoModel entries.
     */
    public void getAppInfo() {

        if (Util.isWithNet(context)) {
            String url = "http://api.example:9101/EduSNS/getAppList";
            app.getClient().get(url, null, new TextHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      String responseString, Throwable throwable) {
                    // On HTTP failure appinfolist is left untouched, so the grid keeps what it
                    // showed before.
                    initAppData();
                    EventBus.getDefault().post(
                            new BaseEvents(EventsConfig.GET_APP_FAIL));
                }

                @Override
                public void onSuccess(int code, Header[] headers,
                                      String responseString) {

                    try {
                        JSONArray array = new JSONArray(responseString);
                        // The list is cleared only after the body parses as an array. getString
                        // throws when a key is missing, jumping to the catch; entries added before
                        // that stay in the list and no event is posted.
                        appinfolist.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            AppInfoModel model = new AppInfoModel();
                            model.setIconURL(obj.getString("app_icon"));
                            model.setCompPKG(obj.getString("compPKG"));
                            model.setAppName(obj.getString("app_name"));
                            model.setDownloadURL(obj.getString("download_url"));
                            model.setCompCLS(obj.getString("compCLS"));
                            // Role 0 never sees the hard-coded package and role 2 never sees the
                            // app with that name. Skipped entries are never added, so grid
                            // positions match appinfolist indices.
                            if (role==0 && "com.iflytek.eclass".equals(model.getCompPKG())) {
                                continue;
                            } else if (role==2 && "在线答疑".equals(model.getAppName())){
                                continue;
                            }
                            appinfolist.add(model);
                        }
                        // 应用数据初始化
                        initAppData();
                        // Posted only after the loop finishes, so the main-thread refresh sees the
                        // whole list.
                        EventBus.getDefault().post(
                                new BaseEvents(EventsConfig.GET_APP_SUCCESS));
                    } catch (Exception e) {
                        Log.e("Tag","获取推荐应用数据格式错误");
                    }
                }

            });
        }

    }

    private void initAppData(){
        if (role==0){

        } else if (role==1){

        }
    }

    /**
     * Scans every installed package, and as a side effect records the hard-coded package's
     * versionCode in eclassVersionCode. The item click handler relies on that, since its version
     * check runs right after this call returned true. A null package list yields false.
     */
    private boolean isAvilible(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();//获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
        List<String> pName = new ArrayList<String>();//用于存储所有已安装程序的包名
        //从pinfo中将包名字逐一取出，压入pName list中
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (StringUtil.isSameString("com.iflytek.eclass", pn)) {
                    eclassVersionCode = pinfo.get(i).versionCode;
                }
                pName.add(pn);
            }
        }
        return pName.contains(packageName);//判断pName中是否有目标程序的包名，有TRUE，没有FALSE
    }

    /**
     * Shared by the four shortcut icons bound in init; icons hidden for roles 1 and 2 stay wired
     * but cannot be tapped while GONE.
     */
    private View.OnClickListener buttonClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.fragment_app_jgtj: {
                    Intent intent = new Intent(context, RegulationStatView.class);
                    context.startActivity(intent);
                    break;
                }
                case R.id.fragment_app_share_net_pan: {
                    Intent intent = new Intent(context, ShareNetPanListView.class);
                    context.startActivity(intent);
                    break;
                }
                case R.id.fragment_app_my_net_pan: {
                    Intent intent = new Intent(context, NetPanView.class);
                    // The personal net pan is opened here with IsShareNetPan false; the shared
                    // list has its own screen in the previous case.
                    intent.putExtra("IsShareNetPan", false);
                    context.startActivity(intent);
                    break;
                }
                case R.id.fragment_app_jytg: {
                    Intent intent = new Intent(context, TeachingNotificationView.class);
                    context.startActivity(intent);
                    break;
                }
            }
        }
    };

    private AdapterView.OnItemClickListener gridItemClickListener = new AdapterView.OnItemClickListener() {

        // Checks run in order: two app names open in-app screens regardless of package, then an
        // installed package is launched, else a download is offered. position indexes appinfolist
        // directly, matching the adapter's order.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // 根据应用包名启动不同的应用

            if (StringUtil.isSameString(appinfolist.get(position)
                    .getAppName(), "在线网盘")) {
                Intent intent = new Intent(getActivity(),
                        ShareNetPanListView.class);
                startActivity(intent);
            } else if (StringUtil.isSameString(appinfolist.get(position)
                    .getAppName(), "教研管理")) {
                Intent intent = new Intent(getActivity(),
                        RegulationStatView.class);
                startActivity(intent);
            } else if (isAvilible(context, appinfolist.get(position)
                    .getCompPKG())) {
                // Reached only when isAvilible returned true, which also refreshed
                // eclassVersionCode for the check below.
                try {
                    Intent i = new Intent();
                    String pkgName = appinfolist.get(position).getCompPKG();
                    UserInfo userInfo = GlobalInfoCache.getInstance().getUserInfo();

                    if (TextUtils.equals("com.iflytek.eclass", pkgName)) {
                        // Installed versions below 56 are treated as outdated: downloadApp with
                        // status 1 shows the update prompt instead of launching. Example:
                        // versionCode 55 prompts, 56 launches.
                        if (eclassVersionCode < 56) {
                            downloadApp(view, position, 1);
                            return;
                        }
                        // Only for that package, login extras from the cached user are added; the
                        // user is read again at click time rather than from the field.
                        i.putExtra("type", "com.iflytek.gansuyun");
                        i.putExtra("username", userInfo.getLogin());
                        i.putExtra("password", userInfo.getPassword());
                        Log.d(TAG, "username=" + userInfo.getLogin());
                    }

                    // Explicit component from compPKG and compCLS; if that activity cannot be
                    // started, startActivity throws and the catch shows the reinstall toast.
                    i.setComponent(new ComponentName(pkgName,
                            appinfolist.get(position).getCompCLS()));

                    startActivity(i);
                } catch (Exception e) {
                    ToastUtil.showNoticeToast(context,
                            "启动应用失败\n请尝试重新安装");
                    e.printStackTrace();
                }

            } else {
                // Not installed: status 0 selects the install prompt text.
                downloadApp(view, position, 0);
            }

        }
    };

    /**
     * Called from mHandler when a download finishes: resets the download state so another can
     * start, restores the cell's label, and asks the system to open the saved file with the APK
     * MIME type, which launches the package installer. The path must match the one myThread wrote
     * to.
     */
    public void alert() {
        ondown = -1;
        nowSize = 0;
        max = 0;
        app_text.setVisibility(View.VISIBLE);
        app_bar.setVisibility(View.GONE);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(
                Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                        "/iflytek/EduCloud/DownloadApks/"
                        + fileName)),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }


    /**
     * ondown picks the branch: -1 offers a download, equal to position offers to stop it, anything
     * else means another cell is downloading and only a toast is shown. status only picks the
     * prompt text.
     */
    private void downloadApp(final View view, final int position, int status) {

        if (ondown == -1) {
            String tip = "";
            if (status == 0) {
                tip = "您还没有安装此应用哦~\n快点击下载吧";
            } else {
                tip = "检测到此应用有最新版本~\n点击更新吧";
            }
            DialogUtil.showChooseDialog(context, tip, "取消", "下载",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtil.cancleChooseDialog(context);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtil.cancleChooseDialog(context);

                            // Wi-Fi connected or connecting starts at once; any other state asks a
                            // second confirmation about mobile data charges, whose confirm button
                            // repeats the same start steps.
                            NetworkInfo.State wifi = conMan
                                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                                    .getState();
                            if (wifi == NetworkInfo.State.CONNECTED
                                    || wifi == NetworkInfo.State.CONNECTING) {
                                // Set before the thread starts, since myThread's loop runs only
                                // while ondown is not -1. The clicked cell's own text and progress
                                // views are captured so mHandler updates that cell.
                                ondown = position;

                                url = appinfolist.get(position).getDownloadURL();
                                fileName = "/"
                                        + appinfolist.get(position).getAppName()
                                        + ".apk";

                                app_text = (TextView) view.findViewById(R.id.text);
                                app_bar = (ProgressBar) view
                                        .findViewById(R.id.progress);

                                // Saved so the unknown-length path can restore the label after
                                // showing sizes.
                                itemtitle = app_text.getText().toString();

                                new myThread().start();
                            } else {
                                DialogUtil.showChooseDialog(context,
                                        "在当前网络环境下下载可能会产生流量费用哦，确定继续吗？",
                                        "取消下载", "继续下载", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                DialogUtil.cancleChooseDialog(context);
                                            }
                                        }, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                DialogUtil.cancleChooseDialog(context);
                                                ondown = position;

                                                url = appinfolist.get(position)
                                                        .getDownloadURL();
                                                fileName = "/"
                                                        + appinfolist
                                                        .get(position)
                                                        .getAppName() + ".apk";

                                                app_text = (TextView) view.findViewById(R.id.text);
                                                app_bar = (ProgressBar) view
                                                        .findViewById(R.id.progress);

                                                itemtitle = app_text.getText().toString();

                                                new myThread().start();
                                            }
                                        });
                            }
                        }
                    });
        } else if (ondown == position) {
            // Stopping posts what 8: mHandler then sets ondown to -1, which ends myThread's read
            // loop at its next check without a completion message.
            DialogUtil.showChooseDialog(context, "应用下载中，您确定要停止下载么？", "停止下载", "继续下载", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtil.cancleChooseDialog(context);
                    Message end = new Message();
                    end.what = 8;
                    mHandler.sendMessage(end);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtil.cancleChooseDialog(context);
                }
            });
        } else {
            ToastUtil.showNoticeToast(context, "另一个任务正在下载中\n请等待其下载完成");
        }

    }

    /**
     * Bound to the looper of the thread constructing the fragment, and the only place the cell
     * views change during a download. Codes: 0 progress chunk, 1 known-length done, 2 unknown
     * length started, 3 unknown-length done, 4 and 5 size labels, 7 reset after cancel, 8 user
     * cancel, 9 failure. Every message is ignored until a download has set app_bar.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (null != app_bar) {
                // For what 0, arg1 is the content length, so setMax followed by
                // setProgress(nowSize) draws bytes done over total. Example: length 2,000,000 and
                // two 131,072-byte chunks put progress at 262,144.
                max = msg.arg1;
                app_bar.setMax(max);
                if (msg.what == 0) {
                    if (ondown > -1) {
                        app_text.setVisibility(View.GONE);
                        app_bar.setVisibility(View.VISIBLE);
                        nowSize = nowSize + msg.arg2;
                        app_bar.setProgress(nowSize);
                    } else {
                        // A progress message arriving after a cancel, with ondown already -1,
                        // becomes a what 7 reset, so a late message cannot show the bar again.
                        Message cancel = new Message();
                        cancel.what = 7;
                        mHandler.sendMessage(cancel);
                    }
                } else if (msg.what == 1) {
                    // Known-length completion: alert resets state and starts installation.
                    ondown = -1;
                    alert();
                    nowSize = 0;
                } else if (msg.what == 2) {
                    if (ondown > -1) {
                        app_bar.setVisibility(View.GONE);
                        app_text.setVisibility(View.VISIBLE);
                        app_text.setText("正在下载");
                    } else {
                        Message cancel = new Message();
                        cancel.what = 7;
                        mHandler.sendMessage(cancel);
                    }
                } else if (msg.what == 3) {
                    // Unknown-length completion also restores the label that what 4 or 5 had
                    // replaced.
                    app_text.setText(itemtitle);

                    ondown = -1;
                    alert();
                    nowSize = 0;
                } else if (msg.what == 4) {

                    if (ondown > -1) {
                        // arg1 is whole MiB here, sent once the total passes 10 MiB.
                        app_text.setText("下载" + msg.arg1 + "M");
                    } else {
                        Message cancel = new Message();
                        cancel.what = 7;
                        mHandler.sendMessage(cancel);
                    }
                } else if (msg.what == 5) {
                    if (ondown > -1) {
                        // arg1 is tenths of a MiB; dividing by 10f gives one decimal, e.g. 33
                        // shows as 3.3M.
                        app_text.setText("下载" + msg.arg1 / 10f + "M");
                    } else {
                        Message cancel = new Message();
                        cancel.what = 7;
                        mHandler.sendMessage(cancel);
                    }
                } else if (msg.what == 7) {
                    // Reset without a toast for late messages after a cancel; every path that set
                    // ondown to -1 before it also cleared nowSize.
                    ondown = -1;
                    app_text.setVisibility(View.VISIBLE);
                    app_bar.setVisibility(View.GONE);
                } else if (msg.what == 8) {
                    ToastUtil.showNoticeToast(context, "您已取消下载");
                    ondown = -1;
                    app_text.setVisibility(View.VISIBLE);
                    app_bar.setVisibility(View.GONE);
                    nowSize = 0;
                } else if (msg.what == 9) {
                    // Sent by myThread for any exception, including a connect timeout or a file
                    // that cannot be opened.
                    ToastUtil.showErrorToast(context, "下载应用失败\n请尝试重新下载");
                    ondown = -1;
                    app_text.setVisibility(View.VISIBLE);
                    app_bar.setVisibility(View.GONE);
                    nowSize = 0;
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Worker that downloads url into the APK folder on external storage. It reads url, fileName
     * and ondown from the fragment, only posts messages to mHandler and never touches views; its
     * loops end at end of stream or when ondown becomes -1.
     */
    public class myThread extends Thread {
        @Override
        public void run() {
            URL myUrl;

            // The three levels are created one at a time because mkdir only creates the last path
            // segment, so each parent must exist before its child.
            File saveDir = new File(
                    Environment.getExternalStorageDirectory(),
                    "/iflytek");
            if (!saveDir.exists() && !saveDir.isDirectory()) {
                saveDir.mkdir();
            }
            saveDir = new File(Environment.getExternalStorageDirectory(),
                    "/iflytek/EduCloud");
            if (!saveDir.exists() && !saveDir.isDirectory()) {
                saveDir.mkdir();
            }
            saveDir = new File(Environment.getExternalStorageDirectory(),
                    "/iflytek/EduCloud/DownloadApks");
            if (!saveDir.exists() && !saveDir.isDirectory()) {
                saveDir.mkdir();
            }
            File file = new File(Environment.getExternalStorageDirectory()
                    + "/iflytek/EduCloud/DownloadApks/"
                    + fileName);
            // Deleted first because RandomAccessFile does not truncate an existing file; otherwise
            // a shorter new download would keep the old file's trailing bytes.
            if (file.exists()) {
                file.delete();
            }
            try {

                myUrl = new URL(url);
                URLConnection conn = myUrl.openConnection();
                // Limits only the connection phase to 5 s; no read timeout is set here.
                conn.setConnectTimeout(5000);
                conn.connect();
                // 获取网络输入流
                InputStream is = conn.getInputStream();

                // 文件大小
                int len = conn.getContentLength();

                // rwd writes each block's content to storage synchronously. getContentLength above
                // gives -1 when the server sends no length, which selects the second branch below.
                RandomAccessFile randomAccessFile = new RandomAccessFile(
                        Environment.getExternalStorageDirectory()
                                + "/iflytek/EduCloud/DownloadApks/"
                                + fileName,
                        "rwd");
                // 128 KiB per read; each read posts one message, so the handler runs once per
                // block.
                byte[] buf = new byte[1024 * 128];
                int length = 0;

                // Known length: the handler accumulates nowSize from arg2 and draws the bar
                // against arg1. Completion is posted only if the loop ended without a cancel.
                if (len > 0) {
                    while ((length = is.read(buf)) != -1 && ondown != -1) {
                        randomAccessFile.write(buf, 0, length);

                        Message msg = new Message();
                        msg.arg1 = len;
                        msg.what = 0;
                        msg.arg2 = length;

                        mHandler.sendMessage(msg);
                    }
                    if (ondown > -1) {
                        Message end = new Message();
                        end.what = 1;
                        mHandler.sendMessage(end);
                    }
                } else {
                    // Unknown length: the handler switches to a text label and this thread itself
                    // accumulates nowSize to report sizes.
                    Message msg = new Message();
                    msg.what = 2;
                    mHandler.sendMessage(msg);

                    while ((length = is.read(buf)) != -1 && ondown != -1) {
                        randomAccessFile.write(buf, 0, length);
                        nowSize = nowSize + length;
                        int intsize;
                        Message temp = new Message();
                        // Above 10 MiB the label shows whole MiB, otherwise tenths. Example:
                        // 3,500,000 bytes divided by 104,857 (1 MiB / 10 in integer math) gives
                        // 33, shown as 3.3M; 15,000,000 bytes gives 14 MiB.
                        if (nowSize > (1024 * 1024 * 10)) {
                            intsize = nowSize / (1024 * 1024);
                            temp.what = 4;
                            temp.arg1 = intsize;
                        } else {
                            intsize = nowSize / (1024 * 1024 / 10);
                            temp.what = 5;
                            temp.arg1 = intsize;
                        }
                        mHandler.sendMessage(temp);
                    }
                    if (ondown > -1) {
                        Message end = new Message();
                        end.what = 3;
                        mHandler.sendMessage(end);
                    }
                }
                is.close();
                randomAccessFile.close();
            } catch (Exception e) {
                Message exception = new Message();
                exception.what = 9;
                mHandler.sendMessage(exception);
            }

        }
    }

}
