/*
 * Robolectric tests of the account area: the WeChat sign-in dialog an unbound device gets, the
 * account screen and where its rows lead, paged balance records, invite codes, settings and the
 * shopping center. Each test builds real activities against the server data in `State`, changes
 * that data under the `State` class lock before opening a screen, and reads the outcome from the
 * next started activity, the latest dialog or the latest toast. `signedIn`, `idle`, `text` and
 * `visibleTexts` are inherited from `AppTest`.
 */
package com.evralix.qianghongbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evralix.lmsq.wxapi.WXEntryActivity;
import com.evralix.qianghongbao.AppTest;
import com.evralix.qianghongbao.BuildConfig;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.State;

public class AccountTest extends AppTest {

	/**
	 * Returns the simple class name of the next activity `a` started, or the intent's data string
	 * when it has no component, so screens and web links compare as plain strings. For example,
	 * `com.x.VIPHomeActivity` becomes `VIPHomeActivity`, because the regex drops everything up to
	 * the last dot. Each call takes one start off the queue, and it throws if nothing was started.
	 */
	private static String started(android.app.Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		return next.getComponent() == null ? next.getDataString() : next.getComponent().getClassName().replaceFirst(".*\\.", "");
	}

	/** A device known to the server but not bound to WeChat, as after the first start. */
	private static ActivityController<NiuNiuAccountActivity> unboundAccount(String device) {
		// The version and the device id go into preferences before `StartActivity` is built, so
		// that run reads this device id.
		QianghongbaoApp.getInstance().getSharedPreferencesEditor()
				.putString("lucky_money_current_version", BuildConfig.VERSION_NAME)
				.putString("lucky_money_user_id", device).commit();
		Robolectric.buildActivity(StartActivity.class).setup();
		// Gives `StartActivity`'s work time to finish before the account screen is built on top of
		// it.
		idle(800);
		return Robolectric.buildActivity(NiuNiuAccountActivity.class).setup();
	}

	@Test
	public void signingInWithWechatBindsTheUserAndTheAccountThenShowsIt() {
		ActivityController<NiuNiuAccountActivity> c = unboundAccount("device-signin");
		// For an unbound device the account screen opens with the bind dialog, so its WeChat
		// button is on the latest dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_bind_weixin).performClick();
		idle(0);
		assertEquals("微信登录中，请稍候", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_progress_info));
		// The sign-in request is the intent the account screen started. It is handed to
		// `WXEntryActivity` by hand, with the account screen paused as it would be while WeChat is
		// in front.
		Intent wechat = shadowOf(c.get()).getNextStartedActivity();
		c.pause();
		Robolectric.buildActivity(WXEntryActivity.class, wechat).setup();
		c.resume();
		idle(1500);
		assertTrue(c.get().isFinishing());
		c.destroy();

		// The open id saved at sign-in is the key to the server's user, which must now carry this
		// test's device id.
		String openId = QianghongbaoApp.getInstance().getSharedPreferences().getString("lm_login_wx_open_id", "");
		State.User user = State.byOpenId(openId);
		assertEquals("device-signin", user.userId);
		// A second account screen for the now bound user shows the nickname and leaves the bind
		// dialog closed.
		NiuNiuAccountActivity again = Robolectric.buildActivity(NiuNiuAccountActivity.class).setup().get();
		assertEquals(user.nickname, text(again.getWindow().getDecorView(), R.id.tv_account_name));
		assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void cancellingTheSignInClosesTheAccountScreen() {
		ActivityController<NiuNiuAccountActivity> c = unboundAccount("device-cancel");
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_bind_cancel).performClick();
		idle(0);
		assertTrue(c.get().isFinishing());
		c.destroy();

		c = Robolectric.buildActivity(NiuNiuAccountActivity.class).setup();
		// The back key on the bind dialog finishes the screen, just as the cancel button does.
		ShadowDialog.getLatestDialog().onKeyDown(KeyEvent.KEYCODE_BACK, null);
		idle(0);
		assertTrue(c.get().isFinishing());
		c.destroy();

		// The user refuses in WeChat: its answer is a cancel.
		c = Robolectric.buildActivity(NiuNiuAccountActivity.class).setup();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_bind_weixin).performClick();
		// `err_code -2` is put on WeChat's answer before `WXEntryActivity` reads it. Afterwards no
		// open id may have been saved.
		Intent wechat = shadowOf(c.get()).getNextStartedActivity().putExtra("wx_stand_in.err_code", -2);
		Robolectric.buildActivity(WXEntryActivity.class, wechat).setup();
		idle(300);
		assertTrue(c.get().isFinishing());
		assertEquals("", QianghongbaoApp.getInstance().getSharedPreferences().getString("lm_login_wx_open_id", ""));
		c.destroy();

		// WeChat says yes, but the token can't be had: the sign-in fails.
		c = Robolectric.buildActivity(NiuNiuAccountActivity.class).setup();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_bind_weixin).performClick();
		wechat = shadowOf(c.get()).getNextStartedActivity();
		// The server goes down only after WeChat's answer is taken, so only the token request
		// fails, and both the entry screen and the account screen still finish.
		State.down = true;
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, wechat).setup().get();
		idle(1500);
		assertTrue(entry.isFinishing());
		assertTrue(c.get().isFinishing());
		c.destroy();
	}

	@Test
	public void theAccountScreenShowsTheUserAndItsRowsOpenTheirScreens() {
		State.User user = signedIn("o_account_rows");
		synchronized (State.class) {
			// The balance is held in hundredths: 1234 is shown as `12.34`.
			user.balance = 1234;
			user.vip = 2;
			// Three days plus one minute ahead (3 × 86400000 + 60000 ms), so the days-left figure
			// shows 3 even after the time spent running the test.
			user.vipEnd = System.currentTimeMillis() + 3 * 86400000L + 60000;
			user.status = 1;
		}
		// `signedIn` is called again after the change and before the screen is built, so the
		// screen opens with the changed user.
		signedIn("o_account_rows");
		NiuNiuAccountActivity a = Robolectric.buildActivity(NiuNiuAccountActivity.class).setup().get();
		List<String> texts = visibleTexts(a);
		for (String shown : new String[]{"输入好友的邀请码，领取新手红包", "测试用户", "3", "账号已失效，请联系客服", "12.34", "200"})
			assertTrue(shown, texts.contains(shown));
		assertEquals(R.drawable.icon_vip_type_2,
				shadowOf(((android.widget.ImageView) a.findViewById(R.id.img_vip_status)).getDrawable()).getCreatedFromResId());

		// `rows` and `screens` are parallel: a click on the i-th view must start the i-th screen.
		// The first row opens a web page, so `started` yields its URL, and the cash and 牛币 rows
		// both open the records screen.
		int[] rows = {R.id.tv_info_to_detail, R.id.img_vip_status, R.id.ll_account_profile, R.id.ll_account_mailbox,
				R.id.ll_account_cash, R.id.ll_account_nb, R.id.ll_account_withdraw, R.id.ll_account_news, R.id.btn_page_option};
		String[] screens = {"http://static.example/notice.html", "VIPHomeActivity", "UserDetailActivity",
				"UserConversationMainActivity", "NiuNiuAccountRecordsActivity", "NiuNiuAccountRecordsActivity",
				"ShoppingCenterActivity", "NbBonusWallActivity", "SettingActivity"};
		for (int i = 0; i < rows.length; i++) {
			a.findViewById(rows[i]).performClick();
			assertEquals(screens[i], started(a));
		}
		// Feedback only shows a toast, and the secret row opens a dialog rather than a screen.
		a.findViewById(R.id.ll_account_feedback).performClick();
		assertEquals("意见反馈", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.ll_account_secret).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof SecretGiftDialog);
	}

	@Test
	public void recordsComeAPageAtATimeAsTheUserPullsForMore() {
		State.User user = signedIn("o_account_records");
		synchronized (State.class) {
			// Amounts of `i*10` make record 11 worth 110, shown as `1.10元`. Together with the new
			// user's 牛币 record there are 12 records, of which the first page shows 10, newest
			// first.
			for (int i = 1; i <= 11; i++)
				State.add(user, "抢到红包" + i, i * 10, 1);
		}
		ActivityController<NiuNiuAccountRecordsActivity> screen = Robolectric.buildActivity(NiuNiuAccountRecordsActivity.class).setup();
		NiuNiuAccountRecordsActivity records = screen.get();
		idle(800);
		PullToRefreshListView ptr = (PullToRefreshListView) records.findViewById(R.id.ptr_account_balance);
		ListView list = ptr.getRefreshableView();
		assertEquals(10, list.getCount());
		List<String> texts = visibleTexts(records);
		// Indexes 2 and 4 of the visible texts are the first row's task and amount in this layout.
		assertEquals("抢到红包11", texts.get(2));
		assertEquals("1.10元", texts.get(4));

		// Selecting the last loaded row puts the list at its end, so the upward drag below reads
		// as a pull for more.
		list.setSelection(9);
		idle(100);
		long t = SystemClock.uptimeMillis();
		float x = ptr.getWidth() / 2f, y = ptr.getHeight() - 10;
		// A drag that starts 10 px above the bottom and moves up 500 px in five 100 px steps, 50
		// ms apart.
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++)
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y - i * 100, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y - 500, 0));
		idle(800);
		// The second page brings the last 2 of the 12 records, with the new user's 牛币 gift last,
		// at index 11.
		assertEquals(12, list.getCount());
		assertEquals("新用户赠送牛币", ((TextView) list.getAdapter().getView(11, null, list)
				.findViewById(R.id.text_balance_task)).getText().toString());

		// The server fails: the spinner stops, so that the user can pull again.
		State.down = true;
		// Pause and resume reload the list, which now fails: an error toast, and the spinner stops
		// so the user can pull again.
		screen.pause().resume();
		idle(800);
		assertEquals("服务器错误，请稍后重试", ShadowToast.getTextOfLatestToast());
		assertFalse(ptr.isRefreshing());
	}

	@Test
	public void anInviteCodeGivesTheNewcomersRedPacketOnceAndOtherCodesAreRefused() {
		signedIn("o_account_invite");
		NiuNiuAccountActivity a = Robolectric.buildActivity(NiuNiuAccountActivity.class).setup().get();
		// `codes` and `answers` are parallel, and a null answer means the code is accepted with
		// the dialog below. `NN10002` is accepted and gives 2.00; the later `NN10003` is refused
		// because the newcomer's gift is given only once.
		String[] codes = {"NN1", "NN99999", State.byOpenId("o_account_invite").inviteCode, "NN10002", "NN10003"};
		String[] answers = {"请输入邀请码", "邀请码不存在", "不能使用自己的邀请码", null, "您已经领取过新手红包"};
		for (int i = 0; i < codes.length; i++) {
			a.findViewById(R.id.ll_account_fresher).performClick();
			Dialog invite = ShadowDialog.getLatestDialog();
			((EditText) invite.findViewById(R.id.et_invite_code)).setText(codes[i]);
			invite.findViewById(R.id.btn_fresher_open).performClick();
			idle(600);
			if (answers[i] != null) {
				assertEquals(answers[i], ShadowToast.getTextOfLatestToast());
				continue;
			}
			Dialog ok = ShadowDialog.getLatestDialog();
			assertTrue(ok instanceof InviteOkDialog);
			assertEquals("2.00", text(ok.getWindow().getDecorView(), R.id.txt_money_get));
			ok.findViewById(R.id.btn_close_dialog).performClick();
		}
		// 200 hundredths is the single 2.00 gift.
		assertEquals(200, State.byOpenId("o_account_invite").balance);

		// The dialogs made without a handler send the code and close without a crash.
		InviteInputDialog input = new InviteInputDialog(a);
		input.show();
		((EditText) input.findViewById(R.id.et_invite_code)).setText("NN10002");
		input.findViewById(R.id.btn_fresher_open).performClick();
		idle(600);
		InviteOkDialog ok = new InviteOkDialog(a, 200);
		ok.show();
		ok.findViewById(R.id.btn_close_dialog).performClick();
		assertFalse(ok.isShowing());
	}

	@Test
	public void settingsShowTheHelpPageFeedbackVersionAndTheShareDialog() {
		signedIn("o_account_settings");
		// The version text combines the label with `BuildConfig.VERSION_NAME`.
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertTrue(visibleTexts(s).contains("版本:" + BuildConfig.VERSION_NAME));
		s.findViewById(R.id.ll_setting_guide).performClick();
		assertEquals("使用教程", text(s.getWindow().getDecorView(), R.id.tv_page_title));
		assertEquals(View.VISIBLE, s.findViewById(R.id.rl_guide).getVisibility());
		assertEquals("http://files.example/help.html", shadowOf((WebView) s.findViewById(R.id.webview_guide)).getLastLoadedUrl());
		// The first back closes the guide panel inside the settings screen; only the second back,
		// after the share dialog, finishes the screen.
		s.findViewById(R.id.btn_page_back).performClick();
		assertEquals(View.GONE, s.findViewById(R.id.rl_guide).getVisibility());
		assertEquals(false, s.isFinishing());

		s.findViewById(R.id.ll_setting_feedback).performClick();
		assertEquals("意见反馈", ShadowToast.getTextOfLatestToast());
		s.findViewById(R.id.ll_setting_recommand).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share instanceof ShareToDialog);
		assertEquals(State.byOpenId("o_account_settings").inviteCode, text(share.getWindow().getDecorView(), R.id.my_invite_code));
		s.findViewById(R.id.btn_page_back).performClick();
		assertTrue(s.isFinishing());
	}

	@Test
	public void theShoppingCenterShowsTheBalancesAndOpensItsShops() {
		State.User user = signedIn("o_account_shop");
		synchronized (State.class) {
			// 505 hundredths, shown as `5.05`.
			user.balance = 505;
		}
		signedIn("o_account_shop");
		ShoppingCenterActivity shop = Robolectric.buildActivity(ShoppingCenterActivity.class).setup().get();
		assertEquals("5.05", text(shop.getWindow().getDecorView(), R.id.tv_shopping_cash));
		assertEquals("200", text(shop.getWindow().getDecorView(), R.id.tv_shopping_nb));
		shop.findViewById(R.id.btn_shopping_nb).performClick();
		Intent order = shadowOf(shop).getNextStartedActivity();
		assertEquals(OrderingActivity.class.getName(), order.getComponent().getClassName());
		// The 牛币 button orders shop item index 7.
		assertEquals(7, order.getIntExtra("SHOP_ITEM_INDEX", 0));
		shop.findViewById(R.id.btn_shopping_yysc).performClick();
		assertEquals("YyscMainActivity", started(shop));
		shop.findViewById(R.id.btn_shopping_seckill).performClick();
		assertEquals("MiaoshaMainActivity", started(shop));

		// The not-enough link opens a dialog whose two buttons lead to the 牛币 wall and to the
		// groups.
		shop.findViewById(R.id.tv_shopping_not_enough).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_not_enough_news).performClick();
		// Posted work is run before the start is read.
		idle(0);
		assertEquals("NbBonusWallActivity", started(shop));
		shop.findViewById(R.id.tv_shopping_not_enough).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_not_enough_lmgroup).performClick();
		assertEquals("LMGroupActivity", started(shop));
	}
}
