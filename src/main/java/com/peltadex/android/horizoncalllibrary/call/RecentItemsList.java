package com.peltadex.android.horizoncalllibrary.call;

import java.util.ArrayList;

/**
 * Newest-first list capped at the constructor size. Requires size of at least 1. add and contains
 * share one private lock.
 */
class RecentItemsList extends ArrayList {

	private final Object lock = new Object();
	/**
	 * Counts the free slots and keeps going negative once the list is full.
	 */
	private volatile int capacity = 0;
	final PushRegistrationTask owner;
	
	public RecentItemsList(PushRegistrationTask owner, int size) {
		super(size);
		this.owner = owner;
		this.capacity = size;
	}

	@Override
	public boolean add(Object e) {		
		synchronized(lock) {
			// Once full, the oldest item (at the end) is dropped for each new one
			if(capacity <= 0) {
				remove(size() - 1);
			}
			super.add(0, e);
			capacity--;
			return true;
		}
	}
	
	@Override
	public boolean contains(Object e) {
		synchronized(lock) {
			return super.contains(e);
		}
	}
}
