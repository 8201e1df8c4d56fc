/*
 * Hosts the game: onCreate lays a full-screen cover (a progress bar over a line of text) on top of
 * the game view, then starts ResManager's update steps on their own threads, and every lifecycle
 * callback is passed on to SDKFunc. The static fields let other classes reach the activity and the
 * logged-in account without a reference, and the static methods post their work to the UI thread
 * so update threads and C++ calls can use them. They all dereference mActivity, so none may run
 * before onCreate has set it.
 */
package proj.unions.game;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.cocos2dx.lib.Cocos2dxActivity;

import proj.unions.resource.ResManager;

public class MainActivity extends Cocos2dxActivity {
	/**
	 * Set in onCreate; SuperTools.getCurActivity and the static methods below read it, and they
	 * throw NullPointerException if it is still null.
	 */
	public static MainActivity mActivity = null;
	/**
	 * Filled by ThirdLogin.entryGame from the SDK's "uid#token": the part before the first '#'
	 * goes here and the rest goes to gPassword.
	 */
	public static String gAccount = "";
	public static String gPassword = "";

	// the cover shown while the update steps run: a progress bar over a line of text
	private static LinearLayout mOverUi = null;
	/**
	 * Its width is rewritten by each showProgress call; its height stays at the 16 px set in
	 * onCreate.
	 */
	private static View mProgressBar = null;
	private static TextView mProgressText = null;

	public static Context getContext() {
		return mActivity;
	}

	public static void exitGame() {
		// finish is posted to the UI thread, so dialog buttons and non-UI callers can end the game
		// the same way.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mActivity.finish();
			}
		});
	}

	public static void closeOverUi() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// After the first removal the cover has no parent, so a second call does nothing.
				ViewGroup parent = (ViewGroup) mOverUi.getParent();
				if (parent != null) {
					parent.removeView(mOverUi);
				}
			}
		});
	}

	/**
	 * Shows text on the cover and the bar at ResManager.mCountPercent of its full width.
	 */
	public static void showProgress(final String text) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mProgressText.setText(text);
				// On a 1080 px wide screen the full length is 864 px, so at mCountPercent 0.5 the
				// bar is 432 px; the cast drops any fraction.
				mProgressBar.getLayoutParams().width = (int) (ResManager.mImageTotalLength * ResManager.mCountPercent);
				// Changing the width in place does not trigger a layout by itself, so without this
				// the bar would keep its old size.
				mProgressBar.requestLayout();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come first: SDKFunc and the update steps reach the activity through this static.
		mActivity = this;
		SDKFunc.getInstance().onCreate(savedInstanceState);

		// The full bar is 80% of the screen width, read by showProgress.
		ResManager.mImageTotalLength = getResources().getDisplayMetrics().widthPixels * 0.8f;
		mOverUi = new LinearLayout(this);
		mOverUi.setOrientation(LinearLayout.VERTICAL);
		mOverUi.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		mOverUi.setBackgroundColor(Color.rgb(24, 32, 48));
		mOverUi.setPadding(0, 0, 0, 64);
		mProgressBar = new View(this);
		mProgressBar.setBackgroundColor(Color.rgb(80, 200, 120));
		// The bar starts empty, 0 px wide.
		mOverUi.addView(mProgressBar, new LinearLayout.LayoutParams(0, 16));
		mProgressText = new TextView(this);
		mProgressText.setTextColor(Color.WHITE);
		mOverUi.addView(mProgressText);
		// Lays the cover over the existing content rather than replacing it; closeOverUi later
		// takes it away.
		addContentView(mOverUi, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// The steps run off the UI thread, so onCreate returns while the update is still going.
		new ResManager(this).start();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each lifecycle override runs the superclass first, then the SDK method of the same name.
		SDKFunc.getInstance().onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		SDKFunc.getInstance().onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SDKFunc.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		SDKFunc.getInstance().onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		SDKFunc.getInstance().onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SDKFunc.getInstance().onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The SDK is told of the new intent but is not given it.
		SDKFunc.getInstance().onNewIntent();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SDKFunc.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		SDKFunc.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
