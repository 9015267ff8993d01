/*
 * Edits the name of one file or directory and starts a rename request. onCreate splits the
 * original name at its last dot, shows only the part before it, and keeps the suffix to append
 * again on confirm. The confirm button starts disabled, and a text watcher enables it only while
 * the text is non-empty and differs from originalName. Confirming shows a cancellable loading
 * dialog, hides the keyboard and dismisses the dialog, then posts the rename request 500 ms later.
 */
package com.iflytek.gansuyun.dialog.netpan;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.iflytek.androidsdk.util.StringUtil;
import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.callback.OnCancelRequest;
import com.iflytek.gansuyun.mgr.NetPanFilesMgr;
import com.iflytek.utilities.DialogUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/*** @description: 重命名对话框
 */


public class RenameDialog extends BaseDialog {
    private String originalName;
    private boolean isDir;
    private String pid;// 父id
    private String uid;
    private String fid;// 文件id
    /**
     * Stays null when the name has no dot after its first character. Otherwise it holds the last
     * dot and everything after it.
     */
    private String suffixName = null;
    private Context context;
    private String module;

    
    /**
     * Removes every slash, colon, asterisk, question mark, angle bracket, vertical bar, double
     * quote, newline and tab, so a/b:c?.txt becomes abc.txt. The backslash before the colon only
     * escapes the colon inside the character class.
     */
    public static String stringFilter(String str) throws PatternSyntaxException {
        String regEx = "[/\\:*?<>|\"\n\t]"; // 要过滤掉的字符
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll(""); // 将这些字符以空串替换
    }
    /* constructor */
    public RenameDialog(Context context, String uid, String pid, String fid, String name, boolean isDir, String module) {
        super(context);
        this.originalName = name;
        this.uid = uid;
        this.pid = pid;
        this.fid = fid;
        this.isDir = isDir;
        this.context = context;
        this.module = module;
    }
    
    int mMaxLenth  = 200;
    protected EditText editRename;

    // ui
    protected View content;
    protected Button positiveBt;
    protected Button negativeBt;
    public DialogInterface.OnClickListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        editRename = (EditText) findViewById(R.id.edit_rename);

        int pos = originalName.lastIndexOf(".");
        String defaultName;
        // The pos > 0 test keeps a name whole when its only dot is the first character, such as
        // .profile. By contrast, report.v2.pdf splits into report.v2 and .pdf. Directory names are
        // split the same way.
        if (pos > 0) {
            defaultName = originalName.substring(0, pos);
            suffixName = originalName.substring(pos, originalName.length());
        } else {
            defaultName = originalName;
        }

        editRename.setText(defaultName);
        editRename.setSelection(0, defaultName.length());
        // Collapses the selection made just above and leaves the cursor at the start;
        // setSelectAllOnFocus selects all the text again when the field gains focus.
        editRename.setSelection(0); // 光标显示在开始位置
        editRename.setSelectAllOnFocus(true); // 定焦后选时全部文字
        positiveBt = (Button) findViewById(R.id.btn_confirm);
        negativeBt = (Button) findViewById(R.id.btn_cancel);
        positiveBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sNewName = null;
                // Re-attaches the stored suffix, so the user edits only the base name: for
                // report.v2.pdf, typing final sends final.pdf.
                if (StringUtil.isEmptyString(suffixName)) {
                    sNewName = editRename.getText().toString();
                } else {
                    sNewName = editRename.getText().toString() + suffixName;
                }
                final String newName = sNewName;
                DialogUtil.showLoadingDialog(context, "正在重命名文件，请稍候...", new OnCancelRequest() {
                    @Override
                    public void cancelRequest() {
                        NetPanFilesMgr.getInstance().cancelRequest();
                    }
                });
                // 强制隐藏软键盘
                hideSoftInput();
                // 隐藏软键盘后再重命名
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NetPanFilesMgr.getInstance().httpRenameFile(uid, pid, fid, newName, isDir, module);
                    }
                }, 500);
                // Dismiss comes after hideSoftInput, because that method needs editRename's window
                // token while the field is still attached.
                dismiss();
            }
        });

        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // This must follow setOnClickListener, which makes the button clickable again. The watcher
        // is added after setText, so the initial text does not enable the button.
        positiveBt.setClickable(false);
        positiveBt.setTextColor(Color.GRAY);
        negativeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });

        editRename.addTextChangedListener(new TextWatcher() {
            private int cou = 0;
            int selectionEnd = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {

                    // Compares against originalName, which is the full name including any suffix.
                    if (StringUtil.isSameString(originalName, s.toString())) {
                        positiveBt.setClickable(false);
                        positiveBt.setTextColor(Color.GRAY);
                    } else {
                        positiveBt.setClickable(true);
                        positiveBt.setTextColor(Color.BLACK);
                    }
                } else {
                    positiveBt.setClickable(false);
                    positiveBt.setTextColor(Color.GRAY);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }



    // 强制隐藏软键盘
    private void hideSoftInput() {    
        // HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED on screen.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);    
        imm.hideSoftInputFromWindow(editRename.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);    
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.rename_dialog_layout);
    }
}
