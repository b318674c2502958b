/*
 * Shows how much money an invitation earned, from the MONEY extra in cents, and offers WeChat
 * binding. onCreate and onNewIntent both format the cents as yuan into the same label, so a repeat
 * delivery updates the visible amount. When Config already holds a WeChat openid, the bind button
 * and bottom label are hidden. Otherwise the button starts a WeChat SDK authorization request;
 * with an openid it opens NiuNiuAccountActivity instead.
 */
package com.evralix.qianghongbao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.Config;

import java.text.DecimalFormat;

public class PushNotifyActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "[LM-Notify]";
	
	private TextView labelMoneyGet;
	private TextView labelPageBottom;
	private ImageButton btnCloseActivity;
	private Button btnBindWechat;
	private DecimalFormat decimalFormat = new DecimalFormat("##0.00");
	private IWXAPI api;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_notify_invitee);
        labelMoneyGet = (TextView) findViewById(R.id.txt_money_get);
        labelPageBottom = (TextView) findViewById(R.id.label_page_bottom);
        btnCloseActivity = (ImageButton) findViewById(R.id.btn_push_close);
        btnCloseActivity.setOnClickListener(this);
        btnBindWechat = (Button) findViewById(R.id.btn_bind_wechat);
        btnBindWechat.setOnClickListener(this);
        Bundle extra = this.getIntent().getExtras();
        // MONEY is in cents, e.g. 250 is displayed as 2.50.
        int money = extra.getInt("MONEY");
        String strMoney = decimalFormat.format(money / 100F);
        labelMoneyGet.setText(strMoney);
        if (!Config.getInstance().user_wx_openid.equals("")) {
        	btnBindWechat.setVisibility(View.INVISIBLE);
        	labelPageBottom.setVisibility(View.INVISIBLE);
        }
    }

	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Runs when the existing activity receives a new intent; only the amount label is
        // refreshed, and the bind section keeps the visibility set in onCreate.
        Bundle extra = intent.getExtras();
        int money = extra.getInt("MONEY");
        int inviteCount = extra.getInt("INVITE_COUNT");
        String strMoney = decimalFormat.format(money / 100F);
        labelMoneyGet.setText(strMoney);
    }

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_push_close) {
			this.finish();
		} else if (view.getId() == R.id.btn_bind_wechat) {
			// 微信登陆
			if (Config.getInstance().user_wx_openid.equals("")) {
				api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
				api.registerApp("YOUR_WECHAT_APP_ID");

				final SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = "sample_haha";
				api.sendReq(req);
			} else {
				Intent intentAccount = new Intent(this, NiuNiuAccountActivity.class);
				this.startActivity(intentAccount);
			}
		}
	}
}
