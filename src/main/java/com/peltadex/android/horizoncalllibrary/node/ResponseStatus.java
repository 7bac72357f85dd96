/*
 * Maps each one-byte status code sent by a node to a named status. Each status carries an error
 * flag and the id of a string resource for a user message, where 0 means no message. fromCode
 * scans the constants in declaration order and returns the first match, falling back to Unknown.
 */
package com.peltadex.android.horizoncalllibrary.node;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.StringResourceIds;

public enum ResponseStatus {
	VlaMode((byte) 0, false, 0),
	OK((byte) -56, false, 0),
	OK_ExtraCost((byte) -55, false, 0),
	Rereoute((byte) 1, false, 0),
	ReservedPhone((byte) 2, false, 0),
	/**
	 * ReservedLine and WrongPin share code 3, and fromCode returns the one declared first, so byte
	 * 3 always gives ReservedLine.
	 */
	ReservedLine((byte) 3, false, 0),
	WrongPin((byte) 3, true, StringResourceIds.Error_Wrong_PIN),
	/**
	 * Reserved and Busy share code 4; byte 4 always resolves to Reserved.
	 */
	Reserved((byte) 4, false, 0),
	Busy((byte) 4, true, StringResourceIds.Error_Busy),
	NotReserved((byte) 5, false, 0),
	/**
	 * Cancel has a message id but is not flagged as an error, so getMessage and isError answer
	 * independently.
	 */
	Cancel((byte) 6, false, StringResourceIds.Error_Cancel),
	No((byte) 7, false, 0),
	Ack((byte) 8, false, 0),
	RetryLater((byte) 9, false, 0),
	AckSeen((byte) 10, false, 0),
	AckTyping((byte) 11, false, 0),
	CloseSocket((byte) 12, false, 0),
	KeepOpen((byte) 13, false, 0),
	ReserveBusy((byte) 14, false, StringResourceIds.Error_Busy),
	OutOfCredit((byte) 23, true, StringResourceIds.Error_Out_Of_Credit),
	Error((byte) -1, true, StringResourceIds.Error_Cannot_Connect),
	InvalidSignature((byte) -2, true, StringResourceIds.Error_Cannot_Connect),
	WrongVersion((byte) -3, true, StringResourceIds.Error_Wrong_Version),
	UnknownInstruction((byte) -4, true, StringResourceIds.Error_Wrong_Request),
	InvalidHeader((byte) -5, true, StringResourceIds.Error_Server_Error),
	GenericDataTooBig((byte) -6, true, StringResourceIds.Error_Server_Error),
	DatabaseError((byte) -7, true, StringResourceIds.Error_Server_Error),
	NoRoute((byte) -8, true, 0),
	None((byte) -9, true, 0),
	SocketError((byte) -10, true, StringResourceIds.Error_Network_Error),
	NoCredit((byte) -11, true, StringResourceIds.Error_Out_Of_Credit),
	/**
	 * Also returned by fromCode for any byte that matches no constant.
	 */
	Unknown((byte) -12, true, 0),
	NotConnected((byte) -13, true, StringResourceIds.Error_No_Connection),
	NotFound((byte) -14, true, StringResourceIds.Error_Not_Found),
	IpOutOfRange((byte) -15, true, StringResourceIds.Error_Wrong_IP),
	NoBillingId((byte) -16, true, StringResourceIds.Error_Wrong_Billing_Id),
	InvalidBillingId((byte) -17, true, StringResourceIds.Error_Invalid_Billing_Id),
	NotAvailable((byte) -18, true, StringResourceIds.Error_Not_Available),
	NoAnswer((byte) -19, true, StringResourceIds.Error_No_Answer),
	InsufficientCreditExpired((byte) -24, true, StringResourceIds.Error_Credit_Expired),
	AccountInUse((byte) -26, true, StringResourceIds.Error_Account_In_Use);

	private final byte code;
	private boolean error;
	private int messageId;

	private ResponseStatus(byte code, boolean error, int messageId) {
		this.code = code;
		this.error = error;
		this.messageId = messageId;
	}

	public byte getCode() {
		return code;
	}

	public String getMessage(Activity act) {
		// Returns an empty string when there is no message id or no Activity to read the resource
		// from.
		if (messageId != 0) {
			if (act != null) {
				return act.getString(messageId);
			}
		}

		return "";
	}

	public static ResponseStatus fromCode(byte code) {
		// values() returns a new array on each call, and the scan is linear in the number of
		// constants.
		for (ResponseStatus status : values()) {
			if (status.getCode() == code) {
				return status;
			}
		}
		return Unknown;
	}

	public boolean isError() {
		return this.error;
	}
}
