/*
 * Shows one directory of a network-disk listing and lets the user open folders, select several
 * entries and rename, download, share, delete or move them. Actions are passed to NetPanFilesMgr,
 * the dialogs or MoveActivity, and their results come back as ResourceEvents on EventBus;
 * onEventMainThread handles only events whose catalog type equals this fragment's module name.
 * Opening a folder snapshots the current list into a NetDiskFileInfoListMode, which is pushed onto
 * the manager's per-module stack once the folder has loaded; doBack pops it again. Changes are
 * announced through an update broadcast that registered instances, this one included, receive so
 * they can refresh or mark stale directories.
 */
package com.iflytek.gansuyun.fragments;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.androidsdk.util.StringUtil;
import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.adapter.FilesAdapter;
import com.iflytek.gansuyun.callback.OnCancelRequest;
import com.iflytek.gansuyun.dialog.netpan.DeleteDialog;
import com.iflytek.gansuyun.dialog.netpan.RenameDialog;
import com.iflytek.gansuyun.dialog.netpan.ShareDialog;
import com.iflytek.gansuyun.dialog.netpan.ShareUrlBuildDialog;
import com.iflytek.gansuyun.events.EventsConfig;
import com.iflytek.gansuyun.events.ResourceEvents;
import com.iflytek.gansuyun.file.NetDiskFile;
import com.iflytek.gansuyun.mgr.NetPanFilesMgr;
import com.iflytek.gansuyun.models.NetDiskFileInfoListMode;
import com.iflytek.gansuyun.utilities.SortByAscii;
import com.iflytek.gansuyun.utilities.SortByModifiedTime;
import com.iflytek.gansuyun.views.MoveActivity;
import com.iflytek.gansuyun.views.SearchNetDiskFileResultView;
import com.iflytek.utilities.DialogUtil;
import com.ralvazo.downloader.service.ServiceManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NetDiskFileFragment extends Fragment implements View.OnClickListener {
    private static String TAG = "NetDiskFileFragment";
    /**
     * Request code for MoveActivity; onActivityResult acts only on results that carry it.
     */
    private static final int REQUEST_CODE = 1;
    /**
     * Upper bound on how many selected entries move, delete and download accept in one request;
     * 101 selections are refused with a toast.
     */
    private static final int INT_MAX_OPERATE_LIMIT = 100;

    // 模块名字
    private String moduleName = "";

    private ListView mLvFilesList;

    /**
     * Entries currently shown, in the same order the adapter receives them; selected positions
     * index into this list. Load and search handlers replace it with a new list, so nothing else
     * should keep a reference to an older instance.
     */
    private List<NetDiskFile> mResList = null;

    /**
     * True for a shared disk: enables the uploader/creator write check, reads Pid and CrtId from
     * the arguments and hides the share button.
     */
    private boolean mbIsShareNetPan = false;

    /**
     * Either the snapshot of the directory being left, waiting to be pushed once the new folder
     * loads, or the level last popped by doBack.
     */
    private NetDiskFileInfoListMode mCurListFileMode = null;

    private RelativeLayout mtopRlayout;

    // 根目录ID
    private String mRoorDirId = null;
    // 当前目录ID
    private String mCurDirId = null;
    // 当前目录名称
    private String mCurDirName = null;

    // 用户ID
    private String mUid = "3536000056000000000";
    // 网盘ID
    private String mPid = null;
    // 创建者ID
    private String mCrtId = null;
    // 网盘名称
    private String mPanName = null;
    // 排序状态
    private int mSortType = 1;

    /**
     * File ids taken from the last move or delete selection. The move and delete success handlers
     * read it to find which entries were affected, so it must outlive the editor state that
     * hidewEditorStatus clears.
     */
    private List<String> mlistSelectedFileId = null;

    /**
     * Indices into mResList of the entries selected in edit mode; cleared whenever edit mode is
     * left.
     */
    private List<Integer> mlistSelectedPos = null;

    private View mlayoutTopEditor;

    private TextView mtxtTopEditCancel;

    private TextView mtxtSelectedNum;

    private TextView mtxtAllSelected;

    private View mlayoutBottomEditor;

    private TextView mtxtRename;

    private TextView mtxtDownload;

    private TextView mtxtShare;

    private TextView mtxtDelete;

    private TextView mtxtMove;

    private FilesAdapter mFileAdapter;

    /**
     * Entries chosen by the last download action, kept until the batch-URL success event hands
     * them to the download service.
     */
    private List<NetDiskFile> mDownloadFile;

    private ServiceManager mServiceManager;

    private TextView mtxtNoResWarming;

    // 更新广播接收器
    private UpdateReceiver mReceiver;

    /**
     * Tells the file-list success handler whether to push mCurListFileMode onto the directory
     * stack; each request path sets it just before the request goes out.
     */
    private boolean isNeedAddStack = false;

    /**
     * Destination folder id returned by MoveActivity, broadcast again as an updated directory when
     * the move succeeds.
     */
    private String moveDirId;

    /**
     * Host-owned title view; it is null when the four-argument constructor is used, which is why
     * the event handlers check it before writing to it.
     */
    private TextView mtxtTitle;

    /**
     * Receives the initial list and the host's top bar, into which bindWidget inserts the edit
     * toolbar. Directory ids, user ids and the sort type still have to come from the arguments
     * bundle, because initData reads them from there.
     */
    public NetDiskFileFragment(List<NetDiskFile> resList, boolean isShareNetPan,
                               RelativeLayout topRlayout, String moduleName) {
        mResList = resList;
        this.mbIsShareNetPan = isShareNetPan;
        this.mtopRlayout = topRlayout;
        this.moduleName = moduleName;
    }

    /**
     * Same as the other constructor but also takes the title view, which doBack and the load
     * handlers use to show the current directory name.
     */
    public NetDiskFileFragment(List<NetDiskFile> resList, boolean isShareNetPan,
                               RelativeLayout topRlayout, String moduleName, TextView txtTitle) {
        mResList = resList;
        this.mbIsShareNetPan = isShareNetPan;
        this.mtopRlayout = topRlayout;
        this.moduleName = moduleName;
        this.mtxtTitle = txtTitle;
        this.isNeedAddStack = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registers before initData and any request, so no result posted for this module is
        // missed. onDestroyView unregisters it.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.fragment_net_disk_file, container, false);
        // Must run before setWidgetListener and initData, because both use the views found here.
        bindWidget(view);
        setWidgetListener();
        initData();
        registerBroadCast();
        return view;
    }

    /**
     * 注册更新广播接收器
     */
    private void registerBroadCast() {
        // Listens for the update and new-directory actions; the receiver is unregistered in
        // onDestroyView, which matches this registration in onCreateView.
        mReceiver = new UpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.iflytek.jiangxiyun.update");
        filter.addAction("com.iflytek.jiangxiyun.newdir");
        getActivity().registerReceiver(mReceiver, filter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(mReceiver);
        EventBus.getDefault().unregister(this);
    }

    /**
     * 执行返回
     */
    public void doBack() {
        // Restores the level pushed when the current folder was opened. The popped entry is used
        // directly, so this only works while at least one level is on the module's stack.
        mCurListFileMode = NetPanFilesMgr.getInstance().popFileStack(moduleName);

        boolean isUpdate = mCurListFileMode.isUpdate();

        // The snapshot's parent id and name are those of the directory that was open when the
        // snapshot was taken. For example, after opening folder B from folder A, a back step makes
        // A current again and puts its name in the title.
        mCurDirId = mCurListFileMode.getParentId();
        mCurDirName = mCurListFileMode.getName();
        mtxtTitle.setText(mCurDirName);
        if (isUpdate) {
            // A level marked for update is loaded again from the server, with false so it is not
            // pushed back onto the stack. Otherwise the cached list is shown and scrolled back to
            // the row that was tapped.
            requestNetDiskFile(false);
        } else {
            mResList = mCurListFileMode.getListFileInfo();
            mtxtNoResWarming.setVisibility(View.GONE);
            mFileAdapter.notifyDataSetChanged(mResList);
            mLvFilesList.setSelection(mCurListFileMode.getPos());
        }
    }

    /**
     * 数据改变，更新适配器列表
     */
    public void notifyDataSetChanged() {
        mFileAdapter.notifyDataSetChanged(mResList);
    }

    /**
     * 根据不同排序类型进行排序列表数据
     *
     * @param sortType 1 按修改时间排序，2 按名称排序
     */
    public void sortByType(int sortType) {
        mSortType = sortType;
        Comparator comp = null;
        // Asks java.util for its legacy merge sort, which, unlike the default TimSort, does not
        // throw when a comparator breaks the ordering contract.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        if (sortType == 1) {
            comp = new SortByModifiedTime();
        } else if (sortType == 2) {
            comp = new SortByAscii();
        }
        // Sorts the shown list in place. For any sortType other than 1 or 2, comp stays null and
        // Collections.sort falls back to natural ordering.
        Collections.sort(mResList, comp);
        mFileAdapter.notifyDataSetChanged(mResList);
    }

    /**
     * 设置控件监听器
     */
    private void setWidgetListener() {
        mLvFilesList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // 非编辑状态下长按进入编辑状态并选中该项
                if (!mFileAdapter.isEditor()) {
                    showEditorStatus();
                    updateListAdapter(position);
                }

                // Returning true consumes the long press, so the item-click handler does not also
                // toggle the row it just selected.
                return true;
            }
        });

        mLvFilesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NetDiskFile fileInfo = mResList.get(position);
                // 编辑状态下点击切换选中状态
                if (mFileAdapter.isEditor()) {
                    updateListAdapter(position);
                } else {
                    // Outside edit mode a tap acts only on folders; tapping a plain file does
                    // nothing here.
                    if (fileInfo.isDir) {
                        // In the search module a folder opens in a separate result screen that
                        // gets the disk and directory ids, instead of being browsed inside this
                        // list.
                        if (StringUtil.isSameString(moduleName, "NetDiskFileSearchActivity")) {
                            Intent intent = new Intent(getActivity(), SearchNetDiskFileResultView.class);
                            intent.putExtra("IsShareNetPan", mbIsShareNetPan);
                            intent.putExtra("Pid", mPid);
                            intent.putExtra("CrtId", mCrtId);
                            intent.putExtra("DirId", fileInfo.fid);
                            intent.putExtra("DirName", fileInfo.name);
                            intent.putExtra("RoorDirId", mRoorDirId);
                            startActivity(intent);
                        } else {
                            // 记录入栈
                            mCurListFileMode = new NetDiskFileInfoListMode();
                            // Snapshot of the directory being left: its list, the tapped row, and
                            // its own id and name, recorded before mCurDirId and mCurDirName
                            // change to the target folder.
                            mCurListFileMode.setListFileInfo(mResList);
                            mCurListFileMode.setPos(position);
                            mCurListFileMode.setParentId(mCurDirId);
                            mCurListFileMode.setName(mCurDirName);

                            mCurDirId = fileInfo.fid;
                            mCurDirName = fileInfo.name;

                            // true makes the success handler push the snapshot, so doBack can
                            // return here; on failure, the failure handler pushes it unless the
                            // current directory is the root.
                            requestNetDiskFile(true);
                        }
                    }
                }
            }
        });

        mtxtAllSelected.setOnClickListener(this);
        mtxtTopEditCancel.setOnClickListener(this);
        mtxtRename.setOnClickListener(this);
        mtxtDownload.setOnClickListener(this);
        mtxtShare.setOnClickListener(this);
        mtxtDelete.setOnClickListener(this);
        mtxtMove.setOnClickListener(this);
    }

    /**
     * 显示编辑状态
     */
    private void showEditorStatus() {
        // The adapter flag is what the click handlers check to tell edit mode apart, so it is set
        // before either toolbar is shown.
        mFileAdapter.setEditor(true);
        mlayoutTopEditor.setVisibility(View.VISIBLE);
        Animation animationBottom = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_in);
        Animation animationTop = AnimationUtils.loadAnimation(getActivity(), R.anim.top_in);

        animationBottom.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The bottom toolbar becomes visible only when its slide-in finishes, while the
                // top toolbar is shown at once.
                mlayoutBottomEditor.setVisibility(View.VISIBLE);
            }
        });

        mlayoutBottomEditor.setAnimation(animationBottom);
        mlayoutTopEditor.setAnimation(animationTop);

        animationBottom.start();
        animationTop.start();
    }

    /**
     * 更新列表数据
     */
    private void updateListAdapter(int position) {
        // Boxing makes the remove below call remove(Object) and drop the value instead of the
        // element at that index. With selection [3] and position 0, remove(int) would take out 3
        // or fail; remove(Integer 0) leaves [3] as it is.
        Integer pos = position;
        if (mlistSelectedPos.contains(pos))
            mlistSelectedPos.remove(pos);
        else
            mlistSelectedPos.add(pos);

        setBottomEditIcon();

        int size = mlistSelectedPos.size();
        String hintTitle;
        String hint;
        // The size check keeps an empty list from counting as fully selected (0 == 0). When every
        // row is selected, the select-all button offers to clear the selection instead.
        if (mResList.size() > 0 && size == mResList.size()) {
            hintTitle = String.format(getString(R.string.net_pan_selected_file), size);
            hint = getString(R.string.net_pan_all_unselected);
        } else {
            hintTitle = String.format(getString(R.string.net_pan_selected_file), size);
            hint = getString(R.string.net_pan_all_selected);
        }

        mtxtSelectedNum.setText(hintTitle);
        mtxtAllSelected.setText(hint);

        mFileAdapter.setListSelectedPos(mlistSelectedPos);
        mFileAdapter.notifyDataSetChanged(mResList);
    }

    /**
     * 设置编辑界面按钮是否可用
     */
    private void setBottomEditIcon() {
        // Enables the action buttons from the current selection. In a shared disk an entry is
        // writable only if the user uploaded it or created the disk.
        if (mlistSelectedPos.size() == 0) {
            mtxtRename.setEnabled(false);
            mtxtShare.setEnabled(false);
            mtxtDownload.setEnabled(false);
            mtxtDelete.setEnabled(false);
            mtxtMove.setEnabled(false);
        } else {
            boolean hasWritePemissionFile = true;

            mtxtDelete.setEnabled(true);
            // A single selection allows rename and delete. A folder never allows share, download
            // or move, and an entry that is not writable also loses rename and delete (and move
            // for a file).
            if (mlistSelectedPos.size() == 1) {
                mtxtRename.setEnabled(true);

                NetDiskFile fileInfo = mResList.get(mlistSelectedPos.get(0));
                if (mbIsShareNetPan) {
                    if (!StringUtil.isSameString(fileInfo.uploaderUid, mUid) && !StringUtil.isSameString(mUid, mCrtId)) {
                        hasWritePemissionFile = false;
                    }
                }

                if (fileInfo.isDir) {
                    mtxtShare.setEnabled(false);
                    mtxtDownload.setEnabled(false);
                    mtxtMove.setEnabled(false);

                    if (mbIsShareNetPan && !hasWritePemissionFile) {
                        mtxtRename.setEnabled(false);
                        mtxtDelete.setEnabled(false);
                    }
                } else {
                    mtxtShare.setEnabled(true);
                    mtxtDownload.setEnabled(true);
                    mtxtMove.setEnabled(true);

                    if (mbIsShareNetPan && !hasWritePemissionFile) {
                        mtxtRename.setEnabled(false);
                        mtxtDelete.setEnabled(false);
                        mtxtMove.setEnabled(false);
                    }
                }
            } else {
                // Several selected entries never allow rename or share. Any folder among them
                // disables download and move, and any entry that is not writable disables delete
                // too, and move when there is no folder.
                mtxtRename.setEnabled(false);
                mtxtShare.setEnabled(false);

                boolean hasDir = false;
                for (int i = 0; i < mlistSelectedPos.size(); i++) {
                    NetDiskFile fileInfo = mResList.get(mlistSelectedPos.get(i));
                    if (fileInfo.isDir)
                        hasDir = true;
                    if (mbIsShareNetPan) {
                        if (!StringUtil.isSameString(fileInfo.uploaderUid, mUid) && !StringUtil.isSameString(mUid, mCrtId))
                            hasWritePemissionFile = false;
                    }
                }
                if (hasDir) {
                    mtxtDownload.setEnabled(false);
                    mtxtMove.setEnabled(false);

                    if (mbIsShareNetPan && !hasWritePemissionFile) {
                        mtxtRename.setEnabled(false);
                        mtxtDelete.setEnabled(false);
                    }
                } else {
                    mtxtDownload.setEnabled(true);
                    mtxtMove.setEnabled(true);

                    if (mbIsShareNetPan && !hasWritePemissionFile) {
                        mtxtRename.setEnabled(false);
                        mtxtDelete.setEnabled(false);
                        mtxtMove.setEnabled(false);
                    }
                }
            }
        }
    }

    /**
     * 绑定控件
     */
    private void bindWidget(View view) {
        mLvFilesList = (ListView) view.findViewById(R.id.lv_files_list);
        mtxtNoResWarming = (TextView) view.findViewById(R.id.txt_no_res_warming);

        // The top edit toolbar belongs to the host's bar rather than to this fragment's layout; it
        // is added over it with full size and stays hidden until edit mode starts.
        mlayoutTopEditor = View.inflate(getActivity(), R.layout.top_edit_layout, null);
        mlayoutTopEditor.setVisibility(View.GONE);
        mtxtTopEditCancel = (TextView) mlayoutTopEditor.findViewById(R.id.tv_edit_cancel);
        mtxtSelectedNum = (TextView) mlayoutTopEditor.findViewById(R.id.tv_selected_num);
        mtxtAllSelected = (TextView) mlayoutTopEditor.findViewById(R.id.tv_select_all);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        mtopRlayout.addView(mlayoutTopEditor, params);

        // The bottom toolbar is part of the fragment layout and also starts hidden.
        mlayoutBottomEditor = view.findViewById(R.id.layout_editor);
        mlayoutBottomEditor.setVisibility(View.GONE);
        mtxtRename = (TextView) mlayoutBottomEditor.findViewById(R.id.txt_rename);
        mtxtDownload = (TextView) mlayoutBottomEditor.findViewById(R.id.txt_download);
        mtxtShare = (TextView) mlayoutBottomEditor.findViewById(R.id.txt_share);
        mtxtDelete = (TextView) mlayoutBottomEditor.findViewById(R.id.txt_delete);
        mtxtMove = (TextView) mlayoutBottomEditor.findViewById(R.id.txt_move);
    }

    /**
     * 初始数据
     */
    private void initData() {
        mlistSelectedPos = new ArrayList<Integer>();
        mServiceManager = ServiceManager.getInstance(getActivity());
        // The adapter gets the constructor's list; later changes reach it through
        // notifyDataSetChanged(list) with the current mResList.
        mFileAdapter = new FilesAdapter(getActivity(), mResList, mbIsShareNetPan);
        mLvFilesList.setAdapter(mFileAdapter);

        // Reads from the arguments bundle, which must therefore be set before the view is created.
        // A missing "SortType" gives 0, which is neither of the two known sort orders.
        mCurDirName = this.getArguments().getString("DirName");
        mRoorDirId = this.getArguments().getString("RoorDirId");
        mSortType = this.getArguments().getInt("SortType");
        mCurDirId = this.getArguments().getString("DirId");
        mPanName = this.getArguments().getString("PanName");
        mUid = this.getArguments().getString("Uid");

        // Disk and creator ids apply only to a shared disk; for a personal disk mPid stays null
        // and is sent as such in requests. Sharing is not offered in a shared disk.
        if (mbIsShareNetPan) {
            mPid = this.getArguments().getString("Pid");
            mCrtId = this.getArguments().getString("CrtId");
            mtxtShare.setVisibility(View.GONE);
        }
    }

    /**
     * 事件处理
     */
    public void onEventMainThread(ResourceEvents event) {
        String moduleName = event.getCatalogType();
        if (StringUtil.isSameString(this.moduleName, moduleName)) {
            switch (event.getType()) {
                // 获取网盘文件成功
                case EventsConfig.MY_NET_PAN_GET_FILE_SUCCESS:
                    DialogUtil.cancleLoadingDialog(getActivity());

                    List<NetDiskFile> listNetDiskFile = (List<NetDiskFile>) event.getObject();
                    mResList = listNetDiskFile;
                    if (mResList.size() == 0) {
                        mtxtNoResWarming.setVisibility(View.VISIBLE);
                    } else {
                        mtxtNoResWarming.setVisibility(View.GONE);
                    }
                    // Pushes the snapshot from the folder tap only when that request asked for it;
                    // refreshes and back navigation pass false, so the stack does not grow on
                    // reloads.
                    if (isNeedAddStack) {
                        NetPanFilesMgr.getInstance().addFileStack(mCurListFileMode, this.moduleName);
                    }
                    if (mtxtTitle != null)
                        mtxtTitle.setText(mCurDirName);
                    mFileAdapter.notifyDataSetChanged(mResList);
                    // Every request path in this class sets the flag again before its response
                    // arrives, so this value matters only for loads started elsewhere.
                    isNeedAddStack = true;
                    break;
                // 获取网盘文件失败
                case EventsConfig.MY_NET_PAN_GET_FILE_FAILURE:
                    DialogUtil.cancleLoadingDialog(getActivity());
                    mtxtNoResWarming.setText(R.string.failed_to_get_net_disk_file);
                    mtxtNoResWarming.setVisibility(View.VISIBLE);
                    // Pushes the pending snapshot even after a failure, except at the root, so
                    // doBack can leave the empty error view.
                    if (!StringUtil.isSameString(mCurDirId, mRoorDirId))
                        NetPanFilesMgr.getInstance().addFileStack(mCurListFileMode, this.moduleName);
                    if (mtxtTitle != null)
                        mtxtTitle.setText(mCurDirName);
                    // The old entries are replaced with an empty list, so positions from the
                    // previous listing no longer point at anything.
                    mResList = new ArrayList<NetDiskFile>();
                    mFileAdapter.notifyDataSetChanged(mResList);
                    break;
                // 重命名成功
                case EventsConfig.MY_NET_PAN_RENAME_FILE_SUCCESS:
                    DialogUtil.cancleLoadingDialog(getActivity());
                    Toast.makeText(getActivity(), getString(R.string.successed_to_rename_file), Toast.LENGTH_SHORT).show();
                    hidewEditorStatus();

                    // The payload is a two-element array: the renamed file's id, then its new
                    // name.
                    String[] msgInfo = (String[]) event.getObject();
                    String fid = msgInfo[0];
                    String newName = msgInfo[1];

                    // Renames the first matching entry in place and, outside NetPanView,
                    // broadcasts its parent directory so other views showing it can reload.
                    for (NetDiskFile file : mResList) {
                        if (StringUtil.isSameString(fid, file.fid)) {
                            file.name = newName;
                            if (!StringUtil.isSameString(moduleName, "NetPanView"))
                                sendUpdateBroadCast(file.parentId);
                            break;
                        }
                    }
                    mFileAdapter.notifyDataSetChanged(mResList);
                    break;
                // 重命名失败
                case EventsConfig.MY_NET_PAN_RENAME_FILE_FAILURE:
                    DialogUtil.cancleLoadingDialog(getActivity());
                    hidewEditorStatus();
                    mFileAdapter.notifyDataSetChanged(mResList);

                    String errMsg = (String) event.getObject();
                    Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
                    break;
                // 分享成功
                case EventsConfig.MY_NET_PAN_SHARE_FILE_SUCCESS:
                    DialogUtil.cancleLoadingDialog(getActivity());
                    hidewEditorStatus();
                    mFileAdapter.notifyDataSetChanged(mResList);
                    Toast.makeText(getActivity(), getString(R.string.successed_to_share_file), Toast.LENGTH_SHORT).show();

                    break;
                // 分享失败
                case EventsConfig.MY_NET_PAN_SHARE_FILE_FAILURE:
                    DialogUtil.cancleLoadingDialog(getActivity());
                    hidewEditorStatus();
                    mFileAdapter.notifyDataSetChanged(mResList);

                    errMsg = (String) event.getObject();
                    Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();

                    break;
                // 删除成功
                case EventsConfig.MY_NET_PAN_DELETE_FILE_SUCCESS:
                    DialogUtil.cancleLoadingDialog(getActivity());
                    Toast.makeText(getActivity(), getString(R.string.successed_to_delete_file), Toast.LENGTH_SHORT).show();
                    List<String> listParentId = new ArrayList<String>();
                    // Pairs each id from doDelete's selection with its entry and removes it. The
                    // break right after remove stops iterating mResList once it has changed, which
                    // avoids a ConcurrentModificationException.
                    for (String id : mlistSelectedFileId) {
                        for (NetDiskFile file : mResList) {
                            if (StringUtil.isSameString(id, file.fid)) {
                                mResList.remove(file);
                                // listParentId makes each affected parent directory broadcast
                                // once, even when several deleted entries share it.
                                if (!StringUtil.isSameString(moduleName, "NetPanView") &&
                                        !listParentId.contains(file.parentId)) {
                                    listParentId.add(file.parentId);
                                    sendUpdateBroadCast(file.parentId);
                                }
                                break;
                            }
                        }
                    }
                    hidewEditorStatus();
                    mFileAdapter.notifyDataSetChanged(mResList);
                    break;
                // 删除失败
                case EventsConfig.MY_NET_PAN_DELETE_FILE_FAILURE:
                    DialogUtil.cancleLoadingDialog(getActivity());
                    hidewEditorStatus();
                    mFileAdapter.notifyDataSetChanged(mResList);

                    errMsg = (String) event.getObject();
                    Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
                    break;
                // 移动成功
                case EventsConfig.MY_NET_PAN_MOVE_FILE_SUCCESS:
                    Toast.makeText(getActivity(), getString(R.string.successed_to_move_file), Toast.LENGTH_SHORT).show();
                    // Both the destination and each distinct source parent are broadcast, so views
                    // of either side can refresh; this fragment's own receiver also reloads when
                    // one of them is the current directory.
                    sendUpdateBroadCast(moveDirId);
                    listParentId = new ArrayList<String>();
                    for (String id : mlistSelectedFileId) {
                        for (NetDiskFile file : mResList) {
                            if (StringUtil.isSameString(id, file.fid)) {
                                if (!StringUtil.isSameString(moduleName, "NetPanView") &&
                                        !listParentId.contains(file.parentId)) {
                                    listParentId.add(file.parentId);
                                    sendUpdateBroadCast(file.parentId);
                                }
                                break;
                            }
                        }
                    }
                    hidewEditorStatus();
                    mFileAdapter.notifyDataSetChanged(mResList);

                    // NetPanView reloads its own listing, which replaces the loading dialog; other
                    // modules only close the dialog and rely on the broadcasts above.
                    if (StringUtil.isSameString(moduleName, "NetPanView"))
                        requestNetDiskFile(false);
                    else
                        DialogUtil.cancleLoadingDialog(getActivity());
                    break;
                // 移动失败
                case EventsConfig.MY_NET_PAN_MOVE_FILE_FAILURE:
                    DialogUtil.cancleLoadingDialog(getActivity());
                    hidewEditorStatus();
                    errMsg = (String) event.getObject();
                    Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
                    break;
                // 新建文件夹成功
                case EventsConfig.MY_NET_PAN_NEW_DIR_LOACTION1_SUCCESS:
                    // Reloads the current directory with false, so the new folder appears without
                    // adding a stack level.
                    requestNetDiskFile(false);
                    Toast.makeText(getActivity(), getString(R.string.successed_to_new_dir), Toast.LENGTH_SHORT).show();
                    break;
                // 新建文件夹失败
                case EventsConfig.MY_NET_PAN_NEW_DIR_LOACTION1_FAILURE:
                    errMsg = (String) event.getObject();
                    Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
                    break;
                // 获取根目录ID成功
                case EventsConfig.MY_NET_PAN_GET_DIR_ID_SUCCESS:
                    // The root becomes the current directory. Its title is the shared disk's name,
                    // or the personal-disk string for a personal disk.
                    mRoorDirId = (String) event.getObject();
                    mCurDirId = mRoorDirId;
                    mCurDirName = mbIsShareNetPan ? mPanName : getString(R.string.net_pan_person_title);
                    requestNetDiskFile(false);
                    break;
                // 获取根目录ID失败
                case EventsConfig.MY_NET_PAN_GET_DIR_ID_FAILURE:
                    DialogUtil.cancleLoadingDialog(getActivity());
                    Toast.makeText(getActivity(), getString(R.string.failed_to_get_root_dir_id), Toast.LENGTH_SHORT).show();
                    break;
                // 加入下载列表成功
                case EventsConfig.MY_NET_PAN_GET_BEATCH_DOWNLOAD_URL_SUCCESS:
                    Toast.makeText(getActivity(), getString(R.string.successed_to_add_download_list), Toast.LENGTH_SHORT).show();
                    mFileAdapter.notifyDataSetChanged(mResList);
                    // Queues the same list doDownload built, because the selection itself was
                    // already cleared when the request was sent.
                    mServiceManager.addTasks(mDownloadFile);
                    break;
                // 加入下载列表失败
                case EventsConfig.MY_NET_PAN_GET_BEATCH_DOWNLOAD_URL_FAILURE:
                    mFileAdapter.notifyDataSetChanged(mResList);
                    Toast.makeText(getActivity(), getString(R.string.failed_to_add_download_list), Toast.LENGTH_SHORT).show();
                    break;
                // 搜索文件成功
                case EventsConfig.MY_NET_PAN_SEARCH_SUCCESS:
                    DialogUtil.cancleLoadingDialog(getActivity());

                    listNetDiskFile = (List<NetDiskFile>) event.getObject();
                    mResList = listNetDiskFile;
                    // An empty search result shows the no-match message, not the generic
                    // empty-folder warning.
                    if (mResList.size() == 0) {
                        mtxtNoResWarming.setText(R.string.empty_serch_file);
                        mtxtNoResWarming.setVisibility(View.VISIBLE);
                    } else {
                        mtxtNoResWarming.setVisibility(View.GONE);
                    }
                    mFileAdapter.notifyDataSetChanged(mResList);
                    break;
                // 搜索文件失败
                case EventsConfig.MY_NET_PAN_SEARCH_FAILURE:
                    DialogUtil.cancleLoadingDialog(getActivity());

                    mResList = new ArrayList<NetDiskFile>();
                    mtxtNoResWarming.setText(R.string.failed_to_search_file);
                    mtxtNoResWarming.setVisibility(View.VISIBLE);
                    mFileAdapter.notifyDataSetChanged(mResList);
                    break;
                // 生成分享链接成功
                case EventsConfig.MY_NET_PAN_GET_SHARE_URL_SUCCESS:
                    DialogUtil.cancleLoadingDialog(getActivity());
                    hidewEditorStatus();
                    mFileAdapter.notifyDataSetChanged(mResList);

                    String shareUrl = (String) event.getObject();

                    // The returned link is shown in its own dialog after edit mode has been left.
                    ShareUrlBuildDialog buildDialog = new ShareUrlBuildDialog(getActivity(), shareUrl);
                    buildDialog.show();
                    break;
                // 生成分享链接失败
                case EventsConfig.MY_NET_PAN_GET_SHARE_URL_FAILURE:
                    DialogUtil.cancleLoadingDialog(getActivity());
                    hidewEditorStatus();
                    mFileAdapter.notifyDataSetChanged(mResList);

                    errMsg = (String) event.getObject();
                    Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    }

    private void sendUpdateBroadCast(String updateDirId) {
        // The action string and the "UpdateDirId" extra match what UpdateReceiver reads, so every
        // registered instance gets a chance to reload that directory.
        Intent intent = new Intent("com.iflytek.jiangxiyun.update");
        intent.putExtra("UpdateDirId", updateDirId);
        getActivity().sendBroadcast(intent);
    }

    /**
     * 取消编辑
     */
    public void cancelEditor() {
        hidewEditorStatus();
        mFileAdapter.notifyDataSetChanged(mResList);
    }

    /**
     * 返回是否处于编辑状态
     */
    public boolean isEditor() {
        // Edit mode is stored only in the adapter; this fragment keeps no separate flag.
        return mFileAdapter.isEditor();
    }

    /**
     * 隐藏编辑状态
     */
    public void hidewEditorStatus() {
        // Clears the selection first, so positions from this session do not carry over into the
        // next edit session or point into a replaced list.
        mlistSelectedPos.clear();
        mFileAdapter.setEditor(false);
        // Both toolbars are hidden at once; the out animations are only attached afterwards and
        // only the top one is started.
        mlayoutBottomEditor.setVisibility(View.GONE);
        mlayoutTopEditor.setVisibility(View.GONE);

        Animation animationBottom = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_out);
        Animation animationTop = AnimationUtils.loadAnimation(getActivity(), R.anim.top_out);

        mlayoutBottomEditor.setAnimation(animationBottom);
        mlayoutTopEditor.setAnimation(animationTop);

        animationTop.start();
    }

    /**
     * 请求网络获取网盘文件
     */
    private void requestNetDiskFile(boolean isNeedAddStack) {
        // Stored in the field so the success handler, which runs later on the event bus, knows
        // whether to push mCurListFileMode.
        this.isNeedAddStack = isNeedAddStack;
        // Cancelling the loading dialog cancels the manager's pending request, in which case no
        // result event for it may arrive.
        DialogUtil.showLoadingDialog(getActivity(), "正在加载资源,请稍候", new OnCancelRequest() {
            @Override
            public void cancelRequest() {
                NetPanFilesMgr.getInstance().cancelRequest();
            }
        });

        // Loads mCurDirId for this user and disk in the current sort order; the result comes back
        // as a GET_FILE event tagged with moduleName.
        NetPanFilesMgr.getInstance().httpGetNetDiskFile(mUid, mPid, mCurDirId, "all", true, mSortType, moduleName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_select_all:
                if (mResList.size() > 0) {
                    String hintTitle;
                    String hint;
                    // Toggles: if every row is already selected, the selection is cleared;
                    // otherwise every missing index is added. For 5 rows with [1, 3] selected, the
                    // result is [1, 3, 0, 2, 4] and the counter shows 5.
                    if (mlistSelectedPos.size() == mResList.size()) {
                        mlistSelectedPos.clear();
                        hintTitle = String.format(getString(R.string.net_pan_selected_file), 0);
                        hint = getString(R.string.net_pan_all_selected);
                    } else {
                        for (int i = 0; i < mResList.size(); i++) {
                            if (!mlistSelectedPos.contains(i))
                                mlistSelectedPos.add(i);
                        }
                        hintTitle = String.format(getString(R.string.net_pan_selected_file), mlistSelectedPos.size());
                        hint = getString(R.string.net_pan_all_unselected);
                    }
                    setBottomEditIcon();

                    mtxtAllSelected.setText(hint);
                    mtxtSelectedNum.setText(hintTitle);

                    mFileAdapter.setListSelectedPos(mlistSelectedPos);
                    mFileAdapter.notifyDataSetChanged(mResList);
                }
                break;
            case R.id.txt_rename:
                doRename();
                break;
            case R.id.txt_download:
                doDownload();
                break;
            case R.id.txt_share:
                doShare();
                break;
            case R.id.txt_delete:
                doDelete();
                break;
            case R.id.txt_move:
                skip2Move();
                break;
            case R.id.tv_edit_cancel:
                cancelEditor();
                break;
        }
    }

    /**
     * 跳转到移动到界面
     */
    private void skip2Move() {
        // Gathers the selected file ids into mlistSelectedFileId, because onActivityResult and the
        // move success handler need them after MoveActivity returns.
        if (mlistSelectedPos.size() == 0) {
            Toast.makeText(getActivity(), getString(R.string.net_pan_move_warming), Toast.LENGTH_SHORT).show();
        } else {
            if (mlistSelectedPos.size() > INT_MAX_OPERATE_LIMIT) {
                Toast.makeText(getActivity(), "已超过最大操作限制数量", Toast.LENGTH_SHORT).show();
                return;
            }

            // In a shared disk, the first entry that is not writable stops the loop and cancels
            // the whole move.
            boolean hasWritePemissionFile = true;
            mlistSelectedFileId = new ArrayList<String>();
            for (int i = 0; i < mlistSelectedPos.size(); i++) {
                NetDiskFile fileInfo = mResList.get(mlistSelectedPos.get(i));
                mlistSelectedFileId.add(fileInfo.fid);
                if (mbIsShareNetPan) {
                    if (!StringUtil.isSameString(fileInfo.uploaderUid, mUid) && !StringUtil.isSameString(mUid, mCrtId)) {
                        hasWritePemissionFile = false;
                        break;
                    }
                }
            }
            if (!hasWritePemissionFile) {
                Toast.makeText(getActivity(), getString(R.string.net_pan_operator_limit), Toast.LENGTH_SHORT).show();
                return;
            }

            Intent intent = new Intent(getActivity(), MoveActivity.class);
            intent.putExtra("Module", moduleName);
            intent.putExtra("OrderType", mSortType);
            intent.putExtra("pid", mPid);
            intent.putExtra("RootDir", mRoorDirId);
            // MoveActivity receives the sort order, disk id and root so it can browse to a
            // destination; the chosen folder comes back through onActivityResult.
            startActivityForResult(intent, REQUEST_CODE);
        }
    }

    /**
     * 执行删除
     */
    private void doDelete() {
        if (mlistSelectedPos.size() == 0) {
            Toast.makeText(getActivity(), getString(R.string.net_pan_delete_warming), Toast.LENGTH_SHORT).show();
        } else {
            if (mlistSelectedPos.size() > INT_MAX_OPERATE_LIMIT) {
                Toast.makeText(getActivity(), "已超过最大操作限制数量", Toast.LENGTH_SHORT).show();
                return;
            }

            // Folders and plain files are collected separately because DeleteDialog takes them as
            // two lists. mlistSelectedFileId keeps folder ids before file ids for the delete
            // success handler.
            mlistSelectedFileId = new ArrayList<String>();
            List<String> deleteDirs = new ArrayList<String>();
            List<String> deleteFiles = new ArrayList<String>();

            boolean hasWritePemissionFile = true;

            for (int i = 0; i < mlistSelectedPos.size(); i++) {
                NetDiskFile fileInfo = mResList.get(mlistSelectedPos.get(i));

                // One entry that is not writable in a shared disk aborts the delete before the
                // dialog opens.
                if (mbIsShareNetPan) {
                    if (!StringUtil.isSameString(fileInfo.uploaderUid, mUid) && !StringUtil.isSameString(mUid, mCrtId)) {
                        hasWritePemissionFile = false;
                        break;
                    }
                }

                if (fileInfo.isDir)
                    deleteDirs.add(fileInfo.fid);
                else
                    deleteFiles.add(fileInfo.fid);
            }
            if (!hasWritePemissionFile) {
                Toast.makeText(getActivity(), getString(R.string.net_pan_operator_limit), Toast.LENGTH_SHORT).show();
                return;
            }
            mlistSelectedFileId.addAll(deleteDirs);
            mlistSelectedFileId.addAll(deleteFiles);
            DeleteDialog deleteDialog = new DeleteDialog(getActivity(), mUid, mPid, deleteDirs, deleteFiles, moduleName);
            deleteDialog.show();
        }
    }

    /**
     * 执行分享
     */
    private void doShare() {
        if (mlistSelectedPos.size() == 0) {
            Toast.makeText(getActivity(), getString(R.string.net_pan_share_warming), Toast.LENGTH_SHORT).show();
        } else {
            // Only the first selected entry is shared; setBottomEditIcon enables the button only
            // for a single plain file.
            NetDiskFile fileInfo = mResList.get(mlistSelectedPos.get(0));

            if (mbIsShareNetPan) {
                if (!StringUtil.isSameString(fileInfo.uploaderUid, mUid) && !StringUtil.isSameString(mUid, mCrtId)) {
                    Toast.makeText(getActivity(), getString(R.string.net_pan_operator_limit), Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            ShareDialog shareDialog = new ShareDialog(getActivity(), mUid, fileInfo, moduleName);
            shareDialog.show();
        }
    }

    /**
     * 执行下载
     */
    private void doDownload() {
        if (mlistSelectedPos.size() == 0) {
            Toast.makeText(getActivity(), getString(R.string.net_pan_download_warming), Toast.LENGTH_SHORT).show();
        } else {
            if (mlistSelectedPos.size() > INT_MAX_OPERATE_LIMIT) {
                Toast.makeText(getActivity(), "已超过最大操作限制数量", Toast.LENGTH_SHORT).show();
                return;
            }

            // The selected entries are copied before hidewEditorStatus clears mlistSelectedPos; in
            // the opposite order the loop would find nothing selected.
            mDownloadFile = new ArrayList<NetDiskFile>();
            for (int i = 0; i < mlistSelectedPos.size(); i++) {
                NetDiskFile fileInfo = mResList.get(mlistSelectedPos.get(i));
                mDownloadFile.add(fileInfo);
            }

            hidewEditorStatus();

            NetPanFilesMgr.getInstance().httpBatchGetDownloadUrls(mUid, mPid, mDownloadFile, moduleName);
        }
    }

    /**
     * 执行重命名
     */
    private void doRename() {
        // Rename works on exactly one entry; zero or several selected only show a hint.
        if (mlistSelectedPos.size() != 1) {
            Toast.makeText(getActivity(), getString(R.string.net_pan_rename_warming), Toast.LENGTH_SHORT).show();
        } else {
            NetDiskFile fileInfo = mResList.get(mlistSelectedPos.get(0));
            if (mbIsShareNetPan) {
                if (!StringUtil.isSameString(fileInfo.uploaderUid, mUid) && !StringUtil.isSameString(mUid, mCrtId)) {
                    Toast.makeText(getActivity(), getString(R.string.net_pan_operator_limit), Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            RenameDialog renameDialog = new RenameDialog(getActivity(), mUid, mPid, fileInfo.fid, fileInfo.name, fileInfo.isDir, moduleName);
            renameDialog.show();
        }
    }

    /**
     * 返回根目录ID
     */
    public String getRootDirId() {
        return mRoorDirId;
    }

    /**
     * 返回当前目录ID
     */
    public String getCurDirId() {
        return mCurDirId;
    }

    /**
     * 返回当前列表数据
     */
    public List<NetDiskFile> getNetDiskFileList() {
        // Returns the live list, so changes made by a caller show up here once the adapter is
        // notified.
        return mResList;
    }

    /**
     * 返回最近一次移动或删除所选文件的id
     */
    public List<String> getSelectedFileIds() {
        // Null until the first move or delete, and not cleared when edit mode is left.
        return mlistSelectedFileId;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // MoveActivity signals a chosen destination with the literal 1 rather than RESULT_OK,
        // which is -1.
        if (requestCode == REQUEST_CODE && resultCode == 1) {
            moveDirId = intent.getStringExtra("DestFid");
            DialogUtil.showLoadingDialog(getActivity(), "正在移动文件，请稍候...", new OnCancelRequest() {
                @Override
                public void cancelRequest() {
                    NetPanFilesMgr.getInstance().cancelRequest();
                }
            });
            // Moves the files chosen in skip2Move into DestFid; the outcome arrives as a MOVE_FILE
            // event for this module.
            NetPanFilesMgr.getInstance().httpMoveFiles(mUid, mPid, mlistSelectedFileId, moveDirId, moduleName);
        }
    }

    /**
     * Reacts to update and new-folder broadcasts from any instance, this one included. It reloads
     * the visible directory when that is the one affected and otherwise passes the id on to the
     * manager's directory stack.
     */
    public class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && (intent.getAction().equals("com.iflytek.jiangxiyun.update")
                    || intent.getAction().equals("com.iflytek.jiangxiyun.newdir"))) {
                // A move to a new folder names it in "MoveNewDirId", which takes precedence over
                // the usual "UpdateDirId".
                String updateDirId = intent.hasExtra("MoveNewDirId") ? intent.getStringExtra("MoveNewDirId")
                        : intent.getStringExtra("UpdateDirId");
                // Edit mode is left first, because a reload can change the rows that the selected
                // positions point at.
                if (isEditor())
                    cancelEditor();
                if (StringUtil.isSameString(updateDirId, mCurDirId)) {
                    // The current directory is reloaded without a loading dialog and without
                    // pushing a stack level. For other directories the id goes to updateStackFile,
                    // and doBack reloads any popped level whose isUpdate is set.
                    isNeedAddStack = false;
                    NetPanFilesMgr.getInstance().httpGetNetDiskFile(mUid, mPid, mCurDirId, "all", true, mSortType, moduleName);
                } else
                    NetPanFilesMgr.getInstance().updateStackFile(updateDirId);
            }
        }
    }
}
