/*
 * Emoji picker that pages a list of emoji keys through a ViewPager, one grid per page, with a row
 * of dots at the bottom marking the current page. bindDefault loads the emotion array, places a
 * delete key at the end of each full page and hands the list to bind, which splits it into pages
 * and builds the dots. EmoPager builds a GridView for each page on demand, and Emoji fills that
 * grid with images and reports taps to the EmoViewListener as emoji clicks or delete clicks. The
 * page listener moves the selected dot, and onDestroy detaches it.
 */
package com.iflytek.im.customView;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.iflytek.im.R;
import com.iflytek.im.utils.EmoUtils;
import com.iflytek.im.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EmoView extends RelativeLayout {
    /**
     * Key that makes a cell act as a delete button instead of an emoji.
     */
    private final static String DEL = "[delete]";
    private EmoViewListener mEmojiListener = null;
    private ViewPager mEmoPager;
    private ViewGroup mNavigator;
    /**
     * Currently selected dot; it stays null when there is only one page, which turns off the page
     * listener's dot handling.
     */
    private View mLightView;

    private int mColumn;
    /**
     * One list per page, filled by bind and read by the pager by position.
     */
    private List<List<String>> mEmojis = new ArrayList<List<String>>();
    private int mPagerCount = 0;
    private ViewPager.OnPageChangeListener mPageChange = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            if (mLightView != null) {
                mLightView.setSelected(false);
                // Dot i belongs to page i, because bind adds exactly one dot per page, in order.
                mLightView = mNavigator.getChildAt(position);
                mLightView.setSelected(true);
            }

        }

    };

    public EmoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public EmoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EmoView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        mEmoPager = new ViewPager(context);
        LayoutParams param = new LayoutParams(
                LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        this.addView(mEmoPager, param);
        mEmoPager.addOnPageChangeListener(mPageChange);

        mNavigator = new LinearLayout(context);
        param = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Added after the pager, so the dots lie over the bottom of the pages, 30 px up.
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        param.addRule(RelativeLayout.CENTER_HORIZONTAL);
        param.bottomMargin = 30;
        this.addView(mNavigator, param);
    }

    public void onDestroy() {
        mEmoPager.removeOnPageChangeListener(mPageChange);
    }

    public void setEmojiListener(EmoViewListener listener) {
        mEmojiListener = listener;
    }

    public void bindDefault() {
        int row = 4;
        int column = 7;

        String[] emotionNames = getResources().getStringArray(R.array.emotion);
        List<String> res = new ArrayList<String>(Arrays.asList(emotionNames));
        int len = res.size();
        // The array's last entry serves as the delete key that is copied into each page.
        String delete = res.get(len - 1);

        int perPage = row * column;
        // pageCont counts the pages that need an inserted delete key; when the list divides
        // evenly, one fewer is counted.
        int pageCont = len / perPage;
        int remainder = len % (row * column);

        if (remainder == 0) {
            --pageCont;
        }
        // 每页最后一格插入删除键
        for (int i = 0; i < pageCont; i++) {
            // Indexes 27, 55 and so on are the last cells of pages 1, 2 and onward, and each
            // insert only shifts items after it. With 50 entries, one insert at 27 gives 51 items:
            // a first page of 28 ending in delete and a second page of 23 ending in the original
            // last entry.
            res.add((i + 1) * (row * column) - 1, delete);
        }
        this.bind(row, column, res);
    }

    private void bind(int row, int column, List<String> emoji) {
        int len = emoji.size();
        // Full pages come first; with 51 items and 28 per page, this gives one page holding
        // indexes 0 to 27.
        mPagerCount = len / (row * column);
        for (int i = 0; i < mPagerCount; i++) {
            // subList pages are views into the given list, so that list must not be changed
            // structurally afterwards.
            mEmojis.add(emoji.subList(i * (row * column), (i + 1) * (row * column)));
        }
        int remainder = len % (row * column);
        // A partial last page, 23 items in the example above, is added as well.
        if (remainder > 0) {
            mEmojis.add(emoji.subList(len - remainder, len));
            ++mPagerCount;
        }

        mColumn = column;
        mEmoPager.setAdapter(new EmoPager());

        // Dots are only built for two or more pages, and the first dot starts selected.
        if (mPagerCount > 1) {
            ImageView iv;
            iv = new ImageView(getContext());
            iv.setImageResource(R.drawable.emoji_point_selector);
            mNavigator.addView(iv);
            mLightView = iv;
            mLightView.setSelected(true);

            for (int i = 1; i < mPagerCount; i++) {
                iv = new ImageView(getContext());
                iv.setImageResource(R.drawable.emoji_point_selector);
                mNavigator.addView(iv);
            }
        }
    }

    private class EmoPager extends PagerAdapter {

        public EmoPager() {
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the GridView itself as the page key, so comparing view and
            // key decides.
            return view.equals(object);
        }

        @Override
        public int getCount() {
            return mPagerCount;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Context context = getContext();
            // A new grid is made each time a page is instantiated, and destroyItem removes it.
            GridView iv = new GridView(context);

            iv.setNumColumns(mColumn);
            iv.setVerticalSpacing(20);
            iv.setHorizontalSpacing(10);
            iv.setAdapter(new Emoji(mEmojis.get(position)));

            container.addView(iv, 0, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            return iv;
        }
    }

    private class Emoji extends BaseAdapter {
        public List<String> mEmoji;
        private int mEmoSize = 10;

        public Emoji(List<String> emoji) {
            mEmoji = emoji;
            // The minimum cell size is 28 dp converted to pixels; the initial value of 10 is
            // always replaced here.
            mEmoSize = ViewUtils.dipToPixel(getContext(), 28);
        }

        @Override
        public int getCount() {
            return (mEmoji == null) ? 0 : mEmoji.size();
        }

        @Override
        public String getItem(int position) {
            return (mEmoji == null) ? null : mEmoji.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                ImageView iv = new ImageView(getContext());
                convertView = iv;
            }
            // A recycled view gets its image and click listener rebound, since it may now show
            // another position.
            ImageView iv = (ImageView) convertView;
            iv.setMinimumWidth(mEmoSize);
            iv.setMinimumHeight(mEmoSize);
            iv.setImageResource(EmoUtils.getDrawableId(getItem(position)));
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mEmojiListener != null) {
                        String key = getItem(position);
                        // Only cells whose key equals this literal call onDelClick, so the emotion
                        // array's last entry must be this string for the inserted delete cells to
                        // work.
                        if (DEL.equals(key)) {
                            mEmojiListener.onDelClick();
                        } else {

                            mEmojiListener.onEmojiClick(key);
                        }
                    }
                }
            });
            return convertView;
        }
    }

    public interface EmoViewListener {
        public void onEmojiClick(String emo);

        public void onDelClick();
    }
}
