/*
 * Keeps the parent wheel's scrolling, positioning and drawing, but takes the item count from an
 * AddWheelViewAdapter and draws each row by laying out and painting the adapter's view for that
 * index. Every change, scroll start and scroll end is sent to this class's own listener lists
 * after the parent's listeners. Taps are reported through onItemClicked. Adapter data changes
 * reach dataChanged through the registered observer, which keeps the current item in range and
 * redraws.
 */
package com.rentezo.linqibike.view.address;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.rentezo.linqibike.view.adapter.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址滚轮：滚动、定位、绘制都用view.adapter.WheelView的，
 * 项由AddWheelViewAdapter给出的View画出，并通知AddOnWheel*监听。
 */
public class AddWheelView extends WheelView {

	private AddWheelViewAdapter viewAdapter;
	/**
	 * One view reused for every row: each drawItem passes it back to the adapter as convertView.
	 */
	private View itemView;
	private List<AddOnWheelChangedListener> changingListeners = new ArrayList<AddOnWheelChangedListener>();
	private List<AddOnWheelScrollListener> scrollingListeners = new ArrayList<AddOnWheelScrollListener>();
	private List<AddOnWheelClickedListener> clickingListeners = new ArrayList<AddOnWheelClickedListener>();

	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged();
		}
	};

	public AddWheelView(Context context) {
		super(context);
	}

	public AddWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AddWheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setViewAdapter(AddWheelViewAdapter viewAdapter) {
		if (this.viewAdapter != null) {
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = viewAdapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		// Drops the view built by the old adapter so the new adapter builds its own.
		itemView = null;
		dataChanged();
	}

	public void addChangingListener(AddOnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(AddOnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addClickingListener(AddOnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	@Override
	protected int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	@Override
	protected void drawItem(Canvas canvas, int index, int centerX, int centerY, boolean isCurrent) {
		// A null view from the adapter means nothing is drawn for that row.
		View view = viewAdapter.getItem(index, itemView, null);
		if (view == null) {
			return;
		}
		itemView = view;
		int height = getItemHeight();
		// The view is never attached to a parent, so each row is measured and laid out at the
		// wheel's full width and one row height before it is drawn.
		view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		view.layout(0, 0, getWidth(), height);
		canvas.save();
		// Moves the origin to the row's top-left so the view draws at 0,0; restore undoes the move
		// for the next row.
		canvas.translate(centerX - getWidth() / 2, centerY - height / 2);
		view.draw(canvas);
		canvas.restore();
	}

	@Override
	protected void notifyChangingListeners(int oldValue, int newValue) {
		// Calling super first keeps the parent's listeners ahead of these.
		super.notifyChangingListeners(oldValue, newValue);
		for (AddOnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	@Override
	protected void notifyScrollingListenersAboutStart() {
		super.notifyScrollingListenersAboutStart();
		for (AddOnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingStarted(this);
		}
	}

	@Override
	protected void notifyScrollingListenersAboutEnd() {
		super.notifyScrollingListenersAboutEnd();
		for (AddOnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingFinished(this);
		}
	}

	@Override
	protected void onItemClicked(int index) {
		for (AddOnWheelClickedListener listener : clickingListeners) {
			listener.onItemClicked(this, index);
		}
	}
}
