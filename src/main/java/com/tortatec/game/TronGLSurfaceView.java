/*
 * A GLSurfaceView subclass that only passes the context on to the base constructor.
 */
package com.tortatec.game;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class TronGLSurfaceView extends GLSurfaceView {
	public TronGLSurfaceView(Context context) {
        super(context);
    }
}
