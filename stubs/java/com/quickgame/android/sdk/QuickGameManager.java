/*
 * Stand-in for the sign-in, payment and analytics SDK. Sign-in finishes as a guest with a uid and
 * a token it makes up; payment only logs the order and always answers unpaid; analytics events are
 * logged under TAG. It calls back on the UI thread, as the SDK does.
 */
package com.quickgame.android.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.quickgame.android.sdk.bean.QGOrderInfo;
import com.quickgame.android.sdk.bean.QGRoleInfo;
import com.quickgame.android.sdk.bean.QGUserData;
import com.quickgame.android.sdk.model.QGUserHolder;

import java.util.Map;
import java.util.UUID;

public class QuickGameManager {
	public static final String TAG = "QuickGameSDK";
	private static QuickGameManager sInstance;
	private SDKCallback mCallback;
	private String mProductCode;

	public interface SDKCallback {
		void onLoginFinished(QGUserData userData, QGUserHolder userHolder);

		void onInitFinished(boolean success);

		void onLogout();

		void onGooglePlaySub(String channelId, String orderInfo, boolean isSigned, boolean isFinish);
	}

	public interface QGPaymentCallback {
		void onPaySuccess(String message, String sdkOrder, String orderInfo, String isSub);

		void onPayFailed(String message, String sdkOrder, String orderInfo);

		void onPayCancel(String message, String sdkOrder, String orderInfo);
	}

	public static QuickGameManager getInstance() {
		if (sInstance == null) {
			sInstance = new QuickGameManager();
		}
		return sInstance;
	}

	public void init(Activity activity, String productCode, final SDKCallback callback) {
		mProductCode = productCode;
		mCallback = callback;
		activity.runOnUiThread(() -> callback.onInitFinished(true));
	}

	public String getChannelId() {
		return mProductCode;
	}

	public void login(Activity activity) {
		final QGUserData user = new QGUserData("guest-" + UUID.randomUUID().toString().substring(0, 8), UUID.randomUUID().toString());
		Log.d(TAG, "login " + user.getUid());
		activity.runOnUiThread(() -> mCallback.onLoginFinished(user, new QGUserHolder(1)));
	}

	public void logout(Activity activity) {
		Log.d(TAG, "logout");
		activity.runOnUiThread(() -> mCallback.onLogout());
	}

	public void enterUserCenter(Activity activity) {
	}

	public void pay(Activity activity, final QGOrderInfo orderInfo, QGRoleInfo roleInfo, final QGPaymentCallback callback) {
		Log.d(TAG, "pay " + orderInfo + " " + roleInfo + ": unpaid");
		activity.runOnUiThread(() -> callback.onPayFailed("unpaid", "", orderInfo.toString()));
	}

	public void appsFlyerEvent(String name, Map<String, Object> values) {
		Log.d(TAG, "event " + name + " " + values);
	}

	public void onCreate(Activity activity) {
	}

	public void onStart(Activity activity) {
	}

	public void onResume(Activity activity) {
	}

	public void onPause(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	public void onDestroy(Activity activity) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}
}
