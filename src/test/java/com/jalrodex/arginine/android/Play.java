/*
 * Manual runner rather than an assertion test. It loops on real time, sleeping about 16 ms between
 * frames, and before each frame it runs and prints every script line that is due. It passes the
 * measured elapsed time to GLThread.frame, so game time follows the wall clock.
 */
package com.jalrodex.arginine.android;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: runs AndroidLauncher under Robolectric at -Dsize (default 1920x1080) for -Dseconds in
 * real time, feeding the script in -Dinput: lines "wait MS", "tap X Y" (screen coordinates, y
 * down), "down KEY" and "up KEY" (libGDX key names).
 */
@RunWith(RobolectricTestRunner.class)
public class Play {

    @Test
    public void play() throws Exception {
        String[] size = System.getProperty("size", "1920x1080").split("x");
        long seconds = Long.parseLong(System.getProperty("seconds", "30"));
        String input = System.getProperty("input");
        List<String> script = input == null ? new ArrayList<>() : Files.readAllLines(Paths.get(input));

        // Starts the sandbox clock at the real current time instead of Robolectric's default.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        GLThread gl = new GLThread(launcher, Integer.parseInt(size[0]), Integer.parseInt(size[1]));
        long start = System.nanoTime(), last = start, next = 0;
        int line = 0;
        while (last - start < seconds * 1000000000L) {
            long ms = (last - start) / 1000000;
            // All due lines run in one go; a wait sets next to the current time plus its delay, so
            // "wait 500" read at 1200 ms holds the later lines until 1700 ms.
            while (line < script.size() && ms >= next) {
                String[] words = script.get(line++).trim().split("\\s+");
                System.out.println("input: " + String.join(" ", words));
                if (words[0].equals("wait")) next = ms + Long.parseLong(words[1]);
                // Words other than wait, tap, down and up are printed and otherwise ignored.
                if (words[0].equals("tap")) {
                    gl.touch(MotionEvent.ACTION_DOWN, Float.parseFloat(words[1]), Float.parseFloat(words[2]));
                    gl.touch(MotionEvent.ACTION_UP, Float.parseFloat(words[1]), Float.parseFloat(words[2]));
                }
                if (words[0].equals("down")) gl.key(KeyEvent.ACTION_DOWN, words[1]);
                if (words[0].equals("up")) gl.key(KeyEvent.ACTION_UP, words[1]);
            }
            Thread.sleep(16);
            long now = System.nanoTime();
            // Passing the measured gap, not a fixed 16 ms, keeps the sandbox clock in step with
            // real time when frames run slow.
            gl.frame(Duration.ofNanos(now - last));
            last = now;
        }
    }
}
