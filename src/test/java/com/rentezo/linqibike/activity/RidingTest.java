/*
 * Tests the riding centre, the riding history and the ride detail screens. ride() starts a ride
 * and feeds simulated GPS fixes; the screen's distance, speed, time, average and calorie figures
 * are then read after one second of main-looper time. history() opens the history list, whose rows
 * openRow() turns into detail intents, and confirm() accepts that list's delete dialogs.
 * MyApplication's static trace client, wake lock and riding flag are shared with the screens, so
 * each test starts by clearing the client.
 */
package com.rentezo.linqibike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.rentezo.linqibike.AppTest;
import com.rentezo.linqibike.MyApplication;
import com.rentezo.linqibike.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class RidingTest extends AppTest {

	/** Statics outlive Robolectric's application of one test: the trace client must be this test's. */
	@Before
	public void newTraceClient() {
		MyApplication.client = null;
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Starts a ride in the riding centre and feeds fixes 0.0005° of latitude (55.66 m) and 20 s apart at 5 m/s. */
	private static Riding_Activity ride(long firstFixMillis, int fixes) {
		Riding_Activity riding = Robolectric.buildActivity(Riding_Activity.class).setup().get();
		riding.findViewById(R.id.ll_riding_star).performClick();
		fixes(firstFixMillis, fixes);
		return riding;
	}

	private static void fixes(long firstFixMillis, int fixes) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		for (int k = 0; k < fixes; k++) {
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			// Each fix is 0.0005° of latitude further north at a fixed longitude, so k fixes span
			// (k - 1) × 55.66 m.
			fix.setLatitude(30 + k * 0.0005);
			fix.setLongitude(120);
			fix.setSpeed(5);
			fix.setTime(firstFixMillis + k * 20000);
			// Elapsed realtime advances 20 s per fix, matching the wall-clock step of setTime.
			fix.setElapsedRealtimeNanos(k * 20000000000L);
			shadowOf(lm).simulateLocation(fix);
		}
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the screen shows the figures each second
	}

	private static RidingHistory_Activity history() throws Exception {
		RidingHistory_Activity rh = Robolectric.buildActivity(RidingHistory_Activity.class).setup().get();
		final ListView list = (ListView) rh.findViewById(R.id.riding_history_mListView);
		waitFor(() -> rh.findViewById(R.id.mine_ridding_no).getVisibility() == View.VISIBLE || list.getChildCount() > 0);
		return rh;
	}

	/** Taps a row of the history and returns the intent it starts. */
	private static Intent openRow(RidingHistory_Activity rh, int row) {
		ListView list = (ListView) rh.findViewById(R.id.riding_history_mListView);
		// The shadow's performItemClick needs the row on screen; the started intent is the detail
		// screen's, read back without starting it.
		shadowOf(list).performItemClick(row);
		return shadowOf(rh).getNextStartedActivity();
	}

	/** Taps a view that asks in the 提示 dialog and confirms. */
	private static void confirm(View asks, String question) {
		asks.performClick();
		android.app.Dialog d = ShadowAlertDialog.getLatestDialog();
		// The history and detail screens' question is read from alert_dialog_pay_tishi_info, a
		// different view from the order list's dialog.
		assertEquals(question, ((TextView) d.findViewById(R.id.alert_dialog_pay_tishi_info)).getText().toString());
		d.findViewById(R.id.alert_dialog_zuo).performClick();
	}

	private static void waitForToast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void ridingCentreShowsFiguresFromFixesRouteOnMapAndKeepsCpuWhenScreenOff() throws Exception {
		logIn();
		Riding_Activity riding = ride(System.currentTimeMillis(), 3);
		assertEquals("LQ_1", MyApplication.entityName);
		// 3 fixes give 2 × 55.66 = 111.3 m, shown as 0.11 km; 5 m/s is 18.00 km/h; 2 × 20 s is 40
		// s; and 111.3 m / 40 s = 2.783 m/s, which is 10.02 km/h.
		assertEquals("0.11", text(riding, R.id.tv_riding_main_kilo));
		assertEquals("18.00", text(riding, R.id.tv_riding_main_speed));
		assertEquals("00:00:40", text(riding, R.id.tv_riding_main_time));
		assertEquals("10.02", text(riding, R.id.tv_riding_main_average_speed));
		assertEquals("3.03", text(riding, R.id.tv_riding_main_calorie)); // 68 kg demo user

		// While riding, the screen-off broadcast makes the application hold its wake lock, and
		// screen-on releases it.
		riding.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(MyApplication.wakeLock.isHeld());
		riding.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(MyApplication.wakeLock.isHeld());

		riding.findViewById(R.id.ll_riding_tomap).performClick();
		assertEquals(View.VISIBLE, riding.findViewById(R.id.rl_riding_map).getVisibility());
		assertEquals(View.GONE, riding.findViewById(R.id.rl_riding_main).getVisibility());
		assertEquals("00:00:40", text(riding, R.id.tv_riding_map_time));
		BaiduMap map = ((MapView) riding.findViewById(R.id.bmapView)).getMap();
		// Overlay 1 is the route through the 3 fixes, and overlay 2 is a marker at the last fix,
		// 30 + 2 × 0.0005 = 30.001.
		assertEquals(3, ((PolylineOptions) map.getOverlays().get(1)).points.size());
		assertEquals(30.001, ((MarkerOptions) map.getOverlays().get(2)).position.latitude, 1e-9);

		riding.findViewById(R.id.ll_riding_finish).performClick();
		// Finishing clears the riding flag and the shown figures, so a later screen-off leaves the
		// wake lock released.
		assertFalse(MyApplication.isRidding);
		assertEquals("0.00", text(riding, R.id.tv_riding_map_kilo));
		riding.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(MyApplication.wakeLock.isHeld());

		riding.findViewById(R.id.ll_riding_history).performClick();
		assertEquals(RidingHistory_Activity.class.getName(),
				shadowOf(riding).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pausedRideIgnoresFixesAndResumingSkipsTheGap() throws Exception {
		logIn();
		long t = System.currentTimeMillis();
		Riding_Activity riding = ride(t, 2);
		riding.findViewById(R.id.ll_riding_star).performClick(); // pause
		fixes(t + 60000, 2);
		// Paused after 2 fixes (one 20 s step), the 2 fixes fed at +60 s change neither the time
		// nor the distance, and the speed drops to 0.00.
		assertEquals("00:00:20", text(riding, R.id.tv_riding_main_time));
		assertEquals("0.00", text(riding, R.id.tv_riding_main_speed));
		riding.findViewById(R.id.ll_riding_star).performClick(); // go on, 10 minutes later
		fixes(t + 600000, 2);
		// Resuming at +600 s adds only the new pair's own 20 s step (20 + 20 = 40 s). The new pair
		// restarts at latitude 30, and the jump back from 30.0005 is not counted: 55.66 + 55.66 m
		// is still 0.11 km, where counting the jump would give 0.17 km.
		assertEquals("00:00:40", text(riding, R.id.tv_riding_main_time));
		assertEquals("0.11", text(riding, R.id.tv_riding_main_kilo));
		riding.findViewById(R.id.ll_riding_finish).performClick();
	}

	@Test
	public void historyListsTheRidesAndClearsThemAll() throws Exception {
		logIn();
		RidingHistory_Activity rh = history();
		ListView list = (ListView) rh.findViewById(R.id.riding_history_mListView);
		// The test server starts each test with 3 rides for the demo user.
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getChildAt(0);
		assertEquals("清晨环湖", ((TextView) row.findViewById(R.id.tv_riding_list_titile)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.tv_riding_list_time)).getText().toString()
				.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertEquals("25.60", ((TextView) row.findViewById(R.id.tv_riding_list_kilo)).getText().toString());

		confirm(rh.findViewById(R.id.riding_history_qingkong), "是否清空骑行记录？");
		waitForToast("删除骑行记录成功");
		// Clearing succeeds and closes the history screen; a fresh one then shows the empty
		// marker, and clearing again is refused with "您还没有骑行记录".
		assertTrue(rh.isFinishing());

		rh = history();
		assertEquals(View.VISIBLE, rh.findViewById(R.id.mine_ridding_no).getVisibility());
		confirm(rh.findViewById(R.id.riding_history_qingkong), "是否清空骑行记录？");
		waitForToast("您还没有骑行记录");
	}

	@Test
	public void rideDetailShowsFiguresTrackOrPictureFullScreenAndDeletes() throws Exception {
		logIn();
		RidingHistory_Activity rh = history();
		Intent second = openRow(rh, 1);
		Intent first = openRow(rh, 0);
		// the device's fixes during the first ride, recorded by the riding centre's trace
		long start = Long.parseLong(((com.rentezo.linqibike.bean.SysRideRecord) first.getSerializableExtra("rideReport")).getStartStamp());
		ride(start * 1000 + 60000, 4).findViewById(R.id.ll_riding_finish).performClick();

		RidingHistoryDetail_Activity rd = Robolectric.buildActivity(RidingHistoryDetail_Activity.class, first).setup().get();
		BaiduMap map = ((MapView) rd.findViewById(R.id.bmapView)).getMap();
		waitFor(() -> map.getOverlays().size() == 3);
		// On the detail screen the track is overlay 2, with one point for each of the 4 fixes.
		assertEquals(4, ((PolylineOptions) map.getOverlays().get(2)).points.size());
		assertEquals(View.VISIBLE, rd.findViewById(R.id.bmapView).getVisibility());
		assertEquals(View.GONE, rd.findViewById(R.id.iv_riding_report_rideImage).getVisibility());
		// The figures come from the stored record, not from the fixes just fed.
		assertEquals("清晨环湖 25.60 01:30:00 0.00 17.07 768.00", text(rd, R.id.tv_riding_report_title) + " "
				+ text(rd, R.id.tv_riding_report_kilo) + " " + text(rd, R.id.tv_riding_report_time) + " "
				+ text(rd, R.id.tv_riding_report_speed) + " " + text(rd, R.id.tv_riding_report_avespeed) + " "
				+ text(rd, R.id.tv_riding_report_colrie));

		// The full-screen button toggles the figures panel: the first tap hides it and the second
		// shows it again.
		rd.findViewById(R.id.iv_riding_report_fillscreen).performClick();
		assertEquals(View.GONE, rd.findViewById(R.id.iv_ridding_linearlayout).getVisibility());
		rd.findViewById(R.id.iv_riding_report_fillscreen).performClick();
		assertEquals(View.VISIBLE, rd.findViewById(R.id.iv_ridding_linearlayout).getVisibility());

		confirm(rd.findViewById(R.id.iv_riding_report_delete), "是否删除本次骑行记录？");
		waitForToast("删除骑行记录成功");
		assertTrue(rd.isFinishing());
		// 3 rides, minus the one deleted here, plus the one finished at the start of the test.
		assertEquals(3, ((ListView) history().findViewById(R.id.riding_history_mListView)).getAdapter().getCount()); // with the ride finished above

		// no fixes during the second ride: its picture instead of the map
		final RidingHistoryDetail_Activity other = Robolectric.buildActivity(RidingHistoryDetail_Activity.class, second).setup().get();
		waitFor(() -> other.findViewById(R.id.bmapView).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, other.findViewById(R.id.iv_riding_report_rideImage).getVisibility());
	}

	@Test
	public void finishedRideIsListedInHistoryAndItsDetailDrawsTheRiddenTrack() throws Exception {
		logIn();
		long t = System.currentTimeMillis();
		Riding_Activity riding = ride(t, 3);
		// The ride is titled after its start time, which the test server's last stored ride must
		// match before the history is opened.
		String title = com.rentezo.linqibike.utils.DateUtil.getDateToString(t);
		riding.findViewById(R.id.ll_riding_finish).performClick();
		waitFor(() -> server.lastRide().get("title").getAsString().equals(title));
		riding.findViewById(R.id.ll_riding_history).performClick();
		RidingHistory_Activity rh = Robolectric.buildActivity(RidingHistory_Activity.class,
				shadowOf(riding).getNextStartedActivity()).setup().get();
		ListView list = (ListView) rh.findViewById(R.id.riding_history_mListView);
		waitFor(() -> list.getChildCount() > 0);
		// The first row's bar-joined texts must be the title, a minute-precision time, 0.11 and
		// its unit.
		assertTrue(rowTexts(list).get(0).matches(title + "\\|\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d\\|0\\.11\\|公里\\|"));

		RidingHistoryDetail_Activity rd = Robolectric.buildActivity(RidingHistoryDetail_Activity.class, openRow(rh, 0)).setup().get();
		BaiduMap map = ((MapView) rd.findViewById(R.id.bmapView)).getMap();
		waitFor(() -> map.getOverlays().size() == 3);
		assertEquals(3, ((PolylineOptions) map.getOverlays().get(2)).points.size());
		// The same figures as the riding centre showed for 3 fixes: 0.11 km, 40 s, 18.00 km/h, a
		// 10.02 km/h average and 3.03.
		assertEquals(title + " 0.11 00:00:40 18.00 10.02 3.03", text(rd, R.id.tv_riding_report_title) + " "
				+ text(rd, R.id.tv_riding_report_kilo) + " " + text(rd, R.id.tv_riding_report_time) + " "
				+ text(rd, R.id.tv_riding_report_speed) + " " + text(rd, R.id.tv_riding_report_avespeed) + " "
				+ text(rd, R.id.tv_riding_report_colrie));
	}

	@Test
	public void failedTrackQueryIsShownAndItsThreadEnds() throws Exception {
		logIn();
		Intent first = openRow(history(), 0);
		// A directory at the trace file's path makes the track query fail, so the detail screen
		// takes its failure path.
		new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "trace_117022_LQ_1.txt").mkdir(); // unreadable trace
		Robolectric.buildActivity(RidingHistoryDetail_Activity.class, first).setup();
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("track请求失败回调接口消息 : "));
		// Besides the failure toast, the test requires that no thread is left inside
		// onRequestFailedCallback.
		waitFor(() -> threadsRunning(f -> f.getMethodName().equals("onRequestFailedCallback")) == 0);
	}

	@Test
	public void historyShowsConnectionAndServerErrors() throws Exception {
		logIn();
		// The intent is captured before the history is cleared, so the detail screen opens a ride
		// that the server no longer has; deleting it gets "骑行记录不存在" and the screen stays open.
		Intent first = openRow(history(), 0);
		confirm(history().findViewById(R.id.riding_history_qingkong), "是否清空骑行记录？");
		waitForToast("删除骑行记录成功");
		RidingHistoryDetail_Activity rd = Robolectric.buildActivity(RidingHistoryDetail_Activity.class, first).setup().get();
		confirm(rd.findViewById(R.id.iv_riding_report_delete), "是否删除本次骑行记录？");
		waitForToast("骑行记录不存在");
		assertFalse(rd.isFinishing());

		// With requests sent through port 1 the connection fails: the history shows its empty
		// marker along with the "无法连接到服务器" toast.
		useProxyPort(1);
		RidingHistory_Activity rh = history();
		assertEquals(View.VISIBLE, rh.findViewById(R.id.mine_ridding_no).getVisibility());
		waitForToast("无法连接到服务器");
	}
}
