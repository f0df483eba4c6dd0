/*
 * Shows one web page named by the caller's intent extras inside this screen. A null title shows
 * empty text, and a null or empty url leaves the view blank.
 */
package com.rentezo.linqibike.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentezo.linqibike.BaseActivity;
import com.rentezo.linqibike.R;

/**
 * 网页页面：标题为extra "name"，显示extra "url"的网页，链接在本页内打开。
 */
public class WebViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitivity_webview_main);
		ImageView back = (ImageView) findViewById(R.id.webview_back);
		TextView name = (TextView) findViewById(R.id.web_view_name);
		WebView webView = (WebView) findViewById(R.id.web_view);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String title = getIntent().getStringExtra("name");
		name.setText(title == null ? "" : title);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		String url = getIntent().getStringExtra("url");
		if (url != null && !"".equals(url)) {
			webView.loadUrl(url);
		}
	}
}
