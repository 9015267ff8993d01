/*
 * A FrameLayout that shows NewsModel items as full-size images in a ViewPager, with an optional
 * row of dots at the bottom marking the current page. Callers hand over the data with setDataList,
 * which rebuilds an empty pager and dot row. They then call updateView, which creates one image
 * page and one dot per item in a list the adapter shares by reference, and restarts a
 * ViewPagerRollHelper that pages forward on a timer. Tapping an image hands its NewsModel to the
 * registered onItemClickListener.
 */
package com.iflytek.gansuyun.ui.autopager;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.common.EduApplication;
import com.iflytek.gansuyun.models.NewsModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻Viewpager
 */
public class AutoScrollViewPager extends FrameLayout implements View.OnClickListener {

    private ViewPager mViewPager;

    private Context mContext;
    private LinearLayout mDotLayout;

    private FrameLayout.LayoutParams mViewPagerParams;
    private FrameLayout.LayoutParams mDotLayoutParams;
    private android.support.v4.view.ViewPager.LayoutParams mImageParams;
    private LinearLayout.LayoutParams mDotParams;

    private MyPagerAdapter mPagerAdapter;

    private List<NewsModel> mDataList;
    private List<View> mViewList;

    /**
     * Read only by updateView when it starts the roll helper, so a change applies on the next
     * updateView call.
     */
    private boolean isAutoScroll;
    /**
     * Decides in initView whether the dot row exists at all, so set it before setDataList.
     */
    private boolean isShowDot;

    private ViewPagerRollHelper mRollHelper;

    public void setIsAutoScroll(boolean isAutoScroll) {
        this.isAutoScroll = isAutoScroll;
    }

    public void setIsShowDot(boolean isShowDot) {
        this.isShowDot = isShowDot;
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // Both flags are read by index 0 and 1 of the AutoScrollViewPager styleable, and each
        // defaults to true when the attribute is absent.
        TypedArray darray = mContext.obtainStyledAttributes(attrs,
                R.styleable.AutoScrollViewPager, defStyle, 0);
        isAutoScroll = darray.getBoolean(0, true);
        isShowDot = darray.getBoolean(1, true);
        darray.recycle();
    }

    public void setDataList(List<NewsModel> dataList) {
        mDataList = dataList;
        // Only rebuilds the empty containers; no pages appear until updateView is called.
        initView();
    }

    private void initView() {
        // Drops the pager and dot row from any earlier call, so a new list never stacks a second
        // pager on top.
        removeAllViews();
        mViewList = new ArrayList<>();

        mImageParams = new ViewPager.LayoutParams();
        mImageParams.width = LayoutParams.MATCH_PARENT;
        mImageParams.height = LayoutParams.MATCH_PARENT;

        // Each dot is 10 by 10 pixels with 5 pixels on each side, inside a row 20 pixels high.
        mDotParams = new LinearLayout.LayoutParams(10, 10);
        mDotParams.setMargins(5, 0, 5, 0);

        mViewPagerParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        mPagerAdapter = new MyPagerAdapter(mViewList);

        mViewPager = new ViewPager(mContext);
        mViewPager.setLayoutParams(mViewPagerParams);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(new MyPagerOnScrollChangeListener());
        addView(mViewPager);

        if (isShowDot) {
            mDotLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 20);
            mDotLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            mDotLayout = new LinearLayout(mContext);
            mDotLayout.setLayoutParams(mDotLayoutParams);
            mDotLayout.setOrientation(LinearLayout.HORIZONTAL);
            mDotLayout.setGravity(Gravity.CENTER);
            addView(mDotLayout);
        }


    }

    /**
     * Rebuilds every page and dot from mDataList, moves to position, then restarts auto-scrolling;
     * it does nothing until setDataList has created mViewList.
     */
    public void updateView(int position) {
        if (mDotLayout != null)
            mDotLayout.removeAllViews();

        if (mViewList != null) {
            int length = mDataList.size();
            mViewList.clear();
            for (int i = 0; i < length; i++) {
                String imgUrl = mDataList.get(i).getNewsImagePath();
                ImageView view = new ImageView(mContext);
                view.setLayoutParams(mImageParams);
                mViewList.add(view);
                view.setTag(mDataList.get(i));
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                view.setOnClickListener(this);
                ImageLoader.getInstance().displayImage(imgUrl, view, EduApplication.getOptionsForFail());

                if (isShowDot) {
                    ImageView dot = new ImageView(mContext);
                    dot.setImageResource(R.drawable.auto_viewpager_dot_select);
                    dot.setLayoutParams(mDotParams);
                    if (i == 0)
                        dot.setSelected(true);
                    mDotLayout.addView(dot);
                }
            }
            setCurrentItem(position);
            mPagerAdapter.notifyDataSetChanged();

            // The old helper's timer is cancelled before a new helper is made, so repeated updates
            // never leave two timers paging the same pager.
            if (mRollHelper != null)
                mRollHelper.stopTimer();
            // The new helper counts from index 0 rather than from position, so with four pages and
            // position 2 its first tick moves to page 1.
            mRollHelper = new ViewPagerRollHelper(mViewPager, mPagerAdapter);
            mRollHelper.setAutoScroll(isAutoScroll);
            mRollHelper.autoScroll();
        }
    }

    public void setCurrentItem(int position) {
        mViewPager.setCurrentItem(position);
    }

    public int getCurrentItem() {
        return mViewPager.getCurrentItem();
    }


    @Override
    public void onClick(View v) {
        // The clicked view is a page image whose tag updateView set to its NewsModel.
        if (onItemClickListener != null)
            onItemClickListener.setOnItemClickNews((NewsModel) v.getTag());
    }

    private class MyPagerOnScrollChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Clears every dot and marks the one for the new page; this relies on the row holding
            // one dot per page, as updateView builds it.
            if (isShowDot) {
                for (int i = 0; i < mDotLayout.getChildCount(); i++) {
                    mDotLayout.getChildAt(i).setSelected(false);
                }
                mDotLayout.getChildAt(position).setSelected(true);
            }
        }
    }

    /**
     * Hands out the ready-made image views instead of building pages, and keeps the list it is
     * given, so filling that list changes the pages.
     */
    private class MyPagerAdapter extends PagerAdapter {

        private List<View> viewList;

        public MyPagerAdapter(List<View> viewList) {
            super();
            this.viewList = viewList;
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity is the right
            // test.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view stays in viewList, so the same instance is added back when the page is
            // needed again.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = viewList.get(position);
            container.addView(view);
            return view;
        }

    }

    private onItemClickListener onItemClickListener;

    public void setOnItemClickListener(AutoScrollViewPager.onItemClickListener listener) {
        onItemClickListener = listener;
    }

    public interface onItemClickListener {
        void setOnItemClickNews(NewsModel newsModel);
    }


}
