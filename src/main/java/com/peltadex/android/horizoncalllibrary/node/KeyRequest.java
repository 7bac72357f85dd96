/*
 * Sends a SecureChat instruction for a node and, when the reply delivers a number, starts an
 * encryption key request for it. The node's answer arrives through onMessage. An empty number
 * records a key server error against the conversation and refreshes the messages screen. A
 * non-empty number is cached as the display name and passed, with the user's own extension, to
 * EncryptionKeyRequester.
 */
package com.peltadex.android.horizoncalllibrary.node;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.TransportType;
import com.peltadex.android.horizoncalllibrary.encryption.EncryptionKeyRequester;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.messages.Instruction;
import com.peltadex.android.horizoncalllibrary.messages.PacketBase;
import com.peltadex.android.horizoncalllibrary.messages.SecureChatRequest;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;
import com.peltadex.android.horizoncalllibrary.socket.TcpConnection;

import java.util.List;

public class KeyRequest extends NodeRequest {
    protected Activity activity;
    /**
     * One lock for every KeyRequest instance, returned by getLock.
     */
    private static final Object lock = new Object();
    
    public KeyRequest(Activity activity, long nodeId) {
	super(nodeId, Instruction.SecureChat, 0);
	this.activity = activity;
    }

    @Override
    protected ResponseStatus handleReply(TcpConnection aSock, PacketBase aPacket) {
	return ResponseStatus.OK;
    }

    @Override
    protected PacketBase createResponse(final byte[] data, long nodeId, boolean rerouted) {
	// Uses the id stored at construction, not the nodeId argument.
	return new SecureChatRequest(data,this.nodeId);
    }

    @Override
    protected TransportType getTransport() {
	return CallRouter.toMessageType(requestType);
    }

    @Override
    protected void handleReply(int values, List<String> value) {
	super.handleReply(values, value);
	// Logs the first value, so the reply must carry at least one.
	Session.logDebug(super.getClassName(), value.get(0));
    }

    @Override
    protected void onMessage(String number) {
		if(StringUtils.isEmpty(number)){
			// The conversation key is "00" followed by the node id, e.g. node 42 gives "0042"; the
			// display name below is cached under the same key.
			Session.addGroupDetails("00"+this.nodeId, StringResources.keyServerError + " - Key Server Error");
			// The refresh is posted only while a main activity exists, and it runs on that
			// activity's UI thread.
			if(MainActivity.instance!=null)
					MainActivity.instance.runOnUiThread(new MessagesRefresher(this));
			return;
			
		}
		Session.cacheDisplayName("00"+this.nodeId, number);	
		String userHorizonNumber = String.valueOf(SettingsStore.getLong((Setting.UserExt)));
		Session.logDebug("SecureChat: "+userHorizonNumber, "*Request Key -> "+number);
    	
		// Requests the key with the user's extension, the node id and the returned number.
		new EncryptionKeyRequester(userHorizonNumber,String.valueOf(this.nodeId),number).requestKey(true);
		
    }
    
    @Override
    public Object getLock() {
	return lock;
    }    
}
