/*
 * Holds one bonus news item and makes it Parcelable so it can travel in intents and bundles.
 * writeToParcel and CREATOR must write and read the nine fields in the same order, ints and
 * strings alike; the getters only expose the stored values.
 */
package com.evralix.qianghongbao.util;

import android.os.Parcel;
import android.os.Parcelable;

public class BonusNewsBean implements Parcelable {

	private int mId;
	private String mTitle;
	private String mSummary;
	private String mThumb;
	private String mContent;
	private String mUrlEncoded;
	private String mUrlVideo;
	private int mBonus;
	private int mBonusComplete;
	
	public BonusNewsBean() {
	}
	
	/**
	 * Maps imgUrl into the thumbnail field, and nb and nbComplete into the bonus and
	 * bonus-complete counts.
	 */
	public BonusNewsBean(int id, String title, String summary, String imgUrl, String content, String urlEncoded, String urlVideo, int nb, int nbComplete) {
		mId = id;
		mTitle = title;
		mSummary = summary;
		mThumb = imgUrl;
		mContent = content;
		mUrlEncoded = urlEncoded;
		mUrlVideo = urlVideo;
		mBonus = nb;
		mBonusComplete = nbComplete;
	}
	
	/**
	 * Returns 0 because no field holds a file descriptor.
	 */
	@Override
    public int describeContents() {
	    return 0;
    }

	@Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mTitle);
        dest.writeString(mSummary);
        dest.writeString(mThumb);
        dest.writeString(mContent);
        dest.writeString(mUrlEncoded);
        dest.writeString(mUrlVideo);
        dest.writeInt(mBonus);
        dest.writeInt(mBonusComplete);
    }

    /**
     * Rebuilds a bean through the empty constructor, reading fields back in exactly the order
     * writeToParcel wrote them; changing one side without the other shifts every later value.
     */
    public static final Parcelable.Creator<BonusNewsBean> CREATOR = new Parcelable.Creator<BonusNewsBean>() {
        public BonusNewsBean createFromParcel(Parcel source) {
        	BonusNewsBean bean = new BonusNewsBean();
            bean.mId = source.readInt();
            bean.mTitle = source.readString();
            bean.mSummary = source.readString();
            bean.mThumb = source.readString();
            bean.mContent = source.readString();
            bean.mUrlEncoded = source.readString();
            bean.mUrlVideo = source.readString();
            bean.mBonus = source.readInt();
            bean.mBonusComplete = source.readInt();
            return bean;
        }

        // Returns an array of the requested size with every slot null, as Parcelable arrays
        // require.
        public BonusNewsBean[] newArray(int size) {
            return new BonusNewsBean[size];
        }
    };

	public int getmId() {
    	return mId;
    }

	public String getmTitle() {
    	return mTitle;
    }

	public String getmSummary() {
    	return mSummary;
    }

	public String getmThumb() {
    	return mThumb;
    }

	public String getmContent() {
    	return mContent;
    }

	public String getmUrlEncoded() {
    	return mUrlEncoded;
    }

	public int getmBonus() {
    	return mBonus;
    }

	public int getmBonusComplete() {
    	return mBonusComplete;
    }

	public String getmUrlVideo() {
    	return mUrlVideo;
    }
}
