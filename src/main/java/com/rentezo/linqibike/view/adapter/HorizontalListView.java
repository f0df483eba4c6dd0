/*
 * Lays out every adapter item side by side from x 0 as child views and scrolls them horizontally
 * with scrollTo. A GestureDetector drives the scrolling and gets every touch, because
 * onInterceptTouchEvent always returns true. fillViews rebuilds all children whenever the adapter
 * is set or reports a change. onMeasure then sizes the children and onLayout places them left to
 * right and records contentWidth. The scroll, tap and setSelection code all use contentWidth to
 * keep scrollX within [0, contentWidth - width], and taps are hit-tested in content coordinates
 * and reported through performItemClick.
 */
package com.rentezo.linqibike.view.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向列表：适配器的项从左到右排开，手指左右拖动滚动，点击某项回调OnItemClickListener。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	/**
	 * Sum of the children's measured widths, set only in onLayout; it is zero before the first
	 * layout, so any scroll before then is held at 0.
	 */
	private int contentWidth = 0;
	private GestureDetector gestureDetector;

	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillViews();
		}

		@Override
		public void onInvalidated() {
			fillViews();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Consuming the down event makes this view receive the rest of the gesture, so
				// scroll and tap callbacks follow.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (getParent() != null) {
					// Once a horizontal drag starts, a vertically scrolling parent can no longer
					// take the gesture.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// Example: contentWidth 900 and width 400 give max 500; at scrollX 480 a drag with
				// distanceX 50 would reach 530 and is held at 500. distanceX is positive when the
				// finger moves left.
				int max = Math.max(0, contentWidth - getWidth());
				scrollTo(Math.max(0, Math.min(max, getScrollX() + (int) distanceX)), 0);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Children keep their unscrolled positions, so the tap is moved into content
				// coordinates before the hit test.
				int x = (int) e.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight()) {
						// The child index is the adapter position because fillViews adds exactly
						// one child per position, in order.
						performItemClick(child, i, adapter.getItemId(i));
						break;
					}
				}
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			// Detaches from the old adapter so its later changes no longer rebuild this view.
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		// New data always starts at the left edge.
		scrollTo(0, 0);
		fillViews();
	}

	/** 按适配器重新生成全部项 */
	private void fillViews() {
		// Every change discards and re-creates all item views: getView always receives a null
		// convertView, so nothing is recycled.
		removeAllViewsInLayout();
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				View child = adapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					// Items without their own params take their natural width and the full height
					// of the list.
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				// Passing true for preventRequestLayout avoids one layout request per child; the
				// single requestLayout below covers all of them.
				addViewInLayout(child, -1, params, true);
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int maxChildHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int heightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
					? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			// Each child is measured at unbounded width so it takes its own width, and it is
			// forced to the view's height only when that height is exact.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightSpec);
			maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
		}
		// When the height is not exact, the view wraps to its tallest child: items 40, 56 and 48
		// px high give 56.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			setMeasuredDimension(getMeasuredWidth(), maxChildHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		contentWidth = x;
		int max = Math.max(0, contentWidth - getWidth());
		// Brings scrollX back into range after the content shrinks, for example when the data set
		// becomes smaller.
		if (getScrollX() > max) {
			scrollTo(max, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Because every event is intercepted, touches on children also reach onTouchEvent, so item
		// clicks come only from the tap handler.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public View getSelectedView() {
		// No selected item is tracked.
		return null;
	}

	@Override
	public void setSelection(int position) {
		if (position >= 0 && position < getChildCount()) {
			int max = Math.max(0, contentWidth - getWidth());
			// Puts the item's left edge at the view's left edge, or scrolls as far as the limit
			// allows for items near the end.
			scrollTo(Math.min(max, getChildAt(position).getLeft()), 0);
		}
	}
}
