/*
 * Tests the push receiver by broadcasting JPush-style intents into the Robolectric application and
 * then checking what they caused: values copied into Config, the notification under id 201, the
 * activities started and the lines logged under the receiver's tag. The tests depend on AppTest's
 * helpers idle, signedIn and text. They also depend on the server-side State, which holds a record
 * per user id and is read and written only while holding the State.class lock. Several tests call
 * device() first, so that the user id the app computes matches a State record the test controls.
 */
package com.evralix.qianghongbao.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.evralix.qianghongbao.AppTest;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.activity.LMGroupMemberActivity;
import com.evralix.qianghongbao.activity.NiuNiuAccountActivity;
import com.evralix.qianghongbao.activity.PushNotifyActivity;
import com.evralix.qianghongbao.activity.StartActivity;
import com.evralix.qianghongbao.util.Config;
import com.evralix.qianghongbao.util.StringUtil;
import com.evralix.lmsq.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import server.State;

public class NiuniuPushReceiverTest extends AppTest {

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A push as the JPush service sends it: a broadcast in the app's category with the given extras. */
	private static void push(String action, String... extras) {
		Intent intent = new Intent(action).addCategory("com.evralix.lmsq");
		// The extras are read as key/value pairs. An odd count throws
		// ArrayIndexOutOfBoundsException on the last key.
		for (int i = 0; i < extras.length; i += 2)
			intent.putExtra(extras[i], extras[i + 1]);
		app().sendBroadcast(intent);
		// The idle comes after sending, so that the asserts that follow see whatever the broadcast
		// set off.
		idle(1500);
	}

	private static void message(String type, String extra) {
		// The title and body are fixed. Only the content type and the JSON extra differ between
		// calls.
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_TITLE, "牛牛红包", JPushInterface.EXTRA_MESSAGE, "push",
				JPushInterface.EXTRA_CONTENT_TYPE, type, JPushInterface.EXTRA_EXTRA, extra);
	}

	/** A device of its own, so that the user id the app derives from it is this test's. */
	private static String device(String imei) {
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
		String mac = ((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
		// The id is recomputed as the MD5 of IMEI, Wi-Fi MAC and Build.MODEL joined by '#'. If the
		// app derives it differently, State.user seeds a record the app never asks for and the
		// test fails.
		return StringUtil.getMd5Value(imei + "#" + mac + "#" + Build.MODEL);
	}

	private static Notification shown() {
		// Gives the notification currently posted under id 201, or null when there is none.
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(201);
	}

	@Test
	public void aNewRegistrationIdReportsTheDeviceAndAppliesTheReply() {
		String userId = device("860000000001201");
		synchronized (State.class) {
			// Seeds the balance the server will return for this user. The assert below then proves
			// that the registration report reached the server and that the reply was copied into
			// Config.
			State.user(userId).nb = 1201;
		}
		push(JPushInterface.ACTION_REGISTRATION_ID, JPushInterface.EXTRA_REGISTRATION_ID, "reg-1201");
		assertEquals(1201, Config.getInstance().user_balance_nb);
	}

	@Test
	public void aConfigPushShowsOnTheHomeScreenOnResume() {
		signedIn("o-push-config");
		ActivityController<StartActivity> home = Robolectric.buildActivity(StartActivity.class).setup();
		idle(1000);
		message("config", "{\"config\":{\"user\":{\"balance\":4321,\"balance_nb\":77}}}");
		assertEquals(77, Config.getInstance().user_balance_nb);
		// The labels are checked after a pause and resume, because the test expects the home
		// screen to pick up the new Config when it resumes rather than when the push arrives.
		home.pause().resume();
		assertEquals("77", text(home.get(), R.id.tv_start_nb));
		// The balance 4321 is shown as "43.21", which is the value divided by 100 with two
		// decimals.
		assertEquals("43.21", text(home.get(), R.id.tv_start_lm_balance));
	}

	@Test
	public void groupAndSeckillPushesNotifyUnlessTheGroupIsMutedAndATapOpensHome() throws Exception {
		message("group_lm", "{\"msg\":\"group_lm_push\"}");
		Notification n = shown();
		assertEquals("收到一个牛牛红包.万人疯抢", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("点击拆红包", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Firing the notification's PendingIntent is what a tap does. Here it must start
		// StartActivity.
		n.contentIntent.send();
		assertEquals(StartActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

		((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		LMGroupMemberActivity members = Robolectric.buildActivity(LMGroupMemberActivity.class,
				new Intent(app(), LMGroupMemberActivity.class).putExtra("lmgroup_type", 0)).setup().get();
		// Muting from the member screen of group type 0 must stop group_lm pushes from posting a
		// notification.
		members.findViewById(R.id.btn_group_member_mute).performClick();
		message("group_lm", "{\"msg\":\"group_lm_push\"}");
		assertNull(shown());

		// A seckill push still notifies while the group is muted. The notification's title and
		// text come from the extra's title and subtitle.
		message("seckill", "{\"title\":\"iPhone 秒杀开始\",\"subtitle\":\"20:00 准时开抢\"}");
		n = shown();
		assertEquals("iPhone 秒杀开始", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("20:00 准时开抢", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void anInvitePushOpensTheInviteScreenWhoseButtonBindsWechatThenGoesToTheAccount() {
		String userId = device("860000000001204");
		Robolectric.buildActivity(StartActivity.class).setup();
		idle(1500);
		// Drains the activity that StartActivity launched, so the next getNextStartedActivity
		// returns the one started by the push.
		shadowOf(app()).getNextStartedActivity();
		// Precondition: no WeChat openid is stored yet, so the invite screen should offer binding.
		assertEquals("", Config.getInstance().user_wx_openid);

		message("invite", "{\"invite_count\":3,\"money\":250}");
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals(PushNotifyActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(3, intent.getIntExtra("INVITE_COUNT", 0));
		ActivityController<PushNotifyActivity> screen = Robolectric.buildActivity(PushNotifyActivity.class, intent).setup();
		PushNotifyActivity invite = screen.get();
		// The money 250 is shown as "2.50", the same divide-by-100 rule as the balance.
		assertEquals("2.50", text(invite, R.id.txt_money_get));
		// A second invite while the screen is on top (singleTop) shows the new money.
		message("invite", "{\"invite_count\":4,\"money\":500}");
		// The second invite's intent is handed to the existing instance, so the same invite object
		// must now show 500 as "5.00".
		screen.newIntent(shadowOf(app()).getNextStartedActivity());
		assertEquals("5.00", text(invite, R.id.txt_money_get));
		assertEquals(View.VISIBLE, invite.findViewById(R.id.btn_bind_wechat).getVisibility());

		invite.findViewById(R.id.btn_bind_wechat).performClick();
		intent = shadowOf(invite).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), intent.getComponent().getClassName());
		// Building WXEntryActivity and idling stands in for the WeChat round trip that stores the
		// openid.
		Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
		idle(3000);
		String openId = QianghongbaoApp.getInstance().getSharedPreferences().getString("lm_login_wx_open_id", "");
		synchronized (State.class) {
			// The server must have linked the new openid to this device's user.
			assertEquals(userId, State.byOpenId(openId).userId);
		}
		assertEquals(openId, Config.getInstance().user_wx_openid);

		// With an openid now set, the same button opens the account screen instead of binding
		// again.
		invite.findViewById(R.id.btn_bind_wechat).performClick();
		assertEquals(NiuNiuAccountActivity.class.getName(),
				shadowOf(invite).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void notificationEventsAndAMessageWithoutExtrasAreOnlyLogged() {
		// Remembered so the end of the test can show that the log-only pushes left the balance
		// untouched.
		int nb = Config.getInstance().user_balance_nb;
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, JPushInterface.EXTRA_NOTIFICATION_TITLE, "牛牛红包",
				JPushInterface.EXTRA_ALERT, "新的一天，来抢红包");
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_NOTIFICATION_TITLE, "牛牛红包",
				JPushInterface.EXTRA_ALERT, "点开了");
		// A message with no EXTRA_EXTRA must only be logged, with its extra shown as null.
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE, "hello",
				JPushInterface.EXTRA_CONTENT_TYPE, "group_lm");
		String log = "";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("[LM-PushReceiver]"))
			log += item.msg + "\n";
		assertTrue(log, log.contains("msgTitle:牛牛红包\n msgBody:新的一天，来抢红包"));
		assertTrue(log, log.contains("msgTitle:牛牛红包\n msgBody:点开了"));
		assertTrue(log, log.contains("msgType:group_lm|msgExtra:null"));
		assertNull(shown());
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertEquals(nb, Config.getInstance().user_balance_nb);

		// A message with a config and no content type applies the config.
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_EXTRA, "{\"config\":{\"user\":{\"balance_nb\":55}}}");
		assertEquals(55, Config.getInstance().user_balance_nb);
	}
}
