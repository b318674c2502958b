/*
 * Exercises the seckill home and the screens it leads to under Robolectric, against a server whose
 * data lives in State and which tests also change directly while holding the State.class lock.
 * Each test signs a user in, builds an activity, then moves through it with synthesized touch
 * drags and clicks. It waits on the main looper through idle so that server replies land before
 * the assertions run. openAt builds the home through open and swipes with toPage, onPage finds a
 * button on the current page, and clickAndGo returns only the intent a click starts. Outcomes are
 * read from dialogs, toasts and the user's nb in State.
 */
package com.evralix.qianghongbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evralix.qianghongbao.AppTest;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.MiaoShaGoodBean;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import server.State;

public class MiaoshaTest extends AppTest {

	@Test
	public void homeShowsTheRoundsAndPagesThroughPagerAndHeader() {
		signedIn("ms-home");
		MiaoshaMainActivity main = open();
		ViewPager pager = (ViewPager) main.findViewById(R.id.vp_ms_main);
		View header = main.findViewById(R.id.hsv_ms_main);
		assertTrue(visibleTexts(main).containsAll(Arrays.asList("惊喜连连", "普通场", "VIP1专场", "VIP2专场", "即将揭晓")));
		// The first round that has not ended is selected and centred; it has started, so nothing is left to count.
		int first = pager.getCurrentItem();
		// The header's scroll is the current item times a fifth of its width, so item 2 in a
		// 1000-pixel header gives a scroll of 400.
		assertEquals(first * header.getWidth() / 5, header.getScrollX());
		assertEquals("00:00:00.00", countdown(main));

		toPage(main, "参加秒杀");
		assertTrue(pager.getCurrentItem() > first);
		assertEquals(pager.getCurrentItem() * header.getWidth() / 5, header.getScrollX());
		// The regex only admits hours 00 and minutes 00 to 59, and rejecting the "00:00" prefix
		// demands at least one whole minute left. The countdown doubles as the failure message.
		assertTrue(countdown(main), countdown(main).matches("00:[0-5]\\d:\\d\\d\\.\\d\\d") && !countdown(main).startsWith("00:00"));

		// Dragging the header to its end selects the last round, a day away; to its start, the round drawn two hours ago.
		drag(header, header.getWidth(), -header.getWidth(), 0);
		// The drag above goes from the full width to minus the width, two widths leftwards, which
		// is far enough to reach the header's end.
		assertEquals(pager.getAdapter().getCount() - 1, pager.getCurrentItem());
		assertTrue(visibleTexts(main).containsAll(Arrays.asList("iPhone 7 32G", "VIP2级专享")));
		assertTrue(countdown(main).matches("2[34]:.*"));
		// From x 0 to twice the width is a rightward drag of two widths, back to the first round.
		drag(header, 0, header.getWidth() * 2, 0);
		assertEquals(0, pager.getCurrentItem());
		assertTrue(visibleTexts(main).containsAll(Arrays.asList("成交价 ¥", "追风少年")));
		assertEquals(View.GONE, main.findViewById(R.id.ll_chronoscope).getVisibility());
	}

	@Test
	public void aSignUpWaitsForTheDrawAndTheDrawWinsTheOpenRoundForItsNb() {
		State.User user = signedIn("ms-win");
		// openAt swipes until a page shows this text, so the pager stops on the first round
		// carrying it.
		MiaoshaMainActivity main = openAt("立即开奖");
		assertTrue(visibleTexts(main).contains("小米手环2"));
		onPage(main, R.id.btn_ms_action).performClick();
		// 1500 ms lets the sign-up request be answered before the waiting dialog is checked.
		idle(1500);
		assertTrue(ShadowDialog.getLatestDialog() instanceof MiaoshaClickDialog && ShadowDialog.getLatestDialog().isShowing());
		draw();
		assertEquals("恭喜您秒杀到了宝贝", dialogText(R.id.tv_ms_result_title));
		assertEquals("去填写收货信息", dialogText(R.id.btn_ms_result_action));
		assertEquals(100, user.nb);
		assertTrue(visibleTexts(main).containsAll(Arrays.asList("成交价 ¥", "测试用户")));
		assertEquals(View.GONE, main.findViewById(R.id.ll_chronoscope).getVisibility());
		// The intent's component names the screen the result button opens, here the user's own
		// seckill wins.
		assertEquals(MiaoshaMineActivity.class.getName(), clickAndGo(main, ShadowDialog.getLatestDialog().findViewById(R.id.btn_ms_result_action)).getComponent().getClassName());

		// A coming round takes a sign-up once and nothing is paid for it.
		ShadowDialog.getLatestDialog().dismiss();
		toPage(main, "参加秒杀");
		onPage(main, R.id.btn_ms_action).performClick();
		idle(1000);
		assertEquals("恭喜您参与成功,请等待开奖", ShadowToast.getTextOfLatestToast());
		// A second click on the same coming round must get the already-joined toast, not another
		// sign-up.
		onPage(main, R.id.btn_ms_action).performClick();
		idle(1000);
		assertEquals("您已参与本次秒杀,请等待开奖", ShadowToast.getTextOfLatestToast());
		assertEquals(100, user.nb);
	}

	@Test
	public void aLostDrawNamesTheWinnerWhoSignedUpFirst() {
		// VIP level 1 and 300 nb are set in State before the sign-in.
		State.User user = signedIn("ms-lost", 1, 300);
		MiaoshaMainActivity main = openAt("立即开奖");
		assertTrue(visibleTexts(main).containsAll(Arrays.asList("美的电饭煲", "VIP1专场")));
		onPage(main, R.id.btn_ms_action).performClick();
		draw();
		assertEquals("真遗憾没中奖", dialogText(R.id.tv_ms_result_title));
		assertEquals("升级VIP>", dialogText(R.id.btn_ms_result_vip));
		// The lost draw leaves the balance at 300.
		assertEquals(300, user.nb);
		assertTrue(visibleTexts(main).contains("幸运草"));
		assertEquals(MiaoshaParticipatesActivity.class.getName(), clickAndGo(main, ShadowDialog.getLatestDialog().findViewById(R.id.btn_ms_result_action)).getComponent().getClassName());
	}

	@Test
	public void shortOfNbTheNotifyDialogOffersVipTopUpOrNews() {
		// 50 nb at VIP 0 is below the 100 that the notify dialog reports as needed.
		State.User user = signedIn("ms-poor", 0, 50);
		MiaoshaMainActivity main = openAt("牛币不足");
		assertTrue(visibleTexts(main).containsAll(Arrays.asList("去获取", "参加秒杀")));
		View join = onPage(main, R.id.btn_ms_action);
		join.performClick();
		assertEquals("100", dialogText(R.id.tv_ms_notify_nb));
		assertEquals("现在 升级VIP 送牛币", dialogText(R.id.btn_ms_notify_big));
		assertEquals("看新闻 领免费牛币", dialogText(R.id.btn_ms_notify_news));
		assertEquals(VIPHomeActivity.class.getName(), clickAndGo(main, ShadowDialog.getLatestDialog().findViewById(R.id.btn_ms_notify_big)).getComponent().getClassName());
		// Join is clicked again so that the latest dialog is a fresh one for the news button.
		join.performClick();
		assertEquals(NbBonusWallActivity.class.getName(), clickAndGo(main, ShadowDialog.getLatestDialog().findViewById(R.id.btn_ms_notify_news)).getComponent().getClassName());

		// A VIP is offered a top-up instead.
		signedIn("ms-poor", 1, 50);
		main = openAt("牛币不足");
		onPage(main, R.id.btn_ms_action).performClick();
		assertEquals("充值牛币", dialogText(R.id.btn_ms_notify_big));
		Intent topUp = clickAndGo(main, ShadowDialog.getLatestDialog().findViewById(R.id.btn_ms_notify_big));
		assertEquals(OrderingActivity.class.getName(), topUp.getComponent().getClassName());
		// An absent extra would read as the default 0 and fail, so the top-up must carry index 7.
		assertEquals(7, topUp.getIntExtra("SHOP_ITEM_INDEX", 0));

		// 牛币 spent since the screen was loaded: the server refuses.
		signedIn("ms-poor", 1, 500);
		// 500 nb passes the check made when the screen loads; the balance is then cut to 50 so
		// that only the server refuses.
		main = openAt("立即开奖");
		// Every State write in these tests takes this lock.
		synchronized (State.class) {
			user.nb = 50;
		}
		onPage(main, R.id.btn_ms_action).performClick();
		idle(1000);
		assertEquals("牛币不足", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavingBeforeTheSignUpIsAnsweredShowsNothingAfterwards() {
		signedIn("ms-leave");
		// Built here rather than through open so that the controller stays at hand to pause, stop
		// and destroy the screen.
		ActivityController<MiaoshaMainActivity> c = Robolectric.buildActivity(MiaoshaMainActivity.class).setup();
		idle(1500);
		toPage(c.get(), "参加秒杀");
		// The server answers only once the screen is gone.
		synchronized (State.class) {
			onPage(c.get(), R.id.btn_ms_action).performClick();
			// idle(0) runs the click's posted work, sending the request while the lock is still
			// held.
			idle(0);
			c.pause().stop().destroy();
		}
		idle(1000);
		// No toast at all may appear once the screen is destroyed.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPageGivenItsRoundAfterItIsMadeShowsItAndAShortPrice() {
		signedIn("ms-page");
		MiaoshaMainActivity main = open();
		MiaoshaMainFragment page = MiaoshaMainFragment.newInstance(0);
		// One hour ahead: 60 × 60000 ms = 3,600,000 ms.
		long start = System.currentTimeMillis() + 60 * 60000;
		page.setCurrentBean(new MiaoShaGoodBean(1, 1, 100, start, start, 0, 0, "小米手环2", "", "", "149.00", "9.9"));
		// commitNow adds the fragment at once, so its view exists for the check below, with the
		// bean already set before it was attached.
		main.getFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
		assertTrue(visibleTexts(page.getView()).containsAll(Arrays.asList("小米手环2", "9.9")));
	}

	@Test
	public void competitorsArePagedNewestFirst() throws Exception {
		signedIn("ms-parts");
		MiaoshaMainActivity main = openAt("参加秒杀");
		Intent intent = clickAndGo(main, onPage(main, R.id.btn_ms_participates));
		// The round id comes from the participants button's intent, defaulting to 0 if absent.
		int round = intent.getIntExtra("seckill_round_id", 0);
		// Ten other users sign up as other devices by posting cmd=33 straight to the server; each
		// reply must contain "result":10.
		for (int i = 1; i <= 10; i++) {
			synchronized (State.class) {
				State.User p = State.user("ms-part-" + i);
				State.bind(p, "ms-part-" + i);
				p.nickname = "报名者" + i;
				p.province = "广东";
				p.city = "深圳";
			}
			assertTrue(http("http://seckill.example/seckill.jsp", "cmd=33&wx_open_id=ms-part-" + i + "&seckill_round_id=" + round).contains("\"result\":10"));
		}
		MiaoshaParticipatesActivity parts = Robolectric.buildActivity(MiaoshaParticipatesActivity.class, intent).setup().get();
		idle(1000);
		PullToRefreshListView ptr = (PullToRefreshListView) parts.findViewById(R.id.ptr_ms_participates);
		ListView list = ptr.getRefreshableView();
		assertEquals(10, list.getAdapter().getCount());
		List<String> texts = visibleTexts(parts);
		// Index 1 is the list header and index 2 the newest signer, the tenth, since the list runs
		// newest first.
		assertEquals("本期竞争者", texts.get(1));
		assertEquals("报名者10", texts.get(2));
		assertTrue(texts.get(3), texts.get(3).startsWith("广东深圳113."));

		// The last row is selected and the looper run for 100 ms, then a downward-list drag from
		// 80% to 10% of the height pulls for the next page.
		list.setSelection(9);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		drag(ptr, ptr.getHeight() * 0.8f, ptr.getHeight() * 0.1f, 1);
		idle(1000);
		int n = list.getAdapter().getCount();
		assertTrue(n > 10);
		list.setSelection(n - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		List<String> last = visibleTexts(parts);
		// After the last page, the second-to-last visible text is the name checked here.
		assertEquals("幸运草", last.get(last.size() - 2));
	}

	@Test
	public void aWinTakesAnAddressAgainAfterItIsRefusedThenA晒单ThatLandsInTheSeckillPosts() {
		signedIn("ms-mine");
		MiaoshaMainActivity main = openAt("立即开奖");
		onPage(main, R.id.btn_ms_action).performClick();
		draw();
		Intent intent = clickAndGo(main, ShadowDialog.getLatestDialog().findViewById(R.id.btn_ms_result_action));
		MiaoshaMineActivity mine = Robolectric.buildActivity(MiaoshaMineActivity.class, intent).setup().get();
		idle(1000);
		assertTrue(visibleTexts(mine).containsAll(Arrays.asList("我秒杀到的宝贝", "小米手环2", "请填写收货地址")));
		PullToRefreshListView ptr = (PullToRefreshListView) mine.findViewById(R.id.ptr_ms_mine);
		ListView list = ptr.getRefreshableView();
		// A 10-digit phone is submitted; the address screen finishes regardless.
		assertTrue(address(mine, list.getChildAt(0).findViewById(R.id.btn_ms_action_mine), "1380013800").isFinishing());

		// The server refuses the phone number; the address is filled in again, for the same round.
		drag(ptr, ptr.getHeight() * 0.2f, ptr.getHeight() * 0.8f, 1);
		// The pull from 20% to 80% of the height refreshes the list, which now asks for the
		// address again.
		idle(1000);
		assertTrue(visibleTexts(mine).contains("请重新填写收货地址"));
		assertTrue(address(mine, list.getChildAt(0).findViewById(R.id.btn_ms_action_mine), "13800138000").isFinishing());
		// After the 11-digit number a second refresh shows the confirming status and the post
		// button.
		drag(ptr, ptr.getHeight() * 0.2f, ptr.getHeight() * 0.8f, 1);
		idle(1000);
		assertTrue(visibleTexts(mine).containsAll(Arrays.asList("状态:收货地址确认中", "去晒单 赢红包")));
		YyscUserPostActivity posts = Robolectric.buildActivity(YyscUserPostActivity.class,
				clickAndGo(mine, list.getChildAt(0).findViewById(R.id.btn_ms_action_mine))).setup().get();
		idle(1000);
		posts.findViewById(R.id.btn_yysc_page_option).performClick();
		((EditText) posts.findViewById(R.id.tv_yysc_post_input)).setText("秒杀到手环，物流也很快！");
		posts.findViewById(R.id.btn_yysc_post_submit).performClick();
		idle(1500);
		// The post is looked up again from the home's posts button, so it must show in the seckill
		// posts list.
		posts = Robolectric.buildActivity(YyscUserPostActivity.class, clickAndGo(main, main.findViewById(R.id.btn_ms_posts))).setup().get();
		idle(1000);
		assertTrue(visibleTexts(posts).contains("秒杀到手环，物流也很快！"));
	}

	@Test
	public void helpButtonOpensTheRules() throws Exception {
		// No sign-in is made; the rules page needs no user.
		MiaoshaMainActivity main = open();
		Intent intent = clickAndGo(main, main.findViewById(R.id.btn_ms_page_option));
		GeneralWebviewActivity help = Robolectric.buildActivity(GeneralWebviewActivity.class, intent).setup().get();
		assertEquals(help.getString(R.string.yysc_title_help), ((TextView) help.findViewById(R.id.tv_page_title)).getText().toString());
		String url = shadowOf((WebView) help.findViewById(R.id.webview_general)).getLastLoadedUrl();
		// A null form makes http send a GET for the loaded URL.
		assertTrue(http(url, null).contains("秒杀规则"));
	}

	/** A user with this VIP level and 牛币, signed in. */
	private static State.User signedIn(String openId, int vip, int nb) {
		synchronized (State.class) {
			State.User u = State.user("device-" + openId);
			u.vip = vip;
			// VIP lasts one day from now, 86,400,000 ms.
			u.vipEnd = System.currentTimeMillis() + 86400000L;
			u.nb = nb;
		}
		return signedIn(openId);
	}

	/** Fills in the address screen that the button opens and submits it. */
	private static YyscUserAddrActivity address(Activity from, View button, String phone) {
		YyscUserAddrActivity a = Robolectric.buildActivity(YyscUserAddrActivity.class, clickAndGo(from, button)).setup().get();
		((EditText) a.findViewById(R.id.et_yysc_delivery_name)).setText("张三");
		((EditText) a.findViewById(R.id.et_yysc_delivery_addr)).setText("深圳市南山区科技园1号");
		((EditText) a.findViewById(R.id.et_yysc_delivery_mobile)).setText(phone);
		a.findViewById(R.id.btn_yysc_delivery_submit).performClick();
		idle(1000);
		return a;
	}

	/** The screen a click on the view starts. */
	private static Intent clickAndGo(Activity a, View v) {
		// The empty loop drains intents started earlier, so the return value is the one the click
		// starts, or null if none.
		while (shadowOf(a).getNextStartedActivity() != null)
			;
		v.performClick();
		// idle(0) runs work already due without moving the clock.
		idle(0);
		return shadowOf(a).getNextStartedActivity();
	}

	/** Waits for the server's draw and the resent request. */
	private static void draw() {
		// 1500 ms for the sign-up reply, two seconds of looper time for the draw, then 1000 ms for
		// the resent request's answer.
		idle(1500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		idle(1000);
	}

	private static String countdown(MiaoshaMainActivity main) {
		// Four TextViews joined as hours:minutes:seconds.hundredths, such as "00:00:00.00".
		return text(main, R.id.tv_ms_main_hours) + ":" + text(main, R.id.tv_ms_main_mins) + ":" + text(main, R.id.tv_ms_main_secs)
				+ "." + text(main, R.id.tv_ms_main_mss);
	}

	/** A request of another device to the stand-in server: POST the form, or GET without one. */
	private static String http(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes("UTF-8"));
			}
		}
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
			// The "\\A" delimiter makes next() return the whole body at once; an empty body makes
			// next() throw NoSuchElementException.
			return in.useDelimiter("\\A").next();
		}
	}

	/** The seckill home after the server's rounds are in. */
	private static MiaoshaMainActivity open() {
		MiaoshaMainActivity main = Robolectric.buildActivity(MiaoshaMainActivity.class).setup().get();
		// 1500 ms lets the rounds request answer before any assertion.
		idle(1500);
		return main;
	}

	/** The seckill home, on the first page from the selected one on that shows this text. */
	private static MiaoshaMainActivity openAt(String text) {
		MiaoshaMainActivity main = open();
		toPage(main, text);
		return main;
	}

	/** The view with this id on the pager's current page. */
	private static View onPage(MiaoshaMainActivity main, int id) {
		// The first child whose visibility is VISIBLE is taken as the page; null is returned when
		// none is.
		ViewGroup pager = (ViewGroup) main.findViewById(R.id.vp_ms_main);
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getVisibility() == View.VISIBLE)
				return pager.getChildAt(i).findViewById(id);
		return null;
	}

	/** Swipes the pager on to the first page that shows this text. */
	private static void toPage(MiaoshaMainActivity main, String text) {
		View pager = main.findViewById(R.id.vp_ms_main);
		// At most 8 swipes from 80% to 10% of the width, stopping as soon as the text shows; the
		// assertion then fails with the text as message.
		for (int i = 0; i < 8 && !visibleTexts(main).contains(text); i++)
			drag(pager, pager.getWidth() * 0.8f, pager.getWidth() * 0.1f, 0);
		assertTrue(text, visibleTexts(main).contains(text));
	}

	/** A slow finger drag from a to b, across the view (vertical 0) or down it (vertical 1); then the snap, drawn. */
	private static void drag(View v, float a, float b, int vertical) {
		long t = SystemClock.uptimeMillis();
		// The other axis is held at the middle of the view.
		float mid = (vertical == 0 ? v.getHeight() : v.getWidth()) / 2f;
		for (int i = 0; i <= 11; i++) {
			// Twelve events: i 0 is DOWN at a, i 1 to 10 move by tenths to b, and i 11 is UP at b
			// since min caps at 10. With a 800 and b 100, i 5 is at 450. They are 200 ms apart,
			// 2200 ms in all.
			float p = a + (b - a) * Math.min(i, 10) / 10;
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 200, action, vertical == 0 ? p : mid, vertical == 0 ? mid : p, 0));
		}
		// One second of looper time lets the pager or header settle after the release.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View root = v.getRootView();
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	private static String dialogText(int id) {
		// The view must be a TextView in the latest dialog, or the cast throws.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}
}
