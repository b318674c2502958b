/*
 * Parcelable holder for one seckill round, passed between screens through a Parcel. Round data is
 * fixed at construction, while the status and the winner fields can be set later. writeToParcel
 * and CREATOR must keep exactly the same order of fifteen values: the eleven round values, then
 * the four winner strings.
 */
package com.evralix.qianghongbao.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One seckill round. status: -2 / -1 list placeholders, 0 upcoming, 1-2 running, 3 ended. Times
 * are epoch milliseconds. Only the values the screens read are kept.
 */
public class MiaoShaGoodBean implements Parcelable {
	private final int mRoundId;
	private final int mNb;
	private final long mStartTime;
	private final long mEndTime;
	private final int mVipLevel;
	private int mStatus;
	private final String mName;
	private final String mImg;
	private final String mDetail;
	private final String mPriceOrigin;
	private final String mPriceNow;
	private String mWinnerWechatId;
	private String mWinnerName;
	private String mWinnerHead;
	private String mWinnerAddr;

	public MiaoShaGoodBean(int id, int roundId, int nb, long startTime, long endTime, int vipLevel,
			int status, String name, String img, String detail, String priceOld, String priceNew) {
		mRoundId = roundId;
		mNb = nb;
		mStartTime = startTime;
		mEndTime = endTime;
		mVipLevel = vipLevel;
		mStatus = status;
		mName = name;
		mImg = img;
		mDetail = detail;
		mPriceOrigin = priceOld;
		mPriceNow = priceNew;
	}

	public void setWinnerInfo(String openId, String name, int gender, String head, String province,
			String city, String addr) {
		mWinnerWechatId = openId;
		mWinnerName = name;
		mWinnerHead = head;
		mWinnerAddr = addr;
	}

	public void setmStatus(int status) {
		mStatus = status;
	}

	public int getmRoundId() {
		return mRoundId;
	}

	public int getmNb() {
		return mNb;
	}

	public long getmStartTime() {
		return mStartTime;
	}

	public long getmEndTime() {
		return mEndTime;
	}

	public int getmVipLevel() {
		return mVipLevel;
	}

	public int getmStatus() {
		return mStatus;
	}

	public String getmName() {
		return mName;
	}

	public String getmImg() {
		return mImg;
	}

	public String getmDetail() {
		return mDetail;
	}

	public String getmPriceOrigin() {
		return mPriceOrigin;
	}

	public String getmPriceNow() {
		return mPriceNow;
	}

	public String getmWinnerWechatId() {
		return mWinnerWechatId;
	}

	public String getmWinnerName() {
		return mWinnerName;
	}

	public String getmWinnerHead() {
		return mWinnerHead;
	}

	public String getmWinnerAddr() {
		return mWinnerAddr;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mRoundId);
		dest.writeInt(mNb);
		dest.writeLong(mStartTime);
		dest.writeLong(mEndTime);
		dest.writeInt(mVipLevel);
		// mStatus is written at its current value, so a status changed with setmStatus survives
		// the parcel.
		dest.writeInt(mStatus);
		dest.writeString(mName);
		dest.writeString(mImg);
		dest.writeString(mDetail);
		dest.writeString(mPriceOrigin);
		dest.writeString(mPriceNow);
		// The winner strings can still be null if setWinnerInfo was never called; writeString and
		// readString carry null through.
		dest.writeString(mWinnerWechatId);
		dest.writeString(mWinnerName);
		dest.writeString(mWinnerHead);
		dest.writeString(mWinnerAddr);
	}

	public static final Parcelable.Creator<MiaoShaGoodBean> CREATOR = new Parcelable.Creator<MiaoShaGoodBean>() {
		@Override
		public MiaoShaGoodBean createFromParcel(Parcel in) {
			// Reads in write order. Java evaluates call arguments left to right, so each readInt,
			// readLong and readString lines up with its writeToParcel counterpart. The leading 0
			// fills the id parameter.
			MiaoShaGoodBean bean = new MiaoShaGoodBean(0, in.readInt(), in.readInt(), in.readLong(),
					in.readLong(), in.readInt(), in.readInt(), in.readString(), in.readString(),
					in.readString(), in.readString(), in.readString());
			// The four strings come back as wechat id, name, head and address, matching the write
			// order. gender, province and city get fixed values because the parcel does not hold
			// them.
			bean.setWinnerInfo(in.readString(), in.readString(), 0, in.readString(), null, null, in.readString());
			return bean;
		}

		@Override
		public MiaoShaGoodBean[] newArray(int size) {
			return new MiaoShaGoodBean[size];
		}
	};
}
