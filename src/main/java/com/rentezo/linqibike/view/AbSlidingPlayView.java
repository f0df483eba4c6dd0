/*
 * Keeps pages, indicator dots and click indices in step: addViews appends to all three together,
 * removeAllViews empties the pages and dots, and the pager listener repaints the dots on every
 * page change. Auto-play is one self-rescheduling Runnable on the view's Handler, switched on and
 * off by the playing flag.
 */
package com.rentezo.linqibike.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ab.view.sliding.AbSlidingPlayView.AbOnItemClickListener;
import com.rentezo.linqibike.R;
import com.rentezo.linqibike.adapter.AdInfoPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：ViewPager显示addViews加入的页面，底部圆点指示当前页，startPlay后每隔PLAY_DELAY自动翻页，
 * 点击页面回调AbOnItemClickListener。removeAllViews只清空页面。
 */
public class AbSlidingPlayView extends FrameLayout {

	private static final int PLAY_DELAY = 4000;

	private ViewPager viewPager;
	private LinearLayout indicator;
	private List<View> pages = new ArrayList<View>();
	private AdInfoPagerAdapter pagerAdapter;
	private AbOnItemClickListener onItemClickListener;
	private boolean playing = false;
	private Handler handler = new Handler();

	/**
	 * Advances one page and posts itself again while playing; with 3 pages, page 2 wraps to
	 * (2+1)%3 = 0. With a single page it only keeps re-posting.
	 */
	private Runnable playRunnable = new Runnable() {
		@Override
		public void run() {
			if (playing && pages.size() > 1) {
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % pages.size(), true);
			}
			if (playing) {
				handler.postDelayed(playRunnable, PLAY_DELAY);
			}
		}
	};

	public AbSlidingPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_banner, this, true);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		indicator = (LinearLayout) findViewById(R.id.layout_viewpager_indicator);
		pagerAdapter = new AdInfoPagerAdapter(pages);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
	}

	/**
	 * 加入页面（追加在已有页面之后）
	 */
	public void addViews(List<View> views) {
		for (int i = 0; i < views.size(); i++) {
			// Captured before the add, so it equals the page's index across calls: after three
			// pages, the next call starts at 3.
			final int position = pages.size();
			View view = views.get(i);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onClick(position);
					}
				}
			});
			pages.add(view);
			ImageView dot = new ImageView(getContext());
			// Dots are 8dp square with 4dp on each side, so at density 2 that is 16 px with 8 px
			// margins.
			int size = (int) (8 * getResources().getDisplayMetrics().density);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(size / 2, 0, size / 2, 0);
			indicator.addView(dot, lp);
		}
		pagerAdapter.notifyDataSetChanged();
		// Repaints the dots so the newly added ones match the current page.
		showIndicator(viewPager.getCurrentItem());
	}

	/**
	 * 只删除页面，不删除轮播图本身的控件
	 */
	@Override
	public void removeAllViews() {
		// Does not call super, so the inflated pager and indicator stay in place.
		pages.clear();
		indicator.removeAllViews();
		pagerAdapter.notifyDataSetChanged();
	}

	public void startPlay() {
		// Removing first keeps repeated startPlay calls from stacking several runnables.
		handler.removeCallbacks(playRunnable);
		playing = true;
		handler.postDelayed(playRunnable, PLAY_DELAY);
	}

	public void stopPlay() {
		playing = false;
		handler.removeCallbacks(playRunnable);
	}

	public void setOnItemClickListener(AbOnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	private void showIndicator(int position) {
		for (int i = 0; i < indicator.getChildCount(); i++) {
			((ImageView) indicator.getChildAt(i)).setImageResource(i == position
					? R.drawable.banner_circles_on : R.drawable.banner_circles_off);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Drops pending flips once the view leaves the window; the playing flag is left as it was.
		handler.removeCallbacks(playRunnable);
		super.onDetachedFromWindow();
	}
}
