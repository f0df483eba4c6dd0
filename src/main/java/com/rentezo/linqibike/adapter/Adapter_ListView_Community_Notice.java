/*
 * Adds no behaviour of its own; the inherited adapter builds every row from the given list.
 */
package com.rentezo.linqibike.adapter;

import android.content.Context;

import com.rentezo.linqibike.bean.Information;

import java.util.List;

/**
 * 关注的帖子列表：行与“最新”列表相同（头像、标题、回复数）。
 */
public class Adapter_ListView_Community_Notice extends Adapter_ListView_Community_New {

	public Adapter_ListView_Community_Notice(Context context, List<Information> data) {
		super(context, data);
	}
}
