/*
 * Wraps the QuickGame SDK in a lazily created singleton that the host activity drives. onCreate
 * must run first, because it creates sdkInstance and passes the SDK the login callback. Most other
 * methods dereference sdkInstance, and the lifecycle methods forward the activity's events to it.
 * A successful login hands "uid#token" to ThirdLogin and stores the uid. callPayment turns a JSON
 * order into SDK order and role objects. logFor3th queues AppsFlyer events on one background
 * thread and adds package and user details to each.
 */
package proj.unions.game;

import static proj.unions.game.MainActivity.mActivity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.quickgame.android.sdk.QuickGameManager;
import com.quickgame.android.sdk.bean.QGOrderInfo;
import com.quickgame.android.sdk.bean.QGRoleInfo;
import com.quickgame.android.sdk.bean.QGUserData;
import com.quickgame.android.sdk.model.QGUserHolder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import proj.unions.cppmanager.CPPManager;
import proj.unions.general.PropertiesData;

public class SDKFunc {
	private static final String TAG = "MainActivity";
	private QuickGameManager sdkInstance;
	private static SDKFunc sdk = null;
	/**
	 * One worker thread, so queued events run one at a time in submission order, off the calling
	 * thread.
	 */
	static Executor exe = Executors.newSingleThreadExecutor();

	/**
	 * Creates the instance on the first call and returns the same one afterwards; the login
	 * callback writes uid into it through this method.
	 */
	public static SDKFunc getInstance() {
		if (sdk == null) {
			sdk = new SDKFunc();
		}
		return sdk;
	}

	/**
	 * Stays empty until a login succeeds; logFor3th sends it under the key "L".
	 */
	private String uid = "";

	protected void onCreate(Bundle arg0) {
		// This callback receives the SDK's init, login and logout results.
		QuickGameManager.SDKCallback sdkCallback = new LoginSDKCallback();
		sdkInstance = QuickGameManager.getInstance();
		sdkInstance.init(mActivity, "YOUR_QUICKGAME_PRODUCT_CODE", sdkCallback);
		sdkInstance.onCreate(mActivity);
	}

	public void callLogin() {
		sdkInstance.login(mActivity);
	}

	/**
	 * Any missing key or wrong type makes a JSONException that the catch below swallows, so no
	 * payment starts. The itemNum and paymentType reads keep no value but still throw when those
	 * keys are absent. unionId is written back into the caller's object.
	 */
	public void callPayment(JSONObject jobj) {
		try {
			// Queued before any key is read, so the checkout event is sent even when the JSON is
			// rejected.
			SDKFunc.logFor3th("inpurchase_checkout", null);
			String serverId = jobj.getString("serverId");
			String loginId = jobj.getString("loginId");
			String uuid = jobj.getString("uuid");
			String roleName = jobj.getString("roleName");
			int roleLv = jobj.getInt("roleLv");
			String itemId = jobj.getString("itemId");
			String itemName = jobj.getString("itemName");
			int itemPrice = jobj.getInt("itemPrice");
			jobj.getInt("itemNum");
			// For example, itemId "gem1" gives "com.dbzmy.englobal.gem1".
			String goodsId = "com.dbzmy.englobal." + itemId;
			jobj.getString("paymentType");
			String unionId = PropertiesData.getInstance().getString("UNION_ID");
			jobj.put("unionId", unionId);
			String extra = jobj.getString("extra");
			if (TextUtils.isEmpty(goodsId)) {
				Toast.makeText(mActivity, "please input goodsId", Toast.LENGTH_LONG).show();
				return;
			}
			PaymentCallback paymentCallback = new PaymentCallback();
			QGOrderInfo orderInfo = new QGOrderInfo();
			orderInfo.setOrderSubject(itemName);
			// loginId "L7" gives "L7-" followed by the current time in milliseconds.
			orderInfo.setProductOrderId(loginId + "-" + System.currentTimeMillis());
			// price arrives in cents: 499 becomes 4.99
			orderInfo.setAmount(itemPrice / 100.0);
			orderInfo.setSuggestCurrency("USD");
			orderInfo.setGoodsId(goodsId);
			orderInfo.setExtrasParams(extra);
			QGRoleInfo roleInfo = new QGRoleInfo();
			roleInfo.setRoleId(uuid);
			roleInfo.setRoleLevel(String.valueOf(roleLv));
			roleInfo.setRoleName(roleName);
			// The server id is passed as the server name, and the VIP level is always "1".
			roleInfo.setServerName(serverId);
			roleInfo.setVipLevel("1");

			// The outcome arrives later on PaymentCallback, not as a return value.
			sdkInstance.pay(mActivity, orderInfo, roleInfo, paymentCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void callLogout(View view) {
		sdkInstance.logout(mActivity);
	}

	public void callUserCenter(View view) {
		sdkInstance.enterUserCenter(mActivity);
	}

	public void closeApp(View view) {
		mActivity.finish();
	}

	private class LoginSDKCallback implements QuickGameManager.SDKCallback {

		@Override
		public void onLoginFinished(QGUserData userData, QGUserHolder userHolder) {
			try {
				// State 1 is success, 2 is cancel and 3 is failure; any other code does nothing.
				// uid is stored only after entryGame returns, so if it throws, the stored uid
				// stays as before.
				if (userHolder.getStateCode() == 1) {// 登录成功
					String uid = userData.getUid();// 用户uid
					String token = userData.getToken();// 用户token,用来校验用户登录
					userData.getOpenType();// 用户登录类型,用来表明是哪一个渠道登录
					userData.isGuest();// 是否为游客
					// 调用登录接口
					ThirdLogin.entryGame(uid + "#" + token);
					SDKFunc.getInstance().uid = uid;
				} else if (userHolder.getStateCode() == 2) {// 登录取消
					Toast.makeText(mActivity, "登录取消", Toast.LENGTH_LONG).show();

				} else if (userHolder.getStateCode() == 3) {// 登录失败
					Toast.makeText(mActivity, "登录失败", Toast.LENGTH_LONG).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onInitFinished(boolean success) {
			if (success) {
				Toast.makeText(mActivity, "channelId:" + sdkInstance.getChannelId() + "init success->", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(mActivity, "init fail", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onLogout() {

			// The work is posted to the UI thread, which then tells the native game side to log in
			// again.
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(mActivity, "logout", Toast.LENGTH_LONG).show();
					CPPManager.getInstance().noticeGameReLogin();
				}
			});

		}

		@Override
		public void onGooglePlaySub(String channelId, String orderInfo, boolean isSigned, boolean isFinish) {
			// Subscription results are only logged, not passed on.
			Log.d(TAG, "goodsId=" + channelId + "&&sdkOrder=" + orderInfo);
		}
	}

	/**
	 * Every outcome only shows a toast; nothing reaches the game side from here.
	 */
	private class PaymentCallback implements QuickGameManager.QGPaymentCallback {
		@Override
		public void onPaySuccess(String message, String sdkOrder, String orderInfo, String isSub) {
			Toast.makeText(mActivity, "pay success", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onPayFailed(String message, String sdkOrder, String orderInfo) {
			Toast.makeText(mActivity, "pay fail:" + orderInfo, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onPayCancel(String message, String sdkOrder, String orderInfo) {
			Toast.makeText(mActivity, "pay cancel", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * These forwarders need onCreate to have set sdkInstance first.
	 */
	protected void onStart() {
		sdkInstance.onStart(mActivity);
	}

	protected void onResume() {
		sdkInstance.onResume(mActivity);
	}

	protected void onPause() {
		sdkInstance.onPause(mActivity);
	}

	protected void onStop() {
		sdkInstance.onStop(mActivity);
	}

	public void onRestart() {
	}

	protected void onDestroy() {
		sdkInstance.onDestroy(mActivity);
	}

	public void onNewIntent() {
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		sdkInstance.onActivityResult(requestCode, resultCode, data);
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		sdkInstance.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * map1 may be null. When it is given, that same map is filled with the extra keys and sent.
	 * All work runs later on exe. The outer catch covers only submitting the task; an exception
	 * inside run stays on the executor thread.
	 */
	public static void logFor3th(final String key, final Map<String, Object> map1) {
		try {
			exe.execute(new Runnable() {

				@Override
				public void run() {
					Map<String, Object> map = map1;
					if (map == null) {
						map = new HashMap<String, Object>();
					}
					// obj is used only to enter the catch block below; its contents go nowhere.
					JSONObject obj = new JSONObject(map);
					try {
						// a null name always throws, so the catch block below always runs
						obj.put(null, "A");
					} catch (JSONException e) {
						try {
							StringBuffer sb = new StringBuffer();
							ActivityInfo[] list;
							int num = 0;
							ServiceInfo[] serviceList;
							int num1 = 0;

							// Lists this package's own activities, then its services. Each name
							// has the listed prefixes removed, is joined with '#' and counted. If
							// any step throws, the empty catch keeps whatever keys were already
							// added, and the event is still sent.
							list = MainActivity.getContext().getPackageManager().getPackageInfo(MainActivity.getContext().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
							for (ActivityInfo activityInfo : list) {
								sb.append(activityInfo.name.replaceAll("com.quickgame.android.sdk.activity.", "").replaceAll("com.quickgame.android.sdk.login.", "").replaceAll("com.quickgame.android.sdk.user.activity", "")
										.replaceAll("com.android.billingclient.", "").replaceAll("com.facebook.", "").replaceAll("com.google.android.gms.", ""));
								sb.append('#');
								num = num + 1;
							}
							serviceList = MainActivity.getContext().getPackageManager().getPackageInfo(MainActivity.getContext().getPackageName(), PackageManager.GET_SERVICES).services;
							for (ServiceInfo service : serviceList) {
								sb.append(service.name.replaceAll("com.quickgame.android.sdk.activity.", "").replaceAll("auth.api.signin.", "").replaceAll("com.android.billingclient.", "").replaceAll("com.facebook.", "")
										.replaceAll("com.google.android.gms.", ""));
								sb.append('#');
								num1 = num1 + 1;
							}
							// With activities "a" and "b" and service "s", sb is "a#b#s#", so
							// "par" becomes "a#b#s#2@1" after any "Activity" is replaced by "BB".
							map.put("par", sb.toString().replaceAll("Activity", "BB") + num + "@" + num1);
							map.put("as", num);
							map.put("ss", num1);
							map.put("u", CPPManager.getInstance().getUuid());
							map.put("n", CPPManager.getInstance().getName());
							map.put("L", SDKFunc.getInstance().uid);
						} catch (Exception e1) {
						}
					}
					Log.d("af_event", key);
					// The event goes out through the SDK instance, so onCreate must have run
					// before this task executes.
					SDKFunc.getInstance().sdkInstance.appsFlyerEvent(key, map);
				}

			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
