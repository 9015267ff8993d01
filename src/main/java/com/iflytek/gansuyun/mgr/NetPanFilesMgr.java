/*
 * Wraps a network-disk HTTP API and a local external-storage listing behind one shared instance.
 * Each http method builds RequestParams (uid, pid when not empty, then operation fields), sends a
 * GET through the single AsyncHttpClient, and reports the result only by posting a ResourceEvents
 * on the default EventBus, tagged with the caller's module string so listeners can pick their own
 * replies. List responses are parsed by NetDiskJsonParse and sorted by a comparator chosen from an
 * int code before posting. Two pairs of NetDiskFileInfoListMode stacks keep folder-navigation
 * history, one pair for the search module and one for all others. loadFiles lists a local folder
 * synchronously into list fields that callers read back through the getters after the event.
 */
package com.iflytek.gansuyun.mgr;

import android.os.Environment;
import android.util.Log;

import com.iflytek.androidsdk.util.StringUtil;
import com.iflytek.gansuyun.events.EventsConfig;
import com.iflytek.gansuyun.events.ResourceEvents;
import com.iflytek.gansuyun.file.FileSizeUtil;
import com.iflytek.gansuyun.file.IFileInfo;
import com.iflytek.gansuyun.file.NetDiskFile;
import com.iflytek.gansuyun.jsonparse.NetDiskJsonParse;
import com.iflytek.gansuyun.models.NetDiskFileInfoListMode;
import com.iflytek.gansuyun.models.ShareNetPanMode;
import com.iflytek.gansuyun.utilities.SortByAscii;
import com.iflytek.gansuyun.utilities.SortByCreateTime;
import com.iflytek.gansuyun.utilities.SortByModifiedTime;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetPanFilesMgr {

    private static final String TAG = "NetFilesMgr";
    /**
     * Shared instance, created lazily by getInstance; every caller works on the same stacks, lists
     * and HTTP client.
     */
    public static NetPanFilesMgr mNetPanFilesMgr;
    /**
     * Entries of the last local listing done with isFilterFile false; replaced by a new list on
     * such a load and emptied in place on a directory-only load.
     */
    private List<IFileInfo> mlistFile = null;
    /**
     * Rebuilt on every root load (empty path) with the root's non-hidden directories, whatever
     * isFilterFile is.
     */
    private List<IFileInfo> mlisRootDirFile = null;
    /**
     * Directory-only entries of the last local listing done with isFilterFile true.
     */
    private List<IFileInfo> mlistFileDir = null;
    /**
     * Navigation history of the file view for every module except the search one; the search
     * module uses mStackFileSearch, and the two pairs never share entries.
     */
    private Stack<NetDiskFileInfoListMode> mStackFile = new Stack<NetDiskFileInfoListMode>();
    /**
     * Same history for the folder-picking view; popFileDirStack(int, String) can cut it back to a
     * given depth.
     */
    private Stack<NetDiskFileInfoListMode> mStackFileDir = new Stack<NetDiskFileInfoListMode>();
    private Stack<NetDiskFileInfoListMode> mStackFileSearch = new Stack<NetDiskFileInfoListMode>();
    private Stack<NetDiskFileInfoListMode> mStackFileDirSearch = new Stack<NetDiskFileInfoListMode>();
    /**
     * Created once in the constructor; every request and cancelRequest go through this one client.
     */
    private AsyncHttpClient client = null;

    /**
     * Private so that instances come only from getInstance, which keeps the stacks and lists
     * shared.
     */
    private NetPanFilesMgr() {
        initClient();
    }

    /**
     * The first call creates the instance and builds the client; later calls return the same
     * object.
     */
    public static NetPanFilesMgr getInstance() {
        if (mNetPanFilesMgr == null) {
            mNetPanFilesMgr = new NetPanFilesMgr();
        }
        return mNetPanFilesMgr;
    }

    /**
     * 取消网络请求
     */
    public void cancelRequest() {
        if (client != null) {
            // Passing true lets requests already running be interrupted as well as queued ones; it
            // cancels requests started by every caller, not just one module.
            client.cancelAllRequests(true);
        }
    }

    /**
     * 打开目录时，压入堆栈
     *
     * @param listFileInfoMode
     */
    public void addFileStack(NetDiskFileInfoListMode listFileInfoMode, String module) {
        // Only the exact module string SearchNetDiskFileResultView selects the search stack; any
        // other value, including null, goes to the main stack.
        if (StringUtil.isSameString(module, "SearchNetDiskFileResultView")) {
            mStackFileSearch.add(listFileInfoMode);
        } else {
            mStackFile.add(listFileInfoMode);
        }
    }

    /**
     * 返回上级目录时，弹出堆栈
     *
     * @return
     */
    public NetDiskFileInfoListMode popFileStack(String module) {
        // Stack.pop throws EmptyStackException on an empty stack, so callers should check
        // isFileStackEmpty with the same module first.
        return StringUtil.isSameString(module, "SearchNetDiskFileResultView") ?
                mStackFileSearch.pop() : mStackFile.pop();
    }

    /**
     * 文件列表堆栈空
     */
    public boolean isFileStackEmpty(String module) {
        // Reports on the same stack that addFileStack and popFileStack pick for this module, so
        // use it as the guard before popping.
        return StringUtil.isSameString(module, "SearchNetDiskFileResultView") ?
                mStackFileSearch.size() == 0 : mStackFile.size() == 0;
    }

    /**
     * 文件夹列表堆栈空
     */
    public boolean isFileDirStackEmpty(String module) {
        // Guard for popFileDirStack; it checks the folder stack chosen by the same module rule.
        return StringUtil.isSameString(module, "SearchNetDiskFileResultView") ?
                mStackFileDirSearch.size() == 0 : mStackFileDir.size() == 0;
    }

    /**
     * 打开目录时，压入堆栈
     *
     * @param listFileInfoMode
     */
    public void addFileDirStack(NetDiskFileInfoListMode listFileInfoMode, String module) {
        // Pushes onto the search or main folder stack by the same module test the other stack
        // methods use.
        if (StringUtil.isSameString(module, "SearchNetDiskFileResultView")) {
            mStackFileDirSearch.add(listFileInfoMode);
        } else {
            mStackFileDir.add(listFileInfoMode);
        }
    }

    /**
     * 返回上级目录时，弹出堆栈
     *
     * @return
     */
    public NetDiskFileInfoListMode popFileDirStack(String module) {
        return StringUtil.isSameString(module, "SearchNetDiskFileResultView") ?
                mStackFileDirSearch.pop() : mStackFileDir.pop();
    }

    /**
     * Marks a stored listing as needing a reload after its folder changes; only the main file
     * stack is searched, never the search stack.
     */
    public void updateStackFile(String updateDirId) {
        // A Stack iterates from bottom to top, so the oldest entry whose parentId equals
        // updateDirId is flagged, and the break leaves any later matches unchanged.
        for (NetDiskFileInfoListMode listMode : mStackFile) {
            if (StringUtil.isSameString(updateDirId, listMode.getParentId())) {
                listMode.setUpdate(true);
                break;
            }
        }
    }

    /**
     * 根据位置 删除之前的文件夹
     *
     * @param index
     */
    public NetDiskFileInfoListMode popFileDirStack(int index, String module) {
        // size is the depth of the chosen folder stack; index is the depth to cut back to.
        int size = StringUtil.isSameString(module, "SearchNetDiskFileResultView") ?
                mStackFileDirSearch.size() : mStackFileDir.size();
        NetDiskFileInfoListMode fileInfoListMode = null;
        // An index outside 0..size-1 pops nothing and the method returns null.
        if (index < 0 || index >= size) {
            Log.e(TAG, "ArrayIndexOutOfBoundsException - if location < 0 || location >= size()");
        } else {
            // Pops until the depth equals index. With size 5 and index 2 it pops the entries at
            // positions 4, 3 and 2, leaves 2 entries, and returns the entry that was at position
            // 2.
            while (size > index) {
                fileInfoListMode = StringUtil.isSameString(module, "SearchNetDiskFileResultView") ?
                        mStackFileDirSearch.pop() : mStackFileDir.pop();
                size = StringUtil.isSameString(module, "SearchNetDiskFileResultView") ?
                        mStackFileDirSearch.size() : mStackFileDir.size();
            }
        }
        // Holds the last entry popped, the one that was at position index, or null when the index
        // was rejected.
        return fileInfoListMode;
    }

    /**
     * 清空堆栈中的文件夹，一次性返回根目录时
     */
    public void clearFileStack(String module) {
        // Empties only the chosen file stack; the folder stacks keep their entries until
        // clearFileDirStack is called.
        if (StringUtil.isSameString(module, "SearchNetDiskFileResultView")) {
            mStackFileSearch.clear();
        } else {
            mStackFile.clear();
        }
    }

    /**
     * 清空堆栈中的文件夹，一次性返回根目录时
     */
    public void clearFileDirStack(String module) {
        if (StringUtil.isSameString(module, "SearchNetDiskFileResultView")) {
            mStackFileDirSearch.clear();
        } else {
            mStackFileDir.clear();
        }
    }

    /**
     * 请求网盘根目录Id
     *
     * @param uid
     * @param pid
     */
    public void httpGetDirId(String uid, String pid, final String module) {
        // Returns the user's root folder id through a GET_DIR_ID event, never as a return value.
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        // pid is sent only when not empty, so the server sees no pid parameter rather than a blank
        // one; the other http methods follow the same rule.
        if (!StringUtil.isEmptyString(pid)) {
            params.put("pid", pid);
        }
        client.get("http://netdisk.example:9101/pan/getDirId", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                if (bytes == null) {
                    EventBus.getDefault().post(new ResourceEvents(EventsConfig.MY_NET_PAN_GET_DIR_ID_FAILURE, "获取网盘根目录失败", module));
                } else {
                    String strDirId = new String(bytes);
                    // A body of two characters or fewer is taken as failure; a longer body is
                    // treated as a string wrapped in one character on each side.
                    if (strDirId.length() > 2) {
                        // Drops the first and last characters: a body of "abc" in double quotes, 5
                        // characters long, posts abc as the directory id.
                        strDirId = strDirId.substring(1, strDirId.length() - 1);
                        EventBus.getDefault().post(new ResourceEvents(EventsConfig.MY_NET_PAN_GET_DIR_ID_SUCCESS, strDirId, module));
                    } else {
                        EventBus.getDefault().post(new ResourceEvents(EventsConfig.MY_NET_PAN_GET_DIR_ID_FAILURE, "获取网盘根目录失败", module));
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                EventBus.getDefault().post(new ResourceEvents(EventsConfig.MY_NET_PAN_GET_DIR_ID_FAILURE, "获取网盘根目录失败", module));
            }
        });
    }

    /**
     * 加载网盘文件
     *
     * @param uid
     * @param pid
     * @param dirId
     * @param category
     * @param isdesc
     */
    public void httpGetNetDiskFile(String uid, String pid, String dirId, String category, boolean isdesc, final int sortType, final String module) {
        // Loads one folder's files in a single request, then sorts them on the client before
        // posting a GET_FILE event.
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        if (!StringUtil.isEmptyString(pid)) {
            params.put("pid", pid);
        }
        params.put("dirId", dirId);
        params.put("category", category);
        // Page 1 with a limit of 9999 fetches the whole folder in one call; there is no paging.
        params.put("page", 1);
        params.put("limit", 9999);
        params.put("isdesc", Boolean.valueOf(isdesc));
        client.get("http://netdisk.example:9101/pan/getFileList", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                if (bytes == null) {
                    EventBus.getDefault().post(new ResourceEvents(EventsConfig.MY_NET_PAN_GET_FILE_FAILURE, "获取网盘文件列表失败", module));
                } else {
                    String strJson = new String(bytes);
                    try {
                        // A body that NetDiskJsonParse cannot parse throws JSONException, which
                        // the catch below turns into the failure event.
                        List<NetDiskFile> listNetDiskFile = NetDiskJsonParse.parseFilesJSON(strJson);
                        // Set before each sort so that Collections.sort, which relies on Arrays
                        // sorting, uses the legacy merge sort; the property is JVM-wide once set.
                        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                        Comparator comparator;
                        // Sort codes: 1 sorts by create time, 2 by SortByAscii, and any other
                        // value by modified time; httpGetNetDiskDir and httpSearchFile use the
                        // same mapping.
                        if (sortType == 1) {
                            comparator = new SortByCreateTime();
                        } else if (sortType == 2) {
                            comparator = new SortByAscii();
                        } else {
                            comparator = new SortByModifiedTime();
                        }
                        // Sorts in place the list that is then posted, so subscribers get it
                        // already ordered.
                        Collections.sort(listNetDiskFile, comparator);
                        EventBus.getDefault().post(new ResourceEvents(EventsConfig.MY_NET_PAN_GET_FILE_SUCCESS, listNetDiskFile, module));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        EventBus.getDefault().post(new ResourceEvents(EventsConfig.MY_NET_PAN_GET_FILE_FAILURE, "获取网盘文件列表失败", module));
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                EventBus.getDefault().post(new ResourceEvents(EventsConfig.MY_NET_PAN_GET_FILE_FAILURE, "获取网盘文件列表失败", module));
            }
        });
    }

    /**
     * 加载网盘文件夹列表
     *
     * @param uid
     * @param pid
     */
    public void httpGetNetDiskDir(String uid, String pid, String parentId, final int oreder, final String module) {
        // Loads the sub-folders of parentId; oreder drives both the server parameters and the
        // client-side sort.
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        if (!StringUtil.isEmptyString(pid)) {
            params.put("pid", pid);
        }
        params.put("parentId", parentId);
        // The server parameter keeps the name oreder as written; renaming it changes the request.
        params.put("oreder", oreder);
        params.put("page", 1);
        params.put("limit", 9999);
        // Order code 2 asks the server for ascending results and every other code for descending;
        // the client then sorts again with the comparator below.
        if (oreder == 2) {
            params.put("isdesc", Boolean.valueOf(false));
        } else {
            params.put("isdesc", Boolean.valueOf(true));
        }
        client.get("http://netdisk.example:9101/pan/getDirList", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                if (bytes == null) {
                    EventBus.getDefault().post(new ResourceEvents(EventsConfig.MY_NET_PAN_GET_DIR_FAILURE, "获取网盘文件夹列表失败", module));
                } else {
                    String strJson = new String(bytes);
                    try {
                        List<NetDiskFile> listNetDiskFile = NetDiskJsonParse.parseDirsJSON(strJson);
                        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                        Comparator comparator;
                        // Same mapping as the file list: 1 by create time, 2 by SortByAscii,
                        // otherwise by modified time.
                        if (oreder == 1) {
                            comparator = new SortByCreateTime();
                        } else if (oreder == 2) {
                            comparator = new SortByAscii();
                        } else {//默认按修改时间
                            comparator = new SortByModifiedTime();
                        }
                        Collections.sort(listNetDiskFile, comparator);
                        EventBus.getDefault().post(new ResourceEvents(EventsConfig.MY_NET_PAN_GET_DIR_SUCCESS, listNetDiskFile, module));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        EventBus.getDefault().post(new ResourceEvents(EventsConfig.MY_NET_PAN_GET_DIR_FAILURE, "获取网盘文件夹列表失败", module));
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                EventBus.getDefault().post(new ResourceEvents(EventsConfig.MY_NET_PAN_GET_DIR_FAILURE, "获取网盘文件夹列表失败", module));
            }
        });
    }

    /**
     * 初始化客户端配置
     */
    private void initClient() {
        // Called once from the constructor, so these settings apply to every request this class
        // sends.
        client = new AsyncHttpClient();
        // 10000 ms timeout for requests.
        client.setTimeout(10000);
        // A failed request is retried up to 3 times, 500 ms apart, before onFailure fires, so one
        // failure event can follow four attempts.
        client.setMaxRetriesAndTimeout(3, 500);
        client.setConnectTimeout(10000);
    }

    /**
     * 加载文件目录
     *
     * @param filePath
     * @param isFilterFile 是否过滤文件
     */
    public void loadFiles(String filePath, boolean isFilterFile) {
        // An empty or null path means the external storage root; only then is the root directory
        // list rebuilt.
        boolean isRoot = StringUtil.isEmptyString(filePath);
        if (isRoot) {
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            mlisRootDirFile = new ArrayList<IFileInfo>();
        }

        // Only the list for the chosen mode is replaced, so the other mode's list keeps its old
        // object apart from the clearing below.
        if (isFilterFile) {
            mlistFileDir = new ArrayList<IFileInfo>();
        } else {
            mlistFile = new ArrayList<IFileInfo>();
        }
        // On a directory-only load this empties the file list from the previous full load; on a
        // full load the list is already new and empty.
        if (mlistFile != null) {
            mlistFile.clear();
        }

        Log.d(TAG, " path:" + filePath);

        // listFiles returns null when the path cannot be listed or is not a directory, which is
        // handled next.
        File[] files = new File(filePath).listFiles();
        if (files == null) {
            // access deny !
            Log.w(TAG, " files is null!");

            // Posts the same code-603 event with no payload in both modes and in both the
            // unreadable and the listed cases, so subscribers must read getListFiles or
            // getListFileDirs to see what was loaded.
            EventBus.getDefault().post(isFilterFile ? new ResourceEvents(603) : new ResourceEvents(603));
        } else {
            for (int i = 0; i < files.length; i++) {
                File f = files[i];
                // ignore hidden files
                if (f.isHidden()) {
                    continue;
                }

                IFileInfo fileInfo = new IFileInfo();

                fileInfo.name = f.getName();
                fileInfo.path = f.getPath();
                fileInfo.isDir = f.isDirectory();
                fileInfo.modifiedDate = f.lastModified();

                fileInfo.canRead = f.canRead();
                fileInfo.canWrite = f.canWrite();
                // Always false here, because hidden entries are skipped above.
                fileInfo.isHidden = f.isHidden();
                fileInfo.length = f.length();

                // Date and time strings use the device's default locale and time zone through
                // getFormatTime.
                fileInfo.date = getFormatTime("yyyy-MM-dd", fileInfo.modifiedDate);
                fileInfo.time = getFormatTime("HH:mm", fileInfo.modifiedDate);
                fileInfo.size = FileSizeUtil.formetFileSize(fileInfo.length);

                // Root directories are collected whatever isFilterFile is; plain files never enter
                // this list.
                if (isRoot && f.isDirectory()) {
                    mlisRootDirFile.add(fileInfo);
                }

                // In directory-only mode plain files are dropped; in full mode files and folders
                // are both kept.
                if (isFilterFile) {
                    if (f.isDirectory()) {
                        mlistFileDir.add(fileInfo);
                    }
                } else {
                    mlistFile.add(fileInfo);
                }
            }

            // Posted only after the loop ends, so the getters return the complete listing once the
            // event arrives.
            EventBus.getDefault().post(isFilterFile ? new ResourceEvents(603) : new ResourceEvents(603));

        }
    }

    /**
     * Returns the live field, not a copy; a later loadFiles replaces or clears it.
     */
    public List<IFileInfo> getListFiles() {
        return mlistFile;
    }

    /**
     * Live field, replaced on each directory-only load.
     */
    public List<IFileInfo> getListFileDirs() {
        return mlistFileDir;
    }


    /**
     * Builds a new SimpleDateFormat on each call using the default locale and zone; with "HH:mm",
     * a timestamp of 90000 ms in a UTC zone gives "00:01".
     */
    public static String getFormatTime(String fotmat, long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat(fotmat, Locale.getDefault());
        sdf.setTimeZone(TimeZone.getDefault());

        return sdf.format(new Date(timestamp));
    }

    /**
     * The empty path makes loadFiles list the external storage root and rebuild the root directory
     * list.
     */
    public void loadRootDirFiles(boolean isFilterFile) {
        loadFiles("", isFilterFile);
    }

    private void httpDeleteDirs(String uid, String pid, final List<String> deleteDirs,
                                final String module) {
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        if (!StringUtil.isEmptyString(pid)) {
            params.put("pid", pid);
        }
        // The ids are joined with commas by appendParams and sent as one dirIds parameter.
        String dirIds = appendParams(deleteDirs);
        params.put("dirIds", dirIds);
        // Posts DELETE_FILE success or failure events, the same kinds the file delete uses, so
        // subscribers cannot tell which step ended the operation.
        client.get("http://netdisk.example:9101/pan/batchDeletDirs", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                if (bytes == null) {
                    EventBus.getDefault().post(new ResourceEvents(EventsConfig.MY_NET_PAN_DELETE_FILE_FAILURE, "删除文件失败", module));
                } else {
                    String json = new String(bytes);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // Only a boolean return field set to true counts as success; a missing
                        // field throws JSONException and is reported as failure.
                        boolean result = jsonObject.getBoolean("return");
                        if (result){
                            EventBus.getDefault().post(new ResourceEvents(EventsConfig.MY_NET_PAN_DELETE_FILE_SUCCESS, "删除文件成功", module));
                        }else {
                            EventBus.getDefault().post(new ResourceEvents(EventsConfig.MY_NET_PAN_DELETE_FILE_FAILURE, "删除文件失败", module));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        EventBus.getDefault().post(new ResourceEvents(EventsConfig.MY_NET_PAN_DELETE_FILE_FAILURE, "删除文件失败", module));
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                EventBus.getDefault().post(new ResourceEvents(EventsConfig.MY_NET_PAN_DELETE_FILE_FAILURE, "删除文件失败", module));
            }
        });
    }

    /**
     * Deletes the files first and, when hasDirs is set and the server reports success, chains into
     * httpDeleteDirs so the folders go second.
     */
    private void httpDeleteFiles(final String uid, final String pid, final List<String> deleteDirs, final List<String> deleteFiles,
                                 final boolean hasDirs, final String module) {
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        if (!StringUtil.isEmptyString(pid)) {
            params.put("pid", pid);
        }
        String fileIds = appendParams(deleteFiles);
        params.put("fileIds", fileIds);
        client.get("http://netdisk.example:9101/pan/batchDeletFiles", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                if (bytes == null) {
                    EventBus.getDefault().post(new ResourceEvents(EventsConfig.MY_NET_PAN_DELETE_FILE_FAILURE, "删除文件失败", module));
                } else {
                    String json = new String(bytes);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        boolean result = jsonObject.getBoolean("return");
                        if (result){
                            // The folder delete starts only after the file delete succeeds; if the
                            // file delete fails, folders are never tried and one failure event is
                            // posted.
                            if (hasDirs){
                                httpDeleteDirs(uid,pid,deleteDirs,module);
                            }else {
                                EventBus.getDefault().post(new ResourceEvents(EventsConfig.MY_NET_PAN_DELETE_FILE_SUCCESS, "删除文件成功", module));
                            }
                        }else {
                            EventBus.getDefault().post(new ResourceEvents(EventsConfig.MY_NET_PAN_DELETE_FILE_FAILURE, "删除文件失败", module));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        EventBus.getDefault().post(new ResourceEvents(EventsConfig.MY_NET_PAN_DELETE_FILE_FAILURE, "删除文件失败", module));
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                EventBus.getDefault().post(new ResourceEvents(EventsConfig.MY_NET_PAN_DELETE_FILE_FAILURE, "删除文件失败", module));
            }
        });
    }

    /**
     * Joins ids with commas and no trailing separator: ["a","b","c"] gives "a,b,c", one id gives
     * just that id, and an empty list gives an empty string.
     */
    private String appendParams(List<String> listTarget){
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < listTarget.size(); i++) {
            String fid = listTarget.get(i);
            buf.append(fid);
            if (i < listTarget.size() - 1) {
                buf.append(",");
            }
        }
        return buf.toString();
    }

    /**
     * Same comma joining as appendParams, but reads the fid of each NetDiskFile.
     */
    private String appendDownloadParams(List<NetDiskFile> listFileIds){
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < listFileIds.size(); i++) {
            String fid = listFileIds.get(i).fid;
            buf.append(fid);
            if (i < listFileIds.size() - 1) {
                buf.append(",");
            }
        }
        return buf.toString();
    }

    /**
     * 删除文件（夹）
     *
     * @param uid         用户账号
     * @param pid         挂点
     * @param deleteDirs  需要删除的文件夹Id集合
     * @param deleteFiles 需要删除的文件Id集合
     * @param module      回调标注用哪个类使用
     */
    public void httpDeleteFiles(String uid, String pid, List<String> deleteDirs, List<String> deleteFiles, String module) {
        // Both lists must be non-null, since size() is called on each.
        boolean hasDir = deleteDirs.size() > 0 ? true:false;
        // With files present the file request runs first and chains into folders; with no files
        // only the folder request runs, even if deleteDirs is also empty, in which case an empty
        // dirIds is sent.
        if (deleteFiles.size() > 0) {//存在文件
            httpDeleteFiles(uid,pid,deleteDirs,deleteFiles,hasDir,module);
        } else {//只有文件夹
            httpDeleteDirs(uid,pid,deleteDirs,module);
        }
    }

    /**
     * 分享资源url
     *
     * @param uid    用户账号
     * @param fid    需要分享的文件Id
     * @param module 回调标注用哪个类使用
     */
    public void httpShareUrl(String uid, String fid, final String module) {
        // Asks the server for a share link for one file id and posts it as a GET_SHARE_URL event.
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("id", fid);
        client.get("http://netdisk.example:9101/pan/shareFileUrl", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                if (bytes == null) {
                    EventBus.getDefault().post(new ResourceEvents(EventsConfig.MY_NET_PAN_GET_SHARE_URL_FAILURE, "分享链接失败", module));
                } else {
                    String json = new String(bytes);
                    try {
                        // The body must be a JSON array; its first element, turned into a string,
                        // is the link.
                        JSONArray array = new JSONArray(json);
                        // An empty array makes get(0) throw JSONException, which is reported as
                        // failure.
                        Object object = array.get(0);
                        String shareUrl = object.toString();
                        Log.d(TAG, "shareUrl:" + shareUrl);
                        EventBus.getDefault().post(new ResourceEvents(EventsConfig.MY_NET_PAN_GET_SHARE_URL_SUCCESS, shareUrl, module));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        EventBus.getDefault().post(new ResourceEvents(EventsConfig.MY_NET_PAN_GET_SHARE_URL_FAILURE, "分享链接失败", module));
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                EventBus.getDefault().post(new ResourceEvents(EventsConfig.MY_NET_PAN_GET_SHARE_URL_FAILURE, "分享链接失败", module));
            }
        });
    }

    /**
     * 分享资源到云社区
     *
     * @param uid    用户账号
     * @param file   需要分享的文件
     * @param module 回调标注用哪个类使用
     */
    public void httpShareFile(String uid, NetDiskFile file, final String module) {
        // Sends the file's id, name, extension and size, with the size as a decimal string.
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("id", file.fid);
        params.put("resName", file.name);
        params.put("extension", file.extension);
        params.put("size", String.valueOf(file.totalSize));
        client.get("http://netdisk.example:9101/pan/shareFile", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                if (bytes == null) {
                    EventBus.getDefault().post(new ResourceEvents(EventsConfig.MY_NET_PAN_SHARE_FILE_FAILURE, "分享文件失败", module));
                } else {
                    String json = new String(bytes);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // A false or missing success field means failure.
                        boolean success = jsonObject.getBoolean("success");
                        if (success) {
                            // These reads discard their values, but a missing or mistyped shareId,
                            // shareUrl or snsId throws JSONException, so the success event needs
                            // all three.
                            jsonObject.getLong("shareId");
                            jsonObject.getString("shareUrl");
                            jsonObject.getLong("snsId");
                            EventBus.getDefault().post(new ResourceEvents(EventsConfig.MY_NET_PAN_SHARE_FILE_SUCCESS, "分享成功", module));
                        } else {
                            EventBus.getDefault().post(new ResourceEvents(EventsConfig.MY_NET_PAN_SHARE_FILE_FAILURE, "分享文件失败", module));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        EventBus.getDefault().post(new ResourceEvents(EventsConfig.MY_NET_PAN_SHARE_FILE_FAILURE, "分享文件失败", module));
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                EventBus.getDefault().post(new ResourceEvents(EventsConfig.MY_NET_PAN_SHARE_FILE_FAILURE, "分享文件失败", module));
            }
        });
    }

    /**
     * 下载文件
     *
     * @param uid          用户账号
     * @param pid          挂点
     * @param listFileIds  需要下载的文件Id集合
     * @param module       回调标注用哪个类使用
     */
    public void httpBatchGetDownloadUrls(String uid, String pid, final List<NetDiskFile> listFileIds, final String module) {
        // The fids of the given files are sent as one comma-joined fileIds value.
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        if (!StringUtil.isEmptyString(pid)) {
            params.put("pid", pid);
        }
        String fileIds = appendDownloadParams(listFileIds);
        params.put("fileIds", fileIds);
        client.get("http://netdisk.example:9101/pan/getDowloadUrls", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                if (bytes == null) {
                    EventBus.getDefault().post(new ResourceEvents(EventsConfig.MY_NET_PAN_GET_BEATCH_DOWNLOAD_URL_FAILURE, "下载文件失败", module));
                } else {
                    String json = new String(bytes);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // The response is a JSON object keyed by fid; every requested fid must be
                        // present or getString throws and the failure event is posted.
                        for (NetDiskFile file : listFileIds) {
                            String url = jsonObject.getString(file.fid);
                            // Writes the url onto the caller's own NetDiskFile objects; if a later
                            // key is missing, files earlier in the list keep the urls already set.
                            file.url = url;
                        }
                        // The success payload is the same list the caller passed in, now carrying
                        // urls.
                        EventBus.getDefault().post(new ResourceEvents(EventsConfig.MY_NET_PAN_GET_BEATCH_DOWNLOAD_URL_SUCCESS, listFileIds, module));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        EventBus.getDefault().post(new ResourceEvents(EventsConfig.MY_NET_PAN_GET_BEATCH_DOWNLOAD_URL_FAILURE, "下载文件失败", module));
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                EventBus.getDefault().post(new ResourceEvents(EventsConfig.MY_NET_PAN_GET_BEATCH_DOWNLOAD_URL_FAILURE, "下载文件失败", module));
            }
        });
    }

    /**
     * 重命名文件（夹）
     *
     * @param uid     用户账号
     * @param pid     挂点
     * @param fid     需要重命名的文件Id
     * @param newName 新的文件名
     * @param isDir   是否是文件夹
     * @param module  回调标注用哪个类使用
     */
    public void httpRenameFile(String uid, String pid, final String fid, final String newName, final boolean isDir, final String module) {
        // A folder rename and a file rename use different endpoints and different id parameter
        // names.
        String url = isDir ? "http://netdisk.example:9101/pan/renamePanDir" : "http://netdisk.example:9101/pan/updateFileName";
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        if (!StringUtil.isEmptyString(pid)) {
            params.put("pid", pid);
        }
        // The one id argument is sent as dirId for folders and as fid for files.
        if (isDir) {
            params.put("dirId", fid);
        } else {
            params.put("fid", fid);
        }
        params.put("newName", newName);
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                if (bytes == null) {
                    EventBus.getDefault().post(new ResourceEvents(EventsConfig.MY_NET_PAN_RENAME_FILE_FAILURE, "重命名文件失败", module));
                } else {
                    String json = new String(bytes);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        boolean result = jsonObject.getBoolean("return");
                        if (result) {
                            // The success payload is a two-element array of the id and the new
                            // name, so subscribers can update their entry without reloading.
                            EventBus.getDefault().post(new ResourceEvents(EventsConfig.MY_NET_PAN_RENAME_FILE_SUCCESS, new String[]{fid, newName}, module));
                        } else {
                            EventBus.getDefault().post(new ResourceEvents(EventsConfig.MY_NET_PAN_RENAME_FILE_FAILURE, "重命名文件失败", module));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        EventBus.getDefault().post(new ResourceEvents(EventsConfig.MY_NET_PAN_RENAME_FILE_FAILURE, "重命名文件失败", module));
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                EventBus.getDefault().post(new ResourceEvents(EventsConfig.MY_NET_PAN_RENAME_FILE_FAILURE, "重命名文件失败", module));
            }
        });
    }

    /**
     * 移动文件（夹）
     *
     * @param listSourceFid 需要移动的文件Id
     * @param destFid       目标挂点Id
     * @param module        回调标注用哪个类使用
     */
    public void httpMoveFiles(String uid, String pid, final List<String> listSourceFid, final String destFid, final String module) {
        // Moves all source ids, comma-joined as sfid, into the destination folder given as pfid,
        // in one request.
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        if (!StringUtil.isEmptyString(pid)) {
            params.put("pid", pid);
        }
        String sourceFid = appendParams(listSourceFid);
        params.put("sfid", sourceFid);
        params.put("pfid", destFid);
        client.get("http://netdisk.example:9101/pan/move", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                if (bytes == null) {
                    EventBus.getDefault().post(new ResourceEvents(EventsConfig.MY_NET_PAN_MOVE_FILE_FAILURE, "移动文件失败", module));
                } else {
                    String json = new String(bytes);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        boolean result = jsonObject.getBoolean("return");
                        if (result) {
                            EventBus.getDefault().post(new ResourceEvents(EventsConfig.MY_NET_PAN_MOVE_FILE_SUCCESS, "移动文件成功", module));
                        } else {
                            EventBus.getDefault().post(new ResourceEvents(EventsConfig.MY_NET_PAN_MOVE_FILE_FAILURE, "移动文件失败", module));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        EventBus.getDefault().post(new ResourceEvents(EventsConfig.MY_NET_PAN_MOVE_FILE_FAILURE, "移动文件失败", module));
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                EventBus.getDefault().post(new ResourceEvents(EventsConfig.MY_NET_PAN_MOVE_FILE_FAILURE, "移动文件失败", module));
            }
        });
    }

    /**
     * 新建文件夹
     *
     * @param uid       用户账号
     * @param pid       云挂点
     * @param parentId  父文件夹
     * @param dirName   文件夹名称
     * @param module    回调标注用哪个类使用
     */
    public void httpNewDir(String uid, String pid, String parentId, final String dirName, final String module) {
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        if (!StringUtil.isEmptyString(pid)) {
            params.put("pid", pid);
        }
        params.put("parentId", parentId);
        params.put("dirName", dirName);
        client.get("http://netdisk.example:9101/pan/createPanDir", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // Default failure message, replaced below only for code 310.
                String errMsg = "新建文件夹失败";
                ResourceEvents events = null;
                if (bytes == null) {
                    // Event kinds depend on the module: NetPanView gets the LOACTION1 events and
                    // MoveActivity the LOACTION2 events.
                    if (StringUtil.isSameString(module, "NetPanView")){
                        events = new ResourceEvents(EventsConfig.MY_NET_PAN_NEW_DIR_LOACTION1_FAILURE, errMsg, module);
                    }else if (StringUtil.isSameString(module, "MoveActivity")){
                        events = new ResourceEvents(EventsConfig.MY_NET_PAN_NEW_DIR_LOACTION2_FAILURE, errMsg, module);
                    }
                    EventBus.getDefault().post(events);
                } else {
                    String json = new String(bytes);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // The code is read as a string and converted to int; a body that parses as
                        // JSON is always reported as a failure, whatever the code.
                        String strCode = jsonObject.getString("code");
                        int code = Integer.parseInt(strCode);
                        // Only code 310 changes the message; every other code keeps the default
                        // one.
                        switch (code) {
                            case 310:
                                errMsg = "已存在同名文件夹";
                                break;
                            default:
                                break;
                        }
                        // Failure event for a response that parsed as JSON; success is reached
                        // only through the catch below.
                        if (StringUtil.isSameString(module, "NetPanView")){
                            events = new ResourceEvents(EventsConfig.MY_NET_PAN_NEW_DIR_LOACTION1_FAILURE, errMsg, module);
                        }else if (StringUtil.isSameString(module, "MoveActivity")){
                            events = new ResourceEvents(EventsConfig.MY_NET_PAN_NEW_DIR_LOACTION2_FAILURE, errMsg, module);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // a response that is not JSON and 38 characters long is treated as the new folder's id
                        if (json != null && json.length() == 38){
                            if (StringUtil.isSameString(module, "NetPanView")){
                                events = new ResourceEvents(EventsConfig.MY_NET_PAN_NEW_DIR_LOACTION1_SUCCESS, "新建文件夹成功", module);
                            }else if (StringUtil.isSameString(module, "MoveActivity")){
                                events = new ResourceEvents(EventsConfig.MY_NET_PAN_NEW_DIR_LOACTION2_SUCCESS, "新建文件夹成功", module);
                            }
                        }else {
                            if (StringUtil.isSameString(module, "NetPanView")){
                                events = new ResourceEvents(EventsConfig.MY_NET_PAN_NEW_DIR_LOACTION1_FAILURE, errMsg, module);
                            }else if (StringUtil.isSameString(module, "MoveActivity")){
                                events = new ResourceEvents(EventsConfig.MY_NET_PAN_NEW_DIR_LOACTION2_FAILURE, errMsg, module);
                            }
                        }
                    }
                    // One event is posted for every non-null body, whichever branch built it.
                    EventBus.getDefault().post(events);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Network failure after the client's retries: the default message goes to the
                // module's failure event.
                String errMsg = "新建文件夹失败";
                ResourceEvents events = null;
                if (StringUtil.isSameString(module, "NetPanView")){
                    events = new ResourceEvents(EventsConfig.MY_NET_PAN_NEW_DIR_LOACTION1_FAILURE, errMsg, module);
                }else if (StringUtil.isSameString(module, "MoveActivity")){
                    events = new ResourceEvents(EventsConfig.MY_NET_PAN_NEW_DIR_LOACTION2_FAILURE, errMsg, module);
                }
                EventBus.getDefault().post(events);
            }
        });
    }

    /**
     * 获取共享网盘列表
     *
     * @param uid       用户账号
     * @param module    回调标注用哪个类使用
     */
    public void httpGetShareNetDiskList(String uid, final String module) {
        // Lists the disks shared with the user and posts the parsed list unsorted as a
        // GET_SHARE_NET_PAN event.
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        client.get("http://netdisk.example:9101/pan/getSharedDisksByUid", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                if (bytes == null) {
                    EventBus.getDefault().post(new ResourceEvents(EventsConfig.GET_SHARE_NET_PAN_FAILURE, "获取共享网盘列表失败", module));
                } else {
                    String json = new String(bytes);
                    try {
                        // A JSONException from the parser is reported as the failure event.
                        List<ShareNetPanMode> listShareNetPanMode = NetDiskJsonParse.parseShareNetDiskList(json);
                        EventBus.getDefault().post(new ResourceEvents(EventsConfig.GET_SHARE_NET_PAN_SUCCESS, listShareNetPanMode, module));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        EventBus.getDefault().post(new ResourceEvents(EventsConfig.GET_SHARE_NET_PAN_FAILURE, "获取共享网盘列表失败", module));
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                EventBus.getDefault().post(new ResourceEvents(EventsConfig.GET_SHARE_NET_PAN_FAILURE, "获取共享网盘列表失败", module));
            }
        });
    }

    /**
     * 搜索文件
     *
     * @param uid       用户账号
     * @param keyword   关键字
     * @param sortType  排序方式
     * @param module    回调标注用哪个类使用
     */
    public void httpSearchFile(String uid, String pid, String keyword, final int sortType, final String module) {
        // Keyword search; pid is optional as in the other requests, and results come back as one
        // page of up to 9999 entries.
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        if (!StringUtil.isEmptyString(pid)) {
            params.put("pid", pid);
        }
        params.put("q", keyword);
        params.put("page", 1);
        params.put("limit", 9999);
        // Descending is always requested; the order the caller sees comes from the client-side
        // sort below.
        params.put("isdesc", Boolean.valueOf(true));
        client.get("http://netdisk.example:9101/pan/search", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                if (bytes == null) {
                    EventBus.getDefault().post(new ResourceEvents(EventsConfig.MY_NET_PAN_SEARCH_FAILURE, "搜索结果失败", module));
                } else {
                    String strJson = new String(bytes);
                    try {
                        // Results use the file-list parser and the same sort-code mapping as
                        // httpGetNetDiskFile, then go out as SEARCH events.
                        List<NetDiskFile> listNetDiskFile = NetDiskJsonParse.parseFilesJSON(strJson);
                        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                        Comparator comparator;
                        if (sortType == 1) {
                            comparator = new SortByCreateTime();
                        } else if (sortType == 2) {
                            comparator = new SortByAscii();
                        } else {
                            comparator = new SortByModifiedTime();
                        }
                        Collections.sort(listNetDiskFile, comparator);
                        EventBus.getDefault().post(new ResourceEvents(EventsConfig.MY_NET_PAN_SEARCH_SUCCESS, listNetDiskFile, module));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        EventBus.getDefault().post(new ResourceEvents(EventsConfig.MY_NET_PAN_SEARCH_FAILURE, "搜索结果失败", module));
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                EventBus.getDefault().post(new ResourceEvents(EventsConfig.MY_NET_PAN_SEARCH_FAILURE, "搜索结果失败", module));
            }
        });
    }
}
