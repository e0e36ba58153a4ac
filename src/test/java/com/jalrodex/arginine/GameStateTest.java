/*
 * Unit tests of GameState that drive it only through tick(). Each test sets fields such as counter
 * positions, glasses, score and the input queue directly, runs a counted number of ticks, and
 * checks score, misses, flags and counter state. A counter is made to update at once through its
 * tickCountdown entry, so the tests don't wait on the pace of the other counters. The last test
 * runs StartAnimationState on its own and records the ticks on which its frame changes.
 */
package com.jalrodex.arginine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GameStateTest {

    private static void ticks(GameState s, int n) {
        for (int i = 0; i < n; i++) s.tick();
    }

    /** Lets counter c update on the next tick. */
    private static void updateNext(GameState s, int c) {
        // A countdown of 1 runs out on the tick that follows, whatever it held before, so the
        // counter's step happens inside that tick rather than after its own delay.
        s.tickCountdown[c] = 1;
        s.tick();
    }

    @Test
    public void aBeerTakenScoresOneAndACustomerPushedOffTheCounterFiveWithABlink() {
        GameState s = new GameState(1);
        s.counter[0].customerPosition = 2;
        s.inputQueue.add(GameState.ACTION_BEER);
        // The score is still 0 after 119 ticks and becomes 1 on the 120th, so the beer takes
        // exactly 120 ticks from the queued input to the customer at position 2.
        ticks(s, 119);
        assertEquals(0, s.score);
        s.tick();
        assertEquals(1, s.score);
        assertFalse(s.blinkScore);
        assertEquals(GameState.DRINKINGSLIDING2, s.counter[0].customerState);
        assertFalse(s.counter[0].glassFull[3]);

        // Position 0 in state DRINKINGSLIDING2 is the case where the customer goes off the counter
        // on its next update: the score goes from 1 to 6 (five points), blinkScore is set, and the
        // position becomes 10.
        s.counter[1].customerPosition = 0;
        s.counter[1].customerState = GameState.DRINKINGSLIDING2;
        updateNext(s, 1);
        assertEquals(6, s.score);
        assertTrue(s.blinkScore);
        assertEquals(10, s.counter[1].customerPosition);
    }

    @Test
    public void crossingAMultipleOf50BringsAnIntermissionThatClearsTheBoardDropsInputAndSpeedsUp() {
        GameState s = new GameState(1);
        // 48 plus the five points of the push-off gives 53, which crosses 50 and starts the
        // intermission; misses read 0 afterwards.
        s.score = 48;
        s.counter[0].customerPosition = 0;
        s.counter[0].customerState = GameState.DRINKINGSLIDING2;
        s.counter[0].glassFull[0] = true;
        // A glass is set on another counter so the test can see that the intermission clears
        // counters other than the one that scored.
        s.counter[2].glassFull[1] = true;
        updateNext(s, 0);
        assertEquals(53, s.score);
        assertTrue(s.intermission);
        assertEquals(0, s.misses);
        assertTrue(s.playIntermissionSound);
        assertFalse(s.counter[2].glassFull[1]);
        // This input is queued during the 300-tick intermission; the bartender is still at 0 on
        // the first tick after it, which shows the input was dropped rather than kept for later.
        s.inputQueue.add(GameState.ACTION_DOWN);
        ticks(s, 300);
        assertFalse(s.intermission);
        s.tick();
        assertEquals(0, s.bartenderPosition);
        assertEquals(55, s.pace);
    }

    @Test
    public void eachKindOfMissStartsADeathSequenceAndTheThirdEndsTheGame() {
        GameState s = new GameState(1);
        // A full glass off the far end.
        s.score = 4;
        // The score set before each miss is what scoreStats records, so this 4 becomes its first
        // entry.
        s.counter[0].glassFull[0] = true;
        updateNext(s, 0);
        assertEquals(1, s.misses);
        assertTrue(s.deathSequence && s.playLoseSound && s.counter[0].brokenFull);
        int firstMissTick = s.tickCounter;

        // Both inputs arrive during the death sequence: the bartender stays at 0 and no full glass
        // appears in slot 4, so input is ignored there, not queued.
        s.inputQueue.add(GameState.ACTION_DOWN);
        s.inputQueue.add(GameState.ACTION_BEER);
        s.tick();
        assertEquals(0, s.bartenderPosition);
        assertFalse(s.counter[0].glassFull[4]);
        // Counting the tick above, the broken glass shows for 119 ticks and is cleared on the
        // 120th; the death sequence ends 60 ticks later, 180 ticks in all.
        ticks(s, 118);
        assertTrue(s.counter[0].brokenFull);
        s.tick();
        assertFalse(s.counter[0].brokenFull);
        ticks(s, 60);
        assertFalse(s.deathSequence);
        // tickCounter advances by only one over those 181 ticks, so the game clock stands still
        // during a death sequence.
        s.tick();
        assertEquals(firstMissTick + 1, s.tickCounter);

        // An empty glass is caught at the bartender's counter and lost at another.
        s.bartenderPosition = 1;
        // With the bartender on counter 1, the returning empty glass in slot 4 is caught and
        // misses stay at 1; with him on counter 0, the same glass breaks.
        s.counter[1].glassEmpty[4] = true;
        updateNext(s, 1);
        assertEquals(1, s.misses);
        s.bartenderPosition = 0;
        s.counter[1].glassEmpty[4] = true;
        updateNext(s, 1);
        assertEquals(2, s.misses);
        assertTrue(s.counter[1].brokenEmpty);
        // 180 ticks lets the second death sequence run out, with the same timing as after the
        // first miss.
        ticks(s, 180);

        // A customer walking past the bartender's end.
        s.score = 9;
        // Position 4 with a customerTimer of 1 makes this customer step past the bartender's end
        // on the forced update.
        s.counter[2].customerPosition = 4;
        s.counter[2].customerTimer = 1;
        updateNext(s, 2);
        assertEquals(3, s.misses);
        assertTrue(s.counter[2].angryCustomer && s.sendStats);
        // The game ends 180 ticks after the third miss, on the same 120 + 60 timing, not at the
        // miss itself.
        ticks(s, 179);
        assertFalse(s.permaDead);
        s.tick();
        assertTrue(s.permaDead);
        // Each entry is the score at one miss: 4 at the first two, then 9 after the score was
        // raised before the third.
        assertArrayEquals(new int[]{4, 4, 9}, s.scoreStats);
        assertEquals(firstMissTick, s.timeStats[0]);
    }

    @Test
    public void theStartAnimationSwitchesFramesAtTicks60And66And83AndEndsAt203() {
        StartAnimationState a = new StartAnimationState();
        List<Integer> switches = new ArrayList<>();
        int frame = 0, doneAt = 0;
        for (int t = 1; t <= 300; t++) {
            a.tick();
            // Each tick's frame is compared with the previous one, so the list holds only the
            // ticks where the frame changes, not frame numbers.
            if (a.frameNumber != frame) switches.add(t);
            frame = a.frameNumber;
            if (a.done && doneAt == 0) doneAt = t;
        }
        assertEquals(Arrays.asList(60, 66, 83), switches);
        assertEquals(203, doneAt);
        assertEquals(3, frame);
    }
}
