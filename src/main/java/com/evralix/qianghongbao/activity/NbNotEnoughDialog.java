/*
 * Tells the user they lack enough 牛币, shows the amount needed and offers two choices whose outcome
 * goes back to the caller as Handler messages. The three-argument constructor supplies the amount
 * and the Handler. onCreate fills the layout, relabels the first button for users whose vip type
 * is above 1, and sizes the window. Each button sends its message code and then closes the dialog.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.Config;

public class NbNotEnoughDialog extends Dialog implements android.view.View.OnClickListener{
	private int nbNeed;
	/**
	 * Only the three-argument constructor sets this, and both button clicks post their messages
	 * through it.
	 */
	private Handler parentHandler;
	private final static String TAG = "[LM-LMOpen]";
	private Button btnJoinVIP;
	private Button btnGotoNews;
	
	public NbNotEnoughDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public NbNotEnoughDialog(Context context) {
		super(context, R.style.style_dialog_general);
	}
	
	public NbNotEnoughDialog(Context context,int nbNeed, Handler handler) {
		super(context, R.style.style_dialog_general);
		this.nbNeed = nbNeed;
		this.parentHandler = handler;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dialog_nb_not_enough);
		
		btnJoinVIP = (Button) findViewById(R.id.btn_nne_big);
		btnGotoNews = (Button) findViewById(R.id.btn_nne_news);
		
		btnJoinVIP.setOnClickListener(this);
		btnGotoNews.setOnClickListener(this);
		
		TextView tvNbNeed = (TextView) findViewById(R.id.tv_lmneed_nb);
		tvNbNeed.setText(Integer.toString(nbNeed));
		
		if (Config.getInstance().user_vip_type > 1) {
			btnJoinVIP.setText("去充值牛币");
		}
		
		Window window = getWindow();
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(window.getAttributes());
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		// The window takes 90% of screen width and 40% of height, centred; on a 1080x1920 screen
		// that is 972x768.
		lp.width  = (int) (dm.widthPixels * 0.9);    
		lp.height = (int) (dm.heightPixels * 0.4);
		lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		window.setAttributes(lp);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the dialog and consumes the key; other keys get the default handling.
        switch(keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	dismiss();
	        return true;
        }
        
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_close_dialog) {
			dismiss();
		} else if (v.getId() == R.id.btn_nne_big) {
			MobclickAgent.onEvent(getContext(), "d17_30");
			// the parent handler decides what 4000/4001/4002 open
			if (Config.getInstance().user_vip_type > 1) {
				Message msg = parentHandler.obtainMessage(4001);
				msg.sendToTarget();
			} else {
				Message msg = parentHandler.obtainMessage(4000);
				msg.sendToTarget();
			}
			dismiss();
		} else if (v.getId() == R.id.btn_nne_news) {
			MobclickAgent.onEvent(getContext(), "d17_32");
			// The news button sends 4002 whatever the vip type.
			Message msg = parentHandler.obtainMessage(4002);
			msg.sendToTarget();
			dismiss();
		}
	}
}
