package com.evralix.qianghongbao.util;

/**
 * A WeChat Pay order accepted by the server (result 3). Only the values used to pay and to verify
 * the payment are kept.
 */
public class OrderPaymentStatusBean {
	private final String mOutTradeNo;
	private final String mPrepareOrderId;
	private final String mAppId;
	private final String mMchId;

	/**
	 * Values are stored as given; none is checked for null.
	 */
	public OrderPaymentStatusBean(String productOrderId, String tradeOrderId, String outTradeNo,
			String prepareOrderId, String appId, String mchId) {
		mOutTradeNo = outTradeNo;
		mPrepareOrderId = prepareOrderId;
		mAppId = appId;
		mMchId = mchId;
	}

	public String getmOutTradeNo() {
		return mOutTradeNo;
	}

	/**
	 * Sent to WeChat as PayReq.prepayId; appId and mchId go out as appId and partnerId.
	 */
	public String getmPrepareOrderId() {
		return mPrepareOrderId;
	}

	public String getmAppId() {
		return mAppId;
	}

	public String getmMchId() {
		return mMchId;
	}
}
