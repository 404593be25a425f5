/*
 * Read-only user profile: uid, phone, gender and picture as strings, plus score, isSign and
 * isFirst as ints that read 0 when not set, so compare those numerically rather than as text.
 */
package com.android.wifi.model;

/**
 * 用户
 */
public class User {
	private String uid;
	private String phone;
	private String gender;
	private String pic;
	private int score;
	private int isSign;
	private int isFirst;

	public String getUid() {
		return uid;
	}

	public String getPhone() {
		return phone;
	}

	public String getGender() {
		return gender;
	}

	public String getPic() {
		return pic;
	}

	public int getScore() {
		return score;
	}

	public int getIsSign() {
		return isSign;
	}

	public int getIsFirst() {
		return isFirst;
	}
}
