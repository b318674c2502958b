/*
 * Activity that WeChat launches with a result intent. Both onCreate and onNewIntent hand the
 * intent to the IWXAPI, which calls back onReq or onResp. Only pay responses are forwarded, as one
 * message to the static orderingHandler, and the activity finishes after each callback.
 */
package com.evralix.lmsq.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.evralix.qianghongbao.util.L;

/**
 * Receives the WeChat Pay result and reports it to orderingHandler: 24578 paid (verify the order),
 * 24580 failed or cancelled.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "[LM-WXPay]";
	private IWXAPI api;
	/**
	 * Set by the paying activity right before WechatPayUtils.pay.
	 */
	public static Handler orderingHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent current for the newly delivered result.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		L.i(TAG, "onResp type:" + resp.getType() + " errCode:" + resp.errCode + "-" + resp.errStr);
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && orderingHandler != null) {
			// errCode 0 selects the success code, and any other value, a cancel included, selects
			// the failure code. With no handler set, the result is only logged.
			orderingHandler.obtainMessage(resp.errCode == 0 ? 24578 : 24580).sendToTarget();
		}
		finish();
	}
}
