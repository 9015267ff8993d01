/*
 * Shows the signed-in user's profile and sends each editable row to its own editing screen.
 * onCreate binds the rows and registers this activity as their click listener. onResume fills
 * every field from the UserInfo fetched once from GlobalInfoCache, so changes written into that
 * object by the screens it opens appear again on return. onClick picks the target screen from the
 * row's id, passing along the current text where the editor needs it. onActivityResult redraws the
 * avatar from the newest image in the media store, and which rows appear depends on the user's
 * role.
 */
package com.iflytek.gansuyun.views.setting;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.common.BaseActivity;
import com.iflytek.gansuyun.common.EduApplication;
import com.iflytek.gansuyun.common.GlobalInfoCache;
import com.iflytek.gansuyun.models.UserInfo;
import com.iflytek.gansuyun.views.AlbumView;
import com.iflytek.utilities.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.net.URLDecoder;

/**
 * 个人信息
 *
 */
public class InfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Row containers: clicks go to onClick, and onResume hides some of them depending on the role.
     */
    private RelativeLayout layoutStdio;
    private RelativeLayout layoutSex;
    private RelativeLayout layoutSubject;
    private RelativeLayout layoutPosition;
    private RelativeLayout layoutResume;
    private RelativeLayout layoutTitle;
    private RelativeLayout layoutName;
    private RelativeLayout layoutHead;
    /**
     * Value labels filled in onResume; several are also read back in onClick to seed the editors.
     */
    private TextView tvStdio;
    private TextView tvSex;
    private TextView tvSubject;
    private TextView tvPosition;
    private TextView tvResume;
    private TextView tvTitle;
    private TextView tvSchool;
    private TextView tvName;
    private UserInfo userInfo;
    private EduApplication app;
    private ImageView imgHead;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_layout);
        app=(EduApplication)getApplicationContext();
        userInfo = GlobalInfoCache.getInstance().getUserInfo();
        init();
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * The name row and the school label get no click listener, so they are display only.
     */
    private void init() {
        layoutHead = (RelativeLayout) findViewById(R.id.layout_info_head);
        imgHead =(ImageView)findViewById(R.id.info_head);
        layoutName = (RelativeLayout) findViewById(R.id.layout_info_name);
        tvName = (TextView) findViewById(R.id.info_name);
        layoutPosition = (RelativeLayout) findViewById(R.id.layout_info_position);
        tvPosition = (TextView) findViewById(R.id.info_position);
        layoutResume = (RelativeLayout) findViewById(R.id.layout_info_resume);
        tvResume = (TextView) findViewById(R.id.info_resume);
        layoutSex = (RelativeLayout) findViewById(R.id.layout_info_sex);
        tvSex = (TextView) findViewById(R.id.info_sex);
        layoutStdio = (RelativeLayout) findViewById(R.id.layout_info_stdio);
        tvStdio = (TextView) findViewById(R.id.info_stdio);
        layoutSubject = (RelativeLayout) findViewById(R.id.layout_info_subject);
        tvSubject = (TextView) findViewById(R.id.info_subject);
        layoutTitle = (RelativeLayout) findViewById(R.id.layout_info_title);
        tvTitle = (TextView) findViewById(R.id.info_title);
        tvSchool = (TextView) findViewById(R.id.info_school);
        layoutHead.setOnClickListener(this);
        layoutStdio.setOnClickListener(this);
        layoutSex.setOnClickListener(this);
        layoutSubject.setOnClickListener(this);
        layoutPosition.setOnClickListener(this);
        layoutResume.setOnClickListener(this);
        layoutTitle.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no cached user, only a toast is shown and the labels keep their layout defaults.
        if (userInfo == null) {
            Toast.makeText(this, getString(R.string.failed_to_get_userinfo), Toast.LENGTH_SHORT).show();
        } else {
            // The avatar is cached in memory and on disk and drawn through CircleBitmapDisplayer.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .displayer(new CircleBitmapDisplayer())
                    .build();
            ImageLoader.getInstance().displayImage(userInfo.getAvatar_middle(),imgHead,options);
            tvName.setText(userInfo.getUname());
            tvSchool.setText(userInfo.getSchool() + "\n" + userInfo.getLocation());
            tvTitle.setText(userInfo.getUser_title());
            // The literal text "null" counts as no value, and the label is then left unchanged.
            if(!userInfo.getSpace_name().equals("null")) {
                tvStdio.setText(userInfo.getSpace_name());
            }
            // Only "1" shows 男; any other value shows 女.
            if(userInfo.getSex().equals("1")){
                tvSex.setText("男");
            }
            else{
                 tvSex.setText("女");
            }
            // Shown as subject, hyphen, grade, e.g. "数学-七年级". GradeActivity writes both fields
            // after a successful save.
            tvSubject.setText(userInfo.getSubject()+"-"+userInfo.getGrade());
            tvPosition.setText(userInfo.getUser_position());
            if(!userInfo.getIntro().equals("null")) {
                tvResume.setText(userInfo.getIntro());
            }
            // Students see none of the studio, title, position or subject rows.
            if (userInfo.getRole().equals("学生")) {
                layoutStdio.setVisibility(View.GONE);
                layoutTitle.setVisibility(View.GONE);
                layoutPosition.setVisibility(View.GONE);
                layoutSubject.setVisibility(View.GONE);
            }
            // Researchers get the school label renamed to "所属单位" and lose the subject row; the
            // next branch does the same for education administrators.
            if (userInfo.getRole().equals("教研员")) {
                ((TextView) findViewById(R.id.school)).setText("所属单位");
                layoutSubject.setVisibility(View.GONE);
            }
            if (userInfo.getRole().equals("教育管理者用户")) {
                ((TextView) findViewById(R.id.school)).setText("所属单位");
                layoutSubject.setVisibility(View.GONE);
            }
        }
    }
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            // The album opens in avatar-cut mode and allows a single pick.
            case R.id.layout_info_head:
                 intent=new Intent(this, AlbumView.class);
                 intent.putExtra(AlbumView.FROM, AlbumView.FROM_AVATARCUT);
                 intent.putExtra(AlbumView.MAXNUM, 1);
                 startActivity(intent);
                break;
			// StdioActivity edits three fields, told apart by "from": 1 goes with the studio text,
			// 2 with the position and 3 with the title. "string" carries the current text to edit.
			case R.id.layout_info_stdio:
				intent = new Intent(this, StdioActivity.class);
                intent.putExtra("string",tvStdio.getText().toString());
                intent.putExtra("from",1);
				startActivity(intent);
				break;
			case  R.id.layout_info_sex:
                 intent=new Intent(this,SexActivity.class);
                 startActivity(intent);
                 break;
            case R.id.layout_info_subject:
                intent=new Intent(this,SubjectActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_info_position:
                intent = new Intent(this, StdioActivity.class);
                intent.putExtra("string",tvPosition.getText().toString());
                intent.putExtra("from",2);
                startActivity(intent);
                break;
            case R.id.layout_info_title:
                intent = new Intent(this, StdioActivity.class);
                intent.putExtra("string",tvTitle.getText().toString());
                intent.putExtra("from",3);
                startActivity(intent);
                break;
            // ResumeActivity calls length() on the "resume" extra right away, so the extra must
            // always be set here.
            case R.id.layout_info_resume:
                intent = new Intent(this, ResumeActivity.class);
                intent.putExtra("resume", tvResume.getText().toString());
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 together with result code 17 is handled; every other result is
        // ignored.
        if (requestCode == 1 && resultCode == 17) {
            String path = "";
            // The image with the newest modification date is taken as the one just produced, and
            // its file path comes from the DATA column of the first row.
            Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null,
                    MediaStore.Images.Media.DATE_MODIFIED + " desc");
            if (c.moveToNext()) {
                path = c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA));// 获取照片路径
            }
            File f = new File(path);
            // length() is 0 for a missing or empty file, so those cases reach the log branch and
            // nothing is displayed.
            if (f.length() != 0) {
                try {
                    Uri uri = Uri.fromFile(f);
                    // The file URI is percent-decoded so the image loader gets the path with its
                    // real characters, e.g. a space instead of "%20".
                    path = URLDecoder.decode(uri.toString(), "utf-8");
                    ImageLoader.getInstance().displayImage(path, imgHead, app.getLocalOptionsForThumb());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("TakePhoto", "获取拍照图片失败");
            }
        }
    }
}
