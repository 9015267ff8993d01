/*
 * Shows one avatar image full screen. launch() puts the avatar id in the intent, and initView()
 * turns that id into an HD uri and then a file uri. It hands the result to the Universal Image
 * Loader singleton, which fills the image view, and tapping the image acts like the back button.
 */
package com.iflytek.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.iflytek.im.R;
import com.iflytek.im.core.util.NonTextUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AvatarBrowserActivity extends KickOutActivity implements View.OnClickListener {
    /**
     * Intent extra key shared by launch() and initView(); both must use the same key or the image
     * loads from a null id.
     */
    private static final String AVATAR_ID = "avatar_id";
    private ImageView mAvatarView;

    public static void launch(final Context context, final String avatarID) {
        Intent intent = new Intent(context, AvatarBrowserActivity.class);
        intent.putExtra(AVATAR_ID, avatarID);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_avatar);
        initView();
    }

    private void initView() {
        mAvatarView = (ImageView) findViewById(R.id.avatar);
        mAvatarView.setOnClickListener(this);
        String avatarUrl = getIntent().getStringExtra(AVATAR_ID);
        // The stored id is first mapped to its HD variant and only then turned into a loadable
        // file uri, so the order of these two calls matters.
        avatarUrl = NonTextUtils.parseHDUri(avatarUrl);
        String imageUrl = NonTextUtils.requestFileUri(avatarUrl);
        ImageLoader.getInstance().displayImage(imageUrl, mAvatarView);
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == R.id.avatar) {
            onBackPressed();
        }
    }
}
