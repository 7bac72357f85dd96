package com.peltadex.android.horizoncalllibrary.protocol;

/**
 * A number taking part in the current call (CallDetails.addCall keeps each one once). Records
 * are equal when number and flag are.
 */
public class CallRecord {
	private final String number;
	private final boolean current;

	public CallRecord(String number, boolean current) {
		this.number = number;
		this.current = current;
	}

	public String getNumber() {
		return number;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof CallRecord)) {
			return false;
		}
		CallRecord other = (CallRecord) obj;
		return current == other.current && (number == null ? other.number == null : number.equals(other.number));
	}

	@Override
	public int hashCode() {
		return 31 * (number == null ? 0 : number.hashCode()) + (current ? 1 : 0);
	}
}
