package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Small replacement for the PullToRefresh library (the served release never calls the listener from
 * setRefreshing()). A vertical layout: a label above and below the refreshable view, which receives
 * the children declared in XML. Pulling down at the top past a threshold calls the pull-down
 * listener; pulling up at the end does the same for an OnRefreshListener2. setRefreshing() calls the
 * pull-down listener; onRefreshComplete() ends the refresh.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * These labels are fixed Chinese strings in this stub, whereas the library reads its labels
	 * from string resources.
	 */
	private static final String PULL_LABEL = "下拉刷新";
	private static final String PULL_UP_LABEL = "上拉加载更多";
	private static final String RELEASE_LABEL = "松开刷新";
	private static final String REFRESHING_LABEL = "正在加载...";

	private final T refreshableView;
	private final TextView headerLabel;
	private final TextView footerLabel;
	private final int touchSlop;
	private final int pullThreshold;
	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;
	private boolean refreshing;
	private boolean pulling;
	private float startY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// A fixed 60dp pull starts a refresh here; the library compares the pull with its header's
		// size.
		pullThreshold = (int) (60 * getResources().getDisplayMetrics().density);
		headerLabel = createLabel(context);
		refreshableView = createRefreshableView(context, attrs);
		footerLabel = createLabel(context);
		super.addView(headerLabel, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		super.addView(footerLabel, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private static TextView createLabel(Context context) {
		TextView label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		label.setPadding(0, 20, 0, 20);
		label.setVisibility(GONE);
		return label;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	/** Children declared in XML belong to the refreshable view. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		((ViewGroup) refreshableView).addView(child, index, params);
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
	}

	public final boolean isRefreshing() {
		return refreshing;
	}

	public final void setRefreshing() {
		startRefresh(true);
	}

	/**
	 * Here the labels are hidden at once; the library scrolls its header back out of sight.
	 */
	public final void onRefreshComplete() {
		refreshing = false;
		headerLabel.setVisibility(GONE);
		footerLabel.setVisibility(GONE);
	}

	private void startRefresh(boolean pullDown) {
		refreshing = true;
		TextView label = pullDown ? headerLabel : footerLabel;
		label.setText(REFRESHING_LABEL);
		label.setVisibility(VISIBLE);
		if (onRefreshListener2 != null) {
			if (pullDown) {
				onRefreshListener2.onPullDownToRefresh(this);
			} else {
				onRefreshListener2.onPullUpToRefresh(this);
			}
		} else if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		}
	}

	private boolean canPull(float distance) {
		if (refreshing) {
			return false;
		}
		if (distance > touchSlop) {
			return isReadyForPullStart();
		}
		return distance < -touchSlop && onRefreshListener2 != null && isReadyForPullEnd();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			startY = event.getY();
			pulling = false;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && canPull(event.getY() - startY)) {
			pulling = true;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float distance = event.getY() - startY;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = event.getY();
			pulling = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!pulling && canPull(distance)) {
				pulling = true;
			}
			if (pulling) {
				TextView label = distance > 0 ? headerLabel : footerLabel;
				label.setText(Math.abs(distance) > pullThreshold ? RELEASE_LABEL
						: distance > 0 ? PULL_LABEL : PULL_UP_LABEL);
				label.setVisibility(VISIBLE);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pulling) {
				pulling = false;
				if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(distance) > pullThreshold) {
					startRefresh(distance > 0);
				} else {
					onRefreshComplete();
				}
			}
			return true;
		default:
			return pulling;
		}
	}
}
