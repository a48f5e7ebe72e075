/*
 * Stand-in for the game engine's music player (no engine runs here): it only keeps the context.
 */
package org.cocos2dx.lib;

import android.content.Context;

public class Cocos2dxMusic {

	static Context sContext;

	public static void InitCocos2dxMusic(Context context) {
		sContext = context;
	}
}
