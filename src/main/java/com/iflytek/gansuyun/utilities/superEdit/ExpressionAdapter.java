/*
 * Serves one page of a name list to a grid. Position maps to index page * PAGE_SIZE + position for
 * both items and ids.
 */
package com.iflytek.gansuyun.utilities.superEdit;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * 表情面板的一页：第 page 页的 24 个表情，图片为 thumb_名称，项的 tag 为插入的文字 "[名称]"
 */
public class ExpressionAdapter extends BaseAdapter {
	public static final int PAGE_SIZE = 24;
	private Context context;
	private List<String> names;
	private int page;

	public ExpressionAdapter(Context context, List<String> names, int page) {
		this.context = context;
		this.names = names;
		this.page = page;
	}

	@Override
	public int getCount() {
		// With 50 names, pages 0 and 1 give 24 and page 2 gives 2. A page past the end gives 0
		// instead of a negative count.
		return Math.max(0, Math.min(PAGE_SIZE, names.size() - page * PAGE_SIZE));
	}

	@Override
	public Object getItem(int position) {
		return names.get(page * PAGE_SIZE + position);
	}

	@Override
	public long getItemId(int position) {
		return page * PAGE_SIZE + position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		// 36 dp converted to pixels, for example 72 px at density 2.
		int size = (int) (36 * context.getResources().getDisplayMetrics().density);
		image.setLayoutParams(new AbsListView.LayoutParams(size, size));
		String name = (String) getItem(position);
		// Looks up the drawable by name at run time. getIdentifier returns 0 when no thumb_
		// drawable matches the name.
		image.setImageResource(context.getResources().getIdentifier("thumb_" + name, "drawable", context.getPackageName()));
		image.setTag("[" + name + "]");
		return image;
	}
}
