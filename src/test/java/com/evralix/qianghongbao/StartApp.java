package com.evralix.qianghongbao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README), not a test of the suite: starts the manifest's launcher, or the activity named by
 * -Dactivity with -Dextras=key=value,..., against the stand-in server, and prints what the screen shows. With
 * -Dopenid=... the user is one already signed in with WeChat under that open id.
 */
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		String name = System.getProperty("activity", "");
		// Signed in before the launch intent is built, so the start screen finds the user already
		// bound.
		if (!System.getProperty("openid", "").isEmpty())
			signedIn(System.getProperty("openid"));
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// -Dactivity takes a fully qualified class name.
		if (!name.isEmpty())
			intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
		for (String pair : System.getProperty("extras", "").split(",")) {
			// Splits only at the first =, so a value may contain = but not a comma. A pair without
			// =, including the empty default, is skipped.
			String[] kv = pair.split("=", 2);
			if (kv.length == 2)
				putExtra(intent, kv[0], kv[1]);
		}
		// Lets replies to the sign-in, if there was one, settle before the activity starts.
		idle(1000);
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		// As on a device, the screen's clock runs while the replies come in (Volley hands images over 100 ms late).
		for (int i = 0; i < 60; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			Thread.sleep(50);
		}
		System.out.println("=== " + cls.getName());
		for (String text : visibleTexts(activity))
			System.out.println(text);
		// Only the latest dialog is printed.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("=== dialog");
			for (String text : visibleTexts(dialog.getWindow().getDecorView()))
				System.out.println(text);
		}
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (next != null)
			System.out.println("=== started " + next.getComponent().getClassName());
		// Only native graphics renders real pixels; in other modes no screenshot is taken.
		if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
			View root = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			// The path is relative to the working directory, and target/ must already exist.
			try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("=== wrote target/screen.png");
		}
	}

	private static void putExtra(Intent intent, String key, String value) {
		// Up to nine digits always fits an int, so parseInt cannot overflow. For example, 42
		// becomes int 42, while 1234567890 stays a string.
		if (value.matches("-?\\d{1,9}"))
			intent.putExtra(key, Integer.parseInt(value));
		else
			intent.putExtra(key, value);
	}
}
