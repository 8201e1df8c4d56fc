/*
 * Holds the app's shared helpers: the folder paths the update steps use, small text files, package
 * version data, network state and the fatal error dialog. Every path is built under the activity's
 * files folder, created on each request and ends in "/", so callers append file names directly.
 * All of it reaches the activity through MainActivity.mActivity, so nothing here works before
 * MainActivity.onCreate. The single instance is created lazily without a lock and carries the
 * mDots state shared by every caller.
 */
package proj.unions.general;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import proj.unions.game.MainActivity;

public class SuperTools {
	private static SuperTools mInstance = null;
	/**
	 * The dots last returned by getDots, between zero and three.
	 */
	private String mDots = "";

	public static SuperTools getInstance() {
		if (mInstance == null) {
			mInstance = new SuperTools();
		}
		return mInstance;
	}

	public Activity getCurActivity() {
		return MainActivity.mActivity;
	}

	/**
	 * The folder name under parent, created when missing, ending in "/".
	 */
	private String getFolder(File parent, String name) {
		File folder = new File(parent, name);
		// Runs on every call, so the folder exists again even right after deleteFile removed it.
		folder.mkdirs();
		return folder.getAbsolutePath() + "/";
	}

	/**
	 * The game's writable folder; DealOldRes deletes it whole on a new version.
	 */
	public String getAPKPath() {
		return getFolder(getCurActivity().getFilesDir(), "game");
	}

	public String getDownloadResPath() {
		// Sits inside getAPKPath(), so deleting that folder removes downloaded data too.
		return getFolder(new File(getAPKPath()), "data");
	}

	public String getInstallAPKPath() {
		return getFolder(getCurActivity().getFilesDir(), "apk");
	}

	public String getDownloadLibPath() {
		return getFolder(getCurActivity().getFilesDir(), "download");
	}

	/**
	 * Where the game's .so files go.
	 */
	public String getSystemPath() {
		return getFolder(getCurActivity().getFilesDir(), "lib");
	}

	/**
	 * A small text value kept as a file outside getAPKPath(), "" when absent.
	 */
	public String readLocalFile(String name) {
		File file = new File(getCurActivity().getFilesDir(), name);
		// A missing file has length 0 and then fails to open, which returns "" below.
		byte[] bytes = new byte[(int) file.length()];
		try (FileInputStream in = new FileInputStream(file)) {
			new DataInputStream(in).readFully(bytes);
		} catch (IOException e) {
			return "";
		}
		return new String(bytes, StandardCharsets.UTF_8);
	}

	public void writeLocalFile(String name, String text) {
		// Replaces any earlier content of the file.
		try (FileOutputStream out = new FileOutputStream(new File(getCurActivity().getFilesDir(), name))) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private PackageInfo getPackageInfo() throws PackageManager.NameNotFoundException {
		return getCurActivity().getPackageManager().getPackageInfo(getCurActivity().getPackageName(), 0);
	}

	public String getVersionCode() {
		try {
			return String.valueOf(getPackageInfo().versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// "0" and "" are what callers get when the package cannot be found.
			return "0";
		}
	}

	public String getVersionName() {
		try {
			return getPackageInfo().versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	public void deleteFile(String path) {
		deleteFile(new File(path));
	}

	/**
	 * Deletes a file, or a folder with its contents.
	 */
	public static void deleteFile(File file) {
		// listFiles is null for a plain file or a missing path, so those are deleted directly;
		// children go first so a folder is empty before its own delete.
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files) {
				deleteFile(child);
			}
		}
		file.delete();
	}

	public boolean isExistFile(String path) {
		return new File(path).exists();
	}

	/**
	 * 0 when s is all digits, 1 otherwise.
	 */
	public static int getStringType(String s) {
		// "123" gives 0; "12a" gives 1, and so does "", since + needs at least one digit.
		return s.matches("[0-9]+") ? 0 : 1;
	}

	/**
	 * The moving dots after a progress text; restart starts them over.
	 */
	public String getDots(boolean restart) {
		// Without restart the results run "", then ".", "..", "..." and back to "", a cycle of
		// four calls.
		if (restart || mDots.length() >= 3) {
			mDots = "";
		} else {
			mDots += ".";
		}
		return mDots;
	}

	/**
	 * Shows on the UI thread a dialog whose one button closes the game.
	 */
	public void showErrorDialog(final String title, final String msg) {
		final Activity activity = getCurActivity();
		// Callers are update threads, and a dialog must be built on the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The close text becomes the negative button and the positive one is left out, so
				// onNegative, which ends the game, is the only way out.
				SCDialog.create(activity, title, msg, Text.getKey("NET_COMFIRM"), "", new OnMyClickedListener() {
					@Override
					public void onPositive(JSONObject param) {
					}

					@Override
					public void onNegative(JSONObject param) {
						MainActivity.exitGame();
					}
				}).show();
			}
		});
	}

	public String getModel() {
		return Build.MODEL;
	}

	public String getIMEI() {
		return Settings.Secure.getString(getCurActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	private NetworkInfo getActiveNetworkInfo() {
		ConnectivityManager manager = (ConnectivityManager) getCurActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager.getActiveNetworkInfo();
	}

	/**
	 * The active network's type, -1 with none.
	 */
	public int getPhoneNetworkType() {
		NetworkInfo info = getActiveNetworkInfo();
		// The value is one of ConnectivityManager's TYPE_ constants.
		return info == null ? -1 : info.getType();
	}

	public boolean getPhoneIsConnected() {
		NetworkInfo info = getActiveNetworkInfo();
		// False when there is no active network at all.
		return info != null && info.isConnected();
	}
}
