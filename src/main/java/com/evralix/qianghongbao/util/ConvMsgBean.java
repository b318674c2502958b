package com.evralix.qianghongbao.util;

/**
 * One private message. type: 0 system, 1 free, 2 pay-to-read text, 3 red packet; direction: 0
 * mine, 1 peer's; status: 0 unpaid / not received, 1 paid / received.
 */
public class ConvMsgBean {
	/**
	 * Values come straight from a messages row, e.g. type 2 with status 0 is a pay-to-read text
	 * not yet paid.
	 */
	private final int mId;
	private final int mType;
	private final int mMoney;
	private final int mDirection;
	private final String mContent;
	private final int mStatus;
	private final long mTsSent;

	public ConvMsgBean(int id, int type, int money, int direction, String content, int status, long tsSent) {
		mId = id;
		mType = type;
		mMoney = money;
		mDirection = direction;
		mContent = content;
		mStatus = status;
		mTsSent = tsSent;
	}

	public int getmId() {
		return mId;
	}

	public int getmType() {
		return mType;
	}

	public int getmMoney() {
		return mMoney;
	}

	public int getmDirection() {
		return mDirection;
	}

	public String getmContent() {
		return mContent;
	}

	public int getmStatus() {
		return mStatus;
	}

	public long getmTsSent() {
		return mTsSent;
	}
}
