/*
 * Bottom dialog that lets the user choose Weixin payment and reports the choice to a parent
 * Handler. It spans the full screen width at the bottom. Tapping the Weixin button sends message
 * 24576 to the handler given at construction, if there is one, and then closes the dialog.
 */
package com.evralix.qianghongbao.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.evralix.qianghongbao.R;

/** 
* @Description: 选择支付窗口
*/
public class YyscPaymentDialog extends Dialog implements View.OnClickListener{
	private static final String TAG="[MS-Notify]";
	private Handler parentHandler;
	public YyscPaymentDialog(Context context, int theme){
		super(context, theme);
	}
	public YyscPaymentDialog(Context context){
		super(context, R.style.style_dialog_general);
	}
	public YyscPaymentDialog(Context context,Handler handler){
		super(context, R.style.style_dialog_general);
		parentHandler=handler;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dialog_yysc_payment);
		Button btnActionBig=(Button)findViewById(R.id.btn_yysc_payment_wx);
		btnActionBig.setOnClickListener(this);
		
		// Copies the current window attributes so only the width and gravity change; the width is
		// the full screen width in pixels.
		WindowManager.LayoutParams lp=new WindowManager.LayoutParams();
		lp.copyFrom(getWindow().getAttributes());
		DisplayMetrics dm=getContext().getResources().getDisplayMetrics();
		lp.width=dm.widthPixels;
		lp.gravity=Gravity.BOTTOM;
		getWindow().setAttributes(lp);
	}
	@Override
	public void onClick(View v){
		switch(v.getId()){
		case R.id.btn_yysc_payment_wx:
			// Without a handler, the tap only closes the dialog.
			if(parentHandler!=null){
				//通知父窗口：选择微信支付
				Message msg=parentHandler.obtainMessage(24576);
				msg.sendToTarget();
			}
			dismiss();
			break;
		default:
			break;
		}
	}
}
