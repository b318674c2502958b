/*
 * Holds one shake winner as an immutable record: every value comes in through the constructor and
 * is read back through getters.
 */
package com.evralix.qianghongbao.util;

/**
 * The latest shake winner. prizeMoney is in fen, timestamp in epoch milliseconds.
 */
public class ShakeLuckyBean {
	private final String mLuckyName;
	private final String mPrizeName;
	private final String mLuckyHead;
	private final String mImagePrize;
	private final String mPrizeLink;
	private final int mShakeNum;
	/**
	 * Fen, so 1.50 yuan is stored as 150; divide by 100 to show yuan.
	 */
	private final int mPrizeMoney;
	/**
	 * Epoch milliseconds need a long, because an int would run out about 24.8 days after the
	 * epoch.
	 */
	private final long mTimestamp;

	/**
	 * The parameter names differ from the fields they fill: headUrl goes to mLuckyHead and
	 * prizeImgUrl goes to mImagePrize.
	 */
	public ShakeLuckyBean(String luckyName, String prizeName, String headUrl, String prizeImgUrl,
			String prizeLink, int shakeNum, int prizeMoney, long timestamp) {
		mLuckyName = luckyName;
		mPrizeName = prizeName;
		mLuckyHead = headUrl;
		mImagePrize = prizeImgUrl;
		mPrizeLink = prizeLink;
		mShakeNum = shakeNum;
		mPrizeMoney = prizeMoney;
		mTimestamp = timestamp;
	}

	public String getmLuckyName() {
		return mLuckyName;
	}

	public String getmPrizeName() {
		return mPrizeName;
	}

	public String getmLuckyHead() {
		return mLuckyHead;
	}

	public String getmImagePrize() {
		return mImagePrize;
	}

	public String getmPrizeLink() {
		return mPrizeLink;
	}

	public int getmShakeNum() {
		return mShakeNum;
	}

	public int getmPrizeMoney() {
		return mPrizeMoney;
	}

	public long getmTimestamp() {
		return mTimestamp;
	}
}
