/*
 * Dialog that shows the result of one shake: either a VIP gift panel or a cash gift from a
 * merchant, chosen by the type passed to the constructor. onCreate finds the views, fills them
 * through initializeGift, and then sizes the window to a centred box. Buttons either dismiss the
 * dialog, open the merchant link with an ACTION_VIEW intent, or post a message to the parent's
 * Handler. The parent must read ShakeMainActivity.MSG_SHAKE_UPGRADE and MSG_SHAKE_EXCHANGE_REQUEST
 * from those messages. Only the two longer constructors set that Handler and the merchant fields.
 */
package com.evralix.qianghongbao.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.Config;

import java.text.DecimalFormat;

public class ShakeGiftDialog extends Dialog implements
		View.OnClickListener {
	private static final String TAG = "[LM-ShakeGift]";
	
	private ImageButton btnClose;
	private Button btnShakeAgain;
	private Button btnUpgradeVip;
	private NetworkImageView imgShakeGift;
	private ViewGroup vgGiftVip;
	private ViewGroup vgGiftCash;
	private TextView tvGiftCash;
	private TextView tvGiftBrand;
	private TextView tvGotoMch;
	
	/**
	 * Both values are compared in initializeGift and onClick. A type equal to neither leaves the
	 * views as the layout defines them, and taps on the gift image do nothing.
	 */
	public static final int GIFT_TYPE_VIP = 0x01;
	public static final int GIFT_TYPE_CASH = 0x02;
	
	private int mGiftType = ShakeGiftDialog.GIFT_TYPE_CASH;
	/**
	 * Amount in hundredths of a yuan; initializeGift divides it by 100 for display.
	 */
	private int mGiftMoney = 0;
	private String mMchName;
	private String mMchLogo;
	private String mMchLink;
	
	private Handler parentHandler;
	/**
	 * The pattern always prints two decimals and at least one integer digit, so 5 shows as 0.05
	 * and 12345 shows as 123.45.
	 */
	private DecimalFormat df = new DecimalFormat("##0.00");  
	
	public ShakeGiftDialog(Context context, int type) {
        super(context, R.style.style_dialog_general);
        mGiftType = type;
	}
    
	public ShakeGiftDialog(Context context, int type, int money, Handler handler) {
        super(context, R.style.style_dialog_general);
        mGiftType = type;
        mGiftMoney = money;
        parentHandler = handler;
	}
    
	public ShakeGiftDialog(Context context, int type, int money, 
			String name, String logo, String link, Handler handler) {
        super(context, R.style.style_dialog_general);
        mGiftType = type;
        mGiftMoney = money;
        mMchName = name;
        mMchLogo = logo;
        mMchLink = link;
        parentHandler = handler;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_shake_gift);
        
        btnClose = (ImageButton) findViewById(R.id.btn_dialog_shake_close);
        btnClose.setOnClickListener(this);
        
        imgShakeGift = (NetworkImageView) findViewById(R.id.img_dialog_shake_gift);
        imgShakeGift.setOnClickListener(this);
        vgGiftVip = (ViewGroup) findViewById(R.id.ll_shake_content_vip);
        vgGiftCash = (ViewGroup) findViewById(R.id.ll_shake_content_cash);
        tvGiftCash = (TextView) findViewById(R.id.tv_shake_gift_cash);
        btnShakeAgain = (Button) findViewById(R.id.btn_dialog_shake_again);
        btnUpgradeVip = (Button) findViewById(R.id.btn_dialog_shake_upgrade);
        btnShakeAgain.setOnClickListener(this);
        btnUpgradeVip.setOnClickListener(this);
        tvGiftBrand = (TextView) findViewById(R.id.tv_shake_gift_brand);
        
        tvGotoMch = (TextView) findViewById(R.id.label_shake_goto_mch);
        tvGotoMch.setOnClickListener(this);
        
        // This must run after every findViewById above, because initializeGift writes to those
        // views.
        initializeGift(mGiftType);
        
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(this.getWindow().getAttributes());  
        
        DisplayMetrics metric = this.getContext().getResources().getDisplayMetrics();  
        // Window size is derived from the screen. For a 1080x1920 display it becomes 810x1152
        // pixels: 75% of the width and 60% of the height, cast down to int.
        lp.width = (int)(metric.widthPixels * 0.75);
        lp.height = (int)(metric.heightPixels * 0.6);
        lp.gravity = Gravity.CENTER;
        this.getWindow().setAttributes(lp);
    }
    
    /**
     * Both branches load mMchLogo through the app's Volley image loader and use img_gift_shake as
     * the placeholder. VIP uses a transparent background and fixed brand text. Cash uses a white
     * background, the merchant name and the formatted amount, and shows only the panel that
     * matches the type.
     */
    public void initializeGift(int type) {
    	if (type == GIFT_TYPE_VIP) {
    		imgShakeGift.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
    		imgShakeGift.setDefaultImageResId(R.drawable.img_gift_shake);
    		imgShakeGift.setImageUrl(mMchLogo, QianghongbaoApp.getInstance().getVolleyImageLoader());
    		tvGiftBrand.setText("摇一摇大礼包");
    		
    		vgGiftVip.setVisibility(View.VISIBLE);
    		vgGiftCash.setVisibility(View.GONE);
    	} else if (type == GIFT_TYPE_CASH) {
    		imgShakeGift.setBackgroundColor(getContext().getResources().getColor(R.color.white));
    		imgShakeGift.setDefaultImageResId(R.drawable.img_gift_shake);
    		imgShakeGift.setImageUrl(mMchLogo, QianghongbaoApp.getInstance().getVolleyImageLoader());
    		tvGiftBrand.setText(mMchName);
    		vgGiftVip.setVisibility(View.GONE);
    		vgGiftCash.setVisibility(View.VISIBLE);
    		// Dividing by 100f does float division, so 1999 shows as ¥19.99 instead of the
    		// truncated 19 that integer division would give.
    		tvGiftCash.setText("¥" + df.format(mGiftMoney/100f));
    	}
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_dialog_shake_close:
			this.dismiss();
			break;
		case R.id.img_dialog_shake_gift:
			if (mGiftType == GIFT_TYPE_VIP) {
				
			} else if (mGiftType == GIFT_TYPE_CASH) {
				// The merchant link is parsed into a URI and handed to whatever app handles
				// ACTION_VIEW for it, started from the dialog's context.
				Intent it = new Intent(Intent.ACTION_VIEW,Uri.parse(mMchLink));
				getContext().startActivity(it);
			}
			break;
		case R.id.btn_dialog_shake_upgrade:
			// obtainMessage binds the message to parentHandler, so sendToTarget delivers it to the
			// parent. The dialog is closed right after posting.
			Message msg = parentHandler.obtainMessage(ShakeMainActivity.MSG_SHAKE_UPGRADE);
            msg.sendToTarget();
            this.dismiss();
			break;
		case R.id.label_shake_goto_mch:
			if (mGiftType == GIFT_TYPE_CASH) {
				Intent it = new Intent(Intent.ACTION_VIEW,Uri.parse(mMchLink));
				getContext().startActivity(it);
			}
			break;
		case R.id.btn_dialog_shake_again:
			// If more than one shake is left, the dialog simply closes so the user can shake
			// again. With 1 or fewer left, for example 1, the parent is asked to start an exchange
			// request before closing.
			if (Config.getInstance().user_shake_left > 1) {
				this.dismiss();
			} else {
				// This reuses the msg variable declared in the upgrade case, since all cases of a
				// switch share one scope.
				msg = parentHandler.obtainMessage(ShakeMainActivity.MSG_SHAKE_EXCHANGE_REQUEST);
	            msg.sendToTarget();
	            this.dismiss();
			}
			break;
		}
	}

}
