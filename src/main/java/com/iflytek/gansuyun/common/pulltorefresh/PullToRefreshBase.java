/*
 * Wraps a scrollable view built by a subclass in a vertical LinearLayout, with a text line above
 * it and one below it, and turns a vertical drag at the view's top or bottom edge into a refresh.
 * onInterceptTouchEvent watches moves until startDrag decides a pull has begun. onTouchEvent then
 * shows a pull or release label and, on release beyond the threshold, calls startRefreshing, which
 * notifies the listener. Touches are ignored from then until onRefreshComplete. setRefreshing
 * starts the same path without a gesture.
 */
package com.iflytek.gansuyun.common.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.gansuyun.R;

/**
 * 下拉刷新/上拉加载的容器：包着一个可刷新的View（列表或滚动视图），在它到顶时下拉、到底时上拉并松手即刷新。
 * 刷新时显示头部（或底部）的提示，直到调用onRefreshComplete()。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * BOTH lets a pull begin from either edge. DISABLED and MANUAL_REFRESH_ONLY make both touch
	 * handlers return false at once, so only setRefreshing can start a refresh.
	 */
	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private T refreshableView;
	private TextView headerLayout;
	private TextView footerLayout;
	private Mode mode = Mode.PULL_FROM_START;
	private Mode currentMode = Mode.PULL_FROM_START;
	private boolean refreshing;
	private boolean beingDragged;
	private float initialY;
	private final int touchSlop;
	private final int pullThreshold;
	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 48 density-independent pixels, for example 96 pixels at density 2. A pull must travel
		// farther than this for a release to refresh.
		pullThreshold = (int) (48 * getResources().getDisplayMetrics().density);
		// Called from this constructor, so a subclass override runs before the subclass's own
		// fields are initialized and may use only its arguments. The header is added after the
		// view exists, so a subclass can attach the header to that view.
		refreshableView = createRefreshableView(context, attrs);
		headerLayout = createLoadingView(context);
		footerLayout = createLoadingView(context);
		addHeaderLayout(headerLayout);
		// super.addView is used because this class's addView sends children into the refreshable
		// view. A height of 0 with weight 1 lets the view fill whatever space the header and
		// footer leave.
		super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		super.addView(footerLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** 创建可刷新的View */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 可刷新的View是否已到顶部，可以下拉 */
	protected abstract boolean isReadyForPullStart();

	/** 可刷新的View是否已到底部，可以上拉 */
	protected abstract boolean isReadyForPullEnd();

	/** 放置头部提示；列表把它作为列表的头部行 */
	protected void addHeaderLayout(View header) {
		super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private TextView createLoadingView(Context context) {
		TextView view = new TextView(context);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		view.setPadding(pad, pad, pad, pad);
		view.setGravity(Gravity.CENTER);
		view.setVisibility(View.GONE);
		return view;
	}

	/** 布局中写在本容器里的子View放进可刷新的View（滚动视图） */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Layout inflation adds the container's child elements through this method, so they end up
		// inside the refreshable view. A view that cannot hold children throws instead.
		if (refreshableView instanceof ViewGroup) {
			((ViewGroup) refreshableView).addView(child, index, params);
		} else {
			throw new UnsupportedOperationException("Refreshable View is not a ViewGroup");
		}
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
		currentMode = mode != Mode.BOTH ? mode : Mode.PULL_FROM_START;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
		// Only one listener kind is kept, and setting either one clears the other.
		onRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
		onRefreshListener = null;
	}

	/** 显示头部并按下拉刷新调用监听器 */
	public final void setRefreshing() {
		if (refreshing) {
			return;
		}
		// The footer is used only when the mode allows pulling from the end but not from the
		// start. Every other mode, BOTH and DISABLED included, refreshes through the header.
		currentMode = mode.permitsPullFromEnd() && !mode.permitsPullFromStart() ? Mode.PULL_FROM_END : Mode.PULL_FROM_START;
		startRefreshing();
	}

	public final void onRefreshComplete() {
		// Must be called when the work ends. Until then touches are ignored and the label stays
		// shown.
		refreshing = false;
		headerLayout.setVisibility(View.GONE);
		footerLayout.setVisibility(View.GONE);
	}

	private void startRefreshing() {
		refreshing = true;
		TextView loading = currentMode == Mode.PULL_FROM_END ? footerLayout : headerLayout;
		loading.setText(R.string.pull_to_refresh_refreshing_label);
		loading.setVisibility(View.VISIBLE);
		// The listener is called synchronously, after the label is shown. With no listener set,
		// the view stays refreshing until onRefreshComplete.
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		} else if (onRefreshListener2 != null) {
			if (currentMode == Mode.PULL_FROM_END) {
				onRefreshListener2.onPullUpToRefresh(this);
			} else {
				onRefreshListener2.onPullDownToRefresh(this);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mode == Mode.DISABLED || mode == Mode.MANUAL_REFRESH_ONLY) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			initialY = event.getY();
			beingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// During a refresh every move is intercepted, so the wrapped view cannot scroll, and
			// onTouchEvent then declines those events.
			if (refreshing) {
				return true;
			}
			startDrag(event.getY() - initialY);
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			beingDragged = false;
			break;
		}
		return beingDragged;
	}

	/** Starts a pull when the finger has moved past the slop towards an edge the view is at. */
	private void startDrag(float dy) {
		// dy is positive when the finger moved down. With a touch slop of 8 pixels, a 10-pixel
		// downward move while the view is at its top starts a pull from the start.
		if (dy > touchSlop && mode.permitsPullFromStart() && isReadyForPullStart()) {
			currentMode = Mode.PULL_FROM_START;
			beingDragged = true;
		} else if (dy < -touchSlop && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
			currentMode = Mode.PULL_FROM_END;
			beingDragged = true;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mode == Mode.DISABLED || mode == Mode.MANUAL_REFRESH_ONLY || refreshing) {
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			initialY = event.getY();
			return true;
		}
		if (!beingDragged && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			startDrag(event.getY() - initialY);
		}
		if (!beingDragged) {
			return false;
		}
		// Measured from the down position rather than from where the drag was detected, so the
		// slop counts toward the threshold.
		float distance = Math.abs(event.getY() - initialY);
		TextView loading = currentMode == Mode.PULL_FROM_END ? footerLayout : headerLayout;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			loading.setText(distance > pullThreshold ? R.string.pull_to_refresh_release_label
					: R.string.pull_to_refresh_pull_label);
			loading.setVisibility(View.VISIBLE);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			beingDragged = false;
			// A release past the threshold starts a refresh; a shorter pull just hides the label
			// again.
			if (distance > pullThreshold && !refreshing) {
				startRefreshing();
			} else if (!refreshing) {
				loading.setVisibility(View.GONE);
			}
			return true;
		}
		return false;
	}
}
