/*
 * Stand-in for the SDK's sign-in state: 1 success, 2 cancel, 3 failure.
 */
package com.quickgame.android.sdk.model;

public class QGUserHolder {
	private int stateCode;

	public QGUserHolder(int stateCode) {
		this.stateCode = stateCode;
	}

	public int getStateCode() {
		return stateCode;
	}
}
