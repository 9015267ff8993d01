/*
 * Shows one image, loaded from the "url" intent extra, in a TouchImageView using the application's
 * shared display options. Either the back control or a tap on the image closes the screen.
 */
package com.iflytek.gansuyun.views;

import android.os.Bundle;
import android.view.View;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.common.BaseActivity;
import com.iflytek.gansuyun.common.EduApplication;
import com.iflytek.gansuyun.utilities.TouchImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DynamicImageActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_image_layout);
        TouchImageView touchImageView = (TouchImageView) findViewById(R.id.image_touch);
        String url = getIntent().getStringExtra("url");
        ImageLoader.getInstance().displayImage(url, touchImageView, EduApplication.getOptionsForFail());
        findViewById(R.id.image_touch_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A tap anywhere on the image closes the viewer, just like the back control.
        touchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
