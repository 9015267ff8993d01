/*
 * Lets the user browse the directories of a network disk and choose one as the upload target, then
 * posts the chosen directory on EventBus and closes. The starting directory and the Pid come from
 * the launching Intent. Each listing is requested through NetPanFilesMgr, and the result comes
 * back as a ResourceEvents handled in onEventMainThread. When the user opens a subfolder, the
 * current listing is pushed onto a stack kept by NetPanFilesMgr under TAG, and an arrow and a
 * label are added to the breadcrumb bar. Going back, or tapping a breadcrumb label, removes
 * breadcrumb views and pops saved listings, so earlier levels are restored without a new request.
 * The stack is cleared in onDestroy.
 */
package com.iflytek.gansuyun.views;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.adapter.DirAdapter;
import com.iflytek.gansuyun.callback.OnCancelRequest;
import com.iflytek.gansuyun.common.BaseActivity;
import com.iflytek.gansuyun.common.GlobalInfoCache;
import com.iflytek.gansuyun.dialog.netpan.NewFileDirDialog;
import com.iflytek.gansuyun.events.BaseEvents;
import com.iflytek.gansuyun.events.EventsConfig;
import com.iflytek.gansuyun.events.ResourceEvents;
import com.iflytek.gansuyun.file.NetDiskFile;
import com.iflytek.gansuyun.mgr.NetPanFilesMgr;
import com.iflytek.gansuyun.models.NetDiskFileInfoListMode;
import com.iflytek.gansuyun.models.UserInfo;
import com.iflytek.utilities.DialogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class UploadPositionView extends BaseActivity
{   
    private static final String TAG = "UploadPositionView";

    /**
     * Passed unchanged to every listing request and to the new-folder dialog; read from the "Pid"
     * Intent extra.
     */
    private String Pid;
    /**
     * Taken from the cached user info in initData and sent with each request.
     */
    private String uid;
    /**当前所在目录ID*/
    private String mCurDirId;
    /**资源列表*/
    private List<NetDiskFile> mListFileDir = new ArrayList<NetDiskFile>();
    private DirAdapter madAdapter;
    /**
     * Built fresh on each upload-button click and carried as the payload of the
     * SELECTED_UPLOAD_POSITION event.
     */
    private NetDiskFile mCurDir;
    /**当前所在的目录列表*/
    private NetDiskFileInfoListMode mCurListFileDirMode = null;

    /**返回按钮*/
    private TextView mtxtBack;
    /**新建按钮*/
    private Button mbtnNewFile;
    /**取消按钮*/
    private Button mbtnCancel;
    /**上传到此目录按钮*/
    private Button btn_upload_position;
    /**目录列表*/
    private ListView mlvFileDirs;
    /**未查找到目录的提示*/
    private TextView mtxtNoFileDirWarming;
    /**导航横向滚动条*/
    private HorizontalScrollView mHswNav;
    /**导航容器*/
    private LinearLayout mllayoutNavContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_position_layout);

        EventBus.getDefault().register(this);

        /**绑定控件*/
        bindWidget();
        /**设置监听*/
        setWidgetListener();

        /**初始化数据*/
        initData();
    }

    /**
     * 绑定控件</br>
     */
    private void bindWidget()
    {
        mlvFileDirs = (ListView) findViewById(R.id.lv_files_list);
        mtxtBack = (TextView) findViewById(R.id.txt_back);
        mbtnNewFile = (Button) findViewById(R.id.btn_new_file);
        mbtnCancel = (Button) findViewById(R.id.btn_cancel);
        btn_upload_position = (Button) findViewById(R.id.btn_upload_position);
        mtxtNoFileDirWarming = (TextView) findViewById(R.id.txt_no_file_dir_warming);

        mHswNav = (HorizontalScrollView) findViewById(R.id.hsv_navigation);
        mllayoutNavContainer = (LinearLayout) findViewById(R.id.ll_navigation_container);
        // 初始化导航栏
        final TextView txtNav = new TextView(this);
        // The root label is child 0 of the breadcrumb bar, and each deeper level adds an arrow and
        // then a label, so labels sit at even indexes: index 2k is depth k.
        txtNav.setTextSize(16);
        txtNav.setText(R.string.net_pan_move_dir);
        android.widget.LinearLayout.LayoutParams txtParams = new android.widget.LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        txtParams.leftMargin = 5;
        txtNav.setLayoutParams(txtParams);
        txtNav.setGravity(Gravity.CENTER_VERTICAL);
        mllayoutNavContainer.addView(txtNav);
        // Until the user opens a folder, the upload button names the root label.
        btn_upload_position.setText(String.format(
                getString(R.string.text_upload_position), this.getString(R.string.net_pan_move_dir)));

        txtNav.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Example: children root(0), arrow(1), root label again only at 0; clicking root
                // with count 5 removes the 4 views from index 1 and pops back to depth 0. Clicking
                // the last label does nothing because count equals index + 1.
                int index = mllayoutNavContainer.indexOfChild(txtNav);
                int count = mllayoutNavContainer.getChildCount();
                if (count != index + 1)
                {
                    mllayoutNavContainer.removeViews(index + 1, count - index - 1);
                    // The label index divided by 2 gives the stack depth to return to, and the
                    // listing saved for that depth is shown again without a network request.
                    mCurListFileDirMode = NetPanFilesMgr.getInstance()
                            .popFileDirStack(index / 2, TAG);
                    // The id stored in the listing with setParentId is the id of the directory it
                    // was read from, so this restores that directory as current.
                    mCurDirId = mCurListFileDirMode.getParentId();
                    updateListViewDate();
                }
            }
        });
    }

    /**
     * 设置控件监听
     */
    private void setWidgetListener()
    {
        mtxtBack.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                doBack();
            }
        });

        mlvFileDirs.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The adapter is built on mListFileDir, so position indexes this list directly.
                NetDiskFile fileInfo = mListFileDir.get(position);

                addFileDirNav2Hsw(fileInfo.name);
                // 1.将当前目录页面数据保存到页面文件目录栈
                mCurListFileDirMode.setPos(position);
                mCurListFileDirMode.setParentId(mCurDirId);
                NetPanFilesMgr.getInstance().addFileDirStack(mCurListFileDirMode, TAG);
                // The child becomes current only after the old id was saved into the pushed
                // listing.
                mCurDirId = fileInfo.fid;

                requestNetDiskList();
            }
        });
        
        mbtnNewFile.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The new-folder dialog gets the current directory id and the shown list. Its
                // result comes back as MY_NET_PAN_NEW_DIR_LOACTION2_* events.
                new NewFileDirDialog(UploadPositionView.this, uid, Pid, mCurDirId, "MoveActivity", mListFileDir)
                        .show();
            }
        });
        mbtnCancel.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        btn_upload_position.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                mCurDir = new NetDiskFile();
                mCurDir.fid = mCurDirId;
                // The name is read from the last breadcrumb child. That child is a label, because
                // views are always added as arrow and label pairs and removed so that a label
                // stays last.
                if (mllayoutNavContainer.getChildCount() != 0)
                {
                    TextView tv = (TextView)mllayoutNavContainer.getChildAt(mllayoutNavContainer.getChildCount() - 1);
                    mCurDir.name = tv.getText().toString();
                }
                else
                    mCurDir.name = "";
                
                // Subscribers receive only the fid and the name; the activity then closes.
                EventBus.getDefault().post(new BaseEvents(EventsConfig.SELECTED_UPLOAD_POSITION, mCurDir));
                finish();
            }
        }); 

    }
    
    

    /**
     * 添加文件目录导航
     * 
     * @param fileDir
     */
    private void addFileDirNav2Hsw(String fileDir)
    {
        // The arrow goes in before the label, so every depth takes exactly two children. doBack
        // and the index / 2 depth rule rely on this.
        ImageView ivNav = new ImageView(this);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lParams.leftMargin = 8;
        ivNav.setLayoutParams(lParams);
        ivNav.setImageResource(R.drawable.wallet_base_indicator_arrow);
        mllayoutNavContainer.addView(ivNav);

        final TextView txtNav = new TextView(this);
        txtNav.setTextSize(16);
        txtNav.setText(fileDir);
        LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        txtParams.leftMargin = 8;
        txtNav.setLayoutParams(txtParams);
        txtNav.setGravity(Gravity.CENTER_VERTICAL);
        mllayoutNavContainer.addView(txtNav);
        btn_upload_position.setText(String.format(getString(R.string.text_upload_position), fileDir));;
        // The scroll is posted so it runs after the new views have been laid out; scrolling at
        // once would not yet see the added width.
        new Handler().post(new Runnable()
        {
            @Override
            public void run()
            {
                mHswNav.fullScroll(mHswNav.FOCUS_RIGHT);
            }
        });

        // Same logic as the root label's listener: remove every breadcrumb view after this label
        // and pop the stack back to depth index / 2.
        txtNav.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                int index = mllayoutNavContainer.indexOfChild(txtNav);
                int count = mllayoutNavContainer.getChildCount();
                if (count != index + 1)
                {
                    mllayoutNavContainer.removeViews(index + 1, count - index - 1);
                    mCurListFileDirMode = NetPanFilesMgr.getInstance()
                            .popFileDirStack(index / 2, TAG);
                    mCurDirId = mCurListFileDirMode.getParentId();
                    updateListViewDate();
                }
            }
        });
    }
    /**
     * 返回操作</br>
     * 1.页面文件栈操作</br>
     * 2.更新导航显示</br>
     * 3.更新列表目录</br>
     */
    private void doBack()
    {
        // A non-empty stack means at least one arrow and label pair was added when it was pushed,
        // so removing the last two children keeps the bar in step with the stack. An empty stack
        // means the user is at the root, and back leaves the screen.
        if (!NetPanFilesMgr.getInstance().isFileDirStackEmpty(TAG))
        {
            int count = mllayoutNavContainer.getChildCount();
            mllayoutNavContainer.removeViews(count - 2, 2);
            mCurListFileDirMode = NetPanFilesMgr.getInstance()
                    .popFileDirStack(TAG);
            mCurDirId = mCurListFileDirMode.getParentId();
            updateListViewDate();
        }
        else
        {
            finish();
        }
    }


    /**
     * 获取个人网盘资源列表</br>
     * 只获取目录</br>
     */
    private void requestNetDiskList()
    {
        // Cancelling the loading dialog aborts the request through the manager.
        DialogUtil.showLoadingDialog(this, "正在加载资源,请稍候", new OnCancelRequest()
        {
            @Override
            public void cancelRequest()
            {
                NetPanFilesMgr.getInstance().cancelRequest();
                // The shown items no longer belong to mCurDirId, so they are cleared.
                mListFileDir.clear();
                madAdapter.notifyDataSetChanged();
            }
        });
        // The reply is not returned here; it arrives later as a MY_NET_PAN_GET_DIR_SUCCESS or
        // _FAILURE ResourceEvents.
        NetPanFilesMgr.getInstance().httpGetNetDiskDir(uid, Pid, mCurDirId, 1, TAG);
    }

    
    @Override
    public void onBackPressed()
    {
        doBack();
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The stack lives in the shared manager under TAG, so it is cleared here; otherwise the
        // next instance would start with stale levels.
        NetPanFilesMgr.getInstance().clearFileDirStack(TAG);
    }
    
    /**
     * 数据初始化</br>
     */
    private void initData()
    {
        // The adapter holds mListFileDir itself, so every later clear, addAll and
        // notifyDataSetChanged on that list refreshes the rows.
        madAdapter = new DirAdapter(this, mListFileDir);
        mlvFileDirs.setAdapter(madAdapter);
        
        UserInfo userInfo = GlobalInfoCache.getInstance().getUserInfo();
        uid = userInfo.getCyuid();
        // The first listing requested is the directory named by the "RootDirId" extra.
        mCurDirId = getIntent().getStringExtra("RootDirId");
        Pid = getIntent().getStringExtra("Pid");
        
        requestNetDiskList();
    }
    /**
     * 获取到数据之后更新数据</br>
     */
    private void updateListViewDate()
    {
        // Used only after a pop, so the restored listing is shown from memory. The empty-result
        // hint is hidden, and the saved row position is scrolled back into view.
        mtxtNoFileDirWarming.setVisibility(View.GONE);
        mListFileDir.clear();
        mListFileDir.addAll(mCurListFileDirMode.getListFileInfo());
        madAdapter.notifyDataSetChanged();
        mlvFileDirs.setSelection(mCurListFileDirMode.getPos());
        
        // The upload button is renamed after the last breadcrumb label, which is now the restored
        // directory.
        if (mllayoutNavContainer.getChildCount() != 0)
        {
            TextView tv = (TextView)mllayoutNavContainer.getChildAt(mllayoutNavContainer.getChildCount() - 1);
            btn_upload_position.setText(String.format(getString(R.string.text_upload_position), tv.getText().toString()));
        }
    }
    
    /**
     * Runs on the main thread for every ResourceEvents, including those posted for other screens.
     * Only the four types below are handled.
     */
    public void onEventMainThread(ResourceEvents ev)
    {
        switch (ev.getType())
        {
            case EventsConfig.MY_NET_PAN_GET_DIR_SUCCESS:
                DialogUtil.cancleLoadingDialog(this);
                @SuppressWarnings("unchecked")
                List<NetDiskFile> listNetDiskFile = (List<NetDiskFile>) ev.getObject();
                // A new listing starts without a saved position or id; those are filled in only
                // when it is pushed on an item click.
                mCurListFileDirMode = new NetDiskFileInfoListMode();
                mCurListFileDirMode.setListFileInfo(listNetDiskFile);
                if (mCurListFileDirMode.getListFileInfo().size() == 0)
                    mtxtNoFileDirWarming.setVisibility(View.VISIBLE);
                else
                    mtxtNoFileDirWarming.setVisibility(View.GONE);
                mListFileDir.clear();
                mListFileDir.addAll(mCurListFileDirMode.getListFileInfo());
                madAdapter.notifyDataSetChanged();
                break;
            // On failure the previous mCurListFileDirMode is kept, but the rows are emptied and
            // the hint is shown.
            case EventsConfig.MY_NET_PAN_GET_DIR_FAILURE:
                DialogUtil.cancleLoadingDialog(this);
                mtxtNoFileDirWarming.setVisibility(View.VISIBLE);
                mListFileDir.clear();
                madAdapter.notifyDataSetChanged();
                break;

            case EventsConfig.MY_NET_PAN_NEW_DIR_LOACTION2_SUCCESS:
                // The current directory is fetched again so the new folder appears in the list.
                requestNetDiskList();
                /** 发送广播，告知主界面创建新目录 **/
                sendNewDirBroadCast();
                Toast.makeText(this, "新建文件夹成功", Toast.LENGTH_SHORT).show();
                break;
            case EventsConfig.MY_NET_PAN_NEW_DIR_LOACTION2_FAILURE:
                String errMsg = (String) ev.getObject();
                Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
                break;
        }
    }
    
    /**
     * 发送新建目录广播</br>
     */
    private void sendNewDirBroadCast()
    {
        // The broadcast carries the id of the directory the folder was created in, under the
        // "MoveNewDirId" extra.
        Intent intent = new Intent("com.iflytek.jiangxiyun.newdir");
        intent.putExtra("MoveNewDirId", mCurDirId);
        sendBroadcast(intent);
    }
}
