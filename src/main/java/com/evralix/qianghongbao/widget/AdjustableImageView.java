package com.evralix.qianghongbao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that always adjusts its bounds, so a wrapped dimension follows the image's aspect
 * ratio (for example the height of a full-width button image).
 */
public class AdjustableImageView extends ImageView {

	public AdjustableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Set after super, so it overrides any adjustViewBounds attribute in the layout XML.
		setAdjustViewBounds(true);
	}
}
