/*
 * Updates the game's native library when the JSON flag needUpdate_lib is true. The zip archive
 * named by soUrl is downloaded to a temp path, and its first entry is unpacked into the system
 * path. The archive is then deleted and the new lib version is stored locally. run drives check,
 * downloadFile and unzipFile in that order, and finishes by passing the original JSON to the
 * callback with "yes" and code 1. A static timer thread re-sends the current status text plus dots
 * through onReceive with code 2 every 400 ms. downloadFile also advances the static
 * ResManager.mCountPercent by up to 15% of the total. If downloading or unzipping fails, an error
 * dialog is shown and the callback is not called.
 */
package proj.unions.resource;

import android.accounts.NetworkErrorException;
import android.app.Activity;

import com.google.firebase.crashlytics.buildtools.reloc.org.apache.http.HttpResponse;
import com.google.firebase.crashlytics.buildtools.reloc.org.apache.http.client.ClientProtocolException;
import com.google.firebase.crashlytics.buildtools.reloc.org.apache.http.client.methods.HttpGet;
import com.google.firebase.crashlytics.buildtools.reloc.org.apache.http.impl.client.DefaultHttpClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

import proj.unions.general.L;
import proj.unions.general.OnMyCallBack;
import proj.unions.general.SuperTools;
import proj.unions.general.Text;

/**
 * 下载，并解压 so库
 */
public class DownloadGameLib implements Runnable, RMConstDefine {

	/**
	 * Result codes from downloadFile; run only tells success apart from the rest.
	 */
	private static final int DOWNLOAD_STATUS_NONE = 0;
	private static final int DOWNLOAD_STATUS_FAILURE_IO = -1;
	private static final int DOWNLOAD_STATUS_FAILURE_NET = -2;
	private static final int DOWNLOAD_STATUS_SUCCESSFUL = 1;

	private Activity mActivity = null;
	private OnMyCallBack mOnMyCallBack = null;

	private String mSOUrl = null;
	/**
	 * Temp path for the archive: the download lib directory plus the last segment of soUrl.
	 */
	private String mSoTempPath = null;
	private String mSoPath = null;
	private int mNewestVersion_lib = -1;

	private long lastSpeed = 0;
	private long chunkSize = 0;			// 块大小
	private boolean isChange = false;
	private boolean isEndTimer = false;
	/**
	 * Last non-200 HTTP status, otherwise -1; shown in the error dialog.
	 */
	private int mCode = -1;
	private int mNeedDownloadCount = -1;
	private int mCountFile = -1;

	/**
	 * Read by the timer thread on every tick, so setTimer can change the text without a new
	 * thread.
	 */
	private static String mTimerString;
	/**
	 * Static, so one timer thread is shared across instances while this field holds it.
	 */
	private static Thread mTimerThread = null;

	private JSONObject mJson = null;
	
	public DownloadGameLib(Activity activity, OnMyCallBack onMyCallBack, JSONObject json) {
		this.mActivity = activity;
		this.mOnMyCallBack = onMyCallBack;
		this.mJson = json;

		try {
			this.mSOUrl = json.getString("soUrl");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		lastSpeed = 0;
		chunkSize = 0;
		isChange = false;
		isEndTimer = false;
		try {
			this.mNewestVersion_lib = this.mJson.getInt("newestVersion_lib");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// For example, a soUrl ending in "/lib/game.zip" gives soName "game.zip".
		int offset = mSOUrl.lastIndexOf("/");
		String soName =  mSOUrl.substring(offset+1);
		mSoTempPath = SuperTools.getInstance().getDownloadLibPath() + soName;
		mSoPath = SuperTools.getInstance().getSystemPath();
	}

	public void run() {

		if (mActivity == null || mOnMyCallBack == null) {
			if (mOnMyCallBack != null) {
				mOnMyCallBack.onReceive("error", 0, null);
			}
			return;
		}

		// When no update is needed, run goes straight to the success callback.
		boolean isupdate = check();
		if(isupdate){
			
			setTimer(true, Text.getKey("Net_DownloadLib")+":"+mNewestVersion_lib+".lib");
			int result = downloadFile(mSOUrl, mSoTempPath);

			// Only the shown text changes here; the same timer thread keeps running.
			setTimer(true, Text.getKey("Net_UnZipLib"));
			L.d("开始解压lib文件");
			// Short-circuit: unzipping is tried only after a successful download.
			boolean unzipped = result == DOWNLOAD_STATUS_SUCCESSFUL && unzipFile(mSoTempPath, mSoPath);

			if(unzipped){
				File file = new File(mSoTempPath);
				SuperTools.deleteFile(file);
				SuperTools.getInstance().writeLocalFile("clientVersion_lib", mNewestVersion_lib+"");  //写入新的版本号
				L.d("解压lib成功");

			}else{
				L.d("解压lib失败");
				setTimer(false, "");
				isEndTimer = true;
				// A successful download means the unzip failed, so the read/write message is
				// shown; otherwise the download message is shown.
				String key = result == DOWNLOAD_STATUS_SUCCESSFUL ? "Net_CallManager_ErrorNetRW" : "Net_CallManager_ErrorNetD";
				SuperTools.getInstance().showErrorDialog(Text.getKey("Net"), Text.getKey(key) + " Error:" + mCode);
				return;
			}
		}

		setTimer(false, "");
		isEndTimer = true;
		mOnMyCallBack.onReceive("yes", 1, mJson);
		
	}

	private boolean check(){
		boolean result = false;
		try {
			// A missing key leaves the result false, so no update is attempted.
			result = mJson.getBoolean("needUpdate_lib");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	private int downloadFile(String _url, String _path) {

		// Fixed 15% share; e.g. total 100 and mCountPercent 0.3 reach 0.3 + 1*15/100 = 0.45 when
		// the file is fully read.
		float length = ResManager.mImageTotalLength*(0.15f);
		float temp = ResManager.mCountPercent;

		try {

			HttpGet request = new HttpGet(_url);
			byte[] bArr = new byte[2048];
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(request);
			long total = response.getEntity().getContentLength();
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != 200) {
				mCode = statusCode;
				return DOWNLOAD_STATUS_NONE;
			}

			InputStream is = response.getEntity().getContent();
			File file = new File(_path);
			// The old archive is removed first, so each download starts from an empty file.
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

				} catch (IOException e) {
					// Read failures become network failures, and write failures below become I/O
					// failures.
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

	/** 解压zip文件	  * @param zipFilePath zip文件路径	  * @param targetPath zip解压缩到的目录	  * @return 是否解压成功	  */
	public static boolean unzipFile(String zipFilePath, String targetPath) {

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(zipFilePath);
			ZipInputStream zis = null;
			try {
				zis = new ZipInputStream(fis);
				ZipEntry ze = zis.getNextEntry();
				if (ze == null) {	// no entry: not a zip, or an empty one
					zis.close();
					return false;
				}
				// The name is appended directly, so targetPath must end with a separator; e.g.
				// "/x/lib/" plus "a.so".
				String filePath = targetPath+ze.getName();  //正式文件路径
				String tempPath = targetPath+ze.getName()+"_tp";  //临时文件路径
				// Entries whose resolved path leaves targetPath, such as "../a.so", are refused
				// before anything is written.
				if (!isInsideDir(targetPath, filePath)) {
					L.d("unzip entry outside target path: " + ze.getName());
					zis.close();
					return false;
				}

				File tempFile = new File(tempPath);
				if(tempFile.exists()){
					//表示已经存在临时文件，删除
					tempFile.delete();
				}

				byte[] buffer = new byte[1024 * 10];
				int size = 0;
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(tempPath);
					// ZipInputStream returns -1 at the end of the current entry, so this copies
					// just that entry.
					while((size = zis.read(buffer)) != -1){
						fos.write(buffer,0,size);
						fos.flush();
					}
					fos.close();	//先写入到_tmp文件，使写入完毕后再改名字
					//可利用oldFile.renameTo(newFile)来修改文件的名字和存放目录
					tempFile.renameTo(new File(filePath));

					return true;
				}catch (FileNotFoundException e) {
					e.printStackTrace();
				}catch (IOException ex) {
					ex.printStackTrace();
				}finally {
					if (fos != null) {
						fos.close();
					}
					zis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		return false;
	}

	private static boolean isInsideDir(String dirPath, String filePath) throws IOException {
		// Canonical paths resolve ".." and links. The trailing separator stops a sibling such as
		// "/a/libx" from matching the base "/a/lib".
		String base = new File(dirPath).getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		return new File(filePath).getCanonicalPath().startsWith(base);
	}

	/**
	 * 测量每秒下载多少kb
	 */
	private void startTimer() {
		// Raises isChange every 400 ms until isEndTimer is set.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (!isEndTimer) {
						isChange = true;
						Thread.sleep(400);
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Sets the shown text, creates the thread if none exists, and starts it if it is not yet
	 * running. Stopping renames the thread to "Over", which its loop checks after each sleep, and
	 * then drops the reference.
	 */
	private void setTimer(boolean isStart, String textString) {
		mTimerString = textString;
		if (mTimerThread == null) {
			mTimerThread = new Thread(new Runnable() {
				@Override
				public void run() {
					String tempString;
					while (!(Thread.currentThread().getName().equals("Over"))) {
						try {
							Thread.sleep(400);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						tempString = mTimerString;
						// An empty text is sent without dots.
						if (!mTimerString.equals("")) {
							tempString += SuperTools.getInstance().getDots(
									false);
						}
						mOnMyCallBack.onReceive(tempString, 2, null);
					}
					L.d("===== end DownloadGameLib Timer");
				}
			});
		}
		if (isStart && mTimerThread != null) {
			// start
			SuperTools.getInstance().getDots(true);
			// Thread.start throws if the thread was already started, so a second start call only
			// changes the text.
			if (!mTimerThread.isAlive()) {
				mTimerThread.start();
			}
		}

		if (!isStart && mTimerThread != null) {
			mTimerThread.setName("Over");
			// A finished thread cannot be restarted, so clearing the field lets the next start
			// build a new one.
			mTimerThread = null;
		}
	}
}
