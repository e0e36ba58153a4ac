/*
 * End-to-end tests of the Android launcher through Launch: the start animation with its stamp, the
 * demo replay, starting and playing a game by touch and keys, recording with D, game over and
 * return to the demo, the sound toggle kept across launches, and the A, R and touch-mapping
 * inputs. applicationState reads 0 during the start animation, 1 in the demo and 2 in a game. Each
 * test builds a fresh Launch and asserts on that state, on the recorded sound names and on the
 * live GameState.
 */
package com.jalrodex.arginine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.utils.Json;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    // World points inside the touch areas.
    static final float[] START = {280, 120}, SERVE = {825, 125}, SOUND = {570, 125}, UP = {0, 340}, DOWN = {0, 90};

    @Test
    public void launchRunsTheStartAnimationWithItsStampIntoTheDemo() {
        Launch l = new Launch();
        assertNotNull(l.game.assets.counter[2].brokenEmpty);
        // The stamp plays on the 51st frame after the first one, and the demo starts on the 191st
        // (50 + 1 + 139 + 1).
        l.frames(50);
        assertEquals(Collections.emptyList(), l.sounds);
        l.frames(1);
        assertEquals(Collections.singletonList("stamp"), l.sounds);
        l.frames(139);
        assertEquals(0, l.game.applicationState);
        l.frames(1);
        assertEquals(1, l.game.applicationState);
    }

    @Test
    public void theDemoReplaysItsRecordingOnSeed17AndRestartsWhenItsGameEnds() {
        Launch l = new Launch().toDemo();
        GameState first = l.state();
        assertEquals(17, first.seed);
        while (first.tickCounter <= 35) l.frames(1);
        assertEquals(1, first.bartenderPosition);
        // The loop ends when state() returns a new object, which happens when the demo restarts;
        // the 20000-frame limit stops it if that never happens.
        for (int i = 0; i < 20000 && l.state() == first; i++) l.frames(1);
        GameState second = l.state();
        assertTrue(first.permaDead);
        assertEquals(1, l.game.applicationState);
        for (int i = 0; i < 20000 && l.state() == second; i++) l.frames(1);
        assertEquals(17, second.seed);
        assertTrue(first.score > 0);
        // Both demo games ran on seed 17 with the same recording, so equal scores and equal miss
        // ticks show that the replay is deterministic.
        assertEquals(first.score, second.score);
        assertArrayEquals(first.timeStats, second.timeStats);
    }

    @Test
    public void startInTheDemoStartsAGamePlayedByTouchesAndKeys() {
        Launch l = new Launch().toDemo();
        GameState demo = l.state();
        l.tap(START[0], START[1]);
        assertEquals(2, l.game.applicationState);
        GameState game = l.state();
        assertNotSame(demo, game);
        assertEquals(0, game.score);
        l.tap(SERVE[0], SERVE[1]);
        assertTrue(game.counter[0].glassFull[4]);
        l.tap(DOWN[0], DOWN[1]);
        assertEquals(1, game.bartenderPosition);
        l.press("Down");
        l.press("Space");
        assertTrue(game.counter[2].glassFull[4]);
        l.press("Up");
        l.tap(UP[0], UP[1]);
        assertEquals(0, game.bartenderPosition);
        // Index 0 is the launch stamp; each of the six inputs after it (two serves and four moves)
        // played blip-hi.
        assertEquals(Collections.nCopies(6, "blip-hi"), l.sounds.subList(1, l.sounds.size()));
        l.tap(START[0], START[1]);
        assertSame(game, l.state());

        // A customer at the bartender's end takes the beer: the 50th point brings an intermission.
        game.score = 49;
        game.counter[0].customerPosition = 4;
        l.tap(SERVE[0], SERVE[1]);
        assertTrue(game.intermission);
        assertTrue(l.sounds.contains("intermission"));
    }

    @Test
    public void aGameRecordedWithDEndsAfterThreeMissesAndRestartsOrReturnsToTheDemo() {
        Launch l = new Launch().toDemo();
        l.tap(START[0], START[1]);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The recording is printed to System.out, so it is captured here, and the stream is
        // restored in finally even if the game fails to end.
        System.setOut(new PrintStream(printed, true));
        GameState game = l.state();
        try {
            l.press("D");
            game.score = 7;
            l.toGameOver();
            l.frames(1);
        } finally {
            System.setOut(out);
        }
        assertEquals(3, game.misses);
        assertEquals(3, Collections.frequency(l.sounds, "lose"));
        String recording = printed.toString().lines().filter(s -> s.startsWith("{actions")).findFirst().get();
        List<Recorder.Entry> actions = new Json().fromJson(Recorder.class, recording).actions;
        assertEquals(1, actions.size());
        assertEquals(2, actions.get(0).a);

        l.tap(START[0], START[1]);
        assertEquals(2, l.game.applicationState);
        assertNotSame(game, l.state());
        l.toGameOver();
        // After game over, START began a new game; SERVE instead returns to the demo, and
        // highScore keeps the 7 from the first game.
        l.tap(SERVE[0], SERVE[1]);
        assertEquals(1, l.game.applicationState);
        assertEquals(7, l.game.highScore);
    }

    @Test
    public void soundTogglesEverySoundAndIsReadBackAtTheNextLaunches() {
        Launch l = new Launch().toDemo();
        l.tap(SOUND[0], SOUND[1]);
        assertFalse(l.game.soundOn);
        l.tap(START[0], START[1]);
        GameState game = l.state();
        game.score = 49;
        game.counter[0].customerPosition = 4;
        l.tap(SERVE[0], SERVE[1]);
        // Sound was off for the serve and is off again after these two taps, so the list keeps
        // only the stamp played before the first toggle.
        l.tap(SOUND[0], SOUND[1]);
        l.tap(SOUND[0], SOUND[1]);
        assertTrue(game.intermission);
        l.toGameOver();
        assertEquals(Collections.singletonList("stamp"), l.sounds);

        Launch next = new Launch().toDemo();
        assertFalse(next.game.soundOn);
        assertEquals(Collections.emptyList(), next.sounds);
        // This launch stays in the start animation, and SOUND works there too: tapping it turns
        // sound back on for the following launch.
        Launch third = new Launch();
        assertFalse(third.game.soundOn);
        third.tap(SOUND[0], SOUND[1]);
        assertTrue(new Launch().game.soundOn);
    }

    @Test
    public void holdingALightsEveryLcdElement() {
        Launch l = new Launch();
        l.key(KeyEvent.ACTION_DOWN, "A");
        assertEquals(1f, l.game.allAlpha, 0f);
        l.key(KeyEvent.ACTION_UP, "A");
        assertEquals(0.03f, l.game.allAlpha, 0f);
    }

    @Test
    public void rReloadsTheLayoutAndRebuildsTheCounterSprites() {
        Launch l = new Launch();
        l.game.assets.counter[1].glassFull[2].setPosition(0, 0);
        l.press("R");
        // The reload puts glass slot 2 of counter 1 back at x 180 + 2 * 110 = 400, y 420, over the
        // 0, 0 set above.
        assertEquals(180 + 2 * 110, l.game.assets.counter[1].glassFull[2].getX(), 0f);
        assertEquals(420, l.game.assets.counter[1].glassFull[2].getY(), 0f);
    }

    @Test
    public void touchesMapIntoTheLetterboxedWorldOnAnyScreen() {
        Launch l = new Launch().toDemo();
        // 1280x960 fits the world at scale 4/3, 1280x853, 53 from the bottom.
        l.gl.resize(1280, 960);
        // The world is 960x640 (1620 / 1.6875 by 1080 / 1.6875, from Launch); at scale 4/3 it
        // fills 1280 by 853, so START is scaled by 4/3 and raised 53 before y is flipped.
        l.gl.touch(MotionEvent.ACTION_DOWN, START[0] * 4 / 3, 960 - 53 - START[1] * 4 / 3);
        l.frames(1);
        assertEquals(2, l.game.applicationState);
    }
}
