/*
 * A Callable that ActivateTask.isPinValid runs on an executor and waits for. It sends a VerifyPin
 * admin request with the phone number as text and the PIN.
 */
package com.peltadex.android.horizoncalllibrary.call;

import com.peltadex.android.horizoncalllibrary.messages.UserCommand;
import com.peltadex.android.horizoncalllibrary.node.AdminRequest;

import java.util.concurrent.Callable;

class PinVerifyTask implements Callable {
	final ActivateTask owner;
	final long phoneNumber;
	final String pin;
	
	PinVerifyTask(ActivateTask owner, long phoneNumber, String pin) {
		this.owner = owner;
		this.phoneNumber = phoneNumber;
		this.pin = pin;
	}
	
	public String verifyPin() {
		AdminRequest request = new AdminRequest(UserCommand.VerifyPin, String.valueOf(phoneNumber), pin);
		request.execute2();

		// Returns the first response value, or "No Response" when there is no response or it has
		// no values; the caller treats only "Valid" as success.
		return request.getResponse() != null && request.getResponse().getValues() != null && request.getResponse().getValues().size() > 0?(String) request.getResponse().getValues().get(0):"No Response";
	}
	
	@Override
	public Object call() {
		return verifyPin();
	}
}
