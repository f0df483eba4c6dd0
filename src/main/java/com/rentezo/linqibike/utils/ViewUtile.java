/*
 * Sets a view's height from the screen width and a width-to-height ratio.
 */
package com.rentezo.linqibike.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 按屏幕宽度设置控件高度
 */
public class ViewUtile {

	/**
	 * @param ratio 宽高比：高度 = 屏幕宽度 / ratio；为 0 时高度等于屏幕宽度（正方形）
	 */
	public static void setViewHeightAboutWindow(Context context, View view, double ratio) {
		int width = SystemUtils.getScreenWidth(context);
		// A ratio of 16/9 on a 1080-wide screen gives 607; a zero or negative ratio gives a
		// square.
		int height = ratio > 0 ? (int) (width / ratio) : width;
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			// A view that is not yet in a layout has no params, so new ones span the parent's
			// width.
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		}
		params.height = height;
		view.setLayoutParams(params);
	}
}
