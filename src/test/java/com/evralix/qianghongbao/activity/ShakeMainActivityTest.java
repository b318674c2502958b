/*
 * Robolectric tests of the shake screen, run against the test server's State. Each test signs a
 * user in, opens the screen, fakes accelerometer readings with shake() and waits for the replies.
 * It then checks the screen's labels, the dialog on top and the server's record of the user. The
 * accelerometer is registered before each test, and the WeChat pay result is set back to -2 after
 * each test.
 */
package com.evralix.qianghongbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.evralix.lmsq.wxapi.WXPayEntryActivity;
import com.evralix.qianghongbao.AppTest;
import com.evralix.qianghongbao.R;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import server.State;

public class ShakeMainActivityTest extends AppTest {
	/**
	 * Registered again before every test; shake() sends its reading only to listeners of this
	 * sensor.
	 */
	private Sensor accelerometer;
	private SensorManager sensors;

	/** The phone's accelerometer, as Robolectric's sensor manager provides one. */
	@Before
	public void addAccelerometer() {
		sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
	}

	/**
	 * Puts the pay result back to -2, under which the VIP test expects the refusal toast, so a
	 * test that set 0 leaves no paid state behind.
	 */
	@After
	public void unpaid() {
		WXAPIFactory.setPayResult(-2);
	}

	/**
	 * The server's record of whoever open() signed in; tests read its balance, 牛币 and VIP level
	 * directly to see what a shake or purchase changed.
	 */
	private State.User user;
	/**
	 * Kept so a test can pause and resume the same screen after setup.
	 */
	private ActivityController<ShakeMainActivity> screen;

	/**
	 * Signs the user in before the screen is built, and idles so the screen's first replies have
	 * landed before the activity is returned.
	 */
	private ShakeMainActivity open(String openId) {
		user = signedIn(openId);
		screen = Robolectric.buildActivity(ShakeMainActivity.class).setup();
		idle(1000);
		return screen.get();
	}

	/** A user's shake: a reading well above the 15 m/s² threshold, then the replies. */
	private void shake() {
		// The x value alone, 19.6, is twice the 9.8 given on z.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {19.6f, 4f, 9.8f}).build(), accelerometer);
		// Leaves time for the draw request and its reply to update the labels and show any dialog.
		idle(1500);
	}

	/** The texts of the dialog on top. */
	static List<String> dialogTexts() {
		List<String> texts = new ArrayList<>();
		List<View> views = new ArrayList<>();
		views.add(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		// Breadth-first walk: the list grows while it is read, so children appended below are
		// visited later in the same loop.
		for (int i = 0; i < views.size(); i++) {
			View v = views.get(i);
			// A hidden view is skipped before its children are queued, so nothing under a hidden
			// group is collected.
			if (v.getVisibility() != View.VISIBLE)
				continue;
			if (v instanceof TextView)
				texts.add(((TextView) v).getText().toString());
			for (int k = 0; v instanceof ViewGroup && k < ((ViewGroup) v).getChildCount(); k++)
				views.add(((ViewGroup) v).getChildAt(k));
		}
		return texts;
	}

	@Test
	public void theScreenShowsTheShakesLeftAndTheLastWinnersPrize() {
		ShakeMainActivity shake = open("o_shake_screen");
		assertEquals("今日还能摇3次", text(shake, R.id.tv_shake_left));
		assertTrue(text(shake, R.id.tv_shake_lucky_title).matches("恭喜获得.+红包\\d+\\.\\d\\d元"));
		assertTrue(text(shake, R.id.tv_shake_lucky_info).matches("第\\d+次摇一摇 \\d{4}\\.\\d\\d\\.\\d\\d"));
		NetworkImageView prize = (NetworkImageView) shake.findViewById(R.id.img_shake_lucky_prize);
		assertTrue(prize.getImageURL().startsWith("http://static.example/img/merchant_"));
		prize.performClick();
		Intent link = shadowOf(shake).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertTrue(link.getDataString().startsWith("http://static.example/shake/"));

		// A shake the server fails: the phone still listens, and the next shake draws.
		State.down = true;
		shake();
		assertEquals("服务器错误，请稍后重试", ShadowToast.getTextOfLatestToast());
		State.down = false;
		// The failed shake costs no chance: after this good one the count drops only from 3 to 2.
		shake();
		assertEquals("今日还能摇2次", text(shake, R.id.tv_shake_left));
	}

	@Test
	public void aShakeWinsThePrizeTheServerDrawsUntilNoneAreLeftAndAgainAfterBuyingMore() {
		ShakeMainActivity shake = open("o_shake_win");
		// Three rounds for the three shakes of the day; left is the count the label must show
		// after each one.
		for (int left = 2; left >= 0; left--) {
			int balance = user.balance;
			shake();
			// Balances are in cents, so a win of 123 becomes "¥1.23", and cash.substring(1) drops
			// the sign so the title check looks for "1.23".
			int money = user.balance - balance;
			assertTrue(money > 0);
			String cash = String.format("¥%d.%02d", money / 100, money % 100);
			assertTrue(dialogTexts().contains(cash));
			assertEquals("今日还能摇" + left + "次", text(shake, R.id.tv_shake_left));
			assertEquals("测试用户", text(shake, R.id.tv_shake_lucky_name));
			assertTrue(text(shake, R.id.tv_shake_lucky_title).endsWith("红包" + cash.substring(1) + "元"));
			assertTrue(text(shake, R.id.tv_shake_lucky_info).endsWith(new SimpleDateFormat("yyyy.MM.dd").format(new Date())));
			// The last prize dialog stays open, because the no-chances check below compares
			// against it and uses its again button.
			if (left > 0)
				ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_shake_close).performClick();
		}
		Vibrator vibrator = (Vibrator) shake.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(500, shadowOf(vibrator).getMilliseconds());
		// Read by field name, so renaming soundPool in the activity breaks this line.
		SoundPool sounds = ReflectionHelpers.getField(shake, "soundPool");
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.shake_sound_male));

		// None left: the shake is felt, but no request goes out.
		Dialog last = ShadowDialog.getLatestDialog();
		// The balance must not move: with no chances left, a shake reaches neither the server nor
		// a new dialog.
		int balance = user.balance;
		shake();
		assertEquals("今日机会已用完", ShadowToast.getTextOfLatestToast());
		assertEquals(last, ShadowDialog.getLatestDialog());
		assertEquals(balance, user.balance);

		// Five more for 100 牛币, and the next shake draws again.
		last.findViewById(R.id.btn_dialog_shake_again).performClick();
		idle(1000);
		assertEquals("今日还能摇5次", text(shake, R.id.tv_shake_left));
		shake();
		assertTrue(user.balance > balance);
		assertEquals("今日还能摇4次", text(shake, R.id.tv_shake_left));
	}

	@Test
	public void shakeAgainWithOneOrNoneLeftExchanges牛币ForMoreShakes() {
		ShakeMainActivity shake = open("o_shake_again");
		shake();
		// With two shakes still left, the again button buys nothing and the count stays at 2.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_shake_again).performClick();
		idle(1000);
		assertEquals("今日还能摇2次", text(shake, R.id.tv_shake_left));
		int nb = user.nb;
		shake();
		// At one left it does buy: 1 + 5 = 6 shakes for 100 牛币, and the dialog closes.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_shake_again).performClick();
		idle(1000);
		assertEquals("今日还能摇6次", text(shake, R.id.tv_shake_left));
		assertEquals(nb - 100, user.nb);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void upgradeFromThePrizeDialogOrdersTheShakeVipThroughWeChatPay() {
		ShakeMainActivity shake = open("o_shake_vip");
		// First -2, then 0: the same upgrade path must be refused once, then succeed and raise the
		// VIP level from 0 to 1.
		for (int paid : new int[] {-2, 0}) {
			WXAPIFactory.setPayResult(paid);
			shake.findViewById(R.id.rl_shake_lucky).performClick();
			assertTrue(dialogTexts().contains("摇一摇大礼包"));
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_shake_upgrade).performClick();
			idle(1000);
			// The pay intent is taken from the application rather than the activity, then run as
			// WXPayEntryActivity, whose toast carries the outcome.
			Intent pay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(WXPayEntryActivity.class.getName(), pay.getComponent().getClassName());
			Robolectric.buildActivity(WXPayEntryActivity.class, pay).setup();
			idle(1000);
			assertEquals(paid == 0 ? "恭喜您成为摇一摇VIP" : "请重新购买", ShadowToast.getTextOfLatestToast());
			assertEquals(paid == 0 ? 1 : 0, user.vipLevel());
		}
		// Pausing and resuming must bring the new count to the screen, which reads 13 after the
		// upgrade.
		screen.pause().resume();
		idle(1000);
		assertEquals("今日还能摇13次", text(shake, R.id.tv_shake_left));
	}
}
