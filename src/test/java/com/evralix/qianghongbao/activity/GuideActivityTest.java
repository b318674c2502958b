/*
 * Swipes the guide's four-page pager with synthetic touch events. The button row must stay
 * invisible until the last page, the fourth dot must be focused there, and swiping back must hide
 * the buttons again. Its first button starts `StartActivity`.
 */
package com.evralix.qianghongbao.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evralix.qianghongbao.AppTest;
import com.evralix.qianghongbao.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GuideActivityTest extends AppTest {

	@Test
	public void swipingThroughTheFourPagesShowsTheEnterButtonThatOpensHome() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		View pager = guide.findViewById(R.id.viewPager);
		View buttons = guide.findViewById(R.id.ll_guide_btns);
		idle(0);
		// Three left swipes go from page 1 to page 4, and the buttons are checked before each one.
		for (int page = 1; page < 4; page++) {
			assertEquals(View.INVISIBLE, buttons.getVisibility());
			swipeLeft(pager);
		}
		assertEquals(View.VISIBLE, buttons.getVisibility());
		assertEquals(R.drawable.guide_dot_focused, shadowOf(((android.widget.ImageView) guide.findViewById(R.id.v_dot3))
				.getDrawable()).getCreatedFromResId());

		// One page back hides the buttons; the next left swipe returns to the last page so the
		// enter button can be tapped.
		swipeRight(pager);
		assertEquals(View.INVISIBLE, buttons.getVisibility());
		swipeLeft(pager);

		((android.view.ViewGroup) buttons).getChildAt(0).performClick();
		assertEquals(StartActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}

	private static void swipeLeft(View v) {
		swipe(v, v.getWidth() * 0.9f, v.getWidth() * 0.1f);
	}

	private static void swipeRight(View v) {
		swipe(v, v.getWidth() * 0.1f, v.getWidth() * 0.9f);
	}

	/**
	 * One swipe: a down event at `fromX` at mid-height, five moves 100 ms apart each covering a
	 * fifth of the way, and an up at 600 ms. For a left swipe that runs from 90% to 10% of the
	 * width. `idle(0)` then runs the pager's posted work.
	 */
	private static void swipe(View v, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int i = 1; i <= 5; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, toX, y, 0));
		idle(0);
	}
}
