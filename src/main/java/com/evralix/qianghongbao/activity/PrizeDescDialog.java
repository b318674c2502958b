/*
 * Shows a full-width description dialog with an upgrade button and a close button, both handled
 * when the touch is released. Releasing the upgrade button posts message code 3000 to the parent's
 * Handler without dismissing; releasing close dismisses.
 */
package com.evralix.qianghongbao.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import com.evralix.qianghongbao.R;

public class PrizeDescDialog extends Dialog implements View.OnTouchListener  {
	private static final String TAG = "[LM-PrizeDialog]";
	private Button btnUpgrade;
	private ImageButton btnClose;
	private Handler parentHandler; // 父窗口的Handler

	public PrizeDescDialog(Context context, int theme) {
		super(context, theme);
	}

	public PrizeDescDialog(Context context, Handler handler) {
		super(context,R.style.share_to_dialog_new);
		parentHandler = handler;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_prize_desc);
        btnUpgrade = (Button)findViewById(R.id.btn_upgrade_vip);
        btnClose = (ImageButton)findViewById(R.id.btn_close_prize_desc);
        btnUpgrade.setOnTouchListener(this);
        btnClose.setOnTouchListener(this);
        // Copies the current window attributes, then widens the window to the full screen width
        // and centers it.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(this.getWindow().getAttributes());
        DisplayMetrics metric = this.getContext().getResources().getDisplayMetrics();
        lp.width = metric.widthPixels;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
    }

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			if (view.getId() == R.id.btn_upgrade_vip) {
				Message msg = parentHandler.obtainMessage(3000);
	            msg.sendToTarget();  
			} else if (view.getId() == R.id.btn_close_prize_desc) {
				dismiss();
			} 
			break;
		}
		// Every touch event is consumed, including downs and moves, so the buttons' own click
		// handling never runs and only ACTION_UP acts.
		return true;
	}
}
