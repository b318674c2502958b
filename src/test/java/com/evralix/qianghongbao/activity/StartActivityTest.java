/*
 * Robolectric tests of the start screen against the test server's State. A fresh install opens the
 * guide and registers a user whose id is stored in the shared preferences. A later start reuses
 * that id and shows what the server holds at that moment. A refused config query leaves the labels
 * as they were, each button opens its own screen, and back goes to the launcher.
 */
package com.evralix.qianghongbao.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.view.View;

import com.evralix.qianghongbao.AppTest;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.State;

public class StartActivityTest extends AppTest {

	@Test
	public void freshInstallOpensTheGuideRegistersAndShowsTheServersValues() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals(GuideActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		idle(1500);
		SharedPreferences prefs = QianghongbaoApp.getInstance().getSharedPreferences();
		// The id stored under lucky_money_user_id at registration is the key to the server's
		// record.
		State.User user = State.user(prefs.getString("lucky_money_user_id", ""));
		assertEquals(Integer.toString(user.nb), text(start, R.id.tv_start_nb));
		assertEquals(View.VISIBLE, start.findViewById(R.id.rl_start_vip_off).getVisibility());

		// The next start registers again with the stored id and shows what the server holds now.
		user.balance = 1234;
		user.vip = 2;
		// Five days minus one minute ahead: 4 days 23 h 59 min remain, so the screen must show 4
		// whole days.
		user.vipEnd = System.currentTimeMillis() + 5 * 24 * 3600 * 1000L - 60000;
		start = Robolectric.buildActivity(StartActivity.class).setup().get();
		idle(1500);
		// null: a user who is already registered is not sent to the guide again.
		assertEquals(null, shadowOf(start).getNextStartedActivity());
		// The balance is in cents: 1234 shows as 12.34.
		assertEquals("12.34", text(start, R.id.tv_start_lm_balance));
		assertEquals(View.VISIBLE, start.findViewById(R.id.rl_start_vip_on).getVisibility());
		assertEquals(View.GONE, start.findViewById(R.id.rl_start_vip_off).getVisibility());
		assertEquals("4", text(start, R.id.tv_start_vip_days));
	}

	@Test
	public void aRefusedConfigQueryShowsTheErrorAndLeavesTheLabels() {
		// Ids the test server has no record of, so the query is refused.
		QianghongbaoApp.getInstance().getSharedPreferencesEditor()
				.putString("lucky_money_current_version", "2.1.303")
				.putString("lucky_money_user_id", "unknown-device")
				.putString("lm_login_wx_open_id", "unknown-openid").commit();
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// Read before the replies arrive, so the check below proves the error left the label as it
		// was.
		String before = text(start, R.id.tv_start_nb);
		idle(1500);
		assertEquals(start.getString(R.string.error_network_server_error), ShadowToast.getTextOfLatestToast());
		assertEquals(before, text(start, R.id.tv_start_nb));
	}

	@Test
	public void buttonsOpenTheirScreensAndBackGoesToTheHomeScreen() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// Takes away the guide intent from the fresh install, so the loop reads only the buttons'
		// intents.
		shadowOf(start).getNextStartedActivity();
		// Parallel arrays: button i must open screens[i]; two buttons each reach
		// LMGroupHomeActivity and two reach VIPHomeActivity.
		int[] buttons = {R.id.btn_start_account, R.id.btn_start_ms, R.id.btn_start_onemall, R.id.btn_start_lmgroup,
				R.id.btn_switch, R.id.btn_start_vip, R.id.rl_start_vip_off, R.id.btn_start_share, R.id.btn_start_shake,
				R.id.tv_start_mailbox};
		Class<?>[] screens = {NiuNiuAccountActivity.class, MiaoshaMainActivity.class, YyscMainActivity.class,
				LMGroupHomeActivity.class, LMGroupHomeActivity.class, VIPHomeActivity.class, VIPHomeActivity.class,
				NbBonusWallActivity.class, ShakeMainActivity.class, UserConversationMainActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			start.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		}

		// A launcher must resolve for the home intent, or the back key would have no home screen
		// to start.
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = "com.android.launcher";
		home.activityInfo.name = "com.android.launcher.Home";
		shadowOf(start.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
		start.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals("com.android.launcher.Home", shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		// Back sends the app to the home screen without finishing the start screen.
		assertEquals(false, start.isFinishing());
	}
}
