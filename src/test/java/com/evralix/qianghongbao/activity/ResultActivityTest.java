/*
 * Tests the screen shown after a red packet grab and the records screen it leads to. record writes
 * rows straight into the records table of DatabaseHelper, and the lucky_money_settings preferences
 * hold the running totals that both screens show. result builds the intent for a won or missed
 * grab. The second test delivers new results to a screen that is already open through newIntent.
 */
package com.evralix.qianghongbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.evralix.qianghongbao.AppTest;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.DatabaseHelper;
import com.evralix.qianghongbao.widget.CircularProgressDrawable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

public class ResultActivityTest extends AppTest {

	/**
	 * Every row is marked grabbed with statusQiang 1. open decides whether the packet counts as
	 * opened, and tsOpen equals the grab time.
	 */
	private static void record(SQLiteDatabase db, String who, float money, long time, int open) {
		ContentValues row = new ContentValues();
		row.put("who", who);
		row.put("money", money);
		row.put("timestamp", time);
		row.put("statusQiang", 1);
		row.put("statusOpen", open);
		row.put("tsOpen", time);
		db.insert("records", null, row);
	}

	private static Intent result(boolean ok) {
		return new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class).putExtra("result", ok)
				.putExtra("who", "张三").putExtra("money", 1.5f);
	}

	@Test
	public void aGrabShowsItsResultAndTotalsAndTheRecordsScreenListsTheOpenedPackets() {
		Context app = RuntimeEnvironment.getApplication();
		// Totals of 12.5 over 3 opened packets and 1 failure, which the profile shows as 4
		// detections and 3 successes.
		app.getSharedPreferences("lucky_money_settings", Context.MODE_PRIVATE).edit()
				.putFloat("lucky_money_total_succeed", 12.5f).putInt("lucky_money_open_succeed", 3)
				.putInt("lucky_money_open_failure", 1).commit();
		SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
		// Three rows, two of them opened, inserted out of time order. The list puts the row at t
		// first and the one at t + 60000 second, and leaves out the unopened one.
		long t = 1700000000000L;
		record(db, "李四", 2f, t + 60000, 1);
		record(db, "王五", 0.5f, t + 120000, 0);
		record(db, "张三", 1.5f, t, 1);

		Activity ok = Robolectric.buildActivity(ResultActivity.class, result(true)).setup().get();
		assertEquals("1.50", text(ok.getWindow().getDecorView(), R.id.txt_money));
		// The elapsed time may read 0.1 or 0.2 seconds, so the pattern accepts either.
		assertTrue(text(ok.getWindow().getDecorView(), R.id.txt_result).matches("用时0\\.[12]秒,击败了全国90%的人"));
		assertEquals("已累计帮您抢到红包3个,12.50元", text(ok.getWindow().getDecorView(), R.id.txt_result2));
		// After 1 s of the countdown the close text reads 5 seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("最小化5秒", text(ok.getWindow().getDecorView(), R.id.txt_auto_close));
		long now = SystemClock.uptimeMillis();
		// A touch stops the countdown: its text is hidden and the screen is still open 10 s later.
		ok.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.GONE, ok.findViewById(R.id.txt_auto_close).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertFalse(ok.isFinishing());

		ok.findViewById(R.id.btn_go_profile).performClick();
		Intent next = shadowOf(ok).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
		Activity profile = Robolectric.buildActivity(ProfileActivity.class, next).setup().get();
		assertEquals("12.50", text(profile.getWindow().getDecorView(), R.id.text_stat_2));
		assertEquals("探测红包4次", text(profile.getWindow().getDecorView(), R.id.text_stat_3));
		assertEquals("成功抢到3次", text(profile.getWindow().getDecorView(), R.id.text_stat_4));
		assertTrue(((ImageView) profile.findViewById(R.id.img_progress)).getDrawable() instanceof CircularProgressDrawable);
		ListView list = (ListView) profile.findViewById(R.id.list_lucky_money_records);
		assertEquals(2, list.getChildCount());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		assertEquals("张三", text(list.getChildAt(0), R.id.text_who));
		assertEquals("1.50元", text(list.getChildAt(0), R.id.text_money));
		assertEquals(sdf.format(new Date(t)), text(list.getChildAt(0), R.id.text_time));
		assertEquals("李四", text(list.getChildAt(1), R.id.text_who));
		assertEquals("2.00元", text(list.getChildAt(1), R.id.text_money));
		profile.findViewById(R.id.btn_profile_right).performClick();
		assertEquals(VIPHomeActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
		profile.findViewById(R.id.btn_page_back).performClick();
		assertTrue(profile.isFinishing());

		// A missed packet: the failure page, which closes itself once the countdown runs out.
		Activity missed = Robolectric.buildActivity(ResultActivity.class, result(false)).setup().get();
		assertTrue(visibleTexts(missed).contains("手慢了，红包派完了"));
		assertTrue(text(missed.getWindow().getDecorView(), R.id.txt_result_time).matches("用时0\\.[12]秒"));
		// Seven seconds is enough for the countdown to finish the missed screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertTrue(missed.isFinishing());
	}

	@Test
	public void aSecondResultDeliveredToTheOpenScreenShowsItsOwnMoney() {
		ActivityController<ResultActivity> screen = Robolectric.buildActivity(ResultActivity.class, result(true)).setup();
		// newIntent on the open screen must replace the shown money with 3.20, and a missed result
		// must switch the screen to the failure text.
		screen.newIntent(result(true).putExtra("who", "李四").putExtra("money", 3.2f));
		assertEquals("3.20", text(screen.get().getWindow().getDecorView(), R.id.txt_money));
		screen.newIntent(result(false));
		assertTrue(visibleTexts(screen.get()).contains("手慢了，红包派完了"));
	}
}
