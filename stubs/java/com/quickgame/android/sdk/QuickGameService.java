/*
 * Stand-in for the SDK's service, declared in the manifest as the SDK's own services are.
 */
package com.quickgame.android.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class QuickGameService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
