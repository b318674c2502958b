/*
 * Drives the group screens against the server data in `State`, with the WeChat Pay answer set
 * through `WXAPIFactory.setPayResult` and reset to cancel after each test. The helpers read
 * started screens from the application's queue and bind list rows straight from adapters, so rows
 * off screen can be checked too. Feeds load after `feed(type)` waits, and later polls and timed
 * waits are driven by idling the main looper for set durations.
 */
package com.evralix.qianghongbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.evralix.lmsq.wxapi.WXPayEntryActivity;
import com.evralix.qianghongbao.AppTest;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.State;

/** The red-packet groups: group home, a group's feed, opening a packet, everyone's luck, the members. */
public class LMGroupTest extends AppTest {

	@After
	public void unpaid() {
		// -2 is the cancelled answer. Resetting it after each test stops a paid answer set by one
		// test from carrying into the next.
		WXAPIFactory.setPayResult(-2);
	}

	private static Intent next() {
		// Takes the next start recorded for the whole app, so starts made from dialogs are found
		// too. Each call takes one start off the queue.
		return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static String nextName() {
		Intent i = next();
		return i == null ? null : i.getComponent().getClassName();
	}

	private static Dialog dialog() {
		// A dismissed latest dialog counts as no dialog, so tests can compare against what is
		// actually showing.
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** The row a list shows at this position, bound as the screen binds it. */
	private static View row(AbsListView list, int position) {
		// A null convert view makes the adapter bind a fresh row for any position, visible or not.
		return list.getAdapter().getView(position, null, list);
	}

	private static void clickRow(ListView list, int position) {
		// The position is passed as the item id as well.
		list.performItemClick(row(list, position), position, position);
	}

	@Test
	public void groupHomeOpensTheGroupsByVipLevelAndSellsTheMonkeyGift() {
		State.User user = signedIn("o_i6_home");
		LMGroupHomeActivity home = Robolectric.buildActivity(LMGroupHomeActivity.class).setup().get();
		Dialog monkey = dialog();
		assertTrue(monkey instanceof BigGiftMonkeyDialog);
		ListView list = (ListView) home.findViewById(R.id.list_lmgroups);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles.add(visibleTexts(row(list, i)).get(0));
		// Rows in order: normal group, VIP2 group, VIP3 group, broadcast.
		assertEquals(Arrays.asList("普通抢红包群", "牛牛VIP2群", "牛牛VIP3群", "红包播报"), titles);

		clickRow(list, 0);
		Intent group = next();
		assertEquals(LMGroupActivity.class.getName(), group.getComponent().getClassName());
		assertEquals(0, group.getIntExtra("lmgroup_type", -1));
		// For a non-VIP user the VIP2 row opens an info dialog that leads to the VIP home screen
		// instead of the group.
		clickRow(list, 1);
		Dialog info = dialog();
		assertTrue(info instanceof LMGroupInfoDialog);
		info.findViewById(R.id.btn_enter_lmgroup).performClick();
		assertEquals(VIPHomeActivity.class.getName(), nextName());
		clickRow(list, 3);
		assertEquals(NbBonusWallActivity.class.getName(), nextName());

		// VIP3 row: an order of type 7 through WeChat Pay, which the user cancels.
		clickRow(list, 2);
		// Time for the order request to the server before WeChat Pay is started.
		idle(1500);
		Intent pay = next();
		assertEquals(WXPayEntryActivity.class.getName(), pay.getComponent().getClassName());
		Robolectric.buildActivity(WXPayEntryActivity.class, pay).setup();
		idle(300);
		assertEquals("请重新购买", ShadowToast.getTextOfLatestToast());

		// The monkey gift: VIP order type 5, paid.
		WXAPIFactory.setPayResult(0);
		monkey.findViewById(R.id.btn_gift_get).performClick();
		idle(1500);
		Robolectric.buildActivity(WXPayEntryActivity.class, next()).setup();
		idle(1500);
		assertEquals("恭喜您成为牛牛VIP", ShadowToast.getTextOfLatestToast());
		assertTrue(home.isFinishing());
		// The paid monkey gift makes the user VIP level 1 and finishes the group home screen.
		assertEquals(1, user.vipLevel());

		// At VIP3 both VIP groups open directly.
		synchronized (State.class) {
			user.vip = 3;
		}
		signedIn("o_i6_home");
		home = Robolectric.buildActivity(LMGroupHomeActivity.class).setup().get();
		list = (ListView) home.findViewById(R.id.list_lmgroups);
		clickRow(list, 1);
		// At VIP3, rows 1 and 2 start the group screen with types 2 and 3.
		assertEquals(2, next().getIntExtra("lmgroup_type", -1));
		clickRow(list, 2);
		assertEquals(3, next().getIntExtra("lmgroup_type", -1));
	}

	private static LMGroupActivity feed(int type) {
		LMGroupActivity feed = Robolectric.buildActivity(LMGroupActivity.class,
				new Intent().putExtra("lmgroup_type", type)).setup().get();
		// Time for the feed's first load from the server.
		idle(1500);
		return feed;
	}

	private static AbsListView list(Activity a, int id) {
		// The list views are pull-to-refresh wrappers, and the rows live in the inner adapter
		// view.
		return ((PullToRefreshAdapterViewBase<?>) a.findViewById(id)).getRefreshableView();
	}

	/** The rows the list shows, each as its visible texts. */
	private static List<List<String>> rows(AbsListView list) {
		List<List<String>> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(visibleTexts(row(list, i)));
		return rows;
	}

	/** The feed row of the group's newest packet: the one before the 晒单 row. */
	private static View newest(AbsListView list) {
		// `count - 2`, because the last row is always the post row.
		return row(list, list.getAdapter().getCount() - 2);
	}

	private static String shown(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void feedShowsThePacketsWithTheirGrabbersThePrizeNoteAndThePostRow() {
		signedIn("o_i6_feed");
		LMGroupActivity feed = feed(0);
		// Index 3 of the screen's visible texts is the next-wave time, in `HH:MM` form.
		assertTrue(visibleTexts(feed).get(3).matches("下一大波红包\\d\\d:\\d\\d开抢"));
		AbsListView list = list(feed, R.id.expandable_list);
		List<List<String>> rows = rows(list);
		// Oldest first: two finished packets of the seed with their lucky, best and first grabbers, then the open one.
		assertEquals(Arrays.asList("牛牛红包 点击领取", "查看大家的手气", "【幸运】", "牛牛客服领取了红包1.00元", "【最佳】",
				"大吉大利领取了红包1.07元", "【最快】", "追风少年领取了红包0.93元"), rows.get(0).subList(1, 9));
		// The open packet's row carries its end time.
		assertTrue(rows.get(rows.size() - 2).get(2).matches("\\d\\d:\\d\\d结束"));

		row(list, 0).findViewById(R.id.ll_detail_best).performClick();
		Dialog prize = dialog();
		assertTrue(prize instanceof PrizeDescDialog);
		// The upgrade button gets a raw touch-up event rather than `performClick`.
		prize.findViewById(R.id.btn_upgrade_vip).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle(100);
		assertEquals(VIPHomeActivity.class.getName(), nextName());

		View post = row(list, rows.size() - 1);
		List<String> postTexts = rows.get(rows.size() - 1);
		post.findViewById(R.id.ll_lmgroup_post).performClick();
		String source = postTexts.get(postTexts.size() - 1);
		// The post row's last text names its source: a seckill source opens the seckill screen,
		// anything else the one-yuan mall.
		assertEquals(source.equals(feed.getString(R.string.post_source_seckill)) ? MiaoshaMainActivity.class.getName()
				: YyscMainActivity.class.getName(), nextName());
	}

	@Test
	public void openingAPacketPaysTheShareIntoTheBalanceAndTheNextPollShowsIt() {
		State.User user = signedIn("o_i6_open");
		LMGroupActivity feed = feed(0);
		AbsListView list = list(feed, R.id.expandable_list);
		newest(list).findViewById(R.id.img_group_lm_bg).performClick();
		Dialog open = dialog();
		assertTrue(open instanceof GroupLMOpenDialog);
		open.findViewById(R.id.btn_group_lm_open).performClick();
		// A non-VIP is told to wait first; the dialog asks again after the wait.
		idle(1100);
		assertEquals(open, dialog());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		idle(1000);
		Dialog result = dialog();
		assertTrue(result instanceof LMResultDialog);
		String money = shown(result, R.id.tv_lm_result_money);
		// The user started at 0, so the whole balance is this grab. For example, 93 is formatted
		// as `0.93`.
		assertEquals(String.format("%d.%02d", user.balance / 100, user.balance % 100), money);
		assertEquals("已存入红包账户", shown(result, R.id.tv_lm_result_sub_1));

		// Ten seconds of looper time let the feed's next poll bring the user's grab into the row.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		idle(1000);
		List<String> row = visibleTexts(newest(list));
		assertEquals("我领取了红包" + money + "元", row.get(row.size() - 1));
		// Tapped again, the packet shows what was got instead of opening anew.
		newest(list).findViewById(R.id.img_group_lm_bg).performClick();
		assertEquals(money, shown(dialog(), R.id.tv_lm_result_money));
	}

	/** A VIP user known to the server, with 100 牛币. */
	private static State.User vip(String openId, int level) {
		// Creates the user as `device-<openId>`, binds it to the open id and makes it a VIP of
		// `level` for one more day, with 100 牛币.
		synchronized (State.class) {
			State.User u = State.user("device-" + openId);
			State.bind(u, openId);
			u.vip = level;
			u.vipEnd = System.currentTimeMillis() + 86400000L;
			u.nb = 100;
			return u;
		}
	}

	@Test
	public void aPacketIsSharedUntilNothingIsLeftThenItIsTooLate() {
		signedIn("o_i6_late");
		LMGroupActivity feed = feed(2);
		View packet = newest(list(feed, R.id.expandable_list)).findViewById(R.id.img_group_lm_bg);
		int total = 0;
		// Each pass saves a fresh VIP2 user's open id in preferences, so the same phone grabs as a
		// new member. The loop ends only at the too-late answer.
		for (int i = 0; ; i++) {
			// The next grabber on this phone: another VIP2 user of the group.
			State.User u = vip("o_i6_share" + i, 2);
			QianghongbaoApp.getInstance().getSharedPreferencesEditor().putString("lm_login_wx_open_id", u.openId).commit();
			packet.performClick();
			dialog().findViewById(R.id.btn_group_lm_open).performClick();
			idle(700);
			Dialog result = dialog();
			if (shown(result, R.id.tv_lm_result_money).equals("来晚啦")) {
				assertEquals("对不起", shown(result, R.id.tv_lm_result_title));
				// A late user is charged nothing: the balance stays 0 and 牛币 stays at 100.
				assertEquals(Arrays.asList(0, 100), Arrays.asList(u.balance, u.nb));
				break;
			}
			assertEquals(String.format("%d.%02d", u.balance / 100, u.balance % 100), shown(result, R.id.tv_lm_result_money));
			// Each successful grab costs 20 牛币: 100 becomes 80.
			assertEquals(80, u.nb);
			total += u.balance;
		}
		// The 30.00 of a VIP2 packet went to the ones before, each getting a part of what was left.
		assertEquals(3000, total);
	}

	@Test
	public void aVipGroupPacketNeedsMoreNbThanTheUserHas() {
		State.User user = vip("o_i6_poor", 3);
		synchronized (State.class) {
			// 10 牛币 is below the 50 a VIP3 packet needs.
			user.nb = 10;
		}
		signedIn("o_i6_poor");
		LMGroupActivity feed = feed(3);
		newest(list(feed, R.id.expandable_list)).findViewById(R.id.img_group_lm_bg).performClick();
		dialog().findViewById(R.id.btn_group_lm_open).performClick();
		idle(1000);
		Dialog poor = dialog();
		assertTrue(poor instanceof NbNotEnoughDialog);
		assertEquals("50", shown(poor, R.id.tv_lmneed_nb));
		poor.findViewById(R.id.btn_nne_big).performClick();
		idle(100);
		Intent order = next();
		assertEquals(OrderingActivity.class.getName(), order.getComponent().getClassName());
		assertEquals(7, order.getIntExtra("SHOP_ITEM_INDEX", 0));
		// The refused grab leaves 牛币 unchanged, and the dialog's big-buy button leads to shop item
		// 7.
		assertEquals(10, user.nb);
	}

	/** The user pulls again, with the backend up: the rows the list then shows. */
	private static int pullAgain(Activity a, int id) {
		// Brings the backend back first so the pull succeeds, then starts the refresh as a user's
		// pull would.
		State.down = false;
		((PullToRefreshAdapterViewBase<?>) a.findViewById(id)).setRefreshing();
		idle(1500);
		return list(a, id).getAdapter().getCount();
	}

	@Test
	public void aLoadThatFailsEndsTheRefreshSoThatTheNextPullLoads() {
		signedIn("o_i6_fail");
		State.down = true;
		LMGroupActivity feed = feed(0);
		assertEquals("服务器错误，请稍后重试", ShadowToast.getTextOfLatestToast());
		// More than one row means at least one packet besides the post row.
		assertTrue(pullAgain(feed, R.id.expandable_list) > 1);

		State.down = true;
		row(list(feed, R.id.expandable_list), 0).findViewById(R.id.tv_query_all_luck).performClick();
		GroupLuckActivity luck = Robolectric.buildActivity(GroupLuckActivity.class, next()).setup().get();
		idle(1000);
		// After a failed first load, the luck list still loads its five grabbers on the next pull.
		assertEquals(5, pullAgain(luck, R.id.ptr_group_luck_list));
	}

	@Test
	public void everyonesLuckListsTheGrabbersOfAFinishedPacket() {
		signedIn("o_i6_luck");
		LMGroupActivity feed = feed(0);
		row(list(feed, R.id.expandable_list), 0).findViewById(R.id.tv_query_all_luck).performClick();
		GroupLuckActivity luck = Robolectric.buildActivity(GroupLuckActivity.class, next()).setup().get();
		idle(1000);
		AbsListView list = list(luck, R.id.ptr_group_luck_list);
		List<List<String>> rows = rows(list);
		// The first grabber, `o_seed_3`, is also the one whose head is tapped below.
		assertEquals(Arrays.asList("追风少年", "VIP2"), rows.get(0).subList(0, 2));
		// Five shares in order, with badges at positions 0, 2 and 4; the odd positions carry none.
		String[] money = {"0.93元", "1.00元", "1.07元", "0.93元", "1.00元"};
		assertEquals(money.length, rows.size());
		for (int i = 0; i < rows.size(); i++) {
			assertEquals(money[i], rows.get(i).get(rows.get(i).size() - 1));
			// The first, the best and the last (lucky) grabber carry a badge.
			assertEquals(i % 2 == 0 ? View.VISIBLE : View.INVISIBLE, row(list, i).findViewById(R.id.img_luck_type).getVisibility());
		}
		row(list, 0).findViewById(R.id.img_luck_user_head).performClick();
		Intent user = next();
		assertEquals(UserDetailActivity.class.getName(), user.getComponent().getClassName());
		assertEquals("o_seed_3", user.getStringExtra("USER_ID"));
	}

	@Test
	public void membersPageOnPullMuteTheGroupPushAndInviteThroughWeChat() {
		State.User me = signedIn("o_i6_member");
		// Twelve more bound users make the members outgrow the first page of 10.
		for (int i = 0; i < 12; i++)
			synchronized (State.class) {
				State.User u = State.user("device-o_i6_m" + i);
				State.bind(u, "o_i6_m" + i);
				u.nickname = "群友" + i;
			}
		LMGroupActivity feed = feed(0);
		feed.findViewById(R.id.btn_lm_group_member).performClick();
		LMGroupMemberActivity members = Robolectric.buildActivity(LMGroupMemberActivity.class, next()).setup().get();
		idle(1000);
		AbsListView grid = list(members, R.id.grid_members);
		assertEquals(10, grid.getAdapter().getCount());
		((PullToRefreshAdapterViewBase<?>) members.findViewById(R.id.grid_members)).setRefreshing();
		idle(1000);
		assertTrue(grid.getAdapter().getCount() > 10);
		assertEquals(Arrays.asList("牛牛客服"), rows(grid).get(0));

		Switch mute = (Switch) members.findViewById(R.id.btn_group_member_mute);
		mute.performClick();
		// The broadcast has the shape of a JPush message for the app's category with content type
		// `group_lm`. While muted it makes no notification; after unmuting it makes exactly one.
		Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory("com.evralix.lmsq")
				.putExtra(JPushInterface.EXTRA_CONTENT_TYPE, "group_lm")
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"msg\":\"group_lm_push\"}");
		members.sendBroadcast(push);
		idle(100);
		NotificationManager nm = (NotificationManager) members.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).size());
		mute.performClick();
		members.sendBroadcast(push);
		idle(100);
		assertEquals(1, shadowOf(nm).size());

		members.findViewById(R.id.btn_group_member_plus).performClick();
		Dialog share = dialog();
		assertEquals(me.inviteCode, shown(share, R.id.my_invite_code));
		// Sharing to a chat starts WeChat's entry screen and closes the share dialog.
		share.findViewById(R.id.btn_share_to_chat).performClick();
		idle(1000);
		assertEquals("com.evralix.lmsq.wxapi.WXEntryActivity", nextName());
		assertFalse(share.isShowing());
	}
}
