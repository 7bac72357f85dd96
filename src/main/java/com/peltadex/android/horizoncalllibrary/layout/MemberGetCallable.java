/*
 * Callable that runs a MemberGetMember admin request on the calling thread and returns one text
 * value from its response, or "No Response".
 */
package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.messages.UserCommand;
import com.peltadex.android.horizoncalllibrary.node.AdminRequest;

import java.util.concurrent.Callable;

class MemberGetCallable implements Callable<String> {
	final MemberGetRequestClickListener listener;
	MemberGetCallable(MemberGetRequestClickListener listener) {
		this.listener = listener;
	}
	
	public String fetchMemberGet() {
		AdminRequest req = new AdminRequest(UserCommand.MemberGetMember);
		req.execute();
		String returnStr = "No Response";
		// Each link of the chain is checked, so a missing response or value list, or one with
		// three or fewer entries, keeps "No Response"; with five values the fourth, at index 3, is
		// cast to String.
		if (req.getResponse() != null && req.getResponse().getValues() != null && req.getResponse().getValues().size() > 3) {
			returnStr = (String) req.getResponse().getValues().get(3);
		}
		return returnStr;
	}

	@Override
	public String call() {
		return fetchMemberGet();
	}
}
