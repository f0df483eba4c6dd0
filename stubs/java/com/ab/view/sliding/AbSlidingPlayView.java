/* Stand-in for AndBase's AbSlidingPlayView: only its click interface is used (the banner view is the app's own view.AbSlidingPlayView). */
package com.ab.view.sliding;

public final class AbSlidingPlayView {

	public interface AbOnItemClickListener {
		void onClick(int position);
	}

	private AbSlidingPlayView() {
	}
}
