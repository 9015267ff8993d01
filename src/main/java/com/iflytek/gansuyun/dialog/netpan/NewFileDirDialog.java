/*
 * Asks for a folder name and starts a create-directory request under the given parent. The confirm
 * handler takes one of three paths. Empty input falls back to a default name from resources, which
 * setDirName makes unique among existing directories. A typed name that matches an existing
 * directory only shows a toast and keeps the dialog open. Any other name is sent exactly as typed.
 * Clashes are checked only against entries of mNetDiskFiles whose isDir is set, so a plain file
 * with the same name does not block a new directory.
 */
package com.iflytek.gansuyun.dialog.netpan;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.iflytek.androidsdk.util.StringUtil;
import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.file.NetDiskFile;
import com.iflytek.gansuyun.mgr.NetPanFilesMgr;
import com.iflytek.utilities.ToastUtil;

import java.util.List;

/**
 * @description: 新建文件夹对话框
 */


public class NewFileDirDialog extends BaseDialog {
    private String pid;// 父id
    private String parentDirId;// 父目录id
    private String uid;
    private Context context;
    /**
     * Working value for the generated default name; setDirName reads it and rewrites it.
     */
    String dirName;
    protected EditText editNewFileDir;
    /**
     * Listing of the current directory, used only to detect name clashes. It is iterated on every
     * confirm click, so it must not be null.
     */
    private List<NetDiskFile> mNetDiskFiles;
    private String module;

    public NewFileDirDialog(Context context, String uid, String pid, String parentDirId, String module, List<NetDiskFile> files) {
        super(context);
        this.uid = uid;
        this.pid = pid;
        this.parentDirId = parentDirId;
        this.context = context;
        this.module = module;
        this.mNetDiskFiles = files;
    }

    // ui
    protected View content;
    protected Button positiveBt;
    protected Button negativeBt;
    public DialogInterface.OnClickListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        editNewFileDir = (EditText) findViewById(R.id.edit_new_file_dir);
        positiveBt = (Button) findViewById(R.id.btn_new);
        negativeBt = (Button) findViewById(R.id.btn_cancel);
        positiveBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String newDirName = editNewFileDir.getText().toString();
                if (StringUtil.isEmptyString(newDirName)) {
                    dirName = context.getString(R.string.net_pan_new_file);
                    // Starts at 1, so the first clash yields the default name with (1) appended.
                    setDirName(1);
                    NetPanFilesMgr.getInstance().httpNewDir(uid, pid, parentDirId, dirName, module);
                    dismiss();
                } else if (isContainDirName(newDirName)) {
                    ToastUtil.showNoticeToast(context, "已存在同名文件夹");
                } else {
                    NetPanFilesMgr.getInstance().httpNewDir(uid, pid, parentDirId, newDirName, module);
                    dismiss();
                }
            }
        });
        negativeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        editNewFileDir.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.length() > 0) {
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.new_file_dir_dialog_layout);
    }

    /**
     * Scans the listing for a directory named dirName. On a hit it replaces dirName with the
     * default name plus (number), then recurses with number + 1. The break ends the outer scan
     * once the recursion returns. Example, with D as the default name and directories D and D(1)
     * present: the first call moves to D(1), the second call moves to D(2), and the third finds no
     * match, so D(2) is kept.
     */
    private void setDirName(int number) {
        for (NetDiskFile file : mNetDiskFiles) {
            if (file.isDir && dirName.equals(file.name)) {
                dirName = context.getString(R.string.net_pan_new_file) + "(" + number + ")";
                setDirName(number + 1);
                break;
            }
        }
    }

    /**
     * Linear scan that compares the given name exactly, case included, against directory entries
     * only; files are ignored.
     */
    private boolean isContainDirName(String dirName) {
        boolean isContain = false;
        for (NetDiskFile file : mNetDiskFiles) {
            if (file.isDir && dirName.equals(file.name)) {
                isContain = true;
                break;
            }
        }
        return isContain;
    }
}
