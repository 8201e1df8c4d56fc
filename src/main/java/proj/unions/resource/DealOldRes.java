/*
 * Resets stale local data after an app version change and copies the bundled music and other
 * assets to disk. run calls check, L.init and checkMusicFile in that order and always ends with
 * the callback ("", -1, null). check compares the version stored in the file "ver" under the APK
 * path with the current version code. When the stored value is missing or older, it wipes and
 * recreates the APK path if assets contain a top-level "data" entry, then stores the new version
 * and clears clientVersion_res. checkMusicFile creates missing music and other folders and copies
 * the matching asset trees.
 */
package proj.unions.resource;

import android.accounts.NetworkErrorException;
import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import proj.unions.general.L;
import proj.unions.general.OnMyCallBack;
import proj.unions.general.SuperTools;

public class DealOldRes implements Runnable,RMConstDefine{
	private Activity mActivity = null;
	private OnMyCallBack mOnMyCallBack = null;
	/**
	 * Path of the file that holds the last version code this class recorded.
	 */
	private String mVer = "";

	public DealOldRes(Activity activity,OnMyCallBack onMyCallBack){
		mActivity = activity;
		mOnMyCallBack = onMyCallBack;
		mVer = SuperTools.getInstance().getAPKPath() + "ver";
	}

	@Override
	public void run() {

		check();

		L.init();

		checkMusicFile();

		mOnMyCallBack.onReceive("", -1, null);
	}

	private void check(){
		String localVersion = "";
		try {
			// A missing file throws FileNotFoundException, leaving localVersion empty, which
			// counts as a version change.
			localVersion = readVersionCode();
		} catch (IOException e) {
			e.printStackTrace();
		}

		String curVersion = SuperTools.getInstance().getVersionCode();

		L.d("==========localVersion:"+localVersion);
		L.d("==========curVersion:"+curVersion);
		// Example: stored "12" and current "13" trigger the reset; stored text that is not an
		// integer makes Integer.valueOf throw out of run.
		if(localVersion.equals("") || Integer.valueOf(localVersion)< Integer.valueOf(curVersion)){
			boolean isFindData = false;
			try {
				String[] fileNames = mActivity.getAssets().list("");
				for (String fileName :fileNames){
					if(fileName.equals("data")){
						isFindData = true;
						break;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			// The wipe runs before writeVersionCode because the ver file lives inside this
			// directory and would be erased with it.
			if(isFindData){
				String filePath = SuperTools.getInstance().getAPKPath();
				SuperTools.getInstance().deleteFile(filePath);
				new File(filePath).mkdirs();
			}

				try {
					writeVersionCode(curVersion);
					// Clearing the res version lets checkAssertLibAndRes record it again from the
					// bundled assets.
					SuperTools.getInstance().writeLocalFile("clientVersion_res","");
				} catch (IOException e) {
					e.printStackTrace();
				}

		}
	}

	private void writeVersionCode(String curVersion) throws IOException {
		File file=new File(mVer);
		SuperTools.getInstance().deleteFile(mVer) ;//删除旧文件
		file.createNewFile();//重新创建文件

		FileOutputStream fo=new FileOutputStream(file);
		byte[] bs = curVersion.getBytes();
		fo.write(bs);
		fo.flush();
		fo.close();
	}

	private String readVersionCode() throws IOException {
		File file=new File(mVer);
		InputStream inputStream=new FileInputStream(file);
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		byte[] buf = new byte[1024] ;
		int leng = 0 ;
		while((leng = inputStream.read(buf)) != -1) {
			out.write(buf,0,leng);
		}
		inputStream.close();

		// The bytes are decoded with the platform default charset.
		String version = out.toString();
		out.close() ;
		return version;
	}

	private void checkMusicFile(){
		String path = SuperTools.getInstance().getDownloadResPath()+"music/";
		String otherPath = SuperTools.getInstance().getDownloadResPath()+"other/";
		boolean musicNeed = false;
		boolean otherNeed = false;
		File newFile = new File(path) ;
		// A folder's existence is the only marker: the copy runs only for a folder just created,
		// so deleting it forces a recopy.
		if (!newFile.exists()) {
			newFile.mkdirs();
			musicNeed = true;
			L.d("fuck create newFile music success");
		}

		File newOtherFile = new File(otherPath) ;
		if (!newOtherFile.exists()) {
			newOtherFile.mkdirs();
			otherNeed = true;
			L.d("fuck create newFile other success");
		}
if(musicNeed || otherNeed){
	try {
		String[] fileNames = mActivity.getAssets().list("");
		for (String fileName : fileNames) {
			if (fileName.equals("data")) {
				L.d("=======what the fuck music? fileName:" + fileName);
				if (musicNeed) {
					// Reassigning fileNames does not affect the for-each loop, which keeps
					// iterating the array it started with.
					fileNames = mActivity.getAssets().list(fileName + "/music");
					traverseFile(fileName + "/music",fileNames);
				}
				if (otherNeed) {
					fileNames = mActivity.getAssets().list(fileName + "/other");
					traverseFile(fileName + "/other",fileNames);
				}

			}
		}
	} catch (IOException e) {
		e.printStackTrace();
		L.d("=======checkMusicFile error");
	}
}
	}

	private void traverseFile(String assetPath,String[] fileNames) throws IOException {
		if(fileNames == null || fileNames.length <= 0)
		return;

		String targetPath = SuperTools.getInstance().getAPKPath();
		for (String fileName : fileNames) {
			// Names containing a dot are copied as files; other names are listed and walked as
			// folders, e.g. "bgm.mp3" is copied and "ui" is recursed into.
			if(fileName.indexOf(".") >= 0 ){
				try {
					// The target mirrors the asset path under the APK path, e.g. data/music/a.mp3
					// goes to <APK path>data/music/a.mp3; a failed copy is logged and the walk
					// continues.
					copyFileFromAssets(assetPath + "/" + fileName , targetPath + assetPath + "/" + fileName);
					L.d("文件 :" + assetPath + "/" + fileName + "拷贝成功");
				} catch (IOException e) {
					e.printStackTrace();
					L.d("文件 :" + assetPath + "/" + fileName + "拷贝不成功");
				}
			}else{
				String[] names = mActivity.getAssets().list(assetPath + "/" + fileName);
				traverseFile(assetPath+"/"+fileName,names);
			}
		}
	}

	/**
	 * Replaces any existing file and creates missing parent folders before copying. A read error
	 * closes both streams and rethrows the IOException to traverseFile.
	 */
	private void copyFileFromAssets(String inFile, String outFile) throws IOException {
		File destinationFile = new File(outFile);

		if (destinationFile.exists())
		{
			destinationFile.delete();
		}
		if(!destinationFile.getParentFile().exists())
		destinationFile.getParentFile().mkdirs();
		byte[] dataBuffer = new byte[2048];
		destinationFile.createNewFile();
		int read = 0;
		InputStream in = mActivity.getAssets().open(inFile);
		if (in != null)
		{
			FileOutputStream fos = new FileOutputStream(destinationFile);
			do
			{
				try {
					read = in.read(dataBuffer);
				} catch (IOException e) {
					try {
						throw new NetworkErrorException(e);
					} catch (NetworkErrorException e1) {
						e1.printStackTrace();
					}
					fos.close();
					in.close();
					throw e;
				}
				if (read > 0)
				{
					fos.write(dataBuffer, 0, read);
				}
				// The last pass reads -1, writes nothing and ends the loop.
				fos.flush();
			} while (read != -1);
			fos.close();
		}
		in.close();
	}
}
