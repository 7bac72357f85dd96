/*
 * Binder that hands a bound client the CallManager it was built with.
 */
package com.peltadex.android.horizoncalllibrary;

import android.os.Binder;

public class CallBinder extends Binder {
	final CallManager manager;

	public CallBinder(CallManager mgr) {
		manager = mgr;
	}
	
	public CallManager getManager(){
		return manager;
	}
	
}
