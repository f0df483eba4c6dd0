/*
 * Checks the post detail screen as the community list opens it. tapFirstPost logs in and captures
 * the intent the list sends for its first recommended post, and open starts the detail screen with
 * that intent and waits for the load. Because the intent is kept, a test can open the same post
 * again and see what the server stored. The helpers read a text, the like icon's source resource
 * and the latest toast.
 */
package com.rentezo.linqibike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rentezo.linqibike.AppTest;
import com.rentezo.linqibike.R;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CommunityDetail_ActivityTest extends AppTest {

	/** The detail intent the community list builds for its first recommended post. */
	private static Intent tapFirstPost() throws Exception {
		logIn();
		Community_Activity list = Robolectric.buildActivity(Community_Activity.class,
				new Intent(RuntimeEnvironment.getApplication(), Community_Activity.class)).setup().get();
		// The list's rows must have loaded before row 0 can be tapped.
		loaded();
		ListView rows = (ListView) list.findViewById(R.id.listview_community_01);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		return shadowOf(list).getNextStartedActivity();
	}

	/**
	 * The progress dialog closing ends the network part. The extra 100 ms of looper time lets work
	 * queued after it, such as list refreshes, run before anything is read.
	 */
	private static void loaded() throws Exception {
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static CommunityDetail_Activity open(Intent intent) throws Exception {
		CommunityDetail_Activity a = Robolectric.buildActivity(CommunityDetail_Activity.class, intent).setup().get();
		loaded();
		return a;
	}

	private static String text(Activity v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int zan(CommunityDetail_Activity a) {
		// getCreatedFromResId gives the resource the drawable was built from, so the liked and
		// not-liked icons compare as R.drawable ids.
		return shadowOf(((ImageView) a.findViewById(R.id.iv_community_detail_zan)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Clearing after reading makes the next call wait for a new toast rather than return this one
	 * again.
	 */
	private static String toast() throws Exception {
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		String t = ShadowToast.getTextOfLatestToast();
		ShadowToast.reset();
		return t;
	}

	@Test
	public void detailShowsTextAndPictureBlocksAndReplies() throws Exception {
		CommunityDetail_Activity a = open(tapFirstPost());
		assertEquals("周末环湖 80 公里", text(a, R.id.tv_community_detail_postTitle));
		assertEquals("山路老炮", text(a, R.id.tv_community_detail_user_name));
		ViewGroup blocks = (ViewGroup) a.findViewById(R.id.lv_community_detail_content);
		// There are four blocks: 0 and 2 are text, and 1 holds a picture.
		assertEquals(4, blocks.getChildCount());
		assertEquals("  天气很好，约了车队环湖一圈，分享几张照片。|", rowTexts(blocks).get(0));
		assertEquals(View.VISIBLE, blocks.getChildAt(1).findViewById(R.id.iv_community_detail_lv_contentImage).getVisibility());
		assertEquals("  均速 26，全程补给两次，回来正好赶上晚饭。|", rowTexts(blocks).get(2));
		assertEquals("取消关注", text(a, R.id.btn_community_detail_focuse));
		assertEquals(R.drawable.bbs_zan, zan(a));
		assertEquals("所有点评 (2)", text(a, R.id.tv_community_detail_reply));
		List<String> replies = rowTexts((ViewGroup) a.findViewById(R.id.lv_community_detail_reply));
		// The date is matched as a pattern because it varies; on failure the row itself becomes
		// the assertion message.
		assertTrue(replies.get(0), replies.get(0).matches("骑行达人\\|\\d{4}-\\d\\d-\\d\\d\\|均速 26 太强了。\\|"));
		assertTrue(replies.get(1).endsWith("风景真好，下次带上我！|"));
	}

	@Test
	public void followButtonUnfollowsAndFollowsAgain() throws Exception {
		Intent intent = tapFirstPost();
		CommunityDetail_Activity a = open(intent);
		a.findViewById(R.id.btn_community_detail_focuse).performClick();
		assertEquals("取消关注成功", toast());
		assertEquals("关注", text(a, R.id.btn_community_detail_focuse));
		// A fresh screen from the same intent also shows the unfollowed state, so the server kept
		// the change, not just the button.
		assertEquals("关注", text(open(intent), R.id.btn_community_detail_focuse));
		a.findViewById(R.id.btn_community_detail_focuse).performClick();
		assertEquals("关注成功", toast());
		assertEquals("取消关注", text(a, R.id.btn_community_detail_focuse));
	}

	@Test
	public void likeCountsOnce() throws Exception {
		Intent intent = tapFirstPost();
		CommunityDetail_Activity a = open(intent);
		a.findViewById(R.id.iv_community_detail_zan).performClick();
		assertEquals("点赞成功", toast());
		assertEquals(R.drawable.bbs_zan_press, zan(a));
		a.findViewById(R.id.iv_community_detail_zan).performClick();
		assertEquals("该帖子已经点赞了", toast());
		// A freshly opened screen keeps the pressed icon, so the like was stored.
		assertEquals(R.drawable.bbs_zan_press, zan(open(intent)));
	}

	@Test
	public void replyIsPublishedAndShownFirstOnReturn() throws Exception {
		ActivityController<CommunityDetail_Activity> c = Robolectric.buildActivity(CommunityDetail_Activity.class, tapFirstPost()).setup();
		loaded();
		c.get().findViewById(R.id.btn_community_detail_writeContent).performClick();
		// The detail screen is paused while the writer is open and resumed after it finishes, as
		// on a device, and its resume must reload the replies.
		c.pause();
		WriteContent_Activity w = Robolectric.buildActivity(WriteContent_Activity.class,
				shadowOf(c.get()).getNextStartedActivity()).setup().get();
		w.findViewById(R.id.btn_community_writecontent).performClick();
		// Empty text is refused with a toast before anything is sent.
		assertEquals("评论信息不能为空！！", toast());
		((EditText) w.findViewById(R.id.et_community_write)).setText("同去同去");
		w.findViewById(R.id.btn_community_writecontent).performClick();
		assertEquals("发表评论成功", toast());
		assertTrue(w.isFinishing());
		c.resume();
		loaded();
		assertEquals("所有点评 (3)", text(c.get(), R.id.tv_community_detail_reply));
		assertTrue(rowTexts((ViewGroup) c.get().findViewById(R.id.lv_community_detail_reply)).get(0).endsWith("|同去同去|"));
	}

	@Test
	public void unreachableServerShowsNoRepliesAndTheReplyFails() throws Exception {
		Intent intent = tapFirstPost();
		// The port changes after the intent is captured, so only the detail load and the reply go
		// to the unreachable port.
		useProxyPort(1);
		CommunityDetail_Activity a = open(intent);
		assertEquals("还没有人点评", text(a, R.id.tv_community_detail_reply));
		a.findViewById(R.id.btn_community_detail_writeContent).performClick();
		WriteContent_Activity w = Robolectric.buildActivity(WriteContent_Activity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		((EditText) w.findViewById(R.id.et_community_write)).setText("同去同去");
		w.findViewById(R.id.btn_community_writecontent).performClick();
		assertEquals("发表评论失败", toast());
		// A failed reply leaves the writer open.
		assertTrue(!w.isFinishing());
	}

	@Test
	public void aReplyWithoutIdIsSkippedAndTheLoadEnds() throws Exception {
		Intent intent = tapFirstPost();
		// withoutId is called for the replies answer before the screen opens. The test expects
		// that reply to be skipped and the load to end, leaving one of the two replies.
		server.withoutId("api/community/getPostReply.json");
		List<String> replies = rowTexts((ViewGroup) open(intent).findViewById(R.id.lv_community_detail_reply));
		assertEquals(1, replies.size());
		assertTrue(replies.get(0).endsWith("风景真好，下次带上我！|"));
	}
}
