/*
 * Keeps one shared Toast so each show replaces the message on screen instead of queueing new ones.
 * init builds it once and stores its default vertical offset, which every later show reuses. Every
 * show overload ends in the four-argument form, which creates the toast on demand; the overloads
 * without a Context pass null, so init or a Context-taking show must have run first.
 */
package com.evralix.lmsq.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class SimplexToast {
    /**
     * Default y offset of the first toast, reapplied whenever gravity changes.
     */
    private static int yOffset;
    private static Toast mToast;
    private static long nextTimeMillis;

    private SimplexToast(Context context) {
    }

    public static Toast init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context should not be null!!!");
        }
        if (mToast == null) {
            // Created with no text; each show sets its own.
            mToast = Toast.makeText(context, null, Toast.LENGTH_SHORT);
            yOffset = mToast.getYOffset();
        }
        // Runs on every init, resetting the duration and gravity left by an earlier show.
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.BOTTOM, 0, yOffset);
        mToast.setMargin(0, 0);
        return mToast;
    }

    public static void show(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void show(String text, int duration) {
        show(null, text, Gravity.BOTTOM, duration);
    }

    public static void show(Context context, int resId) {
        show(context, context.getResources().getString(resId));
    }

    public static void show(Context context, String text) {
        show(context, text, Gravity.BOTTOM);
    }

    public static void show(Context context, String text, int gravity) {
        show(context, text, gravity, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String text, int gravity, int duration) {
        long current = System.currentTimeMillis();
        if (mToast == null) {
            // The application context is used so that the shared toast keeps no activity
            // reachable.
            mToast = init(context.getApplicationContext());
        }
        mToast.setText(text);
        mToast.setDuration(duration);
        mToast.setGravity(gravity, 0, yOffset);
        // For example, a LENGTH_LONG toast shown at 10000 ms gives 13500; any other duration adds
        // 2000.
        nextTimeMillis = current + (duration == Toast.LENGTH_LONG ? 3500 : 2000);
        mToast.show();
    }
}
