package com.jalrodex.arginine;

public class StartAnimationState
{
	int tickCounter = 0;
	boolean done = false;
	int frameNumber = 0;
	int lastFrameTime = 0;
	/**
	 * Frame durations in ticks. Frames switch at ticks 60, 66 and 83, and done is set at tick 203.
	 */
	int[] frameTimes = {60, 6, 17, 120};


	public void tick()
	{
		tickCounter++;
		if (tickCounter == lastFrameTime+frameTimes[frameNumber])
		{
			frameNumber++;

			// If animation is finished, hold on last frame and don't restart anything
			if (frameNumber >= frameTimes.length)
			{
				// Holds on the last frame. tickCounter then passes the target and no further match
				// occurs.
				frameNumber = frameTimes.length-1;
				done = true;
			}
			else
			{
				lastFrameTime += frameTimes[frameNumber-1];
			}
		}
	}
}
