/*
 * Offers five upload categories and reports the chosen one to a listener set by the caller, as one
 * of the FILE_TYPE constants. It extends Dialog directly, so it skips BaseDialog's sizing and
 * cancel rules and uses the TANCStyle theme instead. Each category view sends its click to
 * onClick, which maps the view id to its constant. onClick calls the listener if one is set and
 * dismisses the dialog on every click.
 */
package com.iflytek.gansuyun.dialog.netpan;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.iflytek.androidsdk.uiframe.DisplayManager;
import com.iflytek.gansuyun.R;

public class UploadDialog extends Dialog implements View.OnClickListener {
    /**
     * Values passed to OnChooseTypeListener.setChoseType, one for each category view.
     */
    public static final int FILE_TYPE_IMG = 0;

    public static final int FILE_TYPE_DOC = 1;

    public static final int FILE_TYPE_AUDIO = 2;

    public static final int FILE_TYPE_VIDEO = 3;

    public static final int FILE_TYPE_ALL = 4;

    private Context context;
    private UploadDialog.OnChooseTypeListener onChooseTypeListener;

    public UploadDialog(Context context) {
        super(context, R.style.TANCStyle);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_dialog_layout);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Only the width is set, to the display width minus 40; the height keeps whatever value
        // the window attributes already hold.
        lp.width = DisplayManager.getDisplayWidth() - 40;
        getWindow().setAttributes(lp);

        initView();
    }

    private void initView() {
        findViewById(R.id.tv_upload_img).setOnClickListener(this);
        findViewById(R.id.tv_upload_doc).setOnClickListener(this);
        findViewById(R.id.tv_upload_music).setOnClickListener(this);
        findViewById(R.id.tv_upload_video).setOnClickListener(this);
        findViewById(R.id.tv_upload_all).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A missing listener is not an error: the tap still closes the dialog, just without
        // reporting a type.
        switch (v.getId()) {
            case R.id.tv_upload_img:
                if (onChooseTypeListener != null)
                    onChooseTypeListener.setChoseType(FILE_TYPE_IMG);
                break;

            case R.id.tv_upload_doc:
                if (onChooseTypeListener != null)
                    onChooseTypeListener.setChoseType(FILE_TYPE_DOC);
                break;

            case R.id.tv_upload_music:
                if (onChooseTypeListener != null)
                    onChooseTypeListener.setChoseType(FILE_TYPE_AUDIO);
                break;

            case R.id.tv_upload_video:
                if (onChooseTypeListener != null)
                    onChooseTypeListener.setChoseType(FILE_TYPE_VIDEO);
                break;

            case R.id.tv_upload_all:
                if (onChooseTypeListener != null)
                    onChooseTypeListener.setChoseType(FILE_TYPE_ALL);
                break;
        }

        dismiss();
    }

    /**
     * The listener is read at click time, so it can be set before or after show.
     */
    public void setOnChooseTypeListener(OnChooseTypeListener onChooseTypeListener) {
        this.onChooseTypeListener = onChooseTypeListener;
    }

    /**
     * Callback that receives one of FILE_TYPE_IMG through FILE_TYPE_ALL, that is 0 to 4.
     */
    public interface OnChooseTypeListener {
        void setChoseType(int type);
    }
}
