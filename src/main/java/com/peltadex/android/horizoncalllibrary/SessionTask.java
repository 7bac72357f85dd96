/*
 * Callable that looks up a user ext by connection id and returns OK or Error. On success, when
 * both the id and the returned host are numeric, it registers the host as an alias of the id in
 * Session.
 */
package com.peltadex.android.horizoncalllibrary;

import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;
import com.peltadex.android.horizoncalllibrary.node.UserExtLookupRequest;

import java.util.concurrent.Callable;

final class SessionTask implements Callable
{
	final String connectionId;
	SessionTask(String connectionId)
	{
		this.connectionId = connectionId;
	}
	
    public ResponseStatus execute()
    {
    	// Check if the UserExt is Valid
    	UserExtLookupRequest req = new UserExtLookupRequest(this.connectionId);
    	req.execute();
		ResponseStatus result = ResponseStatus.OK;
    	// A missing response or an Error status gives Error; any other status leaves OK.
    	if(req.getResponse()==null||req.getResponse().getStatus()==ResponseStatus.Error){
    		result = ResponseStatus.Error;
    	}else{
    		String host = req.getHost();
    		try {
    			// Both values must parse as longs, e.g. id "1234" with host "5678" calls
    			// addAlias(5678, 1234).
    			long userExt = Long.valueOf(this.connectionId);
				long alias = Long.valueOf(host);
				Session.addAlias(alias, userExt);
			} catch (NumberFormatException e)
    		{
				// Non-numeric values are not registered as an alias
			}
    	}
        return result;
    }
    
    @Override
    public Object call()
    {
        return execute();
    }
}
