/*
 * Shows a full-width input dialog at the bottom of the screen for sharing a dynamic with a
 * comment. The item being shared must be passed in with setMsg as a UserDynamicInfo. On submit its
 * feed id and the typed text are packed into RequestParams under sid and body and posted as a
 * DynamicEvents of type DYNAMIC_SHARE on the default EventBus. The field is then cleared and the
 * dialog dismissed, which also ends its EventBus registration.
 */
package com.iflytek.gansuyun.utilities;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.events.BaseEvents;
import com.iflytek.gansuyun.events.DynamicEvents;
import com.iflytek.gansuyun.events.EventsConfig;
import com.iflytek.gansuyun.models.UserDynamicInfo;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

public class InputDialogShare extends Dialog {
    private Context context;
    public EditText editText;
    private Button button;
    /**
     * Held as Object but cast to UserDynamicInfo on submit, so any other type set here throws
     * ClassCastException at that point.
     */
    private Object msg;
    private String hint = null;

    public InputDialogShare(Context context, int theme) {
        super(context, theme);
        this.context = context;
        EventBus.getDefault().register(this);
    }


    public InputDialogShare(Context context, int theme, String hint) {
        super(context, theme);
        this.context = context;
        this.hint = hint;
        EventBus.getDefault().register(this);
    }


    public void setMsg(Object obj) {
        this.msg = obj;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Needed so register finds a public onEvent method; every event is ignored.
     */
    public void onEvent(BaseEvents event) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_dialog_share);
        editText = (EditText) findViewById(R.id.homework_edit_comment_dialog);
        button = (Button) findViewById(R.id.homework_btn_submit_dialog);
        if (hint != null) {
            editText.setHint(hint);
        }
        Window dialogWindow = this.getWindow();
        WindowManager m = (WindowManager) this.context.getSystemService(this.context.WINDOW_SERVICE); // 获取屏幕宽、高用
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用

        WindowManager.LayoutParams p = this.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = d.getWidth(); // 宽度设置为屏幕宽度
        p.alpha = 1.0f;

        dialogWindow.setAttributes(p);
        dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM); // 设置dialog 在布局中的位置

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Empty input only shows a notice, and msg is not read until the text check
                // passes.
                if (editText.getText().length() <= 0)
                    ToastUtil.showNoticeToast(context, "请输入内容");
                else {
                    UserDynamicInfo info = (UserDynamicInfo) msg;
                    RequestParams params = new RequestParams();
                    params.put("body", editText.getText().toString());
                    // sid carries the shared dynamic's feed id alongside the comment text in body.
                    params.put("sid", info.getFeed_id());
                    EventBus.getDefault().post(new DynamicEvents(EventsConfig.DYNAMIC_SHARE, params));
                    editText.setText("");
                    // Clearing first means a reused dialog reopens empty.
                    dismiss();
                }
            }
        });
    }
}
