/*
 * Dialog that builds its view tree in code rather than from a layout: a vertical white panel with
 * a title, a message and an OK button, sized in dp converted through the display density. The
 * dialog is its own click listener, and a click on the button dismisses it.
 */
package com.evralix.qianghongbao.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evralix.qianghongbao.R;

/**
 * The account screen's secret gift: tells that it is not open yet. Built in code; the button and
 * back close it.
 */
public class SecretGiftDialog extends Dialog implements View.OnClickListener {

	public SecretGiftDialog(Context context) {
		super(context, R.style.style_dialog_general);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// density turns dp into px. On a density 2.0 screen, the 20 dp padding becomes 40 px and
		// the 280 dp width becomes 560 px.
		float density = getContext().getResources().getDisplayMetrics().density;
		int pad = (int) (20 * density);
		LinearLayout root = new LinearLayout(getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(pad, pad, pad, pad);

		TextView tvTitle = new TextView(getContext());
		tvTitle.setText("神秘礼包");
		tvTitle.setTextSize(18);
		tvTitle.setTextColor(0xFFFF8400);
		root.addView(tvTitle);

		TextView tvMsg = new TextView(getContext());
		tvMsg.setText("神秘礼包正在准备中，敬请期待！");
		tvMsg.setTextColor(Color.DKGRAY);
		tvMsg.setPadding(0, pad, 0, pad);
		root.addView(tvMsg);

		Button btnOk = new Button(getContext());
		btnOk.setText("知道了");
		btnOk.setOnClickListener(this);
		root.addView(btnOk);

		// The width is fixed at 280 dp, and the height wraps the content.
		setContentView(root, new ViewGroup.LayoutParams((int) (280 * density),
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
