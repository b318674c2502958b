/*
 * Shows the user's cash and second balance from the shared Config singleton and sends taps on
 * three shop tiles and a not-enough link to other screens. onCreate reads Config once, showing
 * cash from hundredths and the other balance as a whole number, then registers this activity as
 * the single click listener. onClick dispatches on view id. The not-enough link opens a dialog
 * that is created on first use and handed mHandler, whose handleMessage opens NbBonusWallActivity
 * for the one message code it recognizes.
 */
package com.evralix.qianghongbao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.Config;
import com.evralix.qianghongbao.widget.AdjustableImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ShoppingCenterActivity extends Activity implements View.OnClickListener{
	private static final String TAG="[LM-Shopping]";
	private ArrayList<ImageButton> listShopItems = new ArrayList<ImageButton>();
	/**
	 * Two decimals with at least one integer digit, so 12345 hundredths show as 123.45 and 5
	 * hundredths as 0.05.
	 */
	private DecimalFormat decimalFormat=new DecimalFormat("##0.00");
	/**
	 * Used for the integer count user_balance_nb, so no digits are dropped or rounded.
	 */
	private DecimalFormat integerFormat=new DecimalFormat("##0");

	private TextView tvPageTitle;
	private TextView tvShoppingCash;
	private TextView tvShoppingNB;
	private TextView tvShoppingNotEnough;
	private AdjustableImageView btnShopItemNb;
	private AdjustableImageView btnShopItemYysc;
	private AdjustableImageView btnShopItemMS;

	private ShareToDialog shareToDialog;
	private CashNotEnoughDialog cashNotEnoughDialog;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_shopping_center);
		
		tvPageTitle = (TextView) findViewById(R.id.tv_page_title);
		tvPageTitle.setText(getResources().getString(R.string.title_shop_center));
		
		tvShoppingCash =(TextView) findViewById(R.id.tv_shopping_cash);
		// user_balance is kept in hundredths, and dividing by 100f gives the displayed unit. These
		// texts are set only here, so they keep their values while the screen stays open.
		tvShoppingCash.setText( decimalFormat.format(Config.getInstance().user_balance / 100f) );

		tvShoppingNB =(TextView) findViewById(R.id.tv_shopping_nb);
		tvShoppingNB.setText( integerFormat.format(Config.getInstance().user_balance_nb) );
		
		btnShopItemNb=(AdjustableImageView) findViewById(R.id.btn_shopping_nb);

		btnShopItemYysc=(AdjustableImageView) findViewById(R.id.btn_shopping_yysc);

		btnShopItemMS=(AdjustableImageView) findViewById(R.id.btn_shopping_seckill);
		
		tvShoppingNotEnough = (TextView) findViewById(R.id.tv_shopping_not_enough);
		tvShoppingNotEnough.setOnClickListener(this);
		
		btnShopItemNb.setOnClickListener(this);
		btnShopItemYysc.setOnClickListener(this);
		btnShopItemMS.setOnClickListener(this);
		
	}

	// Call the new activity and tell it to open item[itemIndex]
	public void purchaseItem(int itemIndex){
		Intent intentOrdering = new Intent(this, OrderingActivity.class);
		// The index travels as an int extra under the key SHOP_ITEM_INDEX, and the ordering screen
		// needs that same key to find it.
		intentOrdering.putExtra("SHOP_ITEM_INDEX", itemIndex);
		startActivity(intentOrdering);
	}
	
	// Close this screen
	public void goBack(View view){
		finish();
	}
	
	// The back key closes this screen
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the back key, so the default back handling does not also run
			// after finish().
			goBack(this.findViewById(R.id.btn_setting_back));
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}	

	
	/**
	 * 消息处理中心
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Messages with any other what value match no case and are ignored.
			switch(msg.what){
			case 32770:{
				Intent newsIntent= new Intent(ShoppingCenterActivity.this, NbBonusWallActivity.class);
				startActivity(newsIntent);
				break;
			}
			
			}
		}
	};
		

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_shopping_not_enough) {
			// The dialog is built on the first tap and kept in the field, so later taps show the
			// same instance again.
			if (cashNotEnoughDialog==null) {
				
				cashNotEnoughDialog=new CashNotEnoughDialog(this, mHandler);
				cashNotEnoughDialog.show();
			}
			else
				cashNotEnoughDialog.show();
		}
		else if (v.getId() == R.id.btn_shopping_nb) {
			MobclickAgent.onEvent(this, "d17_21");
			// Item index 7 is the one OrderingActivity is told to open for this tile.
			purchaseItem(7);
		}
		else if (v.getId() == R.id.btn_shopping_yysc) {
			MobclickAgent.onEvent(this, "d17_22");
			Intent intentMall = new Intent(this, YyscMainActivity.class);
			startActivity(intentMall);
		}
		else if (v.getId() == R.id.btn_shopping_seckill) {
			Intent intentMS = new Intent(this, MiaoshaMainActivity.class);
			startActivity(intentMS);
		}
	}


}
