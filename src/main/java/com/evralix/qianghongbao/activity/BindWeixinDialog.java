/*
 * Full-width bottom dialog that starts WeChat login. The bind button sends a SendAuth request with
 * the snsapi_userinfo scope through IWXAPI, sends what 4098 to an optional parent Handler and
 * dismisses; the cancel text or the back key send 4097 and dismiss. The login result does not come
 * back here: the SDK returns it to WXEntryActivity.onResp, which reports it through
 * NotificationCenter.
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
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.evralix.qianghongbao.R;

public class BindWeixinDialog extends Dialog implements View.OnClickListener {

	private static final String TAG = "[LM-BindWeixin]";
	
	private Handler parentHandler = null;
	private Button btnBindWeixin;
	private TextView tvCancel;
	/**
	 * Created on each bind tap, not in onCreate, so it stays null until the first tap.
	 */
	private IWXAPI api;
	
	public BindWeixinDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public BindWeixinDialog(Context context){
		super(context, R.style.style_dialog_general);
	}
	
	public BindWeixinDialog(Context context, Handler handler){
		super(context, R.style.style_dialog_general);
		this.parentHandler = handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_dialog_bind_weixin);
		
		btnBindWeixin = (Button)findViewById(R.id.btn_dialog_bind_weixin);
		tvCancel = (TextView)findViewById(R.id.tv_dialog_bind_cancel);
		
		btnBindWeixin.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
		
		/* fix ui layout */
		WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
        wl.copyFrom(getWindow().getAttributes());
        DisplayMetrics metric = getContext().getResources().getDisplayMetrics();
        wl.width = metric.widthPixels;
        wl.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(wl);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_dialog_bind_weixin){
			api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WX_APP_ID", true);
			// The app id must be registered with the SDK before sendReq.
			api.registerApp("YOUR_WX_APP_ID");

			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			// The SDK echoes this state string back in the auth response.
			req.state = "appstate_haha";
			api.sendReq(req);
			
			if(parentHandler != null){
				// Sent right after the request is handed to the SDK, before the login result is
				// known.
				Message msg = parentHandler.obtainMessage(4098);
				msg.sendToTarget();
			}
			dismiss();
		}else if(v.getId() == R.id.tv_dialog_bind_cancel){
			if(parentHandler != null){
				Message msg = parentHandler.obtainMessage(4097);
				msg.sendToTarget();
			}
			dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(parentHandler != null){
				// Back counts as cancel and sends the same 4097 as the cancel text.
				Message msg = parentHandler.obtainMessage(4097);
				msg.sendToTarget();
			}
			dismiss();
		}
		// Every key is consumed, not only back.
		return true;
	}
}
