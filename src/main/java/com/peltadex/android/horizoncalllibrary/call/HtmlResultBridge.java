/*
 * Receives a page's HTML from script injected by PostResultClient and turns it into the contact
 * check result for one batch: parsing it, updating the list and showing a message.
 */
package com.peltadex.android.horizoncalllibrary.call;

import android.webkit.JavascriptInterface;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.layout.ContactsFragment;

public class HtmlResultBridge
{
	final ContactChecker checker;
	
	protected HtmlResultBridge(ContactChecker checker)
	{
		this.checker = checker;
		
	}
	@JavascriptInterface
    public void processHTML(String html)
    {
		int newUsersFound;
		
        String responseBuffer = html;
        // Strips the html, body and pre wrapper around the reply text so that only the server's
        // reply, such as "OK;…", reaches the parser.
        responseBuffer = responseBuffer.replace("<html><head></head><body>", "");
        responseBuffer = responseBuffer.replace("<pre style=\"word-wrap: break-word; white-space: pre-wrap;\">","");
        responseBuffer = responseBuffer.replace("</pre>", "");
        responseBuffer = responseBuffer.replace("</body></html>", "");
        Session.logDebug(this.checker.logTag, "Received response: " + responseBuffer);

        if(responseBuffer.equalsIgnoreCase("WRONGPARAMETER"))
        {
        }

        newUsersFound = checker.parseContactResponse(responseBuffer);
        checker.onBatchDone();
        ContactsFragment.resetSearch();
        
        // A message is shown for each batch reply, so several batches give several messages, each
        // with that batch's count only.
        if(this.checker.showProgress)
        {
            if(responseBuffer.equalsIgnoreCase("Error"))
            {
                checker.displayMessage(this.checker.serverErrorText);
            }
            else
            {
            	String message = String.format(this.checker.usersFoundFormat, newUsersFound, Session.appName); 
            	checker.showMessage(message);
            }
			Session.logDebug(this.checker.logTag, "Contact check finsished");
        }
    }

}
