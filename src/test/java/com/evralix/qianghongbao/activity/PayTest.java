/*
 * Tests three purchases end to end: 牛币 paid from the account balance, 牛币 paid partly by a red
 * packet and the rest through WeChat Pay, and VIP levels, which go through WeChat Pay even when
 * the balance would cover them. home signs a user in with a balance, shows StartActivity and
 * pauses it, so that resuming it later shows the counts a purchase changed. order opens
 * OrderingActivity on one shop item. wechatAnswers takes the payment intent the paying screen
 * started and runs WXPayEntryActivity on it, which delivers the result WXAPIFactory.setPayResult
 * last set. The assertions read the outcome from toasts, the order views and the State records.
 */
package com.evralix.qianghongbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.evralix.lmsq.wxapi.WXPayEntryActivity;
import com.evralix.qianghongbao.AppTest;
import com.evralix.qianghongbao.R;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.State;

public class PayTest extends AppTest {

	/**
	 * The pay result is held in a static on WXAPIFactory, so it outlives a test. Putting it back
	 * to -2, which the tests see answered with 请重新购买, makes each test start unpaid.
	 */
	@After
	public void unpaid() {
		WXAPIFactory.setPayResult(-2);
	}

	/** A signed-in user with this balance, and the home screen left for another screen. */
	private static ActivityController<StartActivity> home(String openId, int balance) {
		State.User user = signedIn(openId);
		// State is changed only while holding its class lock, as every write to it in these tests
		// is.
		synchronized (State.class) {
			user.balance = balance;
		}
		// setup runs the screen through create, start and resume, and the idle lets its loading
		// finish before the pause.
		ActivityController<StartActivity> home = Robolectric.buildActivity(StartActivity.class).setup();
		idle(800);
		return home.pause();
	}

	/** WeChat (its stand-in) answers the payment the screen started: its answer reaches WXPayEntryActivity. */
	private static void wechatAnswers(Activity payer) {
		idle(800);
		// Taking the next started intent consumes it, so each call expects one new payment start
		// since the last call.
		Intent answer = shadowOf(payer).getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
		Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
		idle(800);
	}

	private static Activity order(int item) {
		return Robolectric.buildActivity(OrderingActivity.class, new Intent().putExtra("SHOP_ITEM_INDEX", item)).setup().get();
	}

	@Test
	public void buyingNbThatTheBalanceCoversShowsTheOrderAndTheNewCountAtHome() {
		// Worked numbers: a balance of 2000 less the 1500 of item 7 leaves 500, shown at home as
		// 5.00, and the nb count rises from 200 to 1700.
		ActivityController<StartActivity> home = home("o_pay_balance", 2000);
		Activity order = order(7);
		assertEquals(View.GONE, order.findViewById(R.id.tv_order_balance_not_enough).getVisibility());
		order.findViewById(R.id.btn_place_order).performClick();
		idle(800);
		assertEquals(View.VISIBLE, order.findViewById(R.id.ll_order_process).getVisibility());
		assertEquals("1500牛币", text(order, R.id.tv_trade_name));
		assertEquals("牛牛账户", text(order, R.id.tv_trade_target));
		home.resume();
		assertEquals("1700", text(home.get(), R.id.tv_start_nb));
		assertEquals("5.00", text(home.get(), R.id.tv_start_lm_balance));

		// With 500 left, item 9 is refused by a toast before any payment starts.
		Activity cash = order(9);
		cash.findViewById(R.id.btn_place_order).performClick();
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void buyingNbThroughWechatPayIsRefusedUntilWechatPaidAndTheServerVerified() {
		ActivityController<StartActivity> home = home("o_pay_wechat", 1000);
		Activity order = order(7);
		// The second payment option applies a red packet: of the 30.00 due, 10.00 is covered by
		// the 1000 balance and 20.00 is left for WeChat Pay.
		order.findViewById(R.id.rb_order_item_2).performClick();
		assertEquals("已使用红包抵10.00元, 还需支付20.00元", text(order, R.id.tv_order_balance_not_enough));

		// By default WeChat answers unpaid.
		order.findViewById(R.id.btn_place_order).performClick();
		wechatAnswers(order);
		assertEquals("请重新购买", ShadowToast.getTextOfLatestToast());

		// A paid answer that WeChat Pay never took: the server's verify says unpaid.
		ShadowToast.reset();
		// orderingHandler is a static field, so the message reaches the ordering screen without
		// any WXPayEntryActivity run.
		WXPayEntryActivity.orderingHandler.obtainMessage(24578).sendToTarget();
		idle(800);
		assertEquals("请重新购买", ShadowToast.getTextOfLatestToast());
		assertEquals(200, State.byOpenId("o_pay_wechat").nb);
		assertEquals(View.GONE, order.findViewById(R.id.ll_order_process).getVisibility());

		// Paid this time: the 20.00 from WeChat plus the 10.00 packet buy 3000 nb, giving 200 +
		// 3000 = 3200 at home, and the balance is spent down to 0.00.
		WXAPIFactory.setPayResult(0);
		order.findViewById(R.id.btn_place_order).performClick();
		wechatAnswers(order);
		assertEquals("3000牛币", text(order, R.id.tv_trade_name));
		home.resume();
		assertEquals("3200", text(home.get(), R.id.tv_start_nb));
		assertEquals("0.00", text(home.get(), R.id.tv_start_lm_balance));
	}

	@Test
	public void vipIsBoughtThroughWechatPayThoughTheBalanceCoversItAndShowsAtHomeAndInTheGroups() {
		// A balance of 2500 would cover a VIP, yet btn_vip_1 still starts a WeChat payment, and
		// the first, unpaid answer leaves the level at 0.
		ActivityController<StartActivity> home = home("o_pay_vip", 2500);
		VIPHomeActivity vip = Robolectric.buildActivity(VIPHomeActivity.class).setup().get();
		vip.findViewById(R.id.btn_vip_1).performClick();
		wechatAnswers(vip);
		assertEquals("请重新购买", ShadowToast.getTextOfLatestToast());
		assertEquals(0, State.byOpenId("o_pay_vip").vipLevel());

		WXAPIFactory.setPayResult(0);
		vip.findViewById(R.id.btn_vip_1).performClick();
		wechatAnswers(vip);
		assertEquals("恭喜您成为牛牛VIP", ShadowToast.getTextOfLatestToast());
		assertTrue(vip.isFinishing());
		assertEquals(1, State.byOpenId("o_pay_vip").vipLevel());

		// The pay result stays 0 from above, so joining VIP3 from a fresh screen succeeds at once
		// and raises the level from 1 to 3.
		vip = Robolectric.buildActivity(VIPHomeActivity.class).setup().get();
		vip.findViewById(R.id.ll_join_vip3).performClick();
		wechatAnswers(vip);
		assertTrue(vip.isFinishing());
		assertEquals(3, State.byOpenId("o_pay_vip").vipLevel());
		home.resume();
		assertEquals(View.VISIBLE, home.get().findViewById(R.id.rl_start_vip_on).getVisibility());
		assertEquals(R.drawable.img_btn_vip3_on,
				shadowOf(home.get().findViewById(R.id.rl_start_vip_on).getBackground()).getCreatedFromResId());
		assertEquals("59", text(home.get(), R.id.tv_start_vip_days));
		// 25.00 is the untouched 2500, so neither VIP purchase drew on the balance.
		assertEquals("25.00", text(home.get(), R.id.tv_start_lm_balance));
		// Opening the group home after becoming VIP must not bring up BigGiftMonkeyDialog as the
		// latest dialog.
		Robolectric.buildActivity(LMGroupHomeActivity.class).setup();
		assertFalse(ShadowDialog.getLatestDialog() instanceof BigGiftMonkeyDialog);
	}
}
