/*
 * Once-a-second check that ends a call route when it has timed out, or when every sub-request is
 * cancelled and none has finished. It posts TIMEOUT or ABORT to the waiting caller and shows the
 * status. It stops itself then, or as soon as any sub-request has finished.
 */
package com.peltadex.android.horizoncalllibrary.node;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SessionType;
import com.peltadex.android.horizoncalllibrary.call.IpCallTask;
import com.peltadex.android.horizoncalllibrary.layout.CallActivity;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;

import java.util.concurrent.ScheduledExecutorService;

class RouteTimeoutTask implements Runnable {
    /**
     * RouteRequest passes itself for both request and owner, so these and ownerCopy are the same
     * object.
     */
    final RouteRequest owner;
    final RouteRequest request;
    private final RouteRequest ownerCopy;
    private final ScheduledExecutorService schedulerCopy;
    final ScheduledExecutorService scheduler;
    final long startTime;

    RouteTimeoutTask(RouteRequest request, RouteRequest owner, ScheduledExecutorService scheduler,
	    long startTime) {
	this.request = request;
	this.owner = owner;
	this.scheduler = scheduler;
	this.startTime = startTime;

	ownerCopy = owner;
	schedulerCopy = scheduler;
    }

    @Override
    public void run() {
	long now = System.currentTimeMillis();
	
	// Only calls are ended here; for other sessions the timer runs until a sub-request finishes.
	if ((request.sessionType == SessionType.Call) && 
		( ((now > request.timeOutTime) && request.noneActive()) ||
			(request.noneActive() && request.allDone()))
		) {
	    
	    // some requests were rejected as busy
	    if (request.allBusy()) {

		ownerCopy.timeoutAll();
		request.statusText = ResponseStatus.ReserveBusy.getMessage(MainActivity.getInstance());
	    } else if (request.pendingCount.get() > 0) {
		ownerCopy.timeoutAll();
	    } else {
		ownerCopy.abortAll();
	    }
	    CallActivity.showOutgoingStatus(request.statusText, true);
	    IpCallTask.stopTones();
	    Session.logDebug(request.getClassName(), "After final response: current time: " + now +
		    ", timeOutTime: " + request.timeOutTime + ", originally set at: " + startTime + ", timer ran for: " + (now - startTime));
	    // Stops further checks once the call is ended.
	    schedulerCopy.shutdownNow();
	} else if (request.anyActive()) {
	    schedulerCopy.shutdownNow();
	}
    }    
}
