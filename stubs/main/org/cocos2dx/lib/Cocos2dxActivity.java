/*
 * Stand-in for cocos2d-x's Java side (org.cocos2dx.lib), the game engine the project cannot
 * carry. The game's activity: its content is m_mainLayout, a RelativeLayout holding the GL view
 * that the native game draws in. Only the members the game's activity uses.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public abstract class Cocos2dxActivity extends Activity {

	protected RelativeLayout m_mainLayout;
	private Cocos2dxGLSurfaceView mGLSurfaceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_mainLayout = new RelativeLayout(this);
		mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
		m_mainLayout.addView(mGLSurfaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(m_mainLayout);
	}

	public Cocos2dxGLSurfaceView getGLView() {
		return mGLSurfaceView;
	}
}
