/*
 * Tips dialog centred on the screen that closes when the user taps its root layout or presses
 * back.
 */
package com.evralix.qianghongbao.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.evralix.qianghongbao.R;

public class YyscTipsDialog extends Dialog implements View.OnClickListener{
	private static final String TAG="[LM-BindWeixin]";
	private Handler parentHandler;
	
	public YyscTipsDialog(Context context, int theme){
		super(context, theme);
	}
	public YyscTipsDialog(Context context){
		super(context, R.style.style_dialog_general);
	}
	public YyscTipsDialog(Context context,Handler handler){
		super(context, R.style.style_dialog_general);
		parentHandler=handler;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dialog_yysc_tips);
		ViewGroup vgRoot=(ViewGroup)findViewById(R.id.ll_tips_dialog);
		vgRoot.setOnClickListener(this);
		
		WindowManager.LayoutParams lp=new WindowManager.LayoutParams();
		// Only gravity is changed; the other window attributes are copied as they are.
		lp.copyFrom(getWindow().getAttributes());
		lp.gravity=Gravity.CENTER;
		getWindow().setAttributes(lp);
	}
	@Override
	public void onClick(View v){
		if(v.getId()==R.id.ll_tips_dialog)
			dismiss();
	}
	 @Override  
	public boolean onKeyDown(int keyCode,KeyEvent event){
	     if(keyCode==KeyEvent.KEYCODE_BACK)
	         this.dismiss();
	     return true;  
	 } 
}
