/*
 * Html calls getDrawable for each img source. It returns an empty placeholder at once and fills it
 * when ImageLoader delivers the bitmap, then sets the TextView's text again so the spans are laid
 * out at the new size.
 */
package com.iflytek.gansuyun.utilities.superEdit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 载入 html 中 &lt;img&gt; 的图片，载入后刷新 TextView
 */
public class MyImageGetter implements Html.ImageGetter {
	private Context context;
	private TextView textView;

	public MyImageGetter(Context context, TextView textView) {
		this.context = context;
		this.textView = textView;
	}

	@Override
	public Drawable getDrawable(String source) {
		// Level 0 has no drawable, so the placeholder shows nothing until level 1 is added.
		final LevelListDrawable drawable = new LevelListDrawable();
		ImageLoader.getInstance().loadImage(source, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage == null) {
					return;
				}
				drawable.addLevel(1, 1, new BitmapDrawable(context.getResources(), loadedImage));
				drawable.setBounds(0, 0, loadedImage.getWidth(), loadedImage.getHeight());
				drawable.setLevel(1);
				// Setting the same text forces a new layout; without it the image would keep its
				// empty size.
				textView.setText(textView.getText());
			}
		});
		return drawable;
	}
}
