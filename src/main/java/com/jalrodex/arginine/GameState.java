/*
 * Simulates a three-counter bar game one tick at a time. Each tick drains queued ACTION_* inputs
 * to move the bartender or serve beer. Then each counter runs an update when its own countdown
 * reaches zero, and the countdown restarts at the current pace. Customers step from index 0 toward
 * the bartender end at 4, full glasses slide from 4 toward 0, and empty glasses return toward 4. A
 * customer reaching 5, a full glass at 0 or an uncaught empty glass calls loseLife, and every 50
 * points starts an intermission. Callers read score, stats and the sendStats and play* flags,
 * which this class sets but does not clear.
 */
package com.jalrodex.arginine;

import java.util.ArrayDeque;
import java.util.Random;

public class GameState
{
	/**
	 * Values of Counter.customerState: a served customer goes DRINKINGSLIDING2, then
	 * DRINKINGSLIDING1, then DRINKING, one step per counter update, and returns to WAITING once
	 * its glass is empty.
	 */
	public static int WAITING = 0;
	public static int DRINKING = 1;
	public static int DRINKINGSLIDING1 = 2;
	public static int DRINKINGSLIDING2 = 3;
	
	public boolean blinkScore;

	/**
	 * Ticks left before blinkScore turns off: 80 after a bonus, 240 at an intermission.
	 */
	public int blinkScoreTimer;

	public static final int ACTION_UP = 0;
	public static final int ACTION_DOWN = 1;
	public static final int ACTION_BEER = 2;

	/**
	 * Ticks since the last intermission; tick lowers pace by one every 300 of them from basePace,
	 * down to 25, e.g. 60 - 3000/300 = 50.
	 */
	int paceCounter;

	/**
	 * Score and tickCounter recorded at each lost life, indexed by the miss number 0 to 2.
	 */
	int[] scoreStats = new int[3];

	int[] timeStats = new int[3];

	Random rnd = new Random(17);
	/**
	 * Holds ACTION_* codes; tick drains them in order, keeps them through an intermission and
	 * discards them when it ends.
	 */
	ArrayDeque<Integer> inputQueue = new ArrayDeque<Integer>();

	int pace = 60;
	int basePace = 60;
	int score = 0;
	int misses = 0;
	boolean intermission;
	boolean deathSequence;
	int deathSequenceCounter;
	boolean permaDead;
	int intermissionCounter;

	
	
	public static class Counter
	{
		/**
		 * customerTimer counts updates until the next step; customerPosition 10 marks no customer,
		 * since updateCustomer treats any value above 5 as empty.
		 */
		int customerTimer = 2;
		int customerPosition = 10;
		int customerState;
		/**
		 * Index 4 is the bartender end of the counter, index 0 the far end.
		 */
		boolean[] glassFull = new boolean[5];
		boolean[] glassEmpty = new boolean[5];
		boolean brokenFull;
		boolean brokenEmpty;
		boolean angryCustomer;
		/**
		 * Ticks a new glass at index 4 must wait before it slides; decremented every tick, so it
		 * can go below zero.
		 */
		int minWaitTime;
	}

	int bartenderPosition = 0;
	


	/**
	 * Staggered start values so the three counters do not first update on the same tick; each is
	 * reset to pace afterwards.
	 */
	int[] tickCountdown = {60, 80, 100};
	int tickCounter = 0;
	Counter[] counter = new Counter[3];
	boolean sendStats;
	public int seed;

	boolean playBlip;
	boolean playIntermissionSound;
	boolean playLoseSound;
	
	
	
	public GameState(int seed)
	{
		this.seed = seed;
		rnd = new Random(seed);
		for (int c=0;c<3;c++)
		{
			counter[c] = new Counter();
		}
	}
	
	/**
	 * A customer waiting right at index 4 is served directly; otherwise a glass is put at index 4
	 * if that spot is free, held for pace/5 ticks, e.g. 12 at pace 60.
	 */
	private void serveBeer()
	{
		if (deathSequence || permaDead)
		{
			return;
		}
		Counter counter = this.counter[bartenderPosition];
		boolean hasImmediateCustomer;
		hasImmediateCustomer = counter.customerState == WAITING && counter.customerPosition == 4;

		if (hasImmediateCustomer)
		{
			grabBeer(counter);
		}
		else
		{
			// Only slide a new glass if the start of the counter is free
			if (!counter.glassFull[4])
			{
				counter.glassFull[4] = true;
				counter.minWaitTime = pace/5;
			}
		}
	}

	private void moveUp()
	{
		if (deathSequence || permaDead)
		{
			return;
		}
		bartenderPosition = Math.max(0, bartenderPosition-1);		
	}

	private void moveDown()
	{
		if (deathSequence || permaDead)
		{
			return;
		}
		bartenderPosition = Math.min(2, bartenderPosition+1);		
	}

	public void tick()
	{
		if (blinkScore)
		{
			blinkScoreTimer--;
			if (blinkScoreTimer <= 0)
			{
				blinkScore = false; 
			}
		}
		
		// An intermission freezes the game except for the score blink; inputs queued meanwhile are
		// dropped when it ends.
		if (intermission)
		{
			intermissionCounter--;
			if (intermissionCounter <= 0)
			{
				intermission = false;
				inputQueue.clear();
			}

			return;
		}

		// Inputs are drained even during a death sequence, where each action returns at once.
		while (inputQueue.size() > 0 )
		{
			int action = inputQueue.removeFirst();
			switch ( action )
			{
				case ACTION_UP:
					moveUp();
					break;

				case ACTION_DOWN:
					moveDown();
					break;

				case ACTION_BEER:
					serveBeer();
					break;
			}
		}
		
		if (deathSequence || permaDead)
		{
			tickDeathSequence();
			return;
		}

		tickCounter++;
		paceCounter++;
		pace = Math.max(25, basePace - paceCounter/300);
		int c;
		for (c=0;c<3;c++)
		{
			counter[c].minWaitTime--;
		}
		for (c=0;c<3;c++)
		{
			tickCountdown[c]--;
			if (tickCountdown[c] == 0)
			{
				// A pace change reaches each counter only at its next reset.
				tickCountdown[c] = pace;
				if (c == 0)
				{
					playBlip = true;
				}
				// Read afresh at each step, as an intermission started by a step replaces the counter.
				updateCustomer(this.counter[c], c);
				// Checked after the customer moves and again after the glasses shift, so a glass
				// and a waiting customer on the same index are matched whichever of them moved.
				checkPossibleDrinking(this.counter[c]);
				updateBeer(this.counter[c], c);
				checkPossibleDrinking(this.counter[c]);
			}
		}
	}

	private void checkPossibleDrinking(Counter counter)
	{
		if (counter.customerPosition >= 0 && counter.customerPosition < 5 && counter.customerState == WAITING)
		{
			// Customer is drinking
			if (counter.glassFull[counter.customerPosition])
			{
				counter.glassFull[counter.customerPosition] = false;
				grabBeer(counter);
			}
		}
	}

	/**
	 * Counts down from 180 set by loseLife: at 60 the counters are emptied, at 0 play resumes, or
	 * after the third miss the counter jumps to Integer.MAX_VALUE and permaDead keeps tick in this
	 * method.
	 */
	private void tickDeathSequence()
	{
		deathSequenceCounter--;
		if (deathSequenceCounter == 60)
		{
			// Reset counters
			for (int i=0;i<3;i++)
			{
				counter[i].customerPosition = 10;
				for (int j=0;j<5;j++)
				{
					counter[i].glassFull[j] = false;
					counter[i].glassEmpty[j] = false;
				}
				counter[i].brokenFull = false;
				counter[i].brokenEmpty = false;
				counter[i].angryCustomer = false;
			}
		}
		else if (deathSequenceCounter == 0)
		{
			if (misses == 3)
			{
				deathSequenceCounter = Integer.MAX_VALUE;
				permaDead = true;
			}
			else
			{
				deathSequence = false;
			}
		}
	}

	/**
	 * Timer 4 gives the customer two sliding updates and two more updates before the empty glass
	 * appears.
	 */
	private void grabBeer(Counter counter)
	{
		addScore(1);
		counter.customerState = DRINKINGSLIDING2;
		counter.customerTimer = 4;
	}


	
	
	private void updateBeer(Counter counter, int position)
	{
		// A full glass still at index 0 falls off the far end before the shift.
		if (counter.glassFull[0])
		{
			loseLife();
			counter.brokenFull = true;
		}
		for (int i=0;i<3;i++)
		{
			counter.glassFull[i] = counter.glassFull[i+1];
		}

		// Indices 0 to 2 take the glass from the next index; index 3 takes the one from 4 only
		// once minWaitTime has run out, otherwise that glass stays at 4.
		if (counter.minWaitTime <= 0)
		{
			counter.glassFull[3] = counter.glassFull[4]; 
			counter.glassFull[4] = false;
		}
		else
			counter.glassFull[3] = false;
		
		
		// An empty glass at index 4 breaks unless the bartender is at this counter to catch it;
		// the rest then move one index toward 4.
		if (counter.glassEmpty[4] && bartenderPosition != position)
		{
			loseLife();
			counter.brokenEmpty = true;
		}
		counter.glassEmpty[4] = counter.glassEmpty[3];
		counter.glassEmpty[3] = counter.glassEmpty[2];
		counter.glassEmpty[2] = counter.glassEmpty[1];
		counter.glassEmpty[1] = counter.glassEmpty[0];
		counter.glassEmpty[0] = false;
	}

	private void updateCustomer(Counter counter, int position)
	{
		// An empty counter gets a new customer at index 0 with a 1-in-10 chance per update.
		if (counter.customerPosition > 5)
		{
			if (rnd.nextInt(10) == 0)
			{
				counter.customerState = WAITING;
				counter.customerPosition = 0;
				counter.customerTimer = 2;
			}
		}
		else if (counter.customerState == WAITING)
		{
			// A waiting customer moves one index every 2 updates; reaching 5 means they passed the
			// bartender end unserved.
			counter.customerTimer--;
			if (counter.customerTimer == 0)
			{
				counter.customerPosition++;
				counter.customerTimer = 2;
			}
			if (counter.customerPosition == 5)
			{
				loseLife();
				counter.angryCustomer = true;
			}
		}
		else
		{
			// A sliding customer pushed below index 0 leaves the counter for a 5-point bonus.
			if (counter.customerState == DRINKINGSLIDING2 || counter.customerState == DRINKINGSLIDING1)
			{
				counter.customerPosition--;
				if (counter.customerPosition < 0)
				{
					counter.customerPosition = 10;
					addScore(5);
				}
				if (counter.customerState == DRINKINGSLIDING1)
				{
					counter.customerState = DRINKING;
				}
				if (counter.customerState == DRINKINGSLIDING2)
				{
					counter.customerState = DRINKINGSLIDING1;
				}

			}

			// At position 10 the timer stops, so a customer who left drops no glass.
			if (counter.customerPosition < 5)
			{
				counter.customerTimer--;
				if (counter.customerTimer == 0)
				{
					counter.glassEmpty[counter.customerPosition] = true;
					counter.customerState = WAITING;
					counter.customerTimer = 2;
				}
				
			}
		}
	}

	private void addScore(int scoreToAdd)
	{
		// Prints the current pace to standard output on every score change.
		System.out.println("pace=" + pace);
		int scoreBefore = score;
		score += scoreToAdd;
		if (scoreToAdd > 1)
		{
			blinkScore = true;
			blinkScoreTimer = 4*20;
		}
		
		// Integer division detects crossing a multiple of 50: 49 + 1 gives 0 then 1, as does 45 +
		// 5, so an intermission starts.
		if (scoreBefore/50 != score/50)
		{
			intermission();
		}
	}

	/**
	 * Lasts 300 ticks and blinks the score for 240; new Counter objects drop every customer and
	 * glass, and basePace falls by 5 while tick keeps pace at 25 or more.
	 */
	private void intermission()
	{
		playIntermissionSound = true;
		blinkScore = true;
		blinkScoreTimer = 3*4*20;
		
		intermission = true;
		intermissionCounter = 15 * 20;
		
		// Clear all people / beer
		for (int c=0;c<3;c++)
		{
			counter[c] = new Counter();
		}
		
		paceCounter = 0;
		basePace = Math.max(0, basePace-5);
	}

	private void loseLife()
	{
		// Only the first loss in a death sequence counts, so several failures in one tick cost a
		// single life.
		if (!deathSequence)
		{
			scoreStats[misses] = score;
			timeStats[misses] = tickCounter;
			
			misses++;
            deathSequence = true;
            deathSequenceCounter = 180;
            playLoseSound = true;
            
            if (misses == 3)
            {
            	// Game over, stats should be sent
            	sendStats = true;
            }
            
		}
	}


}
