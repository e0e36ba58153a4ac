/*
 * getGL gives null in this stub, unlike Android's EGLContextImpl, which returns the GL tied to the
 * context.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/**
 * Stand-in for Android's EGL context, whose native GL can't load under Robolectric. EGL10 makes
 * one for EGL_NO_CONTEXT; it holds no GL.
 */
public class EGLContextImpl extends EGLContext {

    public EGLContextImpl(long context) {
    }

    @Override
    public GL getGL() {
        return null;
    }
}
