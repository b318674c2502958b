/*
 * Extends a product round with its draw result, the viewing user's codes, and one owner's entry
 * and delivery state. Each group is filled by its own setter after construction, in any order, so
 * a getter returns null or 0 until its setter has run.
 */
package com.evralix.qianghongbao.util;

/**
 * A one-yuan-mall round seen from a user: the owner's (winner's or the user's own) entry, the draw
 * and the delivery of a won product. It is not parcelled.
 */
public class YyscUserOrderBean extends YyscProductBean {
	/**
	 * The lucky code and the open time are set together by setOpenInfo. mOpenTime stays 0 until
	 * then.
	 */
	private String mLuckyCode;
	private long mOpenTime;
	/**
	 * Kept as the one string it was given; nothing here splits it into separate codes.
	 */
	private String mMyLuckyCodes;
	private String mOwnerOpenId;
	private String mOwnerName;
	private String mOwnerHead;
	private String mOwnerCodes;
	/**
	 * The number of portions the owner holds in this round.
	 */
	private int mOwnerPortion;
	/**
	 * Stays 0 until setOwnerDeliveryInfo runs, and 0 reads as "no address" in the status table.
	 */
	private int mOwnerDeliveryStatus;
	private String mOwnerDeliveryComment;

	public YyscUserOrderBean(int goodsId, String goodsName, String urlImg, String urlDetail,
			int goodsRoundId, int round, int status) {
		super(goodsId, goodsName, urlImg, urlDetail, goodsRoundId, round, status);
	}

	/**
	 * openTime: epoch milliseconds.
	 */
	public void setOpenInfo(String luckyCode, long openTime) {
		mLuckyCode = luckyCode;
		mOpenTime = openTime;
	}

	public void setMyLuckyCodes(String codes) {
		mMyLuckyCodes = codes;
	}

	public void setOwnerInfo(String openId, String name, int gender, String head, String province,
			String city, String codes, int portion) {
		mOwnerOpenId = openId;
		mOwnerName = name;
		mOwnerHead = head;
		mOwnerCodes = codes;
		mOwnerPortion = portion;
	}

	/**
	 * status: 0 no address, 1 confirming, 2 shipped, 3 address wrong, 4 confirmed.
	 */
	public void setOwnerDeliveryInfo(int status, String receiver, String address, String phone,
			String comment) {
		mOwnerDeliveryStatus = status;
		mOwnerDeliveryComment = comment;
	}

	public String getmLuckyCode() {
		return mLuckyCode;
	}

	public long getmOpenTime() {
		return mOpenTime;
	}

	public String getmMyLuckyCodes() {
		return mMyLuckyCodes;
	}

	public String getmOwnerOpenId() {
		return mOwnerOpenId;
	}

	public String getmOwnerName() {
		return mOwnerName;
	}

	public String getmOwnerHead() {
		return mOwnerHead;
	}

	public String getmOwnerCodes() {
		return mOwnerCodes;
	}

	public int getmOwnerPortion() {
		return mOwnerPortion;
	}

	public int getmOwnerDeliveryStatus() {
		return mOwnerDeliveryStatus;
	}

	public String getmOwnerDeliveryComment() {
		return mOwnerDeliveryComment;
	}
}
