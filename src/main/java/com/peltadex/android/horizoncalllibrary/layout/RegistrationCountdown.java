/*
 * Runs a two-minute countdown that ticks each second. While running, it updates the registration
 * timer text. When it ends, it resets the next button and shows the resend option.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.os.CountDownTimer;

public class RegistrationCountdown extends CountDownTimer
{	
	protected Activity activity;		
	/**
	 * Set true on each tick rather than at start, and set false when the countdown finishes.
	 */
	protected boolean running;
	
	public RegistrationCountdown(Activity act)
	{
		super(120000, 1000);

		this.activity = act;
	}
	
	public boolean getRunning()
	{
		return this.running;
	}

	@Override
	public void onFinish()
	{		
		running = false;
		
		if(this.activity != null)
		{					
			RegisterFragment.resetNextButton();
				
			RegisterCodeFragment.showResendOption();
		}		
	}

	@Override
	public void onTick(long millisUntilFinished)
	{	
		running = true;

		// Tick updates are skipped while the activity is null or
		// NewRegisterActivity.isShrinkWrapped is set, but running still becomes true.
		if(!(this.activity == null || NewRegisterActivity.isShrinkWrapped))
		{			
			RegisterFragment.setTimerText(millisUntilFinished);
			
			RegisterCodeFragment.showCountdown(millisUntilFinished);							
		}
	}		
}
