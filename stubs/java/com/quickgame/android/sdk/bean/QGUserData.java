/*
 * Stand-in for the SDK's signed-in user: a guest.
 */
package com.quickgame.android.sdk.bean;

public class QGUserData {
	private String uid;
	private String token;

	public QGUserData(String uid, String token) {
		this.uid = uid;
		this.token = token;
	}

	public String getUid() {
		return uid;
	}

	public String getToken() {
		return token;
	}

	public String getOpenType() {
		return "guest";
	}

	public boolean isGuest() {
		return true;
	}
}
