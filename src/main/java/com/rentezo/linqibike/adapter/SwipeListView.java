/*
 * Turns horizontal drags into scrolling of the touched row's content, working in
 * dispatchTouchEvent before ListView sees the events. ACTION_DOWN records the start point and the
 * row under it. Once a MOVE passes the touch slop and is more horizontal than vertical, the list
 * gets a CANCEL so its own press and scroll handling stop, and later events move the row instead.
 * openView remembers the open row, and a DOWN on any other row only closes it.
 */
package com.rentezo.linqibike.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * 可左滑的列表：向左滑动一行，露出该行最右边的子View（删除按钮），松手后停在打开或关闭的位置。
 * 行布局的根是横向排列的ViewGroup，内容占满宽度，删除按钮在最后、位于屏幕右侧之外。
 * 同一时刻只有一行打开；turnToNormal()关闭它。
 */
public class SwipeListView extends ListView {

	/**
	 * The device's minimum movement in pixels before a drag counts as a swipe.
	 */
	private int touchSlop;
	private float downX;
	private float downY;
	/**
	 * The row's scrollX at DOWN, so a drag that starts on a row already open continues from the
	 * menu width instead of jumping back to 0.
	 */
	private int startScrollX;
	private boolean isSwiping = false;
	/**
	 * Set when a DOWN only closed another row; every later event of that gesture is then consumed.
	 */
	private boolean isClosing = false;
	private View touchView;
	private View openView;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * 关闭已打开的行
	 */
	public void turnToNormal() {
		if (openView != null) {
			// Closes at once, without animation.
			openView.scrollTo(0, 0);
			openView = null;
		}
	}

	/** 行最右边那个子View的宽度，即可滑开的距离 */
	private int getMenuWidth(View row) {
		// Rows with fewer than two children report width 0, and the MOVE check below then never
		// starts a swipe on them.
		if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1) {
			ViewGroup group = (ViewGroup) row;
			return group.getChildAt(group.getChildCount() - 1).getWidth();
		}
		return 0;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			isSwiping = false;
			// pointToPosition gives an adapter position, and subtracting the first visible
			// position turns it into a child index.
			int position = pointToPosition((int) downX, (int) downY);
			touchView = position == INVALID_POSITION ? null
					: getChildAt(position - getFirstVisiblePosition());
			if (openView != null && openView != touchView) {
				// 点在别的行上：只关闭打开的行，这次触摸不再往下传
				turnToNormal();
				isClosing = true;
				return true;
			}
			isClosing = false;
			// A DOWN outside every row starts from 0.
			startScrollX = touchView == null ? 0 : touchView.getScrollX();
			break;
		case MotionEvent.ACTION_MOVE:
			// Example with a slop of 8 px: a move 10 px sideways and 3 px down starts a swipe,
			// while 10 px sideways and 12 px down does not, which leaves the list free to scroll
			// vertically.
			if (!isSwiping && !isClosing && touchView != null && getMenuWidth(touchView) > 0
					&& Math.abs(ev.getX() - downX) > touchSlop
					&& Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
				isSwiping = true;
				// A copy of the event turned into CANCEL makes ListView drop the pressed state and
				// the pending click. It is recycled right away because it was obtained.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			break;
		}
		if (isClosing) {
			return true;
		}
		if (isSwiping) {
			int menuWidth = getMenuWidth(touchView);
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// Example: startScrollX 0, downX 300, finger at 240 gives x = 60. Dragging right
				// gives a negative x, which is clamped to 0; x is also clamped to at most
				// menuWidth.
				int x = startScrollX + (int) (downX - ev.getX());
				touchView.scrollTo(Math.max(0, Math.min(menuWidth, x)), 0);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isSwiping = false;
				// Example: with menuWidth 160 the threshold is 80, so scrollX 90 snaps open and 80
				// snaps closed. The division is an int division, so 161 also gives 80.
				if (touchView.getScrollX() > menuWidth / 2) {
					touchView.scrollTo(menuWidth, 0);
					openView = touchView;
				} else {
					touchView.scrollTo(0, 0);
					if (openView == touchView) {
						openView = null;
					}
				}
				break;
			}
			// Returning true without calling super keeps the swipe's moves and release away from
			// ListView.
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
