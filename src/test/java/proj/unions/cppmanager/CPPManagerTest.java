/*
 * Robolectric tests that play C++'s side: each sends CPPManager.recv the message C++ would, then
 * checks what went back to C++ (lines logged under Cocos2dxHelper's tag as "name|arg|json"), what
 * the SDK logged, and the UI. Most tests call start() first so the update server runs and the game
 * finishes its update steps before any message goes in. Asynchronous answers are awaited with
 * waitFor or by idling the main looper.
 */
package proj.unions.cppmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.quickgame.android.sdk.QuickGameManager;

import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import proj.unions.game.GameRun;
import proj.unions.game.MainActivity;
import proj.unions.game.SDKFunc;
import proj.unions.general.SuperTools;

public class CPPManagerTest extends GameRun {
	/**
	 * The same singleton is used by every test, so state it keeps can carry over from one test to
	 * the next.
	 */
	private final CPPManager mManager = CPPManager.getInstance();

	/**
	 * The fields common to the status and recharge payloads; lv sets roleLv.
	 */
	private static JSONObject role(int lv) throws Exception {
		return new JSONObject().put("serverId", 3).put("serverName", "s3").put("loginId", "p1").put("uuid", "r1")
				.put("roleName", "Goku").put("roleLv", lv).put("roleVipLv", 2);
	}

	private static JSONObject order() throws Exception {
		// A role at level 7 with the item fields a recharge needs.
		return role(7).put("itemId", "gem60").put("itemName", "60 gems").put("itemPrice", 499).put("itemNum", 1)
				.put("extraMsg", "").put("paymentType", "google");
	}

	/**
	 * The lines the SDK logged under its own tag.
	 */
	private static List<String> sdk() {
		return logs(QuickGameManager.TAG);
	}

	@Test
	public void handshakeSendsManagerLoginAddressAndPhoneInfoInOrder() throws Exception {
		start();
		mManager.recv("Third_ThirdPlatformManager_Has_Created_C2J", "", new JSONObject());
		List<String> sent = toCpp();
		// Exactly three answers go back, and the first carries arg 2 with an empty JSON object.
		assertEquals("Third_CPPPlarformManager_Has_Created_J2C|2|{}", sent.get(0));
		assertEquals("Third_SetLoginServiceAddress_J2C||{\"IP\":\"127.0.0.1\",\"Port\":\"8001\"}", sent.get(1));
		// Drops the message name and empty arg and parses the rest as JSON.
		JSONObject phone = new JSONObject(sent.get(2).substring("Third_SavePhoneInfo_J2C||".length()));
		assertEquals(1001, phone.getInt("UnionId"));
		// The same library version that the update steps record after unzipping the game library.
		assertEquals("1612160000", phone.getString("LibVersion"));
		assertEquals("1", phone.getString("APKVersionCode"));
		assertEquals(3, sent.size());
	}

	@Test
	public void loginThroughTheSDK() throws Exception {
		start();
		mManager.recv("Third_NoticeReLogin_C2J", "OpenLoginUI", new JSONObject());
		// The SDK login answers asynchronously, so the looper is idled until the first message
		// reaches C++.
		waitFor(() -> !toCpp().isEmpty());
		// The SDK logs "login " followed by the uid it issued.
		String uid = sdk().get(0).substring("login ".length());
		JSONObject login = new JSONObject(toCpp().get(0).substring("Third_NoticeLogin_J2C||".length()));
		// The account is uid#token, and the part after '#' is what ThirdLogin.entryGame stored in
		// gPassword.
		assertEquals(uid + "#" + MainActivity.gPassword, login.getString("account"));
		assertTrue(login.getString("psw"), login.getString("psw").startsWith("proj.unions.game.MainAA35"));
		// Asking for the account returns the uid part only.
		assertEquals(uid, mManager.returnResultToCPP("Third_APK_Account_C2J", "", ""));

		// This second OpenLoginUI is not the first, so it shows the login button instead of
		// calling the SDK.
		mManager.recv("Third_NoticeReLogin_C2J", "OpenLoginUI", new JSONObject());
		mManager.recv("Third_NoticeReLogin_C2J", "LoginFailed", new JSONObject());
		mManager.recv("Third_NoticeReLogin_C2J", "LoginSuccess", new JSONObject());
		SDKFunc.getInstance().callLogout(null);
		waitFor(() -> toCpp().size() == 5);
		// Expected order: true for the second OpenLoginUI, true after LoginFailed (the button
		// shows while not logged in), false after LoginSuccess, then NoticeReLogin from the
		// logout.
		assertEquals(Arrays.asList("Third_OperateLoginBtn_J2C|true|", "Third_OperateLoginBtn_J2C|true|",
				"Third_OperateLoginBtn_J2C|false|", "Third_NoticeReLogin_J2C||"), toCpp().subList(1, 5));
	}

	@Test
	public void rechargeReachesTheSDKUnpaid() throws Exception {
		start();
		mManager.recv("Third_Recharge_C2J", "", order());
		// The pay call must carry the same extras as the second line logged under that tag.
		String extra = logs("YYTAG").get(1).substring("extra=".length());
		String pay = sdk().stream().filter(log -> log.startsWith("pay ")).findFirst().get();
		// itemPrice 499 becomes amount 4.99 USD, and itemId is sent with a fixed prefix as the
		// goods id.
		assertTrue(pay, pay.contains("goodsId=com.dbzmy.englobal.gem60 amount=4.99 USD extras=" + extra + " "));
		// The payment ends unpaid, shown as a toast starting "pay fail".
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("pay fail"));
	}

	@Test
	public void gameAndPlayerStatusReachTheSDKEvents() throws Exception {
		start();
		// The enter_game event uses the uuid and name given here, not those in role().
		mManager.recv("Third_RoleInfo_Sound_C2J", "{\"uuid\":\"r9\",\"name\":\"Vegeta\"}", new JSONObject());
		mManager.recv("Third_NoticeGameStatus_C2J", "entryGame", role(4));
		mManager.recv("Third_PlayerStatus_C2J", "upgradeRoleLv", role(5));
		// Of the level-ups to 5, 10 and 11, level 5 logs tutorial_complete, 10 logs level_achieved
		// and 11 logs nothing, so five SDK lines are expected in all.
		mManager.recv("Third_PlayerStatus_C2J", "upgradeRoleLv", role(10));
		mManager.recv("Third_PlayerStatus_C2J", "upgradeRoleLv", role(11));
		mManager.recv("Third_PlayerStatus_C2J", "createName", role(11));
		mManager.recv("Third_PlayerStatus_C2J", "clog", role(12).put("step", "shop"));
		waitFor(() -> sdk().size() == 5);
		List<String> events = sdk();
		assertTrue(events.get(0), events.get(0).startsWith("event enter_game {"));
		assertTrue(events.get(0), events.get(0).contains("u=r9") && events.get(0).contains("n=Vegeta") && events.get(0).contains("sid=3"));
		assertTrue(events.get(1).startsWith("event tutorial_complete {"));
		assertTrue(events.get(2), events.get(2).startsWith("event level_achieved {") && events.get(2).contains("lv=10"));
		assertTrue(events.get(3), events.get(3).startsWith("event create_role {") && events.get(3).contains("uuid=r1"));
		assertTrue(events.get(4), events.get(4).startsWith("event clog {") && events.get(4).contains("step=shop") && events.get(4).contains("roleLv=12"));

		ViewGroup content = mGame.findViewById(android.R.id.content);
		// The single child is the update cover; showLoadResBg removes it on the UI thread, hence
		// the looper idle before the count is checked again.
		assertEquals(1, content.getChildCount());
		mManager.recv("Third_NoticeGameStatus_C2J", "showLoadResBg", role(4));
		ShadowLooper.idleMainLooper();
		assertEquals(0, content.getChildCount());
	}

	@Test
	public void payloadsMissingAKeyGoNoFurther() throws Exception {
		start();
		JSONObject noVip = role(4);
		noVip.remove("roleVipLv");
		JSONObject noPaymentType = order();
		noPaymentType.remove("paymentType");
		// Each payload lacks a key its handler needs, so none reaches the SDK and the cover stays.
		mManager.recv("Third_NoticeGameStatus_C2J", "entryGame", noVip);
		mManager.recv("Third_NoticeGameStatus_C2J", "showLoadResBg", noVip);
		mManager.recv("Third_PlayerStatus_C2J", "createName", noVip);
		mManager.recv("Third_Recharge_C2J", "", noPaymentType);
		ShadowLooper.idleMainLooper();
		assertEquals("[]", sdk().toString());
		assertEquals(1, ((ViewGroup) mGame.findViewById(android.R.id.content)).getChildCount());
	}

	@Test
	public void whiteListSetsTheView() throws Exception {
		// Needs no running game: only the view's static fields change.
		mManager.recv("Third_InputWhiteList_C2J", "All", new JSONObject());
		assertTrue(Cocos2dxGLSurfaceView.isAllUse);
		// The trailing '#' adds no empty third entry, and the two times come from the JSON.
		mManager.recv("Third_InputWhiteList_C2J", "a#b#", new JSONObject().put("hideGameUITime", 3).put("showGameUITime", 4));
		assertFalse(Cocos2dxGLSurfaceView.isAllUse);
		assertEquals(Arrays.asList("a", "b"), Cocos2dxGLSurfaceView.mLocalWhiteList);
		assertEquals(3, Cocos2dxGLSurfaceView.hideGameUITime);
		assertEquals(4, Cocos2dxGLSurfaceView.showGameUITime);
	}

	@Test
	public void returnResultToCPP() throws Exception {
		start();
		// The user name is read from the "login_data" preferences.
		mGame.getSharedPreferences("login_data", 0).edit().putString("name", "p1").commit();
		assertEquals("p1", mManager.returnResultToCPP("Third_Login_UserName_C2J", "", ""));
		assertEquals(SuperTools.getInstance().getAPKPath(), mManager.returnResultToCPP("Third_GameRes_Path_C2J", "", ""));
		// "0" and "true" are the type and state of Robolectric's default active network.
		assertEquals("0", mManager.returnResultToCPP("Third_GetPhoneNetworkType_C2J", "", ""));
		assertEquals("true", mManager.returnResultToCPP("Third_GetPhoneNetworkIsConn_C2J", "", ""));
	}

	@Test
	public void appStorePageAndBackButton() throws Exception {
		start();
		// Opens the configured page with ACTION_VIEW.
		mManager.recv("openAppInAppstore", "", new JSONObject());
		Intent intent = shadowOf(mGame).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://fanpage.example/profile", intent.getDataString());
		// The back-button notice finishes the activity through a UI-thread post, hence the idle.
		mManager.recv("Third_NoticeBackBtnEvent_C2J", "", new JSONObject());
		ShadowLooper.idleMainLooper();
		assertTrue(mGame.isFinishing());
	}
}
