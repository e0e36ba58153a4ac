/*
 * Test helper that starts the Android launcher under Robolectric with GLThread, swaps the game's
 * sounds for recording proxies, and then drives the game frame by frame. tap, key and press each
 * run one frame after their input, so the game has taken the input before the next assertion.
 * state() reads the live GameState at each call.
 */
package com.jalrodex.arginine;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.audio.Sound;
import com.jalrodex.arginine.android.AndroidLauncher;
import com.jalrodex.arginine.android.GLThread;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * AndroidLauncher started as the program starts it, on a 1920x1080 screen (scale 1.6875, x offset
 * 150), with each sound it plays noted by name. After the first frame the game runs one tick a
 * frame: tick 12 + n after n more frames.
 */
class Launch {

    final AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
    final GLThread gl = new GLThread(launcher, 1920, 1080);
    final Arginine game = (Arginine) launcher.getApplicationListener();
    final List<String> sounds = new ArrayList<>();

    Launch() {
        // The sounds are replaced after setup but before the first frame, so every play from the
        // start animation onwards is recorded.
        game.assets.stamp = sound("stamp");
        game.assets.blip = sound("blip");
        game.assets.blipHigh = sound("blip-hi");
        game.assets.lose = sound("lose");
        game.assets.intermission = sound("intermission");
        gl.frame(Duration.ofMillis(200));
    }

    private Sound sound(String name) {
        return (Sound) Proxy.newProxyInstance(Sound.class.getClassLoader(), new Class<?>[]{Sound.class}, (proxy, method, args) -> {
            if (method.getName().equals("play")) sounds.add(name);
            // play returns a long, and a proxy that answers null for a primitive return type
            // throws, so methods returning long get 0.
            return method.getReturnType() == long.class ? 0L : null;
        });
    }

    void frames(int n) {
        for (int i = 0; i < n; i++) gl.frame(Duration.ofMillis(16));
    }

    /** Runs frames until the demo shows. */
    Launch toDemo() {
        while (game.applicationState == 0) frames(1);
        return this;
    }

    /** Runs frames until the game is over, at most 20000. */
    void toGameOver() {
        for (int i = 0; i < 20000 && !state().permaDead; i++) frames(1);
    }

    /** Touches world (x, y) through the screen, then runs the frame that takes it. */
    void tap(float x, float y) {
        // World to screen: x is scaled and shifted right by 150, and y is scaled and flipped;
        // START (280, 120) lands at (622.5, 877.5).
        gl.touch(MotionEvent.ACTION_DOWN, 150 + x * 1.6875f, 1080 - y * 1.6875f);
        gl.touch(MotionEvent.ACTION_UP, 150 + x * 1.6875f, 1080 - y * 1.6875f);
        frames(1);
    }

    void key(int action, String name) {
        gl.key(action, name);
        frames(1);
    }

    void press(String name) {
        // No frame runs between the down and the up, so the game sees the whole press in one
        // frame.
        gl.key(KeyEvent.ACTION_DOWN, name);
        key(KeyEvent.ACTION_UP, name);
    }

    GameState state() {
        try {
            // Read by reflection on each call, so a test sees a new GameState as soon as the game
            // replaces it.
            Field field = Arginine.class.getDeclaredField("gameState");
            field.setAccessible(true);
            return (GameState) field.get(game);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
