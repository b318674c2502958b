/*
 * Static helpers for an Android app: a shared sound pool keyed by caller ids, shell commands that
 * send a back key or launch activities through the activity manager, a lookup in the enabled
 * accessibility services setting, a route to the lock-screen settings, and erasing a canvas
 * outside a rounded rectangle. initSounds must run before addSound or playGameSound, because both
 * read the static pool and map that only it creates; calling them first throws a
 * NullPointerException.
 */
package com.evralix.lmsq.utils;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

/**
 * 微信公共的Util函数
 */
public class LMUtils {
    /**
     * Maps caller-chosen ids to the sample ids that SoundPool.load returns; a repeated id
     * overwrites the earlier entry.
     */
    protected static HashMap<Integer, Integer> soundPoolMap;
    protected static SoundPool soundPool;
    /**
     * Stream id returned by the most recent playGameSound call.
     */
    protected static int gameSoundID;
    /**
     * Music stream volume as a fraction of its maximum, read once in initSounds.
     */
    protected static float volume;

    private static final String TAG = "[LM-Utils]";

    public static void addSound(Context context, int id, int resId) {
        // SoundPool loads asynchronously, so a sound played right after it is added may not be
        // ready yet.
        soundPoolMap.put(id, soundPool.load(context, resId, 1));
    }

    public static void goBack() {
        try {
            // Runs the shell input tool to inject key code 4 (BACK); an IOException is swallowed,
            // so failure is silent.
            Runtime.getRuntime().exec("input keyevent 4");
        } catch (IOException e) {

        }
    }

    @SuppressLint("UseSparseArrays")
    public static void initSounds(Context context, int maxStreams, int quality) {
        // Calling this again replaces the pool and clears every registered sound.
        soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, quality);
        soundPoolMap = new HashMap<>();
        AudioManager audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        float currentVolumeIndex = audioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolumeIndex = audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Both indices are floats, so index 6 of a maximum of 15 gives 0.4 rather than the 0 of
        // integer division.
        volume = currentVolumeIndex / maxVolumeIndex;
    }

    public static boolean isAccessibilityServiceEnabled(Context context,
                                                        Class<?> accessibilityService) {
        // Matching is by fully qualified class name only, so the same class name registered under
        // another package also counts.
        return isAccessibilityServiceEnabled(context,
                accessibilityService.getName());
    }

    public static boolean isAccessibilityServiceEnabled(Context context,
                                                        String sName) {
        String sService = Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);

        // A null or empty setting means no accessibility service is enabled.
        if (TextUtils.isEmpty(sService)) {
            return false;
        }

        // The setting holds flattened component names joined by colons, such as
        // "pkg/.Svc:other/other.Svc2", each parsed back into a ComponentName.
        final String[] enabledServices = sService.split(":");

        for (String enabledService : enabledServices) {
            ComponentName enabledComponent = ComponentName
                    .unflattenFromString(enabledService);

            // Entries that fail to parse are skipped; a leading-dot class in an entry is expanded
            // by the parser, so the full class name is compared.
            if (enabledComponent != null) {
                if (enabledComponent.getClassName().equals(sName)) {
                    return true;
                }
            }
        }

        return false;
    }

    public static void openScreenLockSetting(final Context context) {
        String model = Build.MODEL;
        // Without a known settings page the intent fails to resolve and the fallback below is used
        ComponentName component = null;
        // Locale.US keeps the upper-casing independent of the device language; a matching model
        // tries the MIUI unlock chooser first.
        if (null != model && model.toUpperCase(Locale.US).contains("MI")) {
            component = new ComponentName("com.android.settings", "com.android.settings.MiuiSecurityChooseUnlock");
        }

        boolean isFind = true;
        // After a failed launch, the general security settings are opened and ChooseLockGeneric is
        // tried next, once: if it fails too, the security settings stay open.
        while (isFind) {
            Intent intent = new Intent();
            intent.setComponent(component);
            try {
                context.startActivity(intent);
                isFind = false;
                return;
            } catch (ActivityNotFoundException e) {
                // The general security settings open before the retry, so they are what remains on
                // screen if every target fails.
                context.startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
                // Trace on a non-matching model: the null component fails, isFind is true, and the
                // next pass targets ChooseLockGeneric; if that fails too, isFind becomes false and
                // the loop ends.
                isFind = component == null || !component.getClassName().equals("com.android.settings.ChooseLockGeneric");
                component = new ComponentName("com.android.settings", "com.android.settings.ChooseLockGeneric");
                continue;
            }
        }
    }

    public static void playGameSound(int id) {
        // id goes straight to SoundPool.play as a sample id; it plays at full left and right
        // volume, priority 1, no loop, rate 1.
        gameSoundID = soundPool
                .play(id, 1f, 1f, 1, 0, 1);
    }

    /**
     * 圆角
     */
    public static void roundCorners(Canvas canvas, float width, float height) {
        // INVERSE_WINDING makes the path cover everything outside the rounded rectangle, so the
        // CLEAR paint erases the corners and a 1-pixel border, not the content.
        Path clippingPath = new Path();
        clippingPath.setFillType(Path.FillType.INVERSE_WINDING);
        RectF rect = new RectF(0, 0, width, height);
        // For a 100 by 50 canvas the kept area is 1 to 99 by 1 to 49, with corner radius 8.
        rect.inset(1, 1);
        clippingPath.addRoundRect(rect, 8, 8, Path.Direction.CW);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // you may want to consider making Paint object a member variable
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPath(clippingPath, paint);
    }

    public static void startActivity(String packageName, String activity) {
        StringBuilder command = new StringBuilder();
        // From API 17 on, --user 0 targets the primary user; older versions start without it.
        if (Build.VERSION.SDK_INT > 16) {
            command.append("am start --user 0 ");
        } else {
            command.append("am start ");
        }
        // Yields a command such as "am start --user 0 -n com.example/.Main"; exec failures are
        // swallowed.
        command.append("-n ").append(packageName).append("/").append(activity);

        try {
            Runtime.getRuntime().exec(command.toString());
        } catch (IOException e) {

        }
    }

    /**
     * 启动微信
     */
    public static void startWeiXin() {
        StringBuilder command = new StringBuilder();
        if (Build.VERSION.SDK_INT > 16) {
            command.append("am start --user 0 ");
        } else {
            command.append("am start ");
        }
        // Same command shape as startActivity, but with a fixed component.
        command.append("-n com.tencent.mm/com.tencent.mm.ui.LauncherUI");

        try {
            Runtime.getRuntime().exec(command.toString());
        } catch (IOException e) {

        }
    }
}
