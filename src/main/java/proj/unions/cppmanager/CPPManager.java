/*
 * Routes messages between the Java side of the game and the native Cocos2d-x layer. recv
 * dispatches each incoming action name to logging, login UI hooks, analytics events through
 * SDKFunc.logFor3th, payment, or touch-input settings. send, getResultFromCPP and
 * returnResultToCPP pass strings the other way through Cocos2dxHelper. A lazily created singleton
 * holds the state the handlers share: the player uuid and name, the last mUUID seen, and a static
 * count of login UI openings. When the native side reports
 * Third_ThirdPlatformManager_Has_Created_C2J, recv replies, then pushes the login server address
 * and phone info.
 */
package proj.unions.cppmanager;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.util.Log;

import com.loopj.android.http.Base64;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

import proj.unions.game.MainActivity;
import proj.unions.game.SDKFunc;
import proj.unions.game.ThirdLogin;
import proj.unions.game.ThirdPay;
import proj.unions.general.L;
import proj.unions.general.PropertiesData;
import proj.unions.general.SuperTools;

/**
 * Action names are compared with equals against the exact strings the native layer passes, so
 * renaming a value here breaks that message. C2J names arrive in recv or returnResultToCPP, and
 * J2C names leave through send.
 */
public class CPPManager {
    public final String Third_Install_Apk_Zip_Dir_C2J = "Third_Install_Apk_Zip_Dir_C2J";
    public final String Third_Install_Apk_Zip_Filter_C2J = "Third_Install_Apk_Zip_Filter_C2J";
    public final String Third_Test = "Third_Test";
    public final String Third_ThirdPlatformManager_Has_Created_C2J = "Third_ThirdPlatformManager_Has_Created_C2J";

    public final String Third_Log_Debug_C2J = "Third_Log_Debug_C2J";

    public final String Third_RoleInfo_Has_Finished_C2J = "Third_RoleInfo_Has_Finished_C2J";

    public final String Third_Login_UserName_C2J = "Third_Login_UserName_C2J";
    public final String Third_Login_UserPassword_C2J = "Third_Login_UserPassword_C2J";
    public final String Third_Login_IP_C2J = "Third_Login_IP_C2J";
    public final String Third_Login_Port_C2J = "Third_Login_Port_C2J";
    public final String Third_Login_UniondId_C2J = "Third_Login_UniondId_C2J";

    public final String Third_GameRes_Path_C2J = "Third_GameRes_Path_C2J";
    public final String Third_Show_Login_C2J = "Third_Show_Login_C2J";
    public final String Third_Show_Payment_C2J = "Third_Show_Payment_C2J";
    public final String Third_Mobile_Model_C2J = "Third_Mobile_Model_C2J";
    public final String Third_Local_Service_C2J = "Third_Local_Service_C2J";
    public final String Third_CPPPlarformManager_Has_Created_J2C = "Third_CPPPlarformManager_Has_Created_J2C";

    public final String Third_Enter_Second_J2C = "Third_Enter_Second_J2C";
    public final String Third_Exit_Game_J2C = "Third_Exit_Game_J2C";

    public final String Third_Sound_StartRecord = "Third_Sound_StartRecord";
    public final String Third_Sound_StopRecord = "Third_Sound_StopRecord";
    public final String Third_Sound_PlayRecord = "Third_Sound_PlayRecord";

    public final String Third_Sound_URL_TEXT = "Third_Sound_URL_TEXT";

    public final String Third_RoleInfo_Sound_C2J = "Third_RoleInfo_Sound_C2J";

    public final String Third_Set_BackSound_C2J = "Third_Set_BackSound_C2J";

    public final String Third_Recharge_C2J = "Third_Recharge_C2J";
    public final String Third_Recharge_J2C = "Third_Recharge_J2C";

    public final String Third_SetLoginServiceAddress_J2C = "Third_SetLoginServiceAddress_J2C";
    public final String Third_SavePhoneInfo_J2C = "Third_SavePhoneInfo_J2C";

    public final String Third_GetPhoneNetworkType_C2J = "Third_GetPhoneNetworkType_C2J";
    public final String Third_GetPhoneNetworkIsConn_C2J = "Third_GetPhoneNetworkIsConn_C2J";

    public final String Third_UnionId_J2C = "Third_UnionId_J2C";

    public final String Third_PopAd_C2J = "Third_PopAd_C2J";
    public final String Third_NoticeBackBtnEvent_C2J = "Third_NoticeBackBtnEvent_C2J";

    public final String Third_APK_Account_C2J = "Third_APK_Account_C2J";
    public final String Third_APK_Password_C2J = "Third_APK_Password_C2J";

    public final String Third_NoticeReLogin_C2J = "Third_NoticeReLogin_C2J";
    public final String Third_NoticeReLogin_J2C = "Third_NoticeReLogin_J2C";
    public final String Third_NoticeLogin_J2C = "Third_NoticeLogin_J2C";

    public final String Third_OperateLoginBtn_J2C = "Third_OperateLoginBtn_J2C";

    public final String Third_NoticeGameStatus_C2J = "Third_NoticeGameStatus_C2J";

    public final String Third_PlayerStatus_C2J = "Third_PlayerStatus_C2J";

    public final String Third_UseAndroidHttp_C2J = "Third_UseAndroidHttp_C2J";

    public final String Third_InputWhiteList_C2J = "Third_InputWhiteList_C2J";

    public final String finishNewGuide = "finishNewGuide";
    public final String showKefu = "showKefu";
    public final String openAppInAppstore = "openAppInAppstore";
    public final String getGiftComplete = "getGiftComplete";

    /**
     * Set only by the Third_RoleInfo_Sound_C2J branch of recv; both stay empty strings until that
     * message parses.
     */
    private String playerUuid = "";
    private String playerName = "";

    /**
     * Turned true once the native manager reports creation and is never reset in this class.
     */
    private boolean isInitCPPManager = false;
    /**
     * Overwritten by every Third_NoticeGameStatus_C2J message whose seven fields all parse; null
     * before the first one.
     */
    public String mUUID = null;

    private static CPPManager mInstance = null;

    /**
     * Creates the instance on the first call and returns the same object afterwards.
     */
    public static CPPManager getInstance(){
        if (mInstance == null){
            mInstance = new CPPManager();
        }
        return mInstance;
    }

    /**
     * Payloads travel as JSON text; callers with no payload pass an empty string rather than "{}".
     */
    public void send(String actionName, String eventParam, String jsonDataStr){
        Cocos2dxHelper.sendMsgToCPlusPlus(actionName, eventParam, jsonDataStr);
    }
    /**
     * jsonData must not be null, because it is logged with toString before any action is matched.
     * Action names are tested in order, and a name that matches no branch is ignored.
     */
    public void recv(String actionName, String eventParam, JSONObject jsonData){
        System.out.println(actionName+":"+eventParam+"    ["+jsonData.toString()+"]");

        Log.d("cpprecv", actionName+":"+eventParam+"    ["+jsonData.toString()+"]");

        // Order matters: the reply with eventParam "2" goes first, then the login server address,
        // then the phone info.
        if (actionName.equals(Third_ThirdPlatformManager_Has_Created_C2J)){
            isInitCPPManager = true;
            send(Third_CPPPlarformManager_Has_Created_J2C, "2", new JSONObject().toString());
            sendLoginAddress();
            sendPhoneInfo();
        }else if (actionName.equals(Third_RoleInfo_Has_Finished_C2J)){
            L.d("role data:"+eventParam);
        }else if (actionName.equals(Third_Log_Debug_C2J)){
            L.d("debug:"+eventParam);
        }else if (actionName.equals(Third_Sound_StartRecord)){

        }else if (actionName.equals(Third_Sound_StopRecord)){
        }else if (actionName.equals(Third_Sound_PlayRecord)){
        }else if (actionName.equals(Third_RoleInfo_Sound_C2J)){
            L.d("debug:"+eventParam);
            try {
                // Parses eventParam, not jsonData. If "uuid" is present but "name" is missing,
                // playerUuid is updated while playerName keeps its old value.
                JSONObject playerInfo = new JSONObject(eventParam);
                playerUuid = playerInfo.getString("uuid");
                playerName = playerInfo.getString("name");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (actionName.equals(Third_Recharge_C2J)){
            recharge(eventParam, jsonData);
        }else if(actionName.equals(Third_PopAd_C2J)){
        }else if (actionName.equals(Third_NoticeBackBtnEvent_C2J)){
            // The hardware back-button notice exits the game directly, with no confirmation here.
            MainActivity.exitGame();
        }else if (actionName.equals(Third_NoticeReLogin_C2J)){
            L.d("===from login eventParam:" + eventParam);
            // Only the first OpenLoginUI passes true. With loginCount 0 the call gets true and the
            // count becomes 1, so every later opening passes false.
            if (eventParam.equals("OpenLoginUI")){
                if (loginCount <= 0)
                    ThirdLogin.fromOpenLoginUI(true);
                else
                    ThirdLogin.fromOpenLoginUI(false);
                loginCount += 1;
            }
            else if (eventParam.equals("CloseLoginUI"))
                ThirdLogin.fromCloseLoginUI();
            else if (eventParam.equals("ClickLoginBtn"))
                ThirdLogin.fromClickLoginBtn();
            else if (eventParam.equals("LoginSuccess"))
                ThirdLogin.fromLoginStatus(true);
            else if (eventParam.equals("LoginFailed"))
                ThirdLogin.fromLoginStatus(false);
        }else if (actionName.equals(Third_NoticeGameStatus_C2J)){
            L.d("==================GameStatus:"+eventParam);
            try {
                // All seven keys must be present with the right types. Any missing key throws
                // before mUUID is assigned, and the whole event is skipped.
                int serverId = jsonData.getInt("serverId");
                String serverName = jsonData.getString("serverName");
                String loginId = jsonData.getString("loginId");
                String uuid = jsonData.getString("uuid");
                String roleName = jsonData.getString("roleName");
                int lv = jsonData.getInt("roleLv");
                int vip = jsonData.getInt("roleVipLv");

                mUUID = uuid;

                // entryGame logs "enter_game" with sid, loginId, uuid and lv. showLoadResBg closes
                // the overlay UI. selectServer logs "load_completed" with an empty map. Other
                // values only update mUUID.
                if (eventParam.equals("entryGame")){
                    HashMap<String, Object> hashMap = new HashMap<String, Object>();
                    hashMap.put("sid",serverId);
                    hashMap.put("loginId",loginId);
                    hashMap.put("uuid",uuid);
                    hashMap.put("lv",lv);
                    SDKFunc.logFor3th("enter_game", hashMap);
                }else if (eventParam.equals("showLoadResBg")){
                    MainActivity.closeOverUi();
                }else if (eventParam.equals("selectServer")){
                    SDKFunc.logFor3th("load_completed", new HashMap<String, Object>());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (actionName.equals(Third_PlayerStatus_C2J)){
            L.d("==================GPlayerStatus:"+eventParam);
            try {
                int serverId = jsonData.getInt("serverId");
                String serverName = jsonData.getString("serverName");
                String loginId = jsonData.getString("loginId");
                String uuid = jsonData.getString("uuid");
                String roleName = jsonData.getString("roleName");
                int lv = jsonData.getInt("roleLv");
                int vip = jsonData.getInt("roleVipLv");

                // The base map is built before the subtype check, so every branch below starts
                // from the same four fields.
                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                hashMap.put("sid",serverId);
                hashMap.put("loginId",loginId);
                hashMap.put("uuid",uuid);
                hashMap.put("lv",lv);
                if (eventParam.equals("upgradeRoleLv")){
                    Log.e("YYTAG", "角色升级");
                    // Level 5 sends "tutorial_complete" with a null map. Levels divisible by 10
                    // send "level_achieved": 20 does and 25 does not. Level 10 triggers only the
                    // second event.
                    if (lv == 5){
                        SDKFunc.logFor3th("tutorial_complete", null);
                    }

                    if (lv % 10 == 0) {
                        hashMap.put("lv", lv);
                        SDKFunc.logFor3th("level_achieved", hashMap);
                    }
                }else if (eventParam.equals("createName")){
                    SDKFunc.logFor3th("create_role", hashMap);
                }else if (eventParam.equals("clog")){
                    // Copies every key of the incoming JSON into the map, so keys such as "uuid"
                    // are overwritten with their raw JSON values and any extra keys are added.
                    jsonData.keys().forEachRemaining(key->{
                        try {
                            hashMap.put(key, jsonData.get(key));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    });
                    SDKFunc.logFor3th("clog", hashMap);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (actionName.equals(Third_InputWhiteList_C2J)){
            // The whitelist is cleared and isAllUse reset before applying the new setting, so each
            // message replaces the previous one. "a#b" yields entries "a" and "b". An empty
            // eventParam yields one empty-string entry, because splitting "" gives one element.
            Cocos2dxGLSurfaceView.isAllUse = false;
            Cocos2dxGLSurfaceView.mLocalWhiteList.clear();
            if (eventParam.equals("All")){
                Cocos2dxGLSurfaceView.isAllUse = true;
            }else {
                String[] strings = eventParam.split("#");
                for (int i = 0; i < strings.length; i++) {
                    Cocos2dxGLSurfaceView.mLocalWhiteList.add(strings[i]);
                }
            }

            try {
                // Each timing is changed only when its key exists. A non-integer hideGameUITime
                // throws and skips the showGameUITime update as well.
                if (jsonData.has("hideGameUITime"))
                    Cocos2dxGLSurfaceView.hideGameUITime = jsonData.getInt("hideGameUITime");
                if (jsonData.has("showGameUITime"))
                    Cocos2dxGLSurfaceView.showGameUITime = jsonData.getInt("showGameUITime");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (actionName.equals(finishNewGuide)){
            Log.e("YYTAG", "跑完新手引导");
        }else if (actionName.equals(showKefu)){
            Log.e("YYTAG", "客服");
        }else if (actionName.equals(openAppInAppstore)){
            String url="https://fanpage.example/profile";
            try {
                // Opens a fixed address through ThirdPay; any exception is printed and otherwise
                // ignored.
                ThirdPay.create().openUrl(url);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if (actionName.equals(getGiftComplete)){
            try {
                // The three values are only logged. A missing key stops the handler at that point,
                // and nothing is logged after it.
                String uuid = jsonData.getString("uuid");
                String id = jsonData.getString("payGiftID");
                String price = jsonData.getString("price");
                Log.e("yytag", "uuid=" + uuid);
                Log.e("yytag", "payGiftID=" + id);
                Log.e("yytag", "price=" + price);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Blocking call into native code that returns whatever string the native handler produces for
     * the action.
     */
    public String getResultFromCPP(String actionName, String eventParam, String jsonStr){
        return Cocos2dxHelper.getResultFromCPP(actionName, eventParam, jsonStr);
    }

    /**
     * Answers synchronous queries from native code. An unrecognised action, Third_Test and
     * Third_Login_UniondId_C2J all return "".
     */
    public String returnResultToCPP(String actionName, String eventParam, String jsonStr){
        String ret = "";
        if (actionName.equals(Third_Test)){
            ret = "";
        }else if(actionName.equals(Third_Install_Apk_Zip_Dir_C2J)){
            // sourceDir is the path of the installed APK file, read from the activity that
            // SuperTools currently tracks.
            ret = SuperTools.getInstance().getCurActivity().getApplicationInfo().sourceDir;
        }else if(actionName.equals(Third_Install_Apk_Zip_Filter_C2J)){
            ret = "pkm";
        }else if(actionName.equals(Third_Login_UserName_C2J)){
            // Both credentials come from the private "login_data" preferences, defaulting to ""
            // when the key was never saved.
            ret = SuperTools.getInstance().getCurActivity().getSharedPreferences("login_data", Activity.MODE_PRIVATE).getString("name", "");
        }else if(actionName.equals(Third_Login_UserPassword_C2J)){
            ret = SuperTools.getInstance().getCurActivity().getSharedPreferences("login_data", Activity.MODE_PRIVATE).getString("pw", "");
        }else if(actionName.equals(Third_Login_UniondId_C2J)){

        }else if(actionName.equals(Third_GameRes_Path_C2J)){
            ret = SuperTools.getInstance().getAPKPath();
        }else if(actionName.equals(Third_APK_Account_C2J)){
            // Returns the static field as is, so a null gAccount or gPassword reaches native code
            // as null.
            ret = MainActivity.gAccount;
            L.d("==========_APK_Account_C2J");
        }else if(actionName.equals(Third_APK_Password_C2J)){
            ret = MainActivity.gPassword;
        }else if(actionName.equals(Third_GetPhoneNetworkType_C2J)){
            // Converted with String.valueOf, so a connected check answers "true" or "false".
            ret = String.valueOf(SuperTools.getInstance().getPhoneNetworkType());
        }else if(actionName.equals(Third_GetPhoneNetworkIsConn_C2J)){
            ret = String.valueOf(SuperTools.getInstance().getPhoneIsConnected());
        }
        return ret;
    }

    /**
     * The voice URL goes both as eventParam and inside the JSON. A failure is logged with the room
     * code used as the log tag.
     */
    public void sendSoundInfoToCpp(String code, String url, String text){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("RoomExt", code);
            jsonObject.put("voiceUrl", url);
            jsonObject.put("readText", text);
            send(Third_Sound_URL_TEXT, url, jsonObject.toString());
        } catch (Exception e) {
            Log.d(code, "send sendSoundInfoToCpp failed");
        }
    }

    public String getUuid(){
        return playerUuid;
    }
    public String getName(){
        return playerName;
    }

    /**
     * Carries no parameter or payload; the action name alone signals the relogin.
     */
    public void noticeGameReLogin(){
        send(Third_NoticeReLogin_J2C, "", "");
    }

    /**
     * account must not be null, because its hashCode is taken below. If the package lookup throws
     * NameNotFoundException, the JSON is still sent with psw "888888".
     */
    public void noticeLoginGame(String account){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("account", account);
            jsonObject.put("psw", "888888");

            if (false){
                jsonObject.put("psw", "A");
            }else{
                try {
                    // psw is built from the declared activity and service names plus an encoded count
                    StringBuffer stringBuffer = new StringBuffer();
                    // Appends each declared activity name with several package prefixes removed.
                    // replaceAll treats its first argument as a regular expression, so each "." in
                    // a prefix matches any character. After every name, append(35) writes the two
                    // digits "35", not a single character.
                    PackageInfo packInfo = MainActivity.getContext().getPackageManager().getPackageInfo(MainActivity.getContext().getPackageName(), PackageManager.GET_ACTIVITIES);
                    int num = 0;
                    // Only the low 8 bits of this hash matter, because the XOR below is narrowed
                    // back to a byte.
                    int accHas = account.hashCode();
                    for (ActivityInfo activityInfo : packInfo.activities){
                        stringBuffer.append(activityInfo.name.replaceAll("com.quickgame.android.sdk.activity.", "")
                                .replaceAll("com.quickgame.android.sdk.login.", "")
                                .replaceAll("com.quickgame.android.sdk.user.activity", "")
                                .replaceAll("com.android.billingclient.", "")
                                .replaceAll("com.facebook.", "")
                                .replaceAll("com.google.android.gms.", ""));
                        stringBuffer.append(35);
                        num++;
                    }
                    int num2 = 0;
                    // Service names get the same treatment with a different prefix list, and num2
                    // counts them.
                    packInfo = MainActivity.getContext().getPackageManager().getPackageInfo(MainActivity.getContext().getPackageName(), PackageManager.GET_SERVICES);
                    for (ServiceInfo serviceInfo : packInfo.services){
                        stringBuffer.append(serviceInfo.name.replaceAll("com.quickgame.android.sdk.activity.", "")
                                .replaceAll("auth.api.signin.", "")
                                .replaceAll("com.android.billingclient.", "")
                                .replaceAll("com.facebook.", "")
                                .replaceAll("com.google.android.gms.", ""));
                        stringBuffer.append(35);
                        num2++;
                    }
                    // Counts are joined as "num@num2": 12 activities and 3 services give "12@3".
                    // Each UTF-8 byte is XORed with the hash, then Base64-encoded and appended
                    // after the names.
                    String str = num + "@" + num2;
                    byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
                    for (int i = 0; i < bytes.length; i++){
                        bytes[i] ^= accHas;
                    }
                    String base64bytes = Base64.encodeToString(bytes, Base64.DEFAULT);
                    stringBuffer.append(base64bytes);
                    // The replacement runs over the whole buffer, including the Base64 tail, so
                    // any "Activity" in a name is shortened to "AA" in what native code receives.
                    jsonObject.put("psw", stringBuffer.toString().replaceAll("Activity", "AA"));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // Sent in both outcomes of the package lookup; only a JSONException prevents sending.
            send(Third_NoticeLogin_J2C, "", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts OpenLoginUI notices for the life of the process. It is never reset, so after any
     * opening only the very first call passed true.
     */
    private static int loginCount = 0;
    /**
     * Every listed field is read with a typed getter, which acts as a presence and type check. One
     * missing or mistyped key throws before ThirdPay runs, so no payment starts. The full
     * jsonData, not the extracted locals, goes to ThirdPay.run.
     */
    private void recharge(String eventParam, JSONObject jsonData){
        try {
            String serverId = jsonData.getString("serverId");
            String loginId = jsonData.getString("loginId");
            String uuid = jsonData.getString("uuid");
            String roleName = jsonData.getString("roleName");
            int lv = jsonData.getInt("roleLv");
            String itemId = jsonData.getString("itemId");
            String itemName = jsonData.getString("itemName");
            int itemPrice = jsonData.getInt("itemPrice");
            int itemNum = jsonData.getInt("itemNum");
            String extraMsg = jsonData.getString("extraMsg");
            String paymentType = jsonData.getString("paymentType");
            // Read through PropertiesData in this method but not passed anywhere further.
            String unionId = PropertiesData.getInstance().getString("UNION_ID");

            ThirdPay.create().run(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The recharge result carries no details; native code gets only the action name.
     */
    public void sendRechargeResult(){
        send(Third_Recharge_J2C, "", "");
    }

    /**
     * The flag travels as the text "true" or "false" in eventParam with an empty payload.
     */
    public void setLoginBtnStatus(boolean bShowBtn){
        send(Third_OperateLoginBtn_J2C, String.valueOf(bShowBtn),"");
    }

    /**
     * Address values come from the properties store. If either lookup yields null, JSONObject.put
     * removes that key instead of storing a null.
     */
    public void sendLoginAddress(){
        String ip = PropertiesData.getInstance().getString("LOGIN_SERVER_IP");
        String port = PropertiesData.getInstance().getString("LOGIN_SERVER_PORT");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("IP", ip);
            jsonObject.put("Port", port);
            send(Third_SetLoginServiceAddress_J2C, "", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendPhoneInfo(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("MODEL", SuperTools.getInstance().getModel());
            jsonObject.put("IMEI", SuperTools.getInstance().getIMEI());
            // UNION_ID must parse as an integer. A NumberFormatException is not a JSONException,
            // so it escapes this method and the creation branch of recv.
            jsonObject.put("UnionId", Integer.valueOf(PropertiesData.getInstance().getString("UNION_ID")));
            String libVersion = SuperTools.getInstance().readLocalFile("clientVersion_lib");
            String resVersion = SuperTools.getInstance().readLocalFile("clientVersion_res");
            jsonObject.put("LibVersion", libVersion);
            jsonObject.put("ResVersion", resVersion);
            jsonObject.put("APKVersionCode", SuperTools.getInstance().getVersionCode() );
            jsonObject.put("APKVersionName", SuperTools.getInstance().getVersionName());

            // Fixed flags telling native code that login is handled by a third party and that its
            // own login button stays hidden.
            jsonObject.put("isThirdLogin", true);
            jsonObject.put("isShowUILoginBtn", false);
            send(Third_SavePhoneInfo_J2C, "", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Goes through the singleton rather than this instance, sending "true" or "false" as
     * eventParam.
     */
    public void setPlayBgSound(boolean isPlay){
        getInstance().send(Third_Set_BackSound_C2J, String.valueOf(isPlay), "");
    }

    /**
     * True for null or length zero. A string of spaces such as " " counts as non-empty.
     */
    public boolean isEmptyString(String name){
        return name == null || name.length() == 0;
    }
}
