/*
 * Shows the logged-in user's profile and lets the user replace the avatar. Profile fields come
 * from the locally stored user, both on creation and on every resume. An avatar change runs popup,
 * then gallery pick or camera capture, then the system crop screen, then a JPEG file, then a
 * base64 upload, then a reload of the head image. The callbacks share imageUri and cameraFile, so
 * each step must set them before the next one reads them.
 */
package com.rentezo.linqibike.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentezo.linqibike.BaseActivity;
import com.rentezo.linqibike.R;
import com.rentezo.linqibike.bean.User;
import com.rentezo.linqibike.factory.login.AccessToken;
import com.rentezo.linqibike.listener.HttpResultListener;
import com.rentezo.linqibike.utils.HttpUtil;
import com.squareup.picasso.Picasso;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/*****
 * 我的信息
 */
@SuppressLint("SimpleDateFormat")
public class Mine_Center_Activity extends BaseActivity{

	private ImageView back, headpic;
	private TextView username, sex, birthday, address, height, weight;
	private LinearLayout userinfo, rl_headimage;
	private RelativeLayout userAddressList;
	/**
	 * Read from AccessToken storage; when it is null, has id 0 or less, or has no login name, the
	 * views keep their layout defaults.
	 */
	private User user;

	private PopupWindow popupWindow;
	/**
	 * These request codes are how onActivityResult tells the three returning screens apart, so
	 * each must stay distinct.
	 */
	private final static int PHOTO_REQUEST_TAKEPHOTO = 1;
	private final static int PHOTO_REQUEST_GALLERY = 2;
	// 裁剪结果
	private final static int PHOTO_REQUEST_CUT = 3;
	// 创建File对象，用于存储拍照后的图片
	private File tempFile = new File(Environment.getExternalStorageDirectory(), getPhotoFileName());
	/**
	 * cameraFile gets a value only when a crop result arrives; getImageToView writes it,
	 * httpSendPic reads it back and the handler loads it, in that order.
	 */
	private File cameraFile, cameraFile02;
	/**
	 * The gallery branch overwrites this with the picked content URI, which is why the camera
	 * click resets it to the fixed capture location before each capture.
	 */
	private Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);
	private static final String FILE_TYPE_JPEG = "jpg";
	/**
	 * Being a compile-time constant, this can be used by the imageUri initializer above even
	 * though it is declared later.
	 */
	private static final String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg";// 拍照图片的保存位置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_myinfo);
		user = AccessToken.readUserInfo(this);

		init();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reading the user again on each resume makes changes saved by the edit screen appear when
		// the user returns here.
		user = AccessToken.readUserInfo(this);
		if (user != null && user.getId() > 0 && user.getLoginName() != null) {
			username.setText(user.getNickName());
			String str ;
			// A sex value of 0 shows 女 and any other value shows 男.
			if(user.getSex() == 0){
				str="女";
			}else {
				str = "男";
			}
			sex.setText(str);
			birthday.setText(user.getBirthday());
			address.setText(user.getAddress());
			// The unit is appended to the raw value, so 175 shows as "175cm".
			height.setText(user.getUserHigh() + "cm");
			weight.setText(user.getUserWeight() + "kg");
			// 加载头像
			if (user.getIcon() != null && !"".equals(user.getIcon())) {
				// fit() waits until headpic is measured; a failed load shows the launcher icon
				// instead, and a null or empty icon leaves the current image.
				Picasso.with(this).load(user.getIcon()).fit().centerCrop().error(R.drawable.ic_launcher).into(headpic);
			}
		}
	}

	/**
	 * Runs after setContentView so that findViewById can resolve the views, and before initView,
	 * which needs them to be non-null.
	 */
	private void init() {
		back = (ImageView) findViewById(R.id.mine_info_back);
		headpic = (ImageView) findViewById(R.id.edit_head_portrait);
		username = (TextView) findViewById(R.id.mine_info_nickname);
		sex = (TextView) findViewById(R.id.mine_info_sex);
		birthday = (TextView) findViewById(R.id.mine_info_birthday);
		address = (TextView) findViewById(R.id.mine_info_address);
		height = (TextView) findViewById(R.id.mine_info_height);
		weight = (TextView) findViewById(R.id.mine_info_weight);
		userinfo = (LinearLayout) findViewById(R.id.mine_info_ed);
		userAddressList = (RelativeLayout) findViewById(R.id.mine_info_address_list);
		rl_headimage = (LinearLayout) findViewById(R.id.rl_headimage);

		if (user != null && user.getId() > 0 && user.getLoginName() != null) {
			username.setText(user.getNickName());
			String str ;
			if(user.getSex() == 0){
				str="女";
			}else {
				str = "男";
			}
			sex.setText(str);
			birthday.setText(user.getBirthday());
			address.setText(user.getAddress());
			height.setText(user.getUserHigh() + "cm");
			weight.setText(user.getUserWeight() + "kg");
			// 加载头像
			if (user.getIcon() != null && !"".equals(user.getIcon())) {
				Picasso.with(this).load(user.getIcon()).fit().centerCrop().error(R.drawable.ic_launcher).into(headpic);
			}
		}

		initView();

	}

	private void initView() {
		// 返回键
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Mine_Center_Activity.this.finish();
			}
		});

		// 跳转到上传头像
		rl_headimage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showWindow();
			}
		});

		// 跳转到修改信息
		userinfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Mine_Center_Activity.this, Mine_Center_Edit_Activity.class));
			}
		});
		// 跳转到地址栏列表
		userAddressList.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Mine_Center_Activity.this, Address_Activity.class));
			}
		});
	}

	// 图片弹出框
	private void showWindow() {
		// The popup and its click handlers are built only once; later calls just reapply the
		// settings and show the same window.
		if (popupWindow == null) {
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.pic_popupwindow, null);
			TextView pic = (TextView) view.findViewById(R.id.tv_Photo);
			TextView photo = (TextView) view.findViewById(R.id.tv_camera);

			// 跳转到相册里面选取照片
			pic.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intentFromGallery = new Intent();
					intentFromGallery.setType("image/*"); // 设置文件类型
					intentFromGallery.setAction(Intent.ACTION_PICK);
					startActivityForResult(intentFromGallery, PHOTO_REQUEST_GALLERY);
					popupWindow.dismiss();
				}
			});
			// 跳转到相机拍照
			photo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					imageUri = Uri.parse(IMAGE_FILE_LOCATION);
					// 指定调用相机拍照后照片的储存路径
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					tempFile = new File(Environment.getExternalStorageDirectory(), getPhotoFileName());
					startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
					popupWindow.dismiss();

				}
			});

			// Full screen width and one seventh of the height, using integer division: a
			// 1920-pixel-tall screen gives 274 pixels.
			popupWindow = new PopupWindow(view, metric.widthPixels, metric.heightPixels / 7);

		}
		popupWindow.setAnimationStyle(R.style.popWindow_anim_style);

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable together with focusable and outside-touchable lets a tap outside
		// the popup dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		// Anchored at the bottom centre of the given root view, with no offset.
		popupWindow.showAtLocation((View) findViewById(R.id.activity_mine_myinfo_edit), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

	}

	/**
	 * 使用系统当前日期加以调整作为照片的名称
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted IMG is literal text; at 14:05:09 the name ends in _140509.jpg, so two calls
		// within the same second produce the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + "." + FILE_TYPE_JPEG;
	}

	// 当activity完成后返回到此activity,根据不同requestCode来对图片进行裁剪
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 当选择拍照时调用
		case PHOTO_REQUEST_TAKEPHOTO:
			// The photo is read from imageUri rather than from data, because the capture intent
			// passed EXTRA_OUTPUT and the camera writes to that location.
			startPhotoZoom(imageUri);
			break;
		// 当选择从图库中选取是调用
		case PHOTO_REQUEST_GALLERY:
			if (data != null) {
				imageUri = data.getData();
				startPhotoZoom(imageUri);
			}
			break;
		// 当调用裁剪所返回
		case PHOTO_REQUEST_CUT:
			if (resultCode == RESULT_OK && data != null) {
				// A fresh timestamped file is chosen before getImageToView writes the cropped
				// bitmap into it and httpSendPic decodes it again.
				cameraFile = new File(Environment.getExternalStorageDirectory(), getPhotoFileName());
				getImageToView(data);
				httpSendPic();
			}
			break;

		default:
			break;
		}

		// The parent is still notified for every request code, including ones this switch ignores.
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 获取图片后传到服务器上去
	public void httpSendPic() {
		String url = "http://203.0.113.21:1693/linqibike/api/user/updateHeadPic.json";

		// If the crop was never written to the file, decodeBitmap returns null, bitmapToBase64
		// then returns null, and "file" is sent as null.
		Bitmap bitmap = decodeBitmap(cameraFile.getAbsolutePath());
		// 设置参数
		Map<String, Object> map = new HashMap<String, Object>();
		// The same user id is sent under both "id" and "gUserId".
		map.put("id", user.getId());
		try {
			String fileStr = bitmapToBase64(bitmap);
			map.put("file", fileStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		map.put("fileType", FILE_TYPE_JPEG);
		map.put("gUserId", user.getId());

		HttpUtil.getInstance(getApplicationContext()).postString_non(url, map, new HttpResultListener() {
			@Override
			public void httpResult(boolean result, String content) {
				if (result) {
					Log.e("", "content："+content);
					showToast("上传成功");
					// On success the handler reloads the saved crop into headpic through message
					// 0.
					handler.sendEmptyMessage(0);
				} else {
					// This exact server message makes the app clear the stored login preferences
					// and token and open the login screen with type "suoding"; any other failure
					// text is shown as a toast.
					if (content.equals("用户已冻结")) {
						SharedPreferences sp = getSharedPreferences("loginInfo", Context.MODE_APPEND);
						Editor editor = sp.edit();
						editor.clear();
						editor.commit();
						AccessToken.clear(Mine_Center_Activity.this);
						Intent intent = new Intent(Mine_Center_Activity.this, Login_Activity.class);
						intent.putExtra("type", "suoding");
						startActivity(intent);
					} else {
						showToast(content);
					}
				}
			}
		}, null);
	}

	// 跳转到裁剪页面
	public void startPhotoZoom(Uri uri) {
		// Asks for a 1:1 crop scaled to 100x100; return-data true makes the crop screen deliver
		// the bitmap in the "data" extra, which getImageToView reads when PHOTO_REQUEST_CUT comes
		// back.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputY", 100);
		intent.putExtra("outputX", 100);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	// 将裁剪后的图片保存到文件
	private void getImageToView(Intent data) {
		// When there is no "data" bitmap, nothing is written and cameraFile stays missing or
		// empty.
		Bundle extras = data.getExtras();
		if (extras != null && extras.getParcelable("data") != null) {
			Bitmap photo = extras.getParcelable("data");
			try {
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(cameraFile));
				// Saved at JPEG quality 100 so the upload re-encodes from as little loss as
				// possible.
				photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Created without a looper argument while the activity is constructed on the main thread, so
	 * handleMessage runs where Picasso's into() has to be called.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Picasso.with(mContext).load(cameraFile).fit().centerCrop().error(R.drawable.ic_launcher).into(headpic);
				break;
			}
		}
	};

	/**
	 * 缩放获取到的照片，返回Bitmap类型
	 */
	public Bitmap decodeBitmap(String path) {
		// The decode runs in two passes: this first pass only fills outWidth and outHeight, and it
		// returns null by design.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// 因为是获取到了照片的路径，所以直接用BitmapFactory.decodeFile方法解码文件得到bitmap
		Log.e("", "path:" + path);
		Bitmap bm = BitmapFactory.decodeFile(path, opts);
		if (bm == null) {
			System.out.println("bitmap为空");
		}
		float realWidth = opts.outWidth;
		float realHeight = opts.outHeight;
		Log.e("", "真实图片高度：" + realHeight + "宽度:" + realWidth);
		float be = 1.0f;// be=1表示不缩放
		// The sample size is the longer side divided by 100, truncated and at least 1: 100x100
		// gives 1, 450x300 gives 4, and 80x60 gives 0, which becomes 1.
		if (realWidth > realHeight) {// 如果宽大于高，按照宽缩放
			be = realWidth / 100;// 设置宽缩放的比例
		} else {
			be = realHeight / 100;// 设置高缩放的比例
		}

		// ---关键之处--------------------
		int realBe = (int) be;
		realBe = realBe > 0 ? realBe : 1;
		opts.inSampleSize = realBe;// 设置缩放比例，这个数字越大，图片大小越小
		/**
		 * 这里一定要将其设置回false，因为之前我们将其设置成了true 因为如果不设置会报空指针异常 原因是因为我们上面现在的是将
		 * inJustDecodeBounds 设置为 true ,即只获取图片的属性，不解码图片。
		 */
		opts.inJustDecodeBounds = false;// 这里一定要将其设置回false，否则会报空指针异常

		// This second pass decodes the pixels at the chosen sample size and returns null if the
		// file cannot be decoded.
		bm = BitmapFactory.decodeFile(path, opts);
		// ---关键之处--------------------
		if (bm != null) {
			int w = bm.getWidth();
			int h = bm.getHeight();
			Log.e("", "缩略图高度：" + h + "宽度:" + w);
		}
		return bm;// 解码压缩图片
	}
	
	/*** 
     * 图片转成string 
     */  
    public static String bitmapToBase64(Bitmap bitmap) {  
  
        // A null bitmap skips the encoding step, and the method returns null.
        String result = null;  
        ByteArrayOutputStream baos = null;  
        try {  
            if (bitmap != null) {  
                baos = new ByteArrayOutputStream();  
                // The bitmap is compressed again at JPEG quality 100, so the byte count logged
                // below can be larger than the file on disk.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);  
  
                baos.flush();  
                baos.close();  
  
                byte[] bitmapBytes = baos.toByteArray();  
                // Base64.DEFAULT inserts line breaks into the output, and the string is sent to
                // the server as it is.
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);  
                Log.e("", "aa  size:"+bitmapBytes.length);
            }  
        } catch (IOException e) {  
            e.printStackTrace();  
        } finally {  
            // Closing a ByteArrayOutputStream again has no effect, so the repeated flush and close
            // here cannot fail the result.
            if (baos != null) {  
                try {  
                    baos.flush();  
                    baos.close();  
                } catch (IOException e) {  
                    e.printStackTrace();  
                }  
            }  
        }  
        return result;  
    }  
}
