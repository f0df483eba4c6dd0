/*
 * Shows a bundled text document chosen by the intent extra type. "about" and "register" each
 * select their own assets file and title, and the file is read line by line into the content view;
 * the back image closes the screen.
 */
package com.rentezo.linqibike.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentezo.linqibike.BaseActivity;
import com.rentezo.linqibike.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/*
 * 注册协议详细信息
 */
public class RegisterProDetailInfoActivity extends BaseActivity {
	private String type;
	
	private ImageView iv_back;
	private TextView tv_information_content;
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_pro_detail_info);
		type = getIntent().getStringExtra("type");
		initView();
		initListens();
	}

	private void initListens() {
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.register_pro_detail_info_back);
		tv_information_content = (TextView) findViewById(R.id.register_pro_detail_info_content);
		tv_title = (TextView) findViewById(R.id.textView1);
		InputStream is;
		// Any failure opening or reading the asset is printed and leaves the content view as laid
		// out.
		try {
			String fileName = "";
			// Only the two known types set a file name and title; for any other or missing type
			// the title keeps its layout value.
			if(type != null){
				if(type.equals("about")){
					fileName = "about_app.txt";
					tv_title.setText(getResources().getString(R.string.about_app));
				}else if(type.equals("register")){
					fileName = "register_pro.txt";
					tv_title.setText(getResources().getString(R.string.register_pro_detail_info));
				}
			}
			is = getAssets().open(fileName);
			String text = readTextFromAssets(is);
			tv_information_content.setText(text);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * 读取assets文件夹下面的txt文件
	 */
	private String readTextFromAssets(InputStream is) throws Exception {
		InputStreamReader reader = new InputStreamReader(is);
		BufferedReader bufferedReader = new BufferedReader(reader);
		StringBuffer buffer = new StringBuffer("");
		String str;
		// Every line, the last included, gets a trailing newline, because readLine strips the line
		// terminators.
		while ((str = bufferedReader.readLine()) != null) {
			buffer.append(str);
			buffer.append("\n");
		}
		return buffer.toString();
	}
}
