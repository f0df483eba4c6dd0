/*
 * Drives the avatar change on Mine_Center_Activity: tap the head image, choose tv_Photo in the
 * popup, answer the ACTION_PICK request with a content URI, then answer the crop request that
 * follows. With a 100x100 bitmap under "data", the upload ends with a success toast, the view
 * shows the picture, and the stored icon points to a file the server serves. With no "data"
 * bitmap, nothing is sent and a toast says so. The results must be given in this order, because
 * the crop request only appears after the pick result.
 */
package com.rentezo.linqibike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.net.URL;

import javax.imageio.ImageIO;

import com.rentezo.linqibike.AppTest;
import com.rentezo.linqibike.R;
import com.rentezo.linqibike.factory.login.AccessToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

public class Mine_Center_ActivityTest extends AppTest {

	@Test
	public void newAvatarFromTheAlbumIsSentShownAndServedAtItsPath() throws Exception {
		logIn();
		Mine_Center_Activity a = Robolectric.buildActivity(Mine_Center_Activity.class).setup().get();
		a.findViewById(R.id.rl_headimage).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_Photo).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The pick result is what makes the screen start the crop request read on the next line.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap cropped = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		// The crop answers with its picture as the "data" extra; its 100x100 size is what the
		// width check at the end looks for.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		ImageView pic = (ImageView) a.findViewById(R.id.edit_head_portrait);
		waitFor(() -> Mine_ActivityTest.loaded(pic));
		// The icon is read after a fresh logIn, from the user info stored at that point.
		logIn();
		String icon = AccessToken.readUserInfo(a).getIcon();
		assertTrue(icon, icon.matches("http://.*/upload/head/1_\\d+\\.jpg"));
		// The server serves the 100x100 picture sent at that path (through the proxy setting), not the 160x120 placeholder.
		assertEquals(100, ImageIO.read(new URL(icon).openStream()).getWidth());
	}

	@Test
	public void aCropAnsweredWithoutAPictureSendsNoneAndSaysSo() throws Exception {
		// Without this bitmap under "data", the screen has nothing to send, and its toast is the
		// only outcome checked.
		ShadowBitmapFactory.setAllowInvalidImageData(false); // files decode as on a device: a missing one gives no bitmap
		logIn();
		Mine_Center_Activity a = Robolectric.buildActivity(Mine_Center_Activity.class).setup().get();
		a.findViewById(R.id.rl_headimage).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_Photo).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
		// A crop that wrote its picture elsewhere: no "data" bitmap among its extras.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file:///sdcard/crop.jpg")));
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("图片不能为空", ShadowToast.getTextOfLatestToast());
	}
}
