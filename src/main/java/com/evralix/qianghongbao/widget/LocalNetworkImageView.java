package com.evralix.qianghongbao.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView that can also show a local bitmap (a picked photo). While the local bitmap is
 * shown, NetworkImageView's reload on layout cannot replace it with the default image; a later
 * setImageUrl goes back to the network image.
 */
public class LocalNetworkImageView extends NetworkImageView {
	private Bitmap mLocalBitmap;

	public LocalNetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLocalImageBitmap(Bitmap bitmap) {
		// Must be null here so that the url reset below can clear the old image through the
		// overridden setters.
		mLocalBitmap = null;
		// Clears the url and cancels a pending network load.
		super.setImageUrl(null, null);
		mLocalBitmap = bitmap;
		super.setImageBitmap(bitmap);
	}

	@Override
	public void setImageUrl(String url, ImageLoader imageLoader) {
		// Cleared before super, so the network result can reach the view.
		mLocalBitmap = null;
		super.setImageUrl(url, imageLoader);
	}

	@Override
	public void setImageResource(int resId) {
		// While a local bitmap is shown, default and error images from the network path are
		// ignored.
		if (mLocalBitmap == null) {
			super.setImageResource(resId);
		}
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		if (mLocalBitmap == null) {
			super.setImageBitmap(bm);
		}
	}
}
