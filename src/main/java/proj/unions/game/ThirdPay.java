/*
 * Builds the signed "extra" string for a purchase and hands the order to SDKFunc.callPayment; it
 * also opens URLs in an external viewer.
 */
package proj.unions.game;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import org.json.JSONObject;

import proj.unions.general.PropertiesData;
import proj.unions.general.StringDrivespac;

public class ThirdPay {

	private String extra;

	public static ThirdPay create() {
		return new ThirdPay();
	}

	/**
	 * Every read throws on a missing key, and the catch then drops the purchase. Values read
	 * without being kept still act as required fields.
	 */
	public void run(JSONObject jobj) {
		try {
			String serverId = jobj.getString("serverId");
			String loginId = jobj.getString("loginId");
			String uuid = jobj.getString("uuid");
			jobj.getString("roleName");
			jobj.getInt("roleLv");
			String itemId = jobj.getString("itemId");
			jobj.getString("itemName");
			int itemPrice = jobj.getInt("itemPrice");
			int itemNum = jobj.getInt("itemNum");
			jobj.getString("extraMsg");
			jobj.getString("paymentType");
			String unionId = PropertiesData.getInstance().getString("UNION_ID");
			jobj.put("unionId", unionId);
			
			//serverId ,loginId,uuid,unionId,itemId,itemNum,time,itemPrice
			Log.e("YYTAG","前ItemPrice="+itemPrice);
			// The '#'-joined fields pass through StringDrivespac.create, and its result becomes
			// extra.
			extra = StringDrivespac.create(serverId + "#" + loginId + "#" + uuid + "#" + unionId + "#" + itemId + "#" + itemNum + "#" + System.currentTimeMillis()+"#" + itemPrice);
			Log.e("YYTAG","extra="+extra);
			// callPayment reads "extra" from jobj, so this put must come before that call.
			jobj.put("extra", extra);

			SDKFunc.getInstance().callPayment(jobj);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Opens the URL through an ACTION_VIEW intent started from the main activity.
	 */
	public void openUrl(String url) {
		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		MainActivity.mActivity.startActivity(it);
	}

}
