/*
 * Tests the news bonus wall and the app's recommend dialogs, checking what reaches WeChat through
 * started intents and what the server records in State. open signs a user in and keeps it in the
 * user field for later balance checks. pullUp synthesizes a finger drag that pages the list, share
 * clicks a dialog button and returns the intent bound for WeChat, and visit follows a link to
 * where it ends. Links are cut from a caption after its last newline.
 */
package com.evralix.qianghongbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.evralix.lmsq.wxapi.WXEntryActivity;
import com.evralix.qianghongbao.AppTest;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.Config;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import server.State;

public class NbBonusWallActivityTest extends AppTest {
	/**
	 * Sits between the title and the short link, so the link is always the caption's last line.
	 */
	private static final String PROMPT = "\n👇点击查看详情⬇️\n";
	/**
	 * Set by open or directly by a test, then read for nb, given and invite code checks.
	 */
	private State.User user;

	private NbBonusWallActivity open(String openId) {
		user = signedIn(openId);
		NbBonusWallActivity wall = Robolectric.buildActivity(NbBonusWallActivity.class).setup().get();
		idle(1500);
		return wall;
	}

	private static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.ptr_bonus_wall)).getRefreshableView();
	}

	private static State.News news(String title) {
		// Linear search returning the first title match, or null when none matches.
		for (State.News n : State.NEWS)
			if (n.title.equals(title))
				return n;
		return null;
	}

	/** A user's drag up from the list's bottom to its top: it scrolls the list, or at its end pulls to load more. */
	private static void pullUp(View v) {
		long t = SystemClock.uptimeMillis();
		// Starts 10 pixels above the bottom; twenty moves 20 ms apart reach y 10, and UP comes at
		// 500 ms. With height 810, y is 800 and each step rises 39.5.
		int y = v.getHeight() - 10;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		for (int i = 1; i <= 20; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 100, y - i * (y - 10) / 20f, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 10, 0));
	}

	/** Opens a link as a friend's browser does (following the short link's redirect); where it ends. */
	private static String visit(String link) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(link).openConnection();
		// getResponseCode makes the request; HttpURLConnection follows same-protocol redirects by
		// default, so getURL then gives the final address.
		assertEquals(200, c.getResponseCode());
		return c.getURL().toString();
	}

	/** Shares through the dialog's button and returns the intent that went to WeChat's share screen. */
	private static Intent share(Activity a, Dialog dialog, int button) {
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_block_action).getVisibility());
		dialog.findViewById(button).performClick();
		Intent wx = shadowOf(a).getNextStartedActivity();
		assertEquals("com.tencent.mm", wx.getComponent().getPackageName());
		return wx;
	}

	@Test
	public void theNewsListShowsEachItemsProgressPagesAndOpensTheArticle() {
		NbBonusWallActivity wall = open("o_news_list");
		assertEquals("邀请码\n" + user.inviteCode, text(wall.getWindow().getDecorView(), R.id.tv_invite_code));
		ListView list = list(wall);
		List<State.News> category = new ArrayList<>();
		for (State.News n : State.NEWS)
			if (n.category == news(text(list.getChildAt(0), R.id.tv_news_title)).category)
				category.add(n);
		// Only 3 rows come first; two pull-ups and 1000 ms of idling load the rest.
		assertEquals(3, list.getCount());
		pullUp(wall.findViewById(R.id.ptr_bonus_wall));
		pullUp(wall.findViewById(R.id.ptr_bonus_wall));
		idle(1000);
		assertEquals(category.size(), list.getCount());
		for (int i = 0; i < category.size(); i++) {
			State.News n = category.get(i);
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(n.title, text(row, R.id.tv_news_title));
			assertEquals(n.nb + "牛币", text(row, R.id.tv_news_bonus));
			// The percentage is truncated: given 25 of nb 40 is 62.5, shown as "已发62%".
			assertEquals("已发" + (int) ((double) n.given / n.nb * 100) + "%", text(row, R.id.tv_news_progress));
		}

		// getView with a null convertView builds a fresh row for index 3, whose click opens that
		// item's article.
		list.getAdapter().getView(3, null, list).performClick();
		Activity page = Robolectric.buildActivity(GeneralWebviewActivity.class, shadowOf(wall).getNextStartedActivity()).setup().get();
		assertEquals("新闻详情", text(page.getWindow().getDecorView(), R.id.tv_page_title));
		WebView web = (WebView) page.findViewById(R.id.webview_general);
		assertEquals("http://static.example/news/" + category.get(3).id + ".html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void sharingANewsItemOrTheBannerSendsTheCaptionWithTheShortLinkToWeChat() throws Exception {
		NbBonusWallActivity wall = open("o_news_share");
		View row = list(wall).getChildAt(0);
		State.News item = news(text(row, R.id.tv_news_title));
		row.findViewById(R.id.btn_news_share).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The share buttons stay hidden until the short link arrives, checked again inside share
		// after the idle.
		assertEquals(View.GONE, dialog.findViewById(R.id.ll_block_action).getVisibility());
		idle(1000);
		Intent timeline = share(wall, dialog, R.id.btn_share_timeline);
		assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", timeline.getComponent().getClassName());
		String caption = timeline.getStringExtra("Kdescription");
		assertTrue(caption.startsWith(item.title + PROMPT + "http://shorturl.example/s/"));
		ArrayList<Uri> images = timeline.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// The first shared image must be a non-empty file.
		assertTrue(new File(images.get(0).getPath()).length() > 0);

		// A friend opens the short link: the news page, and the sharer gets 牛币 from the item's pool.
		int nb = user.nb;
		int given = item.given;
		String page = visit(caption.substring(caption.lastIndexOf('\n') + 1));
		assertTrue(page.startsWith("http://static.example/news/" + item.id + ".html?wx_open_id=o_news_share&news_id=" + item.id));
		// The visit credits the sharer 10 nb and adds the same 10 to the item's given count.
		assertEquals(nb + 10, user.nb);
		assertEquals(given + 10, item.given);

		wall.findViewById(R.id.img_bonus_banner).performClick();
		idle(1000);
		Intent chat = share(wall, ShadowDialog.getLatestDialog(), R.id.btn_share_wechat);
		assertEquals("com.tencent.mm.ui.tools.ShareImgUI", chat.getComponent().getClassName());
		caption = chat.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(caption.startsWith("自动抢红包神器-轻松秒抢微信群红包" + PROMPT));
		assertEquals("http://files.example/share/index.html?invite_code=" + user.inviteCode,
				visit(caption.substring(caption.lastIndexOf('\n') + 1)));

		// Without the server's share link (no config yet) the link cannot be shortened.
		Config.getInstance().shareUrl = "";
		wall.findViewById(R.id.img_bonus_banner).performClick();
		idle(1000);
		// The dialog's buttons stay hidden after the failure.
		assertEquals("加载失败，请重新分享", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.ll_block_action).getVisibility());
	}

	@Test
	public void recommendingTheAppSendsTheLinkWithTheInviteCodeThroughWeChat() {
		user = signedIn("o_news_recommend");
		// Screens, buttons and share targets are paired by index i, and the scene extra must equal
		// i, 0 for chat and 1 for moments.
		Activity[] screens = {Robolectric.buildActivity(SettingActivity.class).setup().get(),
				Robolectric.buildActivity(LMGroupMemberActivity.class).setup().get()};
		int[] buttons = {R.id.ll_setting_recommand, R.id.btn_group_member_plus};
		int[] shareTo = {R.id.btn_share_to_chat, R.id.btn_share_to_moments};
		for (int i = 0; i < 2; i++) {
			screens[i].findViewById(buttons[i]).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals(user.inviteCode, text(dialog.getWindow().getDecorView(), R.id.my_invite_code));
			idle(1000);
			dialog.findViewById(shareTo[i]).performClick();
			Intent answer = null;
			// Polls up to twenty times, 100 ms apart, on the application's shadow rather than the
			// screen's.
			for (int wait = 0; answer == null && wait < 20; wait++) {
				idle(100);
				answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
			assertEquals(i, answer.getIntExtra("wx_stand_in.scene", -1));
			assertEquals("http://files.example/share/index.html?invite_code=" + user.inviteCode,
					answer.getStringExtra("wx_stand_in.url"));
			assertEquals("自动抢红包神器-轻松秒抢微信群红包", answer.getStringExtra("wx_stand_in.title"));
			assertTrue(answer.getByteArrayExtra("wx_stand_in.thumb").length > 0);
			// WXEntryActivity must finish straight after setup, and the recommend dialog must be
			// closed by then.
			assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());
			assertTrue(!dialog.isShowing());
		}
	}
}
