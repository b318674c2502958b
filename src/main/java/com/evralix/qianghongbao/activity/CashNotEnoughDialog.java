/*
 * Full-width bottom dialog with two image buttons and a cancel text. The first button starts
 * LMGroupActivity with the dialog's context and dismisses; the second sends what 32770 to an
 * optional parent Handler; the cancel text only dismisses. Each click is matched by view id in
 * onClick.
 */
package com.evralix.qianghongbao.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evralix.qianghongbao.R;

public class CashNotEnoughDialog extends Dialog implements View.OnClickListener{

	private static final String TAG = "[LM-NotEnough]";
	
	private Handler parentHandler = null;
	/**
	 * Both are image buttons; only their view ids tell their clicks apart.
	 */
	private ImageButton btnLmgroup , btnNews;
	private TextView tvCancel;
	
	public CashNotEnoughDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public CashNotEnoughDialog(Context context){
		super(context, R.style.style_dialog_general);
	}
	
	public CashNotEnoughDialog(Context context, Handler handler){
		super(context, R.style.style_dialog_general);
		this.parentHandler = handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_dialog_not_enough);
		btnLmgroup = (ImageButton)findViewById(R.id.btn_not_enough_lmgroup);
		btnNews = (ImageButton)findViewById(R.id.btn_not_enough_news);
		tvCancel = (TextView)findViewById(R.id.tv_not_enough_cancel);
		
		btnLmgroup.setOnClickListener(this);
		btnNews.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
		
		/* fix ui layout */
		WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
        wl.copyFrom(getWindow().getAttributes());
        DisplayMetrics metric = getContext().getResources().getDisplayMetrics();
        // The window spans the full screen width and sits at the bottom; the height stays as the
        // theme sets it.
        wl.width = metric.widthPixels;
        wl.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(wl);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_not_enough_lmgroup){
			Intent intentLMGroup = new Intent(getContext(), LMGroupActivity.class);
			// The dialog is dismissed only after the activity has been started.
			getContext().startActivity(intentLMGroup);
			dismiss();
		}else if(v.getId() == R.id.btn_not_enough_news){
			// dismiss is inside the null check, so with no parent handler this tap does nothing
			// and the dialog stays open.
			if(parentHandler != null){
				Message msg = parentHandler.obtainMessage(32770);
				msg.sendToTarget();
				dismiss();
			}
		}else if(v.getId() == R.id.tv_not_enough_cancel){
			// Cancel sends nothing to the parent handler.
			dismiss();
		}
	}
}
