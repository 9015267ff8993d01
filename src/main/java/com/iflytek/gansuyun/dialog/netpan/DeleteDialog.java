/*
 * Asks the user to confirm deleting a set of directories and files under one parent on the net
 * disk. The delete button shows a loading dialog whose cancel hook calls
 * NetPanFilesMgr.cancelRequest. It then starts httpDeleteFiles with the stored ids, lists and
 * module, and closes this dialog. The cancel button only closes the dialog.
 */
package com.iflytek.gansuyun.dialog.netpan;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.callback.OnCancelRequest;
import com.iflytek.gansuyun.mgr.NetPanFilesMgr;
import com.iflytek.utilities.DialogUtil;

import java.util.List;

/*** @description: 删除对话框
 */

public class DeleteDialog extends BaseDialog {
    private List<String> deleteDirs;
    private List<String> deleteFiles;
    private String pid;// 父id
    private String uid;
    private Context context;
    private String module;

    public DeleteDialog(Context context, String uid, String pid, List<String> dirs, List<String> files, String module) {
        super(context);
        // The lists are kept by reference and handed unchanged to httpDeleteFiles when delete is
        // pressed.
        this.deleteDirs = dirs;
        this.deleteFiles = files;
        this.uid = uid;
        this.pid = pid;
        this.context = context;
        this.module = module;
    }

    // ui
    protected View content;
    protected Button positiveBt;
    protected Button negativeBt;
    public DialogInterface.OnClickListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        positiveBt = (Button) findViewById(R.id.btn_delete);
        negativeBt = (Button) findViewById(R.id.btn_cancel);
        positiveBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loading dialog is raised before the request starts, so an in-flight delete
                // can be cancelled through it. It stays on screen after this dialog is dismissed
                // just below.
                DialogUtil.showLoadingDialog(context, "正在删除文件，请稍候...", new OnCancelRequest() {
                    @Override
                    public void cancelRequest() {
                        NetPanFilesMgr.getInstance().cancelRequest();
                    }
                });
                NetPanFilesMgr.getInstance().httpDeleteFiles(uid, pid, deleteDirs, deleteFiles, module);
                dismiss();
            }
        });
        negativeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.delete_dialog_layout);
    }
}
