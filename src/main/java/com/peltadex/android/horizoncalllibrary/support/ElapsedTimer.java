/*
 * Reports whether a fixed number of milliseconds has passed since start, measured on the wall
 * clock. start records the time only when the timer is not already running, so repeated calls do
 * not push the deadline back. stop makes hasTimedOut return false until the next start, which
 * begins a fresh interval.
 */
package com.peltadex.android.horizoncalllibrary.support;

public class ElapsedTimer 
{
	private long timeoutMillis;
	private long startTime;
	private long lastCheckTime = 0;
	private boolean running = false;
	
	public ElapsedTimer( int timeoutMillis )
	{
		this.timeoutMillis = timeoutMillis;
	}
	
	public boolean isRunning()
	{
		return running;
	}
	
	public void start()
	{
		if( !running )
		{
			running = true;
			startTime = System.currentTimeMillis();
		}
	}

	public void stop()
	{
		running = false;
	}

	public boolean hasTimedOut()
	{
		boolean result = false;
		if( running )
		{
			lastCheckTime = System.currentTimeMillis();
			// With a timeout of 5000, a timer started at 1000 reports true from 6000 onward.
			if( (lastCheckTime - startTime) >= timeoutMillis )
			{
				result = true;
			}
		}
		
		return result;
	}
}
