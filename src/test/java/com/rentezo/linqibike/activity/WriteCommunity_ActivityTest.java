/*
 * Robolectric tests of the post editor. Each case logs in and opens WriteCommunity_Activity, fills
 * the title and summary fields, and answers the gallery and crop screens by hand through
 * pickPicture. It then presses publish and reads the outcome from the toast this shows. The
 * successful case then opens the community list and the detail screen against the same backend, to
 * check that the stored post comes back in order.
 */
package com.rentezo.linqibike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import com.rentezo.linqibike.AppTest;
import com.rentezo.linqibike.R;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WriteCommunity_ActivityTest extends AppTest {

	private WriteCommunity_Activity a;

	/**
	 * Runs before every test, so each case starts with a fresh editor and a logged-in user.
	 */
	@Before
	public void open() throws Exception {
		logIn();
		a = Robolectric.buildActivity(WriteCommunity_Activity.class,
				new Intent(RuntimeEnvironment.getApplication(), WriteCommunity_Activity.class)).setup().get();
	}

	/** Picks a picture in the gallery and accepts the crop, as the system screens would answer: the crop writes its output, not over the picked picture. */
	private void pickPicture() throws Exception {
		a.findViewById(R.id.iv_writeCommunity_take_pic).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The gallery's answer carries only the picked content URI as data.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picked, crop.getData());
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The crop must write to a file URI of its own, because the test below writes the cropped
		// picture to that path.
		assertTrue(out.toString(), "file".equals(out.getScheme()));
		try (InputStream in = getClass().getResourceAsStream("/backend/placeholder.png")) {
			// Writes a real picture where the crop screen would have written one. The activity
			// then reads the output file.
			Files.copy(in, new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// The crop's answer carries no data intent, so the activity can only find the picture at
		// the output path it chose.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
		// Gives the posted work that loads the picture and adds its row 100 ms to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private void set(int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private String publish() throws Exception {
		// Cleared first, so the toast read below comes from this click and not from an earlier
		// publish.
		ShadowToast.reset();
		a.findViewById(R.id.btn_publish_community).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void postWithGalleryPictureShowsUnderMine() throws Exception {
		set(R.id.et_write_community_title, "环岛骑行");
		set(R.id.et_write_community_summary, "三天两夜，全程 300 公里。");
		pickPicture();
		ListView rows = (ListView) a.findViewById(R.id.lv_writecommunity_content);
		((EditText) rows.getChildAt(0).findViewById(R.id.et_write_community_content)).setText("第一天的海边");
		assertEquals("发帖成功", publish());
		// A successful publish closes the editor.
		assertTrue(a.isFinishing());

		Community_Activity list = Robolectric.buildActivity(Community_Activity.class).setup().get();
		list.findViewById(R.id.ll_community_mine).performClick();
		// The list load shows a dialog, and its rows are read only once that dialog has closed.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ListView posts = (ListView) list.findViewById(R.id.listview_community_01);
		// Each row reads as title, then the reply text. The new post comes before the existing
		// post, so the list is newest first.
		assertEquals("[环岛骑行|还没有人回复|, 我的 X6 改装记录|还没有人回复|]", rowTexts(posts).toString());
		posts.performItemClick(posts.getChildAt(0), 0, 0);
		CommunityDetail_Activity detail = Robolectric.buildActivity(CommunityDetail_Activity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The detail shows three rows: the summary with two leading spaces, the picture block with
		// no text, then the paragraph typed under the picture.
		assertEquals("[  三天两夜，全程 300 公里。|, |,   第一天的海边|]",
				rowTexts((ListView) detail.findViewById(R.id.lv_community_detail_content)).toString());
	}

	@Test
	public void publishChecksTitleFirstParagraphAndPicture() throws Exception {
		// The checks run in a fixed order, and each publish stops at the first one that fails.
		assertEquals("帖子标题不能为空", publish());
		set(R.id.et_write_community_title, "环岛骑行");
		assertEquals("帖子的第一段内容不能为空", publish());
		set(R.id.et_write_community_summary, new String(new char[201]).replace('\0', '骑'));
		// 201 characters is one over the 200 allowed for the first paragraph.
		assertEquals("帖子的第一段内容长度不能超过200字", publish());
		set(R.id.et_write_community_summary, "三天两夜。");
		assertEquals("请至少选择一张图片并描述", publish());
		pickPicture();
		ListView rows = (ListView) a.findViewById(R.id.lv_writecommunity_content);
		rows.getChildAt(0).findViewById(R.id.iv_delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, rows.getAdapter().getCount());
		// Deleting the only picture row brings the adapter back to 0 items and the picture check
		// back into force.
		assertEquals("请至少选择一张图片并描述", publish());
		assertTrue(!a.isFinishing());
	}
}
