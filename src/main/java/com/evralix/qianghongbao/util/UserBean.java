/*
 * Holds one user's profile. The identity and descriptive fields are fixed at construction, and up
 * to four album image pairs are set later in a single call. Each album getter returns null until
 * setAlbums runs.
 */
package com.evralix.qianghongbao.util;

/**
 * A user profile. gender: 0 secret, 1 male, 2 female. Album images: "s" thumbnail, "h" full size.
 */
public class UserBean {
	/**
	 * Holds the openId passed to the constructor.
	 */
	private final String mWechatId;
	private final String mUserName;
	private final String mUrlHead;
	private final String mUrlHeadBig;
	private final int mGender;
	private final int mAge;
	private final String mProvince;
	private final String mCity;
	private final String mSignature;
	/**
	 * Each slot is a thumbnail URL plus a full-size URL. These are the only mutable fields.
	 */
	private String mAlbum1s, mAlbum1h, mAlbum2s, mAlbum2h, mAlbum3s, mAlbum3h, mAlbum4s, mAlbum4h;

	public UserBean(String openId, String userName, String urlHead, String urlHeadBig, int gender,
			int age, String province, String city, String signature) {
		mWechatId = openId;
		mUserName = userName;
		mUrlHead = urlHead;
		mUrlHeadBig = urlHeadBig;
		mGender = gender;
		mAge = age;
		mProvince = province;
		mCity = city;
		mSignature = signature;
	}

	/**
	 * A group member: no big head image, age or signature.
	 */
	public UserBean(String openId, String userName, String urlHead, int gender, String province, String city) {
		// A group member built as (id, name, head, 1, province, city) gets an empty big head
		// image, age 0 and an empty signature, so these three fields are never null.
		this(openId, userName, urlHead, "", gender, 0, province, city, "");
	}

	/**
	 * Replaces all eight slots at once. Passing null for a slot sets it back to null.
	 */
	public void setAlbums(String a1s, String a1h, String a2s, String a2h, String a3s, String a3h,
			String a4s, String a4h) {
		mAlbum1s = a1s;
		mAlbum1h = a1h;
		mAlbum2s = a2s;
		mAlbum2h = a2h;
		mAlbum3s = a3s;
		mAlbum3h = a3h;
		mAlbum4s = a4s;
		mAlbum4h = a4h;
	}

	public String getmWechatId() {
		return mWechatId;
	}

	public String getmUserName() {
		return mUserName;
	}

	public String getmUrlHead() {
		return mUrlHead;
	}

	/**
	 * An empty string for a bean made with the group-member constructor.
	 */
	public String getmUrlHeadBig() {
		return mUrlHeadBig;
	}

	public int getmGender() {
		return mGender;
	}

	public int getmAge() {
		return mAge;
	}

	public String getmProvince() {
		return mProvince;
	}

	public String getmCity() {
		return mCity;
	}

	public String getmSignature() {
		return mSignature;
	}

	public String getmAlbum1s() {
		return mAlbum1s;
	}

	public String getmAlbum1h() {
		return mAlbum1h;
	}

	public String getmAlbum2s() {
		return mAlbum2s;
	}

	public String getmAlbum2h() {
		return mAlbum2h;
	}

	public String getmAlbum3s() {
		return mAlbum3s;
	}

	public String getmAlbum3h() {
		return mAlbum3h;
	}

	public String getmAlbum4s() {
		return mAlbum4s;
	}

	public String getmAlbum4h() {
		return mAlbum4h;
	}
}
