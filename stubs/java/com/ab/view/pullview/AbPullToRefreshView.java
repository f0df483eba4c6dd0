/* Stand-in for AndBase's AbPullToRefreshView: a vertical LinearLayout around one list child; pull down at the top refreshes, pull up at the end loads more. */
package com.ab.view.pullview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class AbPullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(AbPullToRefreshView view);
	}

	public interface OnFooterLoadListener {
		void onFooterLoad(AbPullToRefreshView view);
	}

	private final HeaderView header;
	private final FooterView footer;
	private View content;
	private OnHeaderRefreshListener headerListener;
	private OnFooterLoadListener footerListener;
	private boolean loadMoreEnable = true;
	private boolean busy;
	private float downY;
	private final int touchSlop;
	private final int trigger;

	public AbPullToRefreshView(Context context) {
		this(context, null);
	}

	public AbPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		trigger = (int) (60 * getResources().getDisplayMetrics().density);
		header = new HeaderView(context);
		footer = new FooterView(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		content = getChildAt(0);
		content.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterLoadListener(OnFooterLoadListener listener) {
		footerListener = listener;
	}

	public void setLoadMoreEnable(boolean enable) {
		loadMoreEnable = enable;
	}

	public HeaderView getHeaderView() {
		return header;
	}

	public FooterView getFooterView() {
		return footer;
	}

	public void onHeaderRefreshFinish() {
		busy = false;
		header.show(0, "", false);
	}

	public void onFooterLoadFinish() {
		busy = false;
		footer.show(0, "", false);
	}

	private boolean canRefresh() {
		return headerListener != null && !content.canScrollVertically(-1);
	}

	private boolean canLoad() {
		return loadMoreEnable && footerListener != null && !content.canScrollVertically(1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			downY = ev.getRawY();
		else if (ev.getAction() == MotionEvent.ACTION_MOVE && !busy) {
			float dy = ev.getRawY() - downY;
			return (dy > touchSlop && canRefresh()) || (dy < -touchSlop && canLoad());
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int pull = (int) (ev.getRawY() - downY) / 2;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (busy)
				break;
			if (pull > 0 && canRefresh())
				header.show(pull, pull >= trigger ? "松开刷新" : "下拉刷新", false);
			else if (pull < 0 && canLoad())
				footer.show(-pull, -pull >= trigger ? "松开加载" : "上拉加载更多", false);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (busy)
				break;
			if (pull >= trigger && canRefresh()) {
				busy = true;
				header.show(trigger, "正在刷新...", true);
				headerListener.onHeaderRefresh(this);
			} else if (-pull >= trigger && canLoad()) {
				busy = true;
				footer.show(trigger, "正在加载...", true);
				footerListener.onFooterLoad(this);
			} else {
				header.show(0, "", false);
				footer.show(0, "", false);
			}
			break;
		}
		return true;
	}

	/** A row with a progress wheel and a state text; its height follows the pull. */
	static class StateBar extends LinearLayout {
		final ProgressBar progress;
		final TextView text;

		StateBar(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
			progress = new ProgressBar(context);
			text = new TextView(context);
			addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}

		void show(int height, String state, boolean working) {
			progress.setVisibility(working ? VISIBLE : GONE);
			text.setText(state);
			getLayoutParams().height = height;
			requestLayout();
		}
	}

	public static class HeaderView extends StateBar {
		HeaderView(Context context) {
			super(context);
		}

		public void setHeaderProgressBarDrawable(Drawable drawable) {
			progress.setIndeterminateDrawable(drawable);
		}
	}

	public static class FooterView extends StateBar {
		FooterView(Context context) {
			super(context);
		}

		public void setFooterProgressBarDrawable(Drawable drawable) {
			progress.setIndeterminateDrawable(drawable);
		}
	}
}
