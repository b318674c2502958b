/*
 * Centered confirm dialog that tells an optional parent Handler which button was tapped, sending
 * empty message 0 for confirm and 1 for cancel, then dismisses either way. onCreate resizes the
 * window to 90% of the screen width and 35% of its height.
 */
package com.evralix.qianghongbao.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.evralix.qianghongbao.R;

public class AutoOpenConfirmDialog extends Dialog implements View.OnClickListener {

	private static final String TAG = "[LM-Confirm]";
	
	/**
	 * Null when built with the one- or two-argument constructors; taps then only dismiss.
	 */
	private Handler parentHandler = null;
	private Button btnConfirm , btnCancel;
	
	public AutoOpenConfirmDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public AutoOpenConfirmDialog(Context context){
		super(context, R.style.style_dialog_general);
	}
	
	public AutoOpenConfirmDialog(Context context, Handler handler){
		super(context, R.style.style_dialog_general);
		this.parentHandler = handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_dialog_open_confirm);
		
		btnConfirm = (Button)findViewById(R.id.btn_auto_open_confirm);
		btnConfirm.setOnClickListener(this);
		
		btnCancel = (Button)findViewById(R.id.btn_auto_open_cancel);
		btnCancel.setOnClickListener(this);
		
		/* fix ui layout */
		WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
        // Starting from a copy of the current attributes keeps the theme's other window settings
        // while only size and gravity change.
        wl.copyFrom(getWindow().getAttributes());
        DisplayMetrics metric = getContext().getResources().getDisplayMetrics();
        // On a 1080x1920 screen this gives 972 by 672 pixels; the int cast truncates any fraction.
        wl.width = (int) (metric.widthPixels * 0.9);
        wl.height = (int) (metric.heightPixels * 0.35);
        wl.gravity = Gravity.CENTER;
        getWindow().setAttributes(wl);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_auto_open_confirm){
			if(parentHandler != null){
				parentHandler.sendEmptyMessage(0);
			}
			dismiss();
		}else if(v.getId() == R.id.btn_auto_open_cancel){
			if(parentHandler != null){
				parentHandler.sendEmptyMessage(1);
			}
			dismiss();
		}
	}
}
