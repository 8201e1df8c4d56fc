/*
 * Decides whether the native library or the game resources need updating from the server. run
 * first syncs bundled assets: checkAssertLibAndRes unpacks a zipped .so from assets when it is
 * missing or newer, and records the lib and res versions in the local values clientVersion_lib and
 * clientVersion_res. check sends those recorded versions to the server by HTTP GET, parse gathers
 * attributes of the update and file tags, and compare sets needUpdate_lib and needUpdate_res and
 * reports "no" or "yes". Request or parse failures report "yes" with code -1 and a null object, so
 * callers must check the code as well as the string.
 */
package proj.unions.resource;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Xml;

import com.google.firebase.crashlytics.buildtools.reloc.org.apache.http.HttpResponse;
import com.google.firebase.crashlytics.buildtools.reloc.org.apache.http.client.ClientProtocolException;
import com.google.firebase.crashlytics.buildtools.reloc.org.apache.http.client.methods.HttpGet;
import com.google.firebase.crashlytics.buildtools.reloc.org.apache.http.impl.client.DefaultHttpClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import proj.unions.general.L;
import proj.unions.general.OnMyCallBack;
import proj.unions.general.PropertiesData;
import proj.unions.general.SuperTools;

public class CheckGameResVersion implements Runnable,RMConstDefine{
	private Activity mActivity = null;
	private OnMyCallBack mOnMyCallBack = null;
	/**
	 * Static and reassigned by every constructor call, so it holds the path built for the latest
	 * instance.
	 */
	private static String MD5FileName;

	/**
	 * param is not stored or read.
	 */
	public CheckGameResVersion(Activity activity,OnMyCallBack onMyCallBack,JSONObject param){
		mActivity = activity;
		mOnMyCallBack = onMyCallBack;
		MD5FileName = SuperTools.getInstance().getDownloadResPath() + "versions.txt";
	}


	@Override
	public void run() {
		if(mActivity == null || mOnMyCallBack ==null){
			if (mOnMyCallBack != null) {
				mOnMyCallBack.onReceive("error", 0, null);
			}
			return;
		}


		// Asset sync errors are only printed; the server check runs either way.
		try {
			checkAssertLibAndRes();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}

		check();
	}

	private void check(){
		String strHost = PropertiesData.getInstance().getString("HOST_URL");
		String strVer = SuperTools.getInstance().getVersionCode();
		String strID = PropertiesData.getInstance().getString("UNION_ID");
		String strLibVersion =SuperTools.getInstance().readLocalFile("clientVersion_lib");
		String strResVersion =SuperTools.getInstance().readLocalFile("clientVersion_res");
		// An empty recorded version is sent as "-1".
		if(strLibVersion.equals("")){
			strLibVersion = "-1";
		}
		if(strResVersion.equals("")){
			strResVersion = "-1";
		}
		// CHECK_RES_URL gets host, lib version, res version and union ID, in that order.
		String strPath = PropertiesData.getInstance().getString("CHECK_RES_URL",strHost,strLibVersion,strResVersion,strID);
		HttpResponse httpResponse = null;
		InputStream is = null;
		int statusCode = -1;
		try
		{
			HttpGet httpGet = new HttpGet(strPath);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			httpResponse = httpClient.execute(httpGet);

			statusCode = httpResponse.getStatusLine().getStatusCode();
			// The return after a successful parse skips the failure report; an exception from
			// parse falls through to it.
			if (statusCode == 200) {
				is = httpResponse.getEntity().getContent();
				try {
					parse(is);
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Every failure ends here with status -1 when execute threw; the callback still gets
		// "yes", marked by code -1 and a null object.
		L.d("网络连接异常，请联系管理员! Error:" + statusCode);
		mOnMyCallBack.onReceive("yes", -1, null);
	}

	/**
	 * newestVersion holds a lib and a res version split by a comma, e.g. "5,7" stores
	 * newestVersion_lib 5 and newestVersion_res 7. A value without a comma throws
	 * ArrayIndexOutOfBoundsException, which check turns into the failure report. needUpdate and
	 * cdn are kept as needUpdate and cdnUrl.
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
								String[] str = value.split(",");
								mainObj.put("newestVersion_lib", Integer.valueOf(str[0]));
								mainObj.put("newestVersion_res", Integer.valueOf(str[1]));
							}else if(key.equals("clientVersion")){
								String[] str = value.split(",");
							}else if(key.equals("needUpdate")){
								mainObj.put("needUpdate", Boolean.valueOf(value));
							}else if(key.equals("cdn")){
								mainObj.put("cdnUrl", value);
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
								if(value.equals("apk")){

								}else if(value.equals("lib")){

								}else if(value.equals("res")){
								}
							}else if(key.equals("url")){
								// The file tag's url is kept as soUrl; with several file tags the
								// last one wins.
								mainObj.put("soUrl", value);
							}else if(key.equals("dmp")){
							}
							else if(key.equals("ver")){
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

	private void compare(final JSONObject serverobj){
		try {
			// All three keys are required; without any of them the callback gets "yes" with code
			// -1.
			if (serverobj.isNull("cdnUrl") || serverobj.isNull("soUrl") || serverobj.isNull("needUpdate")) {
				mOnMyCallBack.onReceive("yes", -1, serverobj);
				return;
			}
				String strLibVersion =SuperTools.getInstance().readLocalFile("clientVersion_lib");
				String strResVersion =SuperTools.getInstance().readLocalFile("clientVersion_res");
				// A recorded value for which getStringType returns nonzero is dropped and replaced
				// by the fixed default below.
				if(SuperTools.getStringType(strLibVersion) != 0){
					strLibVersion = "";
				}

				if(SuperTools.getStringType(strResVersion) != 0){
					strResVersion = "";
				}

				// Example: recorded lib "100" against server lib 101 sets needUpdate_lib true; an
				// empty or dropped value compares as the fixed default.
				int iLibVersion = strLibVersion.equals("")?1509161500:Integer.valueOf(strLibVersion);
				int iResVersion =  strResVersion.equals("")?1509161500:Integer.valueOf(strResVersion);
				int iNewestLibVersion = serverobj.getInt("newestVersion_lib");
				int iNewestResVersion = serverobj.getInt("newestVersion_res");
				boolean bUpdate = serverobj.getBoolean("needUpdate");

				boolean needUpdateLib =iLibVersion<iNewestLibVersion;
				serverobj.put("needUpdate_lib", needUpdateLib);
				boolean needUpdateRes =iResVersion<iNewestResVersion;
				serverobj.put("needUpdate_res", needUpdateRes);
				// The outcome rests only on the two version comparisons: "no" is sent on the
				// current thread, "yes" with code 1 and the flags on the UI thread.
				if (!needUpdateLib && !needUpdateRes) {
					mOnMyCallBack.onReceive("no", -1, serverobj);
				} else {
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mOnMyCallBack.onReceive("yes", 1, serverobj);
						}
					});
				}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * The target .so is <system path>lib<name>.so, where name comes from the manifest meta-data
	 * android.app.lib_name. Top-level asset entries starting with "lib" and 13 characters long
	 * name a lib directory whose last 10 characters are its version, e.g. "lib0000000123" gives
	 * "0000000123". A missing .so is always unpacked from that directory; an existing one is
	 * replaced only when the version is numeric and above the recorded one. Entries starting with
	 * "res" record their suffix as the res version.
	 */
	private void checkAssertLibAndRes() throws IOException , PackageManager.NameNotFoundException
	{
		Bundle bd = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA).metaData;
		String libFilePath = SuperTools.getInstance().getSystemPath() + "lib" + bd.getString("android.app.lib_name") + ".so";
		String strLibVersion = SuperTools.getInstance().readLocalFile("clientVersion_lib");
		if(SuperTools.getStringType(strLibVersion) != 0){
			strLibVersion = "";
		}
		// An empty or rejected recorded lib version is replaced by the fixed default, so the parse
		// below gets digits.
		strLibVersion = strLibVersion.equals("")?""+1509161500:strLibVersion;

		int curClientVersion_lib = Integer.valueOf(strLibVersion);
		L.d("=======curClientVersion_lib:"+curClientVersion_lib);
		// 检测lib
		AssetManager am = mActivity.getAssets();
		String fileNames[] = am.list("");
		for (String fileName : fileNames) {
			if (fileName.startsWith("lib") && fileName.length() == 13) {
				L.d("=======what the fuck lib? fileName:"+fileName);
				// 如果资源已经存在，则根据版本好判断，否则直接拷贝
				if (!SuperTools.getInstance().isExistFile(libFilePath)) // 不存在
				{
					// When the .so is missing, the suffix is stored as the new version without the
					// numeric check the other branch applies.
					String strVersion = fileName.substring(3);
					String srcdir = fileName + "/lib" + bd.getString("android.app.lib_name") + ".zip";
					// The zip sits at <dir>/lib<name>.zip in assets; the version is recorded only
					// when unzipFile reports success.
					if (unzipFile(am.open(srcdir), SuperTools.getInstance().getSystemPath())) {
						SuperTools.getInstance().writeLocalFile("clientVersion_lib",strVersion);
					}

				} else  // 存在，则判断版本号
				{
					String strVersion = fileName.substring(3);
					int sizeVersion = SuperTools.getStringType(strVersion);
					if(sizeVersion == 0 )
					{
						// With several lib directories each is compared against the version read
						// before the loop, so a later, older directory can unpack over a newer
						// one.
						int version = Integer.valueOf(strVersion);
						// 当前需要更新lib
						if (curClientVersion_lib < version) {
							String srcdir = fileName + "/lib" + bd.getString("android.app.lib_name") + ".zip";
							if (unzipFile(am.open(srcdir), SuperTools.getInstance().getSystemPath())) {
								SuperTools.getInstance().writeLocalFile("clientVersion_lib",strVersion);
							}
						}
					}
				}

			}
			else if(fileName.startsWith("res")){
				L.d("=======what the fuck res? fileName:"+fileName);
				String strVersion = fileName.substring(3);
				String strLocalVersion = SuperTools.getInstance().readLocalFile("clientVersion_res");
				// The res version is recorded only when none is stored; DealOldRes clears it when
				// the app version changes, so it is taken again from assets then.
				if(strLocalVersion.equals(""))
				SuperTools.getInstance().writeLocalFile("clientVersion_res",strVersion);
			}
		}

	}

	/**
	 * Extracts only the first zip entry, writing it under dstDir by plain string joining, so
	 * dstDir must end in a separator. Returns false for a stream with no entries or when the
	 * temporary file cannot be opened, and true once the copy and rename step have run.
	 */
	public static boolean unzipFile(InputStream srcStream , String dstDir)
	{
		boolean bRet = false;
		try{
			ZipInputStream inZip = new ZipInputStream(srcStream);
			ZipEntry zipEntry = inZip.getNextEntry();
			if (zipEntry == null) {	// no entry: not a zip, or an empty one
				inZip.close();
				return false;
			}
			{
				String szName = zipEntry.getName();
				String strFileName = dstDir+szName;

				// Writing to a _tp file first leaves the target file untouched until the whole
				// entry is copied.
				String strTempFileName = dstDir+ szName + "_tp";

				File temp = new File(strTempFileName);
				if(temp != null && temp.exists())
				{
					temp.delete();
				}
				byte[] buffer = new byte[10240];
				FileOutputStream out = null;
				try
				{
					out = new FileOutputStream(strTempFileName);

				} catch (FileNotFoundException e)
				{
					e.printStackTrace();
					return false;
				}
				int len = 0;
				while ((len = inZip.read(buffer)) != -1)
				{
					out.write(buffer, 0, len);
					out.flush();
				}

				out.close();
				// Closing the ZipInputStream also closes srcStream.
				inZip.close();

				temp.renameTo(new File(strFileName)); //修改名字
				bRet = true;


			}

		} catch (IOException e)
		{

			e.printStackTrace();
		}

		return bRet;
	}

}
