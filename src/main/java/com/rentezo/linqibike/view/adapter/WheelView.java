/*
 * A custom View that draws the adapter's items in rows of itemHeight around the centre row, which
 * holds currentItem, shifted down by scrollOffset pixels. Drags feed pixel deltas straight into
 * doScroll, while flings and tap animations run a Scroller that computeScroll reads each frame as
 * deltas from lastScrollY into the same doScroll. doScroll keeps scrollOffset within half a row by
 * moving currentItem, which fires the change listeners through setCurrentItem. When motion stops,
 * justify animates the remaining offset to zero and only then ends the session that startScrolling
 * began. Subclasses may replace the item count, the drawing of an item and the click handling.
 */
package com.rentezo.linqibike.view.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.rentezo.linqibike.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：竖直排列适配器的项，中间一行为当前项；手指拖动、快速滑动后停在最近的一项。
 * 绘制单项和项数由子类可改（view.address.AddWheelView 用View作项）。
 */
public class WheelView extends View {

	/** 可见的行数 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private boolean isCyclic = false;
	/** 各项相对原位置向下移动的像素 */
	private int scrollOffset = 0;
	/**
	 * Row height is 2.2 times the 18sp text size: with scaledDensity 2 it is (int)(18*2*2.2) = 79
	 * px.
	 */
	private int itemHeight;
	/**
	 * Set by startScrolling and cleared by justify once the offset is zero, so start and end
	 * notices are each sent once per session.
	 */
	private boolean isScrolling = false;
	/**
	 * Scroller position already applied; both animation starts reset it to 0 because they begin at
	 * y 0.
	 */
	private int lastScrollY;

	private Paint itemPaint;
	private Paint valuePaint;
	private Drawable centerDrawable;
	private Scroller scroller;
	private GestureDetector gestureDetector;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().scaledDensity;
		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextSize(18 * density);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		itemPaint.setColor(Color.GRAY);
		valuePaint = new Paint(itemPaint);
		valuePaint.setColor(Color.BLACK);
		itemHeight = (int) (18 * density * 2.2f);
		setBackgroundResource(R.drawable.wheel_bg);
		centerDrawable = context.getResources().getDrawable(R.drawable.wheel_val);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				if (isScrolling) {
					// A finger on a moving wheel stops the animation at once; the offset left over
					// is settled on release.
					scroller.forceFinished(true);
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				// distanceY is positive when the finger moves up, so negating it makes the items
				// follow the finger, and a positive delta moves them down.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				// The fling starts at y 0 with bounds wide enough not to stop it; on a non-cyclic
				// wheel, doScroll stops the Scroller itself at either end.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFF, 0x7FFFFFF);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// 点击中间行上下的项：滚到该项
				int rows = (int) Math.floor((e.getY() - getHeight() / 2f + itemHeight / 2f) / itemHeight);
				if (rows != 0) {
					int index = currentItem + rows;
					if (isCyclic || (index >= 0 && index < getItemsCount())) {
						// The listener learns the target index before the animation moves the
						// wheel there.
						onItemClicked(normalize(index));
						startScrolling();
						lastScrollY = 0;
						// Scrolling by -rows*itemHeight moves the content up for rows below the
						// centre, and doScroll advances currentItem by one as the offset passes
						// each half row.
						scroller.startScroll(0, 0, 0, -rows * itemHeight, 300);
						invalidate();
					}
				} else {
					onItemClicked(currentItem);
				}
				return true;
			}
		});
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		dataChanged();
	}

	/** 项数改变后把当前项限制在范围内并重绘 */
	protected void dataChanged() {
		int count = getItemsCount();
		// Only the upper end is checked, since currentItem is never set below 0; with no items the
		// index is left as it is.
		if (count > 0 && currentItem >= count) {
			setCurrentItem(count - 1);
		}
		scrollOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// A cyclic wheel wraps an out-of-range index: -1 with 12 items becomes 11.
			index = normalize(index);
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			// A direct jump drops any part-row offset; doScroll saves its own offset and puts it
			// back after calling this.
			scrollOffset = 0;
			notifyChangingListeners(old, currentItem);
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	protected void notifyScrollingListenersAboutStart() {
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingStarted(this);
		}
	}

	protected void notifyScrollingListenersAboutEnd() {
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingFinished(this);
		}
	}

	/** 点击某项时调用，子类通知自己的监听 */
	protected void onItemClicked(int index) {
	}

	protected int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	/** 绘制第index项，文字中心在(centerX, centerY) */
	protected void drawItem(Canvas canvas, int index, int centerX, int centerY, boolean isCurrent) {
		String text = adapter.getItem(index);
		if (text == null) {
			return;
		}
		Paint paint = isCurrent ? valuePaint : itemPaint;
		Paint.FontMetrics fm = paint.getFontMetrics();
		// drawText takes a baseline, so moving it by half of ascent plus descent centres the
		// glyphs vertically on centerY.
		canvas.drawText(text, centerX, centerY - (fm.ascent + fm.descent) / 2, paint);
	}

	protected int getItemHeight() {
		return itemHeight;
	}

	private int normalize(int index) {
		int count = getItemsCount();
		// Java's % keeps the sign of the dividend, so -13 % 12 is -1, and adding count gives 11.
		index %= count;
		return index < 0 ? index + count : index;
	}

	private void startScrolling() {
		if (!isScrolling) {
			isScrolling = true;
			notifyScrollingListenersAboutStart();
		}
	}

	private void doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		scrollOffset += delta;
		int steps = 0;
		// Turns whole rows of offset into index steps and leaves the offset within half a row:
		// with 79-px rows, offset 30 plus delta 60 is 90, which becomes 11 with steps -1, the
		// previous item.
		while (scrollOffset > itemHeight / 2) {
			scrollOffset -= itemHeight;
			steps--;
		}
		while (scrollOffset < -itemHeight / 2) {
			scrollOffset += itemHeight;
			steps++;
		}
		int index = currentItem + steps;
		if (isCyclic) {
			index = normalize(index);
		} else {
			// At the first item the wheel may still be pulled toward the next item, but going past
			// the start or having a positive offset pins the offset to 0 and stops any fling.
			if (index <= 0) {
				if (index < 0 || scrollOffset > 0) {
					scrollOffset = 0;
					scroller.forceFinished(true);
				}
				index = 0;
			}
			// The same rule applies at the last item: only a positive offset, toward the previous
			// item, is kept.
			if (index >= count - 1) {
				if (index > count - 1 || scrollOffset < 0) {
					scrollOffset = 0;
					scroller.forceFinished(true);
				}
				index = count - 1;
			}
		}
		// setCurrentItem zeroes scrollOffset, so the offset computed here is saved and restored
		// around the call.
		int offset = scrollOffset;
		if (index != currentItem) {
			setCurrentItem(index);
		}
		scrollOffset = offset;
		invalidate();
	}

	/** 停下后把偏移归零，让当前项居中 */
	private void justify() {
		if (scrollOffset != 0) {
			lastScrollY = 0;
			// Animates the rest of the way: an offset of 25 scrolls by -25 over 200 ms so the row
			// lands centred, and the end notice comes from a later call that finds the offset
			// zero.
			scroller.startScroll(0, 0, 0, -scrollOffset, 200);
			invalidate();
		} else if (isScrolling) {
			isScrolling = false;
			notifyScrollingListenersAboutEnd();
		}
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset returns false once a finished animation has been read, so nothing
		// happens between animations.
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			if (scroller.isFinished()) {
				// When a fling or tap animation ends, justify either starts the settling scroll
				// or, if the row is already centred, ends the session.
				justify();
			} else {
				invalidate();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// An empty wheel takes touches without reacting.
		if (getItemsCount() == 0) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			// Keeps a scrolling parent from taking the vertical drag away from the wheel.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		boolean handled = gestureDetector.onTouchEvent(event);
		// The drag is settled here only when no fling was started by this release; a fling settles
		// when its animation ends in computeScroll.
		if (event.getAction() == MotionEvent.ACTION_UP && scroller.isFinished()) {
			justify();
		}
		return handled;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
			int max = adapter == null ? -1 : adapter.getMaximumLength();
			// Room for the widest value at the width of a "0", counting at least four characters
			// (also when there is no adapter, since max is then -1), plus one itemHeight.
			int wanted = (int) (itemPaint.measureText("0") * Math.max(max, 4)) + itemHeight;
			width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(width, wanted) : wanted;
		}
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			// By default the view is tall enough for exactly five rows.
			int wanted = itemHeight * VISIBLE_ITEMS;
			height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(height, wanted) : wanted;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int centerX = getWidth() / 2;
		int centerY = getHeight() / 2;
		centerDrawable.setBounds(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2);
		centerDrawable.draw(canvas);
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// Rows drawn on each side of the centre: 395 / 79 / 2 + 1 = 3, one more than fit, so rows
		// sliding in from an edge are drawn too.
		int half = getHeight() / itemHeight / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = normalize(index);
			} else if (index < 0 || index >= count) {
				continue;
			}
			// Row i sits i rows from the centre, moved by scrollOffset, and only row 0 is drawn
			// with the black current-item paint.
			drawItem(canvas, index, centerX, centerY + i * itemHeight + scrollOffset, i == 0);
		}
	}
}
