/*
 * Downloads the update APK for the newest version into the install path, then reports the saved
 * path or shows an error dialog. When no file is there yet, or it is empty, downloadFile fetches
 * it whole with an Apache HttpClient GET. When part of the file is already saved, resumeDownload
 * asks for the missing bytes with an HttpURLConnection Range request. While either loop runs, a
 * timer thread raises isChange every 500 ms so the loop can compute lastSpeed. Progress is sent
 * through onReceive with code 2. downloadFile also advances the shared static
 * ResManager.mCountPercent.
 */
package proj.unions.resource;

import android.accounts.NetworkErrorException;
import android.app.Activity;

import com.google.firebase.crashlytics.buildtools.reloc.org.apache.http.HttpResponse;
import com.google.firebase.crashlytics.buildtools.reloc.org.apache.http.client.ClientProtocolException;
import com.google.firebase.crashlytics.buildtools.reloc.org.apache.http.client.methods.HttpGet;
import com.google.firebase.crashlytics.buildtools.reloc.org.apache.http.impl.client.DefaultHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import proj.unions.general.L;
import proj.unions.general.OnMyCallBack;
import proj.unions.general.SuperTools;
import proj.unions.general.Text;

public class DownloadAPK implements Runnable, RMConstDefine {

	/**
	 * Result codes returned by downloadFile and resumeDownload; run maps each non-success value to
	 * its own error text.
	 */
	private static final int DOWNLOAD_STATUS_NONE = 0;
	private static final int DOWNLOAD_STATUS_FAILURE_IO = -1;
	private static final int DOWNLOAD_STATUS_FAILURE_NET = -2;
	private static final int DOWNLOAD_STATUS_SUCCESSFUL = 1;

	private Activity mActivity = null;
	private OnMyCallBack mOnMyCallBack = null;
	private int mCurClientVersion = -1;
	private int mNewestVersion = -1;
	private boolean mNeedUpdate = false;
	private String mAPKUrl = null;
	/**
	 * Set by run from isExistFile; resumeDownload resets it to 0 when the server ignores the Range
	 * header, so the later seek starts at the beginning of the file.
	 */
	private long mFileCurLength = -1;		//已经存在的文件长度
	/**
	 * Static, so every instance shares it and the most recently constructed one decides the path
	 * that run uses.
	 */
	private static String FileName;   		// APK文件名
	/**
	 * Kilobytes read during the last timer tick; the read loops recompute it each time they see
	 * isChange.
	 */
	private long lastSpeed = 0;
	/**
	 * Bytes read since the last tick; it is cleared each time lastSpeed is computed.
	 */
	private long chunkSize = 0;			// 块大小
	private boolean isChange = false;
	private boolean isEndTimer = false;
	/**
	 * Last HTTP status seen (-1 if none), appended to the error dialogs.
	 */
	private int mCode = -1;

	public DownloadAPK(Activity activity, OnMyCallBack onMyCallBack, JSONObject json) {
		this.mActivity = activity;
		this.mOnMyCallBack = onMyCallBack;
		try {
			this.mCurClientVersion = Integer.valueOf(SuperTools.getInstance().getVersionCode());
			// If any key is missing, getX throws and the catch skips the rest, so FileName is not
			// set when newestVersion or a later key is absent.
			this.mNewestVersion = json.getInt("newestVersion");
			this.mNeedUpdate = json.getBoolean("isUpdate");
			this.mAPKUrl = json.getString("apkUrl");
			L.d("==========apkUrl:"+mAPKUrl);

			lastSpeed = 0;
			chunkSize = 0;
			isChange = false;
			isEndTimer = false;
			// For example, newestVersion 12 gives the install path followed by "12.apk".
			FileName = SuperTools.getInstance().getInstallAPKPath()+this.mNewestVersion+".apk";
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void run() {

		// 实例化mActivity回调需要
		if (mActivity == null || mOnMyCallBack == null) {
			if (mOnMyCallBack != null) {
				mOnMyCallBack.onReceive("error", 0, null);
			}
			return;
		}

		int result = DOWNLOAD_STATUS_NONE;

		// 判断是否已经存在文件
		// 大于0则是断点续传,小于0重新下载
		mFileCurLength = isExistFile(FileName);

		if(mFileCurLength>0){
			startTimer();
			result = resumeDownload();
		}else{
			startTimer();
			result = downloadFile();
		}

		// 下载完成时的动作
		if (result == DOWNLOAD_STATUS_SUCCESSFUL) {
			JSONObject json = new JSONObject();
			try {
				json.put("APKPath", FileName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mOnMyCallBack.onReceive("yes", 1, json);

		} else if (result == DOWNLOAD_STATUS_NONE) {
			SuperTools.getInstance().showErrorDialog(Text.getKey("Net"), Text.getKey("Net_CallManager_ErrorNetD") + " Error:" + mCode);

		} else if (result == DOWNLOAD_STATUS_FAILURE_IO) {
			SuperTools.getInstance().showErrorDialog(Text.getKey("Net"), Text.getKey("Net_CallManager_ErrorNetRW") + " Error:" + mCode);
		} else if (result == DOWNLOAD_STATUS_FAILURE_NET) {
			SuperTools.getInstance().showErrorDialog(Text.getKey("Net"), Text.getKey("Net_CallManager_ErrorNet") + " Error:" + mCode);
		}
		// Ends the timer thread's loop, at the latest after its current 500 ms sleep.
		isEndTimer = true;
	}

	/**
	 * 下载APK
	 */
	private int downloadFile() {

		// The download fills whatever share of the overall bar is left; e.g. mImageTotalLength 100
		// and mCountPercent 0.4 give length 60, and half the file read sets mCountPercent to 0.4 +
		// 0.5*60/100 = 0.7.
		float length = ResManager.mImageTotalLength*(1 - ResManager.mCountPercent);
		float temp = ResManager.mCountPercent;
		try {

			HttpGet request = new HttpGet(mAPKUrl);
			byte[] bArr = new byte[2048];
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(request);
			long total = response.getEntity().getContentLength();
			// 判断请求码 不等于200 则返回
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != 200) {
				mCode = statusCode;
				return DOWNLOAD_STATUS_NONE;
			}
			// 获取网络流，写入到本地文件
			InputStream is = response.getEntity().getContent();
			File file = new File(FileName);
			// Any old file is removed, so a fresh download always writes from an empty file.
			if (file.exists()) {
				file.delete();
			}
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			int rb = 0;
			int count = 0;
			// Each pass reads one chunk and updates progress, then writes it; the loop leaves only
			// after the write step sees -1.
			while (true) {
				try {
					count = is.read(bArr);
					rb += count;
					chunkSize += count;

					float count_percent = (rb*1.0f / total);
					if(isChange){
						isChange = false;
						lastSpeed = chunkSize/1024;
						chunkSize = 0;
					}

					ResManager.mCountPercent = temp + ((count_percent)*length)/ResManager.mImageTotalLength;
					String gauge = Text.getKey("Net_DownloadApk")+":"+mNewestVersion+".apk";
					mOnMyCallBack.onReceive(gauge, 2, null);

				} catch (IOException e) {
					// A read failure is wrapped and reported as a network failure, and both
					// streams are closed before returning.
					try {
						throw new NetworkErrorException(e);
					} catch (NetworkErrorException e1) {
						e1.printStackTrace();
						L.d("download:"+e1.getMessage());
						fos.close();
						is.close();
						return DOWNLOAD_STATUS_FAILURE_NET;
					}
				}
				try {
					if (count > 0) {
						fos.write(bArr, 0, count);
					}
					fos.flush();
					if (count == -1) {
						break;
					}
				} catch (IOException e) {
					L.d("download:"+e.getMessage());
					fos.close();
					is.close();
					return DOWNLOAD_STATUS_FAILURE_IO;
				}
			}
			fos.close();
			is.close();
			return DOWNLOAD_STATUS_SUCCESSFUL;
		} catch (ClientProtocolException e) {
			L.d("download:"+e.getMessage());
			return DOWNLOAD_STATUS_FAILURE_NET;
		} catch (IOException e) {
			L.d("download:"+e.getMessage());
			return DOWNLOAD_STATUS_FAILURE_IO;
		}
	}

	/**
	 * 断点续传  APK
	 */
	private int resumeDownload(){

		int code = -1;
		long fileFullSize = 0;
		try {
			// This first GET is used only for the full content length and the status code.
			HttpGet request = new HttpGet(mAPKUrl);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(request);
			fileFullSize = response.getEntity().getContentLength();
			code = response.getStatusLine().getStatusCode();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		L.d("======code:"+code);
		mCode = code;

		InputStream is = null;
		L.d("=====mFileCurLength:"+mFileCurLength+"   fileFullSize:"+fileFullSize);

		// Equal lengths mean the saved file is already complete, so nothing more is downloaded;
		// e.g. 5,000,000 bytes on disk and 5,000,000 reported.
		if (mFileCurLength == fileFullSize) {
			return DOWNLOAD_STATUS_SUCCESSFUL;
		} else {
			try {
				URL url = new URL(mAPKUrl);
				L.d("======mAPKUrl:"+mAPKUrl);

				try {
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestProperty("User-Agent", "NetFox");
					// For example, 1,000,000 bytes saved and 5,000,000 in total sends
					// "bytes=1000000-5000000".
					conn.setRequestProperty("Range", "bytes="+ mFileCurLength +"-"+ fileFullSize);
					is = conn.getInputStream();
					if (conn.getResponseCode() == 200) {	// Range ignored: the whole file comes
						mFileCurLength = 0;
					}
				} catch (IOException e) {
					L.d("download2:"+e.getMessage());
					return DOWNLOAD_STATUS_FAILURE_IO;
				}
			} catch (MalformedURLException e) {
				L.d("download2:"+e.getMessage());
				return DOWNLOAD_STATUS_NONE;
			}
		}

		// The count starts at the bytes already on disk, so the progress text shows the size of
		// the whole file.
		int downloadSize = (int) mFileCurLength;
		int temsize = 0;
		try {
			// Mode "rw" keeps the existing bytes, and the seek places new data right after them.
			RandomAccessFile randomAccessFile = new RandomAccessFile(FileName,"rw");
			randomAccessFile.seek(mFileCurLength);

			byte[] buffer = new byte[2048];
			while((temsize = is.read(buffer,0,buffer.length)) > 0){
				downloadSize += temsize;
				chunkSize += temsize;

				if(isChange){
					isChange = false;
					lastSpeed = chunkSize/1024;
					chunkSize = 0;
				}

				// Integer division truncates; e.g. 3,500,000 bytes shows as 3MB.
				String downloadString = "当前更新APK版本:"+mNewestVersion+" 已下载  "+downloadSize/1024/1024+"MB / "+ fileFullSize/1024/1024 +"MB  "+lastSpeed+"KB/s";
				mOnMyCallBack.onReceive(downloadString, 2, null);
				randomAccessFile.write(buffer,0,temsize);
			}

			randomAccessFile.close();
			is.close();
		} catch (IOException e) {
			L.d("download2:"+e.getMessage());
			return DOWNLOAD_STATUS_FAILURE_IO;
		}
		return DOWNLOAD_STATUS_SUCCESSFUL;
	}

	/**
	 * 计算每秒下载多少kb
	 */
	private void startTimer() {
		// Background flag setter; it raises isChange every 500 ms until run sets isEndTimer.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (!isEndTimer) {
						isChange = true;
						Thread.sleep(500);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 判断要下载的文件是否已经存在
	 * @param path  文件路径
	 * @return 文件长度，不存在时为-1
	 */
	public long isExistFile(String path){
		// Returns -1 when the path is missing, otherwise its length, which is 0 for an empty file.
		long result = -1;
		File file = new File(path);
		if(!file.exists()){
			return result;
		}else{
			result = file.length();
		}
		return result;
	}
}
