/*
 * Builds a post from a title, a first paragraph and a list of cropped square pictures, then sends
 * it to the server. The camera and gallery buttons both lead into the system crop screen. The crop
 * result comes back to onActivityResult, where the file behind imageUri is wrapped in a
 * PostContent, appended to contentList, and the list view is rebuilt. imageUri is shared state: it
 * must point to the crop output before startPhotoZoom runs, and getRealPath reads it back
 * afterwards. postData walks contentList in order, numbering each picture and text entry after the
 * summary, and shows a non-cancellable progress dialog until the HTTP callback closes it.
 */
package com.rentezo.linqibike.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rentezo.linqibike.BaseActivity;
import com.rentezo.linqibike.R;
import com.rentezo.linqibike.adapter.Adapter_ListView_WriteCommunity;
import com.rentezo.linqibike.bean.PostContent;
import com.rentezo.linqibike.bean.User;
import com.rentezo.linqibike.factory.login.AccessToken;
import com.rentezo.linqibike.listener.HttpResultListener;
import com.rentezo.linqibike.utils.DateUtil;
import com.rentezo.linqibike.utils.DebugLog;
import com.rentezo.linqibike.utils.HttpUtil;
import com.rentezo.linqibike.utils.PictureUtil;
import com.rentezo.linqibike.utils.SetListViewHeight;
import com.rentezo.linqibike.utils.Tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 写帖子界面
 *
 */
public class WriteCommunity_Activity extends BaseActivity {

	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to tell
	 * which step, camera, gallery or crop, has just returned.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 裁剪
	private static final String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg";//temp file
	/** 拍照图片 */
	private Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);
	private ImageView iv_back;

	private ImageView iv_writeCommunity_take_photo; // 相机按钮
	private ImageView iv_writeCommunity_take_pic;// 图库选择按钮
	/**
	 * Set to the click time in milliseconds, as text, each time the camera or gallery button is
	 * tapped.
	 */
	private String dateTime;
	
	/**
	 * tempFile:拍照文件
	 */
	private File tempFile = new File(Environment.getExternalStorageDirectory(), getPhotoFileName());
	private ListView lv_writecommunity_content;
	/**
	 * Pictures in the order they were cropped; each new crop is appended at the end, and the file
	 * of entry 0 becomes the post's cover image. The adapter is given this same list, so edits
	 * made through it show up here.
	 */
	private List<PostContent> contentList = new ArrayList<PostContent>();
	private Adapter_ListView_WriteCommunity mAdapter;
	private Button btn_publish_community;
	private EditText et_write_community_title;
	private EditText et_write_community_summary;
	/**
	 * Created in postData and dismissed in both branches of the HTTP callback.
	 */
	private ProgressDialog progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard closed when the screen opens, even though it has text fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_writecommunity);
		// initView must run first, because initListens attaches listeners to the views it looks
		// up.
		initView();
		initListens();
	}

	private void initListens() { 
		// 退出
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//拍照
		iv_writeCommunity_take_photo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Date date = new Date(System.currentTimeMillis());
				dateTime = date.getTime() + "";
				getImageFromCamera();
			}
		});

		// 从相册中选择
		iv_writeCommunity_take_pic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Date date = new Date(System.currentTimeMillis());
				dateTime = date.getTime() + "";
				getImageFromAlbum();
			}
		});
		
		//点击发帖按钮进行发帖
		btn_publish_community.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				postData();
			}

	
		});
	}
	/**
	 * 进行发帖提交数据
	 */
	protected void postData() {
		String url = "http://203.0.113.10:1693/linqibike/api/community/addPost.json";
		Map<String, Object> map = new HashMap<String, Object>();
		// Both ids are the logged-in user's id, so the post is made by that user on that user's
		// own page.
		User user = AccessToken.readUserInfo(WriteCommunity_Activity.this);
		map.put("userId",user.getId()); //主页人的id
		map.put("gUserId",user.getId()); //发帖人的id
			
		// Checks run in order (title, then summary, then summary length) and stop at the first
		// failure with a toast before anything is sent. Only the empty string is rejected; text of
		// spaces passes.
		String postTitle=et_write_community_title.getText().toString();
		if(postTitle==null || "".equals(postTitle)){
			Tools.showToast("帖子标题不能为空",WriteCommunity_Activity.this);
			return;
		}
		
		String summary=et_write_community_summary.getText().toString();
		if(summary==null || "".equals(summary)){
			Tools.showToast("帖子的第一段内容不能为空",WriteCommunity_Activity.this);
			return;
		}
		// length() counts UTF-16 units, so 200 Chinese characters is exactly the limit and 201 is
		// refused.
		if(summary.length()>200){
			Tools.showToast("帖子的第一段内容长度不能超过200字",WriteCommunity_Activity.this);
			return;
		}
		
		// A post needs at least one entry, and entry 0 must hold a picture file, since it supplies
		// the cover image; otherwise the else branch asks for a picture.
		if(contentList!=null && contentList.size()>0 && contentList.get(0).getFile()!= null){
			map.put("postTitle", postTitle); //帖子标题
			
			map.put("coverImage",PictureUtil.bitmapToString(contentList.get(0).getFile().getAbsolutePath()));
			List<HashMap<String, Object>> content_list =new ArrayList<HashMap<String,Object>>();
			
			
			map.put("summary", summary);
			// The summary is always the first content block: type 0 (text), order 1.
			HashMap<String, Object> sumMap = new HashMap<String,Object>();
			sumMap.put("type", 0);
			sumMap.put("content", summary);
			sumMap.put("order", 1);
			content_list.add(sumMap);
			// Every block after the summary takes the next order number. For entries [picture A
			// with text "x", picture B], the blocks are summary 1, A 2, "x" 3, B 4. A picture
			// always comes before its own text.
			int order = 1;
			for(int i=0;i<contentList.size();i++){
				PostContent content=contentList.get(i);
				HashMap<String, Object> imageMap = new HashMap<String,Object>();
				HashMap<String, Object> contentMap = new HashMap<String,Object>();
				if(content.getFile()!= null){ 
					order++;
					imageMap.put("order", order);
					imageMap.put("type", 1);
					// If encoding fails, the stack trace is printed and the block is still added,
					// with order and type but no "content" key.
					try {
						imageMap.put("content",PictureUtil.bitmapToString(content.getFile().getAbsolutePath()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					content_list.add(imageMap);
				}
				// Entries whose text is null add no text block; an empty string is still sent.
				if(content.getContent()!=null){
					order++;
					contentMap.put("order", order);
					contentMap.put("type", 0);
					contentMap.put("content", content.getContent());
					content_list.add(contentMap);
				}
			}
			map.put("content", content_list);
			
			// ----------------加载dialog-----------------------
			DisplayMetrics metric = new DisplayMetrics();
			// The screen size sets the dialog to 3/5 of the width and 1/10 of the height, e.g.
			// 1080×1920 gives 648×192.
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			int width = metric.widthPixels; // 宽度
			int height = metric.heightPixels; // 高度

			// 加载dialog
			progressBar = ProgressDialog.show(WriteCommunity_Activity.this,
					"温馨提示", "努力加载中......");
			LayoutInflater inflater = LayoutInflater.from(WriteCommunity_Activity.this);
			View layout = inflater.inflate(R.layout.alert_dialog_style_progress, null);
			// Replaces the dialog's default layout after show(), which is why the layout and size
			// are set after it is already on screen.
			progressBar.setContentView(layout);
			progressBar.getWindow().setLayout(width * 3 / 5, height * 1 / 10); // dialog大小

			ImageView load = (ImageView) layout.findViewById(R.id.loadingImageView);
			load.setVisibility(View.VISIBLE);
			// The cast needs the loading image's background in that layout to be an animation
			// drawable, or it throws ClassCastException.
			AnimationDrawable animationDrawable = (AnimationDrawable) load
					.getBackground();
			animationDrawable.start();
			TextView tixi = (TextView) layout.findViewById(R.id.alert_dialog_tishi_info);
			tixi.setText("努力加载中......");

			// The dialog can't be closed by tapping outside it, so only the HTTP callback below
			// closes it.
			progressBar.setCancelable(false); // 设置点击其他区域，dialog不消失

			// On success the dialog closes, a toast confirms and the screen finishes; on failure
			// the dialog closes and the text returned with the failure is shown, so the user can
			// edit and publish again.
			HttpUtil.getInstance(WriteCommunity_Activity.this).postString_non(url, map,new HttpResultListener() {

				@Override
				public void httpResult(boolean result, String content) {
					if (result) {
						progressBar.dismiss();
						Tools.showToast("发帖成功",WriteCommunity_Activity.this);
						finish();
					} else {
						//发帖失败
						progressBar.dismiss();
						Tools.showToast(content,WriteCommunity_Activity.this);
					}
				}
			},null);
		}else{
			Tools.showToast("请至少选择一张图片并描述",WriteCommunity_Activity.this);
			return;
		}
	}
	/**
	 * 初始化UI
	 */
	private void initView() {
		// 头部
		iv_back = (ImageView) findViewById(R.id.ig_write_community_back);
		
		iv_writeCommunity_take_photo = (ImageView) findViewById(R.id.iv_writeCommunity_take_photo);
		iv_writeCommunity_take_pic = (ImageView) findViewById(R.id.iv_writeCommunity_take_pic);
		lv_writecommunity_content = (ListView) findViewById(R.id.lv_writecommunity_content);
		btn_publish_community = (Button) findViewById(R.id.btn_publish_community);  //发表帖子按钮
		et_write_community_title = (EditText) findViewById(R.id.et_write_community_title); //发帖标题
		et_write_community_summary = (EditText) findViewById(R.id.et_write_community_summary);  //发帖内容
	}

	/** 
	 * 生成拍照文件名
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted IMG is literal, followed by the date and the time to the second; two calls
		// within the same second give the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}
	/**
	 *  从相机获取
	 */
	private void getImageFromCamera() {
		// The camera writes to this file on the sdcard root. startPhotoZoom later passes the same
		// imageUri as its output, so the crop reads from and writes back to this one file.
		imageUri = Uri.parse("file:///sdcard/temp_"+DateUtil.getDateToRidding(System.currentTimeMillis())+".jpg");
		Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
		getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		tempFile = new File(Environment.getExternalStorageDirectory(), getPhotoFileName());
		startActivityForResult(getImageByCamera, PHOTO_REQUEST_TAKEPHOTO);
	}

	/**
	 *  从图库获取
	 */
	private void getImageFromAlbum() {
		Intent getImage = new Intent();
		getImage.setType("image/*");
		// ACTION_PICK with an image type returns the chosen picture's URI in the result data.
		getImage.setAction(Intent.ACTION_PICK);
		startActivityForResult(getImage, PHOTO_REQUEST_GALLERY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case PHOTO_REQUEST_TAKEPHOTO:
				// The camera saved to imageUri, so the crop is started on that file, and its
				// output replaces the file.
				startPhotoZoom(imageUri);
			break;
		case PHOTO_REQUEST_GALLERY:
			if (data != null) {
				// the crop goes to a file of the app's own, not over the picked picture
				imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), getPhotoFileName()));
				startPhotoZoom(data.getData());
			}
			break;
		case PHOTO_REQUEST_CUT:
			// A cancelled crop adds nothing. Here imageUri names the crop output, which
			// getRealPath turns into a File.
			if(resultCode == RESULT_OK){
				File file = getRealPath(imageUri);
				PostContent pcontent=new PostContent();
				pcontent.setFile(file);
				Log.e("拍照存放路径：", file.getAbsolutePath());
					// Appended at the end. The adapter is rebuilt with the handler so its rows can
					// ask for a refresh, and the list height is then recomputed from all its rows.
					contentList.add(contentList.size(),pcontent);
					mAdapter = new Adapter_ListView_WriteCommunity(WriteCommunity_Activity.this,contentList,handler);
					lv_writecommunity_content.setAdapter(mAdapter);
					SetListViewHeight.setListViewHeightBasedOnChildren(lv_writecommunity_content);
					mAdapter.notifyDataSetChanged();
			}
			break;
		}
		// Called for every request code, after this screen's own handling.
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	/**
	 * Message 0 rebuilds the adapter from contentList and resizes the list, the same steps used
	 * after a crop; any other code is ignored.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: 
				mAdapter = new Adapter_ListView_WriteCommunity(WriteCommunity_Activity.this,contentList,handler);
				lv_writecommunity_content.setAdapter(mAdapter);
				SetListViewHeight.setListViewHeightBasedOnChildren(lv_writecommunity_content);
				mAdapter.notifyDataSetChanged();
				break;
			
			default:
				break;
			}
		};
	};
	

	/**
	 * 裁剪
	 */
	private void startPhotoZoom(Uri uri) {
		// Asks for a 1:1 crop scaled to 300×300 pixels, written to imageUri. The result is read
		// only from that file; the bitmap that return-data asks for in the result intent is never
		// read.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		//可裁剪
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		// retrun-data=true--data中返回bitmap对象
		intent.putExtra("return-data", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.putExtra("noFaceDetection", true);
		DebugLog.d("startPhotoZoom 执行================");
		startActivityForResult(intent, PHOTO_REQUEST_CUT);    
	}
	
	private File getRealPath(Uri uri){
		DebugLog.d("uri="+uri);
		String img_path = null;
		// For a content URI, the file path is read from the DATA column of the first row of the
		// query.
		if(uri.getScheme().compareTo("content") == 0){
             
          String[] proj = { MediaStore.Images.Media.DATA};
          Cursor actualimagecursor = managedQuery(uri,proj,null,null,null);
          int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
          actualimagecursor.moveToFirst();
          img_path = actualimagecursor.getString(actual_image_column_index);
          try {
    		// Closed by hand only below API 14; on later versions the activity manages this
    		// cursor's lifecycle itself.
    		if(Integer.parseInt(Build.VERSION.SDK) < 14)
    		{
    			actualimagecursor.close();
    		}
          }catch(Exception e){
			Log.e(TAG, "error:"+e);
          }
          System.out.println("img_path="+img_path);
		}else if(uri.getScheme().compareTo("file") == 0){
			img_path = uri.toString().replace("file://", "");
		}
		
		return new File(img_path);
	}

	/**
	 * Opens the URI through the content resolver and decodes it. Returns null when the file can't
	 * be opened, and also when decodeStream can't read the data as an image.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
			
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}
}
