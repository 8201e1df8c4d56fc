package proj.unions.game;

import proj.unions.cppmanager.CPPManager;

/**
 * Answers C++'s login notices through the SDK and the game's login button.
 */
public class ThirdLogin {

	/**
	 * The first time logs in through the SDK; later (after a logout) shows the game's login button.
	 */
	public static void fromOpenLoginUI(boolean first) {
		if (first) {
			SDKFunc.getInstance().callLogin();
		} else {
			CPPManager.getInstance().setLoginBtnStatus(true);
		}
	}

	public static void fromClickLoginBtn() {
		SDKFunc.getInstance().callLogin();
	}

	public static void fromCloseLoginUI() {
		CPPManager.getInstance().setLoginBtnStatus(false);
	}

	public static void fromLoginStatus(boolean ok) {
		CPPManager.getInstance().setLoginBtnStatus(!ok);
	}

	/**
	 * account is the SDK's "uid#token".
	 */
	public static void entryGame(String account) {
		int index = account.indexOf("#");
		MainActivity.gAccount = account.substring(0, index);
		MainActivity.gPassword = account.substring(index + 1);
		CPPManager.getInstance().noticeLoginGame(account);
	}
}
