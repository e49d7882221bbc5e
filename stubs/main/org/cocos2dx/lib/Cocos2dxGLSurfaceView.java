/*
 * Stand-in for cocos2d-x's Java side (org.cocos2dx.lib), the game engine the project cannot
 * carry. The view the native game renders in. There is no GL thread here (no renderer is set),
 * so queueEvent runs the event at once on the calling thread, where the engine would run it on
 * its GL thread.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}

	@Override
	public void queueEvent(Runnable event) {
		event.run();
	}
}
