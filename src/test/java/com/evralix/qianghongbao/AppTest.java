package com.evralix.qianghongbao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.evralix.lmsq.api.GlobalConfigManager;
import com.evralix.lmsq.wxapi.WXEntryActivity;
import com.evralix.lmsq.wxapi.WXPayEntryActivity;
import com.evralix.qianghongbao.activity.StartActivity;
import com.evralix.qianghongbao.util.Config;
import com.evralix.qianghongbao.util.NotificationCenter;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.State;

/** Base of the tests and the start command (TestQianghongbaoApp starts the stand-in server): idling until replies are in, and reading the screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Each test is a new app process: the backend is up again, replies still on their way are cancelled, screens of this test that
	 * still listen for the WeChat sign-in, pay or share are forgotten, and the config and the app config loaded
	 * at start are gone, so that none of them reaches a later test.
	 */
	@After
	public void endProcess() {
		// Reset after a test that took the server down, so the next test starts with it up.
		State.down = false;
		GlobalConfigManager.get().setAppConfig(null);
		// A fresh Config replaces the static instance, so the next test does not see config loaded
		// in this one.
		ReflectionHelpers.setStaticField(Config.class, "INSTANCE", ReflectionHelpers.callConstructor(Config.class));
		WXEntryActivity.parentHandler = null;
		WXPayEntryActivity.orderingHandler = null;
		// Cleared so that screens of this test are no longer notified.
		ReflectionHelpers.setStaticField(NotificationCenter.class, "authenticationList", null);
		// The app may not have been created, and then there is no queue to cancel.
		if (QianghongbaoApp.getInstance() != null)
			QianghongbaoApp.getInstance().getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
				@Override
				public boolean apply(Request<?> request) {
					return true;
				}
			});
	}

	/**
	 * A user already bound to WeChat, as the program finds it on a later start: the stand-in server knows the
	 * device and its open id, the settings hold them, and StartActivity has fetched the config (cmd 0).
	 */
	public static State.User signedIn(String openId) {
		State.User user;
		// Server state is changed under the State lock, so code holding that lock never sees the
		// user half-made.
		synchronized (State.class) {
			user = State.user("device-" + openId);
			State.bind(user, openId);
			user.token = "token-" + openId;
			user.nickname = "测试用户";
		}
		// commit, so the values are written before StartActivity reads them.
		QianghongbaoApp.getInstance().getSharedPreferencesEditor()
				.putString("lucky_money_current_version", BuildConfig.VERSION_NAME)
				.putString("lucky_money_user_id", user.userId)
				.putString("lm_login_wx_open_id", openId)
				.putString("lm_login_wx_at", user.token).commit();
		Robolectric.buildActivity(StartActivity.class).setup();
		// One second for the config reply (cmd 0) to arrive and be applied.
		idle(1000);
		return user;
	}

	/** Runs the main looper for the given time, so that Volley's replies are delivered. */
	public static void idle(long millis) {
		// Wall-clock time, because replies come from Volley's threads in real time. The main
		// looper is drained every 50 ms until the time is up.
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early, without the final drain.
				return;
			}
		} while (System.currentTimeMillis() < end);
		// The last drain catches replies posted during the final sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts a user sees on the activity's screen, in view order. */
	public static List<String> visibleTexts(Activity activity) {
		return visibleTexts(activity.getWindow().getDecorView());
	}

	/** The texts a user sees in this view and the views inside it, in view order. */
	public static List<String> visibleTexts(View root) {
		List<String> texts = new ArrayList<>();
		collect(root, texts);
		return texts;
	}

	/** The text of the TextView with this id inside root. */
	public static String text(View root, int id) {
		// Throws if the id is absent or the view is not a TextView.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static void collect(View view, List<String> texts) {
		// A hidden view hides its whole subtree, so its children are not visited.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Empty TextViews are skipped. Buttons and EditTexts count, since they are TextViews.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}
}
