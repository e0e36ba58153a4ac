/*
 * Runs the renderer callbacks on the calling thread, one onDrawFrame per frame() call, whereas
 * GLSurfaceView's thread calls them on its own.
 */
package com.jalrodex.arginine.android;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for GLSurfaceView's GL thread, which never renders under Robolectric, and for the GL it
 * hands out: a GL20 that gives new ids from the create and gen calls, compiles and links every
 * shader and draws nothing, and a GL10 that reports GL ES 2.0. It plays the GL thread's part
 * (onSurfaceCreated, onSurfaceChanged, then onDrawFrame once a frame) and passes touches and keys
 * to the view as the screen and keyboard would.
 */
public class GLThread {

    private final AndroidGraphics graphics;
    private final GL10 gl10;
    private int lastId;

    public GLThread(AndroidApplication app, int width, int height) {
        graphics = (AndroidGraphics) app.getGraphics();
        graphics.setGL20((GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[]{GL20.class}, this::gl));
        gl10 = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, this::gl);
        graphics.onSurfaceCreated(gl10, null);
        resize(width, height);
    }

    public void resize(int width, int height) {
        graphics.onSurfaceChanged(gl10, width, height);
    }

    /** Lets time pass on the sandbox's clock and main looper, then draws one frame. */
    public void frame(Duration time) {
        ShadowSystemClock.advanceBy(time);
        ShadowLooper.idleMainLooper();
        graphics.onDrawFrame(gl10);
    }

    /** A touch in screen coordinates, y down; action is MotionEvent.ACTION_DOWN or ACTION_UP. */
    public void touch(int action, float x, float y) {
        graphics.getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** A key by its libGDX name, such as "Up" or "Space"; action is KeyEvent.ACTION_DOWN or ACTION_UP. */
    public void key(int action, String name) {
        graphics.getView().dispatchKeyEvent(new KeyEvent(action, Input.Keys.valueOf(name)));
    }

    private Object gl(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        Class<?> type = method.getReturnType();
        // Answers every glGetString name, vendor and extensions alike, with the same text, unlike
        // a real GL.
        if (name.equals("glGetString")) return "OpenGL ES 2.0";
        if ((name.startsWith("glCreate") || name.startsWith("glGen")) && type == int.class) return ++lastId;
        // Reports compile and link status as 1 and any other queried value as 0, with no shader
        // actually built.
        if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
            int pname = (Integer) args[1];
            ((IntBuffer) args[2]).put(0, pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
        }
        if (type == int.class) return 0;
        if (type == boolean.class) return false;
        return type == String.class ? "" : null;
    }
}
