package proj.unions.resource;

import android.app.Activity;

import org.json.JSONObject;

import proj.unions.game.MainActivity;
import proj.unions.general.L;
import proj.unions.general.OnMyCallBack;

/**
 * Runs the update steps in order, each off the UI thread: DealOldRes, CheckAPKVersion,
 * CheckGameResVersion, then DownloadGameLib when the game library is to be updated.
 */
public class ResManager implements RMConstDefine {
	public static float mImageTotalLength = 0;	// the progress bar's full width in px
	public static float mCountPercent = 0;		// 0..1

	private Activity mActivity = null;

	public ResManager(Activity activity) {
		mActivity = activity;
	}

	public void start() {
		mCountPercent = 0;
		new Thread(new DealOldRes(mActivity, new StepCallBack(0))).start();
	}

	/**
	 * Starts the step after step, which answered code and json.
	 */
	private void next(int step, int code, JSONObject json) {
		Runnable runnable;
		if (step == 0) {
			runnable = new CheckAPKVersion(mActivity, new StepCallBack(1));
		} else if (step == 1) {
			runnable = new CheckGameResVersion(mActivity, new StepCallBack(2), json);
		} else if (step == 2 && code == 1) {
			runnable = new DownloadGameLib(mActivity, new StepCallBack(3), json);
		} else {
			mCountPercent = 1;
			MainActivity.showProgress("");
			L.d("ResManager: update steps done");
			return;
		}
		new Thread(runnable).start();
	}

	private class StepCallBack implements OnMyCallBack {
		private int mStep;

		StepCallBack(int step) {
			mStep = step;
		}

		@Override
		public void onReceive(String msg, int code, JSONObject json) {
			if (code == 2) {
				MainActivity.showProgress(msg);
				return;
			}
			L.d("ResManager: step " + mStep + " answered " + msg + " " + code);
			next(mStep, code, json);
		}
	}
}
