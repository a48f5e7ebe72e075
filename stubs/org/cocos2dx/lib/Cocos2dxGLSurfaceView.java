/*
 * Stand-in for the game engine's GL view (no GL renderer runs here): the last one made is
 * getInstance(), and it keeps the render mode itself.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

	private static Cocos2dxGLSurfaceView sInstance;
	private int mRenderMode = RENDERMODE_CONTINUOUSLY;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		sInstance = this;
	}

	public static Cocos2dxGLSurfaceView getInstance() {
		return sInstance;
	}

	@Override
	public void setRenderMode(int renderMode) {
		mRenderMode = renderMode;
	}

	@Override
	public int getRenderMode() {
		return mRenderMode;
	}
}
