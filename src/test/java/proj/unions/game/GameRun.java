package proj.unions.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import proj.unions.general.OnMyCallBack;
import updateserver.UpdateServer;

/**
 * Starts the update server on a copy of stubs/updateserver, then the game, as a player would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameRun {
	protected File mServerFolder;
	protected MainActivity mGame;
	private HttpServer mServer;

	/**
	 * Starts the game with the named files missing from the server, and idles until its update steps stop.
	 */
	protected void start(String... missing) throws Exception {
		mServerFolder = Files.createTempDirectory("server").toFile();
		for (File file : new File("stubs/updateserver").listFiles()) {
			Files.copy(file.toPath(), new File(mServerFolder, file.getName()).toPath());
		}
		for (String name : missing) {
			new File(mServerFolder, name).delete();
		}
		Properties config = new Properties();
		config.load(new FileInputStream("src/main/assets/config.properties"));
		mServer = UpdateServer.start(mServerFolder, URI.create(config.getProperty("HOST_URL")).getPort());
		mGame = Robolectric.setupActivity(MainActivity.class);
		waitFor(() -> logs("unions").contains("ResManager: update steps done") || ShadowDialog.getLatestDialog() != null);
	}

	@After
	public void stopServer() {
		if (mServer != null) {
			mServer.stop(0);
		}
	}

	/**
	 * Idles the main looper until done, for 20 s at the most.
	 */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	/**
	 * What reached C++.
	 */
	protected static List<String> toCpp() {
		return logs(Cocos2dxHelper.TAG);
	}

	/**
	 * The last answer of an update step, progress texts left out.
	 */
	public static class Answer implements OnMyCallBack {
		public int code = -9;
		public JSONObject json;

		@Override
		public void onReceive(String msg, int code, JSONObject json) {
			if (code != 2) {
				this.code = code;
				this.json = json;
			}
		}
	}
}
