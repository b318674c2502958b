package com.evralix.qianghongbao.util;

import com.evralix.qianghongbao.QianghongbaoApp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.UUID;

/**
 * Hands a server-made prepay order to WeChat. The result arrives in
 * com.evralix.lmsq.wxapi.WXPayEntryActivity.
 */
public class WechatPayUtils {
	private static final String TAG = "[LM-WechatPay]";
	/** The merchant API key the app-side sign is made with. */
	private static final String PAY_API_KEY = "YOUR_WX_PAY_API_KEY";

	/**
	 * The server does not send nonceStr, timeStamp and sign, so they are made here; the sign is
	 * WeChat's MD5 sign over the fields in name order.
	 */
	public static void pay(OrderPaymentStatusBean bean) {
		PayReq req = new PayReq();
		req.appId = bean.getmAppId();
		req.partnerId = bean.getmMchId();
		req.prepayId = bean.getmPrepareOrderId();
		req.packageValue = "Sign=WXPay";
		// 32 hex characters with no dashes, within WeChat's 32-character nonce limit.
		req.nonceStr = UUID.randomUUID().toString().replace("-", "");
		// WeChat wants seconds, not milliseconds.
		req.timeStamp = Long.toString(System.currentTimeMillis() / 1000);
		// Keys must stay lowercase and in ASCII order with &key last, and WeChat expects the hex
		// uppercase; changing any of this breaks the sign.
		req.sign = StringUtil.getMd5Value("appid=" + req.appId + "&noncestr=" + req.nonceStr
				+ "&package=" + req.packageValue + "&partnerid=" + req.partnerId + "&prepayid="
				+ req.prepayId + "&timestamp=" + req.timeStamp + "&key=" + PAY_API_KEY).toUpperCase();
		L.i(TAG, "pay prepayId:" + req.prepayId);
		IWXAPI api = WXAPIFactory.createWXAPI(QianghongbaoApp.getInstance(), req.appId, true);
		api.registerApp(req.appId);
		api.sendReq(req);
	}
}
