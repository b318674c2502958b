/*
 * Tests the lmsq screens one by one. Each test calls a screen's static `enter` from a plain host
 * activity, and `open` turns the intent the host recorded into a running screen. Pages are fetched
 * over HTTP to check what the web views would show. Downloads are driven by `assertInstalled`,
 * which runs started services by hand until the installer intent appears. `phone()` rebuilds the
 * host and the storage figures before every test.
 */
package com.evralix.qianghongbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evralix.lmsq.R;
import com.evralix.lmsq.api.GlobalConfigManager;
import com.evralix.lmsq.api.LmsqMockAPI;
import com.evralix.lmsq.api.ResultCallback;
import com.evralix.lmsq.api.resp.SpUserStatus;
import com.evralix.lmsq.base.BaseApplication;
import com.evralix.lmsq.home.CailingActivity;
import com.evralix.lmsq.home.HelpActivity;
import com.evralix.lmsq.iad.AdMoneyActivity;
import com.evralix.lmsq.iad.IADActivity;
import com.evralix.lmsq.lmportal.GroupLMActivity;
import com.evralix.lmsq.lmportal.ShakeLMActivity;
import com.evralix.lmsq.utils.LMUtils;
import com.evralix.qianghongbao.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import okhttp3.Call;
import okhttp3.Response;

/** The lmsq screens, each started by its own enter(...). */
public class LmsqScreensTest extends AppTest {

	/** The screen of the other app version that calls enter(...). */
	private static Activity host;

	/** The phone: a host screen, and free space on its storage for downloads. */
	@Before
	public void phone() {
		host = Robolectric.buildActivity(Activity.class).setup().get();
		// Reports 1000 blocks total, free and available on external storage, so the download code
		// finds room for files.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
	}

	@Test
	public void helpShowsTheTutorialPageAndGoesBack() throws Exception {
		HelpActivity.enter(host);
		HelpActivity help = open(HelpActivity.class).get();
		assertEquals("抢红包教程", text(help, R.id.page_title));
		assertEquals(LmsqMockAPI.APP_HELP, web(help, R.id.help_webview).getLastLoadedUrl());
		assertTrue(fetch(LmsqMockAPI.APP_HELP).contains("开启辅助功能即可自动抢红包"));
		WebView view = help.findViewById(R.id.help_webview);
		// The screen handles the link itself (the call returns true) and loads it in the same web
		// view.
		assertTrue(web(help, R.id.help_webview).getWebViewClient().shouldOverrideUrlLoading(view, LmsqMockAPI.APP_HELP + "#2"));
		assertEquals(LmsqMockAPI.APP_HELP + "#2", web(help, R.id.help_webview).getLastLoadedUrl());
		click(help, R.id.page_back);
		assertTrue(help.isFinishing());
	}

	@Test
	public void cailingTakesAValidMobileShowsItsPageAndFillsItInNextTime() throws Exception {
		CailingActivity.enter(host);
		ActivityController<CailingActivity> controller = open(CailingActivity.class);
		CailingActivity cailing = controller.get();
		TextView mobile = cailing.findViewById(R.id.et_mobile);
		assertEquals("", mobile.getText().toString());
		// Ten digits are refused, and the input group stays visible.
		mobile.setText("2380013800");
		click(cailing, R.id.mobile_input_confirm);
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, cailing.findViewById(R.id.group_input).getVisibility());

		// False beforehand, and true only after the page for this number has been fetched.
		assertFalse(paidByCailing("13800138014"));
		mobile.setText("13800138014");
		click(cailing, R.id.mobile_input_confirm);
		assertEquals(View.GONE, cailing.findViewById(R.id.group_input).getVisibility());
		assertEquals(View.VISIBLE, cailing.findViewById(R.id.ad_webview).getVisibility());
		String page = web(cailing, R.id.ad_webview).getLastLoadedUrl();
		assertTrue(page, page.startsWith("http://m.ym1998.com:88/YOUR_APP_ID?mobile=13800138014&"));
		assertTrue(fetch(page).contains("13800138014 已开通彩铃《沙漠骆驼》"));
		assertTrue(paidByCailing("13800138014"));
		WebView view = cailing.findViewById(R.id.ad_webview);
		assertTrue(web(cailing, R.id.ad_webview).getWebViewClient().shouldOverrideUrlLoading(view, page + "#top"));
		// Pausing pauses the web view without reloading it.
		controller.pause();
		assertTrue(web(cailing, R.id.ad_webview).wasOnPauseCalled());
		assertEquals(0, web(cailing, R.id.ad_webview).getReloadInvocations());
		controller.resume();
		click(cailing, R.id.page_back);
		assertTrue(cailing.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(cailing).getResultCode());

		CailingActivity.enter(host);
		// The number confirmed last time is filled in on the next entry.
		assertEquals("13800138014", text(open(CailingActivity.class).get(), R.id.et_mobile));
	}

	@Test
	public void groupListStartsWithAGroupAndEachSuccessfulReturnFromTheAdPageAddsOne() {
		GroupLMActivity.enter(host);
		ActivityController<GroupLMActivity> controller = open(GroupLMActivity.class);
		GroupLMActivity group = controller.get();
		// The list is the first child of the group container.
		ListView list = (ListView) ((android.view.ViewGroup) group.findViewById(R.id.rv_group_lm)).getChildAt(0);
		assertEquals("群红包", text(group, R.id.page_title));
		assertEquals(1, list.getCount());
		assertTrue(visibleTexts(group).get(2).endsWith("的红包群"));
		// Eleven pause and resume cycles add no groups; only a successful return from the ad page
		// adds one.
		for (int i = 0; i < 11; i++)
			controller.pause().resume();
		idle(0);
		assertEquals(1, list.getCount());

		returnFromAd(controller, list, Activity.RESULT_CANCELED);
		assertEquals(1, list.getCount());
		// Fourteen successful returns on top of the first group give 15 rows, with the list still
		// at its top.
		for (int i = 0; i < 14; i++)
			returnFromAd(controller, list, Activity.RESULT_OK);
		assertEquals(15, list.getCount());
		assertEquals(0, list.getFirstVisiblePosition());
	}

	@Test
	public void shakeShowsTheWinnerAndAShakeStartsTheCooldownAndTheAdPage() {
		SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is registered before the screen starts, so the screen finds one to
		// listen to.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		ShakeLMActivity.enter(host);
		ActivityController<ShakeLMActivity> controller = open(ShakeLMActivity.class);
		ShakeLMActivity shake = controller.get();
		assertEquals("用力摇红包", text(shake, R.id.shake_title));
		assertEquals("最新中奖", text(shake, R.id.shake_lucky_title));
		assertTrue(text(shake, R.id.shake_lucky_detail).matches("摇中\\d+元红包"));

		// An x of 9.8 does not count as a shake. 15 does: the listener is removed, the phone
		// vibrates 500 ms, the sound plays and the shake time is saved.
		shadowOf(sensors).sendSensorEventToListeners(accelerate(accelerometer, 9.8f));
		assertTrue(shadowOf(sensors).hasListener(shake));
		shadowOf(sensors).sendSensorEventToListeners(accelerate(accelerometer, 15f));
		assertFalse(shadowOf(sensors).hasListener(shake));
		assertEquals(500, shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertTrue(shadowOf((SoundPool) ReflectionHelpers.getField(shake, "soundPool")).wasResourcePlayed(R.raw.shake_sound_male));
		assertTrue(System.currentTimeMillis() - BaseApplication.get("shake_last_time", 0L) < 5000);
		assertEquals(View.VISIBLE, shake.findViewById(R.id.img_shake_seperator_up).getVisibility());
		// After 1200 ms the separator is hidden and the ad page has started, with a countdown of 9
		// seconds left.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
		assertEquals(View.GONE, shake.findViewById(R.id.img_shake_seperator_up).getVisibility());
		assertEquals(IADActivity.class.getName(), shadowOf(shake).getNextStartedActivity().getComponent().getClassName());
		assertEquals("摇一摇倒计时:9秒", text(shake, R.id.shake_title));

		controller.pause().resume();
		idle(0);
		assertFalse(shadowOf(sensors).hasListener(shake));
		assertTrue(text(shake, R.id.shake_title).startsWith("摇一摇倒计时:"));
		// A last shake more than 10 s ago ends the cooldown on the next tick, so the listener is
		// registered again.
		BaseApplication.set("shake_last_time", System.currentTimeMillis() - 10001);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("用力摇红包", text(shake, R.id.shake_title));
		assertTrue(shadowOf(sensors).hasListener(shake));
	}

	@Test
	public void adPageLoadsGoesBackThroughItsHistoryAndInstallsADownload() throws Exception {
		IADActivity.enter(host, "");
		IADActivity iad = open(IADActivity.class).get();
		WebView view = iad.findViewById(R.id.iad_webview);
		ShadowWebView web = shadowOf(view);
		String first = web.getLastLoadedUrl();
		assertTrue(first.startsWith("https://i.tandehao.com/activities/"));
		// The shadow web view does not record history on load, so each page is pushed by hand.
		web.pushEntryToHistory(first);
		assertTrue(fetch(first).contains("<title>精彩活动</title>"));
		web.getWebChromeClient().onReceivedTitle(view, "精彩活动");
		assertEquals("精彩活动", text(iad, R.id.iad_title));

		String link = "https://i.tandehao.com/activities/?appKey=YOUR_APP_KEY&appEntrance=9&business=money&appType=app";
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, link));
		assertEquals(link, web.getLastLoadedUrl());
		web.pushEntryToHistory(link);
		// The first back returns to the earlier entry. The second, at the first entry, clears the
		// history and loads a fresh activities page instead of finishing.
		iad.onBackPressed();
		assertEquals(first, view.getOriginalUrl());
		iad.onBackPressed();
		assertTrue(web.wasClearHistoryCalled());
		assertTrue(web.getLastLoadedUrl().matches("https://i.tandehao.com/activities/.*appEntrance=[123].*"));
		assertFalse(iad.isFinishing());

		// 65536 bytes, the size `assertInstalled` expects of the file.
		web.getDownloadListener().onDownloadStart("http://static.example/apk/iad.apk", "", "", "application/vnd.android.package-archive", 65536);
		assertInstalled(iad);
		assertEquals("下载中，请稍候...", ShadowToast.getTextOfLatestToast());
		click(iad, R.id.iad_back);
		assertTrue(iad.isFinishing());
	}

	@Test
	public void adMoneyShowsThePromotedAppOfTheConfigLoadedAtStartAndInstallsItsDownload() throws Exception {
		// Waits up to 50 × 100 ms for the app config loaded at start.
		for (int i = 0; i < 50 && GlobalConfigManager.get().getAppConfig() == null; i++)
			idle(100);
		AdMoneyActivity.enter(host);
		AdMoneyActivity ad = open(AdMoneyActivity.class).get();
		assertEquals("幸运消消乐", text(ad, R.id.page_title));
		ImageView poster = ad.findViewById(R.id.admoney_poster);
		for (int i = 0; i < 50 && poster.getDrawable() == null; i++)
			idle(100);
		assertNotNull(poster.getDrawable());

		final List<String> progress = new ArrayList<>();
		TextView button = ad.findViewById(R.id.admoney_progress);
		// Records every text the button shows, so the download progress can be checked after it
		// ends.
		button.addTextChangedListener(new android.text.TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				progress.add(s.toString());
			}

			public void afterTextChanged(android.text.Editable s) {
			}
		});
		click(ad, R.id.admoney_progress);
		File apk = assertInstalled(ad);
		assertEquals("com.example.xiaoxiaole.apk", apk.getName());
		assertEquals("立即安装", button.getText().toString());
		assertTrue(progress.toString(), progress.get(0).matches("下载中\\d+%"));
	}

	@Test
	public void screenLockSettingsFallBackToTheSecuritySettingsAndStopWhenNoLockScreenOpens() {
		final List<Intent> started = new ArrayList<>();
		// Every start except the security settings throws `ActivityNotFoundException`; the tenth
		// try fails the test. The third try is the lock chooser, and the last is the security
		// settings.
		LMUtils.openScreenLockSetting(new ContextWrapper(app()) {
			@Override
			public void startActivity(Intent intent) {
				started.add(intent);
				assertTrue("keeps retrying", started.size() < 10);
				if (!Settings.ACTION_SECURITY_SETTINGS.equals(intent.getAction()))
					throw new ActivityNotFoundException();
			}
		});
		assertEquals(Settings.ACTION_SECURITY_SETTINGS, started.get(started.size() - 1).getAction());
		assertEquals("com.android.settings.ChooseLockGeneric", started.get(2).getComponent().getClassName());
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The screen the last enter(...) asked for, as Android starts it. */
	private static <T extends Activity> ActivityController<T> open(Class<T> screen) {
		// Takes the host's next started intent off the queue, which must be for the requested
		// screen.
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** A tap, then the frame after it (ButterKnife takes one tap per frame). */
	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Twenty milliseconds of looper time let the next tap through.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	private static ShadowWebView web(Activity activity, int id) {
		return shadowOf((WebView) activity.findViewById(id));
	}

	/** The page as the WebView would get it from the stand-in server. */
	private static String fetch(String url) throws Exception {
		// Going through a URI to an ASCII string percent-encodes non-ASCII characters before
		// opening. The `\A` delimiter makes the whole stream a single token, and an empty body
		// makes `next()` throw.
		try (InputStream in = new URL(new URL(url).toURI().toASCIIString()).openStream()) {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	private static boolean paidByCailing(String mobile) {
		final SpUserStatus[] status = new SpUserStatus[1];
		// A failure fails the test. If no answer arrives within 50 × 100 ms, `status[0]` is still
		// null and reading `paid` throws.
		LmsqMockAPI.payByCailing(mobile, new ResultCallback<SpUserStatus>() {
			@Override
			public void onSuccess(Response response, SpUserStatus result) {
				status[0] = result;
			}

			@Override
			public void onFailure(Call call, Exception e) {
				throw new AssertionError(e);
			}
		});
		for (int i = 0; i < 50 && status[0] == null; i++)
			idle(100);
		return status[0].paid;
	}

	/** Taps the first group, then back from the ad page: Android restarts the list, hands it the result, resumes it. */
	private static void returnFromAd(ActivityController<GroupLMActivity> controller, ListView list, int result) {
		list.getChildAt(0).performClick();
		Intent ad = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
		assertEquals(IADActivity.class.getName(), ad.getComponent().getClassName());
		assertTrue(ad.getStringExtra("EXTRA_URL").startsWith("https://i.tandehao.com/activities/"));
		// Pause, stop, restart and start mirror Android bringing the list back. The result is
		// delivered before resume, as Android does.
		controller.pause().stop().restart().start();
		shadowOf(controller.get()).receiveResult(ad, result, null);
		controller.resume();
		idle(0);
	}

	private static android.hardware.SensorEvent accelerate(Sensor sensor, float x) {
		// The x value under test, with gravity of 9.8 on z.
		return SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{x, 0, 9.8f}).build();
	}

	/** Waits for the download to end in the installer (starting the download service as Android does), and returns the file. */
	private static File assertInstalled(Activity activity) throws Exception {
		Intent install = null;
		// Up to 100 rounds of 50 ms idle plus 50 ms of looper time. Each round builds and starts
		// any service that was started, because Robolectric does not run services itself, and the
		// loop stops when the activity starts the installer.
		for (int i = 0; i < 100 && install == null; i++) {
			idle(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Intent service = shadowOf(app()).getNextStartedService();
			if (service != null)
				Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service)
						.create().startCommand(0, 1);
			install = shadowOf(activity).getNextStartedActivity();
		}
		assertNotNull("no install", install);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The downloaded file must be the whole 64 KiB the download announced.
		assertEquals(64 * 1024, apk.length());
		return apk;
	}
}
