/*
 * Describes one round of a product. Its identity and status are fixed at construction, while the
 * five portion counts stay mutable, are set together through setSellingInfo, and stay 0 until
 * then. writeToParcel writes all twelve fields: the seven constructor values first, then the five
 * selling counts. CREATOR rebuilds the bean in the same two steps.
 */
package com.evralix.qianghongbao.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One round of a one-yuan-mall product. status: 0 running, else drawing. Portions are the shares
 * of the round: total, minimal / default / step of one purchase, and sold so far.
 */
public class YyscProductBean implements Parcelable {
	private final int mGoodsId;
	private final String mGoodsName;
	private final String mUrlImg;
	private final String mUrlDetail;
	private final int mGoodsRoundId;
	private final int mRound;
	private final int mStatus;
	/**
	 * Nothing here checks the counts against each other. For example, total 100 and sold 37 leaves
	 * 63 portions for sale.
	 */
	private int mPortionTotal;
	private int mPortionMinimal;
	private int mPortionDefault;
	private int mPortionStep;
	private int mPortionSold;

	public YyscProductBean(int goodsId, String goodsName, String urlImg, String urlDetail,
			int goodsRoundId, int round, int status) {
		mGoodsId = goodsId;
		mGoodsName = goodsName;
		mUrlImg = urlImg;
		mUrlDetail = urlDetail;
		mGoodsRoundId = goodsRoundId;
		mRound = round;
		mStatus = status;
	}

	/**
	 * Overwrites all five counts at once. The parameter is spelled deflt because default is a Java
	 * keyword.
	 */
	public void setSellingInfo(int total, int minimal, int deflt, int step, int sold) {
		mPortionTotal = total;
		mPortionMinimal = minimal;
		mPortionDefault = deflt;
		mPortionStep = step;
		mPortionSold = sold;
	}

	public int getmGoodsId() {
		return mGoodsId;
	}

	public String getmGoodsName() {
		return mGoodsName;
	}

	public String getmUrlImg() {
		return mUrlImg;
	}

	public String getmUrlDetail() {
		return mUrlDetail;
	}

	public int getmGoodsRoundId() {
		return mGoodsRoundId;
	}

	public int getmRound() {
		return mRound;
	}

	public int getmStatus() {
		return mStatus;
	}

	public int getmPortionTotal() {
		return mPortionTotal;
	}

	public int getmPortionMinimal() {
		return mPortionMinimal;
	}

	public int getmPortionDefault() {
		return mPortionDefault;
	}

	public int getmPortionStep() {
		return mPortionStep;
	}

	public int getmPortionSold() {
		return mPortionSold;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The seven constructor fields go first, then the five selling counts, and
		// createFromParcel reads them back in this order.
		dest.writeInt(mGoodsId);
		dest.writeString(mGoodsName);
		dest.writeString(mUrlImg);
		dest.writeString(mUrlDetail);
		dest.writeInt(mGoodsRoundId);
		dest.writeInt(mRound);
		dest.writeInt(mStatus);
		dest.writeInt(mPortionTotal);
		dest.writeInt(mPortionMinimal);
		dest.writeInt(mPortionDefault);
		dest.writeInt(mPortionStep);
		dest.writeInt(mPortionSold);
	}

	public static final Parcelable.Creator<YyscProductBean> CREATOR = new Parcelable.Creator<YyscProductBean>() {
		@Override
		public YyscProductBean createFromParcel(Parcel in) {
			// Reads the first seven values, in parcel order, into the constructor. Arguments are
			// evaluated left to right, so the remaining five can then feed setSellingInfo.
			YyscProductBean bean = new YyscProductBean(in.readInt(), in.readString(), in.readString(),
					in.readString(), in.readInt(), in.readInt(), in.readInt());
			bean.setSellingInfo(in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt());
			return bean;
		}

		@Override
		public YyscProductBean[] newArray(int size) {
			return new YyscProductBean[size];
		}
	};
}
