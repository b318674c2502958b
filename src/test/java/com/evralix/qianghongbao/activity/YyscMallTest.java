/*
 * Robolectric tests of the mall screens (goods list, goods detail, account tabs, winner history,
 * participants and posts), run against the test server's State. The static helpers open the next
 * started screen from its intent and collect the texts of the dialog on top. They also drag lists
 * to refresh them and post forms over HTTP as another user's phone would, so a test can change the
 * server between two loads. Numbers are paid with 牛币 or through the WeChat pay screen, whose faked
 * result is set back to unpaid after each test.
 */
package com.evralix.qianghongbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.evralix.qianghongbao.AppTest;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.YyscProductBean;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import server.State;

public class YyscMallTest extends AppTest {

	/**
	 * Sets the pay result back to -2, the unpaid value; withTooFewNb sets 0 partway through and
	 * must not leave it for the next test.
	 */
	@After
	public void unpaid() {
		WXAPIFactory.setPayResult(-2);
	}

	/** A signed-in user holding this many 牛币. */
	static State.User user(String openId, int nb) {
		// Writes the 牛币 of the record keyed "device-" + openId while holding State.class's lock,
		// before signing in, so the record holds them before the app first loads it.
		synchronized (State.class) {
			State.user("device-" + openId).nb = nb;
		}
		return signedIn(openId);
	}

	static ListView list(Activity a, int id) {
		// The pull-to-refresh widget wraps a ListView; rows and counts are read from the inner
		// list.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	static <T extends Activity> T open(Activity from, Class<T> cls) {
		// Consumes the next started intent, fails unless it targets cls, and builds cls with that
		// same intent so its extras reach the new screen.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		T a = Robolectric.buildActivity(cls, next).setup().get();
		idle(1000);
		return a;
	}

	/** The texts of the dialog on top, each followed by "|". */
	static String dialogTexts() {
		Dialog d = ShadowDialog.getLatestDialog();
		StringBuilder s = new StringBuilder();
		// Returns an empty string when no dialog was shown or the latest one is closed.
		if (d != null && d.isShowing())
			texts(d.getWindow().getDecorView(), s);
		return s.toString();
	}

	static void texts(View v, StringBuilder s) {
		// Depth-first in child order, leaving out a hidden view's whole subtree: a title above two
		// buttons gives "title|b1|b2|".
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView)
			s.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), s);
	}

	/** A finger dragging across the view from its middle, then letting go. */
	static void drag(View v, int dx, int dy) {
		// All events share the down time t; the moves come 30 ms apart and the up comes at t +
		// 400.
		long t = SystemClock.uptimeMillis();
		int x = v.getWidth() / 2, y = v.getHeight() / 2;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		idle(1000);
	}

	/** What another user's phone sends. */
	static String post(String url, String form) throws Exception {
		// setDoOutput(true) plus a written body makes HttpURLConnection send a POST, even with the
		// empty form the help check sends.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(readAll(in), StandardCharsets.UTF_8);
		}
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// read returns -1 at the end of the stream, which ends the loop; with a 4096-byte buffer
		// it blocks rather than returning 0.
		for (int n; (n = in.read(buf)) > 0; )
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	static void othersBuy(int roundId, int count) throws Exception {
		// A purchase by the seeded user o_seed_2 sent straight to the pay endpoint, not through
		// the app; the reply must report result 0.
		assertTrue(post("http://pay.example/pay.jsp", "cmd=3&wx_open_id=o_seed_2&goods_round_id=" + roundId
				+ "&count=" + count).contains("\"result\":0"));
	}

	/** Opens the detail of the goods in list row pos, as 立即参与 does. */
	static YyscGoodsDetailActivity detail(YyscMainActivity main, int pos) {
		// pos counts the list's visible child rows, not adapter positions.
		list(main, R.id.ptr_yysc_main_list).getChildAt(pos).findViewById(R.id.btn_yysc_join_event).performClick();
		return open(main, YyscGoodsDetailActivity.class);
	}

	static int roundId(Intent detail) {
		// The round id travels in the detail intent's yysc_product extra.
		return ((YyscProductBean) detail.getParcelableExtra("yysc_product")).getmGoodsRoundId();
	}

	/** Taps + as often as given, then 立即夺宝. */
	static void buy(YyscGoodsDetailActivity detail, int more) {
		// The taps add to the detail screen's starting quantity: from the default 5, buy(detail,
		// 1) buys 6.
		for (int i = 0; i < more; i++)
			detail.findViewById(R.id.snp_btn_increase).performClick();
		detail.findViewById(R.id.btn_yysc_buy).performClick();
		idle(1000);
	}

	/** The lucky-number dialog's text for these consecutive codes. */
	static String codes(int first, int count) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < count; i++)
			s.append(10000001 + first + i).append("  ").append(i % 3 == 2 ? "\n" : "");
		return s.toString();
	}

	@Test
	public void goodsListShowsProgressRefreshesOnPullAndShowsTheTipsEveryFifthVisit() throws Exception {
		signedIn("yysc-list");
		ActivityController<YyscMainActivity> controller = Robolectric.buildActivity(YyscMainActivity.class).setup();
		idle(1000);
		YyscMainActivity main = controller.get();
		// The tips dialog is already up on this first visit; tapping its body closes it.
		Dialog tips = ShadowDialog.getLatestDialog();
		assertTrue(tips instanceof YyscTipsDialog && tips.isShowing());
		tips.findViewById(R.id.ll_tips_dialog).performClick();
		assertFalse(tips.isShowing());

		View row = list(main, R.id.ptr_yysc_main_list).getChildAt(0);
		assertEquals("进行中", text(row, R.id.tv_yysc_goods_status));
		assertTrue(text(row, R.id.tv_yysc_goods_name).matches("\\[\\d+期]小米充电宝 10000mAh"));
		int sold = Integer.parseInt(text(row, R.id.tv_yysc_goods_sold));
		// The progress is sold out of 20, truncated: 7 sold gives 7 * 100 / 20 = 35%.
		assertEquals(sold * 100 / 20 + "%", text(row, R.id.tv_yysc_goods_progress));
		row.performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(YyscGoodsDetailActivity.class.getName(), detail.getComponent().getClassName());

		// Two numbers bought on the server by another user; only the pull-down drag below reloads
		// the list, which must then count them.
		othersBuy(roundId(detail), 2);
		drag(main.findViewById(R.id.ptr_yysc_main_list), 0, 300);
		row = list(main, R.id.ptr_yysc_main_list).getChildAt(0);
		assertEquals(Integer.toString(sold + 2), text(row, R.id.tv_yysc_goods_sold));
		assertEquals((sold + 2) * 100 / 20 + "%", text(row, R.id.tv_yysc_goods_progress));

		// The tips show again only on the sixth visit, five after the first.
		for (int visit = 2; visit <= 6; visit++) {
			controller.pause().resume();
			idle(300);
			assertEquals(visit == 6, tips.isShowing());
		}

		main.findViewById(R.id.btn_yysc_page_option).performClick();
		Intent help = shadowOf(main).getNextStartedActivity();
		assertEquals(GeneralWebviewActivity.class.getName(), help.getComponent().getClassName());
		// The help url is fetched over HTTP, and its body must contain 一元商城规则.
		assertTrue(post(help.getStringExtra("url_to_load"), "").contains("一元商城规则"));
	}

	@Test
	public void numbersBoughtWithNbShowInThePendingTab() {
		// 5000 牛币 is enough to pay without WeChat.
		State.User me = user("yysc-buy", 5000);
		YyscMainActivity main = Robolectric.buildActivity(YyscMainActivity.class).setup().get();
		idle(1000);
		YyscGoodsDetailActivity detail = detail(main, 2);
		assertTrue(text(detail, R.id.tv_yysc_goods_name).endsWith("]Kindle 电子书阅读器"));
		int sold = Integer.parseInt(text(detail, R.id.tv_yysc_goods_sold));
		assertEquals("50", text(detail, R.id.tv_yysc_goods_total));
		assertEquals(Integer.toString(50 - sold), text(detail, R.id.tv_yysc_goods_left));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_yysc_history).getVisibility());
		assertTrue(text(detail, R.id.tv_yysc_winner_goods).matches("\\[\\d+期]得主:.+"));
		// The quantity picker starts at 5.
		assertEquals("5", text(detail, R.id.snp_number_value));

		buy(detail, 1);
		assertEquals("恭喜,购买成功", ShadowToast.getTextOfLatestToast());
		// Six numbers cost 600 牛币, 100 each.
		assertEquals(5000 - 600, me.nb);
		main = open(detail, YyscMainActivity.class);
		main.findViewById(R.id.btn_yysc_goto_pending).performClick();
		YyscAccountActivity account = open(main, YyscAccountActivity.class);
		View row = list(account, R.id.ptr_yysc_mypendings).getChildAt(0);
		assertTrue(text(row, R.id.tv_yysc_goods_name_right).endsWith("期:Kindle 电子书阅读器"));
		// The user's six numbers follow the ones already sold, so the codes dialog lists
		// codes(sold, 6).
		assertEquals(Integer.toString(sold + 6), text(row, R.id.tv_yysc_goods_sold));
		row.findViewById(R.id.btn_yysc_goods_action).performClick();
		assertEquals("我的夺宝号码|" + codes(sold, 6) + "|关闭|", dialogTexts());
	}

	@Test
	public void withTooFewNbTheNumbersArePaidThroughWeChatAndMoreThanIsLeftIsRefused() throws Exception {
		// No 牛币, so buying opens the payment dialog instead.
		user("yysc-pay", 0);
		YyscMainActivity main = Robolectric.buildActivity(YyscMainActivity.class).setup().get();
		idle(1000);
		YyscGoodsDetailActivity detail = detail(main, 2);
		int sold = Integer.parseInt(text(detail, R.id.tv_yysc_goods_sold));
		// The pay result has not been set to 0 yet in this test, and the pay screen must report
		// the refusal.
		buy(detail, 0);
		assertTrue(ShadowDialog.getLatestDialog() instanceof YyscPaymentDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yysc_payment_wx).performClick();
		idle(1000);
		open(detail, com.evralix.lmsq.wxapi.WXPayEntryActivity.class);
		assertEquals("请重新购买", ShadowToast.getTextOfLatestToast());

		WXAPIFactory.setPayResult(0);
		buy(detail, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yysc_payment_wx).performClick();
		idle(1000);
		open(detail, com.evralix.lmsq.wxapi.WXPayEntryActivity.class);
		assertEquals("恭喜,购买成功", ShadowToast.getTextOfLatestToast());

		main = open(detail, YyscMainActivity.class);
		detail = detail(main, 2);
		int left = Integer.parseInt(text(detail, R.id.tv_yysc_goods_left));
		// The first paid purchase took the default 5 numbers.
		assertEquals(50 - sold - 5, left);
		// Another user takes one of those left, so only left - 1 remain when this screen buys.
		othersBuy(roundId(detail.getIntent()), 1);
		buy(detail, left);
		// Starting from 5, left taps would pass left, yet the picker shows exactly left; the
		// payment is then refused and no pay screen starts.
		assertEquals(Integer.toString(left), text(detail, R.id.snp_number_value));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yysc_payment_wx).performClick();
		idle(1000);
		assertEquals("请重新购买", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void pastWinnersAndARoundsParticipantsWithTheirNumbers() {
		signedIn("yysc-history");
		YyscMainActivity main = Robolectric.buildActivity(YyscMainActivity.class).setup().get();
		idle(1000);
		YyscGoodsDetailActivity detail = detail(main, 2);
		String winner = text(detail, R.id.tv_yysc_winner_goods);
		detail.findViewById(R.id.rl_yysc_history_rounds).performClick();
		YyscWinnerHistoryActivity history = open(detail, YyscWinnerHistoryActivity.class);
		View row = list(history, R.id.ptr_yysc_winner_history).getChildAt(0);
		assertEquals(winner, text(row, R.id.tv_yysc_winner_goods));
		// The detail's last winner and the first history row must agree on the lucky number and
		// the portion.
		assertEquals(text(detail, R.id.tv_yysc_lucky_number), text(row, R.id.tv_yysc_lucky_number));
		assertEquals(text(detail, R.id.tv_yysc_winner_portion), text(row, R.id.tv_yysc_winner_portion));

		row.performClick();
		YyscGoodsParticipatesActivity participants = open(history, YyscGoodsParticipatesActivity.class);
		ListView rows = list(participants, R.id.ptr_yysc_participates);
		assertEquals(5, rows.getCount());
		row = rows.getChildAt(0);
		assertEquals("财神到", text(row, R.id.tv_yysc_participate_name));
		assertTrue(text(row, R.id.tv_yysc_participate_ip).startsWith("四川成都:113."));
		row.performClick();
		// The first participant's ten numbers start 40 past the first code.
		assertEquals("我的夺宝号码|" + codes(40, 10) + "|关闭|", dialogTexts());
	}

	@Test
	public void aWonRoundInTheAccountTabsAsksForTheDeliveryAddress() {
		user("yysc-win", 5000);
		YyscMainActivity main = Robolectric.buildActivity(YyscMainActivity.class).setup().get();
		idle(1000);
		YyscGoodsDetailActivity detail = detail(main, 1);
		// Ten taps on top of the default 5.
		buy(detail, 10);
		main = open(detail, YyscMainActivity.class);
		detail = detail(main, 1);
		assertEquals("10", text(detail, R.id.tv_yysc_goods_left));
		// These last numbers close the round, which this user then finds as won under the orders
		// tab.
		buy(detail, 10);
		assertEquals("恭喜,购买成功", ShadowToast.getTextOfLatestToast());
		main = open(detail, YyscMainActivity.class);

		main.findViewById(R.id.btn_yysc_goto_mine).performClick();
		ActivityController<YyscAccountActivity> controller = Robolectric.buildActivity(YyscAccountActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		idle(1000);
		YyscAccountActivity account = controller.get();
		View won = list(account, R.id.ptr_yysc_myorders).getChildAt(0);
		// Removing the goods name leaves the round part of the label, which the opens tab puts in
		// front of the winner.
		String round = text(won, R.id.tv_yysc_goods_name).replace("100元话费", "");
		assertEquals("请填写收货地址", text(won, R.id.btn_yysc_goods_action));

		account.findViewById(R.id.yysc_account_header_1).performClick();
		idle(1000);
		assertTrue(visibleTexts(account).contains("暂无进行中的夺宝"));
		// A leftward swipe moves the pager to the next tab, whose cursor then shows.
		drag(account.findViewById(R.id.vPager), -300, 0);
		assertEquals(View.VISIBLE, account.findViewById(R.id.image_cursor_2).getVisibility());
		View row = list(account, R.id.ptr_yysc_myopens).getChildAt(0);
		assertEquals(round + "得主:测试用户", text(row, R.id.tv_yysc_winner_goods));
		assertEquals("10", text(row, R.id.tv_yysc_winner_portion));
		row.findViewById(R.id.btn_yysc_goods_action).performClick();
		assertEquals("我的夺宝号码|" + codes(0, 10) + "|关闭|", dialogTexts());

		account.findViewById(R.id.yysc_account_header_3).performClick();
		idle(1000);
		list(account, R.id.ptr_yysc_myorders).getChildAt(0).findViewById(R.id.btn_yysc_goods_action).performClick();
		YyscUserAddrActivity address = open(account, YyscUserAddrActivity.class);
		((TextView) address.findViewById(R.id.et_yysc_delivery_name)).setText("张三");
		((TextView) address.findViewById(R.id.et_yysc_delivery_addr)).setText("广东省深圳市南山区科技园1号");
		// Without a mobile number the submit fails and the screen stays open.
		address.findViewById(R.id.btn_yysc_delivery_submit).performClick();
		idle(1000);
		assertEquals("提交失败,请重新提交", ShadowToast.getTextOfLatestToast());
		assertFalse(address.isFinishing());
		((TextView) address.findViewById(R.id.et_yysc_delivery_mobile)).setText("13800138000");
		address.findViewById(R.id.btn_yysc_delivery_submit).performClick();
		idle(1000);
		assertTrue(address.isFinishing());

		// Resuming the account screen reloads the orders, which now show the address as under
		// review.
		controller.pause().resume();
		idle(1000);
		won = list(account, R.id.ptr_yysc_myorders).getChildAt(0);
		assertEquals("状态:收货地址确认中", text(won, R.id.tv_yysc_delivery_status));
		assertEquals("去晒单 赢红包", text(won, R.id.btn_yysc_goods_action));
	}

	@Test
	public void postsAreListedAndAPostWithAPhotoIsPublishedButAShortOneIsRefused() throws Exception {
		signedIn("yysc-post");
		YyscMainActivity main = Robolectric.buildActivity(YyscMainActivity.class).setup().get();
		idle(1000);
		main.findViewById(R.id.btn_yysc_goto_post).performClick();
		YyscUserPostActivity posts = open(main, YyscUserPostActivity.class);
		assertFalse(visibleTexts(posts).contains("秒杀到了小米手环，手速就是快"));
		View row = list(posts, R.id.ptr_yysc_user_posts).getChildAt(0);
		assertEquals("小红包", text(row, R.id.tv_yysc_post_name));
		assertEquals("一块钱中了充电宝，太开心了！", text(row, R.id.tv_yysc_post_content));
		row.findViewById(R.id.img_yysc_post_img1).performClick();
		ImageGeneralActivity image = open(posts, ImageGeneralActivity.class);
		assertEquals("http://static.example/img/post_1.png", image.getIntent().getStringExtra("url_to_load"));
		image.findViewById(R.id.img_fullscreen).performClick();
		assertTrue(image.isFinishing());

		posts.findViewById(R.id.btn_yysc_page_option).performClick();
		// Back hides the input that the page option button opened; the button then opens it again.
		posts.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, posts.findViewById(R.id.vg_yysc_post_input).getVisibility());
		posts.findViewById(R.id.btn_yysc_page_option).performClick();
		EditText input = (EditText) posts.findViewById(R.id.tv_yysc_post_input);
		input.setText("晒一下");
		posts.findViewById(R.id.btn_yysc_post_submit).performClick();
		assertEquals(posts.getString(R.string.error_post_too_short), ShadowToast.getTextOfLatestToast());
		input.setText("一块钱中了一百元话费，已经到账啦！");
		posts.findViewById(R.id.img_yysc_post_up1).performClick();
		// Item 1 of the chooser starts a content pick; the test answers it with a 40×30 JPEG
		// served from the registered uri.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(posts).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri photo = Uri.parse("content://media/external/images/media/7");
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		shadowOf(posts.getContentResolver()).registerInputStreamSupplier(photo,
				() -> new ByteArrayInputStream(jpeg.toByteArray()));
		shadowOf(posts).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		posts.findViewById(R.id.btn_yysc_post_submit).performClick();
		idle(1500);
		assertEquals(posts.getString(R.string.error_post_success), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, posts.findViewById(R.id.vg_yysc_post_input).getVisibility());

		// Only a pull-down refresh brings the new post to the top.
		drag(posts.findViewById(R.id.ptr_yysc_user_posts), 0, 300);
		row = list(posts, R.id.ptr_yysc_user_posts).getChildAt(0);
		assertEquals("测试用户", text(row, R.id.tv_yysc_post_name));
		assertEquals("一块钱中了一百元话费，已经到账啦！", text(row, R.id.tv_yysc_post_content));
		assertEquals(View.GONE, row.findViewById(R.id.img_yysc_post_img2).getVisibility());
		row.findViewById(R.id.img_yysc_post_img1).performClick();
		byte[] uploaded = readAll(new URL(shadowOf(posts).getNextStartedActivity().getStringExtra("url_to_load")).openStream());
		// The uploaded file must begin with the JPEG start marker 0xFF 0xD8, combined here as
		// (0xFF << 8) | 0xD8 = 0xFFD8.
		assertEquals(0xFFD8, (uploaded[0] & 255) << 8 | uploaded[1] & 255);
	}

	@Test
	public void aFailedLoadEndsTheRefreshOfEachList() {
		signedIn("yysc-down");
		State.down = true;
		// Each screen pairs with the list at the same index in lists; the goods id and tab index
		// choose what each one loads.
		Activity[] screens = {Robolectric.buildActivity(YyscMainActivity.class).setup().get(),
				Robolectric.buildActivity(YyscWinnerHistoryActivity.class, new Intent().putExtra("goods_id", 3)).setup().get(),
				Robolectric.buildActivity(YyscUserPostActivity.class).setup().get(),
				Robolectric.buildActivity(YyscAccountActivity.class, new Intent().putExtra("tab_index", 2)).setup().get()};
		int[] lists = {R.id.ptr_yysc_main_list, R.id.ptr_yysc_winner_history, R.id.ptr_yysc_user_posts, R.id.ptr_yysc_myorders};
		idle(1000);
		// After the failed loads no list may still be in its refreshing state.
		for (int i = 0; i < lists.length; i++)
			assertFalse(((PullToRefreshListView) screens[i].findViewById(lists[i])).isRefreshing());
	}

	/** The reply comes late (the queue waits) and fails after the account screen is left. */
	@Test
	public void leavingTheAccountTabsBeforeTheirLoadFailsDoesNotCrash() {
		signedIn("yysc-leave");
		State.down = true;
		RequestQueue queue = QianghongbaoApp.getInstance().getRequestQueue();
		// With the queue stopped, the requests wait while the screens are destroyed; restarting
		// the queue in finally lets the failed replies arrive afterwards and leaves it running for
		// later tests.
		queue.stop();
		try {
			for (int tab : new int[] {0, 2})
				Robolectric.buildActivity(YyscAccountActivity.class, new Intent().putExtra("tab_index", tab)).setup().pause().stop().destroy();
		} finally {
			queue.start();
		}
		// The test passes if delivering those late failures to destroyed screens throws nothing.
		idle(1500);
	}
}
