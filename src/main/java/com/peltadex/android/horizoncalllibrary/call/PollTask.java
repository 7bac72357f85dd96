/*
 * TimerTask that calls the parent's publishBilling on each run, so the schedule it is given sets
 * how often billing is published.
 */
package com.peltadex.android.horizoncalllibrary.call;

import java.util.TimerTask;

class PollTask extends TimerTask {
				
			private final IpCallTask parent;
					
			PollTask(IpCallTask caller) {
				this.parent = caller;
			}

			@Override
			public void run() {
				parent.publishBilling();
			}
		}
