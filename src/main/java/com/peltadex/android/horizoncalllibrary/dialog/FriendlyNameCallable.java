/*
 * Callable run by MemberGetMemberDialog on its executor. It sends a member-get-member admin
 * request carrying the dialog's normalized member id and the stored friendly name, and returns the
 * fourth response value or the text No Response.
 */
package com.peltadex.android.horizoncalllibrary.dialog;

import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.messages.UserCommand;
import com.peltadex.android.horizoncalllibrary.node.AdminRequest;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;

import java.util.concurrent.Callable;

class FriendlyNameCallable implements Callable<String> {
    final MemberGetMemberDialog owner;

    FriendlyNameCallable(final MemberGetMemberDialog target) {
        owner = target;
    }

    public String fetchFriendlyName() {
        final AdminRequest adminRequest = new AdminRequest(
                UserCommand.MemberGetMember, CallRouter.routingState.normalizeNumber(owner.memberId),
                SettingsStore.getString(Setting.FriendlyName));

        adminRequest.execute2();

        // Needs a response whose value list has at least four entries; index 3 is cast to String.
        // Any other case returns No Response.
        return (adminRequest.getResponse() != null && adminRequest
                .getResponse().getValues() != null && adminRequest.getResponse().getValues().size() > 3) ? (String) adminRequest.getResponse().getValues().get(3) : "No Response";
    }


    @Override
    public String call() {
        return fetchFriendlyName();
    }

}
