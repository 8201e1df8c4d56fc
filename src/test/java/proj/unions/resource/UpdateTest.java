/*
 * Robolectric tests of the update steps against the update server: after start(), each step is run
 * directly on the test thread with a GameRun.Answer that keeps its last non-progress answer. In
 * these tests 0 and -1 mean done with nothing to update, 1 means go on, and -9 means the step
 * never answered, as when it stops at an error dialog. serve and the start(...) arguments change
 * what the server returns, so error paths can be exercised.
 */
package proj.unions.resource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import proj.unions.game.GameRun;
import proj.unions.general.PropertiesData;
import proj.unions.general.SuperTools;
import proj.unions.general.Text;

public class UpdateTest extends GameRun {
	private final SuperTools mTools = SuperTools.getInstance();

	/**
	 * The message of the latest dialog while it is still showing, otherwise "".
	 */
	private String errorShown() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : "";
	}

	/**
	 * Replaces the server's copy of name for every later request.
	 */
	private void serve(String name, String text) throws Exception {
		Files.write(new File(mServerFolder, name).toPath(), text.getBytes());
	}

	@Test
	public void startUpUpdatesTheGameLibrary() throws Exception {
		start();
		// A full start unzips the library into the lib folder and records its version.
		assertTrue(new File(mTools.getSystemPath() + "libcocos2dcpp.so").isFile());
		assertEquals("1612160000", mTools.readLocalFile("clientVersion_lib"));
		assertEquals("", errorShown());
	}

	@Test
	public void startUpStopsOnAMissingVersionAnswer() throws Exception {
		// Without apk.xml the first check gets 404, shows the error dialog and never answers, so
		// no later step runs.
		start("apk.xml");
		assertTrue(errorShown().endsWith("Error:404"));
		assertFalse(logs("unions").toString().contains("step 1 answered"));
		assertEquals("", mTools.readLocalFile("clientVersion_lib"));
	}

	@Test
	public void startUpStopsOnABadGameLibrary() throws Exception {
		start("libcocos2dcpp.zip");
		assertTrue(errorShown().endsWith("Error:404"));
		Answer answer = new Answer();
		// Rerun to get the JSON with the library URL that DownloadGameLib needs.
		new CheckGameResVersion(mGame, answer, null).run();
		JSONObject json = answer.json;

		// a zip left from an earlier run is not taken for the missing one
		File stale = new File(mTools.getDownloadLibPath() + "libcocos2dcpp.zip");
		// A zip already in the download folder is not used while the server still answers 404: no
		// answer and no version recorded.
		Files.copy(new File("stubs/updateserver/libcocos2dcpp.zip").toPath(), stale.toPath());
		answer = new Answer();
		new DownloadGameLib(mGame, answer, json).run();
		assertEquals(-9, answer.code);
		assertEquals("", mTools.readLocalFile("clientVersion_lib"));

		// an error page in place of the zip: no entry to unzip
		serve("libcocos2dcpp.zip", "<html>error</html>");
		// The answer's code is still -9 from the run before.
		new DownloadGameLib(mGame, answer, json).run();
		assertEquals(-9, answer.code);
		// The page downloads but has no zip entry, so the read/write error is shown and no .so is
		// written.
		assertTrue(errorShown().startsWith(Text.getKey("Net_CallManager_ErrorNetRW")));
		assertFalse(new File(mTools.getSystemPath() + "libcocos2dcpp.so").exists());
	}

	@Test
	public void dealOldResResetsOnANewVersionCode() throws Exception {
		start();
		// A stored version of "0" differs from the package's versionCode 1, so DealOldRes resets:
		// it writes "1", clears clientVersion_res and recreates the data subfolders.
		Files.write(new File(mTools.getAPKPath() + "ver").toPath(), "0".getBytes());
		mTools.writeLocalFile("clientVersion_res", "1509161600");
		mTools.deleteFile(mTools.getDownloadResPath());
		Answer answer = new Answer();
		new DealOldRes(mGame, answer).run();
		assertEquals(-1, answer.code);
		assertEquals("1", new String(Files.readAllBytes(new File(mTools.getAPKPath() + "ver").toPath())));
		assertEquals("", mTools.readLocalFile("clientVersion_res"));
		assertTrue(new File(mTools.getDownloadResPath() + "music").isDirectory());
		assertTrue(new File(mTools.getDownloadResPath() + "other").isDirectory());
	}

	@Test
	public void checkAPKVersion() throws Exception {
		start();
		Answer answer = new Answer();
		new CheckAPKVersion(mGame, answer).run();
		// The stock apk.xml asks for no update.
		assertEquals(0, answer.code);

		String apkUrl = PropertiesData.getInstance().getString("HOST_URL") + "/game2.apk";
		serve("apk.xml", "<update newestVersion=\"2\" clientVersion=\"1\" needUpdate=\"true\"><file type=\"apk\" url=\"" + apkUrl + "\"/></update>");
		answer = new Answer();
		new CheckAPKVersion(mGame, answer).run();
		// With a newer version that needs an update the step waits on a dialog instead of
		// answering.
		assertEquals(-9, answer.code);
		// no stock browser here: any browser opens the link
		shadowOf(mGame.getApplication()).checkActivities(true);
		shadowOf(mGame.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)), new ResolveInfo());
		// The negative button carries the first text, which opens the APK link.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(apkUrl, shadowOf(mGame).getNextStartedActivity().getDataString());
	}

	@Test
	public void checkGameResVersion() throws Exception {
		start();
		Answer answer = new Answer();
		new CheckGameResVersion(mGame, answer, null).run();
		assertEquals(-1, answer.code);
		assertFalse(answer.json.getBoolean("needUpdate_lib"));
		assertFalse(answer.json.getBoolean("needUpdate_res"));

		// not a number: no version, so the default 1509161500 is older than the newest
		mTools.writeLocalFile("clientVersion_lib", "16x");
		mTools.writeLocalFile("clientVersion_res", "1509161499");
		new CheckGameResVersion(mGame, answer, null).run();
		assertEquals(1, answer.code);
		assertTrue(answer.json.getBoolean("needUpdate_lib"));
		assertTrue(answer.json.getBoolean("needUpdate_res"));

		serve("res.xml", "<update newestVersion=\"1612160000,1509161500\" needUpdate=\"true\"><file type=\"lib\" url=\"x.zip\"/></update>");
		new CheckGameResVersion(mGame, answer, null).run();
		assertEquals(-1, answer.code);
		assertFalse(answer.json.has("needUpdate_lib"));
	}

	@Test
	public void downloadAPKWholeAndResumed() throws Exception {
		start();
		// The zip stands in as the APK body, and newestVersion 2 names the saved file.
		JSONObject json = new JSONObject().put("newestVersion", 2).put("isUpdate", true)
				.put("apkUrl", PropertiesData.getInstance().getString("HOST_URL") + "/libcocos2dcpp.zip");
		byte[] served = Files.readAllBytes(new File(mServerFolder, "libcocos2dcpp.zip").toPath());
		// Saved as newestVersion + ".apk" under the install folder, here 2.apk.
		File apk = new File(mTools.getInstallAPKPath() + "2.apk");
		Answer answer = new Answer();
		new DownloadAPK(mGame, answer, json).run();
		assertEquals(apk.getPath(), answer.json.getString("APKPath"));
		assertArrayEquals(served, Files.readAllBytes(apk.toPath()));

		// A 50-byte partial file is completed by the next run, which answers 1.
		Files.write(apk.toPath(), Arrays.copyOf(served, 50));
		answer = new Answer();
		new DownloadAPK(mGame, answer, json).run();
		assertEquals(1, answer.code);
		assertArrayEquals(served, Files.readAllBytes(apk.toPath()));

		apk.delete();
		// put replaces apkUrl, so the request goes to a path the server lacks and gets 404.
		new DownloadAPK(mGame, new Answer(), json.put("apkUrl", json.getString("apkUrl") + ".missing")).run();
		assertTrue(errorShown().endsWith("Error:404"));

		// a server that ignores Range answers 200 with the whole file
		HttpServer whole = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		whole.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, served.length);
			exchange.getResponseBody().write(served);
			exchange.close();
		});
		whole.start();
		Files.write(apk.toPath(), Arrays.copyOf(served, 50));
		// The 50-byte partial file ends up equal to the full body, not with the body appended.
		new DownloadAPK(mGame, new Answer(), json.put("apkUrl", "http://127.0.0.1:" + whole.getAddress().getPort() + "/game2.apk")).run();
		whole.stop(0);
		assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void downloadGameLibUnzipsInsideTheTargetOnly() throws Exception {
		File target = Files.createTempDirectory("lib").toFile();
		String targetPath = target.getPath() + "/";
		// The stock zip unzips and yields the library.
		assertTrue(DownloadGameLib.unzipFile("stubs/updateserver/libcocos2dcpp.zip", targetPath));
		assertTrue(new File(target, "libcocos2dcpp.so").isFile());

		File zip = new File(target, "evil.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// An entry named "../evil.so" points outside the target, so unzipFile must return
			// false and write nothing in the parent folder.
			out.putNextEntry(new ZipEntry("../evil.so"));
			out.write(1);
		}
		assertFalse(DownloadGameLib.unzipFile(zip.getPath(), targetPath));
		assertFalse(new File(target.getParentFile(), "evil.so").exists());
	}
}
