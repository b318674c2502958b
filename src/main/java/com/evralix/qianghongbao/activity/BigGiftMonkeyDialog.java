/*
 * Centered gift dialog whose get button sends what 4096 to an optional parent Handler and leaves
 * the dialog open, so the parent decides what follows. The close button and the back key only
 * dismiss it. Window width and height stay as the dialog theme sets them; only gravity is changed
 * in onCreate.
 */
package com.evralix.qianghongbao.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import com.evralix.qianghongbao.R;

public class BigGiftMonkeyDialog extends Dialog implements View.OnClickListener {

	private static final String TAG = "[LM-BigGift]";
	
	private Handler parentHandler = null;
	private Button btnGetGift;
	private ImageButton btnCloseDialog;
	
	public BigGiftMonkeyDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public BigGiftMonkeyDialog(Context context){
		super(context, R.style.style_dialog_general);
	}
	
	public BigGiftMonkeyDialog(Context context, Handler handler){
		super(context, R.style.style_dialog_general);
		this.parentHandler = handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_dialog_monkey_gift);
		
		btnGetGift = (Button)findViewById(R.id.btn_gift_get);
		btnCloseDialog = (ImageButton)findViewById(R.id.btn_gift_close);
		btnGetGift.setOnClickListener(this);
		btnCloseDialog.setOnClickListener(this);
		
		/* fix ui layout */
		WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
        wl.copyFrom(getWindow().getAttributes());
        DisplayMetrics metric = getContext().getResources().getDisplayMetrics();
        // Only gravity is set, so the size comes from the copied attributes.
        wl.gravity = Gravity.CENTER;
        getWindow().setAttributes(wl);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_gift_get){
			if(parentHandler != null){
				// The dialog is not dismissed here; with no handler the tap does nothing.
				Message msg = parentHandler.obtainMessage(4096);
				msg.sendToTarget();
			}
		}else if(v.getId() == R.id.btn_gift_close){
			dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			dismiss();
		}
		// true is returned for every key code, so keys other than back are consumed as well.
		return true;    /* true: don't fire event */
	}
	
}
