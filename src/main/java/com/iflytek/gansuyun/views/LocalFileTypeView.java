/*
 * Lets the user pick local files of one type, selected by a fileType extra, and queue them for
 * upload. onCreate shows a loading dialog and posts an event; this activity's own background
 * handler scans the files and posts them back, and the main-thread handler fills the list and
 * closes the dialog. Taps toggle items in a path-keyed selection map, which drives the select-all
 * label and the upload count. The upload button checks the size limit, hands the map and a target
 * folder id to the upload manager, and closes the activity; the folder comes from an event posted
 * after the user picks a location.
 */
package com.iflytek.gansuyun.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.adapter.LocalFileTypeAdapter;
import com.iflytek.gansuyun.events.BaseEvents;
import com.iflytek.gansuyun.events.EventsConfig;
import com.iflytek.gansuyun.file.IFileInfo;
import com.iflytek.gansuyun.file.IFileUtils;
import com.iflytek.gansuyun.file.NetDiskFile;
import com.iflytek.gansuyun.mgr.FileUploadManager;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能:选择本地文件(图片,音频,视频,文档) <br />
 * <p/>
 */
public class LocalFileTypeView extends Activity implements View.OnClickListener {

    private static final String TAG = LocalFileTypeView.class.getSimpleName();
    //控件
    private ListView lv_local_files;
    private ImageView img_back;
    private TextView tv_select_all, tv_title;
    private Button btn_upload_position, btn_upload;
    //数据相关
    private List<IFileInfo> iFileInfoList = new ArrayList<IFileInfo>();
    /**
     * Keyed by file path; the item-click and select-all handlers keep it in step with each item's
     * selected flag, so two items sharing a path count once.
     */
    private Map<String, IFileInfo> uploadIFileInfoMap = new HashMap<String, IFileInfo>();
    /**
     * Starts non-null with no fid, so upload() falls back to rootDirId until a location event
     * replaces it.
     */
    private NetDiskFile currentNetDir = new NetDiskFile();
    //适配器
    private LocalFileTypeAdapter fileTypeAdapter;
    //请求参数
    private String rootDirId;
    /**
     * Read from the intent; -1 when the extra is missing.
     */
    private int fileType;
    private String mPid;
    private String mUid;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_file_type_layout);
        // Registered before initData posts its event, otherwise this activity's own onEventAsync
        // would never receive it.
        EventBus.getDefault().register(this);
        initView();
        // Closed only in the GET_LOCAL_FILES_BY_TYPE_SUCCESS branch of onEventMainThread.
        DialogUtil.showLoadingDialog(LocalFileTypeView.this, "请稍候", null);
        initData();
    }

    private void initView() {
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_select_all = (TextView) findViewById(R.id.tv_select_all);
        tv_select_all.setOnClickListener(this);
        btn_upload_position = (Button) findViewById(R.id.btn_upload_position);
        btn_upload_position.setOnClickListener(this);
        btn_upload = (Button) findViewById(R.id.btn_upload);
        btn_upload.setOnClickListener(this);
        lv_local_files = (ListView) findViewById(R.id.lv_local_files);
        fileTypeAdapter = new LocalFileTypeAdapter(LocalFileTypeView.this, iFileInfoList);
        lv_local_files.setAdapter(fileTypeAdapter);
        lv_local_files.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles the tapped item and adds or removes its path in the map to match.
                IFileInfo iFileInfo = iFileInfoList.get(position);
                if (iFileInfo.selected) {
                    iFileInfo.selected = false;
                    if (uploadIFileInfoMap.containsKey(iFileInfo.path)) {
                        uploadIFileInfoMap.remove(iFileInfo.path);
                    }
                } else {
                    iFileInfo.selected = true;
                    if (!uploadIFileInfoMap.containsKey(iFileInfo.path)) {
                        uploadIFileInfoMap.put(iFileInfo.path, iFileInfo);
                    }
                }
                fileTypeAdapter.notifyDataSetChanged();
                // Example: with three files listed, selecting the third of three makes both sizes
                // 3, so the label switches to "deselect all".
                if (uploadIFileInfoMap.size() == iFileInfoList.size()) {
                    tv_select_all.setText("全不选");
                } else {
                    tv_select_all.setText("全选");
                }
                btn_upload.setText("上传 ( " + uploadIFileInfoMap.size() + " )");
            }
        });
    }

    private void initData() {
        rootDirId = getIntent().getStringExtra("RootDirId");
        fileType = getIntent().getIntExtra("fileType", -1);
        mUid = getIntent().getStringExtra("Uid");
        mPid = getIntent().getStringExtra("Pid");
        // The upload manager singleton gets pid and uid here, before any upload can start.
        FileUploadManager.getInstance().setPid(mPid);
        FileUploadManager.getInstance().setUid(mUid);

        // Types 0 to 3 are images, documents, audio and video; any other value leaves the layout's
        // title unchanged.
        switch (fileType) {
            case 0:
                tv_title.setText("选择图片");
                break;
            case 1:
                tv_title.setText("选择文档");
                break;
            case 2:
                tv_title.setText("选择音频");
                break;
            case 3:
                tv_title.setText("选择视频");
                break;
            default:
                break;
        }
        // 通知子线程开始读取本地文件
        EventBus.getDefault().post(new BaseEvents(EventsConfig.GET_LOCAL_FILES_BY_TYPE));

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_select_all:
                selectOrCancel();
                break;
            case R.id.btn_upload_position:
                // The chosen location does not come back as an activity result but as a
                // SELECTED_UPLOAD_POSITION event handled in onEventMainThread.
                Intent intent = new Intent(LocalFileTypeView.this, UploadPositionView.class);
                intent.putExtra("RootDirId", rootDirId);
                intent.putExtra("Pid", mPid);
                startActivity(intent);
                break;
            case R.id.btn_upload:
                if (uploadIFileInfoMap.size() == 0) {
                    ToastUtil.showNoticeToast(LocalFileTypeView.this, "请选择上传文件");
                } else {
                    for (Object key : uploadIFileInfoMap.keySet()) {
                        IFileInfo iFileInfo = uploadIFileInfoMap.get(key.toString());
                        // The limit is 500 * 1024 * 1024 = 524,288,000 bytes; one oversized file
                        // aborts the whole upload and nothing is queued.
                        if (iFileInfo.length > 500 * 1024 * 1024) {//文件大于500M的提示
                            ToastUtil.showNoticeToast(LocalFileTypeView.this, "单个上传文件不能超过500M！");
                            return;
                        }
                    }
                    Toast.makeText(LocalFileTypeView.this, "已添加至上传列表，请切换至传输列表查看", Toast.LENGTH_SHORT).show();
                    // upload() also finishes the activity, so the toast is shown just before the
                    // screen closes.
                    upload();
                }
                break;
        }
    }

    private void selectOrCancel() {
        // When every item is selected, this clears all selections; otherwise it selects all. An
        // empty list gives 0 == 0, so a tap takes the clear branch.
        if (uploadIFileInfoMap.size() == iFileInfoList.size()) {
            uploadIFileInfoMap.clear();
            tv_select_all.setText("全选");
            for (IFileInfo iFileInfo : iFileInfoList) {
                iFileInfo.selected = false;
            }
        } else {
            tv_select_all.setText("全不选");
            for (IFileInfo iFileInfo : iFileInfoList) {
                iFileInfo.selected = true;
                if (!uploadIFileInfoMap.containsKey(iFileInfo.path)) {
                    uploadIFileInfoMap.put(iFileInfo.path, iFileInfo);
                }
            }
        }
        btn_upload.setText("上传 ( " + uploadIFileInfoMap.size() + " )");
        fileTypeAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 开启子线程处理本地文件
     *
     * @param e
     */
    public void onEventAsync(BaseEvents e) {
        // EventBus runs this on a background thread, so the file scan stays off the UI thread.
        switch (e.getType()) {
            case EventsConfig.GET_LOCAL_FILES_BY_TYPE://处理本地文件
                // This local list shadows the field; results cross to the main thread only through
                // the posted event.
                List<IFileInfo> iFileInfoList = IFileUtils.getFileListByType(fileType);
                // A null result posts nothing.
                if (iFileInfoList != null) {
                    EventBus.getDefault().post(new BaseEvents(EventsConfig.GET_LOCAL_FILES_BY_TYPE_SUCCESS, iFileInfoList));
                }
                break;
        }
    }

    public void onEventMainThread(BaseEvents e) {
        switch (e.getType()) {
            case EventsConfig.SELECTED_UPLOAD_POSITION://选择上传位置返回
                // The posted data may be null; the field is then null too and upload() falls back
                // to rootDirId, while the button label stays unchanged.
                currentNetDir = (NetDiskFile) e.getData();
                if (currentNetDir != null) {
                    btn_upload_position.setText(currentNetDir.name);
                }
                break;
            case EventsConfig.GET_LOCAL_FILES_BY_TYPE_SUCCESS://读取本地文件列表
                DialogUtil.cancleLoadingDialog(LocalFileTypeView.this);
                // Appended to the list the adapter already holds rather than replacing it, so the
                // adapter keeps seeing the same list object.
                List<IFileInfo> iFileInfoList = (List<IFileInfo>) e.getData();
                this.iFileInfoList.addAll(iFileInfoList);
                fileTypeAdapter.notifyDataSetChanged();
                break;
            case EventsConfig.GET_LOCAL_FILE_BY_TYPE_SUCCESS://单个路径更新，只增量更新
                // Single files are appended one at a time; they start unselected unless their own
                // flag says otherwise.
                IFileInfo iFileInfo = (IFileInfo) e.getData();
                this.iFileInfoList.add(iFileInfo);
                fileTypeAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * 从本地上传
     */
    private void upload() {
        // A folder chosen through the location event wins; otherwise files go to the root folder
        // id from the intent.
        if (currentNetDir != null && currentNetDir.fid != null) {
            FileUploadManager.getInstance().startUpload(uploadIFileInfoMap, currentNetDir.fid);
        } else {
            FileUploadManager.getInstance().startUpload(uploadIFileInfoMap, rootDirId);
        }
        finish();
    }
}
