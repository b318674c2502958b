/*
 * Holds one conversation row: the peer's open id, nick and head image, plus the time, status and
 * text of the latest message. It implements Parcelable so it can travel in an Intent or a Bundle.
 */
package com.evralix.qianghongbao.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A conversation with one peer, with the state of its latest message (status 0 = unread).
 */
public class UserConversationBean implements Parcelable {
	private final String mOpenId;
	private final String mNick;
	private final String mHeadImg;
	private final long mMsgSent;
	private final int mMsgStatus;
	private final String mMsgContent;

	public UserConversationBean(String openId, String nick, String headImg, long msgSent, int msgStatus,
			String msgContent) {
		mOpenId = openId;
		mNick = nick;
		mHeadImg = headImg;
		mMsgSent = msgSent;
		mMsgStatus = msgStatus;
		mMsgContent = msgContent;
	}

	public String getmOpenId() {
		return mOpenId;
	}

	public String getmNick() {
		return mNick;
	}

	public String getmHeadImg() {
		return mHeadImg;
	}

	public long getmMsgSent() {
		return mMsgSent;
	}

	public int getmMsgStatus() {
		return mMsgStatus;
	}

	public String getmMsgContent() {
		return mMsgContent;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is openId, nick, head, sent, status, content. createFromParcel reads in
		// exactly this order, so adding or moving a field means changing both places.
		dest.writeString(mOpenId);
		dest.writeString(mNick);
		dest.writeString(mHeadImg);
		dest.writeLong(mMsgSent);
		dest.writeInt(mMsgStatus);
		dest.writeString(mMsgContent);
	}

	public static final Parcelable.Creator<UserConversationBean> CREATOR = new Parcelable.Creator<UserConversationBean>() {
		@Override
		public UserConversationBean createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the reads happen in the written order and
			// line up with the constructor's parameters.
			return new UserConversationBean(in.readString(), in.readString(), in.readString(),
					in.readLong(), in.readInt(), in.readString());
		}

		@Override
		public UserConversationBean[] newArray(int size) {
			return new UserConversationBean[size];
		}
	};
}
