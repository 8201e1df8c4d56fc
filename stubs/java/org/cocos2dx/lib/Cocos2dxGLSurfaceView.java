/*
 * Stand-in for the Cocos2d-x engine's GL view: only the input white-list settings that the game
 * sets from C++.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;

public class Cocos2dxGLSurfaceView {
	public static boolean isAllUse = false;
	public static ArrayList<String> mLocalWhiteList = new ArrayList<String>();
	public static int hideGameUITime = 0;
	public static int showGameUITime = 0;
}
