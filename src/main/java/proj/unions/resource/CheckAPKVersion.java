/*
 * Checks with the server whether a newer APK exists and, if so, shows a dialog that opens the
 * download link in a browser. run first checks that an activity and a callback were given. check
 * then deletes any downloaded package named after the installed version code, builds the request
 * URL from properties and sends an HTTP GET. A 200 body goes to parse, which gathers tag
 * attributes into a JSON object that compare uses to choose between the dialog and a "yes"
 * callback. Failed requests, non-200 statuses and exceptions thrown from parse end in an error
 * dialog and no callback.
 */
package proj.unions.resource;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.util.Xml;

import com.google.firebase.crashlytics.buildtools.reloc.org.apache.http.HttpResponse;
import com.google.firebase.crashlytics.buildtools.reloc.org.apache.http.client.ClientProtocolException;
import com.google.firebase.crashlytics.buildtools.reloc.org.apache.http.client.methods.HttpGet;
import com.google.firebase.crashlytics.buildtools.reloc.org.apache.http.impl.client.DefaultHttpClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import proj.unions.game.MainActivity;
import proj.unions.general.OnMyCallBack;
import proj.unions.general.OnMyClickedListener;
import proj.unions.general.PropertiesData;
import proj.unions.general.SCDialog;
import proj.unions.general.SuperTools;
import proj.unions.general.Text;

public class CheckAPKVersion implements Runnable,RMConstDefine{
	private Activity mActivity = null;
	private OnMyCallBack mOnMyCallBack = null;

	/**
	 * Set by compare to the server's apkUrl and read later by the dialog's click handler, after
	 * compare has returned; being static, it is shared by every instance.
	 */
	public static String url = "";

	public CheckAPKVersion(Activity activity,OnMyCallBack onMyCallBack){
		mActivity = activity;
		mOnMyCallBack = onMyCallBack;
	}


	@Override
	public void run() {
		// Without both no request is made; if only the activity is missing, the callback still
		// receives "error".
		if(mActivity == null || mOnMyCallBack ==null){
			if (mOnMyCallBack != null) {
				mOnMyCallBack.onReceive("error", 0, null);
			}
			return;
		}

		check();
	}
	private void check(){

		// The package file is named after the running version code, e.g. "12.apk" under the
		// install path, so each check removes the file for the version already installed.
		String filePath = SuperTools.getInstance().getInstallAPKPath() + SuperTools.getInstance().getVersionCode()+".apk";
		SuperTools.getInstance().deleteFile(filePath);

		String strHost = PropertiesData.getInstance().getString("HOST_URL");
		String strVer = SuperTools.getInstance().getVersionCode();
		String strID = PropertiesData.getInstance().getString("UNION_ID");
		// CHECK_APK_URL is read with host, version code and union ID as arguments, in that order.
		String strPath = PropertiesData.getInstance().getString("CHECK_APK_URL",strHost,strVer,strID);
		HttpResponse httpResponse = null;
		InputStream is = null;
		int statusCode = -1;
		try {
			Log.d("apkurl", strPath);
			HttpGet httpGet = new HttpGet(strPath);

			DefaultHttpClient httpClient = new DefaultHttpClient();
			httpResponse = httpClient.execute(httpGet);

			statusCode = httpResponse.getStatusLine().getStatusCode();
			// Only status 200 is parsed; the return after parse skips the error dialog, while an
			// exception from parse falls through to it.
			if (statusCode == 200) {
				is = httpResponse.getEntity().getContent();
				try {
					parse(is);
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// statusCode is still -1 when execute threw, so the message then ends in "Error:-1".
		SuperTools.getInstance().showErrorDialog(Text.getKey("Net"),Text.getKey("Net_CallManager_ErrorNet") + " Error:" + statusCode);
	}

	/**
	 * The whole body is buffered before parsing. Only update and file tags are read: newestVersion
	 * and clientVersion become integers, needUpdate is stored as isUpdate, and file's url as
	 * apkUrl, while other attributes and type values are skipped. A later tag overwrites an
	 * earlier one, so with several file tags the last url wins. A non-numeric version makes
	 * Integer.valueOf throw back to check.
	 */
	private void parse(InputStream inStream) throws Exception
	{
		byte[] data = new byte[1024];
		int len = 0;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(data)) != -1)
			outStream.write(data, 0, len);

		final byte[] xmlbytes = outStream.toByteArray();
		ByteArrayInputStream inputStream = new ByteArrayInputStream(xmlbytes);

		JSONObject mainObj = new JSONObject();
		XmlPullParser p = Xml.newPullParser();
		p.setInput(inputStream, "UTF-8");
		int event = p.getEventType();
		while (event != XmlPullParser.END_DOCUMENT)
		{
			switch (event)
			{
				case XmlPullParser.START_DOCUMENT:
					break;

				case XmlPullParser.START_TAG:
					String pTag = p.getName();
					if(pTag.equals("update"))
					{
						int count = p.getAttributeCount();
						for(int i = 0; i < count; i++)
						{
							String key = p.getAttributeName(i);
							String value = p.getAttributeValue(i).trim();
							if(key.equals("newestVersion")){
								mainObj.put("newestVersion", Integer.valueOf(value));
							}else if(key.equals("clientVersion")){
								mainObj.put("clientVersion", Integer.valueOf(value));
							}else if(key.equals("needUpdate")){
								// Boolean.valueOf gives true only for "true", ignoring case, so
								// any other text stores false.
								mainObj.put("isUpdate", Boolean.valueOf(value));
							}
						}
					}
					else if(pTag.equals("file"))
					{
						int count = p.getAttributeCount();

						for(int i = 0; i < count; i++)
						{
							String key = p.getAttributeName(i);
							String value = p.getAttributeValue(i).trim();
							if(key.equals("type"))
							{
								if(value.equals("apk"))
								{
								}
								else if(value.equals("lib"))
								{
								}
								else if(value.equals("res"))
								{
								}
							}
							else if(key.equals("url"))
							{
								mainObj.put("apkUrl", value);
							}
							else if(key.equals("dmp"))
							{
							}
							else if(key.equals("ver"))
							{
							}
						}

					}
					break;

				case XmlPullParser.END_TAG:
					break;

				case XmlPullParser.END_DOCUMENT:
					break;
			}

			event = p.next();
		}

		compare(mainObj);
	}

	private void compare(JSONObject serverobj)
	{
		try
		{
			// The installed version code must be an integer string here, or Integer.valueOf throws
			// out of compare.
			int clientVersion = Integer.valueOf(SuperTools.getInstance().getVersionCode());
			Log.d("json", serverobj.toString());
			Log.d("clientVersion", clientVersion + "");
			// Without a url or update flag there is nothing to offer, so the flow goes on with
			// "yes" and the raw object.
			if(serverobj.isNull("apkUrl") || serverobj.isNull("isUpdate"))
			{
				mOnMyCallBack.onReceive("yes", 0, serverobj);
				return;
			}
			// If newestVersion was absent, getInt throws JSONException, caught below, and neither
			// callback nor dialog follows.
			int newestVersion = serverobj.getInt("newestVersion");
			boolean isUpdate = serverobj.getBoolean("isUpdate");
			url = serverobj.getString("apkUrl");

			// Example: installed 12, newest 13, needUpdate "true" gives the dialog and no
			// callback; installed 13, or needUpdate "false", gives "yes".
			if(clientVersion < newestVersion && isUpdate)
			{
				// The dialog is built on the UI thread, and this path never calls the callback, so
				// the flow stops at the dialog.
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String unionId = PropertiesData.getInstance().getString("UNION_ID");
						String str = Text.getKey("NET_UPDATVERSION");
						// For this one union ID the dialog shows a different message key.
						if (unionId.equals("91173") ){
							str = Text.getKey("NET_GUIDE_UPDATE");
						}
						// The link is opened from onNegative; onPositive does nothing.
						SCDialog.create(mActivity, Text.getKey("NET_UPDATE_TIPS"), str, Text.getKey("NET_COMFIRM"), "",new OnMyClickedListener() {

							@Override
							public void onPositive(JSONObject param) {
							}

							@Override
							public void onNegative(JSONObject param) {
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW);
								Uri content_url = Uri.parse(url);
								intent.setData(content_url);
								// The stock browser activity is targeted first; the catch below
								// falls back to any handler for the link.
								intent.setClassName("com.android.browser","com.android.browser.BrowserActivity");

								try {
									MainActivity.getContext().startActivity(intent);
								} catch (ActivityNotFoundException e) {
									intent.setComponent(null);	// no stock browser: any browser opens the link
									MainActivity.getContext().startActivity(intent);
								}
							}
						}).show();
					}
				});
			}
			else mOnMyCallBack.onReceive("yes", 0, serverobj);
		}
		catch (JSONException e)
		{
			// A JSON error is only printed; no callback and no dialog follow.
			e.printStackTrace();
		}
	}

}
