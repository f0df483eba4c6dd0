/*
 * Shows one news item passed in through the intent extra information. The title, publish time and
 * read count go into text views, and the HTML body from getExtend1 is wrapped in a fixed-width
 * page and rendered in a WebView. On create it also posts the item's id to the server to raise the
 * read count; the reply is only checked for failure. A field holds an image getter that downloads
 * pictures from their URLs.
 */
package com.rentezo.linqibike.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.rentezo.linqibike.R;
import com.rentezo.linqibike.bean.Information;
import com.rentezo.linqibike.listener.HttpResultListener;
import com.rentezo.linqibike.utils.HttpUtil;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 类名：资讯详情界面
 */
public class InformationDetail_Activity extends AbActivity {

    private ImageView iv_back; // 返回

    private TextView tv_information_postTitle; // 资讯标题
    private TextView tv_information_createDate; // 时间
    private TextView tv_information_readingNum; // 阅读次数
    private TextView textView;
    private WebView tv_information_content; // 资讯内容

    /**
     * Set from the intent before initView runs; initView and addReadingNum both dereference it, so
     * the extra must be present.
     */
    private Information informationDetail; // 资讯详情


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_detail);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        informationDetail = (Information) getIntent().getSerializableExtra("information");
        initView(); // 初始化控件
        initListens(); // 初始化监听
        addReadingNum(); // 添加阅读次数
    }

    private void initListens() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.ig_inf_detail_back);

        tv_information_postTitle = (TextView) findViewById(R.id.tv_information_postTitle);
        tv_information_postTitle.setText(informationDetail.getPostTitle());

        tv_information_createDate = (TextView) findViewById(R.id.tv_information_createDate);
        tv_information_createDate.setText("发布时间: " + informationDetail.getCreateDate());

        tv_information_readingNum = (TextView) findViewById(R.id.tv_information_readingNum);
        tv_information_readingNum.setText("阅读" + informationDetail.getReadingNum() + "次");

        // The WebView is only set up when the body text is non-empty; otherwise nothing is loaded
        // into it.
        if (informationDetail.getExtend1() != null && !"".equals(informationDetail.getExtend1())) {
            tv_information_content = (WebView) findViewById(R.id.tv_information_content);
            tv_information_content.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View arg0) {
                    return true;
                }
            });
            textView = (TextView) findViewById(R.id.tv_information_textView);
            DisplayMetrics metric = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metric);
            // The page is half the screen width and images are capped 10 px narrower: on a 1080 px
            // wide screen the div is 540 px and images at most 530 px, and the word-break rules
            // let long unbroken text wrap inside it.
            String title = "<!doctype html><html><head><style type='text/css'>img{text-align:center;"
                    + "max-width:" + (metric.widthPixels / 2 - 10) + "px;" + "}"
                    + "</style></head><body><div style='width: " + (metric.widthPixels / 2) + "px;display:block;word-break: break-all;word-wrap: break-word;'>";
            StringBuffer htmlString = new StringBuffer();
            htmlString.append(title);
            htmlString.append(informationDetail.getExtend1());
            htmlString.append("</div></body></html>");
            // With a null base URL, relative links in the body have nothing to resolve against;
            // the content is loaded as UTF-8 HTML.
            tv_information_content.loadDataWithBaseURL(null, htmlString.toString(), "text/html", "utf-8", null);
        }

    }

    /**
     * Opens a stream to the source URL and decodes it into a Drawable; any exception while opening
     * or decoding is logged and yields null.
     */
    Html.ImageGetter imgGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            Drawable drawable = null;
            URL url;
            try {
                url = new URL(source);
                drawable = Drawable.createFromStream(url.openStream(), ""); // 获取网路图片
            } catch (Exception e) {
                Log.e("TGAINF", "error");
                return null;
            }
            // Html only draws an image that has bounds; using the intrinsic size keeps the picture
            // at its natural size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
            return drawable;
        }
    };

    private void addReadingNum() {
        String url = "http://203.0.113.10:1693/linqibike/api/community" +
                "/updateNewsPostReadingNum.json";
        Map<String, Object> map = new HashMap<String, Object>();
        // The server identifies the item by postId; a successful response body is ignored.
        map.put("postId", informationDetail.getId());
        HttpUtil.getInstance(this).postString(url, map, new HttpResultListener() {
            public void httpResult(boolean flag, String result) {
                // A failure is only logged, so the screen behaves the same whether or not the
                // count was updated.
                if (!flag) {
                    Log.e("TGA", "失败");
                }
            }
        }, null);
    }

}
