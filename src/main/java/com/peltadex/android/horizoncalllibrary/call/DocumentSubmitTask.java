/*
 * A Callable that ActivateTask.submitDocumentId runs on a background executor. It sends the
 * document id as a SubmitDocumentId admin request, then registers for push with type Activation.
 */
package com.peltadex.android.horizoncalllibrary.call;

import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.messages.ClientEvent;
import com.peltadex.android.horizoncalllibrary.messages.UserCommand;
import com.peltadex.android.horizoncalllibrary.node.AdminRequest;

import java.util.concurrent.Callable;

class DocumentSubmitTask implements Callable {
	final ActivateTask owner;
	final String documentId;
	
	DocumentSubmitTask(ActivateTask owner, String documentId) {
		this.owner = owner;
		this.documentId = documentId;
	}
	
	/**
	 * Returns 200 on every call, whatever the request's outcome.
	 */
	public Integer submit() {
		AdminRequest request = new AdminRequest(UserCommand.SubmitDocumentId, documentId);
		request.execute2();

		PushRegistrationTask.setRegistrationType(ClientEvent.Activation);
		MainActivity.registerForPush();

		return 200;
	}
	
	@Override
	public Object call() {
		return submit();
	}
}
