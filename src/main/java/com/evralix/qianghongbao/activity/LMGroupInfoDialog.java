/*
 * Dialog that offers users without the needed VIP level a way to the VIP screen. Its single button
 * logs an analytics event, starts VIPHomeActivity from the dialog's context, and then closes. The
 * back key simply dismisses it.
 */
package com.evralix.qianghongbao.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;
import com.evralix.qianghongbao.R;

public class LMGroupInfoDialog extends Dialog implements View.OnClickListener {

	private static final String TAG = "[LM-GroupInfo]";

	private Button btnEnterLMGroup;

	public LMGroupInfoDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Uses the app's general dialog style when no theme is given.
	 */
	public LMGroupInfoDialog(Context context) {
		this(context, R.style.style_dialog_general);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_dialog_lmgroup_info);
		btnEnterLMGroup = (Button) findViewById(R.id.btn_enter_lmgroup);
		btnEnterLMGroup.setOnClickListener(this);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// Copies the current window attributes so only gravity changes and the theme's other
		// settings are kept.
		lp.copyFrom(this.getWindow().getAttributes());
		lp.gravity=Gravity.CENTER;
		this.getWindow().setAttributes(lp);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is consumed and dismisses the dialog; all other keys fall through to the default
		// handling.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			result = true;
			dismiss();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_enter_lmgroup:
			MobclickAgent.onEvent(this.getContext(), "d22_4");
			Intent intentVip = new Intent(this.getContext(), VIPHomeActivity.class);
			this.getContext().startActivity(intentVip);
			// Dismissed after starting the activity, so the dialog is not left over the home
			// screen when the user returns.
			dismiss();
			break;
		default:
			break;
		}
	}
}
