/*
 * Shows a generated share link in a text field and copies it to the clipboard on request. The copy
 * button writes the trimmed shareUrl given to the constructor, not the field's current text, and
 * then dismisses the dialog. setContentLayout raises the dialog height before the base class
 * applies it.
 */
package com.iflytek.gansuyun.dialog.netpan;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.iflytek.androidsdk.uiframe.DisplayManager;
import com.iflytek.gansuyun.R;

/**
 * @description: 分享url生成功能的对话框
 */


public class ShareUrlBuildDialog extends BaseDialog {
    private Context context;
    private String shareUrl;

    /* constructor */
    public ShareUrlBuildDialog(Context context, String shareUrl) {
        super(context);
        this.context = context;
        this.shareUrl = shareUrl;
    }

    // ui
    protected View content;
    protected EditText editShareUrl;
    protected Button positiveBt;
    protected Button negativeBt;
    public DialogInterface.OnClickListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        editShareUrl = (EditText) findViewById(R.id.edit_share_url);
        editShareUrl.setText(shareUrl);
        positiveBt = (Button) findViewById(R.id.btn_copy_share_url);
        negativeBt = (Button) findViewById(R.id.btn_cancel);
        positiveBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copy(shareUrl);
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

    /**
     * Uses android.content.ClipboardManager.setText, which stores plain text. content must be
     * non-null because trim() is called on it.
     */
    private void copy(String content) {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(content.trim());
    }

    @Override
    public void setContentLayout() {
        // Replaces the base default of getRealHeight(250); this works because BaseDialog.onCreate
        // calls setContentLayout after computing its size and before writing it to the window.
        dialogHeight = DisplayManager.getRealHeight(320);
        setContentView(R.layout.share_url_build_dialog_layout);
    }
}
