/*
 * Lets the user choose how to share one net disk file and starts the matching request. A radio
 * group listener records the choice in shareWay, which starts at the person index. The share
 * button reads shareWay and shows a cancellable loading dialog. It then calls httpShareFile with
 * the whole file or httpShareUrl with only its fid, and dismisses the dialog. A checked id other
 * than the two known radios leaves shareWay unchanged.
 */
package com.iflytek.gansuyun.dialog.netpan;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.callback.OnCancelRequest;
import com.iflytek.gansuyun.file.NetDiskFile;
import com.iflytek.gansuyun.mgr.NetPanFilesMgr;
import com.iflytek.utilities.DialogUtil;

/**
 * @description: 分享对话框
 */


public class ShareDialog extends BaseDialog {
    private String uid;
    private NetDiskFile file;
    /**
     * The two values stored in shareWay; the share button acts only on these.
     */
    public static final int INT_SHARE_WAY_PERSON_INDEX = 0;// 分享给好友时的索引值
    public static final int INT_SHARE_WAY_SHARE_URL = 1;// 分享url时的索引值
    private RadioGroup shareRadioGroup;
    /**
     * This default applies when the user confirms without touching the radio group.
     */
    private int shareWay = INT_SHARE_WAY_PERSON_INDEX;// 分享方式
    private Context context;
    private String module;

    public ShareDialog(Context context, String uid, NetDiskFile file, String module) {
        super(context);
        this.uid = uid;
        this.file = file;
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
        positiveBt = (Button) findViewById(R.id.btn_share);
        negativeBt = (Button) findViewById(R.id.btn_cancel);
        shareRadioGroup = (RadioGroup) findViewById(R.id.radioGroup_share);
        shareRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio_person_index) {
                    shareWay = INT_SHARE_WAY_PERSON_INDEX;
                } else if (checkedId == R.id.radio_share_url) {
                    shareWay = INT_SHARE_WAY_SHARE_URL;
                }
            }
        });
        positiveBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loading dialog is raised before either request, so its cancel hook can stop
                // the request through NetPanFilesMgr.cancelRequest.
                DialogUtil.showLoadingDialog(context, "正在分享文件，请稍候...", new OnCancelRequest() {
                    @Override
                    public void cancelRequest() {
                        NetPanFilesMgr.getInstance().cancelRequest();
                    }
                });
                // The person branch passes the whole NetDiskFile and the url branch reads only its
                // fid, so file must be non-null on either path.
                if (shareWay == INT_SHARE_WAY_PERSON_INDEX) {
                    NetPanFilesMgr.getInstance().httpShareFile(uid, file, module);
                } else if (shareWay == INT_SHARE_WAY_SHARE_URL) {
                    NetPanFilesMgr.getInstance().httpShareUrl(uid, file.fid, module);
                }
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
        setContentView(R.layout.share_dialog_layout);
    }
}
