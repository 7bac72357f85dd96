/*
 * Unchecked exception that carries any throwable as its cause.
 */
package com.peltadex.android.horizoncalllibrary;

public class WrappedException extends RuntimeException {
	
	public WrappedException(Throwable e) {
		super(e);
	}
}
