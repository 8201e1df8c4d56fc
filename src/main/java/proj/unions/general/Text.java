/*
 * A fixed table of player-facing texts, keyed by the names the rest of the code uses and filled
 * once when the class loads.
 */
package proj.unions.general;

import java.util.HashMap;

public class Text {
	private static final HashMap<String, String> mTexts = new HashMap<String, String>();

	static {
		mTexts.put("Net", "网络提示");
		mTexts.put("Net_CallManager_ErrorNet", "网络连接异常，请联系管理员!");
		mTexts.put("Net_CallManager_ErrorNetD", "下载失败，请检查网络后重试!");
		mTexts.put("Net_CallManager_ErrorNetRW", "文件读写失败，请检查存储空间!");
		mTexts.put("NET_UPDATE_TIPS", "更新提示");
		mTexts.put("NET_UPDATVERSION", "发现新版本，请更新到最新版本!");
		mTexts.put("NET_GUIDE_UPDATE", "发现新版本，请前往应用商店更新!");
		mTexts.put("NET_COMFIRM", "确定");
		mTexts.put("Net_DownloadApk", "正在下载APK");
		mTexts.put("Net_DownloadLib", "正在下载游戏库");
		mTexts.put("Net_UnZipLib", "正在解压游戏库");
	}

	/**
	 * The player-facing text of key, or the key itself when it has none.
	 */
	public static String getKey(String key) {
		// An unknown key comes back unchanged, so a missing entry shows its key instead of null.
		return mTexts.getOrDefault(key, key);
	}
}
