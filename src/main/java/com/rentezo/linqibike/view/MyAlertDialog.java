/*
 * Fluent dialog built in two steps: builder() inflates the layout and creates the Dialog, then the
 * setters fill the title, content and buttons and return this for chaining. Every setter and
 * show() use the views that builder() creates, so builder() must run first. Button visibility is
 * applied only in show(), from flags that the button setters raise.
 */
package com.rentezo.linqibike.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentezo.linqibike.R;

/**
 * 自定义对话框：标题、自定义内容View、左右两个按钮。按钮先关闭对话框，再执行各自的监听。
 */
public class MyAlertDialog {
	private Context context;
	private Dialog dialog;
	private LinearLayout lLayout_bg;
	private TextView txt_title;
	private LinearLayout dialog_Group;
	private Button btn_neg;
	private Button btn_pos;
	private ImageView img_line;
	private boolean showNeg = false;
	private boolean showPos = false;

	public MyAlertDialog(Context context) {
		this.context = context;
	}

	public MyAlertDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.toast_view_alertdialog, null);
		lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		// Everything starts hidden, and each setter reveals only what it fills.
		txt_title.setVisibility(View.GONE);
		dialog_Group = (LinearLayout) view.findViewById(R.id.dialog_Group);
		dialog_Group.setVisibility(View.GONE);
		btn_neg = (Button) view.findViewById(R.id.btn_neg);
		btn_neg.setVisibility(View.GONE);
		btn_pos = (Button) view.findViewById(R.id.btn_pos);
		btn_pos.setVisibility(View.GONE);
		img_line = (ImageView) view.findViewById(R.id.img_line);
		img_line.setVisibility(View.GONE);

		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		// 宽度为屏幕宽度的85%
		int width = context.getResources().getDisplayMetrics().widthPixels;
		// Fixes the panel at 85% of the screen width, so a 1080 px screen gives 918.
		lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams((int) (width * 0.85),
				WindowManager.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public MyAlertDialog setTitle(String title) {
		txt_title.setVisibility(View.VISIBLE);
		txt_title.setText(title);
		return this;
	}

	public MyAlertDialog setView(View view) {
		dialog_Group.setVisibility(View.VISIBLE);
		// Replaces any earlier content instead of stacking views.
		dialog_Group.removeAllViews();
		dialog_Group.addView(view);
		return this;
	}

	public MyAlertDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public MyAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
		showPos = true;
		setButton(btn_pos, text, listener);
		return this;
	}

	public MyAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
		showNeg = true;
		setButton(btn_neg, text, listener);
		return this;
	}

	/** 按钮先关闭对话框，再执行它的监听 */
	private void setButton(Button button, String text, final View.OnClickListener listener) {
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first means the listener always runs with the dialog already gone,
				// and the dialog still closes when the listener is null.
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
	}

	public void show() {
		btn_pos.setVisibility(showPos ? View.VISIBLE : View.GONE);
		btn_neg.setVisibility(showNeg ? View.VISIBLE : View.GONE);
		// The divider between the buttons shows only when both buttons are set.
		img_line.setVisibility(showPos && showNeg ? View.VISIBLE : View.GONE);
		dialog.show();
	}
}
