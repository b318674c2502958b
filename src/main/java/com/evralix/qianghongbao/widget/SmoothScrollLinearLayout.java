package com.evralix.qianghongbao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The seckill header strip inside a HorizontalScrollView; MiaoshaMainActivity snaps the scroll
 * itself, so plain LinearLayout behaviour is all it needs.
 */
public class SmoothScrollLinearLayout extends LinearLayout {

	public SmoothScrollLinearLayout(Context context, AttributeSet attrs) {
		// Only this XML-inflation constructor exists, so building it in code needs attrs.
		super(context, attrs);
	}
}
