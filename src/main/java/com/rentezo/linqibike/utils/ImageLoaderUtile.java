/*
 * Loads remote images into views through Picasso.
 */
package com.rentezo.linqibike.utils;

import android.widget.ImageView;

import com.rentezo.linqibike.R;
import com.squareup.picasso.Picasso;

/**
 * 图片加载（Picasso）
 */
public class ImageLoaderUtile {

	/**
	 * 加载用户头像
	 */
	public static void loaderPeopleImage(String url, ImageView imageView) {
		// fit() waits until the ImageView is measured and scales to its size; if the load fails,
		// the launcher icon is shown.
		Picasso.with(imageView.getContext()).load(url).fit().centerCrop().error(R.drawable.ic_launcher).into(imageView);
	}
}
