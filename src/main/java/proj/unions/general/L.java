package proj.unions.general;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;

public class L {
	public static final String TAG = "unions";
	private static FileWriter mWriter = null;

	/**
	 * From now on every line goes to log.txt in the game's folder too.
	 */
	public static synchronized void init() {
		try {
			mWriter = new FileWriter(SuperTools.getInstance().getAPKPath() + "log.txt", true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static synchronized void d(String msg) {
		Log.d(TAG, msg);
		if (mWriter != null) {
			try {
				mWriter.write(msg + "\n");
				mWriter.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
